/*
 * Shows a paged list of questions for the app's configured baike id inside a sliding-menu layout,
 * and lets the user post a new question. Startup and pull-down go through reloadUI, which resets
 * to page one; pull-up goes straight to onPageChanging. Both start a LoadWendaListDataTask, which
 * calls getData and merges the result into the list that the adapter also holds. mPageIndexGlobal,
 * mIsRefresh and mWendaQuestionListJsonData are shared between the activity and the task. Posting
 * runs on a plain thread and reports every outcome through the handler, which re-enables the ask
 * button and reloads the list after a success.
 */
package com.welnetro.androidbaike.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.vallavex.xinjiang.R;
import com.welnetro.androidbaike.adapter.WendaQuestionListAdapter;
import com.welnetro.androidbaike.model.WendaQuestion;
import com.welnetro.androidbaike.tool.CommonTool;
import com.welnetro.androidbaike.tool.DealDataTool;
import com.welnetro.androidbaike.tool.WeakAsyncTask;
import com.welnetro.androidbaike.view.PullToRefreshBase;
import com.welnetro.androidbaike.view.PullToRefreshListView;
import com.welnetro.androidbaike.view.SlidingView;
import com.mobclick.android.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class WendaQuestionListActivity extends BaseActivity {

	/**
	 * Parsed from a string resource. A non-numeric value becomes 0, and onCreate then finishes the
	 * activity.
	 */
	private int mBaikeId;
	private String mBaikeName = null;
	/**
	 * Page size read from a string resource in initViews. It is passed to the task as its first
	 * parameter.
	 */
	private int mPagePerCount;
	/**
	 * Next page to request. reloadUI resets it to 1, and the task advances it only when a page
	 * returns items, so an empty or failed page is requested again on the next pull-up.
	 */
	private int mPageIndexGlobal;
	protected String mCookieHDUserValue;
	
	/**
	 * Raw response of the last list request. It is kept so onPostExecute can check it for a
	 * network error after getData has parsed it.
	 */
	private String mWendaQuestionListJsonData;
	
	/**
	 * The adapter is built over this same instance, so the list must be changed in place and
	 * followed by notifyDataSetChanged rather than replaced.
	 */
	List<WendaQuestion> mWendaQuestionListData;
	private WendaQuestionListAdapter mAdapter;
	private PullToRefreshListView mPullRefreshListView;
	
	/**
	 * True for a full reload (clear, then fill) and false for pull-up paging (append). It also
	 * picks which retry hint is shown on error.
	 */
	private boolean mIsRefresh;
	
	final int mRequestCode = 10004;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Window features must be requested before setContentView, which comes later in this
		// method.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		try {
			mBaikeId = Integer.parseInt(getString(R.string.app_baike_id));
		} catch (NumberFormatException e) {
			mBaikeId = 0;
		}
		// With a bad id, view setup is skipped entirely: initViews never runs and the list fields
		// stay null.
		if (mBaikeId == 0) {
			CommonTool.showToastTip(getBaseContext(), "参数传递失败!");
			finish();
		} else {
			mBaikeName = getString(R.string.app_name);		
			View mainView = LayoutInflater.from(this).inflate(R.layout.wenda_question_list, null);
			slidingView.initScreenSize(mainView, menuView, null);
			menu.setCurrentMenuSelectedPos(2);
			
			setTheme(R.style.Theme_Foo);
			setContentView(slidingView);
			
			initViews();
			reloadUI();
		}
	}
	
	public void onResume() {
		super.onResume();
		
		MobclickAgent.onResume(this);
	}
	
	public void onPause() {
		super.onPause();
		
		MobclickAgent.onPause(this);
	}
	
	public void onDestroy() {	
		if (mWendaQuestionListData != null)
			mWendaQuestionListData.clear();			
		
		if (mAdapter != null)
			mAdapter.clear();			

		super.onDestroy();
	}
	
	private void initViews() {
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.listview_question_list);
		ListView mListView = mPullRefreshListView.getRefreshableView();
		
		mWendaQuestionListData = new ArrayList<WendaQuestion>();
		mAdapter = new WendaQuestionListAdapter(this, mWendaQuestionListData);
		mListView.setAdapter(mAdapter);
		// Ignored while the sliding menu is moved. A pull from the top reloads from page one; any
		// other pull loads the next page as an append.
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			public void onRefresh() {
				if(!slidingView.getIsMoved()){
					if (mPullRefreshListView.hasPullFromTop()) {
						reloadUI();
					} else {
						mIsRefresh = false;
						onPageChanging();
					}
				}
			}
		});	
		
		mPagePerCount = Integer.parseInt(getString(R.string.wenda_question_list_per_count));
		
		Button btnAsk = (Button) findViewById(R.id.btn_ask);
		btnAsk.setOnClickListener(btnAskOnClickListener);
		
		// Hides the soft keyboard whenever the sliding view changes state.
		slidingView.setOnStateChangeListener(new SlidingView.onStateChangeListener() {
			public boolean stateChange() {
				BaseActivity bActivity = WendaQuestionListActivity.this;
				InputMethodManager imm = (InputMethodManager) bActivity
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(bActivity.slidingView
						.getWindowToken(), 0);
				return false;
			}
		});
	}

	protected void reloadUI() {
		// Without a network connection the refresh indicator is only stopped, and the current list
		// is left as it is.
		if (!CommonTool.checkNetWorkStatus(this, mRequestCode)) {
			mPullRefreshListView.onRefreshComplete();
			return;
		} else {
			mPullRefreshListView.setRefreshing();
			mIsRefresh = true;
			mPageIndexGlobal = 1;
			onPageChanging();
		}
	}

	public void onPageChanging() {
		if (!CommonTool.checkNetWorkStatus(this, mRequestCode)) {
			mPullRefreshListView.onRefreshComplete();
			return;
		} else {
			LoadWendaListDataTask load = new LoadWendaListDataTask(this);
			load.execute(mPagePerCount, mPageIndexGlobal);
		}
	}
	
	/**
	 * Gets the activity as target in each step. doInBackground fetches one page, and onPostExecute
	 * applies it to the activity's list and views.
	 */
	private static class LoadWendaListDataTask extends WeakAsyncTask<Integer, Integer, ArrayList<WendaQuestion>, WendaQuestionListActivity> {
		protected int pageSize;
		protected int pageIndex;
		protected WeakReference<PullToRefreshListView> mPullToRefreshListView;
		
		public LoadWendaListDataTask(WendaQuestionListActivity target) {
			super(target);
		}

		@Override
		protected void onPostExecute(WendaQuestionListActivity target, ArrayList<WendaQuestion> questionList) {
			target.findViewById(R.id.layout_no_content).setVisibility(View.GONE);
			mPullToRefreshListView = new WeakReference<PullToRefreshListView>(
					(PullToRefreshListView) target.findViewById(R.id.listview_question_list));
			if (mPullToRefreshListView != null) {
				PullToRefreshListView ptrlv = mPullToRefreshListView.get();
				if (ptrlv != null) {
					ptrlv.onRefreshComplete();

					// A non-null tip means the stored raw response was a network error. The retry
					// hint then depends on whether this load was a refresh or paging.
					String info_tip = CommonTool.dealNetworkError(target.mWendaQuestionListJsonData);
					if (info_tip != null) {
						if (!target.mIsRefresh) {
							CommonTool.showToastTip(target, info_tip + "，请稍后上拉加载更多重试");
						} else {
							CommonTool.showToastTip(target, info_tip + "，请稍后下拉刷新重试");
						}
					} else if (questionList != null && !questionList.isEmpty()) {		    			
						// A refresh replaces the list contents; paging appends to them.
						if (target.mIsRefresh && target.mWendaQuestionListData != null) {
							target.mWendaQuestionListData.clear();
						}
						
						if (target.mWendaQuestionListData != null) {
							target.mWendaQuestionListData.addAll(questionList);
						}
						
						target.mAdapter.notifyDataSetChanged();
						
						// After loading the first page, the view scrolls back to the top.
						if (pageIndex == 1) {
							ptrlv.getRefreshableView().setSelection(0);
						}
					} else if (questionList != null && questionList.isEmpty()) {
						if (target.mWendaQuestionListData != null
								&& target.mWendaQuestionListData.isEmpty()) {
							target.findViewById(R.id.layout_no_content).setVisibility(View.VISIBLE);
						} else if (target.mWendaQuestionListData != null
								&& !target.mWendaQuestionListData.isEmpty()) {
							CommonTool.showToastTip(target, "没有更多在线问答列表");
						}
					} else {
		    			// A null list without a network tip means the data could not be read. The
		    			// hint says to pull up if items are already shown, or to pull down if none
		    			// are.
		    			if (target.mWendaQuestionListData != null
		    					&& !target.mWendaQuestionListData.isEmpty()) {
		    				CommonTool.showToastTip(target, "获取更多在线问答列表出错，请上拉更多重试");
		    			} else {
		    				CommonTool.showToastTip(target, "获取在线问答列表出错，请下拉刷新后重试");
		    			}
					}
				}
			}
		}

		@Override
		protected ArrayList<WendaQuestion> doInBackground(WendaQuestionListActivity target, Integer... params) {			
			// Parameters arrive in the order onPageChanging passes them: page size first, then
			// page index.
			pageSize = params[0];
			pageIndex = params[1];

			ArrayList<WendaQuestion> questionList = target.getData(pageIndex, pageSize);
			if (questionList != null && questionList.size() > 0) {
				// The index advances only on a non-empty page. For example, after page 1 returns
				// items, the next pull-up asks for page 2.
				++target.mPageIndexGlobal;
			}
			
			return questionList;
		}
	}
	
	/**
	 * Stores the raw JSON for the page in mWendaQuestionListJsonData before parsing it, so
	 * onPostExecute can later inspect the same response.
	 */
	public ArrayList<WendaQuestion> getData(int pageIndex, int pageSize) {
		mWendaQuestionListJsonData = DealDataTool.getBaikeWendaQuestionListJsonData(
				this,
				pageIndex,
				pageSize,
				mBaikeId);
		
		List<WendaQuestion> lstQuestion = DealDataTool.getBaikeWendaQuestionListFromJsonData(
				mWendaQuestionListJsonData);
		
		return (ArrayList<WendaQuestion>) lstQuestion;
	}
	
    View.OnClickListener btnAskOnClickListener = new View.OnClickListener() {
    	private String strUserId;
		public void onClick(final View v) {
			MobclickAgent.onEvent(v.getContext(), "btn_wenda_question_list_ask_click");
			
	    	final EditText edittxtQuestion = (EditText) findViewById(R.id.edit_question_content);
			
			// An empty input only shows a tip; the button stays clickable and no request is sent.
			if (TextUtils.isEmpty(edittxtQuestion.getText())) {
				CommonTool.showToastTip(v.getContext(), "请输入要提问的问题！");
			} else {
				// 发表提问
				// 不可点击（防止恶意重复发布）
				v.setClickable(false);

				// 发表问答
				new Thread(new Runnable() {
					public void run() {
						// The text is read and trimmed on the worker thread, after the button has
						// already been disabled.
						String strInputQuestionContent = edittxtQuestion
								.getText().toString().trim();

						String sid = CommonTool.getUUID(WendaQuestionListActivity.this);

						// This URL string is built only to compute the signature. The request
						// itself sends the same fields as form pairs in nvps.
						StringBuffer sbURL = new StringBuffer("");
						sbURL.append("http://api.wiki-site.example/api.php?");
						sbURL.append("m=ask");
						sbURL.append("&a=question_add");
						sbURL.append("&question=" + strInputQuestionContent);

						sbURL.append("&tags=" + mBaikeName);
						sbURL.append("&baikeid=" + mBaikeId);
						
						List<NameValuePair> nvps = new ArrayList<NameValuePair>();
						
						// A logged-in user gets userid inserted before sid. Field order matters
						// here because the whole string is hashed.
						if (!CommonTool
								.isLogin(WendaQuestionListActivity.this)) {
							sbURL.append("&sid=" + sid);
							sbURL.append("&product_code=3001");
							sbURL.append("&datatype=json");
							
							
						} else {
							strUserId = CommonTool.getGlobal("User", "userId",
									getApplicationContext());
							sbURL.append("&userid=" + strUserId);
							sbURL.append("&sid=" + sid);
							sbURL.append("&product_code=3001");
							sbURL.append("&datatype=json");
							
							
						}
						
						// The signature is the MD5 of the URL string built so far with a fixed
						// suffix appended. The result is appended as the sign field and also sent
						// in nvps.
						String sign = CommonTool.getMD5Str(sbURL.toString() + "YOUR_SIGN_SALT");
						sbURL.append("&sign=" + sign);
						
						nvps.add(new BasicNameValuePair("m", "ask"));
						nvps.add(new BasicNameValuePair("a", "question_add"));
						nvps.add(new BasicNameValuePair("question", strInputQuestionContent));
						nvps.add(new BasicNameValuePair("tags", mBaikeName));
						nvps.add(new BasicNameValuePair("baikeid", String.valueOf(mBaikeId)));
						// userid is added only when logged in, matching the URL branch above,
						// which is where strUserId was set.
						if (CommonTool.isLogin(WendaQuestionListActivity.this)) {
							nvps.add(new BasicNameValuePair("userid", strUserId));
						}
						nvps.add(new BasicNameValuePair("sid", sid));
						nvps.add(new BasicNameValuePair("product_code", "3001"));
						nvps.add(new BasicNameValuePair("datatype", "json"));
						nvps.add(new BasicNameValuePair("sign", sign));
						
						// Every outcome sends this message with what = 1. An error carries an
						// error_info bundle; success carries no data.
						Message message = handler.obtainMessage();
						
						String strRet = CommonTool.postDataToUrl("http://api.wiki-site.example/api.php", WendaQuestionListActivity.this, nvps, null);
						
						// These two marker strings from postDataToUrl are turned into user-facing
						// network messages instead of being parsed as JSON.
						if ("NETWORK_ERROR".equals(strRet)) {
							message.what = 1;
							Bundle bundle = new Bundle();
							bundle.putString("error_info", "网络错误，提交出现异常，请重试");
							message.setData(bundle);

							handler.sendMessage(message);
							return;
						} else if ("NETWORK_NOT_CONNECT".equals(strRet)) {
							message.what = 1;
							Bundle bundle = new Bundle();
							bundle.putString("error_info", "没有网络连接，请设置网络后重试");
							message.setData(bundle);

							handler.sendMessage(message);
							return;
						}
						
						try {
							JSONObject jsonobjSaveNoLogin = new JSONObject(
									strRet);

							if (jsonobjSaveNoLogin == null) {
								return;
							}

							// A status of 1 means success. Any other status shows the server's msg
							// text to the user.
							String strMsg = jsonobjSaveNoLogin.getString("msg");
							int intFlag = jsonobjSaveNoLogin.getInt("status");
							
							if (intFlag != 1) {
								message.what = 1;
								Bundle bundle = new Bundle();
								bundle.putString("error_info", strMsg);
								message.setData(bundle);

								handler.sendMessage(message);
								return;
							} else {
								message.what = 1;
								handler.sendMessage(message);
								return;
							}

						} catch (JSONException e) {
							// A response that is not valid JSON, or lacks msg or status, ends here
							// with a generic busy message.
							Log.e(WendaQuestionListActivity.class.getName(), e.getMessage(), e.fillInStackTrace());
							message.what = 1;
							Bundle bundle = new Bundle();
							bundle.putString("error_info", "系统忙，请稍候再试");
							message.setData(bundle);

							handler.sendMessage(message);
							return;
						}
					}
				}).start();
			}
		}
	};
	
	/**
	 * Created as a field during activity construction, so its messages are handled on the main
	 * thread, where the views can be touched.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			Bundle bundle = null;
			switch (msg.what) {
			case 1:
				bundle = msg.getData();

				// No data means success: the input is cleared, the keyboard is hidden, and the
				// list is reloaded from page one.
				if (bundle == null || bundle.isEmpty()) {
					CommonTool.showToastTip(
							WendaQuestionListActivity.this.getApplicationContext(), "发表问答成功");
					dealSoftKeyboard(false);
					reloadUI();
				} else {
					String info = bundle.getString("error_info");
					if (!TextUtils.isEmpty(info)) {
						CommonTool.showToastTip(
								WendaQuestionListActivity.this.getApplicationContext(), info);
						EditText edittxtQuestion = (EditText) findViewById(R.id.edit_question_content);
						edittxtQuestion.requestFocus();
					}
				}

				// The button disabled on click is made clickable again after both success and
				// error.
				Button btnAsk = (Button) findViewById(R.id.btn_ask);
				btnAsk.setClickable(true);

				break;
			}
			super.handleMessage(msg);
		}
	};
    
	/**
	 * true focuses the input, forces the keyboard up and reattaches the ask listener. false clears
	 * the input and hides the keyboard.
	 */
	public void dealSoftKeyboard(boolean flag) {
    	EditText edittxtQuestion = (EditText) findViewById(R.id.edit_question_content);
    	InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    	
		if (flag) {
			edittxtQuestion.requestFocus();
			imm.showSoftInput(edittxtQuestion, InputMethodManager.SHOW_FORCED);
			Button btnAsk = (Button) findViewById(R.id.btn_ask);
			btnAsk.setOnClickListener(btnAskOnClickListener);
		} else {
			// 清空输入框内容
			edittxtQuestion.setText("");
			// 隐藏输入法
			imm.hideSoftInputFromWindow(edittxtQuestion.getWindowToken(), 0);
		}
    }
	
}
