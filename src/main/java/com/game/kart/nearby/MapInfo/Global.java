/*
 * Process-wide context set by NearByAPI.initAPI, plus a version string.
 */
package com.game.kart.nearby.MapInfo;

import android.content.Context;

public class Global {
	public static Context gameContext = null;
	
	public static final String VISION_CODE = "1.0.0";
	
}
