/*
 * Shows a paged, pull-to-refresh list of posted items for the logged-in user or for another user,
 * filtered by one of four type strings. onCreate runs initLogic first, which fills the
 * mUserId/taUserId/isMe/user_head/mShaiwuType fields, then initViews, which wires the title popup,
 * list and buttons, then reloadUI. reloadUI resets the page to 1 and calls onPageChanging, which
 * starts LoadShaiwuListDataTask; that task's doInBackground calls getData and its onPostExecute
 * merges the result into mShaiWuListData. mIsRefresh tells the task whether to replace or append.
 * jsonShaiwuListData carries the raw response from getData to onPostExecute for error checking.
 */
package com.welnetro.androidbaike.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.vallavex.xinjiang.R;
import com.welnetro.androidbaike.adapter.ShaiwuListAdapter;
import com.welnetro.androidbaike.model.ShaiwuMsg;
import com.welnetro.androidbaike.thirdparty.L;
import com.welnetro.androidbaike.tool.CommonTool;
import com.welnetro.androidbaike.tool.DealDataTool;
import com.welnetro.androidbaike.tool.WeakAsyncTask;
import com.welnetro.androidbaike.view.CameraDialog;
import com.welnetro.androidbaike.view.PullToRefreshBase;
import com.welnetro.androidbaike.view.PullToRefreshListView;
import com.welnetro.androidbaike.waterfall.WaterFallWithLayoutActivity;
import com.mobclick.android.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class MyShaiwuListActivity extends BaseActivity {
	private ImageView ivShaiwuType;
	private LinearLayout ll_title;
	private TextView tvShaiwuType;
	private PullToRefreshListView mPullRefreshListView;
	private ShaiwuListAdapter mAdapter;
	private List<ShaiwuMsg> mShaiWuListData;
	/**
	 * Read from a string resource in initViews and sent as the count query parameter of every
	 * request.
	 */
	private int mPagePerCount;// 每页实际数据个数
	/**
	 * Next page to request: reloadUI sets it to 1, and onPostExecute increments it only when a
	 * page returns at least one item, so an empty or failed page is asked for again on the next
	 * pull-up.
	 */
	private int mPageIndexGlobal;
	/**
	 * Raw response of the latest getData call, written on the background thread and read in
	 * onPostExecute to detect a network error.
	 */
	private String jsonShaiwuListData;
	/**
	 * True for a load started by reloadUI, where the result replaces the list; false for a
	 * pull-up, where it is appended. It also chooses which retry hint is toasted.
	 */
	private boolean mIsRefresh;
	/**
	 * Passed to CommonTool.checkNetWorkStatus; when a result with this code comes back as
	 * RESULT_OK, onActivityResult reloads the list.
	 */
	final int mRequestCode = 10007;
	/**
	 * Logged-in user id; 0 means nobody is logged in and initLogic sends the user to the login
	 * screen.
	 */
	private long mUserId = 0;
	/**
	 * User whose list is shown when isMe is false; getData sends it as uid in that case.
	 */
	private long taUserId = 0;
	/**
	 * Expected to be "upload", "share", "fav" or "taobao"; it goes into the type query parameter
	 * and picks the title text.
	 */
	public String mShaiwuType = "upload";// 默认显示upload类型的作品
	private boolean isMe = true;// 默认显示我的作品
	private TextView tvTypeUpload;
	private TextView tvTypeShare;
	private TextView tvTypeFav;
	/**
	 * Built lazily by initPopupWindow on the first click on the title.
	 */
	private PopupWindow mPopupWindow = null;
	private RadioButton rb_nomal;
	private RadioButton rb_scal;
	private String user_head;
	/**
	 * Load in progress, cancelled before each reload and in onDestroy.
	 */
	private LoadShaiwuListDataTask mTask = null;
	/**
	 * Replaced in onCreate by CommonTool.getDeviceType and sent as the resolutiontype parameter.
	 */
	private int resolutiontype = 2;
	private TextView tvTypeTaobao;

	/**
	 * initLogic must run before initViews, because initViews reads mShaiwuType and user_head to
	 * set the title; reloadUI must come after initViews, which assigns mPullRefreshListView.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The Android framework requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		initLogic(this.getIntent());

		View mainView = LayoutInflater.from(this).inflate(
				R.layout.shaiwu_list,
				null);
		slidingView.initScreenSize(mainView, menuView, null);
		setTheme(R.style.Theme_Foo);
		setContentView(slidingView);
		resolutiontype = CommonTool.getDeviceType(this);
		initViews();
		reloadUI();
	}

	/**
	 * Parses the stored login id, treating an empty value as "0"; Long.parseLong throws on a
	 * non-numeric value. If logged in, the "type" extra picks the list type (default "upload"). A
	 * non-zero "user_id" extra that differs from the own id switches to another user's list: with
	 * own id 42, extra 42 gives "我" and isMe true, while extra 7 gives "Ta" and isMe false.
	 */
	private void initLogic(Intent i) {
		String userLoginId = CommonTool.getGlobal(
				"User",
				"userId",
				getApplicationContext());
		if (TextUtils.isEmpty(userLoginId)) {
			userLoginId = "0";
		}
		mUserId = Long.parseLong(userLoginId);
		if (mUserId == 0) {
			CommonTool.showToastTip(
					getBaseContext(),
					"请先登录才能查看您的分享列表");
			Intent intent = new Intent();
			intent.setClass(
					this,
					LoginWithThirdParty.class);
			startActivity(intent);
			// In the not-logged-in branch, mShaiwuType, isMe and user_head keep their previous
			// values.
			finish();
		} else {
			// 接收Intent数据
			if (i != null && !TextUtils.isEmpty(i.getStringExtra("type"))) {
				mShaiwuType = i.getStringExtra("type");
			} else {
				mShaiwuType = "upload";
			}
			if (i != null && i.getLongExtra("user_id", 0) != 0) {
				taUserId = i.getLongExtra("user_id", 0);
				L.d(
						"用户uid",
						taUserId + "");
				if (mUserId == taUserId) {
					isMe = true;
					user_head = "我";
				} else {
					isMe = false;
					user_head = "Ta";
				}
			} else {
				isMe = true;
				user_head = "我";
			}
			L.d(
					"isMe",
					isMe + "");
		}
	}

	/**
	 * Re-reads the new intent, then rewrites the title; a type outside the four known strings
	 * leaves the old title text. The list reloads only when the intent carries is_refresh == 1, so
	 * a new user or type otherwise shows stale rows until the next pull.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		initLogic(intent);
		// 1. 全部更改文字
		if (mShaiwuType.equals("upload")) {
			tvShaiwuType.setText(user_head + "上传的");
		} else if (mShaiwuType.equals("share")) {
			tvShaiwuType.setText(user_head + "分享的");
		} else if (mShaiwuType.equals("fav")) {
			tvShaiwuType.setText(user_head + "喜欢的");
		} else if (mShaiwuType.equals("taobao")) {
			tvShaiwuType.setText(user_head + "的淘宝贝");
		}
		// 2.是否刷新更新数据
		if (intent != null && intent.getIntExtra("is_refresh", 0) == 1) {
			reloadUI();
		}
		super.onNewIntent(intent);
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
		// Stops a load still in flight while the activity is being torn down.
		if (mTask != null) {
			mTask.cancel(true);
		}
		if (mShaiWuListData != null && !mShaiWuListData.isEmpty()) {
			mShaiWuListData.clear();
			mShaiWuListData = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(
				requestCode,
				resultCode,
				data);

		// Every result is also handed to CommonTool.cameraActivityResult, whatever the request
		// code.
		if (requestCode == mRequestCode && resultCode == RESULT_OK) {
			reloadUI();
		}
		CommonTool.cameraActivityResult(
				requestCode,
				resultCode,
				data,
				this);
	}

	private void initViews() {
		rb_nomal = (RadioButton) findViewById(R.id.rb_shaiwu_list_nomal);
		// Normal mode starts checked; only the other button has a listener, and checking it leaves
		// this screen.
		rb_nomal.setChecked(true);
		rb_scal = (RadioButton) findViewById(R.id.rb_shaiwu_list_scal);
		rb_scal.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(
					CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					switch (buttonView.getId()) {
					case R.id.rb_shaiwu_list_scal:
						// Stores mode "1" globally, then opens the waterfall screen with the same
						// type and viewed user id and finishes this activity.
						CommonTool.setGlobal(
								"model",
								"modeltype",
								"1",
								MyShaiwuListActivity.this);
						Intent intent = new Intent(
								MyShaiwuListActivity.this,
								WaterFallWithLayoutActivity.class);
						intent.putExtra(
								"type",
								mShaiwuType);
						if (isMe) {
							intent.putExtra(
									"user_id",
									mUserId);
						} else {
							intent.putExtra(
									"user_id",
									taUserId);
						}
						startActivity(intent);
						finish();
						break;
					}
				}
			}
		});
		ll_title = (LinearLayout) findViewById(R.id.ll_shaiwu_popup);
		tvShaiwuType = (TextView) findViewById(R.id.txtShaiwuType);
		ivShaiwuType = (ImageView) findViewById(R.id.ivShaiwuArrow);
		// 1. 左上角显示分享的作品类型
		if (mShaiwuType.equals("upload")) {
			tvShaiwuType.setText(user_head + "上传的");
		} else if (mShaiwuType.equals("share")) {
			tvShaiwuType.setText(user_head + "分享的");
		} else if (mShaiwuType.equals("fav")) {
			tvShaiwuType.setText(user_head + "喜欢的");
		} else if (mShaiwuType.equals("taobao")) {
			tvShaiwuType.setText(user_head + "的淘宝贝");
		}

		// 2. 左上角显示分享作品类型,弹出选择类型弹窗
		View.OnClickListener shaiwuTypeOnClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The first click builds and shows the popup; later clicks toggle it. The option
				// texts are reset before each show because user_head may have changed since the
				// popup was built.
				if (mPopupWindow != null) {
					if (mPopupWindow.isShowing()) {
						mPopupWindow.dismiss();
						ivShaiwuType.setImageResource(R.drawable.shaiwu_type_arrow_down);
					} else {
						tvTypeUpload.setText(user_head + "上传的");
						tvTypeShare.setText(user_head + "分享的");
						tvTypeFav.setText(user_head + "喜欢的");
						tvTypeTaobao.setText(user_head + "的淘宝贝");
						// Anchored under the title bar and shifted left by the title's own width.
						mPopupWindow.showAsDropDown(
								ll_title,
								-ll_title.getWidth(),
								0);
						ivShaiwuType.setImageResource(R.drawable.shaiwu_type_arrow_up);
					}
				} else {
					initPopupWindow(ll_title);
				}
			}
		};
		ll_title.setOnClickListener(shaiwuTypeOnClickListener);

		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.listviewShaiwuList);
		ListView mListView = mPullRefreshListView.getRefreshableView();

		mShaiWuListData = new ArrayList<ShaiwuMsg>();
		mAdapter = new ShaiwuListAdapter(
				MyShaiwuListActivity.this,
				mShaiWuListData,
				mListView);
		mListView.setAdapter(mAdapter);

		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// A pull from the top reloads from page 1; a pull from the bottom appends
						// page mPageIndexGlobal without resetting it.
						if (mPullRefreshListView.hasPullFromTop()) {
							// 下拉刷新
							reloadUI();
						} else {
							// 上拉更多
							mIsRefresh = false;
							onPageChanging();
						}
					}
				});

		// Integer.parseInt throws NumberFormatException if the resource is not a plain number.
		mPagePerCount = Integer
				.parseInt(getString(R.string.shaiwu_list_per_count));// 一次取多少条
		ImageButton imgbtnCamera = (ImageButton) findViewById(R.id.imgbtnCamera);
		imgbtnCamera.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The "ta" event is logged on every click, and the "my" event is logged as well
				// when viewing one's own list.
				MobclickAgent.onEvent(
						v.getContext(),
						" btn_camera_ta_shaiwu_list_big_mode");
				if (isMe) {
					MobclickAgent.onEvent(
							v.getContext(),
							" btn_camera_my_shaiwu_list_big_mode");
				}
				// Hides the empty-list tip before the camera dialog is shown.
				final View layoutShaiwuTip = findViewById(R.id.layoutShaiwuTip);
				if (layoutShaiwuTip.getVisibility() == View.VISIBLE) {
					layoutShaiwuTip.setVisibility(View.GONE);
				}
				CameraDialog dialog = new CameraDialog(MyShaiwuListActivity.this);
				dialog.show();
			}
		});

		ImageButton imgbtnHotList = (ImageButton) findViewById(R.id.imgbtnHotList);
		imgbtnHotList.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isMe) {
					MobclickAgent.onEvent(
							v.getContext(),
							" btn_hot_my_shaiwu_list_big_mode");
				}
				MobclickAgent.onEvent(
						v.getContext(),
						" btn_hot_ta_shaiwu_list_big_mode");
				Intent intent = new Intent(
						MyShaiwuListActivity.this,
						WaterFallNomalActivity.class);
				startActivity(intent);
			}
		});

		ImageButton imgbtnNewList = (ImageButton) findViewById(R.id.imgbtnNewList);
		imgbtnNewList.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(
						v.getContext(),
						" btn_me_ta_shaiwu_list_big_mode");
				// When already on one's own list this is just a reload; otherwise it switches to
				// the own id, also copying it into taUserId, and rewrites the title before
				// reloading.
				if (isMe) {
					MobclickAgent.onEvent(
							v.getContext(),
							" btn_me_my_shaiwu_list_big_mode");
					reloadUI();
				} else {
					isMe = true;
					taUserId = mUserId;
					user_head = "我";
					// 全部更改文字
					if (mShaiwuType.equals("upload")) {
						tvShaiwuType.setText(user_head + "上传的");
					} else if (mShaiwuType.equals("share")) {
						tvShaiwuType.setText(user_head + "分享的");
					} else if (mShaiwuType.equals("fav")) {
						tvShaiwuType.setText(user_head + "喜欢的");
					} else if (mShaiwuType.equals("taobao")) {
						tvShaiwuType.setText(user_head + "的淘宝贝");
					}
					reloadUI();
				}
			}
		});
	}

	/**
	 * 初始化分享作品类型弹框
	 */
	public void initPopupWindow(View v) {
		// Each of the four options closes the popup, sets the title and mShaiwuType, then reloads
		// from page 1. The popup width is taken from ll_title at click time, after layout has
		// measured it.
		View sections_popunwindwow = View.inflate(
				this,
				R.layout.popup_shaiwu_type_window,
				null);
		tvTypeUpload = (TextView) sections_popunwindwow
				.findViewById(R.id.txtTypeUpload);
		tvTypeShare = (TextView) sections_popunwindwow
				.findViewById(R.id.txtTypeShare);
		tvTypeFav = (TextView) sections_popunwindwow
				.findViewById(R.id.txtTypeFav);
		tvTypeTaobao = (TextView) sections_popunwindwow
				.findViewById(R.id.txtTypeTaobao);

		tvTypeUpload.setText(user_head + "上传的");
		tvTypeShare.setText(user_head + "分享的");
		tvTypeFav.setText(user_head + "喜欢的");
		tvTypeTaobao.setText(user_head + "的淘宝贝");

		tvTypeUpload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mPopupWindow != null) {
					if (mPopupWindow.isShowing()) {
						mPopupWindow.dismiss();
					}
				}
				tvShaiwuType.setText(user_head + "上传的");
				mShaiwuType = "upload";
				reloadUI();
			}
		});
		tvTypeShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mPopupWindow != null) {
					if (mPopupWindow.isShowing()) {
						mPopupWindow.dismiss();
					}
				}
				tvShaiwuType.setText(user_head + "分享的");
				mShaiwuType = "share";
				reloadUI();
			}
		});
		tvTypeFav.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mPopupWindow != null) {
					if (mPopupWindow.isShowing()) {
						mPopupWindow.dismiss();
					}
				}
				tvShaiwuType.setText(user_head + "喜欢的");
				mShaiwuType = "fav";
				reloadUI();
			}
		});
		tvTypeTaobao.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mPopupWindow != null) {
					if (mPopupWindow.isShowing()) {
						mPopupWindow.dismiss();
					}
				}
				tvShaiwuType.setText(user_head + "的淘宝贝");
				mShaiwuType = "taobao";
				reloadUI();
			}
		});

		mPopupWindow = new PopupWindow(
				sections_popunwindwow,
				ll_title.getWidth(),
				LayoutParams.WRAP_CONTENT,
				true);
		mPopupWindow.setAnimationStyle(R.style.Animations_PopUpMenu);
		// Together with focusable set to true, the transparent background lets the popup close
		// when the user taps outside it; the dismiss listener flips the arrow back down.
		ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
		mPopupWindow.setBackgroundDrawable(dw);
		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				ivShaiwuType.setImageResource(R.drawable.shaiwu_type_arrow_down);
			}
		});
		mPopupWindow.showAsDropDown(
				ll_title,
				-ll_title.getWidth(),
				0);
		ivShaiwuType.setImageResource(R.drawable.shaiwu_type_arrow_up);
	}

	/**
	 * 判断有无网络，有网络则从第一页重新加载
	 */
	public void reloadUI() {
		// Without a network, only the refresh spinner is stopped; the list and page index stay as
		// they are.
		if (!CommonTool.checkNetWorkStatusWithoutNetSetting(this)) {
			mPullRefreshListView.onRefreshComplete();
		} else {
			// Cancels a running load so an older page cannot land after the reset below.
			if (mTask != null) {
				mTask.cancel(true);
			}
			mPullRefreshListView.setRefreshing();// 手动触发下拉刷新操作
			mIsRefresh = true;
			mPageIndexGlobal = 1;
			onPageChanging();
		}
	}

	/**
	 * 判断网络状态是否连接，连接后执行异步任务
	 */
	public void onPageChanging() {
		// Starts a load only when CommonTool.checkNetWorkStatus passes mRequestCode and returns
		// true. The page index is not changed here; onPostExecute advances it after a non-empty
		// page.
		if (CommonTool.checkNetWorkStatus(
				this,
				mRequestCode)) {
			mTask = new LoadShaiwuListDataTask(this);
			mTask.execute(mPageIndexGlobal, mPagePerCount);
		}
	}

	/**
	 * Runs on the background thread, called from doInBackground. isReadCache is passed through as
	 * -1. For own id 42, page 2, count 10 and type "fav", the query ends with
	 * "&uid=42&page=2&count=10&type=fav&resolutiontype=2".
	 */
	public ArrayList<ShaiwuMsg> getData(
			int pageSize,
			int pageIndex,
			int isReadCache) {
		StringBuilder urlShaiwuList = new StringBuilder(
				"http://api.wiki.example/api.php?m=shaiwu&a=userlist&datatype=json");
		urlShaiwuList.append("&baike_id=" + getString(R.string.app_baike_id));
		// The uid parameter is the own id when isMe is true, otherwise taUserId.
		if (isMe) {
			urlShaiwuList.append("&uid=" + mUserId);
		} else {
			urlShaiwuList.append("&uid=" + taUserId);
		}
		urlShaiwuList.append("&page=" + pageIndex);
		urlShaiwuList.append("&count=" + pageSize);
		urlShaiwuList.append("&type=" + mShaiwuType);
		urlShaiwuList.append("&resolutiontype=" + resolutiontype);

		// The raw text is kept in a field so onPostExecute can ask CommonTool.dealNetworkError
		// about it.
		jsonShaiwuListData = CommonTool.getDataFromUrl(
				urlShaiwuList.toString(),
				getApplicationContext());
		@SuppressWarnings("unchecked")
		ArrayList<ShaiwuMsg> lstShaiwu = (ArrayList<ShaiwuMsg>) DealDataTool
				.getBaikeShaiwuListFromJsonData(jsonShaiwuListData);

		return lstShaiwu;
	}

	/**
	 * Loads one page, with params given in the order (page index, page size). The result is
	 * applied to the activity handed to the WeakAsyncTask base.
	 */
	private static class LoadShaiwuListDataTask
			extends
			WeakAsyncTask<Integer, Integer, ArrayList<ShaiwuMsg>, MyShaiwuListActivity> {
		protected WeakReference<PullToRefreshListView> mPullToRefreshListView;
		/**
		 * Set in doInBackground; onPostExecute reads it to scroll back to the top when page 1 was
		 * loaded.
		 */
		protected int pageIndex;
		protected int pageSize;

		public LoadShaiwuListDataTask(MyShaiwuListActivity aTargetObject) {
			super(aTargetObject);
		}

		@Override
		protected void onPostExecute(
				MyShaiwuListActivity target,
				ArrayList<ShaiwuMsg> shaiwuList) {
			// Advanced only on a non-empty page: after page 1 returns 10 items the next pull-up
			// asks for page 2, and if that comes back empty the index stays at 2.
			if (shaiwuList != null && !shaiwuList.isEmpty()) {
				target.mPageIndexGlobal++;
			}
			final View layoutShaiwuTip = target.findViewById(R.id.layoutShaiwuTip);
			layoutShaiwuTip.setVisibility(View.GONE);
			mPullToRefreshListView = new WeakReference<PullToRefreshListView>(
					(PullToRefreshListView) target.findViewById(R.id.listviewShaiwuList));
			// Recorded as a weak reference, so a null value means the view is gone; in that case
			// the response is not applied to the list.
			if (mPullToRefreshListView != null) {
				PullToRefreshListView ptrlv = mPullToRefreshListView.get();
				if (ptrlv != null) {
					ptrlv.onRefreshComplete();
					String info_tip = CommonTool
							.dealNetworkError(target.jsonShaiwuListData);
					// A non-null error text leaves the list untouched and toasts a hint to pull
					// down or up again, depending on which kind of load failed.
					if (info_tip != null) {
						if (!target.mIsRefresh) {
							CommonTool.showToastTip(
									target,
									info_tip + "，请稍后上拉加载更多重试");
						} else {
							CommonTool
									.showToastTip(
											target,
											info_tip
													+ "，请稍后下拉刷新重试");
						}
					} else {
						if (shaiwuList != null && !shaiwuList.isEmpty()) {
							// A reload replaces the rows; a pull-up appends after the existing
							// ones.
							if (target.mIsRefresh) {
								if (target != null
										&& target.mShaiWuListData != null) {
									target.mShaiWuListData.clear();
								}
							}
							target.mShaiWuListData.addAll(shaiwuList);
							target.mAdapter.notifyDataSetChanged();
							if (pageIndex == 1) {
								ptrlv.getRefreshableView()
										.setSelection(0);
							}
						} else if (shaiwuList != null && shaiwuList.isEmpty()) {
							// An empty page clears the list only on a reload. The empty tip
							// appears when no rows remain; otherwise the user is told there is
							// nothing more.
							if (target.mIsRefresh) {
								if (target != null
										&& target.mShaiWuListData != null) {
									target.mShaiWuListData.clear();
									target.mAdapter.notifyDataSetChanged();
								}
							}
							if (target.mShaiWuListData != null
									&& target.mShaiWuListData.isEmpty()) {
								layoutShaiwuTip.setVisibility(View.VISIBLE);
							} else if (target.mShaiWuListData != null
									&& !target.mShaiWuListData.isEmpty()) {
								CommonTool.showToastTip(
										target,
										"没有更多了!");
							}
						} else {
							// A null list with no detected network error still clears the rows on
							// a reload, then toasts a retry hint that matches whether rows remain.
							if (target.mIsRefresh) {
								if (target != null
										&& target.mShaiWuListData != null) {
									target.mShaiWuListData.clear();
									target.mAdapter.notifyDataSetChanged();
								}
							}
							if (target.mShaiWuListData != null
									&& !target.mShaiWuListData.isEmpty()) {
								CommonTool.showToastTip(
										target,
										"获取更多失败，请上拉更多重试");
							} else {
								CommonTool.showToastTip(
										target,
										"获取数据失败，请下拉刷新后重试");
							}
						}
					}
				}
			}
		}

		@Override
		protected ArrayList<ShaiwuMsg> doInBackground(
				MyShaiwuListActivity target,
				Integer... params) {
			// Reads the same order as mTask.execute(mPageIndexGlobal, mPagePerCount) in
			// onPageChanging.
			pageIndex = params[0];
			pageSize = params[1];
			ArrayList<ShaiwuMsg> shaiwuList = target.getData(
					pageSize,
					pageIndex,
					-1);
			return shaiwuList;
		}
	}

}
