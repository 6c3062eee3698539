/*
 * Looks up one key in the assets file norvofen.properties, loading the file anew on every call.
 * When the file can't be opened or read, the error is printed and def is returned.
 */
package com.norvofen.union.util;

import android.content.Context;

import java.io.InputStream;
import java.util.Properties;

/**
 * Reads the union SDK settings from assets/norvofen.properties.
 */
public class PropertyUtil {

	public static String getConfig(Context context, String key, String def) {
		Properties properties = new Properties();
		try {
			InputStream is = context.getAssets().open("norvofen.properties");
			properties.load(is);
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return properties.getProperty(key, def);
	}
}
