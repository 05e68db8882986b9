/*
 * Shows a paged, pull-to-refresh list of recommended apps, fetched from a cache-backed interface
 * and parsed into App objects. reloadUI resets to page 1 and marks the load as a refresh, while a
 * pull-up marks it as load-more; both go through onPageChanging, which rebuilds the request URL
 * from the shared page index and starts LoadAppListTask. The task calls getData in the background,
 * then on the UI thread trims summaries, replaces or appends to mAppListData, which the adapter
 * also holds, and advances mPageIndexGlobal. goToAppShow asks for confirmation before handing an
 * app's URL to an ACTION_VIEW intent.
 */
package com.welnetro.androidbaike.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ListView;

import com.vallavex.xinjiang.R;
import com.welnetro.androidbaike.adapter.AppListAdapter;
import com.welnetro.androidbaike.model.App;
import com.welnetro.androidbaike.tool.CommonTool;
import com.welnetro.androidbaike.tool.FileTool;
import com.welnetro.androidbaike.tool.WeakAsyncTask;
import com.welnetro.androidbaike.view.PullToRefreshBase;
import com.welnetro.androidbaike.view.PullToRefreshListView;
import com.mobclick.android.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class AppList extends Activity {

	
	
	private String appListPara = ""; // 接口访问参数
	private int cacheAppListHours = 0; // 应用列表缓存时间(小时)
	private int cacheAppListLocation = 0; // 应用列表缓存位置
	/**
	 * Set in onCreate with an empty parameter string, then rebuilt by initPageDepartPara before
	 * every load; getData reads it, so the rebuild must come first.
	 */
	private String urlAppList = null; // 应用列表接口地址
	
	/** 下拉刷新列表 */
	private PullToRefreshListView mPullRefreshListView;
	/** 列表适配器 */
	AppListAdapter mAdapter;
	// 当前页数
	private int mPageIndexGlobal;
	// App应用列表数据
	private List<App> mAppListData;
	// 每个接口调用传入的参数
	private String appListParaTemplet;
	// 每页获取应用数量
	private int mPagePerCount;
	// json数据
	private String mJsonListData;
	// 是否为刷新（否，表示加载更多）
	protected boolean mIsRefresh;
	/** 是否读取从SD卡中缓存的数据 */
	protected int mIsReadCache = 1;
	

	String app_baike_id = null; // 推荐应用id（当前百科id）
	/**
	 * The request code is fixed here; it is passed to checkNetWorkStatus and matched again in
	 * onActivityResult, where a RESULT_OK return reloads the list.
	 */
	public AppList(){
		mRequestCode = 10009;
	}
	final int mRequestCode;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setTheme(R.style.Theme_Foo);
		setContentView(R.layout.applist);
		ImageButton btn_back = (ImageButton) findViewById(R.id.btnBack);
		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AppList.this.finish();
				
			}
	       });
		
		this.cacheAppListHours = 24;
		// If the resource is not a valid integer, the 24-hour default set just above is kept.
		try {
			this.cacheAppListHours = Integer.parseInt(this
					.getString(R.string.cache_time_newapplist));
		} catch (NumberFormatException e) {
		}
		this.cacheAppListLocation = 0;
	
		this.urlAppList = CommonTool.getIntefaceURL(4,
				this.appListPara);
		
		app_baike_id = this.getString(R.string.app_baike_id);
		
		String appCountStr = this.getString(R.string.app_list_per_count);
		mPagePerCount = Integer.parseInt(appCountStr);
		String appChannel = this.getString(R.string.channel);
		// Fixed part of every request; initPageDepartPara appends page and count, e.g.
		// baikeid=B&channel=C&page=2&count=N.
		appListParaTemplet = "baikeid=" + app_baike_id + "&channel="
			+ appChannel;
		
		// 将Adapter绑定到ListView中
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.app_listview);
		ListView mListView = mPullRefreshListView.getRefreshableView();

		// The adapter holds this same list instance; the task mutates it in place and calls
		// notifyDataSetChanged, so the field must not be reassigned.
		mAppListData = new ArrayList<App>();
		mAdapter = new AppListAdapter(AppList.this, mAppListData);

		mListView.setAdapter(mAdapter);

		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
					public void onRefresh() {
						// A pull from the top reloads from page 1; a pull from the bottom requests
						// mPageIndexGlobal, which the last successful load left one past the page
						// it fetched.
						if (mPullRefreshListView.hasPullFromTop()) {
							// 手势下拉
							reloadUI(mIsReadCache);
						} else {
							// 手势上拉
							mIsRefresh = false;
							onPageChanging(mIsReadCache);
						}
					}
				});
		// The first load uses mIsReadCache's initial value of 1.
		reloadUI(mIsReadCache);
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
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add("刷新").setIcon(R.drawable.menu_refresh);
		super.onCreateOptionsMenu(menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		if (TextUtils.equals(item.getTitle(), "刷新")) {
			// Passes 0 as the cache flag; reloadUI stores it in mIsReadCache, so later pull
			// gestures reuse 0 as well.
			reloadUI(0);
		}
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == mRequestCode) {
			if (resultCode == Activity.RESULT_OK) {
				reloadUI(1);
			}
		}
	}
	
	public void goToAppShow(final String app_url, final String app_title){
		AlertDialog.Builder alert = new android.app.AlertDialog.Builder(
				this);
		alert.setCancelable(true);
		alert.setTitle("提示").setMessage(
				"即将下载" + app_title + "...").setPositiveButton(
				"立即下载",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int which) {
						// With an empty URL nothing is started, and the dialog simply closes.
						if (!TextUtils.isEmpty(app_url)) {
							Uri uri = Uri
									.parse(app_url);
							Intent intent = new Intent(
									Intent.ACTION_VIEW,
									uri);
							AppList.this
									.startActivity(intent);
						}
					}
				}).setNegativeButton("以后再说",
				new DialogInterface.OnClickListener() {
					public void onClick(
							DialogInterface dialog,
							int which) {
						dialog.dismiss();
					}
				});
		AlertDialog alertInfo = alert.create();
		alertInfo.show();
	}

	/**
	 * 重新加载界面<br>
	 * 初始化参数、进度条、当前页、刷新列表、加载数据
	 */
	protected void reloadUI(int isReadCache) {
		// Stored so that the pull listener's later loads reuse the same cache flag.
		mIsReadCache = isReadCache;
		// 未联网时结束刷新状态
		if (!CommonTool.checkNetWorkStatus(AppList.this,
				mRequestCode)) {
			// Without a network connection the spinner is stopped and nothing is loaded.
			mPullRefreshListView.onRefreshComplete();
		} else {
			mPullRefreshListView.setRefreshing();
			// 标志本次为刷新
			mIsRefresh = true;

			// 重置全局参数
			mPageIndexGlobal = 1;
			onPageChanging(mIsReadCache);
		}
	}
	
	/**
	 * 初始化各个接口当前页的参数<br>
	 * 调用该方法一定要小心，因为是公共参数，必须根据当前选中状态初始化对应的参数
	 */
	private void initPageDepartPara() {
		appListPara = appListParaTemplet + "&page="
				+ mPageIndexGlobal + "&count=" + mPagePerCount;
		urlAppList = CommonTool.getIntefaceURL(4,
				appListPara);
	}
	
	/**
	 * 获取列表值<br>
	 * 从缓存或网络获取json数据并解析
	 * 
	 * @param pageSize
	 *            每页条数
	 * @param pageIndex
	 *            当前页数
	 * @param isReadCache
	 *            是否读取缓存
	 */
	public ArrayList<App> getData(int pageSize, int pageIndex, int isReadCache) {
		// Runs on the background thread and writes mJsonListData, which onPostExecute later reads
		// to detect a network error.
		this.mJsonListData = (String) FileTool.getUpdatedFileCache(
				urlAppList, cacheAppListHours,
				cacheAppListLocation, this, 0,
				isReadCache);
		// process json data
		ArrayList<App> artList = CommonTool
				.getAppListData(mJsonListData);

		return artList;
	}
	
	/**
	 * 初始化当前页的参数后异步加载对应页的数据。
	 * 
	 * @param isReadCache
	 */
	public void onPageChanging(int isReadCache) {
		initPageDepartPara();
		// When this check fails, no task starts and the pull spinner is stopped.
		if (CommonTool.checkCacheAndNetWorkWithNetSetting(
				AppList.this, urlAppList,
				cacheAppListHours, cacheAppListLocation, 0,
				isReadCache)) {
			LoadAppListTask task = new LoadAppListTask(AppList.this);
			// Argument order is page size, page index, cache flag, matching params[0..2] in
			// doInBackground.
			task.execute(mPagePerCount, mPageIndexGlobal, isReadCache);
		} else {
			mPullRefreshListView.onRefreshComplete();
		}
	}

	/**
	 * 异步加载应用列表
	 */
	private static class LoadAppListTask extends
			WeakAsyncTask<Integer, Integer, ArrayList<App>, AppList> {
		protected WeakReference<PullToRefreshListView> mPullToRefreshListView;

		protected int pageIndex;
		protected int pageSize;

		public LoadAppListTask(AppList target) {
			super(target);
		}

		@Override
		protected void onPostExecute(AppList target,
				ArrayList<App> appList) {
			// Call onRefreshComplete when the list has been refreshed.
			mPullToRefreshListView = new WeakReference<PullToRefreshListView>(
					(PullToRefreshListView) target
							.findViewById(R.id.app_listview));
			if (mPullToRefreshListView != null) {
				PullToRefreshListView ptrlv = mPullToRefreshListView.get();
				if (ptrlv != null) {
					ptrlv.onRefreshComplete();
					String info_tip = CommonTool
							.dealNetworkError(target.mJsonListData);
					
					// An error message wins: the list and the page index are left unchanged, and
					// the toast suggests the gesture to retry with.
					if (info_tip != null) {
						if (!target.mIsRefresh) {
							CommonTool.showToastTip(target, info_tip
									+ "，请稍后上拉加载更多重试");
						} else {
							CommonTool.showToastTip(target, info_tip
									+ "，请稍后下拉刷新重试");
						}
					} else if (appList != null && !appList.isEmpty()) {
						// Old items are cleared only once new ones have arrived, so a failed
						// refresh keeps the current list on screen.
						if (target.mIsRefresh && target.mAppListData != null) {
							target.mAppListData.clear();
						}
						if (target.mAppListData != null) {
							int summary_length = Integer.parseInt(target
									.getString(R.string.app_list_summary_length));
							for (int i = 0; i < appList.size(); i++) {
								App appData = appList.get(i);
														
								String summary_cut = appList.get(i).app_summary;
								
								// With a limit of 20, a 30-character summary becomes its first 20
								// characters plus "...".
								if(summary_cut.length() > summary_length )
									summary_cut = summary_cut.substring(0, summary_length) + "...";
								
								appData.app_summary = summary_cut;
							}
							target.mAppListData.addAll(appList);
						}
						target.mAdapter.notifyDataSetChanged();
						// 更新当前页
						target.mPageIndexGlobal = pageIndex + 1;

						// A first page, from a refresh or the initial load, scrolls the list back
						// to the top.
						if (pageIndex == 1) {
							ptrlv.getRefreshableView().setSelection(0);
						}
					} else if (appList != null && appList.isEmpty()) {
						// An empty page shows the no-content layout when nothing is listed yet,
						// otherwise a "no more" toast.
						if (target.mAppListData != null
								&& target.mAppListData.isEmpty()) {
							target.findViewById(R.id.layout_no_content)
									.setVisibility(View.VISIBLE);
						} else if (target.mAppListData != null
								&& !target.mAppListData.isEmpty()) {
							CommonTool.showToastTip(target,
									"没有更多推荐列表");
						}
					} else {
						// A null result gives a toast whose retry hint depends on whether items
						// are already shown.
						if (target.mAppListData != null
								&& !target.mAppListData.isEmpty()) {
							CommonTool.showToastTip(target,
									"获取更多推荐列表出错，请上拉更多重试");
						} else {
							CommonTool.showToastTip(target,
									"获取推荐列表出错，请下拉刷后重试");
						}
					}
				}
			}

		}

		@Override
		protected ArrayList<App> doInBackground(
				AppList target, Integer... params) {
			// 从网络获取数据
			pageSize = params[0];
			// Kept in the field so onPostExecute can work out the next page and whether this was
			// page 1.
			pageIndex = params[1];
			ArrayList<App> appList = target.getData(pageSize,
					pageIndex, params[2]);

			return appList;
		}

	}

}
