/*
 * Shows a paged grid of articles for one site category, beside a sliding right-hand panel that
 * holds an expandable category tree. onCreate reads the category and query parameters from the
 * intent extras, builds both panels, then calls reloadUI. reloadUI resets paging to page 0 and
 * calls onPageChanging, which builds articleList_Url and starts LoadCatArtListData. That task
 * calls getData in the background and merges the result into mCatArtListData on the UI thread.
 * Picking a leaf category in the right panel rewrites the query through changeViewContent and
 * reloads.
 */
package com.welnetro.androidbaike.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.vallavex.xinjiang.R;
import com.welnetro.androidbaike.adapter.SiteArticleGridListAdapter;
import com.welnetro.androidbaike.adapter.SiteCategoryListApater;
import com.welnetro.androidbaike.model.Article;
import com.welnetro.androidbaike.model.ArticleId;
import com.welnetro.androidbaike.tool.CommonTool;
import com.welnetro.androidbaike.tool.Constant;
import com.welnetro.androidbaike.tool.DealDataTool;
import com.welnetro.androidbaike.tool.WeakAsyncTask;
import com.welnetro.androidbaike.view.HeadView;
import com.welnetro.androidbaike.view.PullToRefreshBase;
import com.welnetro.androidbaike.view.PullToRefreshExpandListView;
import com.welnetro.androidbaike.view.PullToRefreshGridView;
import com.welnetro.androidbaike.view.SlidingView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class SiteCategoryArticleListActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Passed to CommonTool.checkNetWorkStatus each time a load is about to start.
	 */
	private int mRequestCode = 10003;

	private PullToRefreshGridView mPullToRefreshGridView;
	/** 设置左右界面的适配器 */
	private SiteCategoryListApater mAdapterCat;

	/**
	 * True only for a page-0 reload, which tells onPostExecute to replace the list instead of
	 * appending. A bottom pull sets it false so that pages accumulate.
	 */
	private boolean mIsRefresh;
	/**
	 * This same instance is handed to articleListAdapter, so it is cleared and appended in place
	 * rather than replaced.
	 */
	private ArrayList<Article> mCatArtListData = new ArrayList<Article>();
	
	/**
	 * Starts as the category query and is overwritten with the full paged query by
	 * initPageDepartPara. artListParaTemplet keeps the unpaged query with baike_id, to which start
	 * and limit are appended for each page.
	 */
	private String artListPara = null;
	private String artListParaTemplet =null;
	private int app_baike_id = 0;
	private String artCatName = null;
	private int pagePerCount = 0;
	/**
	 * Advanced only by onPostExecute, to the loaded index plus one, and only when a non-empty page
	 * arrives, so a failed or empty load retries the same page.
	 */
	private int pageIndexGlobal = 0; //当前的页码引用（从0开始记录）
	private GridView articleListView = null;
	SiteArticleGridListAdapter articleListAdapter = null;
	
	LinearLayout defaultC = null;
	HeadView headView = null;
	
	private ExpandableListView right_expandCatList = null;
	
	private String articleList_Url = null;
	String jsonArtListData = null;
	Handler handler = new Handler();
	String jsonDataCatList = null;
	String mBaikeName= null; 
	private int sign = -1; // 当前展开的group，-1表示没有
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		LayoutInflater mInflater = LayoutInflater.from(this);
		View mainView = mInflater.inflate(
				R.layout.baike_site_category_article_list, null);
		View rightView = mInflater.inflate(
				R.layout.article_category_list, null);
		slidingView.initScreenSize(mainView, menuView, rightView);
		
		
		//设置每页分页获取文章的条目
		String artCountStr = getString(R.string.site_article_list_per_count);
		// The per-page count comes from a string resource and must parse as an integer, or
		// onCreate throws.
		pagePerCount = Integer.parseInt(artCountStr);
		
		Intent intent = this.getIntent();
		Bundle bundle = intent.getExtras();
		
		// Without extras or a category name the activity finishes before any view is built.
		if(intent==null||bundle==null){
			CommonTool.showToastTip(this,"百科站点参数传递错误!");
			finish();
			return ;
		}
		
		artCatName=bundle.getString("artCatName");
		if (artCatName == null) {
			CommonTool.showToastTip(this,"百科站点参数传递错误!");
			finish();
			return ;
		} else {
			
			String id = getString(R.string.app_baike_id);
			if (id != null) {
				app_baike_id = Integer.parseInt(id);
			}
			// A zero id, whether left at its default or parsed from the resource, ends the
			// activity.
			if(app_baike_id==0){
				CommonTool.showToastTip(getBaseContext(),"百科站点参数传递失败");
				finish();
				return;
			}
						
			mBaikeName=intent.getStringExtra("baike_name");
			
			artListPara=bundle.getString("artListPara");
			// For example, artListPara "category_id=5" with id 3 gives "category_id=5&baike_id=3".
			artListParaTemplet=artListPara+"&baike_id="+app_baike_id; //后面追加的start和limit参数
			
			// Both panels are set up before reloadUI and setCatExpandableListLV, because those
			// methods use the grid, the no-data layout, the adapter and the expandable list
			// created here.
			initMainWidge(mainView);
			initRightWidge(rightView);
			setTheme(R.style.Theme_Foo);
			setContentView(slidingView);
			
			reloadUI();
			setCatExpandableListLV();
		}

	}
	
	
	private void initMainWidge(View mainView) {

		defaultC=(LinearLayout) mainView.findViewById(R.id.layout_no_data);
		
		mPullToRefreshGridView = (PullToRefreshGridView) mainView
				.findViewById(R.id.category_article_list_gridview);
		Log.d("mPullToRefreshListVeiw", "mPullToRefreshListVeiw=="+mPullToRefreshGridView);
		
		articleListView = mPullToRefreshGridView.getRefreshableView();

		articleListAdapter = new SiteArticleGridListAdapter(this,mCatArtListData);

		articleListView.setAdapter(articleListAdapter);

		// Nothing happens while slidingView.getIsMoved() is true. A pull from the top reloads from
		// page 0; any other pull fetches the next page and appends it.
		mPullToRefreshGridView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
					public void onRefresh() {
						if (!slidingView.getIsMoved()) {
							if(mPullToRefreshGridView.hasPullFromTop()) {
								reloadUI();
							}
							else {
								mIsRefresh = false;
								onPageChanging();
							}	
						}
					}
				});

		headView=(HeadView)mainView.findViewById(R.id.layout_nav);
		headView.showBothMenu();
		headView.setTitle(artCatName);
		

	}

    private PullToRefreshExpandListView pullToRefreshExpandListView = null;
	private void initRightWidge(View rightView) {
	
		pullToRefreshExpandListView = (PullToRefreshExpandListView) rightView
		.findViewById(R.id.article_category_expandableListView);
		
		right_expandCatList =pullToRefreshExpandListView.getRefreshableView();			
		mAdapterCat = new SiteCategoryListApater(this,
				getApplicationContext(), Constant.right_group,
				Constant.right_child);

		//单选
		right_expandCatList.setChoiceMode(ExpandableListView.CHOICE_MODE_SINGLE);

		right_expandCatList.setAdapter(mAdapterCat);

		// The category data is always rebuilt first. A top pull then goes through LoadData, which
		// collapses the open group and rebuilds again; any other pull only ends the indicator.
		pullToRefreshExpandListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			public void onRefresh() {

				setCatExpandableListLV();
				
				
				if (!slidingView.getIsMoved()) {
					if(pullToRefreshExpandListView.hasPullFromTop()) {
						LoadData();	  //重新加载列表
					}
					else {
						 pullToRefreshExpandListView.onRefreshComplete();
						 
					}			
				}
			}
		});
	

		right_expandCatList
				.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
					public boolean onGroupClick(ExpandableListView parent,
							View v, int groupPosition, long id) {
						// A group whose child entry is null acts as a leaf: it closes the panel
						// and loads that category. Otherwise sign toggles the expansion. For
						// example, with sign 1, clicking group 3 collapses 1 and expands 3;
						// clicking 3 again collapses it and resets sign to -1. Returning true
						// consumes the click, so the list does not toggle the group itself.
						boolean isSuccess = true;
						// 判断是否有子栏目，如果没有，则赋予点击事件
						if ((Constant.right_child.get(groupPosition) == null)) {
							int catID = Constant.right_group.get(groupPosition).id;
							String catName = Constant.right_group.get(groupPosition).catname;
							
							slidingView.showRightOrMain();
							changeViewContent(catID,catName);
						} else {

							if (groupPosition < Constant.right_child.size()) {
								if (sign == -1) {
									// 展开被选的group
									right_expandCatList
											.expandGroup(groupPosition);
									// 设置被选中的group置于顶端
									right_expandCatList
											.setSelectedGroup(groupPosition);
									sign = groupPosition;
								} else if (sign == groupPosition) {
									right_expandCatList.collapseGroup(sign);
									sign = -1;
								} else {
									right_expandCatList.collapseGroup(sign);
									// 展开被选的group
									right_expandCatList
											.expandGroup(groupPosition);
									// 设置被选中的group置于顶端
									right_expandCatList
											.setSelectedGroup(groupPosition);
									sign = groupPosition;
								}
							} else {
								// An out-of-range position returns false, leaving the click to the
								// list's default handling.
								isSuccess = false;
							}

						}
						return isSuccess;
					}
				});
		right_expandCatList
				.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
					public boolean onChildClick(ExpandableListView parent,
							View v, int groupPosition, int childPosition,
							long id) {

						// Only a positive child id switches the category. Returning false leaves
						// the default child-click handling in place.
						int catID = Constant.right_child.get(groupPosition).get(childPosition).id;
						if(catID>0){
							String catName = Constant.right_child.get(groupPosition).get(childPosition).catname;
							slidingView.showRightOrMain();
							changeViewContent(catID,catName);
						}
						return false;
					}
				});

		// Collapses every group except the one just expanded, so at most one stays open.
		right_expandCatList
				.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
					int count = 0;

					public void onGroupExpand(int groupPosition) {
						count = mAdapterCat.getGroupCount();
						for (int i = 0; i < count; i++) {
							if (groupPosition != i) {
								right_expandCatList.collapseGroup(i);
							}
						}
					}
				});
	}

 
	/**
	 * Clears the open group, drops the laid-out rows, shows the refresh header, then rebuilds the
	 * category data; that rebuild also ends the refresh.
	 */
	protected void LoadData() {

		clearData();
		if(right_expandCatList.getChildCount()>0)
			right_expandCatList.removeAllViewsInLayout();
		
		pullToRefreshExpandListView.setRefreshing();
		
		setCatExpandableListLV(); //加载数据
		
	}

	/**
	 * Collapses the group recorded in sign, resets sign and notifies the adapter. It acts only
	 * when the adapter exists and at least one Constant list is non-null.
	 */
	private void clearData() {

		// 收起已展开的分类并刷新列表
		if (Constant.right_group != null || Constant.right_child != null) {

			if (mAdapterCat != null) {
				 
				right_expandCatList.collapseGroup(sign);
				sign = -1;	
				mAdapterCat.notifyDataSetChanged();
			}

		}


	}


	/**
	 * The old articles are cleared and the adapter is notified before the reload, so they
	 * disappear at once even if the network check in reloadUI then stops the load.
	 */
	private void changeViewContent(int catId, String title) {
		
		headView.setTitle(title);

		if (mCatArtListData == null) {
			mCatArtListData = new ArrayList<Article>();
		}else{
			mCatArtListData.clear();
			articleListAdapter.notifyDataSetChanged();
		}
		
		artListPara = "category_id="+catId;
		artListParaTemplet=artListPara+"&baike_id="+app_baike_id;
		
		reloadUI();
	}
	
	private void initPageDepartPara(){
		
		// For example, pagePerCount 20 and pageIndexGlobal 2 append "&start=40&limit=20".
		artListPara = artListParaTemplet + "&start=" + pagePerCount*pageIndexGlobal + "&limit=" + pagePerCount;
		articleList_Url = DealDataTool.getSiteIntefaceURL(2,artListPara);
		
	}
	
	/**
	 * 点击上下翻页，或者去第N页的时候(这里采用上拉重头读取的机制)
	 * 去第N页的时候，其实用不到 
	 *  
	 */
	private void onPageChanging() {

		// The URL is built from the current pageIndexGlobal. The task receives that index, so
		// onPostExecute can advance paging from the page it actually loaded.
		initPageDepartPara();
		if (CommonTool.checkNetWorkStatus(getApplicationContext(), mRequestCode)) {
			LoadCatArtListData load = new LoadCatArtListData(this);
			load.execute(pagePerCount, pageIndexGlobal);
		}
	}
	

	/**
	 * Runs only when checkNetWorkStatusWithoutNetSetting passes. It restarts this activity with
	 * the new category's extras and finishes the current instance.
	 */
	private void goToArtList(int catID, String catName) {
		
		//设置每页分页获取文章的条目
		String artCountStr = getString(R.string.site_article_list_per_count);
		int artCount = Integer.parseInt(artCountStr);
		
		String artListCheckPara = "category_id="+catID+"&baike_id="+app_baike_id
					+"&start=" + 0 + "&limit=" + artCount; //页码从0开始记录
		DealDataTool.getSiteIntefaceURL(2,artListCheckPara);
		
		if (CommonTool.checkNetWorkStatusWithoutNetSetting(this)) {
		
			String artListPara="category_id="+catID;
			Intent articleListIntent = new Intent();
			Bundle bundle = new Bundle();
			articleListIntent.setClass(SiteCategoryArticleListActivity.this,SiteCategoryArticleListActivity.class);
			bundle.putString("artListPara",artListPara);
			bundle.putString("artCatName",catName);
			Log.d("Site","app_baike_id="+app_baike_id);
			articleListIntent.putExtra("baike_id",app_baike_id);
			articleListIntent.putExtra("baike_name", mBaikeName);
			articleListIntent.putExtras(bundle);
			startActivity(articleListIntent);		
			finish();
		} 
	}
	
	
	/**
	 * 从当前分页地址获取并解析文章列表
	 */
	public ArrayList<Article> getData(int pageBase, int pageNumber) {
	
		// Runs on the task's background thread and ignores both parameters, using the URL last
		// built by initPageDepartPara. The raw response is kept in jsonArtListData so that
		// onPostExecute can check it for a network error.
		Log.d("articleList_Url",articleList_Url);
		 jsonArtListData = CommonTool.getDataFromUrl(articleList_Url,
				getApplicationContext());
		Log.d("jsonArtListData",jsonArtListData.toString());
		
		ArrayList<Article> artList = DealDataTool.getSiteArtListData(jsonArtListData);

		return artList;

	}

	protected void reloadUI() {
		
		// Runs only when the network check passes: it hides the no-data layout, shows the refresh
		// header and marks the load as a replacing reload of page 0.
		if (CommonTool.checkNetWorkStatus(this, mRequestCode)) {
			
			// 初始化界面显示信息
			if (defaultC != null)
				defaultC.setVisibility(View.GONE);
			
			mPullToRefreshGridView.setRefreshing();
	
			mIsRefresh = true;
			pageIndexGlobal =0;
			onPageChanging();
		}
	}

	protected void setCatExpandableListLV() {
		
		// The adapter was built over the Constant category lists, so notifying it after
		// CommonTool.initArray shows the rebuilt menu. The right panel's refresh indicator is then
		// ended.
		CommonTool.initArray();//初始化分类栏目左右菜单
		
		mAdapterCat.notifyDataSetChanged();
		
		pullToRefreshExpandListView.onRefreshComplete();
}


	public void onResume() {
		super.onResume();
		
	}

	public void onStop() {
		super.onStop();
	}

	public void onDestroy() {
		super.onDestroy();
	}

	public void onClick(View v) {
	
	}

	/**
	 * Back returns to the main view when slidingView is in STATE_LEFT and otherwise finishes. Back
	 * is always consumed; other keys return false.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			// 此处做响应用户点击手机自动返回按钮时的动作，即按了手机返回按钮时，是关闭左菜单还是直接退出app
			if (slidingView.getNowState() == SlidingView.STATE_LEFT)
				slidingView.showMain();
			else
				finish();

			result = true;
		}

		return result;
	}

	// 加载文章列表的异步线程
	private class LoadCatArtListData extends WeakAsyncTask<Integer, Void, ArrayList<Article>,SiteCategoryArticleListActivity> {
	
		public LoadCatArtListData(SiteCategoryArticleListActivity target) {
			super(target);
			
		}

		/**
		 * Set in doInBackground and read in onPostExecute to decide the next page index.
		 */
		private int pageSize;
		private int pageIndex;
		protected WeakReference<PullToRefreshGridView> mPullToRefreshGridView;

		@Override
		protected void onPostExecute(SiteCategoryArticleListActivity target,ArrayList<Article> artList) {
			
			// The grid is looked up again from the target each time, and a missing view skips all
			// result handling.
			mPullToRefreshGridView = new WeakReference<PullToRefreshGridView>(
					(PullToRefreshGridView) target.findViewById(R.id.category_article_list_gridview));
			
			if (mPullToRefreshGridView != null) {
				PullToRefreshGridView ptrgv = mPullToRefreshGridView.get();
				//做异步线程任务结束后的工作
				if(ptrgv!=null){
				
					ptrgv.onRefreshComplete();

					// A network error from the raw response wins over any result: the list is left
					// as it is, and the no-data layout is shown with the tip.
					String info_tip = CommonTool.dealNetworkError(target.jsonArtListData);
					if (!TextUtils.isEmpty(info_tip)) {
						//网络异常，则显示无数据的界面
						target.defaultC.setVisibility(View.VISIBLE);
						CommonTool.showToastTip(target,info_tip);
						
					} else if (artList != null && !artList.isEmpty()) {
						// On a reload, the articles and the adapter's id list are both cleared.
						// Each new article then has art_is_fav_show set to 0, and its id is added
						// only if contains does not already report it.
						if (target.mIsRefresh && target.mCatArtListData != null) {
							target.mCatArtListData.clear();
							target.articleListAdapter.mArtIdListData.clear();
						}
		
						int intArtListLength=artList.size();
						for (int i = 0; i < intArtListLength; i++) {
							Article art = artList.get(i);
							art.setArt_is_fav_show(0);
							ArticleId artid = new ArticleId();
							artid.setArt_id(art.getArt_id());
							if (!target.articleListAdapter.mArtIdListData.contains(artid)) {
								target.articleListAdapter.mArtIdListData.add(artid);
							}
						}
						
					
						target.mCatArtListData.addAll(artList);
						target.articleListAdapter.notifyDataSetChanged();
						// For example, loading page 0 sets pageIndexGlobal to 1, so the next
						// bottom pull requests start=pagePerCount.
						target.pageIndexGlobal = pageIndex + 1;

						// The grid scrolls back to the top only when the first page is loaded.
						if (pageIndex == 0) {
							ptrgv.getRefreshableView().setSelection(0);
						}	
						
					} else if(artList!=null&&artList.isEmpty()){
						
						target. defaultC.setVisibility(View.VISIBLE);
						CommonTool.showToastTip(target, "分类文章列表为空!");
						

					}  else if(target.mCatArtListData!=null&&!target.mCatArtListData.isEmpty()){//已经有数据了。不刷新了
						// A null result while articles are already shown only shows a tip; the
						// current list stays visible.
						CommonTool.showToastTip(target, "没有更多最新文章，请上拉更多重试");
					} 
					else{
						
						// A null result with nothing loaded shows the no-data layout.
						target. defaultC.setVisibility(View.VISIBLE);
						CommonTool.showToastTip(target, "最新文章列表为空！，请下拉刷重试");
					}

	
				}
			}
			
		}

		@Override
		protected ArrayList<Article> doInBackground(SiteCategoryArticleListActivity target,Integer... params) {
		
			pageSize = params[0];
			pageIndex = params[1];
		
			ArrayList<Article> artList = target.getData(pageSize,pageIndex);
					
			// An empty list is returned as null, so onPostExecute decides what to show from the
			// data already loaded.
			if (artList != null && artList.size() > 0) {
				return artList;
			}
			return null;
		}
	}




}
