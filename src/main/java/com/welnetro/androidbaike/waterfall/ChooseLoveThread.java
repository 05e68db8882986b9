/*
 * Sends a love action for one message to the API on a background thread and reports the outcome to
 * the caller's Handler as a what-3 message. The pairs are signed before sign and paralist are
 * added. As a result, the signature covers exactly the six action fields that paralist names, in
 * the same order. Each path through run sends one message, including an empty reply or JSON that
 * can't be read.
 */
package com.welnetro.androidbaike.waterfall;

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

public class ChooseLoveThread extends Thread {

	private Context context;
	private String uid;
	private Handler handler;
	private String msgid;

	public ChooseLoveThread(Context context, String msgid, String uid,
			Handler handler) {
		this.context = context;
		this.msgid = msgid;
		this.uid = uid;
		this.handler = handler;
	}

	@Override
	public void run() {
		super.run();
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new BasicNameValuePair("a", "love"));
		pairs.add(new BasicNameValuePair("baike_id", context
				.getString(R.string.app_baike_id)));
		pairs.add(new BasicNameValuePair("m", "shaiwu"));
		pairs.add(new BasicNameValuePair("msgid", msgid));
		pairs.add(new BasicNameValuePair("sid", CommonTool.getUUID(context)));
		pairs.add(new BasicNameValuePair("uid", uid));
		// The sign is computed from the URL and only the six pairs added so far. A field added
		// above this line would change what is signed and would also need to appear in paralist.
		String sign = Tools.getXinzhisheShareSign(
				"http://api.knowledge-site.example/api.php", pairs);
		pairs.add(new BasicNameValuePair("sign", sign));
		pairs.add(new BasicNameValuePair("paralist",
				"a,baike_id,m,msgid,sid,uid"));
		String result = Http.http_post_only_text(context, "http://api.knowledge-site.example/api.php",
				pairs);
		L.d("添加喜欢返回信息", result);
		Message msg;
		if (!TextUtils.isEmpty(result)) {
			try {
				JSONObject json = new JSONObject(result);
				// Status 1 means the server handled the request. In that case arg1 is 1 if the
				// value text contains 成功 and 0 otherwise. FlowViewWithLayout adds that number to
				// its shown love count.
				if (json.getInt("status") == 1) {
					if (json.getString("value").indexOf("成功") != -1) {
						msg = handler.obtainMessage(3,
								1, 0,json.getString("value"));
						handler.sendMessage(msg);
					} else {
						msg = handler.obtainMessage(3,
								0, 0,json.getString("value"));
						handler.sendMessage(msg);
					}
				}else {
						// The two-argument obtainMessage leaves arg1 at 0, so a receiver that adds
						// arg1 keeps its count unchanged on this path.
						msg = handler
								.obtainMessage(3, json.getString("msg"));
						handler.sendMessage(msg);
					}
			} catch (JSONException e) {
				e.printStackTrace();
				// A reply that isn't valid JSON, or lacks status, value or msg, ends here with the
				// generic failure text.
				msg = handler.obtainMessage(3, "添加喜欢失败");
				handler.sendMessage(msg);
			}
		} else {
			// This also covers a null result, since TextUtils.isEmpty treats null as empty.
			msg = handler.obtainMessage(3, "添加喜欢失败");
			handler.sendMessage(msg);
		}
	}

}
