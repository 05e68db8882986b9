/*
 * Posts a status to Sina Weibo on a background thread and reports the result through the caller's
 * Handler. run uses the image-upload endpoint only when filepath names an existing file, and the
 * text-only update endpoint otherwise. A JSON reply counts as success when it has an id and no
 * error_code. The Handler then gets what 0 for success or 1 for failure, with the platform name as
 * obj, followed by an empty message 6.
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
 * 发送新浪微博，有本地图片时带图片上传
 */
public class SinaAddThread extends Thread {
	private static final String TAG = "SinaAddThread";
	private String message;
	private Context context;
	private ThirdPartyShowObject obj;
	private String filepath;
	private Handler handler;

	public SinaAddThread(String message, Context context, ThirdPartyShowObject obj,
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
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new BasicNameValuePair("access_token", obj.getAccess_token()));
		pairs.add(new BasicNameValuePair("status", message));
		String result;
		// An empty path or a missing file falls back to a text-only post instead of failing.
		if (!TextUtils.isEmpty(filepath) && new File(filepath).exists()) {
			result = ImageUploadTool.postFile("http://api.weibo.com/2/statuses/upload.json", pairs, "pic", filepath);
		} else {
			result = Http.http_post_only_text(context, "http://api.weibo.com/2/statuses/update.json", pairs);
		}
		L.d(TAG, "新浪微博返回" + result);
		boolean ok = false;
		try {
			// An empty reply, unparsable JSON or an error body all leave ok false, so the caller
			// still receives message 1.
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
