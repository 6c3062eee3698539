/*
 * Reads device values for the game and returns each as a string: a UUID from FADevice, total
 * memory in megabytes from ActivityManager, and cpu0's highest frequency from sysfs.
 */
package com.game.kart;

import android.app.ActivityManager;
import android.app.ActivityManager.MemoryInfo;
import android.content.Context;

import com.fxlib.util.FADevice;

import java.io.BufferedReader;
import java.io.FileReader;

/**
 * Device values that UnityBaseActivity hands to the game.
 */
public class Utils {

	public static String GetUUID(Context context) {
		return FADevice.getUUID(context);
	}

	/** Total memory in whole megabytes, truncated as getAvailMemory counts. */
	public static String GetTotalMemory(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		MemoryInfo mi = new MemoryInfo();
		am.getMemoryInfo(mi);
		// Integer division truncates. For example, 3 GiB plus 1000 bytes is 3221226472 / 1048576,
		// which gives 3072.
		return String.valueOf(mi.totalMem / (1024 * 1024));
	}

	/** cpu0's highest frequency in kHz, or "" when it can't be read. */
	public static String GetMaxCpuFreq() {
		try {
			BufferedReader reader = new BufferedReader(
					new FileReader("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"));
			String freq = reader.readLine();
			reader.close();
			// A file with no line gives the empty string, the same answer as a failed read.
			return freq == null ? "" : freq.trim();
		} catch (Exception e) {
			return "";
		}
	}
}
