/*
 * Static helpers for an Android client: they build API request URLs from fixed endpoint strings,
 * fetch them over HTTP after checking connectivity, and turn the JSON replies into model lists.
 * The fetch methods return either the response body or one of four sentinel strings (the NETWORK_*
 * constants). The parsers, checkReturnValue, judgeNetworkError and dealNetworkError recognise
 * those sentinels, so callers can tell a failure from real data. Other groups of methods produce
 * relative-time labels, do dp-to-pixel and screen-area sums, store values in SharedPreferences by
 * file name and key (login fields, a device id, the favourite article id list), build share
 * intents, read app update info, look up a running service, schedule a repeating alarm and handle
 * camera or gallery results. Shared mutable state lives only in statics: urlAppUpdateInfoInteface,
 * the ApkUpdateInfo fields and the Constant lists.
 */
package com.welnetro.androidbaike.tool;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.widget.ImageView;
import android.widget.Toast;

import com.vallavex.xinjiang.R;
import com.welnetro.androidbaike.adapter.SiteCategoryListApater;
import com.welnetro.androidbaike.model.ApkUpdateInfo;
import com.welnetro.androidbaike.model.App;
import com.welnetro.androidbaike.model.Article;
import com.welnetro.androidbaike.model.CommentThread;
import com.welnetro.androidbaike.model.CommentThreadReply;
import com.welnetro.androidbaike.receiver.AlarmReceiver;
import com.welnetro.androidbaike.share.SiteArticleShareActivity;
import com.welnetro.androidbaike.thirdparty.L;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no instance fields and declares no constructor; every member is static, so the class is
 * used only through its static methods.
 */
public class CommonTool {
	/**
	 * Each endpoint already contains a query string, so callers append "&" and their own
	 * name=value pairs to it rather than a "?".
	 */
	static final String urlAppRecommendListInfoInteface = "http://www1.portal.example/api.php?m=app_shelf&a=reclist&os=android";
	static final String urlBaikeCommentListInteface = "http://comment.portal.example/commentDataForBaike.do?action=getCommentDataById&pCode=011501";
	static final String urlBaikeCommentReplyListInteface = "http://comment.portal.example/commentDataForBaike.do?action=getReplyData&pCode=011501";
	static final String urlArtFavListInteface = "http://www1.portal.example/api.php?m=article&a=collection_list&datatype=json";
	
	static final String urlCatListInfoInteface = "http://www1.portal.example/api.php?m=category&datatype=json&a=list";
	/**
	 * Not final: getApkUpdateInfo reloads it from a string resource each time it runs.
	 */
	static String urlAppUpdateInfoInteface = null;
	static final String urlCatArtListInteface = "http://www1.portal.example/api.php?datatype=json&m=article&a=list";
	static final String urlNewArtListInteface = "http://www1.portal.example/api.php?datatype=json&m=article&a=new";
	static final String urlArtShowInteface = "http://www1.portal.example/api.php?m=article&a=view2";
	static final String urlBaikeBaseInfoInteface = "http://www1.portal.example/api.php?m=baike&a=get_baike_detailed_intro&datatype=json";
	/**
	 * Sentinel results that getDataFromUrl and postDataToUrl return in place of a response body;
	 * every checker in this class compares against these exact texts.
	 */
	public static final String NETWORK_ERROR_TIP = "NETWORK_ERROR";
	public static final String NETWORK_NOT_CONNECT_TIP = "NETWORK_NOT_CONNECT";
	public static final String NETWORK_TIMEOUT_TIP = "NETWORK_TIMEOUT";
	public static final String NETWORK_SOTIMEOUT_TIP = "NETWORK_SOTIMEOUT";
	    /** 
	     * 根据手机的分辨率从 dp 的单位 转成为 px(像素) 
	     */  
	    public static int dip2px(Context context, float dpValue) {  
	        // Density is the dp-to-pixel factor, and adding 0.5 before truncating rounds positive
	        // results to the nearest pixel, e.g. 7dp at density 1.5 gives 10.5 + 0.5 = 11.
	        final float scale = context.getResources().getDisplayMetrics().density;  
	        return (int) (dpValue * scale + 0.5f);  
	    }  

	public static void startemailActivityAction(final String action, final String title, final String subject,Context context, String content,String type,String res_url) {  
					Intent shareIntent = new Intent(action);  
					shareIntent.setType("text/plain");
					if(res_url!=null&&!TextUtils.isEmpty(res_url)){
						File tempCacheFile = null;
						// The returned object is only tested for null; the file itself is then
						// looked up separately by path.
						Object ret = FileTool.getUpdatedFileCache(res_url, 720, 1, context, 1, 1);
						if(ret != null){ 
							tempCacheFile = FileTool.getCacheFilePathName(res_url, 1, context, 1, null);
						}
						// The existence check keeps a stream extra from pointing at a missing
						// file; if either lookup fails, the intent keeps its text/plain type.
						if(tempCacheFile!=null&&tempCacheFile.exists()){
							StringBuffer urlSB = new StringBuffer("");
							urlSB.append("file://");
							urlSB.append(tempCacheFile.getAbsolutePath());
							shareIntent.putExtra(Intent.EXTRA_STREAM, 
									Uri.parse(urlSB.toString()));
							// Lets the receiving app read the attached file URI.
							shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
							shareIntent.setType(type);
						}
					}
					shareIntent.putExtra(Intent.EXTRA_TITLE, title);  
					shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);  
					shareIntent.putExtra(Intent.EXTRA_TEXT, content); 
					// The content is put under the "body" key as well as EXTRA_TEXT;
					// startActivityAction puts it under "sms_body" instead.
					shareIntent.putExtra("body", content);
					context.startActivity(Intent.createChooser(shareIntent, title));
				}
	
	/**
	 * Splits the elapsed time since time into whole days, leftover hours and leftover minutes,
	 * then picks a coarse Chinese label. For example, 90 minutes ago gives day 0, hour 1, min 30
	 * and the label "1小时前". A null time gives "". A time in the future gives parts of zero or
	 * below and falls through to "刚刚更新".
	 */
	public static String getTimePassed(Date time){
		if(time == null){
			return "";
		}else{
			Date currentTime = new Date();
			long diff = currentTime.getTime()-time.getTime();
			// 86400000, 3600000 and 60000 are the milliseconds in a day, an hour and a minute;
			// subtracting the larger units keeps hour in 0..23 and min in 0..59 for past times.
			long day = diff/86400000;
			long hour = diff/3600000 - 24*day;
			long min = diff/60000 - 24*day*60 - 60*hour;
			StringBuffer resultTime = new StringBuffer("");
			// Three or more whole days shows the full date and time; exactly two or one whole day
			// shows a day label plus the clock time.
			if(day>2){
				resultTime.append(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(time));
			}else if(day>1){
				resultTime.append("2天前  ").append(new SimpleDateFormat("HH:mm").format(time));
			}else if(day>0){
				resultTime.append("1天前  ").append(new SimpleDateFormat("HH:mm").format(time));
			}else if(hour>0){
				resultTime.append(hour).append("小时前");
			}else if(min>30){
				resultTime.append("半小时前");
			}else if(min>15){
				resultTime.append("15分钟前");
			}else if(min>8){
				resultTime.append("8分钟前");
			}else if(min>5){
				resultTime.append("5分钟前");
			}else if(min>1){
				resultTime.append("2分钟前");
			}else{
				resultTime.append("刚刚更新");
			}
			return resultTime.toString();
		}
	}
	
	/**
	 * Same buckets as getTimePassed, except that three or more days ago shows only the date, with
	 * no time of day.
	 */
	public static String getShortTimePassed(Date time){
		if(time == null){
			return "";
		}else{
			Date currentTime = new Date();
			long diff = currentTime.getTime()-time.getTime();
			long day = diff/86400000;
			long hour = diff/3600000 - 24*day;
			long min = diff/60000 - 24*day*60 - 60*hour;
			StringBuffer resultTime = new StringBuffer("");
			if(day>2){
				resultTime.append(new SimpleDateFormat("yyyy-MM-dd").format(time));
			}else if(day>1){
				resultTime.append("2天前  ").append(new SimpleDateFormat("HH:mm").format(time));
			}else if(day>0){
				resultTime.append("1天前  ").append(new SimpleDateFormat("HH:mm").format(time));
			}else if(hour>0){
				resultTime.append(hour).append("小时前");
			}else if(min>30){
				resultTime.append("半小时前");
			}else if(min>15){
				resultTime.append("15分钟前");
			}else if(min>8){
				resultTime.append("8分钟前");
			}else if(min>5){
				resultTime.append("5分钟前");
			}else if(min>1){
				resultTime.append("2分钟前");
			}else{
				resultTime.append("刚刚更新");
			}
			return resultTime.toString();
		}
	}
	
	/**
	 * The context must be an Activity, because it is cast to reach the window manager; the result
	 * is {widthPixels, heightPixels} of the default display.
	 */
	public static int[] getScreenRes(Context context){
		int[] screen = new int[2];
		DisplayMetrics dm =new DisplayMetrics();
		((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		screen[0] = dm.widthPixels;
		screen[1] = dm.heightPixels;
		return screen;
	}
	
	/**
	 * Chooses an endpoint by type (0 to 5) and appends "&" plus para, e.g. type 3 with "id=5"
	 * gives the article view endpoint followed by "&id=5". Any other type returns null.
	 */
	public static String getIntefaceURL(int type,String para){
		String result;
		switch(type){
			case 0:
				result = new StringBuffer("").append(urlBaikeBaseInfoInteface).append("&").append(para).toString();
				break;
			case 1:
				result = new StringBuffer("").append(urlCatListInfoInteface).append("&").append(para).toString();
				break;
			case 2:
				// The order of these tests matters: a para containing both "category_id" and "ids"
				// goes to the category list, and one with neither goes to the newest-article list.
				if(TextUtils.indexOf(para, "category_id")>=0)
					result = new StringBuffer("").append(urlCatArtListInteface).append("&").append(para).toString();
				else if(TextUtils.indexOf(para, "ids")>=0)
					result = new StringBuffer("").append(urlArtFavListInteface).append("&").append(para).toString();
				else
					result = new StringBuffer("").append(urlNewArtListInteface).append("&").append(para).toString();
				break;
			case 3:
				result = new StringBuffer("").append(urlArtShowInteface).append("&").append(para).toString();
				break;
			case 4:
				result = new StringBuffer("").append(urlAppRecommendListInfoInteface).append("&").append(para).toString();
				break;
			case 5:
				// The test is > 0, not >= 0, so "uuid" must not start para: "page=1&uuid=x"
				// selects the reply list, while "uuid=x" selects the thread list.
				if(TextUtils.indexOf(para, "uuid")>0)
					result = new StringBuffer("").append(urlBaikeCommentReplyListInteface).append("&").append(para).toString();
				else
					result = new StringBuffer("").append(urlBaikeCommentListInteface).append("&").append(para).toString();
				break;
			default:
				result = null;
				break;
		}
		return result;
	}
	
	/**
	 * Parses {"value":[{userNick, content, time}, ...]} into replies. It returns null for a null
	 * input, for the error and no-connection sentinels, for unparseable text (which includes the
	 * two timeout sentinels), for a missing, null or empty "value" array, and for any entry that
	 * lacks a field.
	 */
	public static ArrayList<CommentThreadReply>  getCommentThreadReplyListData(String jsonReplyListData){
		ArrayList<CommentThreadReply> replyListData = null;
		JSONObject jsonThreadListObject = null;
		
		if (jsonReplyListData != null && 
			   (TextUtils.equals(jsonReplyListData, CommonTool.NETWORK_ERROR_TIP) || 
			     TextUtils.equals(jsonReplyListData, CommonTool.NETWORK_NOT_CONNECT_TIP))){
			return null;
		}
		
		if (jsonReplyListData != null)
		{			
			try {
				jsonThreadListObject = new JSONObject(jsonReplyListData);					
			}catch(JSONException e) {
				Log.e(CommonTool.class.getName(), e.getMessage(), e);
				Log.e(CommonTool.class.getName(), "CommentThreadReplyList JSONData is Null: " + jsonReplyListData);
				return null;
			}
		}
		
		if (jsonThreadListObject == null)
			return null;
				
		
		JSONArray jaReplyList = null;
		try {				
			// isNull is true for a missing key and for JSON null; jaReplyList then stays null, and
			// the method returns null rather than an empty list.
			if (!jsonThreadListObject.isNull("value"))
				jaReplyList = jsonThreadListObject.getJSONArray("value");
		}catch(JSONException e) {
			Log.e(CommonTool.class.getName(), e.getMessage(), e);
			return null;
		}
			
		if (jaReplyList != null && jaReplyList.length() > 0)
		{
			replyListData = new ArrayList<CommentThreadReply>();						
							
			int n = jaReplyList.length();
			// One bad entry discards the whole list instead of skipping that entry.
			for (int i=0; i < n; i++)
			{
				JSONObject joThread = null;
				String userNick, content, replyTime;		
				
				try {
					joThread = (JSONObject)jaReplyList.get(i);
					userNick = joThread.getString("userNick");
					content = joThread.getString("content");
					replyTime = joThread.getString("time");					
				}catch(JSONException e) {
					Log.e(CommonTool.class.getName(), e.getMessage(), e);
					return null;
				}
					
				CommentThreadReply reply = new CommentThreadReply();
				reply.userNick = userNick;
				reply.content = content;
				reply.replyTime = replyTime;
				replyListData.add(reply);
			}							
		}			
		return replyListData;
	}
	
	/**
	 * Same contract as getCommentThreadReplyListData, but each entry also needs "uuid" and an
	 * integer "replyNum"; a missing or non-numeric replyNum makes the whole result null.
	 */
	public static ArrayList<CommentThread>  getCommentThreadListData(String jsonThreadListData){
		ArrayList<CommentThread> threadListData = null;
		JSONObject jsonThreadListObject = null;
		
		if (jsonThreadListData != null && 
			   (TextUtils.equals(jsonThreadListData, CommonTool.NETWORK_ERROR_TIP) || 
			     TextUtils.equals(jsonThreadListData, CommonTool.NETWORK_NOT_CONNECT_TIP))){
			return null;
		}
		
		if (jsonThreadListData != null)
		{			
			try {
				jsonThreadListObject = new JSONObject(jsonThreadListData);					
			}catch(JSONException e) {
				Log.e(CommonTool.class.getName(), e.getMessage(), e);
				Log.e(CommonTool.class.getName(), "CommentThreadList JSONData is Null: " + jsonThreadListData);
				return null;
			}
		}
		
		if (jsonThreadListObject == null)
			return null;
				
		
		JSONArray jaThreadList = null;
		try {				
			if (!jsonThreadListObject.isNull("value"))
				jaThreadList = jsonThreadListObject.getJSONArray("value");
		}catch(JSONException e) {
			Log.e(CommonTool.class.getName(), e.getMessage(), e);
			return null;
		}
			
		if (jaThreadList != null && jaThreadList.length() > 0)
		{
			threadListData = new ArrayList<CommentThread>();						
							
			int n = jaThreadList.length();
			for (int i=0; i < n; i++)
			{
				JSONObject joThread = null;
				String uuid, userNick, content, lastUpdateTime;
				int replyConut;
				
				try {
					joThread = (JSONObject)jaThreadList.get(i);
				uuid = joThread.getString("uuid");
				userNick = joThread.getString("userNick");
				content = joThread.getString("content");
				lastUpdateTime = joThread.getString("time");					
				replyConut = joThread.getInt("replyNum");
				}catch(JSONException e) {
					Log.e(CommonTool.class.getName(), e.getMessage(), e);
					return null;
				}
					
				CommentThread thread = new CommentThread();
				thread.uuid = uuid;
				thread.userNick = userNick;
				thread.content = content;
				thread.lastUpdateTime = lastUpdateTime;
				thread.replyConut = replyConut;
				threadListData.add(thread);
			}							
		}			
		return threadListData;
	}
	
	
	/**
	 * Expects {"value":{"articlelist":[{id, title, summary, image_url}, ...]}}. Unlike the comment
	 * parsers, it returns an empty list when articlelist is missing, JSON null, the text "null" or
	 * an empty array. It returns null for sentinels, bad JSON, a missing "value" object or any
	 * incomplete entry.
	 */
	public static ArrayList<Article> getArtListData(String jsonArtListData)
	{				
		ArrayList<Article> artListData = null;
		JSONObject jsonArtListObject = null;
		
		if (jsonArtListData != null && 
		   (TextUtils.equals(jsonArtListData, CommonTool.NETWORK_ERROR_TIP) || 
		     TextUtils.equals(jsonArtListData, CommonTool.NETWORK_NOT_CONNECT_TIP)))
			return null;
		
		if (jsonArtListData != null)
		{			
			try {
				jsonArtListObject = new JSONObject(jsonArtListData);					
			}catch(JSONException e) {
				Log.e(CommonTool.class.getName(), e.getMessage(), e);
				Log.e(CommonTool.class.getName(), "ArticleList JSONData is Null: " + jsonArtListData);
				return null;
			}
		}
		
		if (jsonArtListObject == null)
			return null;
			
		// The list is created before "value" is read, so every path that gets past the parse
		// returns either a list (possibly empty) or null on a JSON error.
		artListData = new ArrayList<Article>();
		
		JSONArray jaArtList = null;
		try {				
			jsonArtListObject = jsonArtListObject.getJSONObject("value");
			// Covers both JSON null and a server that sends the text "null" in place of an array.
			if (!jsonArtListObject.isNull("articlelist") && !TextUtils.equals("null", jsonArtListObject.getString("articlelist")))
				jaArtList = jsonArtListObject.getJSONArray("articlelist");
		}catch(JSONException e) {
			Log.e(CommonTool.class.getName(), e.getMessage(), e);
			return null;
		}
			
		if (jaArtList != null && jaArtList.length() > 0)
		{						
			String art_title, art_summary, art_image_url;
			int art_id = 0;				
			int n = jaArtList.length();
			for (int i=0; i < n; i++)
			{
				JSONObject joArt = null;
				
				try {
					joArt = (JSONObject)jaArtList.get(i);
					art_id = joArt.getInt("id");
					art_title = joArt.getString("title");
					art_summary = joArt.getString("summary");
					art_image_url = joArt.getString("image_url");
				}catch(JSONException e) {
					Log.e(CommonTool.class.getName(), e.getMessage(), e);
					return null;
				}
					
				Article art = new Article();
				art.setArt_id(art_id);
				art.setArt_title(art_title);
				art.setArt_summary(art_summary);
				art.setArt_image_url(art_image_url);
				artListData.add(art);
			}	
		}	
		return artListData;
	}
	
	/**
	 * Expects {"status":1,"value":{"applist":[...]}}. There is no sentinel check: a sentinel or
	 * null input fails the parse and returns null. A status other than 1 returns an empty list.
	 * Any JSONException inside the block, such as a missing status or an entry without one of its
	 * six fields, returns null.
	 */
	public static ArrayList<App> getAppListData(String jsonAppListData)
	{		
		ArrayList<App> appListData;
		JSONObject jsonAppListObject = null;		
		
		appListData = new ArrayList<App>();
		
		if (jsonAppListData != null)
		{			
			try {
				jsonAppListObject = new JSONObject(jsonAppListData);					
			}catch(JSONException e) {
				Log.e(CommonTool.class.getName(), e.getMessage(), e);
				Log.e(CommonTool.class.getName(), "AppList JSONData Parse Error: " + jsonAppListData);
				return null;
			}
		}
		
		if (jsonAppListObject == null)
			return null;			
		
		JSONArray jaAppList = null;
		int status = -1;
		try {				
			status = jsonAppListObject.getInt("status");
			if (status == 1)
			{						
				// From here on, jsonAppListObject refers to the inner "value" object rather than
				// the whole reply.
				jsonAppListObject = jsonAppListObject.getJSONObject("value");
				if (!jsonAppListObject.isNull("applist") && !TextUtils.equals("null", jsonAppListObject.getString("applist")))
					jaAppList = jsonAppListObject.getJSONArray("applist");		
				
				if (jaAppList != null && jaAppList.length() > 0)
				{
					String app_title,app_icon, app_url, app_summary;
					long app_id = 0, app_category_id = 0;
					
					int n = jaAppList.length();
					for (int i=0; i < n; i++)
					{
						JSONObject joApp = (JSONObject)jaAppList.get(i);					
						app_id = joApp.getLong("id");
						app_category_id = joApp.getLong("category_id");
						app_title = joApp.getString("title");
						app_summary = joApp.getString("summary");
						app_icon = joApp.getString("image_url");
						app_url = joApp.getString("app_url");
						
						App app = new App();
						app.setApp_id(app_id);
						app.setApp_category_id(app_category_id);
						app.setApp_title(app_title);
						app.setApp_summary(app_summary);
						app.setApp_icon(app_icon);
						app.setApp_url(app_url);
						appListData.add(app);						
					}
				}
			}
		}catch(JSONException e) {
			Log.e(CommonTool.class.getName(), e.getMessage(), e);	
			appListData = null;	
		}				
		
		return appListData;
	}
	
	
	/**
	 * Builds the same URL as getIntefaceURL(3, para) and fetches it, so the result may be a
	 * sentinel string rather than JSON.
	 */
	public static String getArtJsonData(String para, Activity activity) {		
		
		String urlArtShow = new StringBuffer("").append(urlArtShowInteface)
				.append("&").append(para).toString();
		
		return CommonTool.getDataFromUrl(urlArtShow, activity);
	}	

	/**
	 * Builds the same URL as getIntefaceURL(0, para) and fetches it with the same sentinel
	 * contract.
	 */
	public static String getArtUserInfoJsonData(String para, Activity activity) {		
		
		String urlBaikeBaseInfo = new StringBuffer("").append(urlBaikeBaseInfoInteface)
				.append("&").append(para).toString();
		
		return CommonTool.getDataFromUrl(urlBaikeBaseInfo, activity);
	}
	
	/*
	 * 获取服务器端的JSON数据
	 */
	public static String getDataFromUrlByNoGZip(String urlstr) {
		String resultStr = null;
		
		try {						
			URL url = new URL(urlstr);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			// Connect and read each time out after 10 seconds.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				byte[] data = readStream(conn.getInputStream());
				resultStr = new String(data, "UTF-8");
			}			
		} catch (MalformedURLException e1) {
			Log.e(CommonTool.class.getName(), e1.getMessage(), e1);
		} catch (IOException e1) {
			Log.e(CommonTool.class.getName(), e1.getMessage(), e1);
		} catch (Exception e1) {
			Log.e(CommonTool.class.getName(), e1.getMessage(), e1);
		}
				
		return resultStr;
	}
	
	/*
	 * 获取图片的位图
	 */
	public static Bitmap getBitmapFromUrl(String url, Activity activity) {
		Bitmap bitmap = null;

		int timeoutConnection = 10000;
		int timeoutSocket = 10000;

		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

		HttpGet httpRequest = new HttpGet(url);

		try {
			ApplicationEx app = (ApplicationEx) activity.getApplication();
			HttpClient httpClient = app.getHttpClient();
			// Allows redirect chains that revisit a URL, as some image hosts use them.
			httpClient.getParams().setParameter("http.protocol.allow-circular-redirects", true);
			HttpResponse httpResponse = httpClient.execute(httpRequest);

			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				// Retrieve Resource
				InputStream in = httpResponse.getEntity().getContent();
				BufferedInputStream bin = new BufferedInputStream(in);
				bitmap = BitmapFactory.decodeStream(bin);
				in.close();
				bin.close();
			}
		} catch (ClientProtocolException e) {
			Log.e(CommonTool.class.getName(), e.getMessage() + "\n" + url, e);
		} catch (IOException e) {
			Log.e(CommonTool.class.getName(), e.getMessage() + "\n" + url, e);
		}
		return bitmap;
	}

	/*
	 * 提交数据
	 */
	public static String postDataToUrl(String url, Activity activity, List<NameValuePair> nvps, List<Cookie> CookieList) {
		// Starts as the error sentinel, so a non-200 status or any caught exception returns it
		// unchanged.
		String result_str = NETWORK_ERROR_TIP;

		// 检查网络
		if (!checkNetWorkStatusWithoutNetSetting(activity)) {
			result_str = NETWORK_NOT_CONNECT_TIP;
		} else {
			int timeoutConnection = 10000;
			int timeoutSocket = 10000;

			HttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

			HttpPost httpPost = new HttpPost(url);

			try {
				// The activity's Application must be an ApplicationEx, or the cast throws before
				// the request is sent.
				ApplicationEx app = (ApplicationEx) activity.getApplication();
				HttpClient httpClient = app.getHttpClient();

				httpPost.setEntity(new UrlEncodedFormEntity(nvps, HTTP.UTF_8));
				
				HttpResponse httpResponse = null;
				
				// When cookies are given, null entries are skipped and the rest go into a fresh
				// store attached through a per-request context, so this request sends those
				// cookies through that store.
				if (CookieList != null) {
					CookieStore cookieStore = new BasicCookieStore();
					int cookieLength = CookieList.size();
					for (int i = 0; i < cookieLength; i++) {
						Cookie cookie = CookieList.get(i);
						if (null != cookie) {
							cookieStore.addCookie(cookie);
						}
					}
					
					HttpContext httpContext = new BasicHttpContext();
					httpContext.setAttribute(ClientContext.COOKIE_STORE, cookieStore);
					
					httpResponse = httpClient.execute(httpPost, httpContext);
				} else {
					httpResponse = httpClient.execute(httpPost);
				}

				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					HttpEntity entity = httpResponse.getEntity();
					// Decodes with the charset the entity declares, or with HttpClient's default
					// when it declares none.
					result_str = EntityUtils.toString(entity);
				}
			} catch (ClientProtocolException e) {
				Log.e(CommonTool.class.getName(), e.getMessage(), e);
			} catch (IOException e) {
				Log.e(CommonTool.class.getName(), e.getMessage(), e);
			} catch (Exception e) {
				Log.e(CommonTool.class.getName(), e.getMessage(), e);
			}
		}
		return result_str;
	}
	
	/**
	 * GETs url through the shared client and returns the body as UTF-8 on HTTP 200. Otherwise it
	 * returns NETWORK_NOT_CONNECT_TIP when offline, NETWORK_TIMEOUT_TIP on a connect timeout,
	 * NETWORK_SOTIMEOUT_TIP on a read timeout, and NETWORK_ERROR_TIP for non-200 statuses and
	 * other failures. Any Context works, because the application context is used.
	 */
	public static String getDataFromUrl(String url, Context context) {
		String result_str = NETWORK_ERROR_TIP;

		// 检查网络
		if (!checkNetWorkStatusWithoutNetSetting(context)) {
			result_str = NETWORK_NOT_CONNECT_TIP;
		} else {
			int timeoutConnection = 10000;
			int timeoutSocket = 10000;

			HttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

			HttpGet httpRequest = new HttpGet(url);
			// Asks the server to compress the response; only gzip is decoded below.
			httpRequest.setHeader("Accept-Encoding", "gzip, deflate");
			try {
				ApplicationEx app = (ApplicationEx) context.getApplicationContext();
				HttpClient httpClient = app.getHttpClient();
				HttpResponse httpResponse = httpClient.execute(httpRequest);

				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					Header headerResponse = httpResponse.getLastHeader("Content-Encoding");
					// The match is case-insensitive and by substring, so "GZIP" and "x-gzip" both
					// go through the gzip branch.
					if (headerResponse != null && headerResponse.getValue() != null
							&& TextUtils.indexOf(headerResponse.getValue().toLowerCase(), "gzip") >= 0) {
						InputStream in = httpResponse.getEntity().getContent();
						GZIPInputStream gzin = new GZIPInputStream(in);
						byte[] data = readStream(gzin);
						in.close();
						result_str = new String(data, "UTF-8");
					} else {
						InputStream in = httpResponse.getEntity().getContent();
						byte[] data = readStream(in);
						in.close();
						result_str = new String(data, "UTF-8");
					}
				} else {
					// Consuming the body of a failed response releases the connection so the
					// shared client can reuse it.
					httpResponse.getEntity().consumeContent();
				}
			}catch (ConnectTimeoutException e) {
				Log.e(CommonTool.class.getName(), e.getMessage() + "\n" + url, e);
				result_str = NETWORK_TIMEOUT_TIP;
			}  catch (SocketTimeoutException e) {
				Log.e(CommonTool.class.getName(), e.getMessage() + "\n" + url, e);
				result_str = NETWORK_SOTIMEOUT_TIP;
			}  catch (ClientProtocolException e) {
				Log.e(CommonTool.class.getName(), e.getMessage() + "\n" + url, e);
			} catch (IOException e) {
				Log.e(CommonTool.class.getName(), e.getMessage() + "\n" + url, e);
			} catch (Exception e) {
				Log.e(CommonTool.class.getName(), e.getMessage() + "\n" + url, e);
			}
		}
		return result_str;
	}
	
	/**
	 * Copies the stream into memory in 1 KB chunks until end of stream, then closes both the
	 * buffer and the caller's input stream; read errors propagate to the caller.
	 */
	public static byte[] readStream(InputStream inStream) throws Exception {  
        byte[] buffer = new byte[1024];  
        int len = -1;  
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();  
        while ((len = inStream.read(buffer)) != -1) {  
            outStream.write(buffer, 0, len);  
        }  
        byte[] data = outStream.toByteArray();  
        outStream.close();  
        inStream.close();    
        return data;  
  }

	/**
	 * An empty body gives null. A sentinel string is not empty, so it reaches the JSONObject
	 * constructor and makes it throw JSONException to the caller.
	 */
	public static JSONObject getJsonObj(String url, Activity activity)
			throws JSONException {
		String jsonData = CommonTool.getDataFromUrl(url, activity);
		JSONObject jsonObj = null;

		if (jsonData != null && (!TextUtils.isEmpty(jsonData))) {
			jsonObj = new JSONObject(jsonData);
		}
		return jsonObj;
	}

	// 网络连接是否可用
	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		if (network != null) {
			return network.isAvailable();
		}

		return false;
	}

	/**
	 * Shows a one-button dialog. Pressing it sends the user to the home screen and kills this
	 * process only when the button text is exactly "退出"; any other text just closes the dialog.
	 * Failures to build or show the dialog are logged, not thrown.
	 */
	public static void showAlertDlg(final Activity activity,
			final String dlg_title, final String dlg_message,
			final String dlg_button_text) {
		try
		{
			final AlertDialog dlg = new AlertDialog.Builder(activity).create();
	
			dlg.setTitle(dlg_title);
			dlg.setMessage(dlg_message);
			dlg.setButton(dlg_button_text, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					if(TextUtils.equals("退出", dlg_button_text))
					{
						Intent startMain = new Intent(Intent.ACTION_MAIN);
						startMain.addCategory(Intent.CATEGORY_HOME);
						startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						activity.startActivity(startMain);
						android.os.Process.killProcess(android.os.Process.myPid());
					}
				}
			});
			dlg.show();
		}catch(Exception e) {
			Log.e(CommonTool.class.getName(), e.getMessage());
		}
	}

	/**
	 * True when FileTool reports a usable cache entry for url; otherwise it falls back to the
	 * connectivity state without showing any prompt. The cache arguments are passed to FileTool
	 * unchanged.
	 */
	public static boolean checkCacheAndNetWork(Context context, String url,
			int cacheDays, int cacheLocation, int filetype, int isReadCache) {
		boolean netSataus = false;
		netSataus = FileTool.checkFileCache(url, cacheDays, cacheLocation,
				context, filetype, isReadCache);

		if (!netSataus)
			// 检查网络
			netSataus = checkNetWorkStatusWithoutNetSetting(context);
			
		return netSataus;
	}
	
	
	/**
	 * Like checkCacheAndNetWork, but when no cache entry is usable it calls checkNetWorkStatus,
	 * which may show the network-settings dialog.
	 */
	public static boolean checkCacheAndNetWorkWithNetSetting(Context context, String url,
			int cacheDays, int cacheLocation, int filetype, int isReadCache) {
		boolean netSataus = false;
		netSataus = FileTool.checkFileCache(url, cacheDays, cacheLocation,
				context, filetype, isReadCache);

		if (!netSataus)
			// 检查网络
			netSataus = checkNetWorkStatus(context);
			
		return netSataus;
	}

	/**
	 * Same as the overload above, but passes requestCode on so the settings screen returns to the
	 * caller's onActivityResult with that code.
	 */
	public static boolean checkCacheAndNetWorkWithNetSetting(int requestCode,
			Context context, String url, int cacheDays, int cacheLocation,
			int filetype, int isReadCache) {
		boolean netSataus = false;
		netSataus = FileTool.checkFileCache(url, cacheDays, cacheLocation,
				context, filetype, isReadCache);

		if (!netSataus)
			// 检查网络
			netSataus = checkNetWorkStatus(context, requestCode);
			
		return netSataus;
	}

	/**
	 * Never prompts: false when there is no ConnectivityManager or no active network, otherwise
	 * the network's availability flag.
	 */
	public static boolean checkNetWorkStatusWithoutNetSetting(
			Context context) {
		boolean netSataus = false;
		ConnectivityManager cwjManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cwjManager == null) {
			netSataus = false;
		} else {
			NetworkInfo networkInfo = cwjManager.getActiveNetworkInfo();
			if (cwjManager != null && networkInfo != null)
				netSataus = networkInfo.isAvailable();
		}
		return netSataus;
	}
	
	/**
	 * Returns availability at once; when offline, it also shows a dialog offering the wireless
	 * settings screen, unless the context's class is the named tab host. The dialog does not
	 * change the return value. Any exception, for example from a context that cannot host a
	 * dialog, makes it return true.
	 */
	public static boolean checkNetWorkStatus(final Context context) {
		boolean netSataus = false;

		try {
			ConnectivityManager cwjManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (cwjManager == null) {
				netSataus = false;
			} else {
				NetworkInfo networkInfo = cwjManager.getActiveNetworkInfo();
				if (cwjManager != null && networkInfo != null)
					netSataus = networkInfo.isAvailable();

				// Compares the runtime class name with a fixed fully qualified name, so subclasses
				// or renamed classes still get the dialog.
				if (!TextUtils.equals(context.getClass().getName(), "com.welnetro.androidbaike.TabWidget")) {
					if (!netSataus) {
						AlertDialog.Builder b = new AlertDialog.Builder(context)
								.setTitle("没有可用的网络").setMessage("是否对网络进行设置?");
						b.setPositiveButton("是",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										// The placeholder action is replaced by VIEW below, and
										// the explicit component picks the settings activity.
										Intent mIntent = new Intent("/");
										ComponentName comp = new ComponentName(
												"com.android.settings",
												"com.android.settings.WirelessSettings");
										mIntent.setComponent(comp);
										mIntent.setAction("android.intent.action.VIEW");
										((Activity) context)
												.startActivityForResult(mIntent, 2);
									}
								}).setNeutralButton("否",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										dialog.cancel();
									}
								}).show();
					}
				}
			}
		} catch (Exception e) {
			netSataus = true;
			Log.e(CommonTool.class.getName(), e.getMessage());
		}
		return netSataus;
	}
	
	/**
	 * Same behaviour as the single-argument version, but the settings screen reports back with the
	 * caller's requestCode.
	 */
	public static boolean checkNetWorkStatus(final Context context, final int requestCode) {
		boolean netSataus = false;

		try {
			ConnectivityManager cwjManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (cwjManager == null) {
				netSataus = false;
			} else {
				NetworkInfo networkInfo = cwjManager.getActiveNetworkInfo();
				if (cwjManager != null && networkInfo != null)
					netSataus = networkInfo.isAvailable();

				if (!TextUtils.equals(context.getClass().getName(), "com.welnetro.androidbaike.TabWidget")) {
					if (!netSataus) {
						AlertDialog.Builder b = new AlertDialog.Builder(context)
								.setTitle("没有可用的网络").setMessage("是否对网络进行设置?");
						b.setPositiveButton("是",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										Intent mIntent = new Intent("/");
										ComponentName comp = new ComponentName(
												"com.android.settings",
												"com.android.settings.WirelessSettings");
										mIntent.setComponent(comp);
										mIntent.setAction("android.intent.action.VIEW");
										((Activity) context)
												.startActivityForResult(mIntent, requestCode);
									}
								}).setNeutralButton("否",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										dialog.cancel();
									}
								}).show();
					}
				}
			}
		} catch (Exception e) {
			netSataus = true;
			Log.e(CommonTool.class.getName(), e.getMessage());
		}
		return netSataus;
	}

	/**
	 * type is the SharedPreferences file name; commit writes to disk synchronously on the calling
	 * thread.
	 */
	public static void setGlobal(String type, String key, String value,
			Context context) {
		SharedPreferences.Editor sharedata = context.getSharedPreferences(type,
				Context.MODE_PRIVATE).edit();
		sharedata.putString(key, value);
		sharedata.commit();
	}

	/**
	 * Returns null when the key has never been set or has been removed.
	 */
	public static String getGlobal(String type, String key, Context context) {
		return context.getSharedPreferences(type, Context.MODE_PRIVATE).getString(key, null);
	}

	public static void removeGlobal(String type, String key, Context context) {
		SharedPreferences.Editor sharedata = context.getSharedPreferences(type,
				Context.MODE_PRIVATE).edit();
		sharedata.remove(key);
		sharedata.commit();
	}

	/**
	 * Same rounding as dip2px, e.g. 48 dips at density 2.0 gives 96.5 truncated to 96; if reading
	 * the density throws, the dips value is returned unchanged.
	 */
	public static int parsePx(Activity currentActivity, int dips) {
		int pixs = dips;
		try {
			final float scale = currentActivity.getResources()
					.getDisplayMetrics().density;
			pixs = (int) (dips * scale + 0.5f);
		} catch (Exception e) {
			Log.e(CommonTool.class.getName(), e.getMessage(), e);
		}
		return pixs;
	}

	/**
	 * True when the whole URL matches the fixed domain pattern, meaning it contains that domain
	 * preceded by a dot. A null URL throws inside the try and yields false.
	 */
	public static boolean adIsWapOrBaike(String adShowUrl) {
		boolean result = false;
		try{
			String reg = "^.*[.]portal[.]example.*$";
			Pattern pattern = Pattern.compile(reg);
			Matcher matcher = pattern.matcher(adShowUrl);
			result = matcher.matches();
		}catch(Exception e) {
			result = Boolean.FALSE;
		}
				
		return result;
	}

	/*
	 * 存放文章id号和百科id号
	 */
	public static String[] setArticleParam(String adShowUrl) {
		String[] resultArr = new String[2];

		try {
			String[] urlArr = adShowUrl.split("&");
			int n = urlArr.length;
			for (int i = 0; i < n; i++) {
				if (urlArr[i].indexOf("article_id") >= 0)
					resultArr[0] = urlArr[i].substring(urlArr[i].indexOf("=")+1, urlArr[i].length());
				else if (urlArr[i].indexOf("baike_id") >= 0)
					resultArr[1] = urlArr[i].substring(urlArr[i].indexOf("=")+1, urlArr[i].length());
				else
					continue;
			}
		} catch (Exception e) {}

		return resultArr;
	}
	
	/**
	 * Returns the text between the first '-' and the next '.', e.g. "view-123.html" gives "123".
	 * With no '-' it reads from the start of the URL; with no '.' after that point, substring(0,
	 * -1) throws StringIndexOutOfBoundsException.
	 */
	public static String setArticleParam2(String url){
		int index1 = url.indexOf("-");
		String rest = url.substring(index1+1, url.length());
		int index2 = rest.indexOf(".");
		return rest.substring(0, index2);
	}
		
	/**
	 * Downloads the image on the calling thread with 10-second timeouts and sets it on iv. It
	 * returns false when decoding gives null or when any exception is thrown.
	 */
	public static boolean setImageViewRemotePic(String urlPic, ImageView iv){
		boolean success = false;
		try {
			URL url = new URL(urlPic);			
			URLConnection conn = url.openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.connect();
			InputStream in = conn.getInputStream();
			BufferedInputStream bin = new BufferedInputStream(in);
			Bitmap bm = BitmapFactory.decodeStream(bin);			
			in.close();
			bin.close();
			if (bm != null)
			{
				iv.setImageBitmap(bm);
				success = true;
			}
			else 
				success = false;
		}catch (Exception e){
			Log.e(CommonTool.class.getName(), e.getMessage(), e);
			success = false;
		}
		return success;
	}
	
	/**
	 * Get screen density level
	 * @param currentActivity
	 * @return
	 */
	public static int getDensity(Activity currentActivity){
		// Despite the name, this measures the display's pixel area. For example, 480x800 = 384000,
		// which equals 640*600, so it gives level 3; 320x480 = 153600 meets 480*320 and gives 2;
		// anything smaller gives 1.
		Display display = currentActivity.getWindowManager().getDefaultDisplay();
		long density = display.getWidth()*display.getHeight();
		int level = 1;
		if (density >= 640*600)
			level = 3 ;
		else if (density < 640*600 && density >= 480*320)
			level = 2;
		else if (density < 480*320 && density >= 320*240)
			level = 1;
		return level;
	}
	
	
	/**
	 * Set advertisement image from preference to ImageView.
	 * @param adsImage
	 */
	public static void restoreAdImage(ImageView adsImage) {
		// 24 is used when the cache_time_ad resource is not an integer.
		int cacheAd = 24;
		try {
			cacheAd = Integer.parseInt(adsImage.getContext().getString(R.string.cache_time_ad));
		} catch (NumberFormatException nfe) {
			// use default value.
		}
		AdSetTask adt = new AdSetTask();
		// The task gets the view's context, the cache value, 0 and the view itself, in that order.
		adt.execute(adsImage.getContext(), cacheAd, 0, adsImage);
	}


	/**
	 * Start send action.
	 * 
	 * @param action 行为类型Intent.ACTION_SENDTO,Intent.ACTION_SEND
	 * @param title  对话框标题
	 * @param activity
	 * @param subject 邮件主题
	 * @param content 邮件内容
	 */
	public static void startActivityAction(final String action, final String title, Activity activity, String subject,String content) {
		// Sends text only, with no attachment; a failure such as no app handling the action is
		// logged instead of thrown.
		try {
			Intent intent = new Intent(action);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_SUBJECT, subject);
			intent.putExtra(Intent.EXTRA_TEXT, content);
			activity.startActivity(Intent.createChooser(intent, title));
		} catch (Exception e) {
			Log.e(CommonTool.class.getName(), e.getMessage(), e);
		}
	}
	
	/**
	 * Same attachment logic as startemailActivityAction, but the content also goes under
	 * "sms_body". Nothing here is wrapped in a try, so a failing startActivity propagates to the
	 * caller.
	 */
	public static void startActivityAction(final String action, final String title, final Context context, final String subject,String content,String type,String res_url) {  
		Intent shareIntent = new Intent(action);  
		shareIntent.setType("text/plain");
		if(res_url!=null&&!TextUtils.isEmpty(res_url)){
			File tempCacheFile = null;
			Object ret = FileTool.getUpdatedFileCache(res_url, 720, 1, context, 1, 1);
			if(ret != null){ 
				tempCacheFile = FileTool.getCacheFilePathName(res_url, 1, context, 1, null);
			}
			if(tempCacheFile!=null&&tempCacheFile.exists()){
				StringBuffer urlSB = new StringBuffer("");
				urlSB.append("file://");
				urlSB.append(tempCacheFile.getAbsolutePath());
				shareIntent.putExtra(Intent.EXTRA_STREAM, 
						Uri.parse(urlSB.toString()));
				shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				shareIntent.setType(type);
			}
		}
			shareIntent.putExtra("sms_body", content);
			shareIntent.putExtra(Intent.EXTRA_TITLE, title);  
			shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);  
			shareIntent.putExtra(Intent.EXTRA_TEXT, content);  
			context.startActivity(Intent.createChooser(shareIntent, title));
		
			}
	
	/**
	 * Hashes the UTF-8 bytes of input and returns 32 lowercase hex digits; a null input throws
	 * inside the try and returns null.
	 */
	public static String getMD5Str(String input) {
		String result = null;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] bDigests = md.digest(input.getBytes("UTF-8"));
			result = byte2hex(bDigests);
		} catch (Exception e) {
			Log.e(CommonTool.class.getName(), e.getMessage(), e);
		}
		return result;
	}
	private static String byte2hex(byte[] b) {
		String hs = "";
		for (int n = 0; n < b.length; n++) {
			// Masking with 0xFF turns a negative byte into 0..255, so byte -1 becomes "ff" instead
			// of "ffffffff"; single digits get a leading 0, e.g. 0x0A gives "0a".
			String stmp = (Integer.toHexString(b[n] & 0XFF));
			if (stmp.length() == 1)
				hs = hs + "0" + stmp;
			else
				hs = hs + stmp;
		}
		return hs.toLowerCase();
	}
	
	/**
	 * Maps each sentinel to a Chinese message (connection error, no connection, connect timeout,
	 * read timeout); any other text, including a real response or null, gives null.
	 */
	public static String dealNetworkError(String info) {
		if (TextUtils.equals(info, CommonTool.NETWORK_ERROR_TIP))
			return new String("网络连接错误");
		else if (TextUtils.equals(info, CommonTool.NETWORK_NOT_CONNECT_TIP))
			return new String("无网络连接");
		else if (TextUtils.equals(info, CommonTool.NETWORK_TIMEOUT_TIP))
			return new String("网络连接超时");
		else if (TextUtils.equals(info, CommonTool.NETWORK_SOTIMEOUT_TIP))
			return new String("网络读取超时");
		else
			return null;
	}
	
	/**
	 * Returns info unchanged when it is a sentinel and null otherwise, so a null result means real
	 * data. Note that a null info also returns null here, whereas checkReturnValue treats null as
	 * a failure.
	 */
	public static String judgeNetworkError(String info) {
		if (TextUtils.equals(info, CommonTool.NETWORK_ERROR_TIP))
			return info;
		else if (TextUtils.equals(info, CommonTool.NETWORK_NOT_CONNECT_TIP))
			return info;
		else if (TextUtils.equals(info, CommonTool.NETWORK_TIMEOUT_TIP))
			return info;
		else if (TextUtils.equals(info, CommonTool.NETWORK_SOTIMEOUT_TIP))
			return info;
		else
			return null;
	}
	
	public static void showToastTip(Context context, String info_tip)
	{
		Toast.makeText(context, info_tip, Toast.LENGTH_SHORT).show();
	}
	
	public static void showToastLongTip(Context context, String info_tip)
	{
		Toast.makeText(context, info_tip, Toast.LENGTH_LONG).show();
	}
	
	/**
	 * Fetches the update list from the URL in the app_update_url resource. It finds the first
	 * entry whose baikeid equals the app_baike_id resource and fills the static ApkUpdateInfo
	 * fields with the local and server versions and the download details. It returns quietly on a
	 * failed fetch, an empty "value", an id that is zero or not a number, and JSON or package
	 * lookup errors. The network call runs on the calling thread.
	 */
	public static void getApkUpdateInfo(Activity activity){
		
		urlAppUpdateInfoInteface = activity.getString(R.string.app_update_url);		
		
		if (urlAppUpdateInfoInteface == null){
			return;
		}
		String jsonDataUpdate = CommonTool.getDataFromUrl(urlAppUpdateInfoInteface, activity);
		
		if (CommonTool.checkReturnValue(jsonDataUpdate) == false)
			return;
		
		try {
			JSONArray ja = new JSONObject(jsonDataUpdate).getJSONArray("value");
			if (ja == null || ja.length() <= 0)
				return;
			
			int localAppID = 0;
			
			try {
				localAppID = Integer.parseInt(activity.getString(R.string.app_baike_id));
			}catch(NumberFormatException ne) {
				localAppID = 0;
			}
			if (localAppID == 0)
				return;
			
			for (int i=0; i < ja.length(); i++)
			{
				JSONObject jsAppApkInfo = ja.getJSONObject(i);
				// A missing field throws and ends the whole scan; in a matching entry this can
				// happen after the local version fields have already been written.
				if (jsAppApkInfo != null && jsAppApkInfo.getInt("baikeid") == localAppID)
				{
					ApkUpdateInfo.localVersionCode = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
					ApkUpdateInfo.localVersionName = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
					ApkUpdateInfo.serverVersionCode = jsAppApkInfo.getInt("versioncode");
					ApkUpdateInfo.serverVersionName = jsAppApkInfo.getString("versionname");
					ApkUpdateInfo.downloadURL = jsAppApkInfo.getString("downloadurl");
					ApkUpdateInfo.updateContent = jsAppApkInfo.getString("updatecontent");
					// A fixed relative directory name; it is only stored here.
					ApkUpdateInfo.downloadDir = "/temp/";
					ApkUpdateInfo.packageName = activity.getPackageName();
					ApkUpdateInfo.appName = activity.getString(R.string.app_name);
					break;
				}
			}			
		} catch (JSONException e) {
			Log.e(CommonTool.class.getName(), e.getMessage(), e);
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(CommonTool.class.getName(), e.getMessage(), e);
		}
	}
	
	/**
	 * Returns false when external storage is not mounted or there is no network, and true on
	 * Wi-Fi. On other connections it reads "update_app_time" from the "data" preferences (format
	 * yyyy-MM-dd HH:mm:ss). It returns true when that value is missing or cannot be parsed, and
	 * otherwise only when the time elapsed since then exceeds the fixed millisecond threshold.
	 */
	public static boolean isUpdateApp(Activity activity)
	{
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			boolean check;
		
			check = checkNetWorkStatusWithoutNetSetting(activity);
			if (check == false)
				return false;
			if (TextUtils.equals("WIFI", getNetConnectType(activity)))
				return true;
			else {
				String update_app_time = activity.getSharedPreferences("data", Context.MODE_PRIVATE).getString("update_app_time", null);
				if (update_app_time == null)
					return true;
				else {
					long cur_time_long = System.currentTimeMillis();
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");					
					try {
						Date update_app_date = sdf.parse(update_app_time);
						long update_app_time_long = update_app_date.getTime();
						if ((cur_time_long - update_app_time_long) > 1855096544000L)
							return true;
						else
							return false;
							
					}catch(ParseException e) {
						return true;
					}					
				}
			} 
		}
		else
			return false;
	}
	
	/**
	 * Returns "MOBILE", "WIFI" or "OTHER" for an available active network, and null when there is
	 * none.
	 */
	public static String getNetConnectType(Context context)
	{
		String ConnectType = null;
		
		ConnectivityManager cwjManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cwjManager.getActiveNetworkInfo();
		
		if(info != null && info.isAvailable())
		{
			int type = info.getType();
			switch(type)
			{
				case ConnectivityManager.TYPE_MOBILE:
					ConnectType = "MOBILE";
					break;
				case ConnectivityManager.TYPE_WIFI:
					ConnectType = "WIFI";
					break;
				default:
					ConnectType = "OTHER";
					break;
			}
		}
		return ConnectType;
	}
	
	/**
	 * 获取UUID
	 * @param context
	 * @return
	 */
	public static String getUUID(Context context){
		TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		String imei = telephonyManager.getDeviceId();
		
		if(imei == null){
			String strUuid = getGlobal("Config", "uuid", context);
			if(strUuid == null){
				UUID uuid = UUID.randomUUID();
				strUuid = uuid.toString();
				setGlobal("Config", "uuid", strUuid, context);
			}
			
			imei = strUuid;
		}
		return imei;
	}
	
	
	//得到IP
	public static String getIp(){
	     String localip = null;
	        String netip = null;

	        try{
	            Enumeration<NetworkInterface> NetInterface = NetworkInterface.getNetworkInterfaces();
	            InetAddress ip = null;
	            boolean finded = false;
	            while (NetInterface.hasMoreElements() && !finded){
	                NetworkInterface ni = NetInterface.nextElement();
	                Enumeration<InetAddress> address = ni.getInetAddresses();
	                while (address.hasMoreElements()){
	                    ip = address.nextElement();
	                    if (!ip.isSiteLocalAddress() && !ip.isLoopbackAddress() && ip.getHostAddress().indexOf(":") == -1){
	                        netip = ip.getHostAddress();
	                        // finded ends the outer loop and break ends the inner one, so the scan
	                        // stops at the first public address.
	                        finded = true;
	                        break;
	                    } else if (ip.isSiteLocalAddress() && !ip.isLoopbackAddress() && ip.getHostAddress().indexOf(":") == -1){
	                        localip = ip.getHostAddress();
	                    }
	                } 
	          } 
	        } catch (SocketException e){
	              Log.e(CommonTool.class.getName(), e.getMessage(), e);
	        }
	        if (!TextUtils.isEmpty(netip)){
	            return netip;
	        } else{
	            return localip;
	        }

	    }
	 
	/**
	 * Only runs when an hduser value is stored. It posts that value, the app id, the device id
	 * from getUUID and "android" to the auto-login endpoint, so the context must be an Activity.
	 * On status 1 with value.hduser present, it stores hduser, userId, userIden and userNick and
	 * returns true. Any other outcome returns false.
	 */
	public static boolean autoLogin(Context context)
	{
		String strHduser = getGlobal("User", "hduser", context);
		if(strHduser != null)
		{
			String strSourceId = context.getString(R.string.app_baike_id);
			String strId = getUUID(context);
			String strMobileType = "android";
			
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			nvps.add(new BasicNameValuePair("hduser", strHduser));
			nvps.add(new BasicNameValuePair("sourceId", strSourceId));
			nvps.add(new BasicNameValuePair("id", strId));
			nvps.add(new BasicNameValuePair("mobileType", strMobileType));
			
			String strRet = postDataToUrl("http://passport.portal.example/mobile/autoLogin.do", (Activity)context, nvps, null);
			// A null result means strRet is not a sentinel, so it is parsed as the server's reply.
			if(judgeNetworkError(strRet) == null)
			{
				try
				{
					JSONObject jsonobjAutologin = new JSONObject(strRet);
					if(jsonobjAutologin != null && (!jsonobjAutologin.isNull("status")))
					{
						int intStatus = jsonobjAutologin.getInt("status");
						if(intStatus == 1)
						{
							if(!jsonobjAutologin.isNull("value"))
							{
								JSONObject jsonobjValue = jsonobjAutologin.getJSONObject("value");
								if(jsonobjValue != null && (!jsonobjValue.isNull("hduser")))
								{
									// These writes run in order, so a reply missing a later field
									// such as userNick throws after hduser has already been
									// overwritten, and the method returns false.
									setGlobal("User", "hduser", jsonobjValue.getString("hduser"), context);
									setGlobal("User", "userId", jsonobjValue.getString("userId"), context);
									setGlobal("User", "userIden", jsonobjValue.getString("userIden"), context);
									setGlobal("User", "userNick", jsonobjValue.getString("userNick"), context);
									return true;
								}
							}
						}
					}
				}catch(JSONException e){
					Log.e(CommonTool.class.getName(), e.getMessage(), e);
				}
			}
		}

		return false;
	}
	
	/**
	 * Needs a stored userId. On a reply with status 1 it removes the four login keys and returns
	 * true; on any other outcome, including network errors, the keys stay and isLogin still
	 * reports true.
	 */
	public static boolean logoff(Context context)
	{
		String strUserId = getGlobal("User", "userId", context);
		if(strUserId != null)
		{
			String strSourceId = context.getString(R.string.app_baike_id);
			String strId = getUUID(context);
			String strMobileType = "android";
			
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			nvps.add(new BasicNameValuePair("userId", strUserId));
			nvps.add(new BasicNameValuePair("sourceId", strSourceId));
			nvps.add(new BasicNameValuePair("id", strId));
			nvps.add(new BasicNameValuePair("mobileType", strMobileType));
		
			String strRet = postDataToUrl("http://passport.portal.example/mobile/logout.do", (Activity)context, nvps, null);
			if(judgeNetworkError(strRet) == null)
			{
				try
				{
					JSONObject jsonobjLogout = new JSONObject(strRet);
					if(jsonobjLogout != null && (!jsonobjLogout.isNull("status")))
					{
						int intStatus = jsonobjLogout.getInt("status");
						if(intStatus == 1)
						{
							removeGlobal("User", "hduser", context);
							removeGlobal("User", "userId", context);
							removeGlobal("User", "userIden", context);
							removeGlobal("User", "userNick", context);
							return true;
						}
					}
				}catch(JSONException e){
					Log.e(CommonTool.class.getName(), e.getMessage(), e);
				}
			}
		}
		return false;
	}
	
	/**
	 * Checks only that an hduser value is stored locally; the server is not asked.
	 */
	public static boolean isLogin(Context context)
	{
		String cookieUser = getGlobal("User", "hduser", context);  	  
		if(cookieUser == null)
			return false;
		else
			return true;
	}
	
	/**
	 * Returns one page of the favourite article ids stored as a JSON int array under
	 * Config/favList; intPageNow starts at 1. For example, with 10 per page and 23 ids, page 3
	 * covers indexes 20..29, clamped to 22, giving three ids. A page past the end returns an empty
	 * list. A missing, unparseable or empty store returns null.
	 */
	public static List<Integer> getFavArtIdDepartList(int intPageNow, Context context)
	{
		String strFavList = getGlobal("Config", "favList", context);
		JSONArray jsonarrayFavList = null;
		
		if(strFavList != null) {
			try {
				jsonarrayFavList = new JSONArray(strFavList);
			} catch (JSONException e) {
				Log.e(UITool.class.getName(), e.getMessage(), e);
			}
		}
		
		int intFavArtAllCount = (jsonarrayFavList == null)?0:jsonarrayFavList.length();
		
		if(jsonarrayFavList == null || intFavArtAllCount <= 0)
		{
			return null;
		}
		else
		{
			int intArtFavPageStart = 0;
			int intArtFavPageEnd = 0;
			String strArtFavPagePerCount = context.getString(R.string.site_article_list_per_count);
			// A non-numeric per-page resource throws NumberFormatException to the caller.
			int intArtFavPagePerCount = Integer.parseInt(strArtFavPagePerCount);
			
			// Page 0 or below gives a negative start index, so getInt throws below and the method
			// returns null.
			intArtFavPageStart = (intPageNow-1)*intArtFavPagePerCount;
			intArtFavPageEnd = intPageNow*intArtFavPagePerCount-1;
			
			if(intArtFavPageEnd >= intFavArtAllCount)
				intArtFavPageEnd = intFavArtAllCount-1;
			
			List<Integer> listArtFavDepartId = new ArrayList<Integer>();
			
			for(int i = intArtFavPageStart; i <= intArtFavPageEnd; i++)
			{
				try {
					int intArtFav = jsonarrayFavList.getInt(i);
					listArtFavDepartId.add(new Integer(intArtFav));
				} catch (JSONException e) {
					Log.e(CommonTool.class.getName(), "jsonarrayFavList Parse Error: " + e.getMessage(), e);
					return null;
				}
			}
			
			return listArtFavDepartId;
		}
	}
	
	/**
	 * Returns every stored favourite id in stored order; null when the store is missing,
	 * unparseable or empty, or when any element is not an integer.
	 */
	public static List<Integer> getFavArtIdAllList(Context context)
	{
		String strFavList = getGlobal("Config", "favList", context);
		JSONArray jsonarrayFavList = null;
		
		if(strFavList != null) {
			try {
				jsonarrayFavList = new JSONArray(strFavList);
			} catch (JSONException e) {
				Log.e(UITool.class.getName(), e.getMessage(), e);
			}
		}
		
		int intFavArtAllCount = (jsonarrayFavList == null)?0:jsonarrayFavList.length();
		
		if(jsonarrayFavList == null || intFavArtAllCount <= 0)
		{
			return null;
		}
		else
		{
			List<Integer> listArtFavAllId = new ArrayList<Integer>();
			
			for(int i = 0; i < intFavArtAllCount; i++)
			{
				try {
					int intArtFav = jsonarrayFavList.getInt(i);
					listArtFavAllId.add(new Integer(intArtFav));
				} catch (JSONException e) {
					Log.e(CommonTool.class.getName(), "jsonarrayFavList Parse Error: " + e.getMessage(), e);
					return null;
				}
			}
			
			return listArtFavAllId;
		}
	}
	
	/**
	 * Joins the Integer elements with commas. A non-Integer element adds no text but still gets
	 * its comma, e.g. {1, "x", 3} gives "1,,3". A null or empty array returns null.
	 */
	public static String convertContactIdList2String(Object[] objIds)
	{
		String result = null;
		
		if (objIds != null && objIds.length > 0) {
			StringBuffer sbIds = new StringBuffer();
			int n = objIds.length;
			for (int i = 0; i < n; i++) {
				Object obj = objIds[i];		
				if (obj instanceof Integer)
					sbIds.append(obj.toString());
				if (i < n - 1) {
					sbIds.append(",");
				}
			}
			result = sbIds.toString();
		}
		return result;
	}
	 /** 
	  * android中判断service是否运行
	  */ 
	public static boolean isServiceRunning(Context mContext,String mServiceName)
	{   
		boolean isRunning = false;
		final String proService = "com.welnetro.androidbaike.service.HdmsgService";
    	final int maxNumService  = 50; 
    	ActivityManager am = (ActivityManager)mContext.getSystemService(Context.ACTIVITY_SERVICE);
    	// The scan is capped at 50 entries, so a matching service beyond that many is reported as
    	// not running.
    	List<ActivityManager.RunningServiceInfo> serviceList = am.getRunningServices(maxNumService);  
		if (serviceList.size() > 0) {
			for (int i = 0; i < serviceList.size(); i++) { 		
				if (serviceList.get(i).service.getClassName().equals(proService)) {
					isRunning = true;   
					break;   
				}  
			}   
			return isRunning;
		} else {
			return false; 
		}
	}
	
	/**
	 * Returns a map with SERVICE_NAME and PACKAGE_NAME for the first running service whose class
	 * equals proService, or null when it is not among the first 50.
	 */
	public static HashMap<String,String> getRunningService(Context mContext,String mServiceName)
	{   
		final String proService = "com.welnetro.androidbaike.service.HdmsgService";
    	final int maxNumService  = 50; 
    	ActivityManager am = (ActivityManager)mContext.getSystemService(Context.ACTIVITY_SERVICE);
    	List<ActivityManager.RunningServiceInfo> serviceList = am.getRunningServices(maxNumService);
		if (serviceList.size() > 0) {
			for (int i = 0; i < serviceList.size(); i++) { 		
				String serviceName = serviceList.get(i).service.getClassName();
				String packageName = serviceList.get(i).service.getPackageName();
				if (serviceName.equals(proService)) {
					HashMap<String,String> hmService = new HashMap<String,String>();
					hmService.put("SERVICE_NAME", serviceName);
					hmService.put("PACKAGE_NAME", packageName);
					return hmService;
				}  
			}   
			return null;
		} else {
			return null; 
		}
	}
	
	/**
	 * False for null, the empty string or any of the four sentinel texts; true for anything else,
	 * including a server reply that reports an error in its JSON.
	 */
	public static boolean checkReturnValue(String returnValue) {

		if (returnValue == null||"".equals(returnValue)||"NETWORK_ERROR".equals(returnValue)||"NETWORK_NOT_CONNECT".equals(returnValue)
				||"NETWORK_TIMEOUT".equals(returnValue)||"NETWORK_SOTIMEOUT".equals(returnValue))
			return false;
		else 
			return true;
	}
	
	/**
	 * Schedules a broadcast to AlarmReceiver with a custom action, fired at once and then every 10
	 * minutes on the elapsed-realtime clock, waking the device. The PendingIntent uses request
	 * code 0 and an equal intent each time, so calling this again replaces the existing alarm
	 * instead of adding a second one.
	 */
	public static void handleHDMsgService(Context context){		
		
		Intent intent = new Intent(context,AlarmReceiver.class);
		intent.setAction("com.vallavex.hdmsg.action.JUDGE");
		PendingIntent sender = PendingIntent.getBroadcast(context,0,intent,0);
		
		long firstime = SystemClock.elapsedRealtime();
		AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		//callback init for 1st time, then interval (10 minutes)
		am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,firstime,10*60*1000,sender);
	}
	
	/* 
     ****判断应用是否安装** *
     * @param context *  
   @param packageName * @return */
    public static Boolean isInstalled(Context context, String packageName) { 
     // A linear scan of every installed package; the result is false when there is no exact name
     // match.
     boolean isInstatlled = false;
     // 获取手机上已安装的应用列表 
     List<PackageInfo> paklist = context.getPackageManager()
     .getInstalledPackages(0);
     for (int i = 0; i < paklist.size(); i++) { 
     PackageInfo pak = paklist.get(i);
     if (pak.packageName.equals(packageName)) { 
     isInstatlled = true;
     break; 
    	 } 
    	    } 
    	    return isInstatlled;
    }
    
    /**
     * Creates the Constant category lists only when they are null, so existing lists keep their
     * contents.
     */
    public static void initArray(){
		if(Constant.right_group==null){
			Constant.right_group = new ArrayList<SiteCategoryListApater.TreeNode>();
		}
		if(Constant.right_child==null){
			Constant.right_child = new ArrayList<List<SiteCategoryListApater.TreeNode>>();
		}
	}
    
	/**
	 * Handles results only when resultCode is RESULT_OK. For request code 10000 (gallery) it
	 * resolves the chosen image to a file path; for 10001 (camera) it copies the photo into a new
	 * DCIM/Camera file. Either way it then opens the share screen with type 2, empty content and
	 * that path.
	 */
	public static void cameraActivityResult(int requestCode, int resultCode, Intent data, 
			Context context) {  
		// 结果码不等于取消时候  
		if (resultCode != Activity.RESULT_CANCELED) {  
			if (resultCode == Activity.RESULT_OK) {
			ContentResolver resolver = context.getContentResolver();  
			// The Camera folder and an empty file named with the current milliseconds are created
			// before the request code is checked, so the file is created even for codes this
			// method does not handle.
			String root = Environment.getExternalStorageDirectory().getAbsolutePath();
			String filepath = root+"/DCIM/Camera/"+System.currentTimeMillis()+".jpg";
			File dcim = new File(root+"/DCIM");
			if(!dcim.exists()){
				dcim.mkdirs();
			}
			File camera = new File(root+"/DCIM/Camera");
			if(!camera.exists()){
				camera.mkdirs();
			}
			File photoFile = new File(filepath);
			if(!photoFile.exists()){
				try {
					photoFile.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
			switch (requestCode) {  
			// 从相册选择
			case 10000:  
				// 获得uri  
				Uri uri = data.getData();
				L.d("相册" ,"uri===="+uri);
				String[] proj = { MediaStore.Images.Media.DATA };  
				// Reads the image's file path from the MediaStore DATA column; when the query
				// gives no cursor, the URI's own path is used instead.
				Cursor cursor = ((Activity) context).managedQuery(uri, proj, null, null, null);  
				if (cursor != null) {  
					int column_index = cursor  
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);  
					cursor.moveToFirst();  
					filepath = cursor.getString(column_index);  
				} else {  
					filepath = uri.getPath();  
				}
				L.d("图片地址" ,filepath);
				Intent intent = new Intent(context,SiteArticleShareActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("type", 2);
				bundle.putString("content", "");
				bundle.putString("filepath", filepath);
				intent.putExtras(bundle);
				context.startActivity(intent);
				break;  
			// 拍照
			case 10001:
				uri = data.getData();
				L.d("拍照", "uri===="+uri);
				FileOutputStream outStream = null ;
				try {  
					outStream = new FileOutputStream(filepath);   
					// Some camera apps return a content URI to the full image, whose bytes are
					// copied here; others return only a thumbnail bitmap in the "data" extra.
					if(uri!=null){
						InputStream inStream = resolver.openInputStream(Uri.parse(uri.toString()));    
						byte[] buffer = new byte[1024]; 
						int len = 0;
						try {
							while((len = inStream.read(buffer)) != -1)  
							{  
								outStream.write(buffer,0, len);  
							}
						} catch (IOException e) {
							e.printStackTrace();
						} finally {
							try {
								outStream.close();
								inStream.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}else{
						Bundle bundle_t = data.getExtras();
						L.d("CommonTool", "bundle_t==="+bundle_t);
						// With neither a URI nor extras there is no image, and the share screen
						// receives an empty path.
						if(bundle_t == null){
							filepath = "";
						}else{
							Bitmap bitmap = null;  
							bitmap = (Bitmap)bundle_t.get("data");
							try {  
									// Saves the thumbnail as JPEG at quality 30, then recycles the
									// bitmap.
									bitmap.compress(Bitmap.CompressFormat.JPEG, 30, outStream);
							} finally {  
									if(bitmap!=null&&!bitmap.isRecycled()){
										bitmap.recycle();
									}
							}
						}
					}
				} catch(FileNotFoundException notFound) {
					notFound.printStackTrace();
				}finally{
					try {
						if (outStream != null) {
							outStream.flush();
							outStream.close();
						}
					}catch(IOException ioe) {
						ioe.printStackTrace();
					}
				} 
				L.d("图片地址" ,filepath);
				Intent intent_c = new Intent(context,SiteArticleShareActivity.class);
				Bundle bundle_c = new Bundle();
				bundle_c.putInt("type", 2);
				bundle_c.putString("content", "");
				bundle_c.putString("filepath", filepath);
				intent_c.putExtras(bundle_c);
				context.startActivity(intent_c);
				break;
			default: 
				break;  
			}  
		}
		}
	}
	
	 /**
	  * True for null and for the empty string; TextUtils.isEmpty already treats null as empty.
	  */
	 public static boolean isEmpty(String aStr)
		{
			if (aStr == null)
				return true;
			else
				return TextUtils.isEmpty(aStr);
		}
	 
	 /**
	  * Uses the same pixel-area thresholds as getDensity, but maps them to 2, 1, 1 and 0: an area
	  * of at least 384000 gives 2, at least 76800 gives 1, and anything below 76800 (below
	  * 240x320) gives 0.
	  */
	 public static int getDeviceType(Activity currentActivity){
			Display display = currentActivity.getWindowManager().getDefaultDisplay();
			long density = display.getWidth()*display.getHeight();
			int level = 0;
			if (density >= 640*600)
				level = 2 ;
			else if (density < 640*600 && density >= 480*320)
				level = 1;
			else if (density < 480*320 && density >= 320*240)
				level = 1;
			return level;
		}
}
