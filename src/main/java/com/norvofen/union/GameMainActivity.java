/*
 * Forwards the activity lifecycle to the adapter in NorvofenUnity.sAdapter, skipping each event
 * while init has not set it. Start and resume reach the adapter after the framework call; pause,
 * stop and destroy reach it before.
 */
package com.norvofen.union;

import android.app.Activity;

/**
 * Hands the activity lifecycle to the union SDK's adapter, once there is one.
 */
public class GameMainActivity extends Activity {

	@Override
	protected void onStart() {
		super.onStart();
		if (NorvofenUnity.sAdapter != null) {
			NorvofenUnity.sAdapter.onStart();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (NorvofenUnity.sAdapter != null) {
			// The adapter adopts this activity, so when several activities resume in turn, the
			// latest one becomes the adapter's activity.
			NorvofenUnity.sAdapter.onResume(this);
		}
	}

	@Override
	protected void onPause() {
		if (NorvofenUnity.sAdapter != null) {
			NorvofenUnity.sAdapter.onPause();
		}
		super.onPause();
	}

	@Override
	protected void onStop() {
		if (NorvofenUnity.sAdapter != null) {
			NorvofenUnity.sAdapter.onStop();
		}
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		if (NorvofenUnity.sAdapter != null) {
			NorvofenUnity.sAdapter.onDestroy();
		}
		super.onDestroy();
	}
}
