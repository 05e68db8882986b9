/*
 * Runs after a microblog authorization succeeds. onCreate reads the token, expiry, token time and
 * platform user id from the extras, and picks the local owner id: the logged-in userId or else the
 * device UUID. A background thread then fetches the account's display name and profile address and
 * stores the binding through ThirdPartyDBManager. The share button is enabled only after that
 * thread posts message 7. Sending starts the platform's add thread, which reports 0 or 1 for the
 * result and 6 to close the screen.
 */
package com.welnetro.androidbaike.share;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.vallavex.xinjiang.R;
import com.welnetro.androidbaike.activity.LoginWithThirdParty;
import com.welnetro.androidbaike.thirdparty.Http;
import com.welnetro.androidbaike.thirdparty.L;
import com.welnetro.androidbaike.thirdparty.ThirdPartyBindingObject;
import com.welnetro.androidbaike.thirdparty.ThirdPartyDBManager;
import com.welnetro.androidbaike.thirdparty.ThirdPartyShowObject;
import com.welnetro.androidbaike.tool.CommonTool;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 微博授权成功后：保存绑定信息，并可发一条绑定通知微博
 */
public class BlogNaticeActivity extends Activity {
	private static final String TAG = "BlogNaticeActivity";
	private int type;
	private String access_token;
	private String expires_in;
	private String uid;
	private long access_token_time;
	private String user_id;
	private EditText et_blognatice;
	private TextView tv_wordnum;
	private Button b_blognatice_share;
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(R.style.Theme_Foo);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.blognatice);
		Bundle bundle = getIntent().getExtras();
		// type is the platform id; the values 0, 2, 3 and 4 each choose their own user lookup and
		// send thread below.
		type = bundle.getInt("type");
		access_token = bundle.getString("access_token");
		expires_in = bundle.getString("expires_in");
		access_token_time = bundle.getLong("access_token_time");
		uid = bundle.getString("uid");
		if (type == 3) {//腾讯微博以openid标识用户
			uid = bundle.getString("openid");
		} else if (type == 2 && TextUtils.isEmpty(uid)) {//人人网回调里的user_id
			uid = bundle.getString("id");
		}
		// The binding row is stored under this id, and sendNotice reads the rows back with the
		// same value.
		if (CommonTool.isLogin(this)) {
			user_id = CommonTool.getGlobal("User", "userId", this);
		} else {
			user_id = CommonTool.getUUID(this);
		}

		// Codes: 0 and 1 carry the platform name in obj for the success and failure toasts, 6
		// closes the screen, and 7 means the binding row has been saved.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					Toast.makeText(BlogNaticeActivity.this, "分享" + msg.obj + "成功", Toast.LENGTH_SHORT).show();
					break;
				case 1:
					Toast.makeText(BlogNaticeActivity.this, "分享" + msg.obj + "失败", Toast.LENGTH_SHORT).show();
					break;
				case 6:
					finish();
					break;
				case 7://绑定信息已保存
					CommonTool.showToastTip(BlogNaticeActivity.this, "绑定成功");
					b_blognatice_share.setEnabled(true);
					break;
				}
			}
		};

		et_blognatice = (EditText) findViewById(R.id.et_blognatice);
		tv_wordnum = (TextView) findViewById(R.id.tv_wordnum);
		b_blognatice_share = (Button) findViewById(R.id.b_blognatice_share);
		et_blognatice.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
				// Shows how many characters remain out of 140; for example, 12 typed characters
				// give 128/140. The count goes negative past 140, since nothing in this listener
				// stops further input.
				tv_wordnum.setText((140 - s.length()) + "/" + 140);
			}
		});
		// Set after the watcher is attached so the counter reflects the default text straight
		// away.
		et_blognatice.setText(R.string.weibo_share_tip);
		findViewById(R.id.title_left_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		// The button stays disabled until message 7 reports the binding saved, because sendNotice
		// reads that saved row.
		b_blognatice_share.setEnabled(false);
		b_blognatice_share.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String text = et_blognatice.getText().toString().trim();
				if (TextUtils.isEmpty(text)) {
					CommonTool.showToastTip(BlogNaticeActivity.this, "请添加文本信息再分享");
					return;
				}
				// Disabled before sending so repeated taps cannot start a second send thread.
				b_blognatice_share.setEnabled(false);
				sendNotice(text);
			}
		});

		new Thread() {
			public void run() {
				// This runs off the main thread because getUserInfo makes a network call.
				String[] info = getUserInfo();
				// expires_in is parsed as a long number of seconds, and the row is written under
				// user_id.
				ThirdPartyDBManager.getInstance(BlogNaticeActivity.this).updateBindingDBItem(
						new ThirdPartyBindingObject(type, access_token, access_token_time,
								Long.parseLong(expires_in), info[0], info[1], uid), user_id);
				handler.sendEmptyMessage(7);
			}
		}.start();
	}

	/**
	 * 用刚绑定的微博发送通知
	 */
	private void sendNotice(String text) {
		ThirdPartyShowObject obj = null;
		// The loop keeps the last saved row whose id equals type; obj stays null if no row
		// matches.
		List<ThirdPartyShowObject> list = ThirdPartyDBManager.getInstance(this).getInforDBList(user_id);
		for (ThirdPartyShowObject o : list) {
			if (o.getId() == type) {
				obj = o;
			}
		}
		// Only types 0, 2, 3 and 4 start a send, so for any other type nothing is sent. The fourth
		// argument is an image address, and none is passed here.
		if (type == 0) {
			new SinaAddThread(text, this, obj, "", handler).start();
		} else if (type == 2) {
			new RenRenAddThread(text, this, obj, null, handler).start();
		} else if (type == 3) {
			new TencentAddThread(text, this, obj, null, handler).start();
		} else if (type == 4) {
			new WangYiAddThread(text, this, obj, "", handler).start();
		}
	}

	/**
	 * 获取微博用户的昵称和主页地址
	 * @return {username, userurl}
	 */
	private String[] getUserInfo() {
		// Both entries start empty and keep whatever was filled before an exception. Exceptions
		// are only logged, and the binding is saved either way.
		String[] info = { "", "" };
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new BasicNameValuePair("access_token", access_token));
		try {
			if (type == 0) {
				pairs.add(new BasicNameValuePair("uid", uid));
				JSONObject json = new JSONObject(Http.http_get(this, "http://api.weibo.com/2/users/show.json", pairs));
				info[0] = json.getString("screen_name");
				info[1] = "http://weibo.com/" + json.getString("profile_url");
			} else if (type == 2) {
				pairs.add(new BasicNameValuePair("method", "users.getInfo"));
				pairs.add(new BasicNameValuePair("v", "1.0"));
				pairs.add(new BasicNameValuePair("format", "JSON"));
				pairs.add(new BasicNameValuePair("uids", uid));
				// This endpoint answers with a JSON array whose first element describes the user.
				JSONObject json = new JSONArray(Http.http_post_only_text(this, "http://api.renren.com/restserver.do", pairs)).getJSONObject(0);
				info[0] = json.getString("name");
				info[1] = "http://www.renren.com/profile.do?id=" + json.getString("uid");
			} else if (type == 3) {
				pairs.add(new BasicNameValuePair("format", "json"));
				pairs.add(new BasicNameValuePair("oauth_consumer_key", LoginWithThirdParty.CLIENT_IDS[3]));
				pairs.add(new BasicNameValuePair("openid", uid));
				// Unlike the other platforms, type 3 identifies the user by openid and sends the
				// app key and the client IP along with the token.
				pairs.add(new BasicNameValuePair("clientip", CommonTool.getIp()));
				pairs.add(new BasicNameValuePair("oauth_version", "2.a"));
				pairs.add(new BasicNameValuePair("scope", "all"));
				JSONObject json = new JSONObject(Http.http_get(this, "http://open.t.qq.com/api/user/info", pairs)).getJSONObject("data");
				info[0] = json.getString("nick");
				info[1] = "http://t.qq.com/" + json.getString("name");
			} else if (type == 4) {
				JSONObject json = new JSONObject(Http.http_get(this, "http://api.t.163.com/users/show.json", pairs));
				info[0] = json.getString("name");
				info[1] = "http://t.163.com/" + json.getString("screen_name");
			}
		} catch (Exception e) {
			L.d(TAG, "获取微博用户信息失败" + e);
		}
		return info;
	}
}
