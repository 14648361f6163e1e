/*
 * Writes boolean settings to the default SharedPreferences with commit, which writes
 * synchronously, so a read right after sees the new value.
 */
package com.normetix.api;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The app-wide settings, kept in the app's SharedPreferences.
 */
public class SipConfigManager {

	public static void setPreferenceBooleanValue(Context context, String key, boolean value) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).commit();
	}
}
