package com.fxlib.util;

import android.content.Context;
import android.provider.Settings;

import java.util.UUID;

/**
 * Replacement for the fxlib utility library: a device id that stays the same for one ANDROID_ID.
 */
public class FADevice {

	public static String getUUID(Context context) {
		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return UUID.nameUUIDFromBytes(String.valueOf(androidId).getBytes()).toString();
	}
}
