/*
 * Shows one article in a WebView, loaded from a URL built from the site id and article id, and
 * lets the reader step through the article id list passed in the launching Intent, using toolbar
 * buttons or horizontal flings. Both paths change mArtPosition and mArticleId and then call
 * reloadUI, which shows the loading views and hands the URL to setArtShowWV; onPageFinished hides
 * those views again. The page's script fills the share title, summary, domain and image fields
 * through ArtShowPlugin, and the share button later reads them to build the text it passes to the
 * share screen. Two-finger touches become step zooms, and a worker thread slides the toolbar into
 * view by posting bottom-margin values to messageHandler, which applies them on the UI thread.
 */
package com.welnetro.androidbaike.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.vallavex.xinjiang.R;
import com.welnetro.androidbaike.model.AppParcelable;
import com.welnetro.androidbaike.model.Article;
import com.welnetro.androidbaike.model.ArticleId;
import com.welnetro.androidbaike.share.SiteArticleShareActivity;
import com.welnetro.androidbaike.thirdparty.DebugLog;
import com.welnetro.androidbaike.tool.CommonTool;
import com.welnetro.androidbaike.thirdparty.L;
import com.mobclick.android.MobclickAgent;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 文章显示界面
 */
public class SiteArticleViewActivity extends Activity implements
        GestureDetector.OnGestureListener,View.OnTouchListener{
	private static final String TAG = "ArticleShowActivity";
	private LinearLayout linearArtToolbarLayout;//工具条
	private View pb; //页面loading图片
	private View pb_text;
	String artPara = null;//请求文章的参数
	String app_baike_id = null;//站点id
	int mArticleId = -1;//文章id
	WebView wvArtShow = null; //显示文章的WebView
	WebSettings ws = null; //WebView的配置信息
	String urlArtShow = null; //请求文章的URL
	int cacheArtHours = -1;//文章详情的缓存时间

	Article mArt = null;	//当前的文章对象
	/**
	 * Index of mArticleId inside mArtListIdData; the prev and next handlers and onFling move it by
	 * one and clamp it back when it leaves the list.
	 */
	int mArtPosition = 0; //当前文章在列表中的位置

	/**
	 * Stays an empty list when the Intent carries no list, so prev and next then only show the
	 * boundary toast.
	 */
	List<ArticleId> mArtListIdData = new ArrayList<ArticleId>(); //文章列表的缓存数据
	private LinearLayout bar_container; // 工具条容器
	/**
	 * bar_scroll_step is a tenth of the toolbar height, e.g. 100 px gives 10 px per 20 ms tick, so
	 * a full slide takes ten ticks, about 200 ms.
	 */
	private int bar_height,bar_scroll_step; //工具条高度和滚动速度
	private Handler messageHandler; //工具条显示隐藏Handler
	private boolean isShowing = true; // 工具条显示
	private Button open_menu_bar;
	private GestureDetector mGestureDetrctor;
	/**
	 * Set on the first two-finger move so that move stores the baseline distance; cleared when a
	 * finger lifts.
	 */
	private boolean isFirstMotiTouch = false;//是否是第一次触摸屏幕，多点
	/**
	 * True only while more than one pointer is down; the GestureDetector callbacks return it, so
	 * single-finger events are reported as unhandled and the WebView keeps scrolling on its own.
	 */
	private boolean gestureDetectorState = false;//返回值，控制手势监听，单点
	/**
	 * Pixel distance between the first two pointers at the last zoom step, and how far it has
	 * changed since then.
	 */
	float start_distance = 0,move_distance = 0;//开始触点与结束触点的距离,移动距离
	/**
	 * Minimum horizontal travel in pixels, from start to end, for onFling to switch articles.
	 */
	private int verticalMinDistance = 100; 
    /**
     * Minimum absolute horizontal fling speed in pixels per second for switching articles.
     */
    private int minVelocity = 1000;
    private Runnable runnable;
    private Handler handler = new Handler();
	//分享标题
	private String marticleTitle;
	//分享域名
	private String martcleUrl;
	//分享内容
	private String mArticleSummary;
	//分享图片
	private String mimg_url;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setTheme(R.style.Theme_Foo);
		setContentView(R.layout.art_show);
		
		linearArtToolbarLayout = (LinearLayout)findViewById(R.id.art_toolbar_layout);
		//获取工具条文章高度并隐藏			
		int x = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int y = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		linearArtToolbarLayout.measure(x, y);		
		bar_height = linearArtToolbarLayout.getMeasuredHeight();		
		bar_scroll_step = bar_height / 10;
		//设置工具条容器的位移距离
		bar_container = (LinearLayout)findViewById(R.id.ll_bar_container);
		android.widget.FrameLayout.LayoutParams params = new android.widget.FrameLayout.LayoutParams(android.widget.FrameLayout.LayoutParams.FILL_PARENT, android.widget.FrameLayout.LayoutParams.FILL_PARENT);
		// A negative bottom margin pushes the container down by the toolbar height, so the toolbar
		// starts off screen until barGoToUp slides it in.
		params.bottomMargin = -bar_height;
		bar_container.setLayoutParams(params);
		//工具条控制开启线程隐藏和显示
		messageHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 0:
					int current_h = msg.arg1;
					// A fresh LayoutParams is built for each step and only the bottom margin
					// differs, e.g. arg1 40 gives bottomMargin -40.
					android.widget.FrameLayout.LayoutParams params = new android.widget.FrameLayout.LayoutParams(android.widget.FrameLayout.LayoutParams.FILL_PARENT, android.widget.FrameLayout.LayoutParams.FILL_PARENT);
					params.bottomMargin = -current_h;
					bar_container.setLayoutParams(params);
					bar_container.postInvalidate();
					break;
				}
			}
		};
		
		//添加手势监听
		mGestureDetrctor = new GestureDetector(this);	
		
		Bundle bundle=this.getIntent().getExtras();
		
		if (bundle == null) {
			CommonTool.showToastTip(SiteArticleViewActivity.this,
					"系统忙，请稍后访问!");
		} else {
			// When the article parcel is missing, obj stays null, the list is not read, and later
			// the touch listener is not installed.
			AppParcelable obj = bundle
					.getParcelable("ART_PARCELABLE");
			if (obj != null) {
				mArt = (Article) obj.getInfo();
				// obj is reused for the id list, and its null check further down decides whether
				// gestures are enabled.
				obj = bundle.getParcelable("ART_ID_LIST");
				if (obj != null) {
					mArtListIdData = (List<ArticleId>) obj.getInfo();
					DebugLog.out("文章列表长度=="+mArtListIdData);
				}
			}
			mArtPosition = bundle.getInt("ART_POSITION",0);
			// An Article from the parcel wins over the plain artID extra; without either, getInt
			// yields 0.
			if (mArt != null) {
				mArticleId = mArt.getArt_id();
			} else {
				mArticleId = bundle.getInt("artID");
			}
			// 站点id
			app_baike_id = getString(R.string.app_baike_id);
			Map<String, String> mArticle = new HashMap<String, String>();
			mArticle.put("app_baike_id", app_baike_id);
			mArticle.put("artID", String.valueOf(mArticleId));
			MobclickAgent.onEvent(this, "ad_article_in",
					mArticle);
			// 文章的缓存时间（单位：小时）
			cacheArtHours = 1;
			// Keeps the default of 1 hour when the resource string is not an integer.
			try {
				 cacheArtHours = Integer.parseInt(getString(R.string.cache_time_art));
			} catch (NumberFormatException e) {
			}	 	 
		 	
			// Everything below, including the WebView, button setup and the toolbar slide, only
			// runs when this check passes; otherwise the screen stays as inflated.
			if (CommonTool.checkCacheAndNetWorkWithNetSetting(this,
					urlArtShow, cacheArtHours, 1,
					0, 1)) {
				wvArtShow = (WebView) findViewById(R.id.wv_art_show);
				if (obj != null) {
				wvArtShow.setOnTouchListener(this);
				}
				pb = findViewById(R.id.art_show_loading_pb);
				pb_text = findViewById(R.id.art_show_loading_tip);
				// reloadUI needs pb, pb_text and wvArtShow assigned, so it must follow the three
				// lookups above.
				reloadUI(1);
				wvArtShow.setWebViewClient(new WebViewClient(){
					@Override
					public void onReceivedError(WebView view, int errorCode,
							String description, String failingUrl) {
						// WebView加载web资源失败时回调
						CommonTool.showToastTip(
								SiteArticleViewActivity.this, "系统忙，请稍后访问!");
						Log.e(TAG, "错误[" + errorCode + " - " + failingUrl + "]："
								+ description);
					}
							
					@Override
					public boolean shouldOverrideUrlLoading(WebView view,String urlLink) {//覆写该方法，不由加载网页
						// Both branches return true, so the WebView does not navigate to a clicked
						// link itself.
						if (TextUtils.indexOf(urlLink, "att.welnetro.com")>0 || TextUtils.indexOf(urlLink, "vallavex.com")<0) {
							return true;
						}
						return true ;
					}
					
					@Override
					public void onPageFinished(WebView view, String url) {
						super.onPageFinished(view, url);
						// Undoes reloadUI, which hid the WebView and showed the loading views.
						wvArtShow.setVisibility(View.VISIBLE);
						pb.setVisibility(View.GONE);
						pb_text.setVisibility(View.GONE);
					}
				});
				// 工具条:返回
				ImageButton imgbtnArtBack = (ImageButton) findViewById(R.id.art_toolbar_back_button);
				// 工具条:上一篇文章
				ImageButton imgbtnArtPrev = (ImageButton) findViewById(R.id.art_toolbar_prev_button);
				// 工具条:下一篇文章
				ImageButton imgbtnArtNext = (ImageButton) findViewById(R.id.art_toolbar_next_button);
				// 工具条:分享
				ImageButton imgbtnArtShare = (ImageButton) findViewById(R.id.art_toolbar_share_button);
				
				imgbtnArtPrev.setOnClickListener(new android.view.View.OnClickListener() {
							public void onClick(View v) {
								Map<String, String> mArticle = new HashMap<String, String>();
								mArticle.put("app_baike_id", app_baike_id);
								mArticle.put("artID", String.valueOf(mArticleId));
								MobclickAgent.onEvent(v.getContext(),
										"ad_article_click_pre", mArticle);
								// Decrements first, then tests the bound; from position 0 the
								// index becomes -1, the toast shows and it is clamped back to 0.
								mArtPosition--;
								if (mArtPosition < mArtListIdData.size() && mArtPosition >= 0) {
									ArticleId artid = mArtListIdData
											.get(mArtPosition);
									mArticleId = artid.getArt_id();
									reloadUI(1);
								} else {
									CommonTool.showToastTip(
											v.getContext(),
											"已经到第一篇文章！");
									mArtPosition = 0;
								}
							}
						});

				imgbtnArtNext.setOnClickListener(new android.view.View.OnClickListener() {
							public void onClick(View v) {
								// 统计下一篇及站点
								Map<String, String> mArticle = new HashMap<String, String>();
								mArticle.put("app_baike_id", app_baike_id);
								mArticle.put("artID", String.valueOf(mArticleId));
								MobclickAgent.onEvent(v.getContext(),
										"ad_article_click_next", mArticle);
								// From the last index the position becomes size(), fails the bound
								// check, the toast shows and the index returns to size() - 1.
								mArtPosition++;
								if (mArtPosition < mArtListIdData.size() && mArtPosition >= 0) {
									ArticleId artid = mArtListIdData
											.get(mArtPosition);
									mArticleId = artid.getArt_id();
									reloadUI(1);
								} else {
									CommonTool.showToastTip(
											v.getContext(),
											"已经到当前分页的最后一篇文章！");
									mArtPosition = mArtListIdData.size() - 1;
								}
							}
						});

				imgbtnArtBack.setOnClickListener(new android.view.View.OnClickListener(){
							public void onClick(View v) {
								finish();
							}
						});

				imgbtnArtShare.setOnClickListener(new android.view.View.OnClickListener() {
							private PopupWindow mPopupWindow;
							private Button mbtn_art_shareto_cancle;
							private ImageButton mbtn_art_shareto_sms,mbtn_art_shareto_emai,mbtn_art_shareto_sns;
							private String appName;
							private String uri;
							private String subject;
							private StringBuffer sbImgUrlNew;
	
							public void onClick(final View v) {
								// 分享前判断是否登录，未登录则跳转登录页面
								if (TextUtils.isEmpty(CommonTool.getGlobal("User", "userId", SiteArticleViewActivity.this))) {
									CommonTool.showToastTip(getBaseContext(), "请先登录再进行此操作");
									Intent intent = new Intent(SiteArticleViewActivity.this, LoginWithThirdParty.class);
									startActivity(intent);
								} else {
									final Bundle bundle = new Bundle();
									bundle.putInt("type", 0);//0:文章分享
									bundle.putString("content", getArticleMethod());
									bundle.putString("imgurl", mimg_url);
									// picok tells the share screen whether an image URL arrived
									// from the page script.
									bundle.putBoolean("picok", !TextUtils.isEmpty(mimg_url));
									// Posting defers starting the share screen until the current
									// click dispatch has returned.
									v.post(new Runnable() {
										public void run() {
											startActivity(new Intent(SiteArticleViewActivity.this,
													SiteArticleShareActivity.class).putExtras(bundle));
										}
									});
								}
							}
							
							// Builds "@app name：【title】summary" followed by a link made of the
							// page-supplied domain, a fixed host suffix and mArticleId. Title and
							// domain are appended as they are, so a value the page never sent
							// appears as the text null, while a missing summary adds nothing. With
							// article id 42 the link ends in /article-42.html.
							public String getArticleMethod() {
								appName = (String) getText(R.string.app_name);
								StringBuilder content = new StringBuilder();
								
								content.append("@").append(appName).append("：");
								//文章标题
								content.append("【").append(marticleTitle).append("】");
								//文章正文前n行
								if (null == mArticleSummary) {
									content.append("");
								}else{
									content.append(mArticleSummary);
								}
								//uri
								content.append("http://");
								content.append(martcleUrl);
								content.append(".vallavex.com/article-");
								content.append(mArticleId);
								content.append(".html");
								return content.toString();
							}
						});
				// Slides the toolbar into view once setup is done.
				barGoToUp();
			}
		}
	}
	
	// 友盟统计记录开始
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	// 友盟统计记录结束
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
    
	@Override
	protected void onDestroy() {
		// Activity被销毁时，移除注册在UI Thread上的任务
		super.onDestroy();
		if (handler != null) {
			handler.removeCallbacks(runnable);
			runnable = null;
			handler = null;
		}
	}

	// 设置文章的显示方法
	protected void setArtShowWV(String url) {
		// Settings are applied on each load; JavaScript must be enabled for the page to call
		// ArtShowPlugin.
		ws = wvArtShow.getSettings();
		ws.setAllowFileAccess(true);
		ws.setJavaScriptEnabled(true);
		//加入java交互接口
		wvArtShow.addJavascriptInterface(new ArtShowPlugin(),"artShowAction");
		// 加载调用javascript的html
		wvArtShow.loadUrl(url);
		// 统计文章阅读数量
		Map<String,String> artMap = new HashMap<String ,String>();
		// Counts one view per load, keyed by article id, whether the load is a new article or a
		// reload.
		artMap.put("文章id", String.valueOf(mArticleId));
		MobclickAgent.onEvent(this,"article_view_count",artMap);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first walks the WebView history and only closes the activity when there is none.
		// backLast calls this with a null event, which works because neither back branch reads it.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && wvArtShow != null && wvArtShow.canGoBack()) {
			wvArtShow.goBack();
			return true;
		}else if(keyCode == KeyEvent.KEYCODE_BACK){
			finish();
			return true;
		}		
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		switch (requestCode) {
		case 2:
			reloadUI(1);
			break;
		default:
			break;
		}
	}
	/********** 加载UI,设置显示网页内容 **********/
	private void reloadUI(int isReadCache){
		// Shows the loading views and hides the old page; onPageFinished reverses this once the
		// new page is done.
		pb.setVisibility(View.VISIBLE);
		pb_text.setVisibility(View.VISIBLE);
		wvArtShow.clearView();
		wvArtShow.setVisibility(WebView.GONE);
		// 请求参数
		artPara = "baike_id=" + app_baike_id + "&article_id=" + mArticleId;
		// 请求URL
		String urlArtShow = CommonTool.getIntefaceURL(3,artPara);
		// setArtShowWV starts the load and records the view count.
		setArtShowWV(urlArtShow);

		// 统计文章详情及站点
		Map<String, String> mArticle = new HashMap<String, String>();
		mArticle.put("app_baike_id", app_baike_id);
		mArticle.put("artID", String.valueOf(mArticleId));
		MobclickAgent.onEvent(this, "ad_article_in", mArticle);
	}
	
	/**
	 * 供网页JS调用的接口。
	 */
	private class ArtShowPlugin {
		public ArtShowPlugin() {
			Log.d(TAG, "构造器");
		}

		/**
		 * Called from page script with a tapped image's source; it opens the image list only when
		 * the network is up and the expected attachment host appears in the source after its first
		 * character.
		 */
		public void showImg(final String imgsrc) {
			if (CommonTool.checkNetWorkStatus(SiteArticleViewActivity.this) && TextUtils.indexOf(imgsrc,"att.welnetro.com")>0) {
				new Thread(new Runnable() {
					public void run() {
						Intent intent = new Intent();
						intent.setClass(SiteArticleViewActivity.this,
								ArticleImageListActivity.class);
						intent.putExtra("article_id", mArticleId);
						intent.putExtra("cur_pic_url", imgsrc);
						startActivity(intent);
					}
				}).start();
			}
		}
		
		//分享菜单里分享标题
		public void getArticleTitle(String title){
			// URLDecoder.decode(String) uses the platform default charset; the page is expected to
			// URL-encode the title and summary.
			marticleTitle = URLDecoder.decode(title);
		}
		//分享菜单里分享文章前n行
		public void getArticleSummary(String summary) {
			mArticleSummary = URLDecoder.decode(summary);
		}
		//分享菜单里分享域名
		public void getArticleDomain(String domain) {
			// Stored without decoding; getArticleMethod puts it in front of the fixed host suffix.
			martcleUrl = domain;
		}
		//分享菜单里分享图片
		public void getArticleImageUrl(String imageUrl) {
			mimg_url = imageUrl;
		}
		//加载本地文章页面
		public void loadPage(){
			String url = "http://www1.vallavex.com/api.php?m=article&a=view2&baike_id="+app_baike_id+"&article_id="+mArticleId;
			runOnUiThread(new Runnable() {
				public void run() {
					// Loads the bundled article page from the app's assets; script interface
					// methods run off the UI thread, so WebView calls go through runOnUiThread.
					wvArtShow.loadUrl("file:///android_asset/article.html");
				}
			});
		}
		//回到当前页面
		public void backLast(){
			runOnUiThread(new Runnable() {
				public void run() {
					// Routes through onKeyDown, so choosing between going back in page history and
					// closing follows the same rule as the hardware key.
					SiteArticleViewActivity.this.onKeyDown(KeyEvent.KEYCODE_BACK, null);
				}
			});
		}
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) { 	
		//多点触屏
		if (event.getPointerCount()>1) {
			gestureDetectorState = true;
			switch (event.getActionMasked()) {
			case MotionEvent.ACTION_POINTER_1_DOWN:
			case MotionEvent.ACTION_POINTER_2_DOWN:
			case MotionEvent.ACTION_POINTER_3_DOWN:
				
				break;
			case MotionEvent.ACTION_MOVE:	
				// The first two-finger move only sets the baseline and does not zoom.
				if (!isFirstMotiTouch) {
					L.d("初始距离===",""+PointDistance(event));
					start_distance = PointDistance(event);
					isFirstMotiTouch = true;
				}else{
					L.d("当前距离===",""+PointDistance(event));
					// Each 100 px change causes one zoom step and a new baseline, e.g. fingers 200
					// px apart spreading to 310 give +110, one zoomIn and a baseline of 310;
					// shrinking by 100 or more gives zoomOut.
					move_distance = PointDistance(event) - start_distance;
					if (move_distance>=100) {
						wvArtShow.zoomIn(); //放大 
						start_distance = PointDistance(event);
						move_distance = 0;
					}else if (move_distance <= -100) {
						wvArtShow.zoomOut(); //缩小
						start_distance = PointDistance(event);
						move_distance = 0;
					}	
				}
				break;
			case MotionEvent.ACTION_UP:	
			case MotionEvent.ACTION_POINTER_UP:
				// Lifting any finger resets the pinch state, so the next two-finger move starts
				// from a fresh baseline.
				isFirstMotiTouch = false;
				start_distance = 0;
				move_distance = 0;
				gestureDetectorState = false;
				break;

			default:
				break;
			}
			
		}else{ 	
			return mGestureDetrctor.onTouchEvent(event);
		}
		
		return true;
	}
	
	/**
	 * Straight-line distance between pointer 0 and pointer 1; callers must ensure at least two
	 * pointers, which onTouch does.
	 */
	private float PointDistance(MotionEvent event){
		float distancex = event.getX(0)-event.getX(1);
		float distancey = event.getY(0)-event.getY(1);
		return (float) Math.sqrt(distancex * distancex + distancey * distancey);
	}
	
	@Override
	public boolean onDown(MotionEvent e) {
		L.d("onDown","onDown");
		// Returns false for single-finger gestures, so onTouch reports them unhandled and the
		// WebView still scrolls; the detector still reports the fling on release.
		return gestureDetectorState;
	}
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		L.d("onFling","onFling");
		// A leftward swipe, with start x minus end x over 100 px and speed over 1000 px/s, opens
		// the next article; the mirrored rightward swipe opens the previous one. Vertical movement
		// is not checked.
		if(e1.getX()-e2.getX() > verticalMinDistance && Math.abs(velocityX) > minVelocity){  
			
			Map<String, String> mArticle = new HashMap<String, String>();
			mArticle.put("app_baike_id", app_baike_id);
			mArticle.put("artID", String.valueOf(mArticleId));
			MobclickAgent.onEvent(this,"ad_article_click_next", mArticle);
			// Same stepping and clamping as the next button.
			mArtPosition++;
			if (mArtPosition < mArtListIdData.size() && mArtPosition >= 0) {
				ArticleId artid = mArtListIdData
						.get(mArtPosition);
				mArticleId = artid.getArt_id();
				reloadUI(1);
			} else {
				CommonTool.showToastTip(
						this,
						"已经到当前分页的最后一篇文章！");
				mArtPosition = mArtListIdData.size() - 1;
			}   
		}else if(e2.getX()-e1.getX() > verticalMinDistance && Math.abs(velocityX) > minVelocity){ 

			Map<String, String> mArticle = new HashMap<String, String>();
			mArticle.put("app_baike_id", app_baike_id);
			mArticle.put("artID", String.valueOf(mArticleId));
			MobclickAgent.onEvent(this,
					"ad_article_click_pre", mArticle);
			// Same stepping and clamping as the previous button.
			mArtPosition--;
			if (mArtPosition < mArtListIdData.size() && mArtPosition >= 0) {
				ArticleId artid = mArtListIdData
						.get(mArtPosition);
				mArticleId = artid.getArt_id();
				reloadUI(1);
			} else {
				CommonTool.showToastTip(
						this,
						"已经到第一篇文章！");
				mArtPosition = 0;
			}  
	            
	    }   
		
		return gestureDetectorState;
	}
	@Override
	public void onLongPress(MotionEvent e) {
		L.d("onLongPress","onLongPress");
	}
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		L.d("onScroll","onScroll");
		return gestureDetectorState;
	}
	@Override
	public void onShowPress(MotionEvent e) {	
		Log.d("onShowPress","onShowPress");
	}
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		Log.d("onSingleTapUp","onSingleTapUp");
		return gestureDetectorState;
	}	
	
	/**
	 * Worker thread that lowers the hidden part from bar_height toward 0 by bar_scroll_step every
	 * 20 ms, posting each value to messageHandler. When bar_height is not a multiple of 10 the
	 * last value goes below 0, e.g. 95 with step 9 ends at -4, leaving a bottom margin of +4. The
	 * loop needs a step of at least 1, i.e. a toolbar height of 10 px or more.
	 */
	private void barGoToUp() {
		new Thread() {
			boolean flag = true;
			int current_height = bar_height;

			public void run() {
				while (flag) {
					current_height -= bar_scroll_step;
					Message message = messageHandler.obtainMessage(0,
							current_height, 0);
					messageHandler.sendMessage(message);
					try {
						Thread.sleep(20);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if (current_height <= 0) {
						flag = false;
						isShowing = true;
					}
				}
			}

		}.start();
	}
	
	/**
	 * Mirror of barGoToUp: raises the hidden part from 0 to at least bar_height, moving the
	 * toolbar off screen, and then marks it hidden.
	 */
	private void barGoToDown() {
		new Thread() {
			boolean flag = true;
			int current_height = 0;

			public void run() {
				while (flag) {
					current_height += bar_scroll_step;
					Message message = messageHandler.obtainMessage(0,
							current_height, 0);
					messageHandler.sendMessage(message);
					try {
						Thread.sleep(20);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if (current_height >= bar_height) {
						flag = false;
						isShowing = false;
					}
				}
			}

		}.start();
	}
}
