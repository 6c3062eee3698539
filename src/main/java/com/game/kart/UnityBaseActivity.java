/*
 * Bridges the Unity game to Android for the kart client. The first onCreate while the static
 * mActivity is unset initialises the Norvofen SDK, keeps the screen on and loads kart.conf from
 * assets into mProperties. The public getters give Unity memory, Wi-Fi signal, emulator checks,
 * device identifiers and config IDs. GetAppID and GetChannelID need InitGame to have run on the
 * same instance; an instance created while mActivity is already set never loads mProperties. Both
 * exit paths send "onExit" to the Unity object named by UNITY_OBJ_NAME and then finish the
 * activity held in mActivity, which is not necessarily this one.
 */
package com.game.kart;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.MemoryInfo;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.WindowManager;

import com.norvofen.union.GameMainActivity;
import com.norvofen.union.NorvofenUnity;
import com.unity3d.player.UnityPlayer;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class UnityBaseActivity extends GameMainActivity {
	/**
	 * Name of the Unity scene object that receives every SendMessage call.
	 */
	public final String UNITY_OBJ_NAME="KartJava";
	private static final String TAG = "UnityBaseActivity"; 
	/**
	 * Holds the instance that did the setup in onCreate; the exit methods finish it through this
	 * static reference.
	 */
	public static Activity mActivity = null;
	
	private Properties mProperties = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Setup runs only while mActivity is unset; onDestroy unsets it, so a relaunch sets up again.
		super.onCreate(savedInstanceState);
		if (mActivity == null) {
			NorvofenUnity.init(this,true,true,"SDKInitCallback");
			mActivity = this;
			this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			InitGame();
		}
	}

	@Override
	protected void onDestroy() {
		// Clears the slot only when this instance owns it, so destroying another instance does not
		// unset the active one.
		if (mActivity == this) {
			mActivity = null;
		}
		super.onDestroy();
	}

	public int getAvailMemory() {// 获取android当前可用内存大小
		ActivityManager am = (ActivityManager) this
				.getSystemService(Context.ACTIVITY_SERVICE);
		MemoryInfo mi = new MemoryInfo();
		am.getMemoryInfo(mi);
		// Converts bytes to whole MiB with truncating division, for example 1,610,612,736 /
		// 1,048,576 = 1536.
		return (int) (mi.availMem / (1024 * 1024));
	}

	public int GetWifiRssi() {
		WifiManager wifi_service = (WifiManager) this.getSystemService(WIFI_SERVICE);
		WifiInfo wifiInfo = wifi_service.getConnectionInfo();
		// Signal strength of the current Wi-Fi connection in dBm, as reported by WifiManager.
		return wifiInfo.getRssi();
	}
	// Kiem tra simulator hay khong
	public boolean CheckIsSimulator() {
		return isEmulatorMethod1() || isEmulatorMethod2();
	}

	public boolean isEmulatorMethod1() {
		TelephonyManager _tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);  
		String networkOperator = _tm.getNetworkOperatorName();
		// Calling equals on the literal tolerates a null operator name and simply returns false.
		if ("Android".equals(networkOperator)) {
			return true;
		}
		return false;
	}

	public boolean isEmulatorMethod2() {
		// True as soon as any build-property check matches; the brand and device checks count only
		// when both start with "generic".
		return Build.FINGERPRINT.startsWith("generic")
				|| Build.FINGERPRINT.startsWith("unknown")
				|| Build.MODEL.contains("google_sdk")
				|| Build.MODEL.contains("Emulator")
				|| Build.MODEL.contains("Android SDK built for x86")
				|| Build.MANUFACTURER.contains("Genymotion")
				|| (Build.BRAND.startsWith("generic") && Build.DEVICE
						.startsWith("generic"))
						|| "google_sdk".equals(Build.PRODUCT);
	}
	
	
	/**lấy thông tin của thiết bị**/
	public String GetIMEI(){
		TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);		    
		return tm.getDeviceId();
    }				
	public String GetModel() {
		return android.os.Build.MODEL;
	}

	public String GetAndroidVersion(){
	   // SDK level, a comma, then the release name, for example "19,4.4.2".
	   return Build.VERSION.SDK + ","+ Build.VERSION.RELEASE;
	}
	
	public String GetUUID(){
	    return  Utils.GetUUID(this);
	}
	
	public String GetTotalMemory(){
	    return Utils.GetTotalMemory(this);
	}
	
	public String GetMaxCpuFreq(){
	    return Utils.GetMaxCpuFreq();
	}
	
	public String GetAppID(){
	    // Falls back to "001" when kart.conf lacks the key or failed to load.
	    return mProperties.getProperty("appId" , "001");
	}
	
	public String GetChannelID(){
	    return mProperties.getProperty("channelId","0000001");
	}
	
	public boolean firstcopyAssets(String dstFolder) {
		long startTime = System.currentTimeMillis();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		
		Log.e(TAG,"\u951f\u65a4\u62f7\u59cb\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u7686\u8fbe\u62f7\u6b20\u951f\u65a4\u62f7\u951f\u63ed\ue04e\u62f7\u951f\u65a4\u62f7\u62e2\u951f\ufffd");
		
		// A missing flag reads as true, so the copy runs on the first call after install or after
		// app data is cleared.
		boolean firstTime = prefs.getBoolean("first_time", true);
		if(firstTime)
		{
			Log.e(TAG,"\u951f\u65a4\u62f7\u59cb\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u6e90\u951f\u65a4\u62f7");
			copyAssetDirToDir(this,"android",dstFolder);
			SharedPreferences.Editor pEdit = prefs.edit();
			pEdit.putBoolean("first_time", false);
			// commit writes synchronously. The flag becomes false even when single files failed to
			// copy, because copyAssetDirToDir logs and skips those files.
			pEdit.commit();
		}
		
		long endTime = System.currentTimeMillis();
		Log.e(TAG,(endTime - startTime) + "ms");
		
		// Returns true whether or not a copy happened.
		return true;
	}
	
	public boolean onExit() { 
		// Returns before the user answers; only the confirm button has a listener, and it sends
		// "onExit" to Unity and then finishes mActivity.
		DialogMgr.GetInstance().OpenQueryDialog(
				"Thông tin",
				"Bạn chắc chắn muốn rời BRITEZA?",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Log.i("onExit", "退出有框");
						SendMessage("onExit", "");
						mActivity.finish();

					}
				}, null, null);

		return true;
	}

	public boolean onExitWithOutDialog() {
		Log.i("onExitWithOutDialog", "退出无框");
		SendMessage("onExit", "");
		mActivity.finish();
		return true;
	}
	
	/**
	 * Copies each entry listed directly under the asset folder into dstFolder, without recursion.
	 * mkdir creates only the last path level.
	 */
	private static void copyAssetDirToDir(Context context, String srcFolder, String dstFolder) {
        File dir = new File(dstFolder);
        dir.mkdir();

        // 获取assets下srcFolder目录中的所有文件名
        AssetManager assetManager = context.getAssets();
        String[] allfiles = null;
        try {
            allfiles = assetManager.list(srcFolder);
            Log.e(TAG,srcFolder+": file count = "+allfiles.length);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Each name maps to paths such as "android/a.dat" and dstFolder + "/a.dat". An IOException
        // on one file is logged and the loop moves on.
        for (final String file: allfiles) {
            String srcPath = srcFolder+"/"+file;
            String toPath = dstFolder+"/"+file;
            try {
            	 InputStream is = context.getAssets().open(srcPath);
                 // The buffer is sized from available(). readFully must fill it completely and
                 // throws EOFException, which is caught, if the stream ends first.
                 byte[] buffer = new byte[is.available()];
                 new DataInputStream(is).readFully(buffer);
                 is.close();
                 
                 File of = new File(toPath);
                 // Has no effect if the file exists; FileOutputStream then truncates the old
                 // contents before writing.
                 of.createNewFile();
                 FileOutputStream os = new FileOutputStream(of);
                 os.write(buffer);
                 os.close();

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
	
	private void InitGame() {
		mProperties = new Properties();
		try {
			// On any failure mProperties stays empty, or holds only the keys read so far, so the
			// ID getters return their defaults.
			InputStream is = getAssets().open("kart.conf");
			mProperties.load(is);
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void SendMessage(String methodName, String arg) {
		// Unity calls the named method on UNITY_OBJ_NAME with arg as its single string parameter.
		UnityPlayer.UnitySendMessage(UNITY_OBJ_NAME, methodName, arg);
	}
}
