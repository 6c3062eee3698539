/*
 * Simulates a channel platform so the union flow can be run end to end. Init always succeeds,
 * login asks for a user name in a dialog, and ltuserLogin posts that name to the union login
 * endpoint to get a union user id. The calls must run in the order init, platformLogin,
 * ltuserLogin, createLtOrder, platformPay, because each step reads a field the step before it set:
 * isInitSuccess, mUserName, mLtUserId, then mLtOrderId. Results go back through the callback as
 * numeric codes: 10 success, 11 failure, 12 cancel, 20 and 21 for payment, 30 to 33 for quit.
 */
package com.norvofen.union.platform;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.InputType;
import android.util.Log;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.fxlib.util.FAApk;
import com.fxlib.util.FADevice;
import com.fxlib.util.FJHttp;
import com.fxlib.util.FJThread;
import com.norvofen.union.common.DefaultCallback;

import java.util.HashMap;

import org.json.JSONObject;

public class NorvofenDemo extends NorvofenAdapter {
	
	private static final String NORVOFEN_LOGIN_URL ="https://api.demo-union.example/user/platlogin";
	private static final String NORVOFEN_ORDER_URL ="https://api.demo-union.example/order/allplat";
	private static final String NORVOFEN_CALLBACK_URL ="https://api.demo-union.example/charge_demo/notify";
	/**
	 * Set by createLtOrder from the server's orderId and sent as lt_orderid in the payment notify
	 * request.
	 */
	private String mLtOrderId;
	/**
	 * Holds the name typed in the login dialog until ltuserLogin replaces it with the platform_uid
	 * the server returns.
	 */
	private String mUserName; 
	/**
	 * Set only by a successful ltuserLogin; null here means createLtOrder refuses to run, and
	 * switchAccount and logout reset it to null.
	 */
	private String mLtUserId = null;

	private boolean isInitSuccess = false;
	
	
	/**
	 * Sets the flag that platformLogin checks and always reports code 10.
	 */
	@Override
	protected void init(final DefaultCallback callback) {
		isInitSuccess = true;
		callback.onCallback(10, "初始化成功", null);
	}
	
	/**
	 * Without init it reports 11 at once; otherwise it builds a horizontal label-plus-field row
	 * and shows a dialog that cannot be dismissed by touching outside. Only the two buttons end
	 * it: confirm stores the trimmed name and reports 10, cancel reports 12.
	 */
	@Override
	protected void platformLogin(final DefaultCallback callback) {
		if( ! isInitSuccess ) {
			callback.onCallback(11, "未初始化", null);
		}else{
			float density = getActivity().getResources().getDisplayMetrics().density;
			LinearLayout main = new LinearLayout(getActivity());
			main.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			// Padding scales with screen density, so a density of 2.0 gives 20 pixels on each
			// side.
			int padding = (int) (10 * density);
			main.setPadding(padding, padding, padding, padding);
			main.setOrientation(LinearLayout.HORIZONTAL);
			
			TextView text = new TextView(getActivity());
			text.setText("用户名：");
			main.addView(text, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			
			final EditText edit = new EditText(getActivity());
			edit.setHint("用户名为admin0~admin9");
			main.addView(edit, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setCancelable(false);
			builder.setTitle("用户登录：");
			builder.setView(main);
			//确认按钮
			builder.setPositiveButton("登陆", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// An empty entry is still stored as an empty string, not null, so the null
					// check in ltuserLogin passes.
					mUserName = edit.getText().toString().trim();
					callback.onCallback(10, "登录成功", null);
				}
			});
			//取消按钮
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					callback.onCallback(12, "登录取消", null);
				}
			});
			builder.show();
		}
	}
	
	/**
	 * Needs mUserName from the login dialog. It posts the app, channel, device UUID, platform type
	 * and a JSON plat_data holding the name, then parses the reply. Status 1 yields union user id
	 * and platform uid and reports 10 with the full reply; any other status reports 11. A missing
	 * key or unreadable reply throws and is reported as 11 with the exception message.
	 */
	@Override
	protected void ltuserLogin(final DefaultCallback callback) {
		if( mUserName == null ) {
			callback.onCallback(11, "请先登录", null);
		}else{
			try {
				JSONObject platData = new JSONObject();
				platData.put("version", "1");
				platData.put("user_name", mUserName);
				HashMap<String, String> request = new HashMap<String, String>();
				request.put("app_id", getLtAppId());
				request.put("channel_id", getLtChannelId());
				request.put("uuid", FADevice.getUUID(getAppContext()));
				request.put("plat_type", getAccessPlatform());
				request.put("plat_data", platData.toString());
				String userData = FJHttp.request(NORVOFEN_LOGIN_URL, request, "post");
				JSONObject userJson = new JSONObject(userData);
				
				int status = userJson.getInt("status");
				switch (status) {
				case 1:
					mLtUserId = userJson.getJSONObject("content").getString("uid");
					// Overwrites the typed name, so later payment requests send the server's
					// platform uid, not what the user typed.
					mUserName = userJson.getJSONObject("platform_data").getString("platform_uid");
					Log.d("NorvofenAdapter", "联运用户ID: " + mLtUserId);
					Log.d("NorvofenAdapter", "Demo用户ID: " + mUserName);
					callback.onCallback(10,"登录成功", userJson);
					break;
				default:
					callback.onCallback(11, "登录失败", null);
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
				callback.onCallback(11, "登录失败，Exception: "+e.getMessage(), null);
			}
		}
	}
	
	/**
	 * Always answers code 3 with no query made.
	 */
	@Override
	protected void antiAddictionQuery(final DefaultCallback callback) {
		//防沉迷查询不处理直接返回未知用户
		callback.onCallback(3, "未知用户", null);
	}
	
	/**
	 * Clearing mLtUserId first makes createLtOrder reject orders until the next ltuserLogin
	 * succeeds.
	 */
	@Override
	public void switchAccount() {
		mLtUserId = null;
		login();
	}

	@Override
	protected void logout(final DefaultCallback callback) {
		mLtUserId = null;
		super.logout(callback);
	}

	/**
	 * Needs mLtUserId from ltuserLogin. The app, instance and reserve values are read from
	 * getNorvofenInfo and cast to String, so a non-string value throws and is reported as 11. A
	 * reply without orderId also throws; an empty orderId reports 11 with a specific message.
	 */
	@Override
	protected void createLtOrder(final DefaultCallback callback) {
		if( mLtUserId == null ) {
			callback.onCallback(11, "请先登录", null);
		}else{
			try {
				HashMap<String, String> reqData = new HashMap<String, String>();
				reqData.put("userid", mLtUserId);
				reqData.put("appId", (String)getNorvofenInfo().get("LtAppId"));
				reqData.put("instantid", (String)getNorvofenInfo().get("LtInstantId"));
				reqData.put("reserve", (String)getNorvofenInfo().get("LtReserve"));
				JSONObject platData = new JSONObject();
				platData.put("version", "1");
				reqData.put("plat_type", getAccessPlatform());
				reqData.put("plat_data", platData.toString());
				String rdata = FJHttp.request(NORVOFEN_ORDER_URL, reqData, "post");
				mLtOrderId = new JSONObject(rdata).getString("orderId");
				Log.d("NorvofenAdapter", "ltUserId: " + mLtUserId);
				Log.d("NorvofenAdapter", "orderId: " + mLtOrderId);
				if( mLtOrderId != null && mLtOrderId.length() > 0) {
					callback.onCallback(10,"订单创建成功", null);
				}else{
					callback.onCallback(11, "订单创建失败, orderid=0", null);
				}
			} catch (Exception e) {
				callback.onCallback(11, "订单创建失败", null);
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Shared by every pending payment request; each platformPay call replaces it, so a request
	 * still running reports to the most recent caller.
	 */
	private DefaultCallback mPayCallback;
	/**
	 * When called off the UI thread it re-posts itself to the main handler and returns, because
	 * the dialog must be built on the UI thread; mPayCallback is set again on that second pass.
	 * The amount field starts from the MoneyAmount info value and accepts digits only.
	 */
	@Override
	protected void platformPay(final DefaultCallback callback) {
		mPayCallback = callback;
		if( ! FAApk.isUiThread() ) {
			FAApk.getMainHandler().post(new Runnable() {
				public void run() {
					platformPay(callback);
				}
			});
		}else{
			
			//支付按钮点击确定后回调支付成功或支付失败
			float density = getActivity().getResources().getDisplayMetrics().density;
		
			
			LinearLayout main = new LinearLayout(getActivity());
			main.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			int padding = (int) (10 * density);
			main.setPadding(padding, padding, padding, padding);
			main.setOrientation(LinearLayout.HORIZONTAL);
			
			TextView text = new TextView(getActivity());
			text.setText("支付金额：");
			main.addView(text, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			
			final EditText edit = new EditText(getActivity());
			edit.setHint("单位：分");
			edit.setInputType(InputType.TYPE_CLASS_NUMBER);
			edit.setText( (CharSequence)getNorvofenInfo().get("MoneyAmount") );
			main.addView(edit, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setCancelable(false);
			builder.setTitle("确认支付：");
			builder.setView(main);
			//确认按钮
			builder.setPositiveButton("支付", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					int money;
					try {
						// Blank text or a number too large for an int both throw and become 0, so
						// "99999999999" gets the same error message as an empty field; "150"
						// passes as 150 cents.
						money = Integer.parseInt( edit.getText().toString().trim() );
					} catch (NumberFormatException e) {
						// 非数字或空输入按无效金额处理
						money = 0;
					}
					if( money <= 0 ) {
						new AlertDialog.Builder(getActivity()).setMessage("支付金额不正确").setPositiveButton("确定", null).show();
					}else{
						//联网通知服务器充值
						requestServer(money);
					}
				}
				// Runs the notify request on a pooled thread so the network call stays off the UI
				// thread. The payment result is therefore delivered from that background thread.
				private void requestServer(final int money) {
					FJThread.getCachedPool().execute(new Runnable() {
						public void run() {
							try {
								HashMap<String, String> reqData = new HashMap<String, String>();
								reqData.put("user_name", mUserName);
								reqData.put("lt_userid", mLtUserId);
								reqData.put("money", ""+money);
								reqData.put("lt_orderid", mLtOrderId);
								// The current time in milliseconds stands in as the platform order
								// id, so two payments in the same millisecond would share it.
								reqData.put("platform_orderid", ""+System.currentTimeMillis());
								String rdata = FJHttp.request(NORVOFEN_CALLBACK_URL, reqData, "post");
								// Only a reply body exactly equal to "success" counts as paid; any
								// other text reports 21.
								if( "success".equals(rdata) ) {
									//通知游戏充值完成
									mPayCallback.onCallback(20, "支付成功", null);
								}else{
									//通知游戏充值失败
									mPayCallback.onCallback(21, "支付失败", null);	
								}
							} catch (Exception e) {
								e.printStackTrace();
								mPayCallback.onCallback(21, "支付失败", null);
							}
						}
					});
				}
			});
			//取消按钮
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					callback.onCallback(12, "登录取消", null);
				}
			});
			
			builder.show();
		}
	}
	
	/**
	 * Re-posts itself to the main handler when needed, then shows a single-choice list. Tapping
	 * row 0 to 3 reports code 30 to 33; only row 0 also finishes the activity. Every tap dismisses
	 * the dialog, and row 0 is pre-selected but reports nothing until it is tapped.
	 */
	@Override
	protected void quit(final DefaultCallback callback) {
		
		//根据选择框类型回调对应接口
		
		if( ! FAApk.isUiThread() ) {
			FAApk.getMainHandler().post(new Runnable() {
				public void run() {
					quit(callback);
				}
			});
		}else{
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle("选择退出结果：").setIcon(android.R.drawable.ic_dialog_info);
			String[] type = {"退出成功","退出失败","退出取消","自定义退出"};
			builder.setSingleChoiceItems(type, 0, new DialogInterface.OnClickListener() {
	            @Override
	            public void onClick(DialogInterface dialog,int which) {
	                switch (which) {
	                case 0:
	                	callback.onCallback(30, "退出成功", null);
	                	getActivity().finish();
					    break;
	                case 1:
	                	callback.onCallback(31, "退出失败", null);
					    break;
	                case 2:
	                	callback.onCallback(32, "退出取消", null);
					    break;
	                case 3:
	                	callback.onCallback(33, "自定义退出", null);
					    break;
	                }
	                dialog.dismiss();
	            }
	        }).show();
		}
	}

	/**
	 * printToast is inherited; the toast text is the only visible effect.
	 */
	@Override
	public void showToolbar() {
		// 显示浮标, 无浮标可为空实现
		printToast("显示工具条");
	}

	@Override
	public void hideToolbar() {
		// 隐藏浮标, 无浮标可为空实现
		printToast("隐藏工具条");
	}

}
