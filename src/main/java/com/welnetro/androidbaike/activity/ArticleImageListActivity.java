/*
 * Shows the pictures of one article. A background thread fetches the list of thumbnail and
 * full-size image URLs for the article id in the launching intent, and a Handler on the UI thread
 * then fills a Gallery of thumbnails and an ImageSwitcher for the large picture. Selecting a
 * thumbnail starts another thread that loads the matching large bitmap through the file cache and
 * posts it back tagged with its position. Three buttons act on the selected picture: like and
 * share post a signed request to the server, and download writes the bitmap to external storage;
 * each needs a nonzero stored user id, otherwise the login screen opens. Worker threads report
 * through the one Handler using message codes 1 to 5, where an empty data bundle means success and
 * an "error_info" or "tip_info" string carries text to show.
 */
package com.welnetro.androidbaike.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import com.vallavex.xinjiang.R;
import com.welnetro.androidbaike.tool.CommonTool;
import com.welnetro.androidbaike.tool.FileTool;
import com.welnetro.androidbaike.tool.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own Gallery selection listener and as the view factory for the ImageSwitcher; both
 * are registered with this instance only after the picture list has loaded.
 */
public class ArticleImageListActivity extends Activity implements AdapterView.OnItemSelectedListener, ViewSwitcher.ViewFactory{
	private Gallery gallery;//画廊控件
	private ImageSwitcher imageSwitcher;//图片切换控件
	/**
	 * Stays 2 until onCreate replaces it with CommonTool.getDeviceType, and is sent as the
	 * resolutiontype query parameter in reloadUI.
	 */
	private int resolutiontype = 2;//设备分辨率类型
	/**
	 * Parallel to pic_big_images: index i holds the thumbnail and full-size URL of the same
	 * picture. Both stay null until reloadUI parses a non-empty result, and both are assigned on
	 * that worker thread before the success message is sent.
	 */
	String[] pic_small_images = null;//当前词条中所在的图片详情组集合
	String[] pic_big_images = null;//当前词条中所在的图片详情组集合
	/**
	 * Only values above 0 from the intent let onCreate wire up the screen; it is sent as artid in
	 * every request.
	 */
	int mArticleId = 0;//当前文章的id
	/**
	 * Sent URL-encoded as cur_pic_url so the server can report where this picture sits in the
	 * list.
	 */
	String mCurImageUrl = null;//当前点击查看的图片url
	/**
	 * First taken from the server's cur_pic_index, then overwritten by every onItemSelected. The
	 * buttons read it to pick the URL to act on, and case 2 compares it with arg1 to drop results
	 * for a previous selection.
	 */
	int mCurImageSelectedIndex = 0;//当前展示图片的位置

	//通过消息处理变化UI
	private Handler handler = new Handler(){
        // The Handler is created while the activity is being constructed, so it is bound to that
        // thread's looper; worker threads post here so that views are only touched in this method.
        public void handleMessage(Message msg){
        	switch(msg.what){
        		// Sent by reloadUI. An empty bundle means the URL arrays are filled; a bundle with
        		// error_info means the list could not be loaded.
        		case 1://加载网络缩略图
        			findViewById(R.id.layoutLoading).setVisibility(View.GONE);
        			Bundle bundle = msg.getData();
					if (bundle == null || bundle.isEmpty()) {
						// The factory must be set before the gallery selects an item, because
						// onItemSelected calls setImageDrawable, which needs the switcher's child
						// views created by makeView.
						imageSwitcher.setFactory(ArticleImageListActivity.this);
						imageSwitcher.setInAnimation(AnimationUtils.loadAnimation(ArticleImageListActivity.this, android.R.anim.fade_in));
			        	imageSwitcher.setOutAnimation(AnimationUtils.loadAnimation(ArticleImageListActivity.this, android.R.anim.fade_out));
			            
			        	// The adapter reads the outer URL arrays when it builds each view, so they
			        	// have to be filled before this point.
			        	gallery.setAdapter(new ImageAdapter(ArticleImageListActivity.this));
				        // The listener is registered before the default selection is applied, so
				        // selecting mCurImageSelectedIndex triggers onItemSelected and loads that
				        // picture's full-size version.
				        gallery.setOnItemSelectedListener(ArticleImageListActivity.this);
				        //设置默认展示的图片
				        gallery.setSelection(mCurImageSelectedIndex);
				        
				        //设置gallery的margin值，让其处于屏幕中间位置
				        alignGalleryToLeft(findViewById(R.id.layoutBackground), gallery);
					} else {
						//如果有错误
						String error = bundle.getString("error_info");
						if (!TextUtils.isEmpty(error)) {
							CommonTool.showToastTip(getApplicationContext(), error);
						}
						// Any failure while loading the list closes the screen, including a
						// failure whose error text is empty and so shows no toast.
						finish();
					}
		            
		            break;
        		// Sent by the thread started in onItemSelected, with arg1 holding the position
        		// that thread was started for.
        		case 2://加载文章大图并在ImageSwitcher展示
        			// Stale results are dropped. For example, if the user selects 2 and then 3 and
        			// the load for 2 finishes last, arg1 is 2 while the index is 3, so that bitmap
        			// is ignored and the loading view stays visible until the result for 3
        			// arrives.
        			if (msg.arg1 != mCurImageSelectedIndex) {
        				break;//已选中别的缩略图
        			}
        			// The loading indicator is hidden only for the current selection, in both the
        			// success case and the error case.
        			findViewById(R.id.layoutLoading).setVisibility(View.GONE);
        			Bundle bundleBitmap = msg.getData();
        			if (bundleBitmap == null || bundleBitmap.isEmpty()) {
	        			// On success the bitmap arrives in obj and the bundle is empty; a null obj
	        			// falls back to the no_image drawable.
	        			Bitmap b = (Bitmap) msg.obj;
	        			if (b != null) {
		        			BitmapDrawable bd = new BitmapDrawable(b);
		                	imageSwitcher.setImageDrawable(bd);
	        			} else {
	        				//显示图片失败
	        				CommonTool.showToastTip(getApplicationContext(), "显示图片失败");
	        				imageSwitcher.setImageResource(R.drawable.no_image);
	        			}
        			} else {
        				//加载图片失败
        				String error = bundleBitmap.getString("error_info");
        				if (!TextUtils.isEmpty(error)) {
        					CommonTool.showToastTip(getApplicationContext(), error);
        				}
        			}

                	break;
        		// Result of the like request: an empty bundle means the server returned status 1.
        		case 3://喜欢
                	Bundle bundleLove = msg.getData();
        			if (bundleLove == null || bundleLove.isEmpty()) {
        				CommonTool.showToastTip(getApplicationContext(), "喜欢图片成功");
        			} else {
        				String error = bundleLove.getString("error_info");
        				if (!TextUtils.isEmpty(error)) {
        					CommonTool.showToastTip(getApplicationContext(), error);
        				}
        			}
        			break;
        		// Result of the share request, built the same way as the like result.
        		case 4://分享
        			Bundle bundleShare = msg.getData();
        			if (bundleShare == null || bundleShare.isEmpty()) {
        				CommonTool.showToastTip(getApplicationContext(), "分享图片成功");
        			} else {
        				String error = bundleShare.getString("error_info");
        				if (!TextUtils.isEmpty(error)) {
        					CommonTool.showToastTip(getApplicationContext(), error);
        				}
        			}
        			break;
        		// Download results put their text in either error_info or tip_info, so both are
        		// checked separately; an empty bundle shows nothing.
        		case 5://下载
                	Bundle bundleDown = msg.getData();
        			if (bundleDown != null && !bundleDown.isEmpty()) {
        				String error = bundleDown.getString("error_info");
        				if (!TextUtils.isEmpty(error)) {
        					CommonTool.showToastTip(getApplicationContext(), error);
        				}
        				
        				String tip = bundleDown.getString("tip_info");
        				if (!TextUtils.isEmpty(tip)) {
        					CommonTool.showToastTip(getApplicationContext(), tip);
        				}
        			}
        			break;
        			default:
        				break;
        	 	}
        	}
	};

     //画廊适配器
     public class ImageAdapter extends BaseAdapter {
             /**
              * Reads pic_small_images from the enclosing activity directly instead of keeping its
              * own copy, so its count tracks whatever array reloadUI last assigned.
              */
             private Context mContext;
        
             public ImageAdapter(Context c){
                     mContext = c;
             }
        
             //图片数量
             public int getCount(){
            	 // Reports 0 items while the array is still null, so the gallery stays empty
            	 // instead of indexing a missing array.
            	 return pic_small_images == null ? 0 : pic_small_images.length;
             }
        
             //每个图片的item
             public Object getItem(int position){
                     // Items are identified only by their position, which is also the index into
                     // both URL arrays.
                     return position;
             }
        
             public long getItemId(int position){
                     return position;
             }
        
             //获取图片
             public View getView(int position, View convertView, ViewGroup parent){
                     // A new ImageView is built on every call and convertView is never reused. The
                     // loader is given the target view along with the URL; whenever it returns
                     // null, the placeholder image is set here.
                     ImageView i = new ImageView(mContext);
                     ImageLoader imageLoader=new  ImageLoader();
                     Bitmap bitmap = imageLoader.loadImg(pic_small_images[position], i); 					
 					if(bitmap!= null) { 
						i.setImageBitmap(bitmap); 
 					} else { 
 						i.setImageResource(R.drawable.no_image);
 					}
                     
                     i.setAdjustViewBounds(true);
                     i.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                     // The maximum height and width come from the same gallery width dimension, so
                     // with adjustViewBounds each thumbnail fits inside a square of that size and
                     // keeps its aspect ratio.
                     i.setMaxHeight(getResources().getDimensionPixelSize(R.dimen.artimg_list_gallery_width));
                     i.setMaxWidth(getResources().getDimensionPixelSize(R.dimen.artimg_list_gallery_width));
                     return i;
             }
     }

     //选中缩略图时加载对应的大图
     public void onItemSelected(AdapterView<?> parent, View view, final int position, long id) {
    	 	// The index is recorded before the thread starts, so that case 2 in the handler can
    	 	// tell whether this load is still the one on screen.
    	 	mCurImageSelectedIndex = position;
    	 	findViewById(R.id.layoutLoading).setVisibility(View.VISIBLE);
         	// Clears the previous picture so that it does not stay visible under the loading
         	// indicator while the new one loads.
         	imageSwitcher.setImageDrawable(null);//在加载新的图片时，隐藏掉加载前的图片
    	 	//加载文章大图
			new Thread(new Runnable() { 
					// Runs off the UI thread. The captured final position ties the result to this
					// selection, even if the user picks another item before the load ends.
					public void run() {
						//获取文件缓存
							Bitmap b = (Bitmap) FileTool.getUpdatedFileCache(pic_big_images[position], 30, 1, ArticleImageListActivity.this, 1, 1);

				       		// Both outcomes use code 2 and carry the position in arg1; a failure
				       		// puts error_info in the bundle, and a success puts the bitmap in obj
				       		// and leaves the bundle empty.
				       		Message message = handler.obtainMessage();
				       		message.arg1 = position;
		           		 	if (b == null) {
		           		 		message.what = 2;
			       	 			Bundle bundle = new Bundle();
		           		 		bundle.putString("error_info", "文章图片显示失败");
			       	 			message.setData(bundle);
		           		 		handler.sendMessage(message); 
		           		 	} else {
		           		 		message.what = 2;
		           		 		message.obj = b;
		           		 		handler.sendMessage(message); 
		           		 	}
					}
			}).start();
     }
     /**
      * No selection needs no action; the last picture stays on screen.
      */
     public void onNothingSelected(AdapterView<?> parent) {
     }
     

     @Override
     protected void onCreate(Bundle savedInstanceState) {
         super.onCreate(savedInstanceState);
         //设置无标题
         requestWindowFeature(Window.FEATURE_NO_TITLE);
         //设置窗口背景图片
         setTheme(R.style.Theme_Foo);
         
         // The no-title feature and the theme are applied before setContentView, because Android
         // only accepts window features before content is added.
         setContentView(R.layout.article_image_list_show);
         
         resolutiontype = CommonTool.getDeviceType(this);
 		
 		//获取intent附带的额外信息
 		Intent intent = getIntent();
 		if(intent != null){
 			// Without a positive article_id, only a toast is shown: no listeners are attached and
 			// no list is requested, but the activity stays open.
 			if (intent.getIntExtra("article_id", 0) > 0) {
 				//如果有信息,则获得当前文章id、当前点击的图片url
 	 			mArticleId = intent.getIntExtra("article_id", 0);
 	 			// This extra may be absent; reloadUI passes it to URLEncoder.encode as it is.
 	 			mCurImageUrl = intent.getStringExtra("cur_pic_url");
 	 			
 	 			imageSwitcher = (ImageSwitcher) findViewById(R.id.switcher_art_image);
 		        gallery = (Gallery) findViewById(R.id.gallery_art_image_list);
 		       
		        Button btnBack = (Button) this.findViewById(R.id.btnBack); 
		        Button btnFav = (Button) this.findViewById(R.id.btnFav); 
		        Button btnShare = (Button) this.findViewById(R.id.btnShare); 
		        Button btnDownload = (Button) this.findViewById(R.id.btnDownload);
		        
		        // The back button only closes this screen.
		        btnBack.setOnClickListener(new View.OnClickListener() {
		            public void onClick(View v) {
		            	finish();
		            }
		        });
		        
		     // 1.喜欢
		        btnFav.setOnClickListener(new View.OnClickListener() {

		                    // The user id comes from the global "User" store. A missing or empty
		                    // value becomes "0", and 0 counts as not logged in, so the login
		                    // screen opens instead of sending a like.
		                    public void onClick(View v) {
		                     //通过全局变量获取用户是否登录
		                     String userLoginId = CommonTool.getGlobal("User", "userId", getApplicationContext());
		            		 if(userLoginId == null || userLoginId.equals("")){
		            			 userLoginId = "0";
		            		 }
		            		 final long userLoginIdLong = Long.parseLong(userLoginId);
		            		 if(userLoginIdLong == 0){//为登录则去登录
		            			//如果没有登录，则跳至登录页面
		            			Intent i = new Intent();
		            		   	   i.setClass(ArticleImageListActivity.this,LoginWithThirdParty.class);
		            		   	   startActivity(i);
		            		 }else{//已经登录，则进行喜欢
		            			 //创建信息对象
		            			 final Message message = handler.obtainMessage();
		            			 // The Message is obtained here on the UI thread but may be filled
		            			 // and sent later from the worker thread, whichever branch
		            			 // finishes.
		            			 if (pic_big_images != null && pic_big_images.length > 0) {
		            				//获取当前图片的url
		 		            		final String picurl = pic_big_images[mCurImageSelectedIndex];
		 		 		            if (TextUtils.isEmpty(picurl)) {
		 		 		            	//文章图片URL为空
		 		 		            	message.what = 3;
		 				 				Bundle bundle = new Bundle();
		 				    			bundle.putString("error_info", "文章图片URL为空，无法进行喜欢操作:(");
		 				    			message.setData(bundle);
		 				    			handler.sendMessage(message);
		 		 		            } else {
		 		 		            	new Thread(new Runnable(){
					    		        	public void run(){
					    		        		//计算生成uuid
					    		        		String sid = CommonTool.getUUID(getApplicationContext());
					    		        		// The signed string is the query text with m, a,
					    		        		// baike_id, artid, uid and sid in that fixed order,
					    		        		// matching paralist below. For artid 12 and uid 7 it
					    		        		// reads
					    		        		// "...api.php?m=shaiwu&a=article_img_love&baike_id=<id>&artid=12&uid=7&sid=<sid>",
					    		        		// and the sign is the MD5 of that text followed by
					    		        		// "@", the app key and "*".
					    		        		StringBuffer sbURL = new StringBuffer("");
					    		        		sbURL.append("http://www1.wiki-api.example/api.php?");
					    		        		sbURL.append("m=shaiwu");
					    		        		sbURL.append("&a=article_img_love");
					    		        		sbURL.append("&baike_id=" + getString(R.string.app_baike_id));
					    		        		sbURL.append("&artid=" + mArticleId);
					    		        		sbURL.append("&uid=" + userLoginIdLong);
					    		        		sbURL.append("&sid=" + sid);
					    		        		
					    		        		//参数中无中文，不用编码
					    		        		//参数列表字母排序，然后拼接，再md5加密
					    		        		//例 md5(paralist值+ '@'+appkey+千分号(*))
					    		        		String sign = CommonTool.getMD5Str(sbURL.toString() + "@YOUR_APP_KEY*");
					    		        		
					    		        		Log.e("URL", sbURL.toString() + "&sign=" + sign);
					    		        		
					    		        		//发起到服务器的请求
					    		        		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
					    		        		nvps.add(new BasicNameValuePair("m", "shaiwu"));
					    		        		nvps.add(new BasicNameValuePair("a", "article_img_love"));
					    		        		nvps.add(new BasicNameValuePair("baike_id", getString(R.string.app_baike_id)));
					    		        		nvps.add(new BasicNameValuePair("artid", String.valueOf(mArticleId)));
					    		        		nvps.add(new BasicNameValuePair("uid", String.valueOf(userLoginIdLong)));
					    		        		nvps.add(new BasicNameValuePair("sid", sid));
					    		        		nvps.add(new BasicNameValuePair("sign", sign));
					    		        		// picurl is sent URL-encoded but is not part of the
					    		        		// signed string and is not listed in paralist.
					    		        		nvps.add(new BasicNameValuePair("picurl", URLEncoder.encode(picurl)));
					    		        		// Tells the server which parameters went into the
					    		        		// signature, and in which order.
					    		        		nvps.add(new BasicNameValuePair("paralist", "m,a,baike_id,artid,uid,sid"));
					    		        		
					    		        		// The reply is first compared with the sentinel
					    		        		// strings NETWORK_ERROR and NETWORK_NOT_CONNECT;
					    		        		// anything else is parsed as JSON.
					    		        		String strRet = CommonTool.postDataToUrl("http://www1.wiki-api.example/api.php", ArticleImageListActivity.this, nvps,null);
					    		        		
					    		        		//返回异常
					    		        		if("NETWORK_ERROR".equals(strRet)){//请求返回异常
					    		        			message.what = 3;
					    			    			Bundle bundle = new Bundle();
					    			    			bundle.putString("error_info", "网络错误，提交出现异常，请重试");
					    			    			message.setData(bundle);
					    			    			handler.sendMessage(message);
					    		        			
					    		        		}else if ("NETWORK_NOT_CONNECT".equals(strRet)) {//请求失败
					    		                                 
					    		        			message.what = 3;
					    			    			Bundle bundle = new Bundle();
					    			    			bundle.putString("error_info", "没有网络连接，请设置网络后重试");
					    			    			message.setData(bundle);
					    			    			handler.sendMessage(message);
					    		                                         
					    		        		}else {
					    		        			  try{
					    		        				  // Expects "status" and "msg" fields. A status of 0
					    		        				  // shows msg as the error, and 1 sends an empty
					    		        				  // bundle for the success toast. Any other status, or
					    		        				  // a missing one, sends no message. A missing msg
					    		        				  // throws JSONException and ends in the "system busy"
					    		        				  // message.
					    		        				  JSONObject jsonobjSaveNoLogin = new JSONObject(strRet);//获取JSONObject，方便解析JSON
					    				        				
					    						    	  //JSONObject获取信息并判断
					    					              if(jsonobjSaveNoLogin != null && !jsonobjSaveNoLogin.isNull("status")){
					    					            	  String strMsg= jsonobjSaveNoLogin.getString("msg");
					    					            	  int intFlag = jsonobjSaveNoLogin.getInt("status");
					    						                  if(intFlag == 0){//喜欢失败
					    						                	  //返回异常
					    						                	  message.what = 3;
									    			    			Bundle bundle = new Bundle();
									    			    			bundle.putString("error_info", strMsg);
									    			    			message.setData(bundle);
									    			    			handler.sendMessage(message);
					    						                  }else if(intFlag == 1){//喜欢成功
					    						                	  //定义信息Message对象，包含将要发送的消息
					    							    			message.what = 3;
					    						                	  handler.sendMessage(message); 
					    						                  }
					    					              }
					    		        			   } catch (JSONException e) {
					    							    		  //返回异常
					    						        	 message.what = 3;
							    			    	   	 // Unparsable replies are reported with a fixed
							    			    	   	 // "system busy" text rather than the raw response.
							    			    	   	 Bundle bundle = new Bundle();
							    			    	   	 bundle.putString("error_info", "系统忙，请稍候再试");
							    			    	   	 message.setData(bundle);
							    			    	   	 handler.sendMessage(message);
					    							 }
					    		               }
					    		        	
					    		        }
		 						 }).start();
		 		 		            	
		 		 		            }
		            			 } else {
		            				//文章图片列表为空
	 		 		            	message.what = 3;
			 				 		Bundle bundle = new Bundle();
			    					bundle.putString("error_info", "文章图片列表为空，无法进行喜欢操作:(");
			    					message.setData(bundle);
			    					handler.sendMessage(message);
		            			 }
		                      }//结束喜欢
		                    }
		                });
		
		      //2.分享
		        btnShare.setOnClickListener(new View.OnClickListener() {
		
		                    // Follows the same login check, URL choice, signing and reply handling
		                    // as the like button, but with action article_img_share and message
		                    // code 4.
		                    public void onClick(View v) {

		                     //通过全局变量获取用户是否登录
		                     String userLoginId = CommonTool.getGlobal("User", "userId", getApplicationContext());
		            		 if(userLoginId == null || userLoginId.equals("")){
		            			 userLoginId = "0";
		            		 }
		            		 final long userLoginIdLong = Long.parseLong(userLoginId);
		            		 if(userLoginIdLong == 0){//为登录则去登录
		            			//如果没有登录，则跳至登录页面
		            			Intent i = new Intent();
		            		   	   i.setClass(ArticleImageListActivity.this,LoginWithThirdParty.class);
		            		   	   startActivity(i);
		            		 }else{//已经登录，则进行分享
		            			 //创建信息对象
		            			 final Message message = handler.obtainMessage();
		            			 // Empty or missing picture list is reported at once with code 4;
		            			 // no thread is started.
		            			 if (pic_big_images != null && pic_big_images.length > 0) {
		            				 
		            				//获取当前图片的url
		 		            		final String picurl = pic_big_images[mCurImageSelectedIndex];
		 		 		            if (TextUtils.isEmpty(picurl)) {
		 		 		            	//文章图片URL为空
		 		 		            	message.what = 4;
				 				 		Bundle bundle = new Bundle();
				    					bundle.putString("error_info", "文章图片URL为空，无法进行分享操作:(");
				    					message.setData(bundle);
				    					handler.sendMessage(message);
		 		 		            } else {
			            				 
		 		 		            	new Thread(new Runnable(){
					    		        	public void run(){
					    		        		//计算生成uuid
					    		        		String sid = CommonTool.getUUID(getApplicationContext());
					    		        		StringBuffer sbURL = new StringBuffer("");
					    		        		sbURL.append("http://www1.wiki-api.example/api.php?");
					    		        		sbURL.append("m=shaiwu");
					    		        		sbURL.append("&a=article_img_share");
					    		        		sbURL.append("&baike_id=" + getString(R.string.app_baike_id));
					    		        		sbURL.append("&artid=" + mArticleId);
					    		        		sbURL.append("&uid=" + userLoginIdLong);
					    		        		sbURL.append("&sid=" + sid);
					    		        		
					    		        		//参数中无中文，不用编码
					    		        		//参数列表字母排序，然后拼接，再md5加密
					    		        		//例 md5(paralist值+ '@'+appkey+千分号(*))
					    		        		String md5Before = sbURL.toString() + "@YOUR_APP_KEY*";
					    		        		// Same signature rule as for like: MD5 of the
					    		        		// ordered query text plus "@", the app key and "*";
					    		        		// picurl is left out.
					    		        		String sign = CommonTool.getMD5Str(md5Before);
					    		        		
					    		        		//发起到服务器的请求
					    		        		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
					    		        		nvps.add(new BasicNameValuePair("m", "shaiwu"));
					    		        		nvps.add(new BasicNameValuePair("a", "article_img_share"));
					    		        		nvps.add(new BasicNameValuePair("baike_id", getString(R.string.app_baike_id)));
					    		        		nvps.add(new BasicNameValuePair("artid", String.valueOf(mArticleId)));
					    		        		nvps.add(new BasicNameValuePair("uid", String.valueOf(userLoginIdLong)));
					    		        		nvps.add(new BasicNameValuePair("sid", sid));
					    		        		nvps.add(new BasicNameValuePair("sign", sign));
					    		        		nvps.add(new BasicNameValuePair("picurl", URLEncoder.encode(picurl)));
					    		        		nvps.add(new BasicNameValuePair("paralist", "m,a,baike_id,artid,uid,sid"));
					    		        		
					    		        		// Same sentinel checks and JSON status handling as
					    		        		// the like request, reported under code 4.
					    		        		String strRet = CommonTool.postDataToUrl("http://www1.wiki-api.example/api.php", ArticleImageListActivity.this, nvps,null);
					    		        		
					    		        		//返回异常
					    		        		if("NETWORK_ERROR".equals(strRet)){//请求返回异常
					    		        			message.what = 4;
					    			    			Bundle bundle = new Bundle();
					    			    			bundle.putString("error_info", "网络错误，提交出现异常，请重试");
					    			    			message.setData(bundle);
					    			    			handler.sendMessage(message);
					    		        			
					    		        		}else if ("NETWORK_NOT_CONNECT".equals(strRet)) {//请求失败
					    		                                 
					    		        			message.what = 4;
					    			    			Bundle bundle = new Bundle();
					    			    			bundle.putString("error_info", "没有网络连接，请设置网络后重试");
					    			    			message.setData(bundle);
					    			    			handler.sendMessage(message);
					    		                                         
					    		        		}else {
					    		        			  try{
					    		        				  JSONObject jsonobjSaveNoLogin = new JSONObject(strRet);//获取JSONObject，方便解析JSON
					    				        				
					    						    	  //JSONObject获取信息并判断
					    					              if(jsonobjSaveNoLogin != null && !jsonobjSaveNoLogin.isNull("status")){
					    					            	  String strMsg= jsonobjSaveNoLogin.getString("msg");
					    					            	  int intFlag = jsonobjSaveNoLogin.getInt("status");
					    						                  if(intFlag == 0){//分享失败
					    						                	  //返回异常
					    						                	  message.what = 4;
									    			    			Bundle bundle = new Bundle();
									    			    			bundle.putString("error_info", strMsg);
									    			    			message.setData(bundle);
									    			    			handler.sendMessage(message);
					    						                  }else if(intFlag == 1){//分享成功
					    						                	  //定义信息Message对象，包含将要发送的消息
					    							    			message.what = 4;
					    						                	  handler.sendMessage(message); 
					    						                  }
					    					              }
					    		        			   } catch (JSONException e) {
					    							    		  //返回异常
					    						        	 message.what = 4;
							    			    	   	 Bundle bundle = new Bundle();
							    			    	   	 bundle.putString("error_info", "系统忙，请稍候再试");
							    			    	   	 message.setData(bundle);
							    			    	   	 handler.sendMessage(message);
					    							 }
					    		               }
					    		        	
					    		        }
		 						 }).start();
		            				 
		            			 }
		            		  }else {
		            			  //文章图片列表为空
		 		 		          message.what = 4;
				 				  Bundle bundle = new Bundle();
				    			  bundle.putString("error_info", "文章图片列表为空，无法进行分享操作:(");
				    			  message.setData(bundle);
				    			  handler.sendMessage(message);
		            		  }
		             }//结束分享
		                    }
		                });
		
		      //3.下载
		        btnDownload.setOnClickListener(new View.OnClickListener() {
		
		                    // The login check, the empty-list check and the empty-URL check match
		                    // the other buttons; the rest of the work runs on a worker thread and
		                    // reports with code 5.
		                    public void onClick(View v) {

		                     //通过全局变量获取用户是否登录
		                     String userLoginId = CommonTool.getGlobal("User", "userId", getApplicationContext());
		            		 if(userLoginId == null || userLoginId.equals("")){
		            			 userLoginId = "0";
		            		 }
		            		 final long userLoginIdLong = Long.parseLong(userLoginId);
		            		 if(userLoginIdLong == 0){//为登录则去登录
		            			//如果没有登录，则跳至登录页面
		            			Intent i = new Intent();
		            		   	   i.setClass(ArticleImageListActivity.this,LoginWithThirdParty.class);
		            		   	   startActivity(i);
		            		 }else{//已经登录，则进行下载
		            			 //创建信息对象
		            			 final Message message = handler.obtainMessage();
		            			 if (pic_big_images != null && pic_big_images.length > 0) {
	 		            			// The URL is read at click time, so the saved file belongs to
	 		            			// the picture selected when the button was pressed.
	 		            			final   String picurl = pic_big_images[mCurImageSelectedIndex];
	 		            			if (TextUtils.isEmpty(picurl)) {
	 		            				message.what = 5;
				 				 		Bundle bundle = new Bundle();
				    					bundle.putString("error_info", "文章图片URL为空，无法进行下载操作:(");
				    					message.setData(bundle);
				    					handler.sendMessage(message);
	 		            			} else {
						            	//判断SD卡是否已经装载
							            new Thread(new Runnable() { 
												@Override
												public void run() {
													// Without mounted external storage, nothing is
													// fetched and the SD card error is reported.
													if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))   
										            { 
										            	//从文件缓存中获取图片对象bitmap
										            	Bitmap b = (Bitmap) FileTool.getUpdatedFileCache(picurl, 30, 1, ArticleImageListActivity.this, 1, 1);
										            
										            	//建立文件空间
										            	StringBuffer sbFilePath = new StringBuffer("");
										            	// The directory is the appSDPicSaveDir string, then
										            	// the package name, then "/img/", all under the
										            	// external storage root; it is created with any
										            	// missing parents.
										            	sbFilePath.append(getString(R.string.appSDPicSaveDir));
										            	sbFilePath.append(getPackageName());
										            	sbFilePath.append("/img/");
										            	File dirImg = new File(Environment.getExternalStorageDirectory() + sbFilePath.toString());
										           	    if(dirImg != null && !dirImg.exists()){
										           	    	dirImg.mkdirs();
										           	    }
										           	    
										           	    //写入图片
										           	    sbFilePath.append(CommonTool.getMD5Str(picurl));
										           	    String extName = picurl.substring(picurl.lastIndexOf(".") + 1);
										           	    if(TextUtils.isEmpty(extName) || extName.contains("/") || extName.contains("\\")) {
										           	    	extName = "jpg";
										           	    }
										           	    sbFilePath.append(".");
										           	    sbFilePath.append(extName);
										           	    // Built from the external storage root and the same
										           	    // relative path used for the directory, now with the
										           	    // file name added.
										           	    File f = new File(Environment.getExternalStorageDirectory(), sbFilePath.toString());
										           	    if (b != null && f != null) {
										           	    	try {
										           	    		String filePath = f.getAbsolutePath().toLowerCase();
										           	    		FileOutputStream out = new FileOutputStream(f);
										           	    		boolean saved;
										           	    		// PNG is chosen only when the lowercased full path
										           	    		// ends in "png". For example, ".../abc.png" finds
										           	    		// "png" at length minus 3; any other ending, such as
										           	    		// ".jpg" or ".gif", is written as JPEG.
										           	    		if (filePath.lastIndexOf("png") == filePath.length() - 3) {
										           	    			saved = b.compress(Bitmap.CompressFormat.PNG, 100, out);
										           	    		} else {
										           	    			saved = b.compress(Bitmap.CompressFormat.JPEG, 100, out);
										           	    		}
										           	    		out.close();
								           	                 	// Success sends the full path as tip_info and
								           	                 	// returns early. A compress result of false, an
								           	                 	// IOException or a null bitmap all fall through to
								           	                 	// the failure message below.
								           	                 	if (saved) {
								           	                	message.what = 5;
							    			    	   		 	Bundle bundle = new Bundle();
							    			    	   		 	bundle.putString("tip_info", "图片成功保存到: " + f.getAbsolutePath());
							    			    	   		 	message.setData(bundle);
							    			    	   		 	handler.sendMessage(message); 
							    			    	   		 	
							    			    	   		 	return;
								           	                 	}
										           	    	} catch (IOException e) {
										           	                     // The exception is only logged; the user sees the
										           	                     // generic save-failed message that follows.
										           	                     Log.e(CommonTool.class.getName(), e.getMessage(), e);
										           	    	}
										           	    }
										           	    
										           	    message.what = 5;
							    			    	   	Bundle bundle = new Bundle();
							    			    	   	bundle.putString("error_info", "图片保存失败:(");
							    			    	   	message.setData(bundle);
							    			    	   	handler.sendMessage(message); 
										            } 
										            else 
										            {
										            	//返回异常
										            	message.what = 5;
							    			    	   	// Separate text for unmounted storage, so the user
							    			    	   	// can tell it apart from a failed write.
							    			    	   	Bundle bundle = new Bundle();
							    			    	   	bundle.putString("error_info", "图片保存失败,SD卡没有装载:(");
							    			    	   	message.setData(bundle);
							    			    	   	handler.sendMessage(message); 
										            }	
												}
										    }).start();
	 		            		   }
		        			  } else {
		        				  // Reported straight away with code 5 when the list has not
		        				  // loaded or is empty.
		        				  message.what = 5;
			 				 	  Bundle bundle = new Bundle();
			    				  bundle.putString("error_info", "文章图片列表为空，无法进行下载操作:(");
			    				  message.setData(bundle);
			    				  handler.sendMessage(message);
		        			  }
		                   }//结束下载
		                    }
		                });
		        // Runs only after every button listener is attached; the handler later wires up
		        // the gallery and switcher when the list arrives.
		        reloadUI();//加载Json数据、加载一般缩略图
            }else{
            	CommonTool.showToastTip(getApplicationContext(), "获取文章图片列表出错:(");
            }
 		}else{
 			CommonTool.showToastTip(getApplicationContext(), "获取文章图片列表出错:(");
 		}
     }

     //计算两个图片间间距，让其居中
    private void alignGalleryToLeft(View parentView, Gallery gallery) {
		// The margin is derived from the parent's current width. For example, with a width of 480,
		// an item of 120 and spacing of 10, offset = 480 - 120 - 20 = 340 and the left margin
		// becomes -340. With a width of 100, offset = 50 - 60 - 10 = -20 and the left margin
		// becomes 20.
		int galleryWidth = parentView.getWidth();
		int itemWidth = getResources().getDimensionPixelSize(R.dimen.artimg_list_gallery_width);
		int spacing = getResources().getDimensionPixelSize(R.dimen.artimg_list_gallery_spacing);
		
		int offset = 0;
		if (galleryWidth <= itemWidth) {
			offset = (galleryWidth / 2) - (itemWidth / 2) - spacing;
		} else {
			offset = (galleryWidth - itemWidth) - spacing*2;
		}
		
		// Assumes the gallery's layout params are margin params; only the left margin is replaced
		// and the other three are kept.
		ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) gallery.getLayoutParams();
		mlp.setMargins(-offset, mlp.topMargin, mlp.rightMargin, mlp.bottomMargin);
	}

	/**
     * 重新加载局部UI（相关文章列表）
     */
    public void reloadUI(){
    	//加载文章小图
		new Thread(new Runnable() { 
				// Builds a GET request for action get_article_imgs with datatype json, baike_id,
				// artid, the URL-encoded current picture URL and the resolution type.
				public void run() {
					String s= "&baike_id=" + getString(R.string.app_baike_id);
					String s1 = "&artid=" + mArticleId;
					String s2 = "&cur_pic_url=" + URLEncoder.encode(mCurImageUrl);
					String s3 = "&resolutiontype=" + resolutiontype;
					// getDataFromUrl returns the sentinel strings NETWORK_ERROR,
					// NETWORK_NOT_CONNECT, NETWORK_TIMEOUT or NETWORK_SOTIMEOUT on failure,
					// otherwise the body. Each failure below sends code 1 with error_info, which
					// makes the handler close the screen.
					String jsonData = CommonTool.getDataFromUrl("http://www1.wiki-api.example/api.php?" + 
										"m=shaiwu&a=get_article_imgs&datatype=json" + s + s1 + s2 + s3, getApplicationContext());//词条文章列表页的文章列表JSON数据

			       		Message message = handler.obtainMessage();
		           		 	if("NETWORK_ERROR".equals(jsonData)){//请求异常
		           		 		message.what = 1;
			       	 			Bundle bundle = new Bundle();
		           		 		bundle.putString("error_info", "网络错误，请稍后重试");
			       	 			message.setData(bundle);
		           		 		handler.sendMessage(message);   
		           		 	}else if("NETWORK_NOT_CONNECT".equals(jsonData)){//没有网络连接
		           		 		message.what = 1;
			       	 			Bundle bundle = new Bundle();
		           		 		bundle.putString("error_info", "没有网络连接，请设置网络后重试");
			       	 			message.setData(bundle);
		           		 		handler.sendMessage(message);   
		           		 	}else if("NETWORK_TIMEOUT".equals(jsonData)){//连网络接超时
		           		 		message.what = 1;
			       	 			Bundle bundle = new Bundle();
		           		 		bundle.putString("error_info", "网络连接超时，请稍后重试");
			       	 			message.setData(bundle);
		           		 		handler.sendMessage(message);   
		           		 	}else if("NETWORK_SOTIMEOUT".equals(jsonData)){//连接服务器超时
		           		 		message.what = 1;
			       	 			Bundle bundle = new Bundle();
		           		 		bundle.putString("error_info", "网络读取超时，请稍后重试");
			       	 			message.setData(bundle);
		           		 		handler.sendMessage(message);   
		           		 	}else if (TextUtils.isEmpty(jsonData)) {//读取失败
		           		 		message.what = 1;
			       	 			Bundle bundle = new Bundle();
		           		 		bundle.putString("error_info", "获取文章图片列表数据失败");
			       	 			message.setData(bundle);
		           		 		handler.sendMessage(message);   
		           		 	}else {
	       	                     try {
									//获得JSONObject对象
									JSONObject jo = new JSONObject(jsonData);
									// With no status field, no message is sent at all, so the
									// loading view stays visible.
									if(jo != null && !jo.isNull("status")){
										int intFlag = jo.getInt("status");
										String msg = jo.getString("msg");
										if(intFlag == 1){//状态值正常
											JSONObject joValue = jo.getJSONObject("value");
											if(joValue != null){
												//获取当前被点击展示的大图所在的位置
												mCurImageSelectedIndex = joValue.getInt("cur_pic_index");
												
												//获取文章图片
												JSONArray jaResult = joValue.getJSONArray("result");
												if(jaResult != null){
													int jaResultLength = jaResult.length();
													if(jaResultLength > 0){
														// Each array is replaced only when the result is
														// non-empty. Every entry needs both pic_small_url
														// and pic_big_url; if either is missing,
														// JSONException ends in the parse-failure message.
														pic_small_images = new String[jaResultLength];
														pic_big_images = new String[jaResultLength];
														for(int i = 0; i < jaResultLength; i++){
															JSONObject joPic = jaResult.getJSONObject(i);
															pic_small_images[i] = joPic.getString("pic_small_url");
															pic_big_images[i] = joPic.getString("pic_big_url");
														}

												    	// An empty bundle signals success; the handler reads
												    	// the arrays filled above.
												    	message.what = 1;
											            handler.sendMessage(message);
													}else {
														// An empty result array counts as an error, so the
														// screen closes instead of showing an empty gallery.
														message.what = 1;
					           		 					Bundle bundle = new Bundle();
					           		 					bundle.putString("error_info", "文章图片列表数据为空");
					           		 					message.setData(bundle);
					           		 					handler.sendMessage(message);
													}
												}else{//获得JSONArray异常
													message.what = 1;
			           		 						Bundle bundle = new Bundle();
			           		 						bundle.putString("error_info", "解析文章图片列表数据失败");
			           		 						message.setData(bundle);
			           		 						handler.sendMessage(message);
												}
											}
										}else{//状态值展示异常
											// Any status other than 1 shows the server's msg text
											// as the error.
											message.what = 1;
			           		 				Bundle bundle = new Bundle();
			           		 				bundle.putString("error_info", msg);
			           		 				message.setData(bundle);
			           		 				handler.sendMessage(message);
										}
									}		
								} catch (JSONException e) {
									// Malformed JSON, or a missing value, cur_pic_index, result or
									// url field, all end here.
									message.what = 1;
			           		 		Bundle bundle = new Bundle();
			           		 		bundle.putString("error_info", "解析文章图片列表数据失败");
			           		 		message.setData(bundle);
			           		 		handler.sendMessage(message);
								}
		           		 	}
				}
		}).start();
    }


	@Override
	public View makeView() {
		// Called by the ImageSwitcher after setFactory to create the views it switches between.
		// Each one fills its parent on a black background, and FIT_CENTER scales the whole picture
		// into view while keeping its aspect ratio.
		ImageView i = new ImageView(this);
        i.setBackgroundColor(Color.BLACK);
        i.setScaleType(ImageView.ScaleType.FIT_CENTER);
        i.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
        return i;
	}
 }
