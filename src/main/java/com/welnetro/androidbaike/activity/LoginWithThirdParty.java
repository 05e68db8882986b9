/*
 * Lets the user sign in with one of three external accounts. Each button starts OAuthActivity for
 * a result and uses the platform id as the request code. onActivityResult maps that id to a
 * connect type and builds signed login parameters plus a list of token details. It passes both to
 * ThreePartyLoginThread, which reports failure to the handler as message 101. onResume closes the
 * screen once a userId is stored. Other screens also use oauthIntent to start account binding.
 */
package com.welnetro.androidbaike.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Toast;

import com.vallavex.xinjiang.R;
import com.welnetro.androidbaike.thirdparty.L;
import com.welnetro.androidbaike.thirdparty.OAuthActivity;
import com.welnetro.androidbaike.thirdparty.ThreePartyLoginThread;
import com.welnetro.androidbaike.thirdparty.Tools;
import com.welnetro.androidbaike.tool.CommonTool;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 用第三方账号登录：新浪微博、QQ、人人
 * 授权(OAuthActivity)后用第三方uid登录通行证，新用户进入创建账号界面
 */
public class LoginWithThirdParty extends Activity implements OnClickListener {
	private static final String TAG = "LoginWithThirdParty";
	// 第三方账号登录接口
	private static final String CONNECT_LOGIN_URL = "http://passport.portal.example/mobile/connectLogin.do";
	// 登录平台，下标为平台id：0新浪 1QQ 2人人
	private static final String[] CONNECT_TYPES = { "sina", "qq", "renren" };
	// 各平台授权参数，下标为平台id：0新浪 1QQ 2人人 3腾讯 4网易（登录用0-2，分享绑定微博用0、2-4）
	public static final String[] OAUTH_URIS = { "http://api.weibo.com/oauth2/authorize",
			"http://openapi.qzone.qq.com/oauth/show", "http://graph.renren.com/oauth/authorize",
			"http://open.t.qq.com/cgi-bin/oauth2/authorize", "http://api.t.163.com/oauth2/authorize" };
	public static final String[] CALLBACK_URIS = { "http://api.weibo.com/oauth2/default.html",
			"http://passport.portal.example/qzoneLogin.do?method=callback", "http://graph.renren.com/oauth/login_success.html",
			"http://open.t.qq.com/cgi-bin/oauth2/default.html", "http://api.t.163.com/oauth2/default.html" };
	public static final String[] CLIENT_IDS = { "YOUR_SINA_CLIENT_ID", "YOUR_QQ_CLIENT_ID", "YOUR_RENREN_CLIENT_ID",
			"YOUR_TENCENT_CLIENT_ID", "YOUR_NETEASE_CLIENT_ID" };
	/**
	 * Indexed like the arrays above; ids 3 and 4 send a null scope extra.
	 */
	private static final String[] SCOPES = { "all", "get_user_info", "publish_feed,status_update", null, null };
	/**
	 * Created in onCreate on the main thread, so the background login thread can report failure
	 * through it and the toast is shown there.
	 */
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(R.style.Theme_Foo);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.loginwiththirdparty);
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == 101) {
					Toast.makeText(LoginWithThirdParty.this, "登录失败，请重新登录", Toast.LENGTH_SHORT).show();
				}
			}
		};
		findViewById(R.id.b_login_back).setOnClickListener(this);
		findViewById(R.id.ib_sina_thirdparty).setOnClickListener(this);
		findViewById(R.id.ib_qq_thirdparty).setOnClickListener(this);
		findViewById(R.id.ib_rr_thirdparty).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 创建账号或绑定账号后已登录，关闭登录界面
		if (!TextUtils.isEmpty(CommonTool.getGlobal("User", "userId", this))) {
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.b_login_back:
			finish();
			break;
		case R.id.ib_sina_thirdparty:
			startOAuth(0);
			break;
		case R.id.ib_qq_thirdparty:
			startOAuth(1);
			break;
		case R.id.ib_rr_thirdparty:
			startOAuth(2);
			break;
		default:
			break;
		}
	}

	/** 打开平台授权页面，requestCode为平台id */
	private void startOAuth(int pingtai_id) {
		if (!CommonTool.checkNetWorkStatus(this)) {
			return;
		}
		// The platform id doubles as the request code so that onActivityResult knows which
		// platform answered; for example, the second button sends 1 and comes back as the connect
		// type at index 1.
		startActivityForResult(oauthIntent(this, OAuthActivity.class, pingtai_id), pingtai_id);
	}

	/** 打开平台授权页面(OAuthActivity登录，BlogAuthorization绑定微博)的Intent */
	public static Intent oauthIntent(Context context, Class<?> cls, int pingtai_id) {
		Intent intent = new Intent(context, cls);
		// pingtai_id must be between 0 and 4, the length of the parameter arrays, or these lookups
		// throw ArrayIndexOutOfBoundsException.
		intent.putExtra("client_id", CLIENT_IDS[pingtai_id]);
		intent.putExtra("response_type", "token");
		intent.putExtra("redirect_uri", CALLBACK_URIS[pingtai_id]);
		intent.putExtra("display", "mobile");
		intent.putExtra("oauth_uri", OAUTH_URIS[pingtai_id]);
		intent.putExtra("callback_uri", CALLBACK_URIS[pingtai_id]);
		intent.putExtra("scope", SCOPES[pingtai_id]);
		return intent;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or empty results are dropped, and so are request codes outside 0 to 2. This
		// check also guards the CONNECT_TYPES lookup below.
		if (resultCode != RESULT_OK || data == null || requestCode < 0 || requestCode >= CONNECT_TYPES.length) {
			return;
		}
		String uid = data.getStringExtra("uid");
		String connectType = CONNECT_TYPES[requestCode];
		L.d(TAG, "授权成功，平台" + connectType + " uid=" + uid);

		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("connectId", uid));
		nvps.add(new BasicNameValuePair("connectType", connectType));
		nvps.add(new BasicNameValuePair("id", CommonTool.getUUID(this)));
		nvps.add(new BasicNameValuePair("mobileType", "android"));
		nvps.add(new BasicNameValuePair("sourceId", getString(R.string.app_baike_id)));
		// The sign is computed from the five pairs added above and then appended as the last pair,
		// so any new request parameter has to be added before this line.
		nvps.add(new BasicNameValuePair("sign", Tools.getSign(CONNECT_LOGIN_URL, nvps)));

		// 授权信息，顺序：平台id、口令、口令保存时间(ms)、有效时长(s)、用户名、用户主页、uid
		List<NameValuePair> insert = new ArrayList<NameValuePair>();
		insert.add(new BasicNameValuePair("pingtai_id", String.valueOf(requestCode)));
		insert.add(new BasicNameValuePair("access_token", data.getStringExtra("access_token")));
		insert.add(new BasicNameValuePair("access_token_time",
				String.valueOf(data.getLongExtra("access_token_time", System.currentTimeMillis()))));
		insert.add(new BasicNameValuePair("expires_in", data.getStringExtra("expires_in")));
		insert.add(new BasicNameValuePair("username", ""));
		insert.add(new BasicNameValuePair("userselfurl", ""));
		insert.add(new BasicNameValuePair("uid", uid));

		// The network work runs on this separate thread; this screen handles only message 101 from
		// it.
		new ThreePartyLoginThread(this, CONNECT_LOGIN_URL, nvps, uid, connectType, handler, insert).start();
	}
}
