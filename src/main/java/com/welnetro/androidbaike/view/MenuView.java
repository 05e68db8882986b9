/*
 * Builds a six-item grid menu for a sliding side panel and fills a site-info header from a
 * background request. The constructor inflates the layout, fills the grid from two parallel arrays
 * and starts loadSiteInfo. That thread reads possibly cached JSON and flattens it into a 10-slot
 * string array. It posts the array to the handler, which writes it into views looked up on the
 * host activity. The adapter highlights the selected cell, and its click handlers either toggle
 * the sliding view or launch another activity, so setSlidingView must be called before any cell is
 * tapped.
 */
package com.welnetro.androidbaike.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallavex.xinjiang.R;
import com.welnetro.androidbaike.activity.ArticleListActivity;
import com.welnetro.androidbaike.activity.BaseActivity;
import com.welnetro.androidbaike.activity.LoginWithThirdParty;
import com.welnetro.androidbaike.activity.MoreActivity;
import com.welnetro.androidbaike.activity.MyShaiwuListActivity;
import com.welnetro.androidbaike.activity.WaterFallNomalActivity;
import com.welnetro.androidbaike.activity.WendaQuestionListActivity;
import com.welnetro.androidbaike.tool.CommonTool;
import com.welnetro.androidbaike.tool.FileTool;
import com.welnetro.androidbaike.tool.ImageDownload2RomCacheTask;
import com.welnetro.androidbaike.waterfall.WaterFallActivity;
import com.welnetro.androidbaike.waterfall.WaterFallWithLayoutActivity;
import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MenuView{

	/**
	 * Parallel to menu_res_ids: index i gives both the title and the normal icon of grid cell i,
	 * and the adapter's switch on positions 0 to 5 depends on this exact order.
	 */
	String[] menu_titles = {
			"百科文章",
			"百科分类",
			"百科问答",
			"晒物",
			"我",
			"更多"
		};
	int[] menu_res_ids = {
			R.drawable.menu_btn_artlist,
			R.drawable.menu_btn_category,
			R.drawable.menu_btn_wenda,
			R.drawable.menu_btn_shaiwu,
			R.drawable.menu_btn_personal,
			R.drawable.menu_btn_more
	};

	
	LayoutInflater mInflater;
	View btn_exit;
	View btn_about;
	Activity mContext;
	
	View menuView;
	
	GridView gvMenu = null;
	
	private SlidingView slidingView = null;
	
	View menu_article;
	View menu_wenda;
	View menu_category;
	View menu_shaiwu;
	View menu_personal;
	
	/**
	 * -1 means no cell is current; it is set by setCurrentMenuSelectedPos and by taps on items 0
	 * and 1, and the click handler compares against it to decide whether to toggle the panel and
	 * whether to finish the host activity.
	 */
	private int currentMenuViewPos = -1;
	
	public MenuView(Activity context){
		mContext = context;
		// Inflated with no parent, so the host must attach the returned root itself through
		// getView.
		menuView = LayoutInflater.from(context).inflate(R.layout.public_menu, null);
		initWidget( );
	}
	
	/**
	 * Builds one HDMenuItem per title, installs the adapter, then starts the site-info load, so
	 * constructing a MenuView always begins a background request.
	 */
	private void initWidget( ){
		
		gvMenu = (GridView)menuView.findViewById(R.id.gridviewMenu);
		List<HDMenuItem> lstMI = new ArrayList<HDMenuItem>(  );
		int n = menu_titles.length;
		for( int i=0;i<n;i++ ){
			HDMenuItem hdi = new HDMenuItem(  );
			hdi.menu_title = menu_titles[i];
			hdi.menu_icon_res_id = menu_res_ids[i];
			lstMI.add(hdi);
		}
		gvMenu.setAdapter( new HDMenuAdapter(mContext, lstMI) );
		loadSiteInfo();
		
	}
	
	/**
	 * On "yes", finishes every activity registered in BaseActivity.activities, then the given one,
	 * and clears the shared list; the null check covers a list already cleared by an earlier exit.
	 */
	public void alertExit(Activity context) {
		AlertDialog.Builder b = new AlertDialog.Builder(context).setTitle("提示")
		.setMessage("是否退出?");
		final Activity activity = context;
		b.setPositiveButton("是", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				if(BaseActivity.activities != null){
					for(int i=0; i<BaseActivity.activities.size(); i++){
						BaseActivity.activities.get(i).finish();
					}
				}
				activity.finish();
				BaseActivity.activities = null;
			}

		}).setNeutralButton("否", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
			}

		}).show();
	}
	
	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs MenuView, so
	 * loadSiteInfo's message is handled there. Views are found through mContext, not menuView, so
	 * these ids must exist in the host activity's layout.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			Activity a = mContext;
			switch(msg.what) {
				case 1:
					Bundle b = msg.getData();
					// The loader sends an array whose slot 0 is null whenever the JSON was not
					// read or status was not 1. For example, status 0 leaves baike_img null, which
					// routes here and shows the retry tip instead of the info block.
					if(b == null || b.getStringArray("menu_baike_info") == null || b.getStringArray("menu_baike_info")[0] == null){
						CommonTool.showToastTip(mContext, "获取百科信息出错");
						a.findViewById(R.id.layoutSiteInfoTip).setVisibility(View.VISIBLE);
						a.findViewById(R.id.layoutSiteInfo).setVisibility(View.GONE);
		        		
		        		Button btnLoadSiteInfo = (Button)a.findViewById(R.id.btnLoadSiteInfo);
		        		btnLoadSiteInfo.setClickable(true);
		        		btnLoadSiteInfo.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								v.setClickable(false);
								loadSiteInfo();
							}
						});
					}else {
						String[] result = b.getStringArray("menu_baike_info");
						ImageView ivBaikeLogo = (ImageView)a.findViewById(R.id.menu_baike_image);
						// The icon URL is stored as the view's tag before the view is handed to
						// the download task.
						ivBaikeLogo.setTag(result[0]);
						new ImageDownload2RomCacheTask().execute(ivBaikeLogo);
						
						TextView laiyuan = ((TextView)a.findViewById(R.id.menu_txt_baike_laiyuan));
						// Slot 9 holds the domain field, or the default ".vallavex.com" when that
						// field was not reached.
						laiyuan.setText(Html.fromHtml("内容来自：<a href=\"http://"+result[9]+".baike.com\">"+result[9]+".vallavex.com</a>"));
						
						// A null or empty chief-editor slot shows the placeholder text instead;
						// slot 7 below is handled the same way.
						if(!TextUtils.isEmpty(result[6])){
							((TextView)a.findViewById(R.id.menu_txt_baike_zhubian)).setText("主编："+result[6]);
						}else{
							((TextView)a.findViewById(R.id.menu_txt_baike_zhubian)).setText("主编："+"暂无");
						}
						
						if(!TextUtils.isEmpty(result[7])){
							((TextView)a.findViewById(R.id.menu_txt_baike_fuzhubian)).setText("副主编："+result[7]);
						}else{
							((TextView)a.findViewById(R.id.menu_txt_baike_fuzhubian)).setText("副主编："+"暂无");
						}
						
						// Mirrors the failure branch: the info block is shown and the retry tip
						// hidden.
						a.findViewById(R.id.layoutSiteInfo).setVisibility(View.VISIBLE);
						a.findViewById(R.id.layoutSiteInfoTip).setVisibility(View.GONE);
					}
					break;
			}
		}
	};
	
	/**
	 * Always posts exactly one message with what 1 carrying a 10-slot array, even on failure, so
	 * the handler's null checks are what separate success from error.
	 */
	public void loadSiteInfo( ){
		new Thread(new Runnable() {
				
				@Override
				public void run() {
					Activity a = (Activity)menuView.getContext();
					int isReadCache = 1;
					String[] view_contents = new String[10];
					
					/**开始加载首页数据，获取首页的站点/百科信息**/
					String app_baike_id = a.getString(R.string.app_baike_id);
					String indexPara = "baikeid="+app_baike_id;
					String urlIndex = CommonTool.getIntefaceURL(0, indexPara);
					// The cache lifetime resource must be an integer string, because it is parsed
					// with Integer.parseInt.
					int cacheHoursIndex = Integer.parseInt(a.getString(R.string.cache_time_index));
					String jsonDataIndex = (String)FileTool.getUpdatedFileCache(urlIndex, cacheHoursIndex, 0, a, 0, isReadCache);
					JSONObject jsonIndex = null;
					if(jsonDataIndex != null){
						try{
							// These two sentinel strings can come back in place of JSON and are
							// skipped. Any other text that fails to parse is logged and leaves
							// jsonIndex null, so all slots stay null.
							if(!TextUtils.equals(jsonDataIndex, "NETWORK_ERROR") && !TextUtils.equals(jsonDataIndex, "NETWORK_NOT_CONNECT")){
								jsonIndex = new JSONObject(jsonDataIndex);
							}
						}catch(JSONException jex){
							Log.e(MenuView.class.getName(), jex.getMessage(), jex);
						}
					}
					
					if(jsonIndex != null){
						String baike_img = null;//首页图标
						String baike_title = null;//百科名称
						String baike_wenda_count = null;//百科问答数量
						String baike_wenzhang_count = null;//百科文章数量
						String baike_hangjia_count = null;//百科行家数量
						String baike_summary = "";//简介
						String baike_zhubian = null;
						StringBuffer baike_fuzhubian = new StringBuffer("");
						StringBuffer baike_hangjia = new StringBuffer("");
						String baike_laiyuan = ".vallavex.com";
						
						
						try{
							// Fields are read in order inside one try block, so a JSONException
							// keeps the values already read and leaves later locals at their
							// initial values.
							if(jsonIndex.getInt("status") == 1){
								jsonIndex = jsonIndex.getJSONObject("value");
								if(jsonIndex != null){
									baike_img = jsonIndex.getString("bk_icon_image");
									baike_title = jsonIndex.getString("bk_name");
									
									baike_wenda_count = jsonIndex.getString("question_total");
									baike_wenzhang_count = jsonIndex.getString("article_total");
									baike_hangjia_count = jsonIndex.getString("expert_total");
									
									baike_summary = jsonIndex.getString("summary");
									baike_zhubian = jsonIndex.getString("cheif_editors");
									
									// Names are joined with single spaces and no trailing space:
									// editors A, B and C give "A B C", and an empty array gives
									// "".
									JSONArray jaFuZhuBian = jsonIndex.getJSONArray("sub_editors");
									if(jaFuZhuBian != null){
										int userCount = jaFuZhuBian.length();
										if(userCount > 0){
											for(int i=0; i<userCount; i++){
												JSONObject jsonObj = jaFuZhuBian.getJSONObject(i);
												baike_fuzhubian.append(jsonObj.get("name"));
												if(i < userCount - 1){
													baike_fuzhubian.append(" ");
												}
											}
										}
									}
									
									JSONArray jaHangjia = jsonIndex.getJSONArray("experts");
									if(jaHangjia != null){
										int userCount = jaHangjia.length();
										if(userCount > 0){
											for(int i=0; i<userCount; i++){
												JSONObject jsonObj = jaHangjia.getJSONObject(i);
												baike_hangjia.append(jsonObj.get("name"));
												if(i < userCount - 1){
													baike_hangjia.append(" ");
												}
											}
										}
									}
									
									// Overrides the default domain suffix only when every earlier
									// field parsed without error.
									baike_laiyuan = jsonIndex.getString("domain");
								}
							}
						}catch (JSONException jex){
							Log.e(MenuView.class.getName(), jex.getMessage(), jex);
						}
						
						/**
						 * {0}：首页图标
							{1}：百科名称
							{2}：百科问答数量
							{3}：百科文章数量
							{4}：百科行家数量
							{5}：百科简介
							{6}：百科主编
							{7}：百科副主编
							{8}：百科行家
							{9}：百科来源
						 */
						view_contents[0] = baike_img;
						view_contents[1] = baike_title;
						view_contents[2] = baike_wenda_count;
						view_contents[3] = baike_wenzhang_count;
						view_contents[4] = baike_hangjia_count;
						view_contents[5] = baike_summary;
						
						view_contents[6] = baike_zhubian;
						view_contents[7] = baike_fuzhubian.toString();
						view_contents[8] = baike_hangjia.toString();
						view_contents[9] = baike_laiyuan;
		    				
					}
					
					// sendMessage hands the array across to the handler's thread, where it is
					// written into the UI.
					Message message = handler.obtainMessage();
					message.what = 1;
					Bundle bundle = new Bundle();
					bundle.putStringArray("menu_baike_info", view_contents);
					message.setData(bundle);
					handler.sendMessage(message);
			}
		}).start();
	}
	
	
	
	/**
	 * Returns the inflated root so the host can place it in its sliding view.
	 */
	public View getView(){
		return menuView;
	}
	
	public void setSlidingView(SlidingView slidingView){
		this.slidingView = slidingView;
	}
	
	/**
	 * 设置当前menu view被选中的位置
	 * @param index
	 */
	public void setCurrentMenuSelectedPos(int index){
		// Does nothing before the adapter exists. Otherwise it updates both the adapter's
		// highlight and currentMenuViewPos, then redraws the grid.
		if(gvMenu != null && gvMenu.getAdapter() != null){
			HDMenuAdapter hdma = (HDMenuAdapter)gvMenu.getAdapter();
			hdma.curSelectedPostion = index;
			currentMenuViewPos = index;
			hdma.notifyDataSetChanged();
		}
	}
	
	/**
	 * Passes layout resource 0 to ArrayAdapter because getView inflates its own cell layout
	 * through newView.
	 */
	public class HDMenuAdapter extends ArrayAdapter<HDMenuItem> {
		int curSelectedPostion = -1;
		public HDMenuAdapter(Context context, List<HDMenuItem> menuListData) {
			super(context, 0, menuListData);
		}

		@Override
		public int getCount() {
			return super.getCount();
		}

		@Override
		public HDMenuItem getItem(int position) {
			return super.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return super.getItemId(position);
		}

		/**
		 * Inflates against the parent without attaching, so the grid's layout params apply, and
		 * stores an ItemViewCache in the tag for reuse.
		 */
		public View newView(ViewGroup viewGroup, int position) {
			LayoutInflater inflater = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.menulist_grid_item, viewGroup, false);

			ItemViewCache ivc = new ItemViewCache();
			ivc.mMenuIB = (ImageButton) view.findViewById(R.id.menu_img);
			ivc.mMenuTV = (TextView) view.findViewById(R.id.menu_title);
			
			view.setTag(ivc);

			return view;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			HDMenuItem hdi = getItem(position);

			View rowView = null;

			// Recycled cells already carry an ItemViewCache tag, because every cell is created by
			// newView.
			if (convertView != null) {
				rowView = convertView;
			} else {
				rowView = newView(parent, position);
			}

			ItemViewCache cache = (ItemViewCache) rowView.getTag();
			
			
			cache.mMenuTV.setText(hdi.menu_title);
			cache.mMenuIB.setBackgroundResource(hdi.menu_icon_res_id);
			
			// Only the selected cell gets its "_d" drawable and every other cell gets its normal
			// icon. With curSelectedPostion 2, cell 2 shows menu_wenda_d and cells 0, 1, 3, 4 and
			// 5 show menu_res_ids entries.
			if(curSelectedPostion >= 0){
				if(position == curSelectedPostion){
					switch(position){
					case 0:
						cache.mMenuIB.setBackgroundResource(R.drawable.menu_artlist_d);
						break;
					case 1:
						cache.mMenuIB.setBackgroundResource(R.drawable.menu_category_d);
						break;
					case 2:
						cache.mMenuIB.setBackgroundResource(R.drawable.menu_wenda_d);
						break;
					case 3:
						cache.mMenuIB.setBackgroundResource(R.drawable.menu_shaiwu_d);
						break;
					case 4:
						cache.mMenuIB.setBackgroundResource(R.drawable.menu_personal_d);
						break;
					case 5:
						cache.mMenuIB.setBackgroundResource(R.drawable.menu_more_d);
						break;
					}
				}else{
					cache.mMenuIB.setBackgroundResource(menu_res_ids[position]);
				}
			}else{
				cache.mMenuIB.setBackgroundResource(menu_res_ids[position]);
			}
			
			// A new listener is set on each bind, so a recycled cell always acts for its current
			// position.
			cache.mMenuIB.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// clicking the already current item only toggles the sliding view
					if(currentMenuViewPos == position){
						curSelectedPostion = position;
						notifyDataSetChanged();
						// The category item is reached by sliding from left to right, while every
						// other item just toggles between the left panel and the main view.
						if(position != 1){
							slidingView.showLeftOrMain();
						}else{
							slidingView.fromLeftToRight();
						}
						return;
					}
					Activity a = mContext;
					switch(position){
						case 0:
							/** 百科文章 **/
							MobclickAgent.onEvent(mContext, "menu_item_baike_article_click");
							// When the host is already the article list, this only moves the
							// highlight and shows the main view, with no new activity.
							if(a instanceof ArticleListActivity){
								curSelectedPostion = position;
								currentMenuViewPos = position;
								notifyDataSetChanged();
								slidingView.showMain();
								break;
							}
							Intent intent = new Intent(  );
							intent.setClass(mContext, ArticleListActivity.class);
							mContext.startActivity(intent);
							mContext.finish();
							break;
						case 1:
							/** 百科分类 **/
							MobclickAgent.onEvent(mContext, "menu_item_baike_category_click");
							if(a instanceof ArticleListActivity){
								curSelectedPostion = position;
								currentMenuViewPos = position;
								notifyDataSetChanged();
								slidingView.fromLeftToRight();
								break;
							}
							
							Intent intentCategory = new Intent(  );
							// The extra is the only difference from item 0's launch of the same
							// activity.
							intentCategory.putExtra("show_right_view", 1);
							intentCategory.setClass(mContext, ArticleListActivity.class);
							mContext.startActivity(intentCategory);
							mContext.finish();
							break;
						case 2:
							/** 百科问答 **/
							MobclickAgent.onEvent(mContext, "menu_item_baike_wenda_click");
							slidingView.showMain();
							Intent intentWenda = new Intent(  );
							intentWenda.setClass(mContext, WendaQuestionListActivity.class);
							mContext.startActivity(intentWenda);
							// The host is kept when the current item is 0 or 1, leaving the
							// article list in the back stack. For example, with current 0, tapping
							// item 2 starts the Q&A list over it, while with current -1 the host
							// is finished.
							if(currentMenuViewPos != 0 && currentMenuViewPos != 1){
								mContext.finish();
							}
							break;
						case 3:
							/**
							 * 晒物
							 */
							MobclickAgent.onEvent(mContext, "menu_item_shaiwu_click");
							slidingView.showMain();
							Intent intentShaiwu = new Intent(  );
							// A stored modeltype of exactly "1" picks the waterfall layout; null
							// or any other value picks the normal one.
							String modeltype = CommonTool.getGlobal("model", "modeltype", mContext);
							if(modeltype != null && modeltype.equals("1")){
								intentShaiwu.setClass(mContext, WaterFallActivity.class);
							}else{
								intentShaiwu.setClass(mContext, WaterFallNomalActivity.class);
							}
							mContext.startActivity(intentShaiwu);
							if(currentMenuViewPos != 0 && currentMenuViewPos != 1){
								mContext.finish();
							}
							break;
						case 4:
							/** 我 **/
							MobclickAgent.onEvent(mContext, "menu_item_me_click");
							// A non-empty stored userId means someone is logged in, so this item
							// offers logoff in a dialog instead of opening login, and the break
							// skips the login launch below.
							if(!TextUtils.isEmpty(CommonTool.getGlobal("User","userId",mContext))){
								AlertDialog.Builder b = new AlertDialog.Builder(mContext).setTitle("提示")
								.setMessage("确定退出当前登录账号？");
								b.setPositiveButton("是", new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int whichButton) {
										if(CommonTool.logoff(mContext)){
											// After a successful logoff, only these two activity
											// types are closed.
											if((mContext instanceof MyShaiwuListActivity) || (mContext instanceof WaterFallWithLayoutActivity)){
												mContext.finish();
											}
										}
									}

								}).setNeutralButton("否", new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int whichButton) {
										dialog.cancel();
									}

								}).show();
								break;
							}
							slidingView.showMain();
							// Reached only when no userId is stored; this opens the third-party
							// login screen.
							Intent intentLogin = new Intent(  );
							intentLogin.setClass(mContext, LoginWithThirdParty.class);
							mContext.startActivity(intentLogin);
							if(currentMenuViewPos != 0 && currentMenuViewPos != 1){
								mContext.finish();
							}
							break;
						case 5:
							/** 更多 **/
							
							slidingView.showMain();
							MobclickAgent.onEvent(mContext, "menu_item_more_click");
							Intent intentMore = new Intent(  );
							intentMore.setClass(mContext, MoreActivity.class);
							mContext.startActivity(intentMore);
							// Same rule as the other launch items: the host is finished unless the
							// current item is 0 or 1.
							if(currentMenuViewPos != 0 && currentMenuViewPos != 1){
								mContext.finish();
							}
							break;
						default:
							break;
					}
				}
			});
			return rowView;
		}

	}
	
	/**
	 * Holds one grid cell's title and normal icon drawable id, copied from the two arrays in
	 * initWidget.
	 */
	public class HDMenuItem{
		public String menu_title = null;
		public int menu_icon_res_id = 0;
	}

	/**
	 * Row holder kept in each cell's tag, so rebinding a recycled cell needs no findViewById
	 * calls.
	 */
	private static class ItemViewCache {
		private ImageButton mMenuIB;
		private TextView mMenuTV;
	}
}
