/*
 * Builds GET URLs for a knowledge site's API, fetches them through CommonTool.getDataFromUrl, and
 * turns the JSON replies into model objects for Q&A questions, answers, comments, push messages,
 * articles and share posts. The fetch methods return the raw reply string, and a caller passes
 * that string to the matching parse method. Most parsers require "status" == 1 before reading a
 * list under "value". They return an empty list when the status differs and null when any
 * JSONException is thrown. Two static fields hold state between calls: answer_total, set while
 * parsing question lists, and appVersionCode, set while checking for updates.
 */
package com.welnetro.androidbaike.tool;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.vallavex.xinjiang.R;
import com.welnetro.androidbaike.model.Advertising;
import com.welnetro.androidbaike.model.Article;
import com.welnetro.androidbaike.model.ShaiwuMsg;
import com.welnetro.androidbaike.model.WendaAnswer;
import com.welnetro.androidbaike.model.WendaComment;
import com.welnetro.androidbaike.model.WendaQuestion;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 拼出接口URL并请求数据，把得到的Json格式的数据转换成应用程序可以直接使用的格式
 */
public class DealDataTool {
	
	/**
	 * Written by getBaikeWendaQuestionListFromJsonData on every parse that reaches "value", so it
	 * holds only the total from the most recent such parse. It is reset to 0 when "answer_total"
	 * is missing or not numeric, and must be read after that parse.
	 */
	public static int answer_total=0;

	/**
	 * Filled only in checkUpdateByManual, just before it is appended as the versioncode parameter.
	 */
	private static int appVersionCode;	//应用版本号
	
	/**
	 * 拼出问答问题列表的URL，同时发送网络请求得到JSON数据
	 * @param activity
	 * @param pageNow
	 * @param pageSize
	 * @param baikeId
	 * @return JSON格式的问答问题列表数据
	 */
	public static String getBaikeWendaQuestionListJsonData(Activity activity, int pageNow, int pageSize, int baikeId){
		//得到URL
		StringBuffer sbURL = new StringBuffer("");
		// The int parameters below are appended as-is, since their decimal form needs no URL
		// encoding.
		sbURL.append("http://www1.knowledge-site.example/api.php?m=ask&a=question_list&datatype=json");
		sbURL.append("&baikeid="+baikeId);
		sbURL.append("&count="+pageSize);
		sbURL.append("&page="+pageNow);

		//发送网络请求，通过URL得到JSON数据
		String jsonWendaQuestionListData = CommonTool.getDataFromUrl(sbURL.toString(), activity);
		// The reply is returned without checks. A marker such as "NETWORK_ERROR" (see
		// getSiteArtListData) is not a JSON object, so the question parser would throw on it and
		// return null.
		return jsonWendaQuestionListData;
	}
	
	/**
	 * 把问答问题列表的json数据转换为List<WendaQuestion>格式
	 * @param jsonQuestionListData
	 * @return 问答问题列表
	 */
	public static List<WendaQuestion> getBaikeWendaQuestionListFromJsonData(String jsonQuestionListData){
		List<WendaQuestion> lstQuestion = null;
		try {
			// The list is created before parsing, so a reply with status other than 1 gives an
			// empty list, while a parse failure gives null; callers can tell the two apart.
			lstQuestion = new ArrayList<WendaQuestion>();
			JSONObject jsonQuestionListObj = new JSONObject(jsonQuestionListData);
			// getString throws when the key is absent, so a reply without "msg" sends the whole
			// method to the catch and yields null.
			String msg = jsonQuestionListObj.getString("msg");		//得到msg字段
			int status = jsonQuestionListObj.getInt("status");		//得到status字段
			if (status==1) {						//status=1表示OK
				// getJSONObject throws instead of returning null when "value" is missing, so that
				// case also ends in a null result.
				JSONObject jsonValue = jsonQuestionListObj.getJSONObject("value");
				if(jsonValue!=null){
					try {
						// This inner catch keeps a bad total from aborting the list: "12" gives
						// 12, while "abc" or a missing key gives 0.
						String answer_totalString = jsonValue.getString("answer_total");		//得到answer_total字段
						answer_total = Integer.parseInt(answer_totalString);
					} catch (Exception e) {
						answer_total = 0;
					}
					// "list" is required; if it is missing, the outer catch discards everything
					// parsed so far.
					JSONArray jaQuestionList = jsonValue.getJSONArray("list");
					int jaQuestionListLength = (jaQuestionList == null ? 0 : jaQuestionList.length());
					if (jaQuestionListLength > 0) {
						for (int i = 0; i < jaQuestionListLength; i++) {
							JSONObject jsonMyFocusBaikeObj = jaQuestionList.getJSONObject(i);
							if (jsonMyFocusBaikeObj != null) {
								WendaQuestion wq = new WendaQuestion();
								// Every field read with getInt/getString is mandatory. One missing
								// or mistyped field in any item throws and turns the whole result
								// into null, not just that item.
								wq.id = jsonMyFocusBaikeObj.getInt("id");
								wq.question = jsonMyFocusBaikeObj.getString("question");
								wq.usernick = jsonMyFocusBaikeObj.getString("usernick");
								wq.question_time = jsonMyFocusBaikeObj.getString("question_time");
								wq.reply_total = jsonMyFocusBaikeObj.getInt("reply_total");
								wq.accept_total = jsonMyFocusBaikeObj.getInt("accept_total");
								wq.referer = jsonMyFocusBaikeObj.getString("referer");
								wq.sid = jsonMyFocusBaikeObj.getString("sid");
								// Example: tags "a, b" splits on "," into "a" and " b", and each
								// is trimmed into its own map under key "TAG". When tags is empty,
								// wq.tags is left unset.
								if(!TextUtils.isEmpty(jsonMyFocusBaikeObj.getString("tags"))){
									String[] tags = TextUtils.split(jsonMyFocusBaikeObj.getString("tags"), ",");
									if(tags.length>0){
										List<Map<String, String>> lstTags = new ArrayList<Map<String,String>>();
										for(int j=0, n=tags.length;j<n;j++){
											Map<String, String> m = new HashMap<String, String>();
											m.put("TAG", tags[j].trim());
											lstTags.add(m);
										}
										wq.tags = lstTags;
									}
								}
								lstQuestion.add(wq);
							}
						}
					}
				}
			}
		} catch (JSONException e) {
			Log.e(DealDataTool.class.getName(), e.getMessage(), e);
			// On any JSON failure the partly filled list is dropped, so callers never see a
			// half-parsed page.
			lstQuestion = null;
		}
		return lstQuestion;
	}
	
	/**
	 * 拼出tag问答问题列表的URL，同时发送网络请求得到JSON数据
	 * @param activity
	 * @param pageNow
	 * @param tag
	 * @return JSON格式的tag问答问题列表数据
	 */
	public static String getBaikeWendaQuestionTagListJsonData(Activity activity, int pageNow, String tag){
		//得到URL
		StringBuffer sbURL = new StringBuffer("");
		// The page size comes from a string resource and is parsed as an int. A non-numeric
		// resource value throws NumberFormatException out of this method.
		int page_per_count = Integer.parseInt(activity.getString(R.string.wenda_question_list_per_count));
		sbURL.append("http://www1.knowledge-site.example/api.php?m=ask&a=tag_question_list&datatype=json");
		// The one-argument URLEncoder.encode uses the platform default charset. Non-ASCII tag text
		// becomes percent-encoded, and spaces become "+".
		sbURL.append("&tag="+URLEncoder.encode(tag));
		sbURL.append("&count="+page_per_count);
		sbURL.append("&page="+pageNow);

		//发送网络请求，通过URL得到JSON数据
		String jsonWendaQuestionListData = CommonTool.getDataFromUrl(sbURL.toString(), activity);
		return jsonWendaQuestionListData;
	}
	
	/**
	 * 拼出问题的回复列表的URL，同时发送网络请求得到JSON数据
	 * @param activity
	 * @param pageNow
	 * @param questionId
	 * @return JSON格式的问题的回复列表数据
	 */
	public static String getBaikeWendaAnswerListJsonData(Activity activity, int pageNow, int questionId){
		//得到URL
		StringBuffer sbURL = new StringBuffer("");
		// As with the tag list, the answer page size is read from a resource rather than passed
		// in.
		int page_per_count = Integer.parseInt(activity.getString(R.string.wenda_answer_list_per_count));
		sbURL.append("http://www1.knowledge-site.example/api.php?m=ask&a=answered_list&datatype=json");
		sbURL.append("&questionid="+questionId);
		sbURL.append("&count="+page_per_count);
		sbURL.append("&page="+pageNow);

		//发送网络请求，通过URL得到JSON数据
		String jsonWendaQuestionListData = CommonTool.getDataFromUrl(sbURL.toString(), activity);
		return jsonWendaQuestionListData;
	}
	
	/**
	 * 加载第一页时，把问题的回复列表的json数据转换为List<WendaAnswer>格式
	 * @param jsonAnswerListData
	 * @return 问题的回复列表
	 */
	public static List<WendaAnswer> getBaikeWendaAnswerPageOneListFromJsonData(String jsonAnswerListData){
		List<WendaAnswer> lstAnswer = null;
		try {
			// Reads the reply shape where "value" is an object whose "answerlist" holds the array.
			// getBaikeWendaAnswerListFromJsonData expects the array directly under "value"; each
			// parser throws and returns null on the other's shape.
			lstAnswer = new ArrayList<WendaAnswer>();
			JSONObject jsonAnswerListObj = new JSONObject(jsonAnswerListData);
			String msg = jsonAnswerListObj.getString("msg");		//得到msg字段
			int status = jsonAnswerListObj.getInt("status");		//得到status字段
			if (status==1) {						//status=1表示OK
				JSONObject jsonValue = jsonAnswerListObj.getJSONObject("value");
				if(jsonValue!=null){
					JSONArray jaQuestionList = jsonValue.getJSONArray("answerlist");
					if(jaQuestionList!=null){
						int jaQuestionListLength = (jaQuestionList == null ? 0 : jaQuestionList.length());
						if (jaQuestionListLength > 0) {
							for (int i = 0; i < jaQuestionListLength; i++) {
								JSONObject jsonMyFocusBaikeObj = jaQuestionList.getJSONObject(i);
								if (jsonMyFocusBaikeObj != null) {
									WendaAnswer wa = new WendaAnswer();
									// The field mapping is the same as in
									// getBaikeWendaAnswerListFromJsonData, so any change to
									// WendaAnswer parsing must be made in both places.
									wa.answer_id = jsonMyFocusBaikeObj.getInt("answer_id");
									wa.answer = jsonMyFocusBaikeObj.getString("answer");
									wa.answer_nick = jsonMyFocusBaikeObj.getString("answer_nick");
									wa.answer_time = jsonMyFocusBaikeObj.getString("answer_time");
									wa.accept_state = jsonMyFocusBaikeObj.getInt("accept_state");
									wa.vote_total = jsonMyFocusBaikeObj.getInt("vote_total");
									wa.comment_total = jsonMyFocusBaikeObj.getInt("comment_total");
									wa.referer = jsonMyFocusBaikeObj.getString("referer");
									wa.sid = jsonMyFocusBaikeObj.getString("sid");
									lstAnswer.add(wa);
								}
							}
						}
					}
				}
			}
		} catch (JSONException e) {
			Log.e(DealDataTool.class.getName(), e.getMessage(), e);
			lstAnswer = null;
		}
		return lstAnswer;
	}

	/**
	 * 把问题的回复列表的json数据转换为List<WendaAnswer>格式
	 * @param jsonAnswerListData
	 * @return 问题的回复列表
	 */
	public static List<WendaAnswer> getBaikeWendaAnswerListFromJsonData(String jsonAnswerListData){
		List<WendaAnswer> lstAnswer = null;
		try {
			lstAnswer = new ArrayList<WendaAnswer>();
			JSONObject jsonAnswerListObj = new JSONObject(jsonAnswerListData);
			String msg = jsonAnswerListObj.getString("msg");		//得到msg字段
			int status = jsonAnswerListObj.getInt("status");		//得到status字段
			if (status==1) {						//status=1表示OK
				// If "value" is an object here, for example a first-page reply, getJSONArray
				// throws and the method returns null.
				JSONArray jaQuestionList = jsonAnswerListObj.getJSONArray("value");
				if(jaQuestionList!=null){
					int jaQuestionListLength = (jaQuestionList == null ? 0 : jaQuestionList.length());
					if (jaQuestionListLength > 0) {
						for (int i = 0; i < jaQuestionListLength; i++) {
							JSONObject jsonMyFocusBaikeObj = jaQuestionList.getJSONObject(i);
							if (jsonMyFocusBaikeObj != null) {
								WendaAnswer wa = new WendaAnswer();
								wa.answer_id = jsonMyFocusBaikeObj.getInt("answer_id");
								wa.answer = jsonMyFocusBaikeObj.getString("answer");
								wa.answer_nick = jsonMyFocusBaikeObj.getString("answer_nick");
								wa.answer_time = jsonMyFocusBaikeObj.getString("answer_time");
								wa.accept_state = jsonMyFocusBaikeObj.getInt("accept_state");
								wa.vote_total = jsonMyFocusBaikeObj.getInt("vote_total");
								wa.comment_total = jsonMyFocusBaikeObj.getInt("comment_total");
								wa.referer = jsonMyFocusBaikeObj.getString("referer");
								wa.sid = jsonMyFocusBaikeObj.getString("sid");
								lstAnswer.add(wa);
							}
						}
					}
				}
			}
		} catch (JSONException e) {
			Log.e(DealDataTool.class.getName(), e.getMessage(), e);
			lstAnswer = null;
		}
		return lstAnswer;
	}
	
	/**
	 * 拼出回复的点评列表的URL，同时发送网络请求得到JSON数据
	 * @param activity
	 * @param pageNow
	 * @param pageSize
	 * @param answerId
	 * @return JSON格式的回复的点评列表数据
	 */
	public static String getBaikeWendaCommentListJsonData(Activity activity, int pageNow, int pageSize, int answerId){
		//得到URL
		StringBuffer sbURL = new StringBuffer("");
		// Comments are requested per answer id. The page size is passed in by the caller, unlike
		// the question-tag and answer lists.
		sbURL.append("http://www1.knowledge-site.example/api.php?m=ask&a=answer_comment_list&datatype=json");
		sbURL.append("&answerid="+answerId);
		sbURL.append("&count="+pageSize);
		sbURL.append("&page="+pageNow);

		//发送网络请求，通过URL得到JSON数据
		String jsonWendaQuestionListData = CommonTool.getDataFromUrl(sbURL.toString(), activity);
		return jsonWendaQuestionListData;
	}
	
	/**
	 * 把回复的点评列表的json数据转换为List<WendaComment>格式
	 * @param jsonCommentListData
	 * @return 回复的点评列表
	 */
	public static List<WendaComment> getBaikeWendaCommentListFromJsonData(String jsonCommentListData){
		List<WendaComment> lstComment = null;
		try {
			lstComment = new ArrayList<WendaComment>();
			JSONObject jsonCommentListObj = new JSONObject(jsonCommentListData);
			String msg = jsonCommentListObj.getString("msg");		//得到msg字段
			int status = jsonCommentListObj.getInt("status");		//得到status字段
			if (status==1) {						//status=1表示OK
				// Comment replies put the array directly under "value", with no wrapping object.
				JSONArray jaCommentList = jsonCommentListObj.getJSONArray("value");
				int jaCommentListLength = (jaCommentList == null ? 0 : jaCommentList.length());
				if (jaCommentListLength > 0) {
					for (int i = 0; i < jaCommentListLength; i++) {
						JSONObject jsonCommentObj = jaCommentList.getJSONObject(i);
						if (jsonCommentObj != null) {
							WendaComment wc = new WendaComment();
							// All six fields are required. One bad comment makes the method return
							// null for the whole page.
							wc.id = jsonCommentObj.getInt("id");
							wc.comment = jsonCommentObj.getString("comment");
							wc.usernick = jsonCommentObj.getString("usernick");
							wc.comment_time = jsonCommentObj.getString("comment_time");
							wc.referer = jsonCommentObj.getString("referer");
							wc.sid = jsonCommentObj.getString("sid");
							lstComment.add(wc);
						}
					}
				}
			}
		} catch (JSONException e) {
			Log.e(DealDataTool.class.getName(), e.getMessage(), e);
			lstComment = null;
		}
		return lstComment;
	}

	/**
	 * 从server端获取广告消息
	 * @param context
	 * @param lastid
	 * @return 广告消息JSON格式的数据
	 */
	public static String getAdvertisingMessageJsonData(Context context, int lastid) {
		//得到URL
		StringBuffer sbURL = new StringBuffer("");
		// The base URL already ends with "&", so lastid is appended without another separator.
		sbURL.append("http://www1.knowledge-site.example/api.php?m=tuisong&a=main&datatype=json&");
		sbURL.append("lastid="+lastid);

		//发送网络请求，通过URL得到JSON数据
		String jsonAdvertisingMessageData = CommonTool.getDataFromUrl(sbURL.toString(), context);
		return jsonAdvertisingMessageData;
	}
	
	/**
	 * 把广告消息的json数据转换为List<Advertising>格式
	 * @param jsonAdvertisingJsonData
	 * @return 广告活动信息
	 */
	public static List<Advertising> getAdvertisingFromJsonData(String jsonAdvertisingJsonData){
		List<Advertising> lstAdvertising = null;
		try {
			lstAdvertising = new ArrayList<Advertising>();
			JSONObject jsonAdvertisingObj = new JSONObject(jsonAdvertisingJsonData);
			String msg = jsonAdvertisingObj.getString("msg");		//得到msg字段
			int status = jsonAdvertisingObj.getInt("status");		//得到status字段
			if (status==1) {						//status=1表示OK
				// Messages are an array directly under "value"; an empty array yields an empty
				// list.
				JSONArray jajsonAdvertisingObjList = jsonAdvertisingObj.getJSONArray("value");
				int jaAdvertisingListLength = (jajsonAdvertisingObjList == null ? 0 : jajsonAdvertisingObjList.length());
				if (jaAdvertisingListLength > 0) {
					for (int i = 0; i < jaAdvertisingListLength; i++) {
						JSONObject jsonjsonAdvertisingObj = jajsonAdvertisingObjList.getJSONObject(i);
						if (jsonjsonAdvertisingObj != null) {
							Advertising advertising = new Advertising();
							// id, appid and order_id are read as strings. org.json's getString
							// also accepts numeric JSON values and returns their text, while type
							// must convert to an int.
							advertising.id = jsonjsonAdvertisingObj.getString("id");
							advertising.appid = jsonjsonAdvertisingObj.getString("appid");
							advertising.packagename = jsonjsonAdvertisingObj.getString("packagename");
							advertising.title = jsonjsonAdvertisingObj.getString("title");
							advertising.message = jsonjsonAdvertisingObj.getString("message");
							advertising.type = jsonjsonAdvertisingObj.getInt("type");
							advertising.action = jsonjsonAdvertisingObj.getString("action");
							advertising.order_id = jsonjsonAdvertisingObj.getString("order_id");
							advertising.action_parameter = jsonjsonAdvertisingObj.getString("action_parameter");
							lstAdvertising.add(advertising);
						}
					}
				}
			}
		} catch (JSONException e) {
			Log.e(DealDataTool.class.getName(), e.getMessage(), e);
			lstAdvertising = null;
		}
		return lstAdvertising;
	}
	
	/**
	 * 发送网络请求，统计下载次数
	 * @param context
	 * @param advertising
	 * @return 统计接口返回的数据
	 */
	public static String statisticsDownLoadApp(Context context, Advertising advertising){
		//得到URL
		StringBuffer sbURL = new StringBuffer("");
		// Fixed query parameters come first, then name and url from the message's title and
		// action.
		sbURL.append("http://appserver.knowledge-site.example/appcount.do?action=add&os=android&referer=xbkmsg&return=2");
		String name = advertising.title;
		String url = advertising.action;
		try {
			// UTF-8 encoding lets a title such as "A B" travel as "A+B", and keeps "&" or "="
			// inside the action URL from splitting the query.
			name = URLEncoder.encode(name, "UTF-8");
			url = URLEncoder.encode(url, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// If encoding fails, the raw title and action are sent unencoded instead.
			name = advertising.title;
			url = advertising.action;
			e.printStackTrace();
		}
		sbURL.append("&name="+name);
		sbURL.append("&url="+url);
		
		// The statistics reply is returned unchecked for the caller to inspect.
		String jsonStatisticsDownLoadAppData = CommonTool.getDataFromUrl(sbURL.toString(), context);
		return jsonStatisticsDownLoadAppData;
	}
	
	/**
	 * 组织要从服务器端获取json格式数据的接口的URL
	 * 
	 * @param iUrlFlag 是哪个url？ 1：获取百科分类列表；	2：获取文章列表；	3：获取文章详情数据
	 * @param strParam 其他参数
	 * @return 组合后的URL
	 */
	public static String getSiteIntefaceURL(int iUrlFlag, String strParam){
		String fullUrl = null;
		// Flags other than 1, 2 and 3 leave fullUrl null, so callers must handle a null URL.
		switch (iUrlFlag) {
		case 1: // 获取百科分类列表
			fullUrl = "http://www1.knowledge-site.example/api.php?m=category&datatype=json&a=list&" + strParam;
			break;
		case 2: // 获取文章列表
			
			// The checks run in order. "category_id=5&page=1" takes the first branch. A param
			// containing "ids" gets no URL. "a=hot&count=10" has "hot" at index 2 and gets a URL
			// without its own a= part, so strParam supplies the action. A param starting with
			// "hot" (index 0) falls through to a=new.
			if(TextUtils.indexOf(strParam, "category_id")>=0)
				fullUrl = "http://www1.knowledge-site.example/api.php?datatype=json&m=article&a=list&" + strParam;
			else if(TextUtils.indexOf(strParam, "ids")>=0)
				fullUrl = null;
			else if(TextUtils.indexOf(strParam, "hot")>0)
				fullUrl = "http://www1.knowledge-site.example/api.php?datatype=json&m=article&" + strParam;
			else
				fullUrl = "http://www1.knowledge-site.example/api.php?datatype=json&m=article&a=new&" + strParam;
			break;
			
		case 3: // 获取文章详情数据
			// strParam must carry the article identifier, because nothing is added here beyond the
			// action.
			fullUrl = "http://www1.knowledge-site.example/api.php?datatype=json&m=article&a=view&" + strParam;
			break;
		default:
			break;
		}
		return fullUrl;
	}

	/**
	 * 把文章列表的json数据转换为文章List
	 * 
	 * @param jsonArtListData
	 * @return 解析得到的文章List，网络错误、解析失败或没有文章时为null
	 */
	public static ArrayList<Article> getSiteArtListData(String jsonArtListData) {
		ArrayList<Article> artListData = null;
		// The two marker strings returned on network failure are mapped to null before any JSON
		// parsing is tried.
		if(jsonArtListData != null && (TextUtils.equals(jsonArtListData, "NETWORK_ERROR")
				|| TextUtils.equals(jsonArtListData, "NETWORK_NOT_CONNECT"))){
			artListData = null;
		} else {
			JSONArray jaArtList = null;
			JSONObject jsonArtListObject = null;
			// A null input skips parsing, leaves the object null and so yields a null list.
			if (jsonArtListData != null) {
				try {
					jsonArtListObject = new JSONObject(jsonArtListData);
				} catch (JSONException e) {
					// Errors in this method are logged under CommonTool's class name, not
					// DealDataTool's, which matters when filtering logs.
					Log.e(CommonTool.class.getName(), e.getMessage(), e);
					Log.e(CommonTool.class.getName(), "ArticleList JSONData Parse Error: " + jsonArtListData);
					return null;
				}
			}
			// JSONObject解析文章List
			if (jsonArtListObject == null) {
				artListData = null;
			} else {
				try {
					// Unlike the other parsers, this one does not check status. "value" must
					// exist, and "articlelist" counts as absent when it is JSON null or the
					// literal text "null".
					jsonArtListObject = jsonArtListObject.getJSONObject("value");
					if(!jsonArtListObject.isNull("articlelist") && !TextUtils.equals("null", jsonArtListObject.getString("articlelist"))){
						jaArtList = jsonArtListObject.getJSONArray("articlelist");
					}
				} catch (JSONException e) {
					Log.e(CommonTool.class.getName(), e.getMessage(), e);
					return null;
				}

				// A missing or empty article array leaves the result null, not an empty list; this
				// differs from the Q&A parsers.
				if (jaArtList != null && jaArtList.length() > 0) {
					artListData = new ArrayList<Article>();
					int nLength = jaArtList.length();

					for (int nIndex = 0; nIndex < nLength; nIndex++) {
						int art_id;
						String art_title;
						String art_summary;
						String art_image_url;
						try {
							JSONObject joArt = (JSONObject) jaArtList.get(nIndex);
							art_id = joArt.getInt("id");
							art_title = joArt.getString("title");
							art_summary = joArt.getString("summary");
							art_image_url = joArt.getString("image_url");

						} catch (JSONException e) {
							// One article with a missing id, title, summary or image_url discards
							// every article already collected.
							Log.e(CommonTool.class.getName(), e.getMessage(), e);
							artListData = null;
							return artListData;
						}

						// Fields are copied only after all four reads succeed, so no partly filled
						// Article is ever added.
						Article art = new Article();
						art.setArt_id(art_id);
						art.setArt_title(art_title);
						art.setArt_summary(art_summary);
						art.setArt_image_url(art_image_url);

						artListData.add(art);
					}
				}
			}
		}
		return artListData;
	}
	
	/**
	 * 把秀秀列表的json数据转换为List<ShaiwuMsg>格式
	 * @param jsonShaiwuListData
	 * @return 秀秀列表
	 */
	public static List<ShaiwuMsg> getBaikeShaiwuListFromJsonData(String jsonShaiwuListData){
		List<ShaiwuMsg> lstShaiwu = null;
		try {
			lstShaiwu = new ArrayList<ShaiwuMsg>();
			JSONObject jsonShaiwuListObj = new JSONObject(jsonShaiwuListData);
			String msg = jsonShaiwuListObj.getString("msg");		//得到msg字段
			int status = jsonShaiwuListObj.getInt("status");		//得到status字段
			if (status==1) {										//status=1表示OK
				// Share posts sit in "value" as an object whose "result" key holds the array.
				JSONObject jsShaiwuList = jsonShaiwuListObj.getJSONObject("value");
				if(jsShaiwuList!=null){
					JSONArray jaShaiwuList = jsShaiwuList.getJSONArray("result");
					int jaShaiwuListLength = (jaShaiwuList == null ? 0 : jaShaiwuList.length());
					if (jaShaiwuListLength > 0) {
						for (int i = 0; i < jaShaiwuListLength; i++) {
							JSONObject jsonShaiwuObj = jaShaiwuList.getJSONObject(i);
							if (jsonShaiwuObj != null) {
								ShaiwuMsg sm = new ShaiwuMsg();
								sm.msgid = jsonShaiwuObj.getInt("msgid");
								// uid is read as a long, so ids beyond the int range are kept
								// intact.
								sm.uid = jsonShaiwuObj.getLong("uid");
								// nick and user_pic are optional. isNull is true for a missing key
								// or JSON null, and such fields keep their default. Every other
								// field is required and fails the whole list when absent.
								if(!jsonShaiwuObj.isNull("nick"))
									sm.nick = jsonShaiwuObj.getString("nick");
								sm.time = jsonShaiwuObj.getString("time");
								sm.desc = jsonShaiwuObj.getString("description");
								sm.fav_count = jsonShaiwuObj.getInt("fav_count");
								sm.share_count = jsonShaiwuObj.getInt("share_count");
								sm.shaiwu_pic_url = jsonShaiwuObj.getString("pic_url");
								if(!jsonShaiwuObj.isNull("user_pic"))
									sm.user_pic = jsonShaiwuObj.getString("user_pic");
								sm.source_url = jsonShaiwuObj.getString("source_url");
								sm.taobao_price = jsonShaiwuObj.getString("taobao_price");
								sm.taobao_url = jsonShaiwuObj.getString("taobao_url");
								lstShaiwu.add(sm);
							}
						}
					}
				}
			}
		} catch (JSONException e) {
			Log.e(DealDataTool.class.getName(), e.getMessage(), e);
			lstShaiwu = null;
		}
		return lstShaiwu;
	}
	
	/**
	 *  发http请求，获取我关注的百科的个数
	 * @param context
	 * @return 我关注的百科的个数的json字符串
	 */
	public static String getMyFocusBaikesCount(Context context){
		
		//得到URL
		StringBuffer sbURL = new StringBuffer("");
		// The URL is built only for a logged-in user. Otherwise an empty string is passed to
		// getDataFromUrl.
		if(CommonTool.isLogin(context)){
			sbURL.append("http://www1.knowledge-site.example/api.php?m=baike_apple&a=attention_count&datatype=json");
			// The user id comes from the stored global "User"/"userId" value and is appended
			// unencoded.
			sbURL.append("&userid="+CommonTool.getGlobal("User", "userId", context));
		}

		String jsonMyFocusBaikesCountJson =  CommonTool.getDataFromUrl(sbURL.toString(), context);
		
		// An empty or null reply is turned into null, so callers get either the raw JSON body or
		// null.
		if(jsonMyFocusBaikesCountJson==null || "".equals(jsonMyFocusBaikesCountJson))
			return null;
		
		// A non-null result from dealNetworkError marks the reply as a network failure, and that
		// also maps to null.
		if(CommonTool.dealNetworkError(jsonMyFocusBaikesCountJson)!=null)
			return null;
		
		return jsonMyFocusBaikesCountJson;
	}
	
	/**
	 * 检查更新
	 * @param context
	 * @return 更新信息的json字符串
	 */
	public static String checkUpdateByManual(Context context) {
		// The base URL contains "?&", and the parameters below each start with "&".
		String URL_CHECK_UPDATE_MANUAL = "http://appserver.knowledge-site.example/appupdate.do?&datatype=json";
		//检查更新使用，获取版本号等信息
		PackageManager manager = context.getPackageManager();
		PackageInfo packageInfo = null;
        try {
            // Flags 0 request only basic package info, which is enough to read versionCode.
            packageInfo = manager.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The installed version code is saved in the static field and then sent, letting the
        // server compare it against the latest release.
        appVersionCode = packageInfo.versionCode;
        
        //得到URL
        StringBuffer sbURL = new StringBuffer("");
		sbURL.append(URL_CHECK_UPDATE_MANUAL);
		sbURL.append("&packagename="+context.getPackageName());
		// The channel comes from a string resource and is appended unencoded. The package name is
		// appended the same way.
		sbURL.append("&channel="+context.getString(R.string.channel));
		sbURL.append("&versioncode="+appVersionCode);
		sbURL.append("&os="+"android");

		//发送网络请求，通过URL得到JSON数据
        String jsoncheckUpdateeData = CommonTool.getDataFromUrl(sbURL.toString(), context);
		// The update reply is returned unchecked, including any network error marker the fetch
		// produced.
		return jsoncheckUpdateeData;
	}
}
