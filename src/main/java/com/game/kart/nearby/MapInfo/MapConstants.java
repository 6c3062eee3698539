/*
 * Lazily built singleton whose constructor ignores its context, plus a shared static slot for the
 * latest location fields and a map-type constant.
 */
package com.game.kart.nearby.MapInfo;

import android.content.Context;

public class MapConstants {
	private static MapConstants instantce = null;
	
	public static String[] selfParams = null;
	
	//地图类型
	public static final int MAP_BAIDU = 1;
	
	private MapConstants(Context context){
	}
	public static MapConstants getInstantce(Context context){
		if(instantce==null){
			instantce = new MapConstants(context);
		}
		return instantce;
	}
}
