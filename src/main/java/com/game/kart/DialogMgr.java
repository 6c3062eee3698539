package com.game.kart;

import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Singleton that builds and shows alert dialogs on the UI thread, whichever thread calls it.
 */
public class DialogMgr
{	
	private String mTitle; 
	private String mMessage; 
	private DialogInterface.OnClickListener mOKListener; 
	private DialogInterface.OnClickListener mCancelListener; 
	private DialogInterface.OnKeyListener mKeyListener; 
	
	static private DialogMgr mInstance = null; 
	
	static public DialogMgr GetInstance()
	{
		if (mInstance == null)
			mInstance = new DialogMgr(); 
		
		return mInstance; 
	}
	
    public void OpenQueryDialog(String title, String msg, DialogInterface.OnClickListener okList , 
    						  DialogInterface.OnClickListener cancelList, DialogInterface.OnKeyListener keyList) 
    { 
		// The posted runnable reads these fields when it runs, not when it is queued, so a second
		// call before then changes what this dialog shows.
		mTitle = title; 
		mMessage = msg; 
		mOKListener = okList; 
		mCancelListener = cancelList; 
		mKeyListener = keyList; 
    	// AlertDialog must be created and shown on the UI thread.
    	UnityBaseActivity.mActivity.runOnUiThread(new Runnable(){ 
			@Override
			public void run() 
			{ 
				AlertDialog.Builder builder = new AlertDialog.Builder(UnityBaseActivity.mActivity); 
				builder.setTitle(mTitle)
				.setMessage(mMessage)
				.setPositiveButton("Có", mOKListener)
				.setNegativeButton("Hủy", mCancelListener);
				// A null key listener leaves the default key handling.
				if (mKeyListener != null)
					builder.setOnKeyListener(mKeyListener);
				AlertDialog ad = builder.create(); 
				ad.show();
			} 
    	}); 
    } 
    
    public void OpenTips(String title, String msg, DialogInterface.OnClickListener okList)
    { 
		mTitle = title; 
		mMessage = msg; 
		mOKListener = okList; 
    	UnityBaseActivity.mActivity.runOnUiThread(new Runnable(){ 
			@Override
			public void run() 
			{ 
				AlertDialog.Builder builder = new AlertDialog.Builder(UnityBaseActivity.mActivity); 
				builder.setTitle(mTitle)
				.setMessage(mMessage)
				.setPositiveButton("Ok", mOKListener);
				AlertDialog ad = builder.create(); 
				ad.show();
			} 
    	}); 
    }
}
