/*
 * Singleton that forwards purchase and conversion events to Facebook App Events and AdWords
 * conversion tracking, using the Context captured when the instance is first created.
 */
package com.sylavik.sdk.utils;

import android.content.Context;
import android.os.Bundle;

import com.facebook.AppEventsLogger;
import com.google.ads.conversiontracking.AdWordsConversionReporter;
import com.sylavik.sdk.R;

public class EventsUtil {

	private static EventsUtil mEvents;
	private static Context mContext;

	private EventsUtil() {

	}

	/**
	 * Double-checked creation: the context from the first call is kept for the life of the
	 * process, and contexts passed on later calls are ignored.
	 */
	public static EventsUtil getInstance(Context context) {
		if (mEvents == null) {
			synchronized (EventsUtil.class) {
				if (mEvents == null) {
					mContext = context;
					mEvents = new EventsUtil();
				}
			}
		}
		return mEvents;
	}

	/**
	 * price is logged as the event's value to sum, with the currency in the fb_currency parameter;
	 * a new logger is made on each call.
	 */
	public void initFBEvents(String currency, double price, String event_code) {
		AppEventsLogger logger = AppEventsLogger.newLogger(mContext);
		Bundle param = new Bundle();
		param.putString("fb_currency", currency);
		logger.logEvent(event_code, price, param);
	}

	public void initGoogleEvents(String event_label, String money) {

		// The conversion ID is read from the Adwords_app_id resource, and the money string is
		// passed through unparsed.
		AdWordsConversionReporter.reportWithConversionId(mContext.getApplicationContext(), mContext.getString(R.string.Adwords_app_id), event_label, money, true);
	}

}
