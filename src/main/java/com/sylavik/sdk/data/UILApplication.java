/*
 * Initializes the Universal Image Loader singleton with its default configuration, built from the
 * application context.
 */
package com.sylavik.sdk.data;

import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 初始化Universal Image Loader（只初始化一次）
 */
public class UILApplication {

	public static synchronized void initImageLoader(Context context) {
		// The isInited check under the class lock turns every call after the first into a no-op
		// instead of a second init.
		if (!ImageLoader.getInstance().isInited()) {
			// Passing the application context keeps the loader from holding on to an Activity that
			// a caller handed in.
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
		}
	}
}
