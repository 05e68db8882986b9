/*
 * Runs a browser-based authorization flow inside a WebView and hands the resulting token to
 * BlogNaticeActivity. onCreate reads client settings from intent extras, builds the authorization
 * URL from them and loads it, after setWebView installs the clients that watch navigation. Each
 * page start is checked: a denial or a callback URL with no fragment closes the activity. The
 * first callback URL that carries a fragment is parsed, and if it holds an access_token the values
 * are forwarded before finishing. onDestroy clears the WebView cache and destroys it.
 */
package com.welnetro.androidbaike.share;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.vallavex.xinjiang.R;
import com.welnetro.androidbaike.thirdparty.KeyAndValueParameters;
import com.welnetro.androidbaike.thirdparty.L;
import com.welnetro.androidbaike.thirdparty.Tools;
import com.welnetro.androidbaike.tool.CommonTool;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class BlogAuthorization extends Activity {
	private int type;
	/**
	 * Set on the first callback URL handled, so a later page start for the callback does not parse
	 * or forward again.
	 */
	private boolean isLoaded;
	private WebView wv;
	private static final String TAG = "BlogAuthorization";
	private String client_id;
	private String response_type;
	private String redirect_uri;
	private String scope;
	private String oauth_uri;
	private String callback_uri;
	private String display;
	private String openid;
	private String openkey;
	private String user_id;
	private ProgressBar pb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(R.style.Theme_Foo);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.webviewforoauth);
		L.d(TAG, "BlogAuthorization");
		isLoaded = false;
		Intent it = this.getIntent();
		Bundle bundle = it.getExtras();
		// Without extras there are no OAuth parameters to load, so the activity finishes; the
		// return keeps onCreate from reading the null bundle.
		if (bundle == null) {
			CommonTool.showToastTip(this, "界面跳转失败，请重新授权");
			finish();
			return;
		}
		type = bundle.getInt("type");
		client_id = bundle.getString("client_id");
		response_type = bundle.getString("response_type");
		redirect_uri = bundle.getString("redirect_uri");
		display = bundle.getString("display");
		oauth_uri = bundle.getString("oauth_uri");
		callback_uri = bundle.getString("callback_uri");
		scope = bundle.getString("scope");
		pb = (ProgressBar) findViewById(R.id.pb_oauth);
		wv = (WebView) findViewById(R.id.wv_oauth);
		setWebView(wv);
		KeyAndValueParameters parameters = new KeyAndValueParameters();
		parameters.add("client_id", client_id);
		parameters.add("response_type", response_type);
		parameters.add("redirect_uri", redirect_uri);
		parameters.add("display", display);
		parameters.add("scope", scope);
		// callback_uri is not among the sent pairs and is used only to recognise the redirect in
		// onPageStarted.
		String url = Tools.encodeUrl(oauth_uri, parameters);
		wv.loadUrl(url);

	}

	public void setWebView(WebView webview) {
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setLoadsImagesAutomatically(true);
		webview.getSettings().setPluginsEnabled(true);
		webview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		// Cached copies are served before the network; onDestroy later clears this cache.
		webview.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		webview.setWebViewClient(new WebViewClient() {
			/**
			 * 覆盖默认的链接跳转方法,控制在WebView中跳转,而不是调用浏览器
			 */
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Keeping navigation in this WebView means every redirect also reaches
				// onPageStarted, where the callback is detected.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// 只记录#之前的部分，避免把令牌写进日志
				L.d(TAG, "url******" + url.split("#")[0]);
				// Closes without a result for a URL with that error code, the fixed login-denied
				// page, or a callback URL with no fragment; this return also means a callback URL
				// that reaches the parsing below contains '#'.
				if (url.contains("error_code=21330")||
						url.equals("http://graph.renren.com/oauth/login_success.html#error=login_denied&error_description=The+end-user+denied+logon.") || (url.startsWith(callback_uri) && !url.contains("#"))) {
					// 授权被拒绝时关闭本页面
					finish();
					return;
				}
				if (!isLoaded && url.startsWith(callback_uri)) {
					isLoaded = true;// 防止重复处理回调地址
					String access_token = "";
					String expires_in = "";
					String uid = "";
					List<NameValuePair> nvps = new ArrayList<NameValuePair>();
					String[] parameters = url.split("#");//以#分割
					// Fragment entries are separated by '&', e.g.
					// access_token=abc&expires_in=3600&uid=7 gives three entries.
					parameters = parameters[1].split("&");

					for (int i = 0; i < parameters.length; i++) {
						// A limit of 2 keeps any '=' inside a value, so a=b=c gives key a and
						// value b=c; each entry needs an '=' for nvp[1] to exist.
						String[] nvp = parameters[i].split("=", 2);
						BasicNameValuePair n_v = new BasicNameValuePair(nvp[0], nvp[1]);
						nvps.add(n_v);
						if (nvp[0].equals("access_token")) {
							access_token = nvp[1];
							L.d(TAG, "access_token received");
						} else if (nvp[0].equals("expires_in")) {
							expires_in = nvp[1];
							L.d(TAG, "expires_in==" + nvp[1]);
						} else if (nvp[0].equals("uid")) {
							uid = nvp[1];
							L.d(TAG, "uid==" + nvp[1]);
						} else if (nvp[0].equals("scope")) {// 授权范围
							// Replaces the scope sent in the request with the one returned in the
							// callback.
							scope = nvp[1];
							L.d(TAG, "scope==" + scope);
						} else if (nvp[0].equals("openid")) {
							openid = nvp[1];
							L.d(TAG, "openid==" + openid);
						} else if (nvp[0].equals("openkey")) {
							openkey = nvp[1];
							L.d(TAG, "openkey received");
						} else if (nvp[0].equals("user_id")) {
							user_id = nvp[1];
							L.d(TAG, "userid==" + user_id);
						}
					}
					if (!TextUtils.isEmpty(access_token)) {// 当token存在时候才跳转到选择绑定界面
						Intent it = new Intent(BlogAuthorization.this,BlogNaticeActivity.class);
						it.putExtra("type", type);
						it.putExtra("access_token", access_token);
						it.putExtra("expires_in", expires_in);
						it.putExtra("uid", uid);
						// Records the capture time in milliseconds alongside expires_in, so the
						// receiver gets both.
						it.putExtra("access_token_time",System.currentTimeMillis());
						it.putExtra("openid", openid);
						it.putExtra("openkey", openkey);
						it.putExtra("id", user_id);
						startActivity(it);
						// Finishes only after a token is forwarded; a callback without
						// access_token leaves the page open, and isLoaded keeps it from being
						// parsed again.
						finish();
					}
				}
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				// Any certificate error cancels the load instead of proceeding to the page.
				handler.cancel();
			}
		});
		webview.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// Hides the spinner once loading passes 80 percent; nothing here shows it again
				// for later pages.
				if (newProgress > 80) {
					pb.setVisibility(View.GONE);
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		if (wv != null) {
			// Passing true removes disk files as well as the memory cache before destroy releases
			// the WebView.
			wv.clearCache(true);
			wv.destroy();
		}
		super.onDestroy();
	}
}
