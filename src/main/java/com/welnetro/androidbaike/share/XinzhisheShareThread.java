/*
 * Shares a shaiwu item (m=shaiwu, a=share) to the api.php endpoint and reports to the caller's
 * Handler. It builds the signed fields first and computes the sign over only those. It then adds
 * paralist naming them, the description, the image address and the sign itself. A reply with
 * status 1 sends what 10; any other status sends 11, with the server's msg as obj when that is
 * non-empty. An empty or unparsable reply sends a bare 11, and an empty message 6 follows in each
 * case.
 */
package com.welnetro.androidbaike.share;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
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

/**
 * 把晒物分享到站内（新知社）
 */
public class XinzhisheShareThread extends Thread {
	private static final String TAG = "XinzhisheShareThread";
	private Context context;
	private String text;
	private String imgurl;
	private String msgid;
	private String uid;
	private Handler handler;

	public XinzhisheShareThread(Context context, String text, String imgurl,
			String msgid, String uid, Handler handler) {
		this.context = context;
		this.text = text;
		this.imgurl = imgurl;
		this.msgid = msgid;
		this.uid = uid;
		this.handler = handler;
	}

	@Override
	public void run() {
		super.run();
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new BasicNameValuePair("a", "share"));
		pairs.add(new BasicNameValuePair("baike_id", context
				.getString(R.string.app_baike_id)));
		pairs.add(new BasicNameValuePair("m", "shaiwu"));
		pairs.add(new BasicNameValuePair("msgid", msgid));
		pairs.add(new BasicNameValuePair("sid", CommonTool.getUUID(context)));
		pairs.add(new BasicNameValuePair("uid", uid));
		// The sign is computed before paralist, description, pic_url and sign are added, so it
		// covers only the six fields named in paralist. Adding a field to the signed set means
		// updating both the pairs above and the paralist string.
		String sign = Tools.getXinzhisheShareSign(
				"http://api.knowledge-site.example/api.php", pairs);
		pairs.add(new BasicNameValuePair("paralist",
				"a,baike_id,m,msgid,sid,uid"));
		pairs.add(new BasicNameValuePair("description", text));
		pairs.add(new BasicNameValuePair("pic_url", imgurl));
		pairs.add(new BasicNameValuePair("sign", sign));
		String result = Http.http_post_only_text(context,
				"http://api.knowledge-site.example/api.php", pairs);
		L.d(TAG, "新知社分享返回" + result);
		if (!TextUtils.isEmpty(result)) {
			try {
				JSONObject json = new JSONObject(result);
				if (json.getInt("status") == 1) {
					handler.sendEmptyMessage(10);
				} else {
					String msg = json.optString("msg");
					handler.sendMessage(Message.obtain(handler, 11, TextUtils.isEmpty(msg) ? null : msg));
				}
			} catch (JSONException e) {
				handler.sendEmptyMessage(11);
			}
		} else {
			handler.sendEmptyMessage(11);
		}
		handler.sendEmptyMessage(6);
	}
}
