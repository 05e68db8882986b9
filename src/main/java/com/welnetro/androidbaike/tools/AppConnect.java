/*
 * Builds a query string describing the device and app, posts it to an update endpoint on a
 * background task, and offers a download dialog when the server reports a higher version code. A
 * static singleton and a static connection object are shared by the getInstance variants, each of
 * which first reloads the static baike_id and appName from resources. The Context constructors
 * call getParams, which fills fields through initMetaData and appends key=value pairs. ConnectTask
 * then posts those pairs, handleConnectResponse stores the server_* fields, and onPostExecute
 * compares server_version_code with appVersionCode to decide whether UpdateDialog runs.
 * getUrlMessagePushParams reads fields set by initMetaData, so it relies on that having run first.
 */
package com.welnetro.androidbaike.tools;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.vallavex.xinjiang.R;
import com.welnetro.androidbaike.model.ApkUpdateInfo;
import com.welnetro.androidbaike.service.UpdateService;
import com.welnetro.androidbaike.tool.CommonTool;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class AppConnect {

	
	private ConnectTask connectTask = null;
	private static AppConnect appConnectInstance = null;
	private Context context = null;
	private static AppURLConnection appURLConnection = null;
	static final String CONNECT = "AppConnect";
	private  String deviceID = "";
	private  String deviceName = "";
	private  String deviceType = "";
	private  String deviceOSVersion = "";
	private  String deviceCountryCode = "";
	private  String deviceLanguage = "";
	private  String appVersion = "";
	private  int appVersionCode = 0;
	private  String channel = "";
	private  String clientPackage = "";
	private  StringBuffer urlParams = new StringBuffer("");
	private  StringBuffer urlMessagePushParams = new StringBuffer("");
	final static String BASE_REDIRECT_DOMAIN="appserver.example";
	
	
	final static String APP_SERVICE_URL="http://appserver.example/";
	final static String CONNECT_URL_PATH="appconnect.do?";
	final static String APP_UPDATE_URL_PATH="appupdate.do?";
	
	private static String baike_id="397";
	private static String appName = "单品百科";
	private int deviceScreenWidth = 0;
	private int deviceScreenHeight = 0;

	/**
	 * Sets the WAP flag when the active network's lowercased extra info contains "wap"; for
	 * example an extra info of "CMWAP" becomes "cmwap" and matches. The flag is only ever set to
	 * true here, never cleared.
	 */
	public static void setCmwapConnected(Context context,
			AppURLConnection appURLConnection) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netWrokInfo = manager.getActiveNetworkInfo();
		if (netWrokInfo != null && netWrokInfo.getExtraInfo() != null) {
			String netInfo = netWrokInfo.getExtraInfo().toLowerCase();
			if (netInfo.contains("wap")) {
				appURLConnection.setCmwap(true);
			}
		}
	}

	/**
	 * The connection object is created once, but the singleton is created only while the network
	 * check passes. With no network and no earlier instance this returns null, so callers must
	 * handle null. Creating the singleton starts the connect task at once.
	 */
	public static AppConnect getInstance(Context context) {
		baike_id=context.getString(R.string.app_baike_id);
	 	appName = context.getString(R.string.app_name);
		if (appURLConnection == null) {
			appURLConnection = new AppURLConnection();
			AppConnect.setCmwapConnected(context, appURLConnection);
		}
		if (CommonTool.checkNetWorkStatusWithoutNetSetting(context)) {
			if (appConnectInstance == null) {
				appConnectInstance = new AppConnect(context);
			}
		}
		return appConnectInstance;
	}
	
	/**
	 * Always replaces the connection object and, when the network check passes, the singleton, so
	 * each call with a network starts a fresh connect task carrying the userid pair. Without a
	 * network it returns whatever instance was stored before, possibly null.
	 */
	public static AppConnect getInstance(Context context,String user_str) {
		baike_id=context.getString(R.string.app_baike_id);
	 	appName = context.getString(R.string.app_name);
			appURLConnection = new AppURLConnection();
			AppConnect.setCmwapConnected(context, appURLConnection);
			if (CommonTool.checkNetWorkStatusWithoutNetSetting(context)) {
					appConnectInstance = new AppConnect(context,user_str);
			}
		return appConnectInstance;
}

	/**
	 * Uses the int constructor, which collects parameters but starts no task, and does so whatever
	 * the network state; an existing instance is returned unchanged.
	 */
	public static AppConnect getInstanceNoConnect(Context context) {
		baike_id=context.getString(R.string.app_baike_id);
	 	appName = context.getString(R.string.app_name);
		if (appURLConnection == null) {
			appURLConnection = new AppURLConnection();
			AppConnect.setCmwapConnected(context, appURLConnection);
		}
		if (appConnectInstance == null) {
			appConnectInstance = new AppConnect(context, 0);
		}
		return appConnectInstance;
	}
	
	public AppConnect() {}

	/**
	 * Looper.prepare is guarded because calling it on a thread that already has a looper throws.
	 */
	private AppConnect(Context ctx) {
		// getParams appends into the current urlParams buffer and returns its text with spaces
		// encoded; the field is then replaced by a fresh buffer holding that text.
		urlParams = new StringBuffer(getParams(ctx));
		if (Looper.myLooper() == null) {
			Looper.prepare();
		}
		connectTask = new ConnectTask();
		connectTask.execute();
	}	
	
	/**
	 * Collects parameters without connecting; the int argument is not read.
	 */
	public AppConnect(Context ctx,int ad) {
		urlParams = new StringBuffer(getParams(ctx));
	}

	private AppConnect(Context ctx,String user_str) {
		context = ctx;
		urlParams = new StringBuffer(getParams(ctx));
		// Appended after getParams has already replaced spaces, so user_str goes into the query as
		// given.
		urlParams.append("&").append(USER_STR).append("=").append(user_str);
		if (Looper.myLooper() == null) {
			Looper.prepare();
		}
		connectTask = new ConnectTask();
		connectTask.execute();
	}	
	
	

	/**
	 * Each pair is written as name=value followed by '&', with values appended raw. Example tail
	 * with channel abc and a 720x1280 screen:
	 * ...&&channel=abc&device_width=720&device_height=1280, because channel and the size block
	 * each add their own leading '&'.
	 */
	public String getParams(Context ctx) {
		// Stored before initMetaData, which reads the context field.
		context = ctx;
		initMetaData();
		
		// Values come from fields initMetaData just set; any it failed to reach keep earlier
		// values, initially empty strings or 0. A null value, such as a missing IMSI, is written
		// as the text null by StringBuffer.append.
		urlParams.append(DEVICE_ID_NAME).append("=").append(deviceID)
				.append("&");
		urlParams.append(DEVICE_SIM_IMSI).append("=").append(simIMSI).append("&");
		urlParams.append(NET_TYPE).append("=").append(netType).append("&");
		
		urlParams.append(APP_VERSION_NAME).append("=").append(appVersion)
				.append("&");
		urlParams.append(APP_VERSION_CODE).append("=").append(appVersionCode).append("&");
		urlParams.append(DEVICE_NAME).append("=").append(deviceName)
				.append("&");
		urlParams.append(PACKAGE_NAME).append("=").append(clientPackage).append("&");
		
		urlParams.append(BAIKE_ID).append("=").append(baike_id).append("&");
		
		urlParams.append(DEVICE_TYPE_NAME).append("=").append(deviceType).append("&");
		urlParams.append(DEVICE_OS_VERSION_NAME).append("=")
				.append(deviceOSVersion).append("&");
		urlParams.append(DEVICE_COUNTRY_CODE).append("=")
				.append(deviceCountryCode).append("&");
		urlParams.append(DEVICE_LANGUAGE).append("=").append(deviceLanguage).append("&");
		// mac_address already starts with the "mac" key from initMetaData, so this pair reads
		// mac=mac followed by the colon-free address.
		urlParams.append(MAC_ADDRESS).append("=").append(mac_address).append("&");
		if(channel!=null&&!"".equals(channel)){
			urlParams.append("&");
			urlParams.append(APP_CHANNEL).append("=").append(channel);
		}
		// Screen size is sent only when both dimensions are positive.
		if(deviceScreenWidth>0&&deviceScreenHeight>0){
			urlParams.append("&");
			urlParams.append(DEVICE_SCREEN_WIDTH).append("=").append(deviceScreenWidth).append("&");
			urlParams.append(DEVICE_SCREEN_HEIGHT).append("=").append(deviceScreenHeight);
		}
		// replaceAll with a single-space pattern turns every space into %20, for example a model
		// name "Pixel 3" into Pixel%203.
		return urlParams.toString().replaceAll(" ", "%20");

	}

	/**
	 * The whole body sits in one try with an empty catch, so a failure at any step leaves the
	 * fields after it at their previous values.
	 */
	public void initMetaData() {
		PackageManager manager = context.getPackageManager();
		try {
			ApplicationInfo info = manager.getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			if (info != null) {
				clientPackage = context.getPackageName();
				
				channel = context.getString(R.string.channel);
				PackageInfo packageInfo = manager.getPackageInfo(
						context.getPackageName(), 0);
				appVersion = packageInfo.versionName;
				appVersionCode = packageInfo.versionCode;
				deviceType = DEVICE_PLATFORM_TYPE;
				deviceName = Build.MODEL;
				deviceOSVersion = android.os.Build.VERSION.RELEASE;
				deviceCountryCode = Locale.getDefault().getCountry();
				deviceLanguage = Locale.getDefault().getLanguage();
				TelephonyManager phoneMgr=(TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
				// getSubscriberId may return null; getParams then writes it as the text null.
				simIMSI =phoneMgr.getSubscriberId();
				try {
					WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);  
					WifiInfo wifiInfo = wifiManager.getConnectionInfo();
					// Colons are stripped and the "mac" key is prefixed, so 00:11:22:aa:bb:cc
					// becomes mac001122aabbcc. If wifi info or its address is unavailable the
					// exception is only logged and mac_address keeps its value.
					mac_address=MAC_ADDRESS+wifiInfo.getMacAddress().replaceAll(":", "");
				} catch (Exception e) {
				    AppLog.w(CONNECT,"Permission.ACCESS_WIFI_STATE is not found or the device is Emulator, Please check it!");
				}
				try {
					ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
					NetworkInfo netWorkInfo=connManager.getActiveNetworkInfo();				
					// Non-mobile networks are reported by type name, such as wifi; mobile ones by
					// the lowercased extra info, such as an access point name.
					if(netWorkInfo!=null&&(!netWorkInfo.getTypeName().toLowerCase().equals("mobile")))
						netType = netWorkInfo.getTypeName().toLowerCase();
					else
						netType =  netWorkInfo.getExtraInfo().toLowerCase();
					Log.d(CONNECT, "The net is: " + netType);
				} catch (Exception e) {
					e.printStackTrace();
				}

				SharedPreferences settings = context.getSharedPreferences(
						PREFERENCE, Context.MODE_PRIVATE);
				TelephonyManager telephonyManager = (TelephonyManager) context
						.getSystemService(Context.TELEPHONY_SERVICE);
				if (telephonyManager != null) {
					// A null or empty id becomes "0" so the numeric parse below treats it as the
					// no-id case.
					deviceID = telephonyManager.getDeviceId();
					if (deviceID == null || deviceID.length() == 0) {
						deviceID = "0";
					}
					try {
						deviceID=deviceID.toLowerCase();
						// Only ids that parse as an int reach the branches; an id with letters, or
						// a 15-digit number beyond int range, throws NumberFormatException and is
						// kept as read.
						Integer devTag=Integer.parseInt(deviceID);
						// No usable device id and no MAC: use a stored or newly generated emulator id
						if (devTag.intValue() == 0&&mac_address.equals("")) {
							StringBuffer buff = new StringBuffer();
							buff.append("EMULATOR");
							String storeDeviceID = settings.getString(
									EMULATOR_DEVICE_ID, null);
							if (storeDeviceID == null || storeDeviceID.equals("")) {
								String baseChars = "1234567890abcdefghijklmnopqrstuvw";
								// Each of the 32 characters is picked by r % 30 with r from 0 to
								// 99, so only the first 30 of baseChars occur; after lowercasing
								// the id is "emulator" plus those 32 characters.
								for (int i = 0; i < 32; i++) {
									int r = (int) (Math.random() * 100);
									buff.append(baseChars.charAt(r % 30));
								}
								deviceID = buff.toString().toLowerCase();
								// Persisting the generated id lets later runs reuse it through the
								// stored-value branch instead of generating a new one.
								SharedPreferences.Editor editor = settings.edit();
								editor.putString(EMULATOR_DEVICE_ID, deviceID);
								editor.commit();
							} else {
								deviceID = storeDeviceID;
							}
						} else if(devTag.intValue() == 0&&mac_address!=null && !"".equals(mac_address.trim())){
							// A zero id with a non-blank MAC falls back to the prefixed MAC
							// string.
							deviceID = mac_address;
						}
					} catch (NumberFormatException nfe) {
					}
				} else {
					// Without a TelephonyManager the id is null and is sent as the text null.
					deviceID = null;
				}
				
				// Pixel size of the default display; getParams sends it only when both values are
				// positive.
				DisplayMetrics dm = new DisplayMetrics();
				WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
				wm.getDefaultDisplay().getMetrics(dm);
				deviceScreenWidth = dm.widthPixels;
				deviceScreenHeight = dm.heightPixels;
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Expects a JSON object with an integer status; only 1 counts as success, and its value field
	 * is itself a JSON string parsed again. Example:
	 * {"status":1,"value":"{\"versioncode\":\"12\",...}"} sets server_version_code to 12. A
	 * missing key or malformed JSON ends in the empty catch and returns false, possibly after some
	 * fields were already assigned.
	 */
	private boolean handleConnectResponse(String response) {
		try {
			JSONObject json = new JSONObject(response);
			if (json != null) {
				String errorNum = json.getString("status");
				if (errorNum != null) {
					int errorCode = json.getInt("status");
					if (errorCode == 1) {
						String value=json.getString("value");
						JSONObject valueJson=new JSONObject(value);
						server_version_code=Integer.parseInt( valueJson.getString("versioncode"));
						update_message=valueJson
								.getString("updatecontent");
						server_version=valueJson
								.getString("appversion");
						download_url=valueJson
								.getString("downloadurl");
						filesize=valueJson
								.getString("filesize");
						// appName is static, so the server's name replaces the resource value for
						// every instance until the next getInstance call reloads it.
						appName=valueJson
								.getString("appname");
						return true;
					}
				}
			}
		} catch (Exception e) {
		}
		return false;
	}
	


	/**
	 * Filled by handleConnectResponse and read by onPostExecute and the dialog's download button.
	 */
	private String update_message="";
	private String server_version="";
	private String download_url="";
	private String filesize="";
	private int server_version_code = 0;
	
	/**
	 * The request runs on AsyncTask's background thread; the version comparison and dialog run on
	 * the main thread.
	 */
	private class ConnectTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... params) {

			boolean returnValue = false;
			// Reads the parameter text as it is when the task runs, including any userid pair.
			String connectURLParams = urlParams.toString();
			String result = appURLConnection.connectToURL(APP_SERVICE_URL
					+ CONNECT_URL_PATH, connectURLParams);
			if (result != null) {
				returnValue = handleConnectResponse(result);
			}
			return returnValue;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			try{
				// The boolean result is not consulted: a failed parse leaves server_version_code
				// at its last value, 0 at first, so no dialog appears. showUpdate stops the dialog
				// after the user has answered once on this instance.
				if (showUpdate&&server_version_code > appVersionCode) {
					UpdateDialog();
				}
			}catch(Exception e){
				
			}
		}

	}
	private ProgressDialog prodialog; 
	/**
	 * Uses the stored context to build the dialog; errors while building or showing it are
	 * swallowed. update_message is added only when it is non-blank.
	 */
	private void UpdateDialog() {
		try {
			AlertDialog.Builder ad = new AlertDialog.Builder(context);
			ad.setTitle("新版提示");
			if (update_message != null && (!"".equals(update_message.trim())))
				ad.setMessage("有新版本(" + server_version + ")，是否下载？\n"
						+ update_message);
			else
				ad.setMessage("有新版本(" + server_version + ")，是否下载？");
			ad.setPositiveButton("下载", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The download details travel in static ApkUpdateInfo fields; the intent that
					// starts UpdateService carries no extras.
					ApkUpdateInfo.downloadURL = download_url;
					ApkUpdateInfo.packageName = clientPackage;
					ApkUpdateInfo.serverVersionName = server_version;
					ApkUpdateInfo.appName = appName;
					ApkUpdateInfo.downloadDir = "/temp/";
					ApkUpdateInfo.updateIntent = new Intent(context,
							UpdateService.class);
					context.startService(ApkUpdateInfo.updateIntent);
					
					showUpdate=false;
				}
			});
			ad.setNegativeButton("下次再说", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					
					showUpdate=false;
				}
			});

			ad.show();
		} catch (Exception e) {
		}
	}
	/**
	 * Cleared by either dialog button.
	 */
	private boolean showUpdate=true;
	
	/**
	 * Parses the text as UTF-8 bytes; any failure, including null input, returns null.
	 */
	private Document buildDocument(String xml){
		Document document = null;
		try{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			InputStream is = new ByteArrayInputStream(xml.getBytes("UTF-8"));
			DocumentBuilder documentBuilder = factory.newDocumentBuilder();
			document = documentBuilder.parse(is);
		}catch(Exception e){
		}
		return document;
	}
	
	/**
	 * Joins the node values of the first matching element's children and trims them, so children "
	 * 1.2" and " " give "1.2". Returns null when there is no such element or the joined text is
	 * empty; child elements add the text null because their node value is null.
	 */
	private String getNodeTrimValue(NodeList nodeList){
		Element element = (Element)nodeList.item(0);
		String value = "";
		if(element != null){
			NodeList itemNodeList = element.getChildNodes();
			int itemNodeSize = itemNodeList.getLength(); 
			for(int j = 0; j < itemNodeSize; j++){
				Node node = itemNodeList.item(j);
				if(node != null){
					value += node.getNodeValue();
				}
			}
			if(value == null || value.equals("")){
				value = null;
			}else{
				value = value.trim();
			}
		}else{
			value = null;
		}
		return value;
	}

	/**
	 * Clears the static singleton whenever any instance is finalized, not only the stored one.
	 */
	public void finalize() {
		appConnectInstance = null;
	}
	/**
	 * Query parameter names written by getParams.
	 */
	static final String DEVICE_PLATFORM_TYPE = "android";
	final String APP_ACT = "act";
	final String MAC_ADDRESS="mac";
	final String NET_TYPE = "net";
	final String DEVICE_SIM_IMSI = "imsi";
	final String DEVICE_ID_NAME = "udid";
	final String DEVICE_NAME = "device_name";
	final String DEVICE_TYPE_NAME = "device_type";
	final String DEVICE_OS_VERSION_NAME = "os_version";
	final String APP_VERSION_NAME = "app_version";
	final String APP_CHANNEL = "channel";
	final String APP_NAME="appname";
	final String USER_STR="userid";
	final String DEVICE_COUNTRY_CODE = "country_code";
	final String DEVICE_LANGUAGE = "language";
	static final String CURRENT_TIME = "at";
	final String PACKAGE_NAME = "package_name";
	final String BAIKE_ID = "baike_id";
	final String APP_VERSION_CODE = "version_code";
	final String DEVICE_SCREEN_WIDTH = "device_width";
	final String DEVICE_SCREEN_HEIGHT = "device_height";
	/**
	 * Parameter names written by getUrlMessagePushParams.
	 */
	private static final String MESSAGE_BAIKE_ID = "appid";
	private static final String MESSAGE_DEVICE_ID_NAME = "sid";
	private static final String MESSAGE_DEVICE_OS_VERSION_NAME = "os_version";
	private static final String MESSAGE_APP_VERSION_NAME = "app_version";
	private static final String MESSAGE_NET_TYPE = "nettype";
	private static final String MESSAGE_APP_CHANNEL = "channel";
	private static final String MESSAGE_PACKAGE_NAME = "package";
	private static final String MESSAGE_LAST_ID = "lastid";
	static final String NOTIFY_ID="nyid";
	static final String PRIMARY_COLOR = "PrimaryColor";
	/**
	 * SharedPreferences file and key under which the generated emulator id is kept.
	 */
	static final String PREFERENCE = "appPrefrences";
	static final String EMULATOR_DEVICE_ID = "emulatorDeviceId";
	/**
	 * Set by initMetaData; null values are possible for simIMSI.
	 */
	private String simIMSI = "";
	private String netType ="";
	private String mac_address="";
	

	
	


	/**
	 * Returns the MD5 digest as 32 lowercase hex characters, or an empty string if the digest
	 * cannot be computed.
	 */
	private String toMD5(byte[] input) {
		String md5Result = "";		
		try{
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.reset();
			md.update(input);
			byte[] result = md.digest();
			md5Result = toHexString(result, "");
		}catch(Exception e){
			e.printStackTrace();
		}		
		return md5Result;
	}
	
	/**
	 * Masking with 0xFF makes negative bytes print as two digits, so byte -1 gives ff, and single
	 * digits are zero-padded, so 10 gives 0a. The separator follows every byte, including the
	 * last.
	 */
	private String toHexString(byte[] bytes, String separator) {
		StringBuilder hexString = new StringBuilder();
		for (byte b : bytes) {
			String hex = Integer.toHexString(0xFF & b);
			if (hex.length() == 1) 
				hexString.append('0');
			hexString.append(hex).append(separator);
		}
		return hexString.toString();
	}

	/**
	 * The buffer is cleared first, so repeated calls do not pile up pairs; the result always ends
	 * with '&' and has spaces turned into %20.
	 */
	public String getUrlMessagePushParams(){
		urlMessagePushParams.setLength(0);
		urlMessagePushParams.append(MESSAGE_BAIKE_ID).append("=").append(baike_id).append("&");
		urlMessagePushParams.append(MESSAGE_PACKAGE_NAME).append("=").append(clientPackage).append("&");
		urlMessagePushParams.append(MESSAGE_NET_TYPE).append("=").append(netType).append("&");
		urlMessagePushParams.append(MESSAGE_DEVICE_ID_NAME).append("=").append(deviceID).append("&");
		urlMessagePushParams.append(MESSAGE_APP_CHANNEL).append("=").append(channel).append("&");
		urlMessagePushParams.append(MESSAGE_DEVICE_OS_VERSION_NAME).append("=")
				.append(deviceOSVersion).append("&");
		urlMessagePushParams.append(MESSAGE_APP_VERSION_NAME).append("=").append(appVersion).append("&");
		return urlMessagePushParams.toString().replaceAll(" ", "%20");
	}
}
