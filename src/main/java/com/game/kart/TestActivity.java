/*
 * A test screen that sets up NearByAPI and offers a button asking it for nearby-player data.
 * onCreate calls initAPI first, then builds the view and wires the listeners, so the button can't
 * be pressed before setup has run. The button hands SendMessageHandler to the API, and that
 * handler logs replies. mHandler toasts a String payload instead.
 */
package com.game.kart;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.game.kart.nearby.api.NearByAPI;

public class TestActivity extends Activity{

	private Context mContext = null;

	private Button initBtn = null;
	private Button gpsStatus = null;
	private int LL_MP = ViewGroup.LayoutParams.MATCH_PARENT;
	private int LL_WP = ViewGroup.LayoutParams.WRAP_CONTENT;
	private static final int SHOW_MESSAGE = 1;
	int start = 0;
	int limit = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		// Passes the activity itself as the context NearByAPI is set up with.
		NearByAPI.initAPI(this);
		initView();
		setFunction();
	}

	private void initView(){

		LinearLayout root = new LinearLayout(mContext);
		root.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams rootParams = new LinearLayout.LayoutParams(LL_MP,
				LL_MP);
		root.setLayoutParams(rootParams);

		// The init button is created but not added to the layout
		LinearLayout.LayoutParams initBtnParams =
				new LinearLayout.LayoutParams(LL_MP, LL_WP);
		initBtn = new Button(mContext);
		initBtn.setText("初始化");
		initBtn.setLayoutParams(initBtnParams);

		LinearLayout.LayoutParams getNearByPlayersParams =
				new LinearLayout.LayoutParams(LL_MP, LL_WP);
		gpsStatus = new Button(mContext);
		gpsStatus.setText("展示Gps状态");
		gpsStatus.setLayoutParams(getNearByPlayersParams);
		root.addView(gpsStatus);
		setContentView(root);
	}

	private void setFunction(){

		gpsStatus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// "LogForAndroid" is passed alongside the handler, which receives any messages the
				// API posts back.
				NearByAPI.showNearByPlayer("LogForAndroid",
						SendMessageHandler);
			}
		});

		initBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NearByAPI.initAPI(TestActivity.this);
			}
		});
	}

	/**
	 * Built while the activity is constructed, so its messages are handled on the main thread; obj
	 * must be a String array of at least two entries, with element 0 used as the log tag and
	 * element 1 as the text.
	 */
	public Handler SendMessageHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_MESSAGE:
				String[] messages = (String[]) msg.obj;
				Log.i(messages[0], messages[1]);
				break;
			default:
				break;
			}
		};
	};



	/**
	 * Expects obj to be a String and shows it as a short toast, using the context set in onCreate.
	 */
	Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				case SHOW_MESSAGE:
					String showMsg = (String) msg.obj;
					Toast.makeText(mContext, showMsg, Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
			}
		}
	};
}
