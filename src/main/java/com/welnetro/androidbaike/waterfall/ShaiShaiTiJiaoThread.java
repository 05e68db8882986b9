/*
 * Submits a new shared message to the API on a background thread: the description text plus a
 * picture URL that has already been uploaded. It reports the outcome through a Handler. The
 * Handler gets 10 on status 1, and 11 on any other status, an empty reply or unreadable JSON.
 * Whenever a request was sent, it then also gets 6. With no imageUrl, no request is made and only
 * 11 is sent.
 */
package com.welnetro.androidbaike.waterfall;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.vallavex.xinjiang.R;
import com.welnetro.androidbaike.thirdparty.Http;
import com.welnetro.androidbaike.thirdparty.L;
import com.welnetro.androidbaike.thirdparty.Tools;
import com.welnetro.androidbaike.tool.CommonTool;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ShaiShaiTiJiaoThread extends Thread {

	private Context context;
	private String text;
	private String imageUrl;
	private String uid;
	private String filepath;
	private Handler handler;
	private int type;

	public ShaiShaiTiJiaoThread(Context context, String text, String imageUrl,
			String filepath, String uid, int type, Handler handler) {
		this.context = context;
		this.text = text;
		this.imageUrl = imageUrl;
		this.filepath = filepath;
		this.uid = uid;
		this.type = type;
		this.handler = handler;
	}

	@Override
	public void run() {
		super.run();
		if (!TextUtils.isEmpty(imageUrl)) {
			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			pairs.add(new BasicNameValuePair("a", "save"));
			pairs.add(new BasicNameValuePair("baike_id", context
					.getString(R.string.app_baike_id)));
			pairs.add(new BasicNameValuePair("m", "shaiwu"));
			pairs.add(new BasicNameValuePair("sid", CommonTool
					.getUUID(context)));
			pairs.add(new BasicNameValuePair("uid", uid));
			// The sign covers only the five pairs added so far, which match paralist. description,
			// pic_url and sign itself are added afterwards, outside the signed set.
			String sign = Tools.getXinzhisheShareSign("http://api.knowledge-site.example/api.php",
					pairs);
			pairs.add(new BasicNameValuePair("paralist",
					"a,baike_id,m,sid,uid"));
			pairs.add(new BasicNameValuePair("description", text));
			pairs.add(new BasicNameValuePair("pic_url", imageUrl));
			pairs.add(new BasicNameValuePair("sign", sign));
			// Logs the full request URL with every pair encoded, including description and sign.
			L.d("路径", "http://api.knowledge-site.example/api.php"
					+ Tools.encodeUrl(pairs));
			String result = Http.http_post_only_text(context, "http://api.knowledge-site.example/api.php",
					pairs);
			L.d("新知社分享", "" + result);
			if (!TextUtils.isEmpty(result)) {
				try {
					JSONObject json = new JSONObject(result);
					if (json.getInt("status") == 1) {
						handler.sendEmptyMessage(10);
					} else {
						handler.sendEmptyMessage(11);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(11);
				}
			} else {
				handler.sendEmptyMessage(11);
			}
			// This is sent after the 10 or 11 message, so the receiver sees the result first and
			// then 6.
			handler.sendEmptyMessage(6);
		} else {
			handler.sendEmptyMessage(11);
		}
	}

}
