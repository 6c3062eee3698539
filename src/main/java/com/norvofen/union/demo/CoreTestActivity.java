/*
 * Initializes the NorvofenUnity SDK once on creation, then builds a row of four buttons that each
 * forward a click to one static SDK call: login, pay with a fixed order string, add an init log,
 * and quit. Only clickCount carries state, across log-button clicks.
 */
package com.norvofen.union.demo;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.norvofen.union.NorvofenUnity;

public class CoreTestActivity extends Activity {

	/**
	 * Starts at 1, so logged values run "1" through "7"; it never resets, so every later click
	 * shows the toast.
	 */
	private int clickCount = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before initView, so the SDK is set up before any button exists.
		NorvofenUnity.init(this, true, true, "");
		initView();
	}
	public void initView() {
		LinearLayout parent = new LinearLayout(this);
		// Default horizontal orientation puts the buttons in one row, in add order.
		setContentView(parent);

		Button login = new Button(this);
		login.setText("登录");
		login.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				NorvofenUnity.login();
			}
		});

		Button pay = new Button(this);
		pay.setText("计费");
		pay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Brace-wrapped comma-separated key=value pairs, passed to pay as one string.
				String msg = "{LtInstantId=222, MoneyAmount=1000, ProductDescript=商品描述, LtReserve=元宝100, RoleLevel=5, ProductId=5, LtAppId=5, RoleId=1024514841, RoleName=游戏角色名, LtInstantAlias=天下归心, AppExt2=备注2, LtJoyId=1024514841, AppName=应用名称, ProductName=商品名称, AppExt1=备注1}";
				NorvofenUnity.pay(msg);
			}
		});

		Button logReport = new Button(this);
		logReport.setText("333333333");
		logReport.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Only the first seven clicks add an init log entry
				if(clickCount > 7){
					Toast.makeText(CoreTestActivity.this, "呵呵哒", Toast.LENGTH_SHORT).show();
				}else{
					NorvofenUnity.addInitLog(CoreTestActivity.this, clickCount+"");
					clickCount++;
				}
			
			}
		});
		
		Button quit = new Button(this);
		quit.setText("退出");
		quit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				NorvofenUnity.quit();
			}
		});

		parent.addView(login);
		parent.addView(pay);
		parent.addView(logReport);
		parent.addView(quit);
	}
}
