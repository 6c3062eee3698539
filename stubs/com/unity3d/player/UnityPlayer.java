package com.unity3d.player;

import android.util.Log;

/**
 * Stand-in for the Unity engine's player (Unity is the host and is not rebuilt here): a message to
 * the game becomes one log line under the tag "Unity".
 */
public class UnityPlayer {

	public static void UnitySendMessage(String obj, String method, String arg) {
		Log.i("Unity", "UnitySendMessage(" + obj + ", " + method + ", " + arg + ")");
	}
}
