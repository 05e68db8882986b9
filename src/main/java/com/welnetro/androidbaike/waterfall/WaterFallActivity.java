/*
 * Shows shared pictures in a three-column waterfall grid, loaded page by page from a web API;
 * pulling down reloads from the first page and pulling up appends the next page. DownLoadAsyncTask
 * builds the request from the list type, page and image sizes, downloads the JSON (gzip or plain)
 * and parses it into ImageObjects. On the UI thread it wraps each object in a FlowView and posts
 * it to the handler, which appends it to the shortest column and records cumulative column
 * heights. The scroll listener uses those heights, with per-column top and bottom indices, to
 * recycle images far off screen and reload them as they come back. deal() clears the grid and must
 * run before a first page is shown, and current_page advances only after a non-empty page.
 */
package com.welnetro.androidbaike.waterfall;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.vallavex.xinjiang.R;
import com.welnetro.androidbaike.activity.BaseActivity;
import com.welnetro.androidbaike.activity.LoginWithThirdParty;
import com.welnetro.androidbaike.activity.MyShaiwuListActivity;
import com.welnetro.androidbaike.activity.WaterFallNomalActivity;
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

/**
 * Listens to its own buttons and radio buttons, so every tab, mode and toolbar action is routed
 * through onClick and onCheckedChanged below.
 */
public class WaterFallActivity extends BaseActivity implements View.OnClickListener,CompoundButton.OnCheckedChangeListener {

	private static final String tag = "WaterFallActivity";
	private LinearLayout waterfall_container;
	private LazyScrollView waterfall_scroll;
	/**
	 * Static and read by the task when it computes row indices; item_width is the screen width
	 * divided by this.
	 */
	private static int column_count = 3; // 显示列数
	/**
	 * Sum of the heights placed in each column; the handler always adds the next view to the
	 * smallest entry.
	 */
	private int[] column_height; // 记录每列的高度
	private int item_width;// 每个Item 的宽度
	private int pic_width; // 每个Item中的图片宽度
	private int maxHeight;// 每个Item中的图片最大高度
	private HashMap<Integer, FlowView> iviews; // 以每个view 的ID 为key 存放到HashMap中.
	private ImageButton newList, camera, hotList;
	private int page_count = 15; // 每页15 张(可以根据实际应用场景改变)
	private int current_page = 0; // 当前页为第0 页
	/**
	 * Per column, maps a child's position to the column height just after that child was added,
	 * i.e. that child's bottom edge; two items of heights 120 and 90 in column 0 give {0:120,
	 * 1:210}.
	 */
	private HashMap<Integer, Integer>[] pin_mark = null; // 存放每列中的每一行点位置，存放的值为当前列的总高度。
	private HashMap<Integer, String> pins; // 以每个view 的ID 为key 记录图片地址。
	private DownLoadAsyncTask task;	
	private int scroll_height; // 滚动容器的高度。
	/**
	 * Position of the last child in each column, -1 while the column is empty.
	 */
	private int[] lineIndex;
	/**
	 * topIndex[k] is the first child of column k not recycled, and bottomIndex[k] the last child
	 * loaded; the scroll listener moves both by at most one per event.
	 */
	private int[] topIndex;
	private int[] bottomIndex;
	private RadioButton radio_mostHotReply, radio_mostForwarding, radio_mostLove;
	/**
	 * Sent to the API as the type parameter and mapped to the FlowView type; the tabs set "new",
	 * "mostforward" or "hotvote".
	 */
	private String type = "new";
	private RadioButton scal_rb_listnomal_title,scal_rb_listscal_title;//普通模式，大图模式
	private PullToRefreshScrollView pullToRefresh;
	/**
	 * True for a pull-up append and false for a pull-down reload; decides whether onPostExecute
	 * clears the columns first and which retry hint is shown.
	 */
	private boolean mIsRefresh = false;
	/**
	 * Written by the background task with the response from its first '{', then read in
	 * onPostExecute to detect network errors.
	 */
	private String jsonData;
	
	/**
	 * Message 1 carries a FlowView in obj and its height in arg2; messages are handled in the
	 * order posted, so each item sees the heights left by the one before it.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: {
				FlowView v = (FlowView) msg.obj;
				int height = msg.arg2;
				String picUrl = v.getImageObject().getPic_url();
				// Ties go to the lowest column index.
				int columnIndex = GetMinValue(column_height);
				v.setColumnIndex(columnIndex);
				column_height[columnIndex] += height;
				pins.put(v.getId(), picUrl);
				iviews.put(v.getId(), v);
				((LinearLayout) waterfall_container.getChildAt(columnIndex))
						.addView(v);
				lineIndex[columnIndex]++;
				// Stores the bottom edge of the new child under its position, which the scroll
				// listener compares with the scroll offset.
				pin_mark[columnIndex].put(lineIndex[columnIndex],
						column_height[columnIndex]);
				// A freshly added child is loaded, so it becomes the lower end of the loaded
				// range.
				bottomIndex[columnIndex] = lineIndex[columnIndex];

			}
				break;
			}
		}
	};

	/**
	 * Passed to the network check so that returning from it with RESULT_OK triggers a reload in
	 * onActivityResult.
	 */
	private static final int mRequestCode = 10010;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Has to come before setContentView below.
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 隐藏工具栏、标题栏
		L.d(tag, "WaterFallActivity");
		
		View mainView = LayoutInflater.from(this).inflate(R.layout.waterwall, null);
		slidingView.initScreenSize(mainView, menuView, null);
		menu.setCurrentMenuSelectedPos(3);
		this.setTheme(R.style.Theme_Foo);   
		setContentView(slidingView);
		
		// A density value of 3 asks the server for larger images; both numbers go into the request
		// as image_width and image_max_height.
		int mDensity = CommonTool.getDensity(this);
		if (mDensity == 3) {
			pic_width = 150;
			maxHeight = 300;
		} else {
			pic_width = 100;
			maxHeight = 200;
		}

		// Must run before the radio buttons are checked below, because a check change calls deal()
		// and reloadUI(), which use the arrays created here.
		InitLayout();
		
		// The type extra picks the tab by suffix; checking a tab fires onCheckedChanged, which
		// resets type to its exact value and loads the first page. A missing or unknown type falls
		// back to "new".
		if(getIntent()!=null){
			type = getIntent().getStringExtra("type");
			if(!TextUtils.isEmpty(type)){    
				if(type.endsWith("hotvote")){
					radio_mostLove.setChecked(true);
				}else if(type.endsWith("mostforward")){
					radio_mostForwarding.setChecked(true);
				}else{
					type = "new";
					radio_mostHotReply.setChecked(true);
				}				
			}else{
				type = "new";
				radio_mostHotReply.setChecked(true);
			}
			 
		}else{
			type = "new";
			radio_mostHotReply.setChecked(true);
		}
	}
	/**
	 * 更新了shaiwuList
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		// A delete flag of 1 restarts the list from the first page with the columns cleared.
		if(intent!=null && intent.getIntExtra("delete", 0)==1){
			current_page = 0;
			deal();
			reloadUI();
		}
		super.onNewIntent(intent);
	}
	
	private void InitLayout() {
		radio_mostHotReply = (RadioButton) findViewById(R.id.radio_mosthotreply);
		radio_mostForwarding = (RadioButton) findViewById(R.id.radio_mostforwarding);
		radio_mostLove = (RadioButton) findViewById(R.id.radio_mostlove);
		radio_mostHotReply.setOnCheckedChangeListener(this);
		radio_mostForwarding.setOnCheckedChangeListener(this);
		radio_mostLove.setOnCheckedChangeListener(this);
		
		//普通模式，大图模式
		scal_rb_listnomal_title = (RadioButton)findViewById(R.id.waterfall_scal_rb_listnomal_title);
		scal_rb_listscal_title = (RadioButton)findViewById(R.id.waterfall_scal_rb_listscal_title);
		// Checked before any listener is attached to the normal-mode button, so this initial state
		// starts nothing.
		scal_rb_listscal_title.setChecked(true);
		scal_rb_listnomal_title.setOnCheckedChangeListener(this);

		
		pullToRefresh = (PullToRefreshScrollView) findViewById(R.id.pulltorefreshscroll);
		waterfall_scroll = pullToRefresh.getRefreshableView();
		waterfall_scroll.getView();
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
			
			// Acts only once the offset t passes twice the view height. Children whose bottom edge
			// lies between t - 2h and t + 3h stay loaded; with h = 800 and t = 2000 that span is
			// 400 to 4400.
			@Override
			public void onChanged(int l, int t, int oldl, int oldt)
			{
				scroll_height = waterfall_scroll.getMeasuredHeight();
				if (t > oldt){
					if (t > scroll_height * 2){
						for (int k = 0; k < column_count; k++){
							LinearLayout columnLayout = (LinearLayout) waterfall_container.getChildAt(k);
							// Scrolling down: the next child below the loaded range is reloaded
							// once its bottom edge is within t + 3h.
							if (pin_mark[k].get(Math.min(bottomIndex[k] + 1,
									lineIndex[k])) <= scroll_height * 3 + t){
								FlowView fv = (FlowView)((LinearLayout) waterfall_container.getChildAt(k)).getChildAt(Math.min(bottomIndex[k] + 1,
										lineIndex[k]));
								if(fv!=null){
									fv.Reload();
								}
								// Capped at lineIndex so the range never passes the last child of
								// the column.
								bottomIndex[k] = Math.min(bottomIndex[k] + 1, lineIndex[k]);
							}
							// The top child is recycled once its bottom edge is more than 2h above
							// t; the last child of a column is never recycled here.
							if (pin_mark != null && pin_mark[k]!=null
									&& pin_mark[k].get(topIndex[k]) < t - scroll_height * 2
									&& columnLayout != null && topIndex != null && k<topIndex.length
									&& topIndex[k] >= 0 && topIndex[k] < columnLayout.getChildCount()-1 && columnLayout.getChildAt(topIndex[k])!=null){
								int i = topIndex[k];
								topIndex[k] ++;
								((FlowView) columnLayout.getChildAt(i)).recycle();
							}
						}

					}
				}
				else{
					// Scrolling up mirrors the down case: the bottom child is recycled beyond t +
					// 3h, and the child above the top is reloaded once within t - 2h.
					if (t > scroll_height * 2){
						for (int k = 0; k < column_count; k++){
							LinearLayout columnLayout = (LinearLayout) waterfall_container.getChildAt(k);
							if ((pin_mark[k].get(bottomIndex[k])) > scroll_height * 3 + t
									&& columnLayout != null && bottomIndex != null && k < bottomIndex.length
									&& bottomIndex[k] >= 0 && bottomIndex[k] < columnLayout.getChildCount()-1 && columnLayout.getChildAt(bottomIndex[k])!=null){
									((FlowView) columnLayout
											.getChildAt(bottomIndex[k])).recycle();
									bottomIndex[k] = bottomIndex[k] - 1;
							}
							if (pin_mark[k].get(Math.max(topIndex[k] - 1, 0)) >= t
									- scroll_height * 2){
								((FlowView) columnLayout.getChildAt(Math.max(topIndex[k] - 1,0)))
										.Reload();
								// Never moves below position 0.
								topIndex[k] = Math.max(topIndex[k] - 1, 0);
							}
						}
					}
				}
			}
		});
		Display display = getWindowManager().getDefaultDisplay();
		// With a 1080-pixel-wide display each column is 360 wide.
		item_width = display.getWidth() / column_count; // 根据屏幕大小获取每列的宽度
		column_height = new int[column_count]; // 初期化每列的高度
		iviews = new HashMap<Integer, FlowView>();
		pins = new HashMap<Integer, String>();
		// A generic array cannot be created directly, so a raw HashMap array is used.
		pin_mark = new HashMap[column_count];
		lineIndex = new int[column_count];
		bottomIndex = new int[column_count];
		topIndex = new int[column_count];
		for (int i = 0; i < column_count; i++) {
			// -1 marks an empty column; topIndex keeps its default 0.
			lineIndex[i] = -1;
			bottomIndex[i] = -1;
			pin_mark[i] = new HashMap<Integer, Integer>();
		}
		// Its first column_count children are the columns; any child at index column_count is the
		// no-result view that deal() removes.
		waterfall_container = new LinearLayout(this); // 初期化流水布局容器
		waterfall_scroll.addView(waterfall_container);
		FrameLayout.LayoutParams waterfall_container_paras = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
		waterfall_container.setLayoutParams(waterfall_container_paras);

		newList = (ImageButton) findViewById(R.id.water_newlist);
		camera = (ImageButton) findViewById(R.id.water_camera);
		hotList = (ImageButton) findViewById(R.id.water_hotlist);
		newList.setOnClickListener(this);
		camera.setOnClickListener(this);
		hotList.setOnClickListener(this);

		for (int i = 0; i < column_count; i++) {
			LinearLayout itemLayout = new LinearLayout(this);
			// Each column has equal weight, so the three share the width.
			LinearLayout.LayoutParams itemParam = new LinearLayout.LayoutParams(item_width,
					LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
			itemLayout.setOrientation(LinearLayout.VERTICAL);
			itemLayout.setLayoutParams(itemParam);
			waterfall_container.addView(itemLayout, i);
		}

		pullToRefresh.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Pull from the bottom appends the next page; pull from the top reloads from page
				// 0.
				if (!pullToRefresh.hasPullFromTop()) {//上啦更多
					reloadUI();
				} else {//下拉刷新
					reloadUI_Top();
				}
			}
		});
	}

	/**
	 * Appends the next page. Without a network it only ends the refresh indicator; otherwise a
	 * running task is cancelled first, which aborts its request, so only one load runs at a time.
	 */
	public void reloadUI() {
		if (!CommonTool.checkNetWorkStatusWithoutNetSetting(this)) {
			pullToRefresh.onRefreshComplete();
		} else {
			if (task != null
					&& task.getStatus() != AsyncTask.Status.FINISHED) {
				task.cancel(true);
			}
			pullToRefresh.setRefreshing();
			mIsRefresh = true;
			onPageChanging();
		}
	}
	
	/**
	 * Reloads from page 0; the old items stay on screen until the new page arrives, since
	 * onPostExecute clears the columns only when mIsRefresh is false.
	 */
	public void reloadUI_Top() {
		if (!CommonTool.checkNetWorkStatusWithoutNetSetting(this)) {
			pullToRefresh.onRefreshComplete();
		} else {
			if (task != null
					&& task.getStatus() != AsyncTask.Status.FINISHED) {
				task.cancel(true);
			}
			pullToRefresh.setRefreshing();
			mIsRefresh = false;
			current_page = 0;
			onPageChanging();
		}
	}

	public void onPageChanging() {
		// mRequestCode lets a return from the network check trigger reloadUI().
		if(CommonTool.checkNetWorkStatus(this, mRequestCode)){
			task = new DownLoadAsyncTask(this);
			// The arguments feed only the item ids; the request URL reads page fields from the
			// activity directly.
			task.execute(current_page, page_count);
		}
	}

	/**
	 * Index of the smallest value, first one on ties: {300, 250, 250} gives 1.
	 */
	private int GetMinValue(int[] array) {
		int m = 0;
		int length = array.length;
		for (int i = 0; i < length; ++i) {
			if (array[i] < array[m]) {
				m = i;
			}
		}
		return m;
	}

	/**
	 * Static, so it holds no implicit reference to the activity; the activity is given to the
	 * constructor and handed to each callback as target.
	 */
	private static class DownLoadAsyncTask extends WeakAsyncTask<Integer, String, ArrayList<ImageObject>, WaterFallActivity>{
		protected HttpGet httpRequest = null;
		protected int pageindex;
		protected int pagecount;
		protected WeakReference<PullToRefreshScrollView> mPullToRefreshScrollView;

		public DownLoadAsyncTask(WaterFallActivity target) {
			super(target);
		}

		@Override
		protected void onCancelled() {
			// Aborting the stored request makes the blocked execute call in getDataFromUrl return
			// early.
			if (getStatus() != AsyncTask.Status.FINISHED) {
				if (httpRequest != null){
					httpRequest.abort();
				}
			}
		}

		@Override
		protected ArrayList<ImageObject> doInBackground(WaterFallActivity target, Integer... paras){
			pageindex = paras[0];
			pagecount = paras[1];
			ArrayList<ImageObject> imageObjectList = null;
			// A task cancelled before starting publishes empty progress, which shows nothing, and
			// returns null.
			if (this.isCancelled()){
				this.publishProgress();
			} else {
				StringBuilder sbURL = new StringBuilder("http://www1.wiki.example/api.php");
				// The API page is current_page + 1, so field value 0 asks for page 1.
				sbURL.append("?").append("m=shaiwu&a=list&baike_id=").append(target.getString(R.string.app_baike_id))
				.append("&count=").append(String.valueOf(target.page_count)).append("&page=").append(String.valueOf(target.current_page+1))
				.append("&type=").append(target.type).append("&image_width=").append(String.valueOf(target.pic_width)).append("&image_max_height=")
				.append(String.valueOf(target.maxHeight));

				L.d("访问地址", sbURL.toString());
				//请求网络数据
				
				String result = this.getDataFromUrl(sbURL.toString(),target);
				L.d("访问数据", result + "");
				if (result != null) {
					try {
						String jsonString = result;
						
						// Drops any text before the first '{' so the remainder can be parsed as a
						// JSON object.
						if(result.indexOf("{")>=0){
							jsonString = result.substring(result.indexOf("{"));
						}
						// Error markers from getDataFromUrl contain no '{', so they are stored
						// unchanged, fail parsing below, and leave the list null.
						target.jsonData = jsonString;
						JSONObject json = new JSONObject(jsonString);
						// Only status 1 yields a list, possibly empty; other statuses show the msg
						// text as a toast through publishProgress.
						if(json.getInt("status")==1){							
							imageObjectList = new ArrayList<ImageObject>();
							JSONObject j_value = json.getJSONObject("value");
							JSONArray jar = j_value.getJSONArray("result");
							for (int i = 0; i < jar.length(); i++) {
								JSONObject current = jar.getJSONObject(i);
								// Items without both size fields are skipped, so a page can hold
								// fewer than count items. A missing key among the getters below
								// throws and discards the whole page.
								if(current.toString().indexOf("pic_width")==-1||
									current.toString().indexOf("pic_height")==-1){
									continue;
								}
								ImageObject obj = new ImageObject();
								obj.setMsgid(current.getString("msgid"));
								obj.setUid(current.getString("uid"));
								obj.setTime(current.getString("time"));
								obj.setPic_width(current.getInt("pic_width"));
								obj.setPic_height(current.getInt("pic_height"));
								obj.setPic_url(current.getString("pic_url"));
								obj.setFav_conut(current.getInt("fav_count"));
								obj.setShare_count(current.getInt("share_count"));
								obj.setComment_count(current.getInt("comment_count"));
								obj.setPrice(current.getString("price"));		
								obj.setSource_url(current.getString("source_url"));
								obj.setDescription(current.getString("description"));
								
								imageObjectList.add(obj);
							}
						} else {
							String s1 = TextUtils.isEmpty(json.getString("msg"))?"JSONData Msg is Empty":json.getString("msg");
							Log.e(WaterFallActivity.class.getName(), s1);
							this.publishProgress(json.getString("msg"));
						}
					} catch (JSONException e) {
						Log.e(WaterFallActivity.class.getName(), e.getMessage(), e);
					}
				}
			}
			return imageObjectList;
		}

		@Override
		protected void onProgressUpdate(WaterFallActivity target,	String... values) {			
			// Toasts only a non-empty first value.
			if(values!=null && values.length>0 && !TextUtils.isEmpty(values[0])){						
				CommonTool.showToastTip(target, values[0]);
				
			}
		}
		@Override
		protected void onPostExecute(WaterFallActivity target,ArrayList<ImageObject> result){
			// The page advances only on a non-empty result, so a failed or empty page is requested
			// again next time.
			if (result != null && result.size() > 0)
				target.current_page++;
			mPullToRefreshScrollView = new WeakReference<PullToRefreshScrollView>((PullToRefreshScrollView) target.findViewById(R.id.pulltorefreshscroll));
			if (mPullToRefreshScrollView == null){
				return;
			}
			PullToRefreshScrollView ptrsv = mPullToRefreshScrollView.get();
			if (ptrsv == null) {
				return;
			}
			ptrsv.onRefreshComplete();
			//网络错误处理
			String info_tip = CommonTool.dealNetworkError(target.jsonData);
			if(info_tip != null){
				if (target.mIsRefresh){
					CommonTool.showToastTip(target, info_tip+"，请稍后上拉加载更多重试");
				} else {
					CommonTool.showToastTip(target, info_tip+"，请稍后下拉刷新重试");
				}
				return;
			}
			
			Display display = target.getWindowManager().getDefaultDisplay();
			if (result != null && !result.isEmpty()) {
				// A pull-down reload clears the grid only now, after new data has arrived.
				if (!target.mIsRefresh){
					target.deal();
				}
				// pageindex is the page before the increment above, so page 2 with 15 per page
				// gives ids 30 to 44.
				int currentIndex=pageindex*pagecount;
				for (int i = 0; i < result.size(); i++) {
					ImageObject obj = result.get(i);
					obj.setId(i + currentIndex);
					FlowView item = new FlowView(target, obj,target.item_width);
					if(target.type.equals("new")){
						item.setType("upload");
					}else if(target.type.equals("mostforward")){
						item.setType("share");
					}else if(target.type.equals("hotvote")){
						item.setType("fav");
					}
					// Row index is ceil(id / 3); id 4 gives ceil(4/3) = 2.
					item.setRowIndex((int) Math.ceil((double) (i+currentIndex)/ WaterFallActivity.column_count));
					// arg1 is the item width and arg2 the view height read by the handler.
					Message m = target.handler.obtainMessage(
							1, target.item_width, item.getViewHeight(), item);
					target.handler.sendMessage(m);
				}
			}else if(result!=null && result.isEmpty()){
				// An empty first page hides the columns and shows the no-result view at index
				// column_count; an empty later page opens the "no more" dialog.
				if(target.current_page==0){
					target.deal();
					int n = target.waterfall_container.getChildCount();
					for(int i=0;i<n;i++){
						target.waterfall_container.getChildAt(i).setVisibility(View.GONE);
					}
					LayoutInflater inflater = target.getLayoutInflater();
					View v = inflater.inflate(R.layout.shaiwu_list_no_result, null);
					FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
					lp.gravity = Gravity.CENTER;
					v.setLayoutParams(lp);
					// Keeps the no-result view about as tall as the screen, less 200 pixels.
					v.setMinimumHeight(display.getHeight()-200);
					target.waterfall_container.addView(v, WaterFallActivity.column_count);
				}else{
					
					target.showDialog(0);
				}
				
			}else{
				// A null result, from bad JSON or a failed status, only shows a retry hint
				// matching the current page.
				if (target.current_page > 0)
					CommonTool.showToastTip(target, "获取图片列表出错，请上拉更多重试");
				else
					CommonTool.showToastTip(target, "获取图片列表出错，请下拉刷新后重试");
			}
		}
		
		/**
		 * Returns the body text on HTTP 200; otherwise returns "NETWORK_NOT_CONNECT",
		 * "NETWORK_TIMEOUT" or "NETWORK_SOTIMEOUT", or keeps "NETWORK_ERROR" for any other status
		 * or exception.
		 */
		protected String getDataFromUrl(String url,Context context) {
			String result_str = "NETWORK_ERROR";
			if(!CommonTool.checkNetWorkStatusWithoutNetSetting(context)){
				result_str = "NETWORK_NOT_CONNECT";
			} else {
				int timeoutConnection = 30000;
				int timeoutSocket = 30000;
				HttpParams httpParameters = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParameters,
				timeoutConnection); // 设置请求超时30秒
				HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket); // 设置等待数据超时30秒

				// 获得HttpGet 对象
				httpRequest = new HttpGet(url);
				httpRequest.setHeader("Accept-Encoding", "gzip, deflate");
				// 发送请求
				try { // 这句代码就是发送http 的get 请求
					// 使用ApplicationEX 封装的HttpClient
					HttpClient httpClient = ((ApplicationEx) context
							.getApplicationContext()).getHttpClient();
					
					HttpResponse httpResponse = httpClient.execute(httpRequest);
					
					// 判断请求响应状态码，当状态码为200 的时候，表示连接成功
					if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						Header headerResponse = httpResponse.getLastHeader("Content-Encoding");
						// The body is gunzipped only when Content-Encoding contains "gzip",
						// compared in lower case.
						if(headerResponse != null && headerResponse.getValue() != null && TextUtils.indexOf(headerResponse.getValue().toLowerCase(), "gzip") >= 0){
			        		InputStream in = httpResponse.getEntity().getContent();
							byte[] data = CommonTool.readStream(new GZIPInputStream(in));
							in.close();
							
							result_str = new String(data, "UTF-8");
			        	} else {
							// 获取服务器响应后返回的数据，其中getEntity() 表示从服务器获取数据，
			        		InputStream in = httpResponse.getEntity().getContent();
							byte[] data = CommonTool.readStream(in);
							in.close();
							
							
			        		result_str = new String(data, "UTF-8");
			        	}
					} else {
						// Consuming the body of a non-200 reply releases the connection back to
						// the shared HttpClient.
						httpResponse.getEntity().consumeContent();
					}
				} catch (ConnectTimeoutException e) {
					Log.e(DownLoadAsyncTask.class.getName(), e.getMessage()+"\n"+url, e);
					result_str = "NETWORK_TIMEOUT";
				} catch (SocketTimeoutException e) {
					Log.e(DownLoadAsyncTask.class.getName(), e.getMessage()+"\n"+url, e);
					result_str = "NETWORK_SOTIMEOUT";
				} catch (ClientProtocolException e) {
					Log.e(DownLoadAsyncTask.class.getName(), e.getMessage()+"\n"+url, e);
				} catch (IOException e) {
					Log.e(DownLoadAsyncTask.class.getName(), e.getMessage()+"\n"+url, e);
				} catch (Exception e) {
					Log.e(DownLoadAsyncTask.class.getName(), e.getMessage()+"\n"+url, e);
				}
			}
			return result_str;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.water_newlist:
			MobclickAgent.onEvent(v.getContext(), "btn_me_hot_list_small_mode");
			Intent intent = new Intent();	
			// Without a stored user id the button opens the login screen; otherwise modeltype "1"
			// picks the layout view and anything else the list view.
			if(TextUtils.isEmpty(CommonTool.getGlobal("User", "userId", this))){
				CommonTool.showToastTip(getBaseContext(), "请先登录才能查看您的分享列表");
				intent.setClass(getApplicationContext(), LoginWithThirdParty.class);
			}else{
				String modeltype = CommonTool.getGlobal("model", "modeltype", this);
				
				if(modeltype!=null && modeltype.equals("1")){
					intent.setClass(getApplicationContext(), WaterFallWithLayoutActivity.class);					
				}else{
					intent.setClass(getApplicationContext(), MyShaiwuListActivity.class);
				}
			}
			startActivity(intent);
			
			break;
		case R.id.water_camera:// 照相
			MobclickAgent.onEvent(v.getContext(), "btn_camera_camera_list_small_mode");
			CameraDialog d = new CameraDialog(this);
			d.show();

			break;
		case R.id.water_hotlist:// 热门
			MobclickAgent.onEvent(v.getContext(), "btn_hot_hot_list_small_mode");
			// Reloads the current type from the first page.
			reloadUI_Top();
			break;
		}
	}
	
    @Override
    protected Dialog onCreateDialog(int id) {
      // Id 0 is the "no more" dialog shown when an empty later page arrives.
      switch (id) {
        case 0:
          return new AlertDialog.Builder(this).setTitle("提示").setMessage("没有更多了！")
          .setNegativeButton("确定", new DialogInterface.OnClickListener() {
  
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
          }).create();
        default:
          return null;
      }
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Returning from the network check with RESULT_OK retries the load.
		if (requestCode == mRequestCode) {
			if (resultCode == Activity.RESULT_OK) {
				reloadUI();
			}
		}
		L.d("相机", data+"");
		// Every result, including the network one, is also passed on for camera handling.
		CommonTool.cameraActivityResult(requestCode, resultCode, data, this);
	}
	
	/**
	 * Clears the grid and its tracking state; callers set current_page themselves.
	 */
	public void deal(){

		// Removes the no-result view that onPostExecute adds after the columns.
		if (waterfall_container.getChildCount() > column_count) {
			waterfall_container.removeViewAt(column_count);
		}
		for (int i = 0,n=waterfall_container.getChildCount(); i < n; i++) {
			// Columns hidden for the no-result view are shown again before being emptied.
			waterfall_container.getChildAt(i).setVisibility(View.VISIBLE);
			((LinearLayout) waterfall_container.getChildAt(i)).removeAllViews();
		}
	
		
		FrameLayout.LayoutParams waterfall_container_paras = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
		waterfall_container.setLayoutParams(waterfall_container_paras);
		// Puts every column back in the empty state that InitLayout created.
		for (int i = 0; i < column_count; i++) {
			column_height[i] = 0;
			lineIndex[i] = -1;
			bottomIndex[i] = -1;
			topIndex[i] = 0;
			pin_mark[i].clear();
		}		
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Only the button being checked acts; the one being unchecked is ignored.
		if(isChecked){   
			switch(buttonView.getId()){
			case R.id.waterfall_scal_rb_listnomal_title://普通模式
				// Saves normal mode as modeltype "0" and hands the current type to the normal-mode
				// screen, which replaces this one.
				CommonTool.setGlobal("model", "modeltype", "0", this);	
				Intent intent = new Intent(this,WaterFallNomalActivity.class);
				intent.putExtra("type", type);
				startActivity(intent);
	    		this.finish();
				break;
			case R.id.radio_mosthotreply:
				MobclickAgent.onEvent(buttonView.getContext(), " btn_shaiwu_new_list_smallmode_click");
				type = "new";
				// deal() runs before reloadUI() because reloadUI sets mIsRefresh, so onPostExecute
				// will not clear the old grid itself.
				current_page = 0;
				deal();
				reloadUI();
				break;    
			case R.id.radio_mostforwarding:
				MobclickAgent.onEvent(buttonView.getContext(), " btn_shaiwu_mostforward_list_smallmode_click");
				type = "mostforward";
				current_page = 0;
				deal();
				reloadUI();
				break;
			case R.id.radio_mostlove:
				MobclickAgent.onEvent(buttonView.getContext(), " btn_shaiwu_mostfav_list_smallmode_click");  				
				type = "hotvote";
				current_page = 0;
				deal();
				reloadUI();
				break;
			}
	
		}
	}
	
}
