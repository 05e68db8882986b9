/*
 * Shows a paged article list for one baike inside a sliding layout, with a category tree in the
 * right panel; tapping a category opens that category's list in another activity. onCreate builds
 * both panels and the base query "baike_id=..." and then starts two loads: reloadUI for page 0 of
 * the articles and loadCategoryList for the categories. Article pages go through onPageChanging,
 * which builds articleList_Url and runs LoadArticleListData; its background step calls getData,
 * and its UI step merges the rows into mArtListNewData and advances pageIndexGlobal. Categories
 * are fetched on a plain Thread in initData, which rebuilds the shared Constant.right_group and
 * Constant.right_child lists. setCatExpandableListLV then posts the adapter refresh to the main
 * thread through handler. mIsRefresh decides whether a page replaces the list or extends it, and
 * isNoMore controls when scrolling may add the "更多" footer.
 */
package com.welnetro.androidbaike.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.vallavex.xinjiang.R;
import com.welnetro.androidbaike.adapter.SiteArticleListViewAdapter;
import com.welnetro.androidbaike.adapter.SiteCategoryListApater;
import com.welnetro.androidbaike.model.Article;
import com.welnetro.androidbaike.model.ArticleId;
import com.welnetro.androidbaike.thirdparty.L;
import com.welnetro.androidbaike.tool.CommonTool;
import com.welnetro.androidbaike.tool.Constant;
import com.welnetro.androidbaike.tool.DealDataTool;
import com.welnetro.androidbaike.tool.UITool;
import com.welnetro.androidbaike.tool.WeakAsyncTask;
import com.welnetro.androidbaike.tools.AppConnect;
import com.welnetro.androidbaike.tools.AppLog;
import com.welnetro.androidbaike.view.PullToRefreshBase;
import com.welnetro.androidbaike.view.PullToRefreshExpandListView;
import com.welnetro.androidbaike.view.PullToRefreshListView;
import com.welnetro.androidbaike.view.SlidingView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文章列表页面,点击分类后显示该分类下的文章列表
 * */
public class ArticleListActivity extends BaseActivity implements
		View.OnClickListener {
	protected static final String TAG = "ArticleListActivity";
	/**
	 * Passed to every CommonTool.checkNetWorkStatus call here: in reloadUI, onPageChanging and
	 * loadCategoryList.
	 */
	private int mRequestCode = 10003;

	/**
	 * The same instance is handed to articleListAdapter in initMainWidge, so it is cleared and
	 * filled in place and never reassigned while the adapter uses it.
	 */
	private ArrayList<Article> mArtListNewData = new ArrayList<Article>();
	/**
	 * 文章列表的参数
	 * */
	private String artListPara = null;
	/**
	 * 获取文章列表URL参数
	 * */
	private String artListParaTemplet = null;
	/**
	 * 百科ID
	 * */
	private String app_baike_id = null;
	/**
	 * 分页获取文章列表，每页文章个数
	 * */
	private int pagePerCount = 0;
	/**
	 * 文章列表页码
	 * */
	private int pageIndexGlobal = 0;
	/**
	 * 第一级页面的文章列表控件对象
	 * */
	private ListView articleListView = null;
	/**
	 * 文章列表数据适配器对象
	 * */
	SiteArticleListViewAdapter articleListAdapter = null;

	/**
	 * The layout_no_data panel; reloadUI hides it when a load starts, and onPostExecute shows it
	 * again on a network error or when no articles exist.
	 */
	LinearLayout defaultC = null;
	
	/**
	 * Pull-to-refresh wrapper whose getRefreshableView() supplies articleListView.
	 */
	private PullToRefreshListView mPullToRefreshListVeiw;

	/**
	 * The refreshable view inside pullToRefreshExpandListView, bound to adapter in initRightWidge.
	 */
	private ExpandableListView right_expandCatList = null;
	/**
	 * 第一级页面刷新进度条
	 * */
	ProgressBar main_progressBar = null;
	/**
	 * 第一级页面加载更多按钮
	 * */
	Button main_btn_loadMore = null;

	/**
	 * Footer row inflated once in onCreate; the scroll listener adds it as the list footer and
	 * onPostExecute removes it when a page arrives.
	 */
	private View mLoadmoreItem;
	private ProgressBar more_pb;
	private TextView more_text;
	/**
	 * 获取文章列表地址URL
	 * */
	private String articleList_Url = null;
	/**
	 * 获取文章列表接口返回的json字符串
	 * */
	String jsonArtListData = null;
	/**
	 * Created during field initialisation on the main thread, so setCatExpandableListLV can use it
	 * to move adapter updates off the category worker thread.
	 */
	Handler handler = new Handler();

	/**
	 * Raw category response, written by the worker thread in initData and read by the runnable
	 * that setCatExpandableListLV posts.
	 */
	String jsonDataCatList = null;
	/**
	 * Built once in onCreate from interface 1 and the query "baike_id=<id>".
	 */
	String category_Url = null;
	/**
	 * Sent with each category intent as the "baike_name" extra.
	 */
	String mBaikeName = null;

	/**
	 * 百科行业子分类默认为不显示展开
	 * */
	private int sign = -1;

	/**
	 * @Description: 延时显示主界面
	 * */
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		// Switches the sliding view to the main panel; onCreate posts this message with a 2000 ms
		// delay unless the intent asks to show the right panel.
		@Override
		public void handleMessage(Message msg) {
			slidingView.showMain();
			super.handleMessage(msg);
		}
	};
	
	/**
	 * Set to true by reloadUI (page 0) and to false by "more" loads; onPostExecute clears the old
	 * rows only when it is true.
	 */
	private boolean mIsRefresh;//是否是刷新操作
	/**
	 * Wraps right_expandCatList; its refresh indicator is started in LoadData and ended in
	 * setCatExpandableListLV or in loadCategoryList.
	 */
	private PullToRefreshExpandListView pullToRefreshExpandListView;
	
	/**
	 * @note android生命周期
	 * @Description: 初始化界面元素 
	 * 
	 * */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("ArticleListActivity", "ArticleListActivity");
		///推送
		AppLog.enableLogging(true);
		// AppConnect.getInstance can return null here, and then the no-connect instance supplies
		// the push parameters stored in Constant.URLMESSAGEPUSHPARAMS.
		String uid = CommonTool.getGlobal("User", "userId", ArticleListActivity.this);
		AppConnect connect = AppConnect.getInstance(this, uid);
		if(null == connect){
			connect = AppConnect.getInstanceNoConnect(this);
		}
		Constant.URLMESSAGEPUSHPARAMS = connect.getUrlMessagePushParams();
		CommonTool.handleHDMsgService(this);
		/*********************************************/
		requestWindowFeature(Window.FEATURE_NO_TITLE);/* 隐藏标题栏 */
        // Both panels are inflated before initScreenSize, which receives them together with
        // menuView.
        LayoutInflater mInflater = LayoutInflater.from(this);
        View mainView = mInflater.inflate(R.layout.article_homepagelist, null);
        View rightView = mInflater.inflate(R.layout.article_category_list, null);
        slidingView.initScreenSize(mainView,menuView,rightView,0);
		/**** 2秒后切换到主界面（从菜单打开分类栏时保持分类栏） ********/
		if (getIntent() == null || getIntent().getIntExtra("show_right_view", 0) != 1)
			mHandler.sendMessageDelayed(mHandler.obtainMessage(), 2000);

		/********************* 弹出加载更多列表 **************************************/
		mLoadmoreItem = LayoutInflater.from(this).inflate(
				R.layout.homepage_more, null);
		more_pb = (ProgressBar) mLoadmoreItem
				.findViewById(R.id.pb_homepage_more_pb);
		more_text = (TextView) mLoadmoreItem
				.findViewById(R.id.tv_homepage_more_text);
        more_text.setText("更多");
		// A tap on the footer shows the loading state and marks the load as an append (mIsRefresh
		// false). It then requests the page at the current pageIndexGlobal, which the last
		// successful load already advanced.
		mLoadmoreItem.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				reloadBegine();
				mIsRefresh = false;
				onPageChanging();
			}
		});
		
		/*********************************************************/
		initMainWidge(mainView );
		initRightWidge(rightView);
		if(getIntent() != null && getIntent().getIntExtra("show_right_view", 0) == 1) {
			menu.setCurrentMenuSelectedPos(1);
		}else {
			menu.setCurrentMenuSelectedPos(0);
		}
		setTheme(R.style.Theme_Foo);/*设置界面主题*/
		// requestWindowFeature is called above, before this line, which Android requires.
		setContentView(slidingView);
		/*********************************************/
		/* 获取百科ID值 */
		app_baike_id = getString(R.string.app_baike_id);
		// The per-page count comes from a string resource; a non-numeric value makes parseInt
		// throw inside onCreate.
		String artCountStr = getString(R.string.site_article_list_per_count);
		pagePerCount = Integer.parseInt(artCountStr);
		/* 拼接获取文章列表的指定URL参数值(不包含开始和结束条数) */
		artListParaTemplet = "baike_id=" + app_baike_id;
		// At this point the template holds only baike_id; changeViewContent later prefixes it with
		// category_id, which affects the article URLs but not this category URL.
		category_Url = DealDataTool.getSiteIntefaceURL(
				1, artListParaTemplet);
		mBaikeName = getString(R.string.app_name);
		/* 加载文章列表控件界面内容 */
		reloadUI();
		CommonTool.initArray();
		/* 加载分类列表 */
		loadCategoryList();
		
		// The right panel is opened only after setContentView, and only for intents with
		// show_right_view == 1; in that case no delayed showMain message was queued.
		if(getIntent() != null && getIntent().getIntExtra("show_right_view", 0) == 1) {
			slidingView.showRight();
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent){
		// Handles a new intent for the existing instance with the same show_right_view extra as
		// onCreate, but queues no delayed return to the main panel.
		if(intent != null && intent.getIntExtra("show_right_view", 0) == 1) {
			menu.setCurrentMenuSelectedPos(1);
			slidingView.showRight();
		}else {
			menu.setCurrentMenuSelectedPos(0);
		}
		super.onNewIntent(intent);
	}
	/**
	 * @Description：初始化文章列表界面控件
	 * 
	 * */
	private void initMainWidge(View top_layout) {
		View v_back_btn = top_layout.findViewById(R.id.b_homepage_menu);
		v_back_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				slidingView.showLeftOrMain(); 
			}
		});
		View v_caso_btn = top_layout.findViewById(R.id.b_homepage_catalogue);
		v_caso_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				slidingView.showRightOrMain();
			}
		});
		defaultC = (LinearLayout) top_layout.findViewById(R.id.layout_no_data);
		mPullToRefreshListVeiw = (PullToRefreshListView) top_layout
				.findViewById(R.id.article_list_gridview);
		// The footer layout is emptied, and a negative top padding equal to the header height
		// places the pull header above the visible area until the list is pulled.
		mPullToRefreshListVeiw.getFooterLayout().removeAllViews();
		mPullToRefreshListVeiw.setPadding(0, -mPullToRefreshListVeiw.getHeaderHeight(), 0, 0);

		articleListView = mPullToRefreshListVeiw.getRefreshableView();
		// /初始化适配器 把mArtListNewData 这个放到适配器里取数的
		articleListAdapter = new SiteArticleListViewAdapter(this, mArtListNewData);
		articleListView.setAdapter(articleListAdapter);
		articleListView.setDividerHeight(0);
		articleListView.setSelector(R.color.transparent);

		articleListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
					// The footer is added only if no footer is present, the list has rows, the
					// first row is scrolled off, the last row is visible and isNoMore is false.
					// For example, 10 rows with first visible 4 and 6 visible gives 4 + 6 == 10,
					// which triggers it.
					if (articleListView.getFooterViewsCount() == 0
							&& totalItemCount != 0 && firstVisibleItem != 0
							&& firstVisibleItem + visibleItemCount == totalItemCount
							&& !isNoMore) {
						L.d(TAG, "触发更多，添加footerview");
						articleListView.addFooterView(mLoadmoreItem);
						articleListAdapter.notifyDataSetChanged();
						// After the footer is added, the adapter is set again and the list jumps
						// to position getCount() - 1 of the article adapter.
						articleListView.setAdapter(articleListAdapter);
						articleListView
								.setSelection(articleListAdapter.getCount() - 1);
					}else if( firstVisibleItem + visibleItemCount < totalItemCount){
						//释放
						isNoMore =false;
					}
			}
		});

		mPullToRefreshListVeiw
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

					public void onRefresh() {
						// Pulls are ignored while slidingView reports it has moved. A pull from
						// the top reloads page 0. Any other pull loads the next page only when the
						// footer is shown, and it always ends the refresh animation at once.
						if (!slidingView.getIsMoved()) {
							if (mPullToRefreshListVeiw.hasPullFromTop()) {
								reloadUI();
							} else {
								if (articleListView.getFooterViewsCount() > 0) {
									mIsRefresh = false;
									onPageChanging();
									reloadBegine();
								}
								mPullToRefreshListVeiw.onRefreshComplete();
							}
						}
					}

				});

	}

	/**
	 * @Description 初始化右侧分类列表界面
	 * */
	private void initRightWidge(View group) {
		pullToRefreshExpandListView = (PullToRefreshExpandListView) group.findViewById(R.id.article_category_expandableListView);
		right_expandCatList = pullToRefreshExpandListView.getRefreshableView();
        // The adapter is built over the shared static lists; because initData replaces them with
        // new instances, setCatExpandableListLV points adapter.group and adapter.child at the
        // current ones after each load.
        adapter = new SiteCategoryListApater(this,getApplicationContext(),Constant.right_group,Constant.right_child);
        right_expandCatList.setChoiceMode(ExpandableListView.CHOICE_MODE_SINGLE);
        right_expandCatList.setAdapter(adapter);
        
        pullToRefreshExpandListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				if (!slidingView.getIsMoved()) {
					// Pulling the category list from the top refetches the whole tree; other pulls
					// just end the refresh animation.
					if (pullToRefreshExpandListView.hasPullFromTop()) {
						LoadData();
					}else{
						pullToRefreshExpandListView.onRefreshComplete();
					}
				}
			}
		});
        right_expandCatList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				boolean result = false;
				//相当于一级分类
				if(Constant.right_child.get(groupPosition) == null){
					int catID = Constant.right_group.get(groupPosition).id; 
					String catName = Constant.right_group.get(groupPosition).catname;
					goToArtList(catID, catName);
					result = true;
				}else if(groupPosition < Constant.right_child.size()){
					// sign holds the expanded group, or -1 if none. Clicking that group collapses
					// it; clicking another collapses the old one first. For example, sign 2 and a
					// click on 5 collapses 2, expands 5 and sets sign to 5. Returning true stops
					// the list's own expand and collapse.
					if(sign==-1){
						// 展开被选的group
						right_expandCatList.expandGroup(groupPosition);
						// 设置被选中的group置于顶端
						right_expandCatList.setSelectedGroup(groupPosition);
						sign = groupPosition;
					} else if(sign==groupPosition){
						right_expandCatList.collapseGroup(sign);
						sign = -1;
					} else{
						right_expandCatList.collapseGroup(sign);
						// 展开被选的group
						right_expandCatList.expandGroup(groupPosition);
						// 设置被选中的group置于顶端
						right_expandCatList.setSelectedGroup(groupPosition);
						sign = groupPosition;
					}
					result = true;
				}
				return result;
			}
		});
        right_expandCatList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				boolean result = false;
				int catID = Constant.right_child.get(groupPosition).get(childPosition).id;
				// Only children with a positive id open a list; the click is left unconsumed
				// either way.
				if(catID > 0){
					String catName = Constant.right_child.get(groupPosition).get(childPosition).catname;
					goToArtList(catID, catName);
					result = false; //表示Onclick事件不被消耗，这样子元素背景才会改变色彩。
				}
				return result;
			}
		});
        right_expandCatList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			
			public void onGroupExpand(int groupPosition) {
				// Collapses every group except the one just expanded, so at most one group is open
				// even when expansion does not go through the group click handler.
				int count = adapter.getGroupCount();
				for (int i = 0; i < count; i++) {
					if(groupPosition != i){
						right_expandCatList.collapseGroup(i);
					}
				}
			}
		});
	}

	/** * 分类列表适配器 */
	protected SiteCategoryListApater adapter;

	/**
	 * @Description 点击分类列表后，改变显示文章列表的数据
	 * @param catID
	 *            :分类列表的ID , title：分类名称
	 * 
	 * */
	protected void changeViewContent(int catID, String title) {
		// The list is cleared in place to keep the adapter's reference valid. The template then
		// becomes "category_id=7&baike_id=<id>" for catID 7, and reloadUI fetches page 0 of that
		// category.
		if (mArtListNewData != null) {
			mArtListNewData.clear();
		} else {
			mArtListNewData = new ArrayList<Article>();
		}
		/* 改变对象的数据项属性值 */
		artListPara = "category_id=" + catID;
		artListParaTemplet = artListPara + "&baike_id=" + app_baike_id;
		/* 重新加载界面文章列表 */
		reloadUI();
	}

	/**
	 * @Description:拼接获取文章列表的URL地址
	 * 
	 * */
	private void initPageDepartPara() {
		/* 拼接参数，在模板参数后追加start和limit */
		artListPara = artListParaTemplet + "&start=" + pagePerCount
				* (pageIndexGlobal) + "&limit=" + pagePerCount;
		/* 拼接请求参数得到最终的URL地址值 */
		articleList_Url = DealDataTool.getSiteIntefaceURL(
				2, artListPara);
	}

	/**
	 * @Description: 更新列表，显示最新加载的文章数据
	 * 
	 * */
	private void onPageChanging() {
		/* 初始化加载文章列表的URL地址 */
		initPageDepartPara();
		// initPageDepartPara first builds articleList_Url with start = pagePerCount *
		// pageIndexGlobal (pagePerCount 10 and page 2 give "&start=20&limit=10"). The task is
		// started only if the network check passes, and it carries the page index that
		// onPostExecute uses to advance pageIndexGlobal.
		if (CommonTool.checkNetWorkStatus(getApplicationContext(), mRequestCode)) {
			/* 更新文章列表数据 */
			LoadArticleListData task = new LoadArticleListData(
					ArticleListActivity.this);
			task.execute(new Integer[] { pagePerCount, pageIndexGlobal });
		}
	}

	/**
	 * @Description:点击分类列表后跳转到对应分类下的文章列表
	 * 
	 * */
	private void goToArtList(int catID, String catName) {
		String artCountStr = getString(R.string.site_article_list_per_count);
		int artCount = Integer.parseInt(artCountStr);
		String artListCheckPara = "category_id=" + catID + "&baike_id="
				+ app_baike_id + "&start=" + 0 + "&limit=" + artCount;
		DealDataTool.getSiteIntefaceURL(
				2, artListCheckPara);
		// The category activity gets "category_id=N" in artListPara, while the baike id and name
		// go as separate extras; it is started with request code 0, and the sliding view is then
		// toggled through showRightOrMain.
		if (CommonTool.checkNetWorkStatusWithoutNetSetting(this)) {
			String artListPara = "category_id=" + catID;
			Intent articleListIntent = new Intent();
			Bundle bundle = new Bundle();
			articleListIntent.setClass(ArticleListActivity.this,
					SiteCategoryArticleListActivity.class);
			bundle.putString("artListPara", artListPara);
			bundle.putString("artCatName", catName);
			articleListIntent.putExtra("baike_id", app_baike_id);
			articleListIntent.putExtra("baike_name", mBaikeName);
			articleListIntent.putExtras(bundle);

			startActivityForResult(articleListIntent, 0);
			slidingView.showRightOrMain();
		}
	}

	/**
	 * @Description: 初始化到渲染到界面上lv的数据集
	 * @param pageSize
	 *            当前页动态列表的行数，pageIndex当前页
	 * @return
	 * 
	 * */
	public ArrayList<Article> getData(int pageSize, int pageIndex) {
		/* 从URL地址获取请求响应的数据 */
		jsonArtListData = CommonTool.getDataFromUrl(articleList_Url,
				getApplicationContext());
		/* 解析数据得到数据集合 */
		Log.d(TAG, articleList_Url);
		// Runs on the task's background thread and fetches whatever articleList_Url the last
		// initPageDepartPara built. The raw response stays in jsonArtListData so onPostExecute can
		// pass it to dealNetworkError.
		ArrayList<Article> artList = DealDataTool
				.getSiteArtListData(jsonArtListData);

		/****************************** 记录文章列表的JSon数据到日志 *********************************/
		Log.d(TAG, jsonArtListData);
		return artList;
	}

	/**
	 * @Description: 把请求到的数据渲染到界面上的listview上面
	 * 
	 * */
	protected void reloadUI() {
		/* 检测是否有网络 */
		if (CommonTool.checkNetWorkStatus(this, mRequestCode)) {
			// With a network, this hides the no-data panel, shows the refresh header and restarts
			// from page 0 as a replacing load; without one, it only ends the refresh animation.
			defaultC.setVisibility(View.GONE);
			mPullToRefreshListVeiw.setRefreshing();
			mIsRefresh = true;
			pageIndexGlobal = 0;
			onPageChanging();
		} else
			mPullToRefreshListVeiw.onRefreshComplete();
	}

	/**
	 * @Description: 异步加载文章列表数据并显示
	 */
	private static class LoadArticleListData
			extends
				WeakAsyncTask<Integer, Void, ArrayList<Article>, ArticleListActivity> {
		/**
		 * Both are copied from the execute arguments in doInBackground and read in onPostExecute.
		 */
		private int pageSize;
		private int pageIndex;
		protected WeakReference<PullToRefreshListView> mPullToRefreshListView;

		public LoadArticleListData(ArticleListActivity target) {
			super(target);
		}

		@Override
		protected void onPostExecute(ArticleListActivity target,
				ArrayList<Article> artList) {
			/* 获取PullToRefreshListView控件对象 */
			mPullToRefreshListView = new WeakReference<PullToRefreshListView>(
					target.mPullToRefreshListVeiw);
			// Cases are checked in this order: network error text, a non-empty page, an empty
			// list, no rows while earlier rows are shown, and nothing at all. The refresh
			// animation ends before any of them.
			if (mPullToRefreshListView != null) {
				PullToRefreshListView ptrgv = mPullToRefreshListView.get();
				if (ptrgv != null) {
					ptrgv.onRefreshComplete();/* 放在此处需要人为干预刷新完成，等待数据加载完成后再关闭动画 */
					String info_tip = CommonTool
							.dealNetworkError(target.jsonArtListData);
					// 判断网络错误作出提示
					if (!TextUtils.isEmpty(info_tip)) {
						// 显示网络错误提示
						target.defaultC.setVisibility(View.VISIBLE);
						CommonTool.showToastTip(target, info_tip);
					} else if (artList != null && !artList.isEmpty()) {// 判断数据是否有效
						/* 存在最新的文章列表 */
						if (target.mIsRefresh && target.mArtListNewData!=null) {
							target.mArtListNewData.clear();
							target.articleListAdapter.mArtIdListData.clear();
						}
						// Each new article has its fav display flag set to 0, and its id is added
						// to the adapter's id list unless contains already finds it there.
						int intArtListLength = artList.size();
						for (int i = 0; i < intArtListLength; i++) {
							Article art = artList.get(i);
							art.setArt_is_fav_show(0);
							ArticleId artid = new ArticleId();
							artid.setArt_id(art.getArt_id());
							if (!target.articleListAdapter.mArtIdListData
									.contains(artid))
								target.articleListAdapter.mArtIdListData
										.add(artid);
						}
						// A footer means this page came from a "more" load, so the footer text is
						// restored and the row is removed before the new rows are appended.
						if (target.articleListView.getFooterViewsCount() > 0) {
							target.reloadEnd();
							target.articleListView
									.removeFooterView(target.mLoadmoreItem);
						}
						target.mArtListNewData.addAll(artList);
						target.articleListAdapter.notifyDataSetChanged();
						// Advances paging from the index the task was started with; loading page 0
						// makes the next "more" request use start = pagePerCount.
						target.pageIndexGlobal = pageIndex + 1;
						Log.d("首个显示项==", target.articleListView
								.getFirstVisiblePosition()
								+ "");
						Log.d("总个数==", target.articleListAdapter.getCount()
								+ "");
						// Latches the footer off; see the scroll listener for how it is released.
						target.isNoMore = true;
					}else if(artList!=null && artList.isEmpty()){
						target.defaultC.setVisibility(View.VISIBLE);
						CommonTool.showToastTip(target, "分类文章列表为空!");
					} else if (target.mArtListNewData != null
							&& !target.mArtListNewData.isEmpty()) {
						// No rows came back while earlier rows are on screen, so the end of the
						// list is treated as reached: the footer is reset and removed and a toast
						// is shown.
						target.isNoMore = true;
						/* 没有新的文章列表了 */
						target.reloadEnd();
						target.articleListView
								.removeFooterView(target.mLoadmoreItem);
						target.articleListAdapter.notifyDataSetChanged();

						L.d(TAG,
								"数量===" + target.articleListAdapter.getCount());

						CommonTool.showToastTip(target, "没有更多最新文章");
					} else {
						// Shown when nothing was returned and nothing is displayed yet.
						target.defaultC.setVisibility(View.VISIBLE);
						CommonTool.showToastTip(target, "最新文章列表为空！");
					}
				}
			}
		}

		@Override
		protected ArrayList<Article> doInBackground(ArticleListActivity target,
				Integer... params) {

			// / 获取文章列表
			this.pageSize = params[0];
			this.pageIndex = params[1];
			ArrayList<Article> artList = target.getData(pageSize, pageIndex);
			// Null and empty results are both returned as null, so onPostExecute sees a single "no
			// rows" value.
			if (!(artList != null && artList.size() > 0)) {
				artList = null;
			}
			return artList;
		}

	}

	/**
	 * @Description 分类数据加载完成后刷新分类列表
	 * 
	 * */
	protected void setCatExpandableListLV(final ExpandableListView expandList) {
		// Called from the category worker thread, so all adapter and view work is posted to the
		// main thread. The adapter is pointed at the lists initData just built, and sign is reset
		// because the group positions may have changed.
		handler.post(new Runnable() {
			public void run() {
				adapter.group = Constant.right_group;
				adapter.child = Constant.right_child;
				pullToRefreshExpandListView.onRefreshComplete();
				/* 设置分类目录的列表内容 */
				if (jsonDataCatList != null
						&& !TextUtils.isEmpty(jsonDataCatList)) {
					// These two marker strings are shown as a toast instead of refreshing the
					// tree.
					if (TextUtils.equals(jsonDataCatList, "NETWORK_ERROR")
							|| TextUtils.equals(jsonDataCatList,
									"NETWORK_NOT_CONNECT")) {
						CommonTool.showToastTip(ArticleListActivity.this,
								CommonTool.dealNetworkError(jsonDataCatList));
					} else {
						adapter.notifyDataSetChanged();
						sign = -1;
					}
				}
				if (Constant.right_group != null
						&& Constant.right_group.size() > 0) {
					adapter.notifyDataSetChanged();
					sign = -1;
				}
			}
		});
	}

	/**
	 * @Description: 初始化网络请求文章分类数据
	 */
	private void initData() {
		Log.d("ArticleListActivity", "initData==");
		// Runs on the worker thread started by LoadData and fills the shared category lists before
		// the UI step runs.
		jsonDataCatList = CommonTool.getDataFromUrl(category_Url,
				ArticleListActivity.this);
		try {
			if (jsonDataCatList != null
					&& !TextUtils.equals(jsonDataCatList, "NETWORK_ERROR")
					&& !TextUtils.isEmpty(jsonDataCatList)) {
				JSONObject jobject = new JSONObject(jsonDataCatList);
				if (jobject != null) {
					// 在新的列表中生成分类，由UI线程交给适配器
					Constant.right_group = new ArrayList<SiteCategoryListApater.TreeNode>();
					Constant.right_child = new ArrayList<List<SiteCategoryListApater.TreeNode>>();
					JSONArray articleClassArray = jobject.getJSONArray("value");
					if (articleClassArray != null
							&& articleClassArray.length() > 0) {
						// Built in two passes over "value". First, each entry with parent_id "0"
						// becomes a group, and hmGroupIndex maps its id to its group position. For
						// ids 3 and 8 at top level plus id 12 under 3, the groups are [3, 8] and
						// the map is {3→0, 8→1}.
						int groupIndex = -1;
						Map<String, String> hmGroupIndex = new HashMap<String, String>();
						Map<String, String> hmClassArrayIndex = new HashMap<String, String>();

						for (int i = 0; i < articleClassArray.length(); i++) {
							JSONObject articleClassParent = (JSONObject) articleClassArray
									.get(i);

							int catParentID = articleClassParent
									.getInt("parent_id");
							String catName = articleClassParent
									.getString("category_name");
							int catID = articleClassParent.getInt("id");
							int catBaikeID = articleClassParent
									.getInt("baike_id");
							int catStatus = articleClassParent.getInt("status");

							if (articleClassParent.getString("parent_id")
									.equals("0")) {
								// 添加分类第一级
								groupIndex++;
								SiteCategoryListApater.TreeNode treeNodeGroup = new SiteCategoryListApater.TreeNode();
								treeNodeGroup.catname = catName;
								treeNodeGroup.baikeId = catBaikeID;
								treeNodeGroup.id = catID;
								treeNodeGroup.parentId = catParentID;
								treeNodeGroup.status = catStatus;

								Constant.right_group.add(treeNodeGroup);
								hmGroupIndex.put(String.valueOf(catID),
										String.valueOf(groupIndex));
								hmClassArrayIndex.put(String.valueOf(catID),
										String.valueOf(i));
							}
						}

						// 初始化二级分类，类似一种占位。（先把容器容量设定为一级容量，后续再设值）
						for (int i = 0, childSize = hmGroupIndex.size(); i < childSize; i++) {
							Constant.right_child
									.add(null);
						}
						// 遍历所有的分类，生成子分类
						for (int i = 0; i < articleClassArray.length(); i++) {
							JSONObject articleClassChild = (JSONObject) articleClassArray
									.get(i);

							int catParentID = articleClassChild
									.getInt("parent_id");
							String catName = articleClassChild
									.getString("category_name");
							int catID = articleClassChild.getInt("id");
							int catBaikeID = articleClassChild
									.getInt("baike_id");
							int catStatus = articleClassChild.getInt("status");
							String catParentIDStr = String
									.valueOf(catParentID);
							String catParentInfo = hmGroupIndex
									.get(catParentIDStr);
							// Only entries whose parent_id is a top-level id collected above
							// become children; id 12 lands in slot 0, giving [[12], null], and
							// group 8 stays a leaf.
							if (catParentInfo != null) {
								// 寻找子分类的父分类在一级分类中的位置，以此找到此子分类的位置。
								groupIndex = Integer.parseInt(catParentInfo);
								List<SiteCategoryListApater.TreeNode> itemChild=Constant.right_child.get(groupIndex);
								SiteCategoryListApater.TreeNode treeNodeChild = new SiteCategoryListApater.TreeNode();
								treeNodeChild.catname = catName;
								treeNodeChild.baikeId = catBaikeID;
								treeNodeChild.id = catID;
								treeNodeChild.parentId = catParentID;
								treeNodeChild.status = catStatus;
								// The first child of a group replaces its null placeholder with a
								// new list; later children are appended to that list.
								if (itemChild == null) {
									List<SiteCategoryListApater.TreeNode> itemChild1 = new ArrayList<SiteCategoryListApater.TreeNode>();
									itemChild1.add(treeNodeChild);
									Constant.right_child
											.set(groupIndex, itemChild1);
								} else {
									itemChild.add(treeNodeChild);
								}
							}
						}
					} else {
						// An empty "value" array is passed to dealNetworkError, and its text is
						// shown when it is not null.
						String info_tip = CommonTool
								.dealNetworkError(jsonDataCatList);
						if (info_tip != null)
							CommonTool.showToastTip(getApplicationContext(),
									info_tip);
					}
				}
			} else {
				// A null, empty or "NETWORK_ERROR" response yields this toast, and the shared
				// lists are left unchanged.
				CommonTool.showToastTip(getApplicationContext(), "百科分类为空");
			}
		} catch (JSONException e) {
			// Missing keys or wrong types in any entry end the parse here; entries already added
			// stay in the new lists.
			Log.e(ArticleListActivity.class.getName(), e.getMessage(), e);
			CommonTool.showToastTip(getApplicationContext(), "获取百科分类失败，请下拉刷新重试");
		}
	}

	/**
	 * @Description: 清除数据
	 */
	private void clearData() {
		// Empties the shared lists in place and tells the adapter, so the old tree disappears
		// before the reload.
		if (Constant.right_group != null || Constant.right_child != null) {
			Constant.right_group.clear();
			Constant.right_child.clear();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * @Description: 加载数据
	 */
	private void LoadData() {
		// Clears the tree, drops the laid-out rows and shows the refresh indicator before the
		// background fetch starts.
		clearData();
		if (right_expandCatList.getChildCount() > 0) {
			right_expandCatList.removeAllViewsInLayout();
		}
		pullToRefreshExpandListView.setRefreshing();
		new Thread(new Runnable() {
			public void run() {
				try {
					initData();
				} catch (Exception e) {
					Log.e(getClass().getName(), e.getMessage(), e);
				}
				// Runs even when initData throws, so the refresh indicator is always ended on the
				// main thread.
				setCatExpandableListLV(right_expandCatList);
			}
		}).start();
	}

	/**
	 * @Description: 请求分类列表
	 */
	private void loadCategoryList() {
		if (!CommonTool.checkNetWorkStatus(this, mRequestCode))
			pullToRefreshExpandListView.onRefreshComplete();
		else {
			// Makes sure the shared lists exist before LoadData, whose clearData calls clear on
			// both of them.
			if (Constant.right_group == null) {
				Constant.right_group = new ArrayList<SiteCategoryListApater.TreeNode>();
			}
			if (Constant.right_child == null) {
				Constant.right_child = new ArrayList<List<SiteCategoryListApater.TreeNode>>();
			}

			LoadData();
		}
	}

	/**
	 * @Description: ArticleListActivity主类的生命周期
	 * 
	 * */
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * @Description: 点击事件，当前不做处理
	 * 
	 * */
	public void onClick(View view) {
		// No view ids are handled; every click falls to the empty default.
		switch (view.getId()) {
		default :
			break;
		}
	}

	/**
	 * @Description: 按下手机返回键
	 * @param keyCode
	 *            点击按键的键值
	 * @param event
	 *            按键事件对象
	 * @return 是否拦截此按键退出
	 * 
	 * */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isHandled = false;
		boolean result = false;

		/* 当前按下的是返回键，由于滑动特效与切换界面存在互斥，此处需要作适配 */
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back is intercepted only while Constant.FIRSTPAGEFLAG is 0. An open left or right
			// panel is closed first; otherwise UITool handles the press. In all other cases the
			// key goes to the superclass.
			if (Constant.FIRSTPAGEFLAG == 0) {
				/* 左右侧边栏展开时先收回侧边栏 */
				if (slidingView.getNowState() != SlidingView.STATE_RIGHT
						&& slidingView.getNowState() != SlidingView.STATE_LEFT) {
					UITool.onBackButtonPressedAtTabIndex(ArticleListActivity.this);
				} else {
					slidingView.showMain();
				}
				isHandled = true;
			}
		}

		if (isHandled) {
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	
	/**
	 * @Description: 更多文章列表刷新动画
	 * 
	 * */
	protected void reloadBegine() {
		// Puts the footer into its loading state; reloadEnd undoes it.
		more_text.setText("加载中");
		more_pb.setVisibility(View.VISIBLE);
	}

	/**
	 * Set to true after each loaded page or at the end of the list, and cleared by the scroll
	 * listener once the last row leaves the screen.
	 */
	private boolean isNoMore = false;// 控制是否是最后一页的标志

	/**
	 * @Description: 还原"更多"文本并隐藏加载动画
	 * 
	 * */
	protected void reloadEnd() {
		// Restores the footer label and hides its spinner, before the footer is removed in
		// onPostExecute.
		more_text.setText("更多");
		more_pb.setVisibility(View.GONE);
	}
}
