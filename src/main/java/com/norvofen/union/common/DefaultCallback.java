/*
 * Single callback that carries every union SDK result: a code, a message and optional JSON data.
 */
package com.norvofen.union.common;

import org.json.JSONObject;

/**
 * Answer of every union SDK call: a result code, its message and optional data.
 */
public interface DefaultCallback {
	public void onCallback(int code, String msg, JSONObject data);
}
