/*
 * Displays the items of one user, either the logged-in user or another user passed in the intent,
 * in a two-column waterfall inside a pull-to-refresh scroll view. initLogic resolves the user and
 * the list type from the stored login id and the intent extras. reloadUI (pull from the bottom,
 * append the next page) and reloadUI_Top (pull from the top, page 0) cancel any running
 * DownLoadAsyncTask and start a new one through onPageChanging. The task fetches and parses one
 * JSON page in the background, then on the UI thread places each item in the currently shortest
 * column. The shared per-column arrays column_height, lineIndex, bottomIndex, topIndex and
 * pin_mark drive both that placement and the scroll listener that recycles or reloads items
 * outside a window around the viewport; deal() resets them and must run before page 0 is placed
 * again.
 */
package com.welnetro.androidbaike.waterfall;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.vallavex.xinjiang.R;
import com.welnetro.androidbaike.activity.BaseActivity;
import com.welnetro.androidbaike.activity.LoginWithThirdParty;
import com.welnetro.androidbaike.activity.MyShaiwuListActivity;
import com.welnetro.androidbaike.model.ShaiwuMsg;
import com.welnetro.androidbaike.thirdparty.L;
import com.welnetro.androidbaike.tool.ApplicationEx;
import com.welnetro.androidbaike.tool.CommonTool;
import com.welnetro.androidbaike.tool.WeakAsyncTask;
import com.welnetro.androidbaike.view.CameraDialog;
import com.welnetro.androidbaike.view.PullToRefreshBase;
import com.welnetro.androidbaike.view.PullToRefreshScrollView;
import com.mobclick.android.MobclickAgent;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WaterFallWithLayoutActivity extends BaseActivity implements View.OnClickListener
{
	// config infomation
	private LazyScrollView waterfall_scroll;
	private PullToRefreshScrollView pullToRefresh;
	private DownLoadAsyncTask task;
	
	/**
	 * Running pixel height of each column, summed from the measured heights of the items placed in
	 * it; GetMinValue picks the smallest entry to choose where the next item goes.
	 */
	private int column_height[];
	/**
	 * Number of columns; it sizes every per-column array, sets item_width as display width divided
	 * by this value, and marks the index at which the empty-result view is appended.
	 */
	private static int column_count = 2;//default
	/**
	 * Item views keyed by their view id, filled as items are placed.
	 */
	private HashMap<Integer, FlowViewWithLayout> iviews;
	/**
	 * Picture URL of each placed item, keyed by the same view id as iviews.
	 */
	private HashMap<Integer, String> pins;
	/**
	 * Width of one column in pixels, for example 720 / 2 = 360 on a 720-pixel-wide display; also
	 * handed to each FlowViewWithLayout.
	 */
	private int item_width = 0;
	private LinearLayout waterfall_container;
	/**
	 * Measured height of the scroll view, refreshed on every scroll change; the recycle and reload
	 * window is expressed in multiples of it.
	 */
	private int scroll_height;

	// controls
	private RadioButton rb_nomal, rb_scal;
	private ImageButton camera, newList, hotList;
	private TextView tvShaiwuType,tvTypeUpload,tvTypeFav,tvTypeShare,tvTypeTaobao;
	private ImageView ivShaiwuType;						//控制图片上下
	private LinearLayout ll_title;						//控制类型选择点击
	/**
	 * Logged-in user id parsed from the stored "userId"; 0 means not logged in.
	 */
	private long mUserId = 0;
	/**
	 * Id of the other user whose list is shown when isMe is false.
	 */
	private long taUserId = 0;
	/**
	 * List type sent to the server and used to pick the title text: "upload", "share", "fav" or
	 * "taobao".
	 */
	public String mShaiwuType = "upload";
	private String user_head;//标题前缀（我/Ta）
	private boolean isMe = true;						//判断是否查看的用户为我自己
	private PopupWindow mPopupWindow = null;			//分享的类型	
	/**
	 * Items requested per page, sent as the count parameter and used to compute each item's global
	 * index.
	 */
	private int page_count = 4;
	/**
	 * Zero-based page to request next; the URL sends it plus one, and onPostExecute advances it
	 * only when a non-empty page arrives.
	 */
	private int current_page = 0;
	/**
	 * Per column, a map from an item's position in that column to the column's cumulative height
	 * at that item's bottom edge.
	 */
	private HashMap<Integer, Integer>[] pin_mark = null;
	/**
	 * Position of the last item added to each column, -1 while the column is empty.
	 */
	private int[] lineIndex;
	/**
	 * Lowest loaded item of each column; it moves down as items near the viewport are reloaded and
	 * up as far-below items are recycled.
	 */
	private int[] bottomIndex;
	/**
	 * First item of each column that has not been recycled; it starts at 0 and moves as items
	 * above the viewport are recycled or reloaded.
	 */
	private int[] topIndex;
	/**
	 * True for a bottom pull that appends, false for a top reload; onPostExecute uses it to decide
	 * whether to clear the columns first and which retry hint to show.
	 */
	private boolean mIsRefresh=false;

	/**
	 * Request code handed to checkNetWorkStatus; a RESULT_OK result for it in onActivityResult
	 * triggers a reload from the top.
	 */
	private static final int mRequestCode = 10020;
	/**
	 * Image size hints sent with every request, set in onCreate from the screen density.
	 */
	private int image_width,image_max_height;
	/**
	 * Last response text stored by the background task; when the response holds no "{", such as a
	 * network marker string from getDataFromUrl, the whole marker is stored here before parsing
	 * fails, and onPostExecute passes it to dealNetworkError.
	 */
	private String jsonData;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Runs before the layout is built so that user_head and mShaiwuType are set by the time
		// InitLayout writes the title.
		initLogic(getIntent());
		
		View mainView = LayoutInflater.from(this).inflate(R.layout.waterwallwithlayout, null);
		// The inflated page is handed to the sliding container, and that container becomes the
		// content view.
		slidingView.initScreenSize(mainView, menuView, null);
		menu.setCurrentMenuSelectedPos(3);//设置menu相应位置选中状态
		setTheme(R.style.Theme_Foo);
		setContentView(slidingView);
		
		// A density value of 3 doubles the requested image size hints, from 140/280 to 210/420
		// pixels.
		int d = CommonTool.getDensity(this);
		if (d == 3) {
			image_width = 210;
			image_max_height = 420;
		} else {
			image_width = 140;
			image_max_height = 280;
		}

		
		// Views and per-column arrays must exist before reloadUI starts the first download,
		// because onPostExecute writes into them.
		InitLayout();
		reloadUI();
	}

	/**
	 * Decides who is viewed and which list type is shown; it sets mUserId, taUserId, isMe,
	 * user_head and mShaiwuType.
	 */
	private void initLogic(Intent receivedIntent) {
		// 获取登录帐号（或者他人）的Uid
		String userLoginId = CommonTool.getGlobal("User", "userId",
				getApplicationContext());
		// A missing login id becomes "0"; a stored value that is not numeric would make parseLong
		// throw NumberFormatException.
		if (TextUtils.isEmpty(userLoginId)) {
			userLoginId = "0";
		}
		mUserId = Long.parseLong(userLoginId);
		// Not logged in: the user is told to log in, the login screen is opened and this activity
		// is finished.
		if (mUserId == 0) {
			CommonTool.showToastTip(getBaseContext(), "请先登录才能查看您的分享列表");
			Intent intent = new Intent();
			intent.setClass(this, LoginWithThirdParty.class);
			this.startActivity(intent);
			this.finish();
		} else {
			// The "type" extra is used only when present and non-empty; otherwise the list
			// defaults to "upload".
			if (!(receivedIntent == null || TextUtils
					.isEmpty(receivedIntent.getStringExtra("type")))) {
				this.mShaiwuType = receivedIntent.getStringExtra("type");
			} else {
				this.mShaiwuType = "upload";
			}
			// 传过来的UserID
			if ((receivedIntent == null) || receivedIntent.getLongExtra("user_id", 0)==0) {
            	// A missing intent or a zero user_id means the user's own list; taUserId is left
            	// unchanged in that case.
            	isMe = true;
            	user_head = "我";
			}else{
				// A nonzero user_id equal to the logged-in id still counts as the user's own list,
				// so the title prefix stays "我".
				taUserId = receivedIntent.getLongExtra("user_id", 0);// Ta的uid
				L.d("用户uid", "" + taUserId);
				// mUserId是登录用户的userid
				if (mUserId == taUserId) {
					this.isMe = true;
					user_head = "我";
				} else {
					this.isMe = false;
					user_head = "Ta";
				}
			}
			// 判断是我的晒物还是查看别人的晒物
			L.d("isMe", "" + isMe);
		}
	}
	
	/**
	 * Re-resolves the user and type for a reused instance; only an is_refresh extra of 1 clears
	 * the columns and reloads page 0.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		initLogic(intent);
		// A type other than the four known ones leaves the title text unchanged.
		if (mShaiwuType.equals("upload")) {
			tvShaiwuType.setText(user_head + "上传的");
		} else if (mShaiwuType.equals("share")) {
			tvShaiwuType.setText(user_head + "分享的");
		}else if (mShaiwuType.equals("fav")) {
			tvShaiwuType.setText(user_head + "喜欢的");
		}else if (mShaiwuType.equals("taobao")) {
			tvShaiwuType.setText(user_head + "的淘宝贝");
		}
		// Page 0 and deal() come before reloadUI_Top so that the new list starts from empty
		// columns.
		if( intent != null && intent.getIntExtra("is_refresh",0) == 1){
			this.current_page = 0;
			deal();
			reloadUI_Top();
		}
		super.onNewIntent(intent);
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	/**
	 * Finds the views, wires the mode switch, title popup, scroll window and refresh listener, and
	 * builds the per-column arrays and column layouts.
	 */
	private void InitLayout()
    {
		// radiogroup
		rb_nomal = (RadioButton) findViewById(R.id.rb_shaiwu_list_nomal_scal_waterfall);
		// The scaled button is checked before the listener is attached, so this initial check does
		// not leave the waterfall mode.
		rb_scal = (RadioButton) findViewById(R.id.rb_shaiwu_list_scal_scal_waterfall);
		
		/* radiogroup */
		rb_scal.setChecked(true);

		// Switching to the normal mode stores model type "0", reopens the same type and user in
		// MyShaiwuListActivity and finishes this screen.
		rb_nomal.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					switch (buttonView.getId()) {
					case R.id.rb_shaiwu_list_nomal_scal_waterfall:
						CommonTool.setGlobal("model", "modeltype", "0", WaterFallWithLayoutActivity.this);
						Intent intent = new Intent(WaterFallWithLayoutActivity.this,
								MyShaiwuListActivity.class);
						intent.putExtra("type", mShaiwuType);
						// Forwards the id of whichever user is currently viewed, own or other.
						if(isMe)
						intent.putExtra("user_id", mUserId);
						else
							intent.putExtra("user_id", taUserId);
						startActivity(intent);
						WaterFallWithLayoutActivity.this.finish();
						break;
					default:
						break;
						}
				}
			}
		});
		
		// 标题栏的布局
		ll_title = (LinearLayout) findViewById(R.id.ll_shaiwu_popup_scal);
		// Title text is "我" or "Ta" followed by the type label; an unknown type leaves the
		// layout's text.
		tvShaiwuType = (TextView) findViewById(R.id.txtShaiwuType_scal);
		ivShaiwuType = (ImageView) findViewById(R.id.ivShaiwuArrow_scal);
		if (mShaiwuType.equals("upload")) {
			tvShaiwuType.setText(user_head + "上传的");
		} else if (mShaiwuType.equals("share")) {
			tvShaiwuType.setText(user_head + "分享的");
		}else if (mShaiwuType.equals("fav")) {
			tvShaiwuType.setText(user_head + "喜欢的");
		}
		else if (mShaiwuType.equals("taobao")) {
			tvShaiwuType.setText(user_head + "的淘宝贝");
		}
		// The first tap creates and shows the popup; later taps toggle it and flip the arrow
		// image.
		View.OnClickListener shaiwuTypeOnClickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mPopupWindow != null) {
					if (mPopupWindow.isShowing()) {
						mPopupWindow.dismiss();//点击一次隐藏掉
						ivShaiwuType.setImageResource(R.drawable.shaiwu_type_arrow_down);
					} else {//未显示时重新显示
						// The labels are rewritten on each show because user_head may have changed
						// since the popup was built.
						tvTypeUpload.setText(user_head + "上传的");
						tvTypeShare.setText(user_head + "分享的");
						tvTypeFav.setText(user_head + "喜欢的");
						tvTypeTaobao.setText(user_head + "的淘宝贝");
						mPopupWindow.showAsDropDown(ll_title, -ll_title.getWidth(),0);
						ivShaiwuType.setImageResource(R.drawable.shaiwu_type_arrow_up);
					}
				} else {
					initPopupWindow(ll_title);
				}
			}
		};
		ll_title.setOnClickListener(shaiwuTypeOnClickListener);
		
		// pull-to-refresh - start
		pullToRefresh = (PullToRefreshScrollView) findViewById(R.id.pulltorefreshscroll_scal);
		waterfall_scroll = pullToRefresh.getRefreshableView();
		waterfall_scroll.getView();
		// Only onChanged acts; it keeps the items within about two viewports above and three below
		// the visible area loaded and recycles the rest.
		waterfall_scroll.setOnScrollListener(new LazyScrollView.OnScrollStateListener() {
			@Override
			public void onTop() {
			}

			@Override
			public void onScroll() {
			}

			@Override
			public void onBottom() {
			}

			@Override
			public void isFinish() {
			}

			@Override
			public void onChanged(int l, int t, int oldl, int oldt) {
				// Worked example: with a viewport of 800 and t = 2000, items whose bottom is at
				// most 4400 are reloaded and items whose bottom is above 400 are recycled.
				scroll_height = waterfall_scroll.getMeasuredHeight();
				// A larger offset means the content moves up; an equal offset falls into the
				// upward branch.
				if (t > oldt) { // 向下滚动
					// Nothing is recycled or reloaded until the view has scrolled more than two
					// viewports.
					if (t > 2 * scroll_height) { 
						for (int k = 0; k < column_count; k++) {
							LinearLayout columnLayout = (LinearLayout) waterfall_container
									.getChildAt(k);
							// The next item below bottomIndex, capped at the last placed item, is
							// reloaded once its bottom edge is within three viewports below the
							// current offset.
							if (pin_mark[k].get(Math.min(bottomIndex[k] + 1, lineIndex[k])) <= 3 * scroll_height + t) {//拉的太快其实图片没有显示出来
								FlowViewWithLayout fv = (FlowViewWithLayout) ((LinearLayout) waterfall_container
										.getChildAt(k)).getChildAt(Math.min(
										bottomIndex[k] + 1, lineIndex[k]));
								if (fv != null) {
									fv.Reload();
								}
								bottomIndex[k] = Math.min(bottomIndex[k] + 1, lineIndex[k]);
							}
							// Recycles the top item once its bottom edge is more than two
							// viewports above the offset; the range check keeps the column's last
							// child from being recycled.
							if (pin_mark != null 
									&& pin_mark[k] != null 
									&& pin_mark[k].get(topIndex[k]) < t - 2 * scroll_height //卷上去的图片到屏幕的距离
									&& columnLayout != null 
									&& topIndex != null && k< topIndex.length
									&& (topIndex[k] >= 0 && topIndex[k] < columnLayout.getChildCount()-1)
									&& columnLayout.getChildAt(topIndex[k]) != null)
							{
								// 防止两下部分同时控制缩减
								int i1 = topIndex[k]; // 需要移除的控件
								// topIndex is advanced before the view is recycled, so a single
								// pass moves it by at most one item per column.
								topIndex[k]++;
								((FlowViewWithLayout) columnLayout.getChildAt(i1)).recycle();
							}
						}
					}
				} else { // 向上滚动
					// Same gate as the downward branch, so near the top no item is touched.
					if (t > 2 * scroll_height) {
						for (int k = 0; k < column_count; k++) {
							LinearLayout columnLayout = (LinearLayout) waterfall_container
									.getChildAt(k);
							// The bottom item is recycled once its bottom edge is more than three
							// viewports below the offset; the index test never recycles the last
							// child.
							if (pin_mark[k].get(bottomIndex[k]) > 3 * scroll_height
									+ t && columnLayout != null
									&& bottomIndex != null && k < bottomIndex.length
									&& (bottomIndex[k] >=0 && bottomIndex[k] < columnLayout.getChildCount()-1)
									&&  columnLayout.getChildAt(bottomIndex[k]) != null) {
								((FlowViewWithLayout) columnLayout.getChildAt(bottomIndex[k])).recycle();
								bottomIndex[k] = bottomIndex[k] - 1;
							}
							
							// The item just above topIndex is reloaded once its bottom edge comes
							// back within two viewports above the offset; the index is floored at
							// 0.
							if (pin_mark[k].get(Math.max(topIndex[k] - 1, 0)) >= t - 2
									* scroll_height) {
								((FlowViewWithLayout) columnLayout.getChildAt(Math.max(topIndex[k] - 1, 0))).Reload();
								topIndex[k] = Math.max(topIndex[k] - 1, 0);
							}
						}
					}
				}
			}
		});
		
		// 获取屏幕尺寸，决定了每一列的width height
		Display display = this.getWindowManager().getDefaultDisplay();
		// Display width is split evenly, so each column gets the same fixed width.
		item_width = display.getWidth() / column_count;

		// init
		column_height = new int[column_count]; // 保持每列高度数据
		iviews = new HashMap<Integer, FlowViewWithLayout>();
		pins = new HashMap<Integer, String>(); // 记录pin加载的位置
		// An array of generic maps cannot be created directly, so a raw HashMap array is built
		// here.
		pin_mark = new HashMap[column_count]; // 纪录每列的pin图片累积高度
		lineIndex = new int[column_count]; // column 行 加载到第几个图片了
		bottomIndex = new int[column_count]; // column 行 加载显示 的底部pin索引
		topIndex = new int[column_count]; // column 行 加载 的 顶部pin 索引
		// Empty columns start at -1 for lineIndex and bottomIndex, so the first item placed gets
		// position 0; topIndex stays at its default 0.
		for (int i = 0; i < column_count; i++) {
			lineIndex[i] = -1;
			bottomIndex[i] = -1;
			pin_mark[i] = new HashMap<Integer, Integer>();
		}

		/**** waterfall_container 控件容器 ****/
		waterfall_container = new LinearLayout(this);
		/**** 控件容器 加入ScrollView中 ****/
		waterfall_scroll.addView(waterfall_container);
		// 重新设置布局参数和方向
		FrameLayout.LayoutParams waterfall_container_paras = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
		// The container is a horizontal LinearLayout by default, so the column layouts added below
		// sit side by side.
		waterfall_container.setLayoutParams(waterfall_container_paras);

		// 底部按钮的布局
		newList = (ImageButton) findViewById(R.id.imgbtnNewList_scal);
		camera = (ImageButton) findViewById(R.id.imgbtnCamera_scal);
		hotList = (ImageButton) findViewById(R.id.imgbtnHotList_scal);
		newList.setOnClickListener(this);
		camera.setOnClickListener(this);
		hotList.setOnClickListener(this);
		
		// Each column is a vertical LinearLayout of width item_width and weight 1, added at index
		// i, so child i of the container is column i.
		for(int i=0;i<column_count;i++){
			//每列控件容器
			LinearLayout itemLayout=new LinearLayout(this);
			LinearLayout.LayoutParams itemParam = new LinearLayout.LayoutParams(item_width, LinearLayout.LayoutParams.WRAP_CONTENT,1.0f);
			itemLayout.setOrientation(LinearLayout.VERTICAL);
			itemLayout.setLayoutParams(itemParam);
			waterfall_container.addView(itemLayout,i);
		}
		
		// A pull from the bottom appends the next page; a pull from the top reloads from page 0.
		pullToRefresh.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener()
		{
			@Override
			public void onRefresh()
			{
				if (!pullToRefresh.hasPullFromTop())
				{
					reloadUI();
				} else
				{
					reloadUI_Top();
				}
			}
		});
	}
	
	
	//显示分享类型popwindow
	public void initPopupWindow(View v) {

		// Builds the type chooser once; its labels and listeners are reused by later toggles from
		// the title click.
		View sections_popunwindwow = View.inflate(this,
				R.layout.popup_shaiwu_type_window, null);
		tvTypeUpload = (TextView) sections_popunwindwow
				.findViewById(R.id.txtTypeUpload);
		tvTypeShare = (TextView) sections_popunwindwow
				.findViewById(R.id.txtTypeShare);
		tvTypeFav = (TextView) sections_popunwindwow
				.findViewById(R.id.txtTypeFav);
		tvTypeTaobao = (TextView) sections_popunwindwow
		.findViewById(R.id.txtTypeTaobao);
		// Labels carry the current prefix, "我" for the user's own list or "Ta" for another user's.
		tvTypeUpload.setText(user_head + "上传的");
		tvTypeShare.setText(user_head + "分享的");
		tvTypeFav.setText(user_head + "喜欢的");
		tvTypeTaobao.setText(user_head + "的淘宝贝");
		// Any choice closes the popup, sets the title and type, resets to page 0, clears the
		// columns and reloads from the top.
		View.OnClickListener shaiwuTypeOnClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mPopupWindow != null && mPopupWindow.isShowing()) {
					mPopupWindow.dismiss();
				}
				switch (v.getId()) {
				case R.id.txtTypeUpload:
					tvShaiwuType.setText(user_head + "上传的");
					mShaiwuType = "upload";
					current_page = 0;
					deal();
					reloadUI_Top();
					break;
				case R.id.txtTypeShare:
					tvShaiwuType.setText(user_head + "分享的");
					mShaiwuType = "share";
					current_page = 0;
					deal();
					reloadUI_Top();
					break;
				case R.id.txtTypeFav:
					tvShaiwuType.setText(user_head + "喜欢的");
					mShaiwuType = "fav";
					current_page = 0;
					deal();
					reloadUI_Top();
					break;
				case R.id.txtTypeTaobao:
					tvShaiwuType.setText(user_head + "的淘宝贝");
					mShaiwuType = "taobao";
					current_page = 0;
					deal();
					reloadUI_Top();
					break;
				}
			}
		};
		tvTypeUpload.setOnClickListener(shaiwuTypeOnClickListener);
		tvTypeShare.setOnClickListener(shaiwuTypeOnClickListener);
		tvTypeFav.setOnClickListener(shaiwuTypeOnClickListener);
		tvTypeTaobao.setOnClickListener(shaiwuTypeOnClickListener);

		// The popup is as wide as the title bar and focusable, so a touch outside dismisses it.
		mPopupWindow = new PopupWindow(sections_popunwindwow,
				ll_title.getWidth(), LinearLayout.LayoutParams.WRAP_CONTENT, true);
		mPopupWindow.setAnimationStyle(R.style.Animations_PopUpMenu);

		// 底部背景透明处理
		ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
		mPopupWindow.setBackgroundDrawable(dw);
		// Every dismissal, including an outside touch, resets the arrow to point down.
		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				ivShaiwuType
						.setImageResource(R.drawable.shaiwu_type_arrow_down);
			}
		});
		// Shown under the title bar with an x offset of minus the bar's width.
		mPopupWindow.showAsDropDown(ll_title, -ll_title.getWidth(),0);
		ivShaiwuType.setImageResource(R.drawable.shaiwu_type_arrow_up);

	}
	
	 /**
     * 刷新，上拉
     */
    public void reloadUI() {
        // Without a connection the refresh indicator is simply stopped and no request is made.
        if (!CommonTool.checkNetWorkStatusWithoutNetSetting(this)) {
            pullToRefresh.onRefreshComplete();
        } else {
            // Cancelling the unfinished task triggers its onCancelled, which aborts its HTTP
            // request.
            if (task != null && task.getStatus() != AsyncTask.Status.FINISHED) {
                task.cancel(true);
            }
            pullToRefresh.setRefreshing();
            // Marks append mode so onPostExecute adds the items to the existing columns without
            // clearing them.
            mIsRefresh=true;
            onPageChanging();
        }
    
    
    }
    
    /**
     * 刷新，下拉
     */
    public void reloadUI_Top() {
        // Same flow as reloadUI, but the page is reset to 0 and append mode is cleared, so
        // onPostExecute clears the columns before placing items.
        if (!CommonTool.checkNetWorkStatusWithoutNetSetting(this)) {
            pullToRefresh.onRefreshComplete();
        } else {
            if (task != null && task.getStatus() != AsyncTask.Status.FINISHED) {
                task.cancel(true);
            }
            pullToRefresh.setRefreshing();
            mIsRefresh=false;
            current_page = 0;
            onPageChanging();
        }
    }
    
    /**
     * Starts a download of current_page with page_count items when checkNetWorkStatus allows it,
     * otherwise no task is started.
     */
    public void onPageChanging() {
        if (CommonTool.checkNetWorkStatus(this, mRequestCode)) {
        	task = new DownLoadAsyncTask(this);
        	task.execute(current_page,page_count);
        }

    }
	
	// 算出最小值
    private int GetMinValue(int[] array)
	{
		// Returns the index of the smallest value; for an empty array it returns 0.
		int m = 0;
		int length = array.length;
		for (int i = 0; i < length; i++)
		{
			// The strict comparison keeps the lowest index on ties: {500, 500} gives 0 and {700,
			// 450} gives 1.
			if (array[i] < array[m])
			{
				m = i;
			}
		}
		return m;
	}
    
	/**
	 * Handles the three bottom buttons.
	 */
	@Override
	public void onClick(View v) {
		 switch(v.getId()){
		 case R.id.imgbtnNewList_scal:
			 // This event is logged on every tap; the "my" event is logged in addition only for
			 // the user's own list.
			 MobclickAgent.onEvent(v.getContext(), "btn_me_ta_shaiwu_list_small_mode");
			 if(isMe){
				 MobclickAgent.onEvent(v.getContext(), "btn_me_my_shaiwu_list_small_mode");
				 reloadUI_Top();	 
			 }else{
				 // Switches from another user's list to the user's own: the viewed id becomes
				 // mUserId, the title is rewritten and page 0 is reloaded.
				 this.isMe=true;
				 this.taUserId = mUserId;
				 user_head="我";
				 if (mShaiwuType.equals("upload")) {
						tvShaiwuType.setText(user_head + "上传的");
					} else if (mShaiwuType.equals("share")) {
						tvShaiwuType.setText(user_head + "分享的");
					}else if (mShaiwuType.equals("fav")) {
						tvShaiwuType.setText(user_head + "喜欢的");
					}else if (mShaiwuType.equals("taobao")) {
						tvShaiwuType.setText(user_head + "的淘宝贝");
					}
				 current_page = 0;
				 deal();
				 reloadUI_Top();
				 
				 
			 }
			 break;
		 case R.id.imgbtnCamera_scal:
			 MobclickAgent.onEvent(v.getContext(), "btn_camera_ta_shaiwu_list_small_mode");
			 if(isMe){
				 MobclickAgent.onEvent(v.getContext(), "btn_camera_my_shaiwu_list_small_mode");
			 }
			 CameraDialog d = new CameraDialog(this);
			 d.show();
			 break;
		 case R.id.imgbtnHotList_scal:
			 // The if guards only the next statement, so the "ta" hot event is logged on every
			 // tap.
			 if(isMe)
			 MobclickAgent.onEvent(v.getContext(), "btn_hot_my_shaiwu_list_small_mode");
			 MobclickAgent.onEvent(v.getContext(), "btn_hot_ta_shaiwu_list_small_mode");
			 // 跳转到热晒tab
			 Intent intent = new Intent();
			 intent.setClass(getApplicationContext(), WaterFallActivity.class);
			 this.startActivity(intent);
			 break;
		}
	}
	
	

	/**
	 * Dialog 0 is the "no more" notice that onPostExecute shows when a later page comes back
	 * empty.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case 0:
			// The button handler is empty; the button only closes the dialog.
			dialog = new AlertDialog.Builder(WaterFallWithLayoutActivity.this).setTitle("提示")
					.setMessage("没有更多了！")
					.setNegativeButton("确定", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int i) {
							
						}
					}).create();
			break;
		}
		return dialog;
	}
    
	
	// 下载
	private static class DownLoadAsyncTask extends
			WeakAsyncTask<Integer, String, ArrayList<ShaiwuMsg>, WaterFallWithLayoutActivity> {
		
		/**
		 * Page index and count of this run, kept so onPostExecute can compute each item's global
		 * index.
		 */
		protected int pageindex;
	    protected int pagecount;
		/**
		 * Kept in a field so onCancelled can abort a request that is still running.
		 */
		protected HttpGet httpRequest = null;
	    /**
	     * Rebuilt on every onPostExecute from a fresh findViewById.
	     */
	    protected WeakReference<PullToRefreshScrollView> mPullToRefreshScrollView;
	    
	    public DownLoadAsyncTask(WaterFallWithLayoutActivity target){
			super(target);
	    }
		/**
		 * Aborting the request makes a blocking execute call in getDataFromUrl fail, so the
		 * background work ends early.
		 */
		@Override
		protected void onCancelled() {
			if (getStatus() != AsyncTask.Status.FINISHED && httpRequest != null) {
				httpRequest.abort();
			}
		}
		/**
		 * Returns the parsed items, or null when the request, the status or the parsing fails.
		 */
		@Override
		protected ArrayList<ShaiwuMsg> doInBackground(
				WaterFallWithLayoutActivity target, Integer... paras){
	        pageindex = paras[0];
	        pagecount = paras[1];
			ArrayList<ShaiwuMsg> imageObjectList = null;
			// A task that is already cancelled skips the request and returns null.
			if (isCancelled()) {
            	publishProgress();
			}else
			{
				// The query carries the app id, the viewed user's uid, a one-based page, the
				// count, the type and the image size hints.
				StringBuilder urlShaiwuList = new StringBuilder(
						"http://www1.encyclopedia.example/api.php?m=shaiwu&a=userlist_thumb&datatype=json");
				urlShaiwuList.append("&baike_id="
						+ target.getString(R.string.app_baike_id));
				if (target.isMe) {
					urlShaiwuList.append("&uid=" + target.mUserId);
				} else {
					urlShaiwuList.append("&uid=" + target.taUserId);
				}
				// Zero-based page index 0 is sent as page=1.
				urlShaiwuList.append("&page=" + String.valueOf(pageindex + 1));
				urlShaiwuList.append("&count=" + String.valueOf(pagecount));
				urlShaiwuList.append("&type=" + target.mShaiwuType);
				urlShaiwuList.append("&image_width=" + target.image_width);
				urlShaiwuList
						.append("&image_max_height=" + target.image_max_height);
				L.d("路径==", urlShaiwuList.toString());
				String result = getDataFromUrl(urlShaiwuList.toString(), target);
				L.d("请求结果==", "" + result);
				if (result != null) {
					try {
						String jsonString = result;
						// Any text before the first "{" is dropped before parsing.
						int i = result.indexOf("{");
						if (i >= 0)
							jsonString = result.substring(i);
						target.jsonData=jsonString;

						JSONObject json = new JSONObject(jsonString);
						// Only status 1 produces a list; any other status publishes the server
						// message and returns null.
						if (json.getInt("status") == 1) {
							imageObjectList = new ArrayList<ShaiwuMsg>();
							JSONObject j_value = json.getJSONObject("value");
							JSONArray jar = j_value.getJSONArray("result");

							JSONObject current;
							for (i = 0; i < jar.length(); ++i) {
								current = jar.getJSONObject(i);
								// Entries whose JSON text lacks either "pic_width" or "pic_height"
								// are skipped; a missing field of any other name throws.
								if ((current.toString().indexOf("pic_width") != -1)
										&& (current.toString().indexOf(
												"pic_height") != -1)) {
									ShaiwuMsg obj = new ShaiwuMsg();
									obj.msgid = Integer.valueOf(current
											.getString("msgid"));
									obj.uid = Long.valueOf(current
											.getString("uid"));
									obj.time = current.getString("time");
									obj.shaiwu_pic_url_width = current
											.getInt("pic_width");
									obj.shaiwu_pic_url_height = current
											.getInt("pic_height");
									obj.shaiwu_pic_url = current
											.getString("pic_url");
									obj.fav_count = current.getInt("fav_count");
									obj.share_count = current
											.getInt("share_count");
									obj.source_url = current
											.getString("source_url");
									obj.desc = current.getString("description");
									obj.user_nick = current.getString("nick");
									obj.user_pic = current.getString("user_pic");
									// If a later entry throws JSONException, the catch below logs
									// it and the entries added so far are still returned.
									imageObjectList.add(obj);
								}
							}
						} else {
							// The fallback text is only logged; the toast gets the raw "msg"
							// value, and onProgressUpdate skips empty values.
							String s1 = "JSONData Msg is Empty";
							s1 = !TextUtils.isEmpty(json.getString("msg")) ? json
									.getString("msg") : s1;
							Log.e(WaterFallWithLayoutActivity.class.getName(), s1);
							publishProgress(json.getString("msg"));
						}
					} catch (JSONException e) {
						// A body that is not JSON, such as a network marker string, ends here and
						// the method returns null or the partly filled list.
						Log.e(WaterFallWithLayoutActivity.class.getName(),
								e.getMessage(), e);
					}
				}
			}
			return imageObjectList;
		}
		/**
		 * Shows the server message as a toast when it is non-empty.
		 */
		@Override
		protected void onProgressUpdate(WaterFallWithLayoutActivity target,String... values) {
			if(!TextUtils.isEmpty(values[0]))
			CommonTool.showToastTip(target, values[0]);
		}
		/**
		 * Runs on the UI thread: ends the refresh, reports errors, or places the items and updates
		 * the per-column arrays.
		 */
		@Override
		protected void onPostExecute(WaterFallWithLayoutActivity target, ArrayList<ShaiwuMsg> result) {
			// The page advances only for a non-empty result, so an empty or failed page is
			// requested again next time.
			if (result != null && result.size() > 0) {
				target.current_page++;
			}
			mPullToRefreshScrollView = new WeakReference<PullToRefreshScrollView>((PullToRefreshScrollView) target.findViewById(R.id.pulltorefreshscroll_scal));

			if (mPullToRefreshScrollView != null) {
				PullToRefreshScrollView ptrsv = mPullToRefreshScrollView.get();
				if (ptrsv!= null)
				{
					ptrsv.onRefreshComplete();
					// A non-null tip from dealNetworkError(jsonData) replaces all placement; the
					// hint names the pull direction that matches the mode.
					String info_tip = CommonTool.dealNetworkError(target.jsonData);
					if (info_tip != null) {
						if(target.mIsRefresh)
						{
							CommonTool.showToastTip(target, info_tip + "，请稍后上拉加载更多重试");
						}else{
							CommonTool.showToastTip(target, info_tip + "，请稍后下拉刷新重试");
						}
					} else {
						Display display = target.getWindowManager().getDefaultDisplay();
						// A top reload clears the columns only here, once new items have arrived,
						// so a failed reload keeps the old items.
						if (result != null && !result.isEmpty()) {
							// 下载之前deal()---只是对UI进行初始化
							if (!target.mIsRefresh)
								target.deal();
							FlowViewWithLayout item;
							int columnIndex;
							ShaiwuMsg obj;
							// Global index example: page 2 with a count of 4 gives currentIndex 8,
							// so the item at i = 1 gets id 9 and row ceil(9 / 2) = 5.
							int currentIndex = pageindex * pagecount;
							for (int i = 0; i < result.size(); i++) {
								obj = result.get(i);
								obj.id = i + currentIndex;
								item = new FlowViewWithLayout(target, obj,target.item_width);
								item.setRowIndex((int) Math.ceil((double) (i + currentIndex) / column_count));
								// Each item goes to the shortest column: from heights {300, 250}
								// it goes to column 1; from {300, 450} the next one goes to column
								// 0.
								columnIndex = target.GetMinValue(target.column_height);
								item.setColumnIndex(columnIndex);
								// Measuring with UNSPECIFIED specs gives the item's natural height
								// before it is attached, and that height is added to the column.
								int m = View.MeasureSpec.makeMeasureSpec(
										0, View.MeasureSpec.UNSPECIFIED);
								item.measure(m, m);
								// 更新现在的 高度
								target.column_height[columnIndex] += item.getMeasuredHeight();
								// Both maps are keyed by item.getId().
								target.pins.put(item.getId(), obj.shaiwu_pic_url);
								target.iviews.put(item.getId(), item);
								((LinearLayout) target.waterfall_container.getChildAt(columnIndex)).addView(item);
								// The column's new item position maps to the column's height after
								// this item, and the item becomes the column's bottomIndex.
								target.lineIndex[columnIndex]++;
								target.pin_mark[columnIndex].put(target.lineIndex[columnIndex], target.column_height[columnIndex]);
								target.bottomIndex[columnIndex] = target.lineIndex[columnIndex];
							}
						} else if (result != null && result.isEmpty()) {
							// An empty first page clears and hides the columns and adds the
							// centered no-result view at index column_count.
							if (target.current_page == 0) {
								// 如果搜索结果为空
								target.deal();
								int n = target.waterfall_container.getChildCount();
								for (int i = 0; i < n; i++) {
									target.waterfall_container.getChildAt(i).setVisibility(View.GONE);
								}
								LayoutInflater inflater = target.getLayoutInflater();
								View v = inflater.inflate(R.layout.shaiwu_list_no_result, null);
								FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
								// 将线性布局设置为居中
								lp.gravity = Gravity.CENTER;
								v.setLayoutParams(lp);
								// 设置线性布局的最小高度，保证提示信息位于正中间
								v.setMinimumHeight(display.getHeight() - 200);
								// The view's minimum height of the display height minus 200 keeps
								// the message near the middle of the screen.
								target.waterfall_container.addView(v, column_count);
							} else {
								// 没有更多分页了
								target.showDialog(0);
							}
						} else {
							// A null result means the request or the parsing failed; the hint
							// depends on whether any page has loaded.
							if (target.current_page > 0) {
								CommonTool.showToastTip(target, "获取图片列表出错，请上拉更多重试");
							} else {
								CommonTool.showToastTip(target, "获取图片列表出错，请下拉刷新后重试");
							}

						}
					}
				}
			}
		}
		/**
		 * Returns the body decoded as UTF-8, or a marker string: "NETWORK_NOT_CONNECT",
		 * "NETWORK_TIMEOUT", "NETWORK_SOTIMEOUT" or "NETWORK_ERROR".
		 */
		protected String getDataFromUrl(String url, Context context) {
			
			// Stays the result for a non-200 status and for errors without a catch of their own.
			String result_str = "NETWORK_ERROR";
	        if (!CommonTool.checkNetWorkStatusWithoutNetSetting(context)){
	        	result_str = "NETWORK_NOT_CONNECT";
	        } else {
		        int timeoutConnection = 10000;
		        int timeoutSocket = 10000;
		        HttpParams httpParameters = new BasicHttpParams();
		        HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
		        HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
		// Stored in the field before execute so a cancel from the UI thread can abort it.
		httpRequest = new HttpGet(url);
		// Gzip is offered, so the response may be compressed and is checked below.
		httpRequest.setHeader("Accept-Encoding", "gzip, deflate");
	            try{
		// Uses the client shared by the application object.
		HttpClient httpClient=((ApplicationEx) context.getApplicationContext()).getHttpClient();
		HttpResponse httpResponse = httpClient.execute(httpRequest);
		if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			Header headerResponse = httpResponse.getLastHeader("Content-Encoding");
			// A Content-Encoding that contains "gzip" in any letter case is read through
			// GZIPInputStream; any other body is read as is.
			if (headerResponse != null && headerResponse.getValue() != null
					&& TextUtils.indexOf(headerResponse.getValue().toLowerCase(), "gzip") >= 0) {
				InputStream in = httpResponse.getEntity().getContent();
				byte[] data = CommonTool.readStream(new GZIPInputStream(in));
				in.close();
				result_str = new String(data, "UTF-8");
			} else {
				InputStream in = httpResponse.getEntity().getContent();
				byte[] data = CommonTool.readStream(in);
				in.close();
				result_str = new String(data, "UTF-8");
			}
		} else {
			// For a non-200 status the body is consumed and discarded, and "NETWORK_ERROR" is
			// returned.
			httpResponse.getEntity().consumeContent();
		}
	} catch (ConnectTimeoutException cte) {
		// Both timeout exceptions are IOException subclasses, so they must be caught before the
		// IOException clause to keep their own markers.
		Log.e(DownLoadAsyncTask.class.getName(),
				cte.getMessage() + "\n" + url, cte);
		result_str = "NETWORK_TIMEOUT";
	} catch (SocketTimeoutException ste) {
		Log.e(DownLoadAsyncTask.class.getName(),
				ste.getMessage() + "\n" + url, ste);
		result_str = "NETWORK_SOTIMEOUT";
	} catch (ClientProtocolException e) {
		Log.e(DownLoadAsyncTask.class.getName(),
				e.getMessage() + "\n" + url, e);
	} catch (IOException e) {
		Log.e(DownLoadAsyncTask.class.getName(),
				e.getMessage() + "\n" + url, e);
	} catch (Exception e) {
		Log.e(DownLoadAsyncTask.class.getName(),
				e.getMessage() + "\n" + url, e);
	}
	        }
	// A failure without its own marker returns "NETWORK_ERROR", which has no "{" and so fails JSON
	// parsing in doInBackground.
	return result_str;
	}
	}
	// 对整个容器进行重置
    public void deal() 
    {
		//如果多于列数（含无结果提示视图）要删除掉
		  if (waterfall_container.getChildCount() > column_count){
			  // Only the child at index column_count, the no-result view, is removed; columns 0 to
			  // column_count - 1 stay.
			  waterfall_container.removeViewAt(column_count);
		   }
		
		// Every remaining column is made visible again and emptied.
		int i = 0,n = waterfall_container.getChildCount();
		for (; i < n; i++)
		{
			waterfall_container.getChildAt(i).setVisibility(View.VISIBLE);
			((LinearLayout) waterfall_container.getChildAt(i)).removeAllViews();
		}
		
		//容器重新设置布局参数
		FrameLayout.LayoutParams waterfall_container_paras=new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
		// Layout params are reset to fill the parent.
		waterfall_container.setLayoutParams(waterfall_container_paras);
		//每列控件高度都置零
		  for (i = 0; i < column_count; i++) {
			  // Heights and indices go back to their initial values so the next page 0 is placed
			  // from the top: lineIndex and bottomIndex -1, topIndex 0.
			  column_height[i] = 0;
			  lineIndex[i] = -1;
			  bottomIndex[i] = -1;
			  topIndex[i] = 0;
			  pin_mark[i].clear();
		   }
     }

	/**
	 * Handles both the network request and camera results.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A RESULT_OK for mRequestCode reloads the list from the top.
		if(requestCode == mRequestCode && resultCode == RESULT_OK){
			// 判断该用户登陆态
			reloadUI_Top();
		}
		// Every result is also handed to the camera handler, including results for mRequestCode.
		CommonTool.cameraActivityResult(requestCode, resultCode, data, this);
	}
	
}
