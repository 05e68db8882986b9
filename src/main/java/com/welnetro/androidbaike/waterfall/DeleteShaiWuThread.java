/*
 * Asks the API to remove one message on a background thread and reports the outcome to a Handler
 * with what 2. The message obj is always a String: "1" on status 1, the server's msg text on any
 * other status, and "0" when the reply is empty or its JSON can't be read. The request is built
 * like the love request, but type is added after the sign.
 */
package com.welnetro.androidbaike.waterfall;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.vallavex.xinjiang.R;
import com.welnetro.androidbaike.thirdparty.Http;
import com.welnetro.androidbaike.thirdparty.Tools;
import com.welnetro.androidbaike.tool.CommonTool;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class DeleteShaiWuThread extends Thread {

	private Context context;
	private String msgid;
	private String uid;
	private Handler handler;
	private String type;

	public DeleteShaiWuThread(Context context, String msgid, String uid,
			Handler handler,String type) {
		this.context = context;
		this.msgid = msgid;
		this.uid = uid;
		this.handler = handler;
		this.type = type;
	}

	@Override
	public void run() {
		super.run();
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new BasicNameValuePair("a", "remove"));
		pairs.add(new BasicNameValuePair("baike_id", context
				.getString(R.string.app_baike_id)));
		pairs.add(new BasicNameValuePair("m", "shaiwu"));
		pairs.add(new BasicNameValuePair("msgid", msgid));
		pairs.add(new BasicNameValuePair("sid", CommonTool.getUUID(context)));
		pairs.add(new BasicNameValuePair("uid", uid));
		String sign = Tools.getXinzhisheShareSign("http://api.knowledge-site.example/api.php",
				pairs);
		pairs.add(new BasicNameValuePair("sign", sign));
		pairs.add(new BasicNameValuePair("paralist",
				"a,baike_id,m,msgid,sid,uid"));
		// type is added after the sign and is not named in paralist, so it is sent outside the
		// signed set of fields.
		pairs.add(new BasicNameValuePair("type",type));
		String result = Http.http_post_only_text(context, "http://api.knowledge-site.example/api.php",
				pairs);
		System.out.println("删除晒晒返回信息===="+result);
		Message msg;
		if (!TextUtils.isEmpty(result)) {
			try {
				JSONObject json = new JSONObject(result);
				if(json.getInt("status")==1){
					// The receiver can cast obj to String without a check. "1" marks success, and
					// "0" marks an empty reply or a parse failure.
					msg = handler.obtainMessage(2, "1");
					handler.sendMessage(msg);
				}else {
					msg = handler.obtainMessage(2, json.getString("msg"));
					handler.sendMessage(msg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				msg = handler.obtainMessage(2, "0");
				handler.sendMessage(msg);
			}
		} else {
			msg = handler.obtainMessage(2, "0");
			handler.sendMessage(msg);
		}
	}

}
