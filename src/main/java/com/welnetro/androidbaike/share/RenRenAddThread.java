/*
 * Posts one feed entry for a bound account from a background thread. It then reports to the
 * caller's handler: message 0 or 1 with the account name for success or failure, followed by
 * message 6.
 */
package com.welnetro.androidbaike.share;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.vallavex.xinjiang.R;
import com.welnetro.androidbaike.thirdparty.Http;
import com.welnetro.androidbaike.thirdparty.L;
import com.welnetro.androidbaike.thirdparty.ThirdPartyShowObject;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 发送人人网新鲜事，图片以网络地址附带
 */
public class RenRenAddThread extends Thread {
	private static final String TAG = "RenRenAddThread";
	private String message;
	private Context context;
	private ThirdPartyShowObject obj;
	private String imgurl;
	private Handler handler;

	public RenRenAddThread(String message, Context context, ThirdPartyShowObject obj,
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
		int index = message.indexOf("http");
		String url = index == -1 ? "http://" + context.getString(R.string.domain_name) : message.substring(index);
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new BasicNameValuePair("method", "feed.publishFeed"));
		pairs.add(new BasicNameValuePair("v", "1.0"));
		pairs.add(new BasicNameValuePair("format", "JSON"));
		pairs.add(new BasicNameValuePair("access_token", obj.getAccess_token()));
		pairs.add(new BasicNameValuePair("name", context.getString(R.string.app_name)));
		pairs.add(new BasicNameValuePair("description", message));
		pairs.add(new BasicNameValuePair("url", url));
		pairs.add(new BasicNameValuePair("message", message));
		// The image is sent only when its address is non-empty, so callers that pass null or an
		// empty string send none.
		if (!TextUtils.isEmpty(imgurl)) {
			pairs.add(new BasicNameValuePair("image", imgurl));
		}
		String result = Http.http_post_only_text(context, "http://api.renren.com/restserver.do", pairs);
		L.d(TAG, "人人网返回" + result);
		boolean ok = false;
		try {
			if (!TextUtils.isEmpty(result)) {
				// Success means the JSON reply has a post_id key; an empty reply or text that
				// cannot be parsed counts as failure.
				ok = new JSONObject(result).has("post_id");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		handler.sendMessage(Message.obtain(handler, ok ? 0 : 1, obj.getName()));
		// Sent after the result message, so the result is queued ahead of it.
		handler.sendEmptyMessage(6);
	}
}
