/*
 * Binds ShaiwuMsg items to rows of a ListView, each with an avatar, a picture, text, counters, a
 * price block and a slide-out panel of four buttons. getView reuses or inflates a row whose child
 * views are kept in an ItemViewCache tag, then runs four binding steps that each set data and
 * click listeners for the current item. The More button and the scroll listener share popViews, a
 * map from position to each row whose panel is open, so at most one panel stays open and all of
 * them close when scrolling starts. Deleting an item runs a network request on a worker thread and
 * reports the result back through the handler field.
 */
package com.welnetro.androidbaike.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.vallavex.xinjiang.R;
import com.welnetro.androidbaike.activity.GoShoppingActivity;
import com.welnetro.androidbaike.activity.LoginWithThirdParty;
import com.welnetro.androidbaike.activity.MyShaiwuListActivity;
import com.welnetro.androidbaike.activity.SiteArticleViewActivity;
import com.welnetro.androidbaike.activity.WaterFallNomalActivity;
import com.welnetro.androidbaike.model.AppParcelable;
import com.welnetro.androidbaike.model.Article;
import com.welnetro.androidbaike.model.ShaiwuMsg;
import com.welnetro.androidbaike.share.SiteArticleShareActivity;
import com.welnetro.androidbaike.tool.CommonTool;
import com.welnetro.androidbaike.tool.FileTool;
import com.welnetro.androidbaike.tool.ImageLoader;
import com.welnetro.androidbaike.tool.ImageTool;
import com.welnetro.androidbaike.tool.TraslateAnimation;
import com.welnetro.androidbaike.waterfall.ChooseLoveThread;
import com.welnetro.androidbaike.waterfall.UserShaiWuDetailActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ShaiwuListAdapter extends ArrayAdapter<ShaiwuMsg>{ 	
	/**
	 * Holder for one row's child views, stored as the row's tag by newView and read back by every
	 * binding step, so findViewById runs only once per inflated row. isPicOK records whether the
	 * main picture was available when the row was last bound, and the share button reads it.
	 */
	private static class ItemViewCache {
		private TextView mTVShaiwuPubTime;
		private TextView mTVShaiwuUserNick;
		private TextView mTVShaiwuStatFav;
		private TextView mTVShaiwuStatShare;
		private ImageButton mIBFav;
		private ImageButton mIBShare;
		private ImageButton mIBMore;
		private Button  mShaiwuGoShop;
		private ImageView mIVShaiwuShow;
		private ImageView mIVUserImage;				
		private TextView  mTVShaiwuDesc;
		private TextView mShaiwuPriceTip;
		private LinearLayout mShaiwuPrice;
		private Boolean isPicOK;
		private LinearLayout pop;
		private View shadow;
		private Button pop1,pop2,pop3,pop4;
	}	
	private Context context;
	/**
	 * Rows whose slide-out panel is currently open, keyed by list position. The More button adds
	 * and removes entries and closes every other entry before it opens a new one, and the scroll
	 * listener closes and clears them all, so it holds at most one row.
	 */
	private HashMap<Integer, View> popViews;
	String app_baike_id=null;
	/**
	 * Takes the list view so the scroll listener can be installed here; the data list goes
	 * straight to ArrayAdapter, which works on that list.
	 */
	public ShaiwuListAdapter(Context context,List<ShaiwuMsg> shaiwuListData, ListView lv) {
		super(context, 0, shaiwuListData);
		this.context = context;	
		app_baike_id=context.getString(R.string.app_baike_id);
		popViews = new HashMap<Integer, View>();
		lv.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view,int scrollState) {
				// Only the start of a drag or a fling closes panels; SCROLL_STATE_IDLE leaves the
				// switch untouched. popViews is cleared afterwards, so its entries never outlive
				// the gesture.
				switch (scrollState) {
				case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				case OnScrollListener.SCROLL_STATE_FLING:
					if (!popViews.isEmpty()) {
						Set set = popViews.entrySet();
						Iterator iterator = set.iterator();
						while (iterator.hasNext()) {
							Map.Entry mapentry = (Map.Entry) iterator.next();
							hide_pop((View) (mapentry.getValue()));
						}
						popViews.clear();
					}
					break;
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {}
		});
	}
	/**
	 * These three overrides only delegate to ArrayAdapter, whose item id equals the position.
	 */
	@Override
    public int getCount() {
        return super.getCount();
    }
	@Override
    public ShaiwuMsg getItem(int position) {
        return super.getItem(position);
    }
	@Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }
	/**
	 * Inflates shaiwu_item with viewGroup's layout params but without attaching it, because the
	 * ListView attaches rows itself. All child views are then cached in a new ItemViewCache. The
	 * position argument is not used.
	 */
	public View newView(ViewGroup viewGroup, int position) {
		 	 View view = ((LayoutInflater) getContext().
		 			getSystemService(Context.LAYOUT_INFLATER_SERVICE))
	             .inflate(R.layout.shaiwu_item, viewGroup, false);
		     
		     ItemViewCache ivc = new ItemViewCache();

			 ivc.mTVShaiwuUserNick = (TextView) view.findViewById(R.id.txtUserNick);
			 ivc.mIVUserImage = (ImageView) view.findViewById(R.id.imgbtnUserImage);
			 ivc.mIBFav = (ImageButton) view.findViewById(R.id.imgbtnFav);
			 ivc.mIBShare = (ImageButton) view.findViewById(R.id.imgbtnShare);
			 ivc.mIBMore = (ImageButton) view.findViewById(R.id.imgbtnMore);
			 ivc.mIVShaiwuShow = (ImageView) view.findViewById(R.id.imageShaiwuShow);
			 ivc.mTVShaiwuDesc = (TextView) view.findViewById(R.id.txtShaiwuDesc);
			 ivc.mTVShaiwuStatFav = (TextView) view.findViewById(R.id.txtShaiwuStatFav);
			 ivc.mTVShaiwuStatShare = (TextView) view.findViewById(R.id.txtShaiwuStatShare);			
			 ivc.mShaiwuPriceTip = (TextView) view.findViewById(R.id.shaiwu_price_tip);
			 ivc.mShaiwuGoShop =  (Button) view.findViewById(R.id.shaiwu_goshop_imbtn);
			 ivc.mShaiwuPrice = (LinearLayout)view.findViewById(R.id.shaiwu_price_linearlayout);
			 ivc.mTVShaiwuPubTime = (TextView) view.findViewById(R.id.txtShaiwuPubTime);
			 ivc.shadow = view.findViewById(R.id.iv_mainitem_shadow);
			 ivc.pop = (LinearLayout) view.findViewById(R.id.ll_pop);
	         ivc.pop1 = (Button) view.findViewById(R.id.b_shaiwu_pop1);
	         ivc.pop2 = (Button) view.findViewById(R.id.b_shaiwu_pop2);
	         ivc.pop3 = (Button) view.findViewById(R.id.b_shaiwu_pop3);
	         ivc.pop4 = (Button) view.findViewById(R.id.b_shaiwu_pop4);
	         // The tag is the only link between a row and its holder; every deal method and
	         // hide_pop read it back with getTag.
	         view.setTag(ivc);
	    
	         return view;
	}	

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		ShaiwuMsg sm = getItem(position);
		View rowView = convertView;
		// A recycled row already carries its holder tag, so nothing is set up here; a row is
		// inflated only when convertView is null.
		if (rowView != null) {
				
		} else {		
			  rowView = newView(parent, position);
		}		
		// Every binding step runs on every call, for new and recycled rows alike, so texts and
		// listeners are replaced with ones for the item at this position instead of keeping those
		// of the item the row showed before.
		dealListItemView(rowView, sm);
		dealListItemPop(rowView, sm,position);			
		dealListItemPrice(rowView, sm);			
		dealListItemViewImage(rowView, sm);
		return rowView;
	}
	/**
	 * Sets up the row's slide-out panel. The More button toggles it, pop1 saves the picture to
	 * external storage, and pop2 opens the item's source link. pop3 or pop4 is shown depending on
	 * whether the logged-in user owns the item, and pop3 offers deletion.
	 */
	private void dealListItemPop(final View convertView, final ShaiwuMsg sm,final int position) {
		if (sm != null && convertView != null) {
			final ItemViewCache holder = (ItemViewCache) convertView.getTag();
			// Measuring with UNSPECIFIED specs gives the panel's natural width even while it is
			// GONE and not laid out; that width is passed to the open and close animations.
			int x = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
			int y = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
			holder.pop.measure(x, y);
			final int popWidth = holder.pop.getMeasuredWidth();
			holder.mIBMore.setOnClickListener(new OnClickListener() {
				// Both fade animations are loaded once per listener instance, when the row is
				// bound, not on each click.
				final Animation alpha_in = AnimationUtils.loadAnimation(context,R.anim.alpha_in);
				final Animation alpha_out = AnimationUtils.loadAnimation(context,R.anim.alpha_out);
				@Override
				public void onClick(View v) {
					// The shadow's visibility holds the open or closed state: GONE means closed,
					// so this click opens the panel after closing every other row's open panel.
					if (holder.shadow.getVisibility() == View.GONE) {
						if (!popViews.isEmpty()) {
							Set set = popViews.entrySet();
							Iterator iterator = set.iterator();
							while (iterator.hasNext()) {
								Map.Entry mapentry = (Map.Entry) iterator.next();
								hide_pop((View) (mapentry.getValue()));
							}
							popViews.clear();
						}
						holder.shadow.setVisibility(View.VISIBLE);
						holder.shadow.startAnimation(alpha_in);
						holder.pop.setVisibility(View.VISIBLE);
						holder.pop.setFocusable(true);
						holder.pop.startAnimation(new TraslateAnimation(popWidth,true));
						// Recording the row under its position lets the scroll listener, or the
						// next opening, close it later.
						popViews.put(position, convertView);
					} else {										
						// Closing reverses the opening steps and removes this position from
						// popViews; TraslateAnimation gets false here and true when opening.
						holder.shadow.startAnimation(alpha_out);
						holder.shadow.setVisibility(View.GONE);
						holder.pop.startAnimation(new TraslateAnimation(popWidth,false));
						holder.pop.setFocusable(false);
						holder.pop.setVisibility(View.GONE);
						popViews.remove(position);
					}
				}
			});			
			// The casts to Activity require the adapter's context to be an Activity; any other
			// context throws ClassCastException on every bind.
			final Activity a = (Activity) getContext();
			holder.pop1.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
				 String sdStatus = Environment.getExternalStorageState();
				//检测sd是否可用
				 if(!sdStatus.equals(Environment.MEDIA_MOUNTED)) 
				 {
					 CommonTool.showToastTip(a, "\u56fe\u7247\u4fdd\u5b58\u5931\u8d25,SD\u5361\u6ca1\u6709\u88c5\u8f7d:(");
					 return;
				 }
				 // The bitmap comes from FileTool's file cache for the picture URL. A null result
				 // skips the write and ends at the last toast below.
				 Bitmap b = (Bitmap) FileTool.getUpdatedFileCache(sm.shaiwu_pic_url,30, 1, a, 1, 1);					 
				 // The saved path is the external storage root, then the appSDPicSaveDir string,
				 // the package name and /img/, then the MD5 of the picture URL plus its extension.
				 // Saving the same URL twice therefore overwrites one file.
				 StringBuffer sbFilePath = new StringBuffer("");				 
				 sbFilePath.append(a.getString(R.string.appSDPicSaveDir));
				 sbFilePath.append(a.getPackageName());
				 sbFilePath.append("/img/");								
				 // The directory is created first with mkdirs because FileOutputStream does not
				 // create missing parent directories.
				 File dirImg = new File(Environment.getExternalStorageDirectory() + sbFilePath.toString());
				 if (dirImg != null) {
					 if (!dirImg.exists()) {
						 dirImg.mkdirs();
					 }
				 }
			 
				 sbFilePath.append(CommonTool.getMD5Str(sm.shaiwu_pic_url));
				 // The extension is the text after the last dot of the URL, so ".../p/abc.png"
				 // gives "png". A URL that ends in a dot gives an empty extension, which becomes
				 // "jpg".
				 String extName = sm.shaiwu_pic_url.substring(sm.shaiwu_pic_url.lastIndexOf(".") + 1);				
				 if (TextUtils.isEmpty(extName)) {
					 extName = "jpg";
				 }
				 sbFilePath.append(".");
				 sbFilePath.append(extName);
				 File f = new File(Environment.getExternalStorageDirectory(),sbFilePath.toString());				
				 if (b != null && f != null) {
					 try {
						 String filePath = f.getAbsolutePath().toLowerCase();						
						 FileOutputStream out = new FileOutputStream(f);
						 // lastIndexOf("png") equals length minus 3 only when the lowercased path
						 // ends in png. For example, "/x/abc.png" has length 10 and "png" at index
						 // 7. Any other ending is written as JPEG, and both formats use quality
						 // 100.
						 if (filePath.lastIndexOf("png") == filePath.length() - 3) {							
							b.compress(Bitmap.CompressFormat.PNG, 100, out);
						} else {							
							b.compress(Bitmap.CompressFormat.JPEG, 100,out);
						}
						out.close();
						CommonTool.showToastTip(a, "\u56fe\u7247\u6210\u529f\u4fdd\u5b58\u5230: " + f.getAbsolutePath());
						// Returning here skips the final toast. An IOException from opening,
						// compressing or closing the file is logged and falls through to that
						// toast.
						return;
					}catch (IOException e) {
						Log.e(CommonTool.class.getName(), e.getMessage(), e);
					}
				 }
				 CommonTool.showToastTip(a, "\u4fdd\u5b58\u56fe\u7247\u51fa\u9519:(");
			}
		});
		holder.pop2.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Only absolute http or https source links are handled; anything else, including
				// an empty link, only shows a toast.
				if (!TextUtils.isEmpty(sm.source_url) && (sm.source_url.startsWith("http://") || sm.source_url.startsWith("https://"))) {
					// A link containing "article-" after its first character opens the article
					// inside the app. Any other link opens GoShoppingActivity with the raw URL.
					if(sm.source_url.indexOf("article-")>0){	
					        					        
							Intent intent = new Intent();
							intent.setClass(a, SiteArticleViewActivity.class);						
							Bundle bundle = new Bundle();
							 int idx=sm.source_url.indexOf("article-");
							  if(idx>0){
							    // The id is the run of digits right after "article-". For
							    // ".../article-45_2.html" the substring is "article-45_2.html";
							    // removing "article-" and ".html" gives "45_2", and the regex then
							    // cuts everything from the first non-digit, leaving "45".
							    String artId= sm.source_url.substring(idx)
							    .replace("article-", "")
								.replace(".html", "").replaceAll("\\D.*", "");						
								Article art = new Article();	
								art.art_id=Integer.parseInt(artId);
								// The article is passed as an AppParcelable under the
								// ART_PARCELABLE key and carries only its id.
								AppParcelable parcelable = new AppParcelable(art);	
								bundle.putParcelable("ART_PARCELABLE", parcelable);		
								intent.putExtras(bundle);
								a.startActivity(intent);
							  }							  							
						}else{
						  Intent i = new Intent();
	  			    	  i.putExtra("url",sm.source_url);
	  			    	  i.setClass(a, GoShoppingActivity.class);
	  			    	  a.startActivity(i);
						}					
				}else{
					CommonTool.showToastTip(a, "\u6e90\u5730\u5740\u4e3a\u7a7a");
				}
			  }			
			}
		 );
		// A missing login id reads as "0", so parseLong still gets a number when no user is logged
		// in. A stored id that is not numeric text makes parseLong throw NumberFormatException.
		String userLoginId = CommonTool.getGlobal("User","userId", a);
		if (TextUtils.isEmpty(userLoginId)) {
			userLoginId = "0";
		}
        final long userLoginIdLong = Long.parseLong(userLoginId);
        // Owners see pop3, the delete button. Everyone else sees pop4, which gets no listener in
        // this method.
        if(userLoginIdLong==sm.uid){
        	holder.pop3.setVisibility(View.VISIBLE);
        	holder.pop4.setVisibility(View.GONE);
        	holder.pop3.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						// The custom popup_warning_window layout replaces the dialog window's
						// content after show, and its text and its two buttons are looked up in
						// that layout.
						final AlertDialog  popupWindow=new AlertDialog.Builder(a).create();
				        popupWindow.show();
				        popupWindow.getWindow().setContentView(R.layout.popup_warning_window);
				        TextView waring_info=(TextView)popupWindow.findViewById(R.id.txt_waring_info);
				        waring_info.setText("\u662f\u5426\u5220\u9664\u6b64\u6761\u5206\u4eab\uff1f");
				        Button btnOk=(Button)popupWindow.findViewById(R.id.btn_ok);
				        Button btnCancel=(Button)popupWindow.findViewById(R.id.btn_cancel);
				        btnOk.setOnClickListener(new  OnClickListener() {
							@Override
							public void onClick(View v) {
								// Confirming dismisses the dialog at once and sends the delete
								// request on a new thread, because Android does not allow network
								// calls on the main thread.
								popupWindow.dismiss();				
								new Thread(new Runnable() {
									@Override
									public void run() {
										String strRet = "";
										Activity a = (Activity) getContext();
										// The request is sent only from MyShaiwuListActivity,
										// whose mShaiwuType goes along with it; from any other
										// activity the thread ends without doing anything.
										if (a instanceof MyShaiwuListActivity) {
											MyShaiwuListActivity msla = (MyShaiwuListActivity) a;
											String sid = CommonTool.getUUID(getContext());											
											// The signing string is a query-style URL of m, a,
											// baike_id, msgid, uid and sid in that order, plus a
											// fixed suffix, hashed with MD5; paralist names the
											// same fields. The sign uses the logged-in id while
											// the posted uid is sm.uid, and the two are equal here
											// because this branch runs only when they match.
											StringBuffer sbURL = new StringBuffer("");
											sbURL.append(
													"http://api.example/api.php?");
											sbURL.append("m=shaiwu"); 
											sbURL.append("&a=remove");
											sbURL.append("&baike_id="+a.getString(R.string.app_baike_id));
											sbURL.append("&msgid=" + sm.msgid);
											sbURL.append("&uid=" + userLoginIdLong);
											sbURL.append("&sid=" + sid);

											String sign = CommonTool.getMD5Str(sbURL.toString()
															+ "SIGN_SALT_PLACEHOLDER");
											List<NameValuePair> nvps = new ArrayList<NameValuePair>();
											nvps.add(new BasicNameValuePair("m","shaiwu"));
											nvps.add(new BasicNameValuePair("a","remove"));
											nvps.add(new BasicNameValuePair("baike_id", a.getString(R.string.app_baike_id)));
											nvps.add(new BasicNameValuePair("msgid",String.valueOf(sm.msgid)));
											nvps.add(new BasicNameValuePair("uid",String.valueOf(sm.uid)));
											nvps.add(new BasicNameValuePair("sid", sid));
											nvps.add(new BasicNameValuePair("sign", sign));
											nvps.add(new BasicNameValuePair("type", msla.mShaiwuType));
											nvps.add(new BasicNameValuePair("paralist","m,a,baike_id,msgid,uid,sid"));										
											// The message is obtained before posting, so each
											// result branch only fills it in. Every outcome uses
											// what = 1, with an error_info bundle for failures and
											// no data at all for success. A status other than 0 or
											// 1, or a response without status, sends nothing.
											Message message = handler.obtainMessage();
											String url = "http://api.example/api.php";											
											strRet = CommonTool.postDataToUrl(url,a, nvps,null);

											JSONObject jsonobjSaveNoLogin = null;
											// The response is checked against these marker strings
											// before any JSON parsing, and each marker gets its
											// own error_info text.
											if ("NETWORK_ERROR".equals(strRet)) {
												message.what = 1;
												Bundle bundle = new Bundle();
												bundle.putString("error_info","\u7f51\u7edc\u9519\u8bef\uff0c\u63d0\u4ea4\u51fa\u73b0\u5f02\u5e38\uff0c\u8bf7\u91cd\u8bd5");
												message.setData(bundle);
												handler.sendMessage(message);
											} else if ("NETWORK_NOT_CONNECT".equals(strRet)) {
												message.what = 1;
												Bundle bundle = new Bundle();
												bundle.putString("error_info",
														"\u6ca1\u6709\u7f51\u7edc\u8fde\u63a5\uff0c\u8bf7\u8bbe\u7f6e\u7f51\u7edc\u540e\u91cd\u8bd5");
												message.setData(bundle);
												handler.sendMessage(message);
											} else if ("NETWORK_TIMEOUT".equals(strRet)) {
												message.what = 1;
												Bundle bundle = new Bundle();
												bundle.putString("error_info",
														"\u7f51\u7edc\u8fde\u63a5\u8d85\u65f6\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5");
												message.setData(bundle);
												handler.sendMessage(message);
											} else if ("NETWORK_SOTIMEOUT".equals(strRet)) {
												message.what = 1;
												Bundle bundle = new Bundle();
												bundle.putString("error_info",
														"\u7f51\u7edc\u8bfb\u53d6\u8d85\u65f6\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5");
												message.setData(bundle);
												handler.sendMessage(message);
											} else {
												try {
													jsonobjSaveNoLogin = new JSONObject(strRet);
													if (jsonobjSaveNoLogin != null	&& !jsonobjSaveNoLogin.isNull("status")) {
														String strMsg = jsonobjSaveNoLogin.getString("msg");
														int intFlag = jsonobjSaveNoLogin.getInt("status");
														if (intFlag == 0) {
															message.what = 1;
															Bundle bundle = new Bundle();
															bundle.putString("error_info", strMsg);
															message.setData(bundle);
															handler.sendMessage(message);
														} else if ( intFlag == 1) {
															message.what = 1;
															handler.sendMessage(message);
														}
													}
												} catch (JSONException e) {
													Log.e(ShaiwuListAdapter.class.getName(), e.getMessage(), e.fillInStackTrace());
													message.what = 1;
													Bundle bundle = new Bundle();
													bundle.putString(
															"error_info","\u7cfb\u7edf\u5fd9\uff0c\u8bf7\u7a0d\u5019\u518d\u8bd5");
													message.setData(bundle);
													handler.sendMessage(message);
												}
											}

										}
									}
								}).start();
							 }
						  });
				      btnCancel.setOnClickListener(new OnClickListener() {		
							@Override
							public void onClick(View v) {
								popupWindow.dismiss();		
				      } 				
				    }); 
				 } 
			  }   
			); 
		   }else{
			holder.pop3.setVisibility(View.GONE);
			holder.pop4.setVisibility(View.VISIBLE);	
		  }
		}	
	}	
	/**
	 * Closes one row's panel in the same way as the More button's close branch: it fades out the
	 * shadow, slides the panel using a freshly measured width, and marks both GONE. It does not
	 * change popViews; callers clear the map themselves.
	 */
	private void hide_pop(View convertView) {
		if (convertView != null) {
			ItemViewCache holder = (ItemViewCache) convertView.getTag();
			Animation alpha_out = AnimationUtils.loadAnimation(context,
					R.anim.alpha_out);
			int x = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
			int y = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
			holder.pop.measure(x, y);
			int popWidth = holder.pop.getMeasuredWidth();
			holder.shadow.startAnimation(alpha_out);
			holder.shadow.setVisibility(View.GONE);
			holder.pop.startAnimation(new TraslateAnimation(popWidth, false));
			holder.pop.setFocusable(false);
			holder.pop.setVisibility(View.GONE);
		}
	}	
	/**
	 * Shows the price block only when the item has both a price and a shop URL. The block is
	 * hidden first, so a recycled row that showed a priced item does not keep its block.
	 */
	private void dealListItemPrice(View convertView, final ShaiwuMsg sm) {		
		if (sm != null && convertView != null) {
			ItemViewCache cache = (ItemViewCache) convertView.getTag();			
			cache.mShaiwuPrice.setVisibility(View.GONE);			
			if (cache != null	&& !TextUtils.isEmpty(sm.taobao_price) && !TextUtils.isEmpty(sm.taobao_url)) {
				cache.mShaiwuPrice.setVisibility(View.VISIBLE);
				cache.mShaiwuPriceTip.setText("\uffe5"+sm.taobao_price+"\u5143");				
				// The price text and the buy button each open GoShoppingActivity with taobao_url,
				// through their own listeners.
				cache.mShaiwuPriceTip.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						String url = sm.taobao_url; 
						Intent goshop = new Intent(); 
						goshop.setClass(context, GoShoppingActivity.class); 
						goshop.putExtra("url", url); 
						context.startActivity(goshop); 						
					}
				});
				cache.mShaiwuGoShop.setText("\u70b9\u51fb\u8d2d\u4e70");
				cache.mShaiwuGoShop.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						String url = sm.taobao_url; 
						Intent goshop = new Intent(); 
						goshop.setClass(context, GoShoppingActivity.class); 
						goshop.putExtra("url", url); 
						context.startActivity(goshop); 							
					}
				});
			}else{
				 cache.mShaiwuPriceTip.setText("");				
			}											
		}
	}
	/**
	 * Copies the text fields into the row. Counts are shown as plain decimals, and the time gets a
	 * leading space.
	 */
	private void dealListItemView(View convertView, ShaiwuMsg sm) {		
		if (sm != null && convertView != null) {
			ItemViewCache cache = (ItemViewCache) convertView.getTag();
			if (cache != null) {
			   cache.mTVShaiwuDesc.setText(sm.desc);
			   cache.mTVShaiwuStatFav.setText(String.valueOf(sm.fav_count));
			   cache.mTVShaiwuStatShare.setText(String.valueOf(sm.share_count));
			   cache.mTVShaiwuUserNick.setText(sm.nick);
			   // Logs the nickname at debug level on every bind.
			   Log.d("\u6635\u79f0",""+sm.nick);
			   cache.mTVShaiwuPubTime.setText(" "+sm.time);
			}
		}
	}
	
	/**
	 * Binds the avatar and the main picture, plus the avatar, like and share clicks. handlerLove
	 * and imageLoader_pic are created on each bind, so the listeners below refer to this item's
	 * counter view and to this load attempt.
	 */
	private void dealListItemViewImage(View convertView, final ShaiwuMsg sm) {		
		if (sm != null && convertView != null) {
			final Activity a = (Activity) getContext();			
			final ItemViewCache cache = (ItemViewCache) convertView.getTag();
			final ImageLoader imageLoader_pic = new ImageLoader();
			// Receives results for the like request handed to ChooseLoveThread. Codes 0 to 2 only
			// show a toast; 3 adds arg1 to fav_count and shows the new count and the text in obj,
			// so fav_count 7 with arg1 1 shows 8. Because sm itself changes, the new count
			// survives rebinding.
			final Handler handlerLove = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					switch (msg.what) {
					case 0:
						CommonTool.showToastTip(getContext(), "\u8054\u7f51\u5931\u8d25!" );
						break;
					case 1:				
						CommonTool.showToastTip(getContext(), "\u6570\u636e\u89e3\u6790\u5931\u8d25!");
						break;
					case 2:			
						CommonTool.showToastTip(getContext(), (String)msg.obj);
						break;
					case 3:						
						sm.fav_count=sm.fav_count+msg.arg1;
						cache.mTVShaiwuStatFav.setText(String.valueOf(sm.fav_count));
						CommonTool.showToastTip(getContext(),  (String)msg.obj);				
						break;
				   } 
			    }
		    };   				
			
			String userImgUrl = sm.user_pic;		
			String shaiwuImgUrl = sm.shaiwu_pic_url;			
			// With no avatar URL the default avatar is shown as is. With a URL, the bitmap
			// returned by loadImg, or the default avatar if it returns null, is rounded with
			// radius 5 before display. The BitmapDrawable cast requires default_avatar to be a
			// bitmap resource.
			if (TextUtils.isEmpty(userImgUrl)) {
				cache.mIVUserImage.setImageResource(R.drawable.default_avatar);
			} else {				
				ImageLoader imageLoader = new ImageLoader();
				imageLoader.type="touxiang";
				Bitmap bitmap = imageLoader.loadImg(userImgUrl, cache.mIVUserImage);
				if(bitmap==null){
					Drawable d=a.getResources().getDrawable(R.drawable.default_avatar);
					Bitmap b = ImageTool.getRoundedCornerBitmap(((BitmapDrawable) d).getBitmap(),5.0f);
					cache.mIVUserImage.setImageBitmap(b);
				}else{
					bitmap = ImageTool.getRoundedCornerBitmap(bitmap,5.0f);
					cache.mIVUserImage.setScaleType(ScaleType.FIT_XY);
					cache.mIVUserImage.setImageBitmap(bitmap);
				}				
			}
			
			// Tapping the avatar opens the user's detail page only inside WaterFallNomalActivity
			// and only for items with a positive uid; uid and msgid are passed as strings.
			if(a instanceof WaterFallNomalActivity){
				if(sm.uid>0){
					cache.mIVUserImage.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {	
						    Intent intent = new Intent(a, UserShaiWuDetailActivity.class);
						    intent.putExtra("uid", String.valueOf(sm.uid));
						    intent.putExtra("msgid", String.valueOf(sm.msgid));
						    context.startActivity(intent); 									   							    
						}
					});
				}
			}
				
			cache.mIBFav.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						// A login id of "0" means no user is logged in; then the current activity
						// is finished and login is opened. Otherwise a ChooseLoveThread gets the
						// msgid, the user id and handlerLove.
						String userLoginId = CommonTool.getGlobal("User","userId", a);
						if (TextUtils.isEmpty(userLoginId)) {
							userLoginId = "0";
						}
			            long userLoginIdLong = Long.parseLong(userLoginId);
						if (userLoginIdLong == 0) {
						   CommonTool.showToastTip(a, "\u767b\u5f55\u540e\u624d\u80fd\u8fdb\u884c\u559c\u6b22\u64cd\u4f5c\uff0c\u8bf7\u5148\u767b\u5f55");									   
						   a.finish();							  					  
						   Intent intent = new Intent();
						   intent.setClass(a, LoginWithThirdParty.class);
						   a.startActivity(intent);
						} else {
						   new ChooseLoveThread(v.getContext(),String.valueOf(sm.msgid),String.valueOf(userLoginIdLong),handlerLove).start();								
						}	
					}
				}
			);	
		
			cache.mIBShare.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					String userLoginId = CommonTool.getGlobal("User","userId", a);
					if (TextUtils.isEmpty(userLoginId)) {
						userLoginId = "0";
					}
		            long userLoginIdLong = Long.parseLong(userLoginId);
				    if (userLoginIdLong == 0) {
					    CommonTool.showToastTip(a, "\u767b\u5f55\u540e\u624d\u80fd\u8fdb\u884c\u5206\u4eab\u64cd\u4f5c\uff0c\u8bf7\u5148\u767b\u5f55");
						Intent intent = new Intent();
						intent.setClass(a, LoginWithThirdParty.class);
						a.startActivity(intent);
				     } else {					
					     // isPicOK was set at bind time. If the picture was not ready then, the
					     // loader's isLoadSuccess is checked now, so a load that has finished
					     // since still counts; this listener never resets the flag to false.
					     if (!cache.isPicOK) {
						    if (imageLoader_pic != null) {
							   if (imageLoader_pic.isLoadSuccess) {
								  cache.isPicOK = true;
							   }
						    }
					     }		
						 // The share screen receives type 1, the description, the picture URL,
						 // whether the picture is ready, and msgid as a string.
						 Intent intent_share = new Intent(a,SiteArticleShareActivity.class);
						 Bundle bundle_share = new Bundle();
						 bundle_share.putInt("type", 1);
						 bundle_share.putString("content", sm.desc);
						 bundle_share.putString("imgurl", sm.shaiwu_pic_url);
						 bundle_share.putBoolean("picok", cache.isPicOK);
						 bundle_share.putString("msgid", String.valueOf(sm.msgid));
						 intent_share.putExtras(bundle_share);
						 a.startActivity(intent_share);

				     }
				    }
				}
		     );
			
			// The placeholder is set first, so a recycled row does not keep the previous item's
			// picture while this one loads.
			cache.mIVShaiwuShow.setImageResource(R.drawable.pic_loading);			
			if (TextUtils.isEmpty(shaiwuImgUrl)) {
				cache.mIVShaiwuShow.setScaleType(ScaleType.FIT_XY);
				cache.mIVShaiwuShow.setImageResource(R.drawable.no_pic_show);
				cache.isPicOK = false;							
				
			} else {
			   	cache.mIVShaiwuShow.setScaleType(ScaleType.FIT_XY);
				cache.mIVShaiwuShow.setImageResource(R.drawable.pic_loading);				
				imageLoader_pic.from = "list";				
				// A non-null bitmap from loadImg is shown at once with FIT_CENTER and sets
				// isPicOK; a null result keeps the loading placeholder and leaves isPicOK false.
				Bitmap bitmap =  imageLoader_pic.loadImg(sm.shaiwu_pic_url, cache.mIVShaiwuShow);											
				if (bitmap == null) {
					cache.isPicOK = false;
				} else {					
					cache.mIVShaiwuShow.setScaleType(ScaleType.FIT_CENTER);
					cache.mIVShaiwuShow.setImageBitmap(bitmap);
					cache.isPicOK=true;
				}	
				
			}					
		}	
	}
	/**
	 * Handles delete results from the worker thread on the thread that created the adapter,
	 * through the Looper that Handler's no-arg constructor binds. Only what = 1 is handled. A
	 * non-empty bundle carries error text, and an empty one means success, which shows a toast
	 * and, in MyShaiwuListActivity, reloads the list through reloadUI; getData gives an empty
	 * bundle when none was set.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:								
				Bundle bundle = msg.getData();
				if (bundle != null && !bundle.isEmpty()) {
					String info = bundle.getString("error_info");
					if (!TextUtils.isEmpty(info)) {
						CommonTool.showToastTip(getContext(), info);
					}
				}else{	
				    CommonTool.showToastTip(getContext(), "\u5220\u9664\u5206\u4eab\u6210\u529f");				   
				    Activity a = (Activity) getContext();
				    if (a instanceof MyShaiwuListActivity) {
						MyShaiwuListActivity msla = (MyShaiwuListActivity) a;
						msla.reloadUI();
					} 
				}
				break;
			 }
			}
		};
}
