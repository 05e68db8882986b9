/*
 * Sends a third-party login request on its own thread and acts on the JSON reply. A status of 1
 * with a null value opens CreateNewUserActivity carrying the platform data. A status of 1 with a
 * value object saves the returned user fields, creates the user's platform rows, stores the
 * platform token and finishes the calling activity with a login_ok result. An empty reply, any
 * other status or unparsable JSON is reported to the handler as message 100 or 101.
 */
package com.welnetro.androidbaike.thirdparty;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.welnetro.androidbaike.tool.CommonTool;

import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ThreePartyLoginThread extends Thread {
	private static final String TAG = "ThreePartyLoginThread";
	private String url;
	/**
	 * nvps are the request parameters; insert is read by position: 0 platform id, 1 token, 2 save
	 * time, 3 lifetime, 4 username, 5 user url, 6 uid, and entries 0, 2 and 3 must hold numeric
	 * text.
	 */
	private List<NameValuePair> nvps,insert;
	private Activity context;
	private String connectType;//第三方登录类型
	private String connectId;//第三方登录id
	private Handler handler;
	private String mHDUserCookie;

	public ThreePartyLoginThread(Activity context, String url, List<NameValuePair> nvps,
			String connectId, String connectType,Handler handler,List<NameValuePair> insert) {
		this.nvps = nvps;
		this.url = url;
		this.context = context;
		this.connectId = connectId;
		this.connectType = connectType;
		this.handler=handler;
		this.insert=insert;
	}

	@Override
	public void run() {
		String result = null;
		result = Http.http_get(context, this.url, this.nvps);
		DebugLog.out("联网结果==="+result);

		try {
			if (!TextUtils.isEmpty(result)) {
				JSONObject json = new JSONObject(result);
				if (json.get("status").toString().equals("1")) {// status=1就是登录成功

					// The value is compared as text, so a JSON null in the reply takes this
					// branch.
					if (json.get("value").toString().equals("null")) {

						DebugLog.out("*****************界面跳转到创建用户界面*******************");
						Intent intent = new Intent(context,
								CreateNewUserActivity.class);
						intent.putExtra("uid", connectId);
						intent.putExtra("connectType", connectType);
						intent.putExtra("pingtai_id", insert.get(0).getValue());
						intent.putExtra("access_token", insert.get(1).getValue());
						intent.putExtra("access_token_time", insert.get(2).getValue());
						intent.putExtra("expires_in", insert.get(3).getValue());
						intent.putExtra("username", insert.get(4).getValue());
						intent.putExtra("userselfurl", insert.get(5).getValue());
						// This second uid put replaces the connectId value set above, so the new
						// activity receives insert entry 6.
						intent.putExtra("uid", insert.get(6).getValue());
						context.startActivity(intent);
					}else{
						JSONObject jsonobjValue = json.getJSONObject("value");
						
						if(jsonobjValue!=null){
							// A missing or null hduser stops here, before anything is saved or the
							// activity is finished.
							if(jsonobjValue.isNull("hduser")){
								CommonTool.showToastLongTip(context, "系统忙，请稍后再试！");
								Log.e(TAG, "jsonobjValue From Login Inteface: hduser Cookie is null!");
								return ;
							}else{
								mHDUserCookie = jsonobjValue.getString("hduser");
								CommonTool.setGlobal("User", "hduser", mHDUserCookie, context);
								CommonTool.setGlobal("User", "userId",
										jsonobjValue.getString("userId"), context);
								CommonTool.setGlobal("User", "userIden",
										jsonobjValue.getString("userIden"), context);
								CommonTool.setGlobal("User", "userNick",
										jsonobjValue.getString("userNick"), context);

								// The rows must exist before the update below, since the update
								// statements only change existing rows; insertBasic adds nothing
								// for rows already present.
								ThirdPartyDBManager.getInstance(context).insertBasic(jsonobjValue.getString("userId"));
								
								// Platform id 1 goes through updateQQDBItem, which leaves
								// binding_state 0; every other id is fully bound together with
								// username and user url.
								if (Integer.valueOf(insert.get(0).getValue())==1) {
									ThirdPartyDBManager.getInstance(context).updateQQDBItem(
											new ThirdPartyLoginObject(Integer.valueOf(insert.get(0).getValue()), 
													insert.get(1).getValue(), 
													Long.valueOf(insert.get(2).getValue()), 
													Long.valueOf(insert.get(3).getValue()), 
													insert.get(6).getValue(), 0),
											jsonobjValue.getString("userId"));
								}else{
									ThirdPartyDBManager.getInstance(context).updateBindingDBItem(
											new ThirdPartyBindingObject(Integer.valueOf(insert.get(0).getValue()), 
													insert.get(1).getValue(), 
													Long.valueOf(insert.get(2).getValue()), 
													Long.valueOf(insert.get(3).getValue()),
													insert.get(4).getValue(), 
													insert.get(5).getValue(), 
													insert.get(6).getValue()),
											jsonobjValue.getString("userId"));
								}
								
								Intent intent = new Intent();
								intent.putExtra("login_ok", true);
								// Reports success as RESULT_OK with login_ok set to true, then
								// closes the activity.
								context.setResult(Activity.RESULT_OK, intent);
							 	context.finish();
							}
						}else{
							
							CommonTool.showToastLongTip(context, "系统忙，请稍后再试！");
							Log.e(TAG, "jsonobjValue From Login Inteface: jsonobjValue is null!");
							return ;
						}
					}

				} else if (json.get("status").toString().equals("0")) {

					// Only the nickname-already-exists message maps to 100; any other status 0
					// message gives 101.
					if (json.get("msg").equals("用户昵称已经存在")) {

						handler.sendEmptyMessage(100);
						
					} else {
						handler.sendEmptyMessage(101);
					}
				} else {
					handler.sendEmptyMessage(101);
					
				}

			} else {
				handler.sendEmptyMessage(101);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// json.get throws JSONException when status, value or msg is missing, so such replies
			// also end here with 101.
			handler.sendEmptyMessage(101);
		}
	}

}
