/*
 * Shows one question thread as a pull-to-refresh list whose first row is the question and whose
 * later rows are answers, plus a reply box for posting a new answer. reloadUI resets the page
 * counter to 1 and calls onPageChanging, which starts a LoadAnswerListDataTask. The task's
 * background step calls getData, which stores the raw response in mWendaAnswerListJsonData. Its UI
 * step reads that same field, through dealAnswerTotal on page 1, to build the question row before
 * appending the answers. Posting runs on a plain thread and reports back through handler, which on
 * success hides the reply box and reloads.
 */
package com.welnetro.androidbaike.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.vallavex.xinjiang.R;
import com.welnetro.androidbaike.adapter.WendaAnswerListAdapter;
import com.welnetro.androidbaike.model.ListItemModel;
import com.welnetro.androidbaike.model.WendaAnswer;
import com.welnetro.androidbaike.model.WendaQuestion;
import com.welnetro.androidbaike.tool.CommonTool;
import com.welnetro.androidbaike.tool.DealDataTool;
import com.welnetro.androidbaike.tool.WeakAsyncTask;
import com.welnetro.androidbaike.view.PullToRefreshBase;
import com.welnetro.androidbaike.view.PullToRefreshListView;
import com.mobclick.android.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class WendaAnswerListActivity extends Activity {
	/**
	 * Passed to checkNetWorkStatus; a RESULT_OK coming back with this code triggers reloadUI in
	 * onActivityResult.
	 */
	final int mRequestCode = 40002;
	private int mPagePerCount;
	protected String mCookieHDUserValue;
	/**
	 * True for a top pull or reload and false for a bottom pull; it only picks which retry hint
	 * the network-error toast shows.
	 */
	protected boolean mIsRefresh;
	/**
	 * Next page to fetch: reloadUI resets it to 1, and doInBackground increments it only after a
	 * page that returned rows.
	 */
	private int mPageIndexGlobal;
	private WendaAnswerListAdapter mAdapter;
	public int mItemId = 0;
	public int mQuestionId = 0;
	private int mReplyTotal = 0;
	private int mAcceptTotal = 0;
	private WendaQuestion mWendaQuestion = null;
	/**
	 * Written by getData on the task's worker thread, then read on the UI thread by onPostExecute
	 * and dealAnswerTotal, so the two always see the response of the latest fetch.
	 */
	private String mWendaAnswerListJsonData;
	/**
	 * Backing list shared with mAdapter; after page 1 loads, index 0 is the question row
	 * (item_type 0) and every later row is an answer (item_type 1).
	 */
	List<ListItemModel> mWendaAnswerListItemData;
	private static class LoadAnswerListDataTask extends WeakAsyncTask<Integer, Integer, ArrayList<ListItemModel>, 
		WendaAnswerListActivity> {
		protected int pageIndex;
        protected WeakReference<PullToRefreshListView> mPullToRefreshListView;
        protected int pageSize;
		public LoadAnswerListDataTask(WendaAnswerListActivity target) {
			super(target);
		}

		@Override
		protected ArrayList<ListItemModel> doInBackground(WendaAnswerListActivity target, Integer... params) {
			// The params arrive as (page size, page index), the order onPageChanging passes to
			// execute.
			pageSize = params[0];
			pageIndex = params[1];
			ArrayList<ListItemModel> limList = target.getData(pageIndex, pageSize);
			// An empty page leaves the counter alone, so the next bottom pull asks for the same
			// page again; for example, page 2 with 10 rows moves it to 3, and a rowless page 3
			// keeps it at 3.
			if (limList != null && limList.size() > 0) {
				target.mPageIndexGlobal++;
			}
			return limList;
		}
		
		@Override 
		protected void onPostExecute(WendaAnswerListActivity target, ArrayList<ListItemModel> limList) {
			// The list view is looked up again from the activity on each completion rather than
			// kept from an earlier lookup.
			mPullToRefreshListView = new WeakReference<PullToRefreshListView>((PullToRefreshListView)target.findViewById(R.id.listview_answer_list));
			if (mPullToRefreshListView != null) {
				PullToRefreshListView ptrlv = mPullToRefreshListView.get();
				if (ptrlv != null) {
					// The spinner is stopped first so that it ends on every path below, including
					// the error toasts and the early return.
					ptrlv.onRefreshComplete();
					// A non-null tip means the stored response was a network failure, and the
					// toast then adds a hint matching the gesture that started the load.
					String info_tip = CommonTool.dealNetworkError(target.mWendaAnswerListJsonData);
					if(info_tip != null){
						if (!target.mIsRefresh) {
							CommonTool.showToastTip(target, info_tip + "，请稍后上拉加载更多重试");
						} else {
							CommonTool.showToastTip(target, info_tip + "，请稍后下拉刷新重试");
						}
					}else{
						// Page 1 rebuilds the whole list: it parses the question from this same
						// response, clears the old rows, and puts the header at index 0.
						if(pageIndex == 1){
							target.dealAnswerTotal();
							// Stays null only when no response has ever parsed; dealAnswerTotal
							// keeps the earlier question when a later parse does not succeed.
							if(target.mWendaQuestion == null){
								CommonTool.showToastTip(target, "获取问答回复列表出错，请下拉刷新重试");
								return;
							}
								if(target.mWendaAnswerListItemData != null){
									target.mWendaAnswerListItemData.clear();
								}
							// Type 0 marks the header apart from the answer rows, which getData
							// tags with type 1.
							ListItemModel limQuestion = new ListItemModel();
							limQuestion.item_obj = target.mWendaQuestion;
							limQuestion.item_type = 0;
							target.mWendaAnswerListItemData.add(limQuestion);
							target.mAdapter.notifyDataSetChanged();
						}
						if (limList != null && !limList.isEmpty()) {
							if (target.mWendaAnswerListItemData != null) {
								target.mWendaAnswerListItemData.addAll(limList);
							}
							target.mAdapter.notifyDataSetChanged();
							if(pageIndex == 1){
								// After a fresh first page, jump back to the top of the list.
								ptrlv.getRefreshableView().setSelection(0);
							}
						} else if (limList != null && limList.isEmpty()) {
							// At most one row means only the header exists, so the question has no
							// answers; more rows mean earlier pages loaded and the end was
							// reached.
							if(target.mWendaAnswerListItemData != null && target.mWendaAnswerListItemData.size()<=1){
								CommonTool.showToastTip(target, "没有找到问答回复列表");
							} else if(target.mWendaAnswerListItemData != null && target.mWendaAnswerListItemData.size()>1){
								CommonTool.showToastTip(target, "没有更多问答回复列表");
							}
						} else if(target.mWendaAnswerListItemData != null && target.mWendaAnswerListItemData.size()<=1){
							CommonTool.showToastTip(target, "获取更多问答回复列表出错，请上拉更多重试");
						} else {
							CommonTool.showToastTip(target, "获取问答回复列表出错，请下拉刷新后重试");
						}
					}
				}
			}
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, which follows.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setTheme(R.style.Theme_Foo);
		setContentView(R.layout.wenda_answer_list);
		Intent intent = getIntent();
		if (intent == null) {
			CommonTool.showToastTip(getBaseContext(), "问答参数传递失败!");
			this.finish();
		} else {
			mQuestionId = intent.getIntExtra("question_id", 0);
			// 0 is the default when the extra is absent, so a missing id closes the screen with a
			// toast.
			if (mQuestionId == 0) {
				CommonTool.showToastTip(getBaseContext(), "问答参数传递失败!");
				this.finish();
			} else {
				// Posting reads mItemId as the questionid, so it must match the question being
				// shown.
				mItemId = mQuestionId;
				initViews();
				reloadUI();
			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	public void onDestroy() {
		// Empties both the list and the adapter before the activity goes away.
		if(mWendaAnswerListItemData != null) {
			mWendaAnswerListItemData.clear();
		}
		if(mAdapter != null) {
			mAdapter.clear();
		}
		super.onDestroy();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == mRequestCode) {
			if (resultCode == RESULT_OK) {
				reloadUI();
			}
		}
	}

	private void initViews(){
		final PullToRefreshListView mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.listview_answer_list);
		ListView mListView = mPullRefreshListView.getRefreshableView();
		mWendaAnswerListItemData = new ArrayList<ListItemModel>();
		mAdapter = new WendaAnswerListAdapter(this, mWendaAnswerListItemData);
		mListView.setAdapter(mAdapter);
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A pull from the top restarts at page 1; a pull from the bottom fetches
				// mPageIndexGlobal, the page after the last one that returned rows.
				if (mPullRefreshListView.hasPullFromTop()) {
					reloadUI();
				} else {
					mIsRefresh = false;
					onPageChanging();
				}
			}
		});
        // The page size comes from a string resource; parseInt throws NumberFormatException if
        // that string is not an integer.
        mPagePerCount = Integer.parseInt(getString(R.string.wenda_answer_list_per_count));
		final EditText edittxtAnswer = (EditText) findViewById(R.id.edit_answer_content);
		edittxtAnswer.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Hides the soft keyboard whenever the reply field loses focus.
				if (!hasFocus) {
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(edittxtAnswer.getWindowToken(), 0);
				}
			}
		});
		Button btnNavBack = (Button) findViewById(R.id.btnNavBack);
		btnNavBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clears the reply box and hides the keyboard before closing.
				dealSoftKeyboard(false);
				WendaAnswerListActivity.this.finish();
			}
		});
	}
	protected void reloadUI() {
		// When offline nothing happens at all: no spinner and no request. onPageChanging then
		// checks again, this time with the request code.
		boolean isConnected = CommonTool.checkNetWorkStatusWithoutNetSetting(this);
		if (isConnected) {
			PullToRefreshListView mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.listview_answer_list);
			// The spinner shown here is ended by onPostExecute through onRefreshComplete.
			mPullRefreshListView.setRefreshing();
			mIsRefresh = true;
			mPageIndexGlobal = 1;
			onPageChanging();
		}
	}

	public void onPageChanging() {
		boolean isConnected = CommonTool.checkNetWorkStatus(this, mRequestCode);
		if (!isConnected) {
			return;
		} else {
			LoadAnswerListDataTask load = new LoadAnswerListDataTask(this);
			load.execute(mPagePerCount,mPageIndexGlobal);
		}
	}
	
	/**
	 * Status 1 with a "value" object replaces mWendaQuestion and reads both totals; any other
	 * status, an empty response, or a JSONException zeroes the totals and leaves any earlier
	 * question in place.
	 */
	private void dealAnswerTotal() {
		if(!TextUtils.isEmpty(mWendaAnswerListJsonData)){
			JSONObject jsonAnswerListObj;
			try{
				jsonAnswerListObj = new JSONObject(mWendaAnswerListJsonData);
				int statusId = jsonAnswerListObj.getInt("status");
				if (statusId == 1 && jsonAnswerListObj.has("value") && jsonAnswerListObj.getJSONObject("value") != null) {
					JSONObject jsonValue = jsonAnswerListObj.getJSONObject("value");
					mWendaQuestion = new WendaQuestion();
					mWendaQuestion.id = mQuestionId;
					mWendaQuestion.question = jsonValue.getString("question");
					mAcceptTotal = jsonValue.getInt("accept_total");
					mReplyTotal = jsonValue.getInt("reply_total");
					mWendaQuestion.usernick = jsonValue.getString("question_usernick");
					mWendaQuestion.referer = jsonValue.getString("referer");
					mWendaQuestion.sid = jsonValue.getString("sid");
					String tagsTemp = jsonValue.getString("tags");
					// Comma-separated tags become one map per tag under key "TAG", trimmed, so "a,
					// b" gives {TAG=a} and {TAG=b}; an empty string splits to no elements and
					// leaves tags unset.
					String tags[] = TextUtils.split(tagsTemp, ",");
					if(tags.length > 0){
						List<Map<String,String>> lstTags = new ArrayList<Map<String,String>>();
						int n = tags.length;
						for(int j=0;j<n;j++){
							Map<String,String> m = new HashMap<String,String>();
							m.put("TAG", tags[j].trim());
							lstTags.add(m);
						}
						mWendaQuestion.tags = lstTags;
					}
					// question_time is optional, unlike the keys above, whose absence throws.
					if(jsonValue.has("question_time")){
						mWendaQuestion.question_time = jsonValue.getString("question_time");
					}
				} else {
					mReplyTotal = 0;
					mAcceptTotal = 0;
				}
			}catch (JSONException e) {
				Log.e(WendaAnswerListActivity.class.getName(), e.getMessage(), e);
				mReplyTotal = 0;
				mAcceptTotal = 0;
			}
		}else{
			mReplyTotal = 0;
			mAcceptTotal = 0;
		}
	}

	/**
	 * Page 1 uses the qa_info endpoint, whose response carries both the question and the first
	 * answers; later pages go through DealDataTool with mPageIndexGlobal, which equals pageIndex
	 * when called from the task.
	 */
	public ArrayList<ListItemModel> getData(int pageIndex, int pagePerCount) {
		ArrayList<ListItemModel> lstLIM = new ArrayList<ListItemModel>();
		if (pageIndex == 1) {
			String url = "http://www1.service.example/api.php?m=ask&a=qa_info&questionid=" + mQuestionId +"&datatype=json";
			mWendaAnswerListJsonData = CommonTool.getDataFromUrl(url,this);
			List<WendaAnswer> lstAnswer = DealDataTool.getBaikeWendaAnswerPageOneListFromJsonData(mWendaAnswerListJsonData);
	    	if(lstAnswer != null && !lstAnswer.isEmpty()){
	    		int n = lstAnswer.size();
	    		for(int i=0;i<n;i++){
	    			ListItemModel lim = new ListItemModel();
	    			lim.item_obj = lstAnswer.get(i);
	    			// Answers are tagged type 1, so they sort out from the type-0 question header.
	    			lim.item_type = 1;
	    			lstLIM.add(lim);
	    		}
	    	}
		} else {
			mWendaAnswerListJsonData = DealDataTool.getBaikeWendaAnswerListJsonData(this,mPageIndexGlobal,mQuestionId);
			List<WendaAnswer> lstAnswer = DealDataTool.getBaikeWendaAnswerListFromJsonData(mWendaAnswerListJsonData);
	    	if(lstAnswer != null && !lstAnswer.isEmpty()){
	    		int n = lstAnswer.size();
	    		for(int i=0;i<n;i++){
	    			ListItemModel lim = new ListItemModel();
	    			lim.item_obj = lstAnswer.get(i);
	    			lim.item_type = 1;
	    			lstLIM.add(lim);
	    		}
	    	}
		}
		
		return lstLIM;
	}

	/**
	 * 处理软键盘的显示与隐藏
	 */
	public void dealSoftKeyboard(boolean flag){
		// true shows the reply panel, focuses the field, forces the keyboard and installs the send
		// listener; false clears the text, hides the keyboard and removes the panel.
		EditText edittxtReply = (EditText) findViewById(R.id.edit_answer_content);
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		View layoutKeyboard = findViewById(R.id.layout_reply_keyboard);
		if(flag){
			final Button btnAnswer = (Button) findViewById(R.id.btn_answer);
			// Each call with true installs a new listener in place of the previous one.
			btnAnswer.setOnClickListener(new OnClickListener() {
				String strUserId;
				@Override
				public void onClick(View v) {
						final EditText edittxtAnswer = (EditText) findViewById(R.id.edit_answer_content);
						String type = "回复";
						if(TextUtils.isEmpty(edittxtAnswer.getText())){
							CommonTool.showToastTip(v.getContext(), "请输入"+type+"内容！");
						}else{
							// Stays disabled until handler runs, which re-enables it whatever the
							// outcome.
							btnAnswer.setClickable(false);
							new Thread(new Runnable(){
								@Override
								public void run() {
									String sid = CommonTool.getUUID(WendaAnswerListActivity.this);
									mCookieHDUserValue = CommonTool.getGlobal("User", "hduser", getApplicationContext());
									String strInputContent = edittxtAnswer.getText().toString().trim();
									StringBuffer sbURL = new StringBuffer("");
									sbURL.append("http://www1.service.example/api.php?");
									sbURL.append("m=ask");
									sbURL.append("&a=answering");
									// This URL string is used only to compute the signature; the
									// same fields are sent as POST pairs below. The signed order
									// is m, a, userid (if logged in), sid, product_code, content,
									// questionid, datatype.
									if(!CommonTool.isLogin(WendaAnswerListActivity.this)){
										sbURL.append("&sid=" + sid);
										sbURL.append("&product_code=" + "3001");
										sbURL.append("&content=" + strInputContent);
										sbURL.append("&questionid=" + mItemId);
										sbURL.append("&datatype=json");
									}else{
										strUserId = CommonTool.getGlobal("User", "userId", getApplicationContext());
										sbURL.append("&userid=" + strUserId);
										sbURL.append("&sid=" + sid);
										sbURL.append("&product_code=" + "3001");
										sbURL.append("&content=" + strInputContent);
										sbURL.append("&questionid=" + mItemId);
										sbURL.append("&datatype=json");
									}
									// request signature: MD5 of the full query URL plus a salt
									String sign = CommonTool.getMD5Str(sbURL.toString() + "SIGN_SALT_PLACEHOLDER");
									List<NameValuePair> nvps = new ArrayList<NameValuePair>();
									nvps.add(new BasicNameValuePair("m", "ask"));
									nvps.add(new BasicNameValuePair("a", "answering"));
									if(CommonTool.isLogin(WendaAnswerListActivity.this)){
										nvps.add(new BasicNameValuePair("userid", strUserId));
									}
									nvps.add(new BasicNameValuePair("sid", sid));
									nvps.add(new BasicNameValuePair("product_code", "3001"));
									nvps.add(new BasicNameValuePair("content", strInputContent));
									nvps.add(new BasicNameValuePair("questionid", String.valueOf(mItemId)));
									nvps.add(new BasicNameValuePair("datatype", "json"));
									nvps.add(new BasicNameValuePair("sign", sign));
									// Every path sends what=1: an empty bundle means success, and
									// an error_info string means failure.
									Message message = handler.obtainMessage();
									String urlRequest = "http://www1.service.example/api.php";
									String strRet = CommonTool.postDataToUrl(urlRequest, WendaAnswerListActivity.this, nvps, null);
									// postDataToUrl signals failure with these sentinel strings
									// instead of JSON.
									if ("NETWORK_ERROR".equals(strRet)) {
										message.what =1;
										Bundle bundle = new Bundle();
										bundle.putString("error_info", "网络错误，提交出现异常，请重试");
										message.setData(bundle);
										handler.sendMessage(message);
									} else if ("NETWORK_NOT_CONNECT".equals(strRet)) {
										message.what = 1;
										Bundle bundle = new Bundle();
										bundle.putString("error_info", "没有网络连接，请设置网络后重试");
										message.setData(bundle);
										handler.sendMessage(message);
									} else {
										try {
											JSONObject jsonobjSaveNoLogin = new JSONObject(strRet);
											if (jsonobjSaveNoLogin != null) {
												String strMsg = jsonobjSaveNoLogin.getString("msg");
												int intFlag = jsonobjSaveNoLogin.getInt("status");
												// A status other than 1 shows the server's own msg
												// text to the user.
												if (intFlag != 1) {//非正常回复
													message.what = 1;
													Bundle bundle = new Bundle();
													bundle.putString("error_info", strMsg);
													message.setData(bundle);
													handler.sendMessage(message);
												} else {//正常回复
													// Sending no bundle is what the handler reads as
													// success.
													message.what = 1;
													handler.sendMessage(message);
												}
											}
										} catch (JSONException e) {
											Log.e(WendaQuestionListActivity.class.getName(),e.getMessage(), e);
											// Unparsable replies are reported as a busy server.
											message.what = 1;
											Bundle bundle = new Bundle();
											bundle.putString("error_info", "系统忙，请稍候再试");
											message.setData(bundle);
											handler.sendMessage(message);
										}
									}
								}
							}).start();
						}
				}
			});
			if(layoutKeyboard.getVisibility() != View.VISIBLE){
				layoutKeyboard.setVisibility(View.VISIBLE);
			}
			edittxtReply.requestFocus();
			imm.showSoftInput(edittxtReply, InputMethodManager.SHOW_FORCED);
		}else{
			edittxtReply.setText("");
			imm.hideSoftInputFromWindow(edittxtReply.getWindowToken(), 0);
			if(layoutKeyboard.getVisibility() != View.GONE){
				layoutKeyboard.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Created as a field on the main thread, so handleMessage runs on the UI thread and can touch
	 * views posted from the worker.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1: {
					Bundle bundle = msg.getData();
					// A null or empty bundle marks success: toast, close the panel, and reload
					// from page 1 so the new answer appears.
					if (bundle == null || bundle.isEmpty()) {
						CommonTool.showToastTip(getApplicationContext(), "发表问答回复成功");
						dealSoftKeyboard(false);
						reloadUI();
					} else {
						String info = bundle.getString("error_info");
						// An empty error text shows no toast, but the button is still re-enabled
						// below.
						if (!TextUtils.isEmpty(info)) {
							CommonTool.showToastTip(getApplicationContext(),info);
						    final EditText edittxtAnswer = (EditText) findViewById(R.id.edit_answer_content);
							edittxtAnswer.requestFocus();
						}
					}
					((Button) findViewById(R.id.btn_answer)).setClickable(true);
					break;
				}
			}
		}
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back with the reply panel open closes only the panel and keeps the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			View layoutKeyboard = findViewById(R.id.layout_reply_keyboard);
			if (layoutKeyboard.getVisibility() == View.VISIBLE) {
				dealSoftKeyboard(false);
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Runs before onKeyDown, so while the panel is visible the back key is consumed here
		// first.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			View layoutKeyboard = findViewById(R.id.layout_reply_keyboard);
			if (layoutKeyboard.getVisibility() == View.VISIBLE) {
				dealSoftKeyboard(false);
				return true;
			}
		}
		return super.dispatchKeyEvent(event);
	}
	
}
