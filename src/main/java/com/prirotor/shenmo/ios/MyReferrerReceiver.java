/*
 * Forwards each received broadcast, with its context and intent unchanged, to two other receivers
 * in turn, so one registration feeds both.
 */
package com.prirotor.shenmo.ios;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.appsflyer.MultipleInstallBroadcastReceiver;
import com.sylavik.sdk.utils.UjoyBroadcastReceiver;

public class MyReferrerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        new MultipleInstallBroadcastReceiver().onReceive(context, intent);
        new UjoyBroadcastReceiver().onReceive(context, intent);
    }
}
