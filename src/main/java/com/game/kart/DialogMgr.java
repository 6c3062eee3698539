/*
 * Shows Android alert dialogs for callers that may be off the UI thread by posting the builder
 * work to the activity held in UnityBaseActivity.mActivity. A lazily created single instance
 * offers a two-button query dialog and a one-button tip, and the listeners passed in supply what
 * each button does.
 */
package com.game.kart;

import android.app.AlertDialog;
import android.content.DialogInterface;

public class DialogMgr
{	
	static private DialogMgr mInstance = null; 
	
	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	static public DialogMgr GetInstance()
	{
		if (mInstance == null)
			mInstance = new DialogMgr(); 
		
		return mInstance; 
	}
	
    public void OpenQueryDialog(final String title, final String msg, final DialogInterface.OnClickListener okList , 
    						  final DialogInterface.OnClickListener cancelList, final DialogInterface.OnKeyListener keyList) 
    { 
		// The posted runnable shows this call's values, even when a second call comes before it runs.
    	// AlertDialog must be created and shown on the UI thread.
    	UnityBaseActivity.mActivity.runOnUiThread(new Runnable(){ 
			@Override
			public void run() 
			{ 
				AlertDialog.Builder builder = new AlertDialog.Builder(UnityBaseActivity.mActivity); 
				builder.setTitle(title)
				.setMessage(msg)
				.setPositiveButton("Có", okList)
				.setNegativeButton("Hủy", cancelList);
				// The key listener is optional; without one the dialog keeps the builder's default
				// key handling.
				if (keyList != null)
					builder.setOnKeyListener(keyList);
				AlertDialog ad = builder.create(); 
				ad.show();
			} 
    	}); 
    } 
    
    /**
     * Single-button variant of the query dialog, also built and shown on the UI thread.
     */
    public void OpenTips(final String title, final String msg, final DialogInterface.OnClickListener okList)
    { 
    	UnityBaseActivity.mActivity.runOnUiThread(new Runnable(){ 
			@Override
			public void run() 
			{ 
				AlertDialog.Builder builder = new AlertDialog.Builder(UnityBaseActivity.mActivity); 
				builder.setTitle(title)
				.setMessage(msg)
				.setPositiveButton("Ok", okList);
				AlertDialog ad = builder.create(); 
				ad.show();
			} 
    	}); 
    }
}
