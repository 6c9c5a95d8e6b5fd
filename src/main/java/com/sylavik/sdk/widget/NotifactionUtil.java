/*
 * Posts a status-bar notification showing the given text, with the launcher icon and the current
 * time. It is titled with the calling package's app_name string, and tapping it opens that
 * package's launch activity.
 */
package com.sylavik.sdk.widget;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.sylavik.sdk.R;

public class NotifactionUtil {
    /**
     * 添加Notification.
     */
    public static void generateNotification(Context context, String text) {

        int icon = R.drawable.ic_launcher;

        long when = System.currentTimeMillis();

        NotificationManager notificationManager = (NotificationManager)
                        context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = new Notification(icon, text, when);
        
        // The title is looked up by name in the calling package's resources, not through this
        // library's R class.
        int app_name_id = context.getResources().getIdentifier(
        		"app_name", "string", context.getPackageName());    
        String title = context.getString(app_name_id); 
        String packageName = context.getPackageName();
        PackageManager pm = context.getPackageManager();
        Intent intent = pm.getLaunchIntentForPackage(packageName);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED |
                        Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);       
        notification.setLatestEventInfo(context, title, text, pendingIntent);
        // Removed automatically once the user taps it.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        
        // With the fixed id 0, each call replaces the previous notification instead of adding
        // another.
        notificationManager.notify(0, notification);
    }
}
