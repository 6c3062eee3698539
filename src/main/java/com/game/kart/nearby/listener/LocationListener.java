/*
 * Callback that receives the location fields, or null when locating failed.
 */
package com.game.kart.nearby.listener;

public interface LocationListener {
	public void onBack(String location[]);
}
