/*
 * Posts a Tencent Weibo status in the background and reports to the caller's Handler the same way
 * as the Sina thread: what 0 or 1 with the platform name, then an empty message 6. The request
 * carries OAuth 2 fields, with the openid taken from the object's uid. An image, if given, is sent
 * as a web address rather than uploaded, and it also switches the endpoint to add_pic_url. Success
 * means the JSON field ret equals 0.
 */
package com.welnetro.androidbaike.share;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.welnetro.androidbaike.activity.LoginWithThirdParty;
import com.welnetro.androidbaike.thirdparty.Http;
import com.welnetro.androidbaike.thirdparty.L;
import com.welnetro.androidbaike.thirdparty.ThirdPartyShowObject;
import com.welnetro.androidbaike.tool.CommonTool;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 发送腾讯微博，图片以网络地址附带；openid保存在uid里
 */
public class TencentAddThread extends Thread {
	private static final String TAG = "TencentAddThread";
	private String message;
	private Context context;
	private ThirdPartyShowObject obj;
	private String imgurl;
	private Handler handler;

	public TencentAddThread(String message, Context context, ThirdPartyShowObject obj,
			String imgurl, Handler handler) {
		this.message = message;
		this.context = context;
		this.obj = obj;
		this.imgurl = imgurl;
		this.handler = handler;
	}

	@Override
	public void run() {
		super.run();
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new BasicNameValuePair("format", "json"));
		pairs.add(new BasicNameValuePair("content", message));
		pairs.add(new BasicNameValuePair("clientip", CommonTool.getIp()));
		// The consumer key is read from index 3 of LoginWithThirdParty.CLIENT_IDS, so that array
		// must have at least four entries.
		pairs.add(new BasicNameValuePair("oauth_consumer_key", LoginWithThirdParty.CLIENT_IDS[3]));
		pairs.add(new BasicNameValuePair("access_token", obj.getAccess_token()));
		pairs.add(new BasicNameValuePair("openid", obj.getUid()));
		pairs.add(new BasicNameValuePair("oauth_version", "2.a"));
		pairs.add(new BasicNameValuePair("scope", "all"));
		String url = "http://open.t.qq.com/api/t/add";
		if (!TextUtils.isEmpty(imgurl)) {
			pairs.add(new BasicNameValuePair("pic_url", imgurl));
			url = "http://open.t.qq.com/api/t/add_pic_url";
		}
		String result = Http.http_post_only_text(context, url, pairs);
		L.d(TAG, "腾讯微博返回" + result);
		boolean ok = false;
		try {
			if (!TextUtils.isEmpty(result)) {
				// A reply without ret makes getInt throw; the exception is caught and ok stays
				// false, so message 1 is sent.
				ok = new JSONObject(result).getInt("ret") == 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		handler.sendMessage(Message.obtain(handler, ok ? 0 : 1, obj.getName()));
		handler.sendEmptyMessage(6);
	}
}
