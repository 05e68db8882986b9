/*
 * Builds URL query strings and request signatures. encodeUrl appends UTF-8 URL-encoded parameters.
 * getSign sorts the raw name=value strings, joins them after the url as a query, appends "@",
 * APP_KEY and "*", and hashes the result with CommonTool.getMD5Str. getXinzhisheShareSign
 * delegates to getSign unchanged.
 */
package com.welnetro.androidbaike.thirdparty;

import com.welnetro.androidbaike.tool.CommonTool;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.NameValuePair;

public class Tools {
	// 签名用的appkey
	private static final String APP_KEY = "YOUR_APP_KEY";

	/** 把参数(跳过空值)编码后接到url后面 */
	public static String encodeUrl(String url, KeyAndValueParameters parameters) {
		StringBuffer sb = new StringBuffer(url);
		// Starts with "?" only when url has none, so an existing query continues with "&". Pairs
		// with null values are skipped entirely.
		boolean first = url.indexOf("?") < 0;
		for (int i = 0; i < parameters.size(); i++) {
			if (parameters.getValue(i) == null) {
				continue;
			}
			sb.append(first ? "?" : "&");
			first = false;
			sb.append(encode(parameters.getKey(i))).append("=").append(encode(parameters.getValue(i)));
		}
		return sb.toString();
	}

	/** 参数列表编码为 ?k=v&k=v */
	public static String encodeUrl(List<NameValuePair> pairs) {
		StringBuffer sb = new StringBuffer("");
		for (NameValuePair pair : pairs) {
			sb.append(sb.length() == 0 ? "?" : "&");
			sb.append(encode(pair.getName())).append("=").append(encode(pair.getValue()));
		}
		return sb.toString();
	}

	/** 参数列表字母排序，然后拼接，再md5加密：md5(url?paralist值+'@'+appkey+'*') */
	public static String getXinzhisheShareSign(String url, List<NameValuePair> pairs) {
		return getSign(url, pairs);
	}

	/** 通行证接口签名，规则同上 */
	public static String getSign(String url, List<NameValuePair> pairs) {
		List<String> list = new ArrayList<String>();
		for (NameValuePair pair : pairs) {
			list.add(pair.getName() + "=" + pair.getValue());
		}
		// Sorting compares whole name=value strings built from raw, unencoded values. For example,
		// uid=7 and a=share give url?a=share&uid=7@APP_KEY* before hashing.
		Collections.sort(list);
		StringBuffer sb = new StringBuffer(url);
		for (int i = 0; i < list.size(); i++) {
			sb.append(i == 0 ? "?" : "&").append(list.get(i));
		}
		sb.append("@").append(APP_KEY).append("*");
		return CommonTool.getMD5Str(sb.toString());
	}

	private static String encode(String s) {
		try {
			// null becomes an empty string; if UTF-8 were unsupported, the raw text is returned as
			// is.
			return URLEncoder.encode(s == null ? "" : s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return s;
		}
	}
}
