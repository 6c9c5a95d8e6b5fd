package com.sylavik.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Provides one random UUID per installation, created on first use and then read back from the
 * "ujoy_setting_file" preferences so it survives restarts.
 */
public class DeviceUUIDFactory {
	
	protected static final String PREFS_DEVICE_ID = "customUserId";
	protected static UUID uuid;
	
	public DeviceUUIDFactory(Context context) {
		// The class lock makes concurrent first constructions agree on a single UUID and write the
		// preference once.
		synchronized (DeviceUUIDFactory.class) {
			if (uuid == null) {
				SharedPreferences prefs = context.getSharedPreferences(Constant.SETTINGS_FILE, Context.MODE_PRIVATE);
				final String id = prefs.getString(PREFS_DEVICE_ID, null);
				if (id != null) {
					// Use the ids previously computed and stored in the prefs file
					uuid = UUID.fromString(id);
				} else {
					uuid = UUID.randomUUID();
					// Write the value out to the prefs file
					prefs.edit().putString(PREFS_DEVICE_ID, uuid.toString()).commit();
				}
			}
		}
	}
	
	/**
	 * Returns the random UUID generated once and persisted to
	 * SharedPreferences for this installation.
	 * 
	 * @return the stored UUID.
	 */
	public UUID getDeviceUUID() {
		return uuid;
	}
	
}
