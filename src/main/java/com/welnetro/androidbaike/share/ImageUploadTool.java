/*
 * Uploads one local image as a multipart POST and reads the picture address from the JSON reply.
 * upLoadImage builds and signs the form fields, and postFile writes them with the file over
 * HttpURLConnection. Any failure returns null: a missing file, a non-200 status, or a reply
 * without status 1.
 */
package com.welnetro.androidbaike.share;

import android.content.Context;
import android.text.TextUtils;

import com.vallavex.xinjiang.R;
import com.welnetro.androidbaike.thirdparty.L;
import com.welnetro.androidbaike.thirdparty.Tools;
import com.welnetro.androidbaike.tool.CommonTool;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 上传本地图片到站点，返回图片的网络地址
 */
public class ImageUploadTool {
	private static final String TAG = "ImageUploadTool";
	private static final String UPLOAD_URL = "http://api.knowledge-site.example/api.php";
	private static final String BOUNDARY = "----xbkimageboundary";

	/**
	 * 上传图片
	 * @param context
	 * @param filepath 本地图片地址
	 * @param user_id 用户id
	 * @return 图片网络地址，失败返回null
	 */
	public static String upLoadImage(Context context, String filepath, String user_id) {
		if (TextUtils.isEmpty(filepath) || !new File(filepath).exists()) {
			return null;
		}
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new BasicNameValuePair("a", "upload"));
		pairs.add(new BasicNameValuePair("baike_id", context.getString(R.string.app_baike_id)));
		pairs.add(new BasicNameValuePair("m", "shaiwu"));
		pairs.add(new BasicNameValuePair("sid", CommonTool.getUUID(context)));
		pairs.add(new BasicNameValuePair("uid", user_id));
		// The sign covers only the five fields above. paralist lists them in the same order and is
		// added together with sign after signing, so neither of those two is in the signed set.
		String sign = Tools.getXinzhisheShareSign(UPLOAD_URL, pairs);
		pairs.add(new BasicNameValuePair("paralist", "a,baike_id,m,sid,uid"));
		pairs.add(new BasicNameValuePair("sign", sign));
		String result = postFile(UPLOAD_URL, pairs, "pic", filepath);
		L.d(TAG, "上传图片返回" + result);
		if (TextUtils.isEmpty(result)) {
			return null;
		}
		try {
			JSONObject json = new JSONObject(result);
			// Success requires status 1 and an address read from value.pic_url; any other status
			// or a parse error returns null.
			if (json.getInt("status") == 1) {
				return json.getJSONObject("value").getString("pic_url");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 以multipart/form-data方式提交文本参数和一个文件，返回服务器应答，失败返回null
	 */
	static String postFile(String url, List<NameValuePair> pairs, String fileField, String filepath) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(20000);
			conn.setReadTimeout(60000);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			// The boundary declared here must match the one written between the parts below, or
			// the body cannot be split into parts.
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			for (NameValuePair pair : pairs) {
				// Each text field becomes its own part: a boundary line, a Content-Disposition
				// header with the field name, a blank line, then the UTF-8 value.
				out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + pair.getName()
						+ "\"\r\n\r\n" + pair.getValue() + "\r\n").getBytes("UTF-8"));
			}
			File file = new File(filepath);
			// The type is chosen by the path ending after lowercasing: photo.PNG gives image/png,
			// and anything not ending in png is sent as image/jpeg.
			String type = filepath.toLowerCase().endsWith("png") ? "image/png" : "image/jpeg";
			out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + fileField
					+ "\"; filename=\"" + file.getName() + "\"\r\nContent-Type: " + type + "\r\n\r\n").getBytes("UTF-8"));
			InputStream in = new FileInputStream(file);
			byte[] buffer = new byte[4096];
			int len;
			// The file is copied in chunks of 4096 bytes, so it is never held in memory whole.
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
			out.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
			out.flush();
			out.close();
			// Only HTTP 200 counts as a reply; any other code returns null without reading the
			// body.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			return new String(CommonTool.readStream(conn.getInputStream()), "UTF-8");
		} catch (Exception e) {
			L.d(TAG, "上传失败" + e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
