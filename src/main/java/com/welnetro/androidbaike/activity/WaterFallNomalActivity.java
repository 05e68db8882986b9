/*
 * Shows a single-column, pull-to-refresh list of shaiwu posts that are fetched page by page from a
 * web API. Radio buttons pick the sort type ("new", "mostforward" or "hotvote") or switch to
 * another list mode. Sort changes and pull-down go through ReloadListView or reloadUI, which reset
 * to page 1; pull-up calls onPageChanging with the current page so results are appended.
 * LoadDataAsyncTask calls getData off the main thread, and getData leaves the raw response in
 * jsonShaiwuListData. onPostExecute then reads that field, advances mPageIndexGlobal and merges
 * the results into the list shared with the adapter.
 */
package com.welnetro.androidbaike.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioButton;

import com.vallavex.xinjiang.R;
import com.welnetro.androidbaike.adapter.ShaiwuListAdapter;
import com.welnetro.androidbaike.model.ShaiwuMsg;
import com.welnetro.androidbaike.tool.CommonTool;
import com.welnetro.androidbaike.tool.DealDataTool;
import com.welnetro.androidbaike.tool.WeakAsyncTask;
import com.welnetro.androidbaike.view.CameraDialog;
import com.welnetro.androidbaike.view.PullToRefreshBase;
import com.welnetro.androidbaike.view.PullToRefreshListView;
import com.welnetro.androidbaike.waterfall.WaterFallActivity;
import com.welnetro.androidbaike.waterfall.WaterFallWithLayoutActivity;
import com.mobclick.android.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 普通单列
 */
public class WaterFallNomalActivity extends BaseActivity implements
		CompoundButton.OnCheckedChangeListener, View.OnClickListener {

	private PullToRefreshListView mPullRefreshListView;
	private RadioButton nomal_rb_listnomal_title,
			nomal_rb_listscal_title, nomal_rb_mosthotreply,
			nomal_rb_mostforward, nomal_rb_mostfav;
	private ImageButton nomal_hot_imgbtn, nomal_new_imgbtn,
			nomal_camera_imgbtn;

	/**
	 * Next page to request: reloadUI sets it to 1, and onPostExecute adds one each time a page
	 * comes back with items.
	 */
	private int mPageIndexGlobal;
	private List<ShaiwuMsg> mWaterFallList;
	/**
	 * Raw response of the latest getData call. It is written on the background thread and read in
	 * onPostExecute to detect network errors.
	 */
	private String jsonShaiwuListData; // 当前列的
	private ShaiwuListAdapter mAdapter;
	/**
	 * True for pull-down or sort reloads, where results replace the list; false for pull-up, where
	 * they are appended.
	 */
	private boolean mIsRefresh;
	/**
	 * Passed to the network check in onPageChanging; onActivityResult reloads when a result
	 * arrives with this code and RESULT_OK.
	 */
	final int mRequestCode = 100011;
	private String mCookieHDUserValue;
	/**
	 * Sort key sent as the type query parameter; onCreate and onCheckedChanged keep it to new,
	 * mostforward or hotvote.
	 */
	private String type = "new";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		View mainView = LayoutInflater.from(this).inflate(
				R.layout.waterfall_largemode, null);
		slidingView.initScreenSize(mainView, menuView, null);
		menu.setCurrentMenuSelectedPos(3);

		setTheme(R.style.Theme_Foo);
		setContentView(slidingView);

		// initViews must run before the setChecked calls below so the listeners exist; checking a
		// previously unchecked button fires onCheckedChanged, which sets type and starts the first
		// load.
		initViews();
		// Replaces the default of 2 and is sent with every request.
		this.resolutiontype = CommonTool.getDeviceType(this);
		// The type extra is matched by suffix, so "x_hotvote" checks the most-favourite button;
		// any other value, an empty one or a missing intent falls back to "new".
		if (getIntent() != null) {
			type = getIntent().getStringExtra("type");
			if (!TextUtils.isEmpty(type)) {
				if (type.endsWith("hotvote")) {
					nomal_rb_mostfav.setChecked(true);
				} else if (type.endsWith("mostforward")) {
					nomal_rb_mostforward.setChecked(true);
				} else {
					type = "new";
					nomal_rb_mosthotreply.setChecked(true);
				}
			} else {
				type = "new";
				nomal_rb_mosthotreply.setChecked(true);
			}
		} else {
			type = "new";
			nomal_rb_mosthotreply.setChecked(true);
		}
	}

	private void initViews() {
		nomal_rb_listnomal_title = (RadioButton) findViewById(R.id.waterfall_nomal_rb_listnomal_title);
		// This button is checked before any listener is attached and never gets one, so marking
		// the current mode triggers nothing.
		nomal_rb_listnomal_title.setChecked(true);
		nomal_rb_listscal_title = (RadioButton) findViewById(R.id.waterfall_nomal_rb_listscal_title);
		nomal_rb_listscal_title.setOnCheckedChangeListener(this);
		nomal_rb_mosthotreply = (RadioButton) findViewById(R.id.waterfall_nomal_rb_mosthotreply);
		nomal_rb_mosthotreply.setOnCheckedChangeListener(this);
		nomal_rb_mostforward = (RadioButton) findViewById(R.id.waterfall_nomal_rb_mostforward);
		nomal_rb_mostforward.setOnCheckedChangeListener(this);
		nomal_rb_mostfav = (RadioButton) findViewById(R.id.waterfall_nomal_rb_mostfav);
		nomal_rb_mostfav.setOnCheckedChangeListener(this);

		nomal_camera_imgbtn = (ImageButton) findViewById(R.id.waterfall_nomal_camera_imgbtn);
		nomal_camera_imgbtn.setOnClickListener(this);
		nomal_hot_imgbtn = (ImageButton) findViewById(R.id.waterfall_nomal_hot_imgbtn);
		nomal_hot_imgbtn.setOnClickListener(this);
		nomal_new_imgbtn = (ImageButton) findViewById(R.id.waterfall_nomal_new_imgbtn);
		nomal_new_imgbtn.setOnClickListener(this);

		/**
		 * 下拉列表刷新
		 */
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.waterfall_nomal_listview);
		ListView mListView = mPullRefreshListView.getRefreshableView();
		mWaterFallList = new ArrayList<ShaiwuMsg>();
		// The adapter and the task share mWaterFallList: the task mutates it and then calls
		// notifyDataSetChanged.
		mAdapter = new ShaiwuListAdapter(this, mWaterFallList, mListView);

		mListView.setAdapter(mAdapter);
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

					@Override
					public void onRefresh() {
						// Pulling from the top reloads from page 1; pulling from the bottom
						// fetches page mPageIndexGlobal and appends it.
						if (mPullRefreshListView.hasPullFromTop()) {
							reloadUI();
						} else {
							mIsRefresh = false;
							onPageChanging();
						}
					}
				});
	}

	protected void reloadUI() {
		// Without network only the refresh indicator is stopped, and the list is left as is.
		if (!CommonTool.checkNetWorkStatusWithoutNetSetting(this)) {
			mPullRefreshListView.onRefreshComplete();
		} else {
			// An unfinished task is cancelled before the page index is reset, so two loads are not
			// started together.
			if (mTask != null && mTask.getStatus() != AsyncTask.Status.FINISHED) {
				mTask.cancel(true);
			}
			mPullRefreshListView.setRefreshing();
			mIsRefresh = true;
			mPageIndexGlobal = 1; // 首次打开默认为从第一页开始下载
			onPageChanging();
		}

	}

	LoadDataAsyncTask mTask = null; // 后台线程加载dataList数据
	private int page_count = 1;
	private int resolutiontype = 2;

	/**
	 * Each request uses page_count (1) as its size. For example, after a reload it asks for page
	 * 1; on success the index becomes 2, so the next pull-up asks for page 2.
	 */
	public void onPageChanging() {
		if (CommonTool.checkNetWorkStatus(this, mRequestCode)) {
			mTask = new LoadDataAsyncTask(this);
			mTask.execute(mPageIndexGlobal, page_count);
		}
	}

	/**
	 * Called from doInBackground, so it blocks on the network. With type new, page 1, size 1 and
	 * resolutiontype 2, the query ends "&count=1&page=1&type=new&resolutiontype=2".
	 */
	public ArrayList<ShaiwuMsg> getData(int pageSize, int pageIndex, int isReadCache) {
		StringBuilder sbURL = new StringBuilder("http://api.wiki.example/api.php");
		sbURL.append("?m=shaiwu");
		sbURL.append("&a=hotlist_details&baike_id="
				+ getString(R.string.app_baike_id));
		sbURL.append("&count=" + pageSize);
		sbURL.append("&page=" + pageIndex);
		sbURL.append("&type=" + type);
		sbURL.append("&resolutiontype=" + resolutiontype);

		Log.d("地址", "" + sbURL.toString());
		// The raw string is kept in the field before parsing so onPostExecute can inspect it for
		// errors.
		jsonShaiwuListData = CommonTool.getDataFromUrl(sbURL
				.toString(), getApplicationContext());
		Log.d("获取数据", "" + jsonShaiwuListData);
		ArrayList<ShaiwuMsg> lstShaiwu = (ArrayList<ShaiwuMsg>) DealDataTool
				.getBaikeShaiwuListFromJsonData(jsonShaiwuListData);
		return lstShaiwu;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Calls with isChecked false are ignored, so only the newly selected button acts.
		if (isChecked) {
			switch (buttonView.getId()) {
			case R.id.waterfall_nomal_rb_listscal_title:
				// Stores modeltype "1", which onClick later reads to choose
				// WaterFallWithLayoutActivity; the current type is passed on and this screen
				// finishes.
				CommonTool.setGlobal("model", "modeltype", "1", this);
				Intent intent = new Intent(this, WaterFallActivity.class);
				intent.putExtra("type", type);
				startActivity(intent);
				finish();
				break;
			case R.id.waterfall_nomal_rb_mosthotreply:
				MobclickAgent.onEvent(buttonView.getContext(),
						" btn_shaiwu_new_list_bigmode_click");
				type = "new";
				ReloadListView();
				break;
			case R.id.waterfall_nomal_rb_mostforward:
				MobclickAgent.onEvent(buttonView.getContext(),
						" btn_shaiwu_mostforward_list_bigmode_click");
				type = "mostforward";
				ReloadListView();
				break;
			case R.id.waterfall_nomal_rb_mostfav:
				MobclickAgent.onEvent(buttonView.getContext(),
						" btn_shaiwu_mostfav_list_bigmode_click");
				type = "hotvote";
				ReloadListView();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Empties the shared list before reloading; reloadUI overwrites the index set here with 1. The
	 * adapter is not notified here but after the refresh result arrives.
	 */
	private void ReloadListView() {
		mPageIndexGlobal = 0;
		if (mWaterFallList != null && mWaterFallList.size() > 0) {
			mWaterFallList.clear();
		}
		if (mWaterFallList == null || mWaterFallList.size() < 0) {
			mWaterFallList = new ArrayList<ShaiwuMsg>();
		}
		reloadUI();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.waterfall_nomal_new_imgbtn:
			MobclickAgent.onEvent(v.getContext(),
					"btn_me_hot_list_big_mode");
			Intent intent=new Intent();
			// With no stored userId a toast is shown and the login screen opens; otherwise the
			// saved modeltype picks the target screen.
			if (TextUtils.isEmpty(CommonTool.getGlobal("User", "userId", this))) {
				CommonTool.showToastTip(getBaseContext(), "请先登录才能查看您的分享列表");
				intent.setClass(getApplicationContext(),
						LoginWithThirdParty.class);
			} else {
				String modeltype = CommonTool.getGlobal("model", "modeltype",
						WaterFallNomalActivity.this);
				if (modeltype != null && modeltype.equals("1")) {
					intent.setClass(getApplicationContext(),
							WaterFallWithLayoutActivity.class);
				} else {
					intent.setClass(getApplicationContext(),
							MyShaiwuListActivity.class);
				}
			}
			startActivity(intent);
			break;
		case R.id.waterfall_nomal_camera_imgbtn:
			MobclickAgent.onEvent(v.getContext(), 
			"btn_camera_camera_list_big_mode");
			CameraDialog dialog = new CameraDialog(this);
			dialog.show();
			break;
		case R.id.waterfall_nomal_hot_imgbtn:
			MobclickAgent.onEvent(v.getContext(),
					"btn_hot_hot_list_big_mode");
			// Reloads page 1 and keeps the current sort type.
			ReloadListView();
			break;
		default:
			break;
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
		// Cancels the task and drops the list when the screen goes away.
		if (mTask != null) {
			mTask.cancel(true);
		}
		if (mWaterFallList != null && !mWaterFallList.isEmpty()) {
			mWaterFallList.clear();
			mWaterFallList = null;
		}
		mCookieHDUserValue = null;
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reloads only on this request code with RESULT_OK; every result, this one included, is
		// also passed to CommonTool.cameraActivityResult.
		if (requestCode == mRequestCode && resultCode == Activity.RESULT_OK) {
			reloadUI();
		}
		CommonTool.cameraActivityResult(requestCode, resultCode, data, this);
	}

	/**
	 * As a static nested class it holds no implicit reference to the activity; the activity
	 * reaches it as target through WeakAsyncTask.
	 */
	private static class LoadDataAsyncTask extends
			WeakAsyncTask<Integer, String, ArrayList<ShaiwuMsg>, WaterFallNomalActivity> {
		protected WeakReference<PullToRefreshListView> mPullToRefreshListView;
		protected int pageIndex;
		protected int pageSize;

		public LoadDataAsyncTask(WaterFallNomalActivity target) {
			super(target);
		}

		@Override
		protected void onPostExecute(WaterFallNomalActivity target,
				ArrayList<ShaiwuMsg> result) {
			// The page index moves on for any non-empty result, before the error check below.
			if (result != null && !result.isEmpty()) {
				target.mPageIndexGlobal++;
			}
			// The tip layout is hidden on every completion, success or not.
			target.findViewById(R.id.waterfall_nomal_tip_LL).setVisibility(
					View.GONE);
			mPullToRefreshListView = new WeakReference<PullToRefreshListView>(
					(PullToRefreshListView) target
							.findViewById(R.id.waterfall_nomal_listview));
			if (mPullToRefreshListView != null) {
				PullToRefreshListView ptrlv = mPullToRefreshListView.get();
				if (ptrlv != null) {
					ptrlv.onRefreshComplete();

					// A non-null message from dealNetworkError takes precedence over the result;
					// the toast suggests pull-up or pull-down retry depending on mIsRefresh.
					String info_tip = CommonTool
							.dealNetworkError(target.jsonShaiwuListData);
					if (info_tip != null) {
						if (!target.mIsRefresh) {
							CommonTool.showToastTip(target, info_tip + "，请稍后重试上拉加载更多");
						} else {
							CommonTool.showToastTip(target, info_tip + "，请稍后重试下拉刷新");
						}

					} else if (result != null && !result.isEmpty()) {
						// 添加数据到列表中
						if (target.mIsRefresh && target != null
								&& target.mWaterFallList != null) {
							target.mWaterFallList.clear();
						}
						target.mWaterFallList.addAll(result);
						// 刷新数据适配器
						target.mAdapter.notifyDataSetChanged();
						if (pageIndex == 1) {
							ptrlv.getRefreshableView().setSelection(0);
						}

					} else if (result != null && result.isEmpty()) {
						if (target.mIsRefresh) {
							if (target != null && target.mWaterFallList != null) {
								target.mWaterFallList.clear();
								target.mAdapter.notifyDataSetChanged();
							}
						}
						if (target.mWaterFallList != null
								&& target.mWaterFallList.isEmpty()) {
							CommonTool.showToastTip(target, "没有找到热门列表!");
						} else if (target.mWaterFallList != null
								&& !target.mWaterFallList.isEmpty()) {
							CommonTool.showToastTip(target, "没有更多热门列表!");
						}
					} else {
						// A null result is treated as a failure: it is cleared like the empty
						// case, and the toast suggests pull-up if items remain, or pull-down if
						// none do.
						if (target.mIsRefresh) {
							if (target != null && target.mWaterFallList != null) {
								target.mWaterFallList.clear();
								target.mAdapter.notifyDataSetChanged();
							}
						}
						if (target.mWaterFallList != null
								&& !target.mWaterFallList.isEmpty()) {
							CommonTool.showToastTip(target,
									"获取更多热门列表出错，请重试上拉更多");
						} else {
							CommonTool.showToastTip(target,
									"获取热门列表出错，请重试下拉刷新");
						}
					}
				}
			}
		}

		@Override
		protected ArrayList<ShaiwuMsg> doInBackground(WaterFallNomalActivity target,
				Integer... params) {
			// Parameter order follows execute(mPageIndexGlobal, page_count). They are kept in
			// fields so onPostExecute can test pageIndex, and -1 is passed as isReadCache.
			pageIndex = params[0];
			pageSize = params[1];
			ArrayList<ShaiwuMsg> shaiwuList = target.getData(pageSize, pageIndex, -1);

			return shaiwuList;
		}
	}
}
