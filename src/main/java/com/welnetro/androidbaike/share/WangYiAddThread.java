/*
 * Posts a NetEase Weibo status in two steps on a background thread. When filepath names an
 * existing file, it first uploads the image, then appends the returned upload_image_url to the
 * text after a space and posts the result as a plain status. Success uses the same test as the
 * Sina thread (an id and no error_code), and the Handler gets what 0 or 1 with the platform name,
 * then an empty message 6.
 */
package com.welnetro.androidbaike.share;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.welnetro.androidbaike.thirdparty.Http;
import com.welnetro.androidbaike.thirdparty.L;
import com.welnetro.androidbaike.thirdparty.ThirdPartyShowObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 发送网易微博，有本地图片时先上传图片，再把图片地址附在微博后面
 */
public class WangYiAddThread extends Thread {
	private static final String TAG = "WangYiAddThread";
	private String message;
	private Context context;
	private ThirdPartyShowObject obj;
	private String filepath;
	private Handler handler;

	public WangYiAddThread(String message, Context context, ThirdPartyShowObject obj,
			String filepath, Handler handler) {
		this.message = message;
		this.context = context;
		this.obj = obj;
		this.filepath = filepath;
		this.handler = handler;
	}

	@Override
	public void run() {
		super.run();
		boolean ok = false;
		// Both requests share one try block. If the image reply cannot be parsed, for example
		// because it lacks upload_image_url, the status post is skipped entirely and failure is
		// reported.
		try {
			String status = message;
			if (!TextUtils.isEmpty(filepath) && new File(filepath).exists()) {
				List<NameValuePair> picPairs = new ArrayList<NameValuePair>();
				picPairs.add(new BasicNameValuePair("access_token", obj.getAccess_token()));
				String picResult = ImageUploadTool.postFile("http://api.t.163.com/statuses/upload.json", picPairs, "pic", filepath);
				L.d(TAG, "网易图片上传返回" + picResult);
				// An empty image reply keeps the original message, so the status is still posted,
				// only without the image link.
				if (!TextUtils.isEmpty(picResult)) {
					status = message + " " + new JSONObject(picResult).getString("upload_image_url");
				}
			}
			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			pairs.add(new BasicNameValuePair("access_token", obj.getAccess_token()));
			pairs.add(new BasicNameValuePair("status", status));
			String result = Http.http_post_only_text(context, "http://api.t.163.com/statuses/update.json", pairs);
			L.d(TAG, "网易微博返回" + result);
			if (!TextUtils.isEmpty(result)) {
				JSONObject json = new JSONObject(result);
				ok = json.has("id") && !json.has("error_code");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		handler.sendMessage(Message.obtain(handler, ok ? 0 : 1, obj.getName()));
		handler.sendEmptyMessage(6);
	}
}
