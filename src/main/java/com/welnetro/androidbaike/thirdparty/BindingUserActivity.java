/*
 * Lets a user who already has an account link a third-party login to it by entering email and
 * password. onCreate reads connectId and connectType from the launching Intent. The login button
 * builds a signed form and starts a BindingThread, which posts it. On status 1 with a value
 * object, the thread stores the user fields as global settings and the third-party token through
 * ThirdPartyDBManager. Results come back through the Handler: BINDING_OK returns RESULT_OK with
 * login_ok true and finishes, and BINDING_FAIL shows the message as a toast.
 */
package com.welnetro.androidbaike.thirdparty;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.vallavex.xinjiang.R;
import com.welnetro.androidbaike.tool.CommonTool;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 已有账号：用邮箱和密码登录，并把第三方账号绑定到该账号
 */
public class BindingUserActivity extends Activity implements OnClickListener {
	private static final String TAG = "BindingUserActivity";
	// 绑定已有账号并登录接口
	private static final String BINDING_URL = "http://passport.portal.example/mobile/connectBindAndLogin.do";
	/**
	 * Message codes posted from BindingThread to the Handler.
	 */
	private static final int BINDING_OK = 1;
	private static final int BINDING_FAIL = 2;
	private String connectId;
	private String connectType;
	/**
	 * Kept as a field because BindingThread reads the platform id and token extras from it only
	 * after the server replies.
	 */
	private Intent i;
	private EditText et_email, et_pass;
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(R.style.Theme_Foo);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.binding_user);
		// Created in onCreate on the main thread, so handleMessage runs there and may show toasts
		// and finish the activity.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case BINDING_OK:
					Intent intent = new Intent();
					intent.putExtra("login_ok", true);
					setResult(RESULT_OK, intent);
					finish();
					break;
				case BINDING_FAIL:
					Toast.makeText(BindingUserActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
			}
		};
		i = getIntent();
		connectId = i.getStringExtra("connectId");
		connectType = i.getStringExtra("connectType");

		et_email = (EditText) findViewById(R.id.binding_email_edittext);
		et_pass = (EditText) findViewById(R.id.binding_pass_edittext);
		findViewById(R.id.b_binding_back).setOnClickListener(this);
		findViewById(R.id.login_button_binding_olduser).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.b_binding_back:
			finish();
			break;
		case R.id.login_button_binding_olduser:
			String email = et_email.getText().toString().trim();
			String password = et_pass.getText().toString();
			// The email is trimmed but the password is sent as typed. An empty field stops here
			// with a toast, and no request is made.
			if (TextUtils.isEmpty(email) || TextUtils.isEmpty(password)) {
				Toast.makeText(this, "请输入邮箱和密码", Toast.LENGTH_SHORT).show();
				break;
			}
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			nvps.add(new BasicNameValuePair("connectId", connectId));
			nvps.add(new BasicNameValuePair("connectType", connectType));
			nvps.add(new BasicNameValuePair("email", email));
			nvps.add(new BasicNameValuePair("id", CommonTool.getUUID(this)));
			nvps.add(new BasicNameValuePair("mobileType", "android"));
			nvps.add(new BasicNameValuePair("password", password));
			nvps.add(new BasicNameValuePair("sourceId", getString(R.string.app_baike_id)));
			// The sign must stay the last field added so it covers every field above but not
			// itself. getSign sorts the fields, so their order here does not change it.
			nvps.add(new BasicNameValuePair("sign", Tools.getSign(BINDING_URL, nvps)));
			new BindingThread(nvps).start();
			break;
		default:
			break;
		}
	}

	/** 绑定并登录，成功后保存登录信息和第三方授权信息 */
	private class BindingThread extends Thread {
		private List<NameValuePair> nvps;

		BindingThread(List<NameValuePair> nvps) {
			this.nvps = nvps;
		}

		@Override
		public void run() {
			String result = Http.http_post_only_text(BindingUserActivity.this, BINDING_URL, nvps);
			DebugLog.out("绑定结果===" + result);
			// This default message is kept when the reply is empty, unparsable, lacks a success
			// status, or has no msg.
			String msg = "绑定失败，请稍后再试";
			try {
				if (!TextUtils.isEmpty(result)) {
					JSONObject json = new JSONObject(result);
					// status is compared through its string form, so both a numeric 1 and the text
					// "1" count as success.
					if (json.get("status").toString().equals("1") && !json.isNull("value")) {
						JSONObject value = json.getJSONObject("value");
						String userId = value.getString("userId");
						CommonTool.setGlobal("User", "hduser", value.getString("hduser"), BindingUserActivity.this);
						CommonTool.setGlobal("User", "userId", userId, BindingUserActivity.this);
						CommonTool.setGlobal("User", "userIden", value.getString("userIden"), BindingUserActivity.this);
						CommonTool.setGlobal("User", "userNick", value.getString("userNick"), BindingUserActivity.this);

						ThirdPartyDBManager.getInstance(BindingUserActivity.this).insertBasic(userId);
						// The launching Intent must carry pingtai_id, access_token_time and
						// expires_in as numeric strings. valueOf throws otherwise, and the handler
						// below catches only JSONException.
						int pingtai_id = Integer.valueOf(i.getStringExtra("pingtai_id"));
						long time = Long.valueOf(i.getStringExtra("access_token_time"));
						long life = Long.valueOf(i.getStringExtra("expires_in"));
						// Platform id 1 goes through updateQQDBItem with a last argument of 0 and
						// no username or user URL. Every other id goes through updateBindingDBItem
						// with those fields.
						if (pingtai_id == 1) {
							ThirdPartyDBManager.getInstance(BindingUserActivity.this).updateQQDBItem(
									new ThirdPartyLoginObject(pingtai_id, i.getStringExtra("access_token"), time, life,
											i.getStringExtra("uid"), 0), userId);
						} else {
							ThirdPartyDBManager.getInstance(BindingUserActivity.this).updateBindingDBItem(
									new ThirdPartyBindingObject(pingtai_id, i.getStringExtra("access_token"), time, life,
											i.getStringExtra("username"), i.getStringExtra("userselfurl"),
											i.getStringExtra("uid")), userId);
						}
						// Returning here skips the BINDING_FAIL message at the end of run.
						handler.sendEmptyMessage(BINDING_OK);
						return;
					}
					if (!json.isNull("msg")) {
						msg = json.getString("msg");
					}
				}
			} catch (JSONException e) {
				Log.e(TAG, e.getMessage(), e);
			}
			handler.obtainMessage(BINDING_FAIL, msg).sendToTarget();
		}
	}
}
