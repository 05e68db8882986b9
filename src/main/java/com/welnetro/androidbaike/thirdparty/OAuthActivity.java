/*
 * Runs a browser-based OAuth sign-in in a WebView and returns the token to the activity that
 * started it. onCreate builds the authorization URL from the intent extras and loads it, and the
 * WebViewClient set in setWebView then inspects every page start. A redirect to callback_uri that
 * carries a fragment is parsed for access_token, expires_in and uid, which are returned with
 * RESULT_OK. Denial or a callback without a fragment just finishes. isDo and isLoaded limit the QQ
 * login fallback and the token parsing to one run each.
 */
package com.welnetro.androidbaike.thirdparty;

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
import com.welnetro.androidbaike.activity.LoginWithThirdParty;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class OAuthActivity extends Activity{
	
	private static final String TAG = "OAuthActivity";
	private String client_id;            //应用的appKey
	private String response_type;        //授权类型
	private String redirect_uri;         //应用回调地址完成授权会重定向到该地址
	private String display;              //授权页面的终端类型，针对手机设备
	private String scope;                //授权范围，可选
	private WebView wv;
	private ProgressBar pb;
	private String oauth_url;
	private String oauth_uri;
	private String callback_uri;
	/**
	 * Counts page starts whose URL contains the QQ show address; at 3, loginUrl is loaded.
	 */
	private int qq_show_url_num = 0;
	/**
	 * Set once loginUrl has been loaded, so the fallback fires only once however high the count
	 * goes.
	 */
	private boolean isDo = false;
	/**
	 * Set on the first callback page start, so a repeated callback is not parsed or returned
	 * twice.
	 */
	private boolean isLoaded;
	
	private final String loginUrl = "http://openapi.qzone.qq.com/oauth/show?which=Login&display=mobile&which=ConfirmPage&display=mobile&client_id=YOUR_QQ_CLIENT_ID&response_type=token&redirect_uri=http%3A%2F%2Fpassport.portal.example%2FqzoneLogin.do%3Fmethod%3Dcallback&display=mobile&src=1";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setTheme(R.style.Theme_Foo);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.webviewforoauth);
		DebugLog.out(TAG);
		isLoaded = false;
		//获得传递过来的参数
		Bundle bundle = this.getIntent().getExtras();
		//appkey        
		client_id = bundle.getString("client_id");
		//授权类型        
		response_type = bundle.getString("response_type");
		//回调地址            
		redirect_uri = bundle.getString("redirect_uri");
		//设备类型
		display = bundle.getString("display");
		//授权地址
		oauth_uri = bundle.getString("oauth_uri");
		//应用回调地址完成授权会重定向到该地址
		callback_uri = bundle.getString("callback_uri");
		//授权范围
		scope = bundle.getString("scope");
		
		pb = (ProgressBar) this.findViewById(R.id.pb_oauth);
		wv = (WebView) this.findViewById(R.id.wv_oauth);
		setWebView(wv);
		
		KeyAndValueParameters parameters = new KeyAndValueParameters();
		parameters.add("client_id", client_id);
		parameters.add("response_type", response_type);
		parameters.add("redirect_uri", redirect_uri);
		parameters.add("display", display);
		//有授权范围时才添加
		if (!TextUtils.isEmpty(scope)) {
			parameters.add("scope", scope);
		}
		oauth_url = Tools.encodeUrl(oauth_uri, parameters);
		wv.loadUrl(oauth_url);
	}
	
	/**
	 * 设置webView
	 * @param webview
	 */
	public void setWebView(WebView webview) {
		//启用javacript
		webview.getSettings().setJavaScriptEnabled(true);
		//自动加载图片
		webview.getSettings().setLoadsImagesAutomatically(true);
		//开启插件支持
		webview.getSettings().setPluginsEnabled(true);
		webview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		//从缓存中读取数据
    	webview.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		webview.setWebViewClient(new WebViewClient(){

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				DebugLog.out("授权界面url===="+url);
				// Returning true in every case stops the WebView from navigating by itself, so a
				// URL containing #access_token is never loaded here.
				if (!url.contains("#access_token")) 
				{
					view.loadUrl(url);
				}
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) 
			{
				DebugLog.out("开始url===="+url);
				if (url.contains("http://openapi.qzone.qq.com/oauth/show")) {
					qq_show_url_num++;
				}
				DebugLog.out("show请求次数=="+qq_show_url_num);
				//QQ授权页请求达到三次后，直接加载一次登录页
				if(!isDo && qq_show_url_num >= 3)
				{
					wv.loadUrl(loginUrl);
					isDo = true;
				}
				else
				{
					// These cases finish without setResult, so the caller receives
					// RESULT_CANCELED: an error_code=21330 URL, the exact denied-login page, or a
					// callback URL with no fragment.
					if (url.contains("error_code=21330") || url.equals("http://graph.renren.com/oauth/login_success.html#error=login_denied&error_description=The+end-user+denied+logon.") || (url.startsWith(callback_uri) && !url.contains("#"))) {
						OAuthActivity.this.finish();
						return;
					}
					if (!isLoaded && url.startsWith(callback_uri)) 
					{
						isLoaded = true;
						DebugLog.out("开始成功url====="+url);
						String access_token = "";
						String expires_in = "";
						String uid = "";
						List<NameValuePair> nvps = new ArrayList<NameValuePair>();
						// Token data sits in the fragment. For example,
						// callback#access_token=abc&expires_in=3600&uid=42 gives three pairs, with
						// access_token abc, expires_in 3600 and uid 42.
						String[] parameters = url.split("#")[1].split("&");
						for (int i = 0; i < parameters.length; i++) {
							// Limit 2 keeps any later '=' inside the value, so a=b=c gives the
							// name a and the value b=c.
							String[] nvp = parameters[i].split("=", 2);
							BasicNameValuePair n_v = new BasicNameValuePair(nvp[0], nvp[1]);
							nvps.add(n_v);
							if (nvp[0].equals("access_token")) {
								access_token = nvp[1];
								DebugLog.out("access_token======"+nvp[1]);
							}
							else if (nvp[0].equals("expires_in")) {
								expires_in = nvp[1];
								DebugLog.out("expires_in======"+nvp[1]);
							}
							else if (nvp[0].equals("uid")) {
								uid = nvp[1];
								DebugLog.out("uid======"+nvp[1]);
							}
							else if (nvp[0].equals("scope")) {
								scope = nvp[1];
								DebugLog.out(scope);
							}
						}
						// Without a token the screen stays open, and because isLoaded is already
						// true, later callbacks are not parsed.
						if (!TextUtils.isEmpty(access_token)) 
						{
							Intent intent = new Intent(OAuthActivity.this,LoginWithThirdParty.class);
							intent.putExtra("access_token", access_token);
							intent.putExtra("expires_in", expires_in);
							intent.putExtra("uid", uid);
							// Put as a long millisecond timestamp, so the receiver has to read it
							// back as a long.
							intent.putExtra("access_token_time", System.currentTimeMillis());
							OAuthActivity.this.setResult(Activity.RESULT_OK, intent);
							OAuthActivity.this.finish();
						}
					}
					super.onPageStarted(view, url, favicon);
				}
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}
			
			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				// Cancelling aborts the load on any certificate error.
				handler.cancel();
			}
			
		});
		webview.setWebChromeClient(new WebChromeClient(){

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// Hides the bar once progress passes 80, for example at 81; nothing here shows it
				// again.
				if (newProgress > 80) 
				{
					pb.setVisibility(View.GONE);
				}
			}
			
		});
	}

	@Override
	protected void onDestroy() 
	{
		// The cache, including disk files, is cleared and the view destroyed before
		// super.onDestroy runs.
		wv.clearCache(true);
		wv.destroy();
		super.onDestroy();
	}
}
