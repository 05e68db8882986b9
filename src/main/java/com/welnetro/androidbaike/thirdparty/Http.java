/*
 * Sends form-encoded GET and POST requests through the application's shared HttpClient from
 * ApplicationEx. Both public methods return the response body as UTF-8 text on HTTP 200. On any
 * other status or any exception they return null, so null covers both network errors and non-200
 * replies.
 */
package com.welnetro.androidbaike.thirdparty;

import android.content.Context;
import android.util.Log;

import com.welnetro.androidbaike.tool.ApplicationEx;

import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class Http {
	private static final String TAG = "Http";

	/** GET url?参数，返回内容，失败返回null */
	public static String http_get(Context context, String url, List<NameValuePair> params) {
		String fullUrl = url;
		if (params != null && params.size() > 0) {
			// Parameters are UTF-8 form-encoded and appended after a "?", so url must not already
			// carry a query string.
			fullUrl = url + "?" + URLEncodedUtils.format(params, HTTP.UTF_8);
		}
		return execute(context, new HttpGet(fullUrl));
	}

	/** POST 表单(只有文本)，返回内容，失败返回null */
	public static String http_post_only_text(Context context, String url, List<NameValuePair> params) {
		HttpPost post = new HttpPost(url);
		try {
			post.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
			return null;
		}
		return execute(context, post);
	}

	private static String execute(Context context, HttpUriRequest request) {
		try {
			// The cast requires the application class to be ApplicationEx; otherwise the
			// ClassCastException is caught below and null is returned.
			ApplicationEx app = (ApplicationEx) context.getApplicationContext();
			HttpResponse response = app.getHttpClient().execute(request);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				return EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
			}
			// Non-200 bodies are consumed so the pooled connection can be reused.
			response.getEntity().consumeContent();
		} catch (Exception e) {
			Log.e(TAG, e.getMessage() + "\n" + request.getURI(), e);
		}
		return null;
	}
}
