/*
 * Shows the detail screen for one shared photo item and the actions on it. onCreate reads msgid,
 * uid and type from the intent, compares uid with the stored login id to set isMe, and starts
 * DetailAsyncTask. That task fetches the item's JSON on a background thread into the shared field
 * obj, then fills the views in onPostExecute. Click handlers act on obj once it is loaded: liking
 * and deleting run worker threads that report back through the Handler with message codes 0 to 3.
 * A title popup jumps to list screens by category, and a sliding side panel holds the save,
 * go-shopping and delete buttons.
 */
package com.welnetro.androidbaike.waterfall;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.vallavex.xinjiang.R;
import com.welnetro.androidbaike.activity.GoShoppingActivity;
import com.welnetro.androidbaike.activity.LoginWithThirdParty;
import com.welnetro.androidbaike.activity.MyShaiwuListActivity;
import com.welnetro.androidbaike.activity.SiteArticleViewActivity;
import com.welnetro.androidbaike.model.AppParcelable;
import com.welnetro.androidbaike.model.Article;
import com.welnetro.androidbaike.share.SiteArticleShareActivity;
import com.welnetro.androidbaike.thirdparty.Http;
import com.welnetro.androidbaike.thirdparty.L;
import com.welnetro.androidbaike.tool.CommonTool;
import com.welnetro.androidbaike.tool.FileTool;
import com.welnetro.androidbaike.tool.ImageLoader;
import com.welnetro.androidbaike.tool.ImageTool;
import com.welnetro.androidbaike.tool.TraslateAnimation;
import com.welnetro.androidbaike.view.CameraDialog;
import com.mobclick.android.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class UserShaiWuDetailActivity extends Activity implements OnClickListener {
	/**
	 * Log tag used when logging the loaded description in onPostExecute.
	 */
	private final String tag = "UserShaiWuDetailActivity";
	private TextView time, text, nick, txt_love_count, txt_share_count, tv_taobao_price;
	private ImageView pic, userImage;
	private ImageButton fav, share, more, newList, camera, hotList;
	private Button pop1, pop2, pop3, pop4, b_gotoshopping;
	private String msgid, type, user_head;
	/**
	 * Owner of the item, parsed from the "uid" extra; isMe is true when it equals userLoginIdLong.
	 */
	private long mUserId = 0;
	/**
	 * Current viewer's id, or 0 when no user id is stored.
	 */
	private long userLoginIdLong;
	/**
	 * Category picked in the title popup, sent as the "type" extra to the list screen it opens.
	 */
	private String mShaiwuType = "upload";
	/**
	 * Written on the background thread in doInBackground and read by the click handlers on the UI
	 * thread. It stays null until a load succeeds and is reset to null on a parse error, which is
	 * why every item action first checks it.
	 */
	private UserShaiWuDetailObject obj = null;

	/**
	 * isPicOK records whether the main picture is showing and is passed to the share screen as
	 * "picok".
	 */
	private boolean isMe = false, isLogin = false, isPicOK = false;
	private DetailAsyncTask task;
	private ImageView arrow_icon;
	private TextView title;
	/**
	 * Displayed like count; handler message 3 adds its arg1 to it.
	 */
	private int loveNum = 0;
	private int shareNum = 0;
	private PopupWindow mPopupWindow;
	private LinearLayout taobaolayout;
	/**
	 * Kept so the share click can read isLoadSuccess later, after the picture may have finished
	 * loading.
	 */
	private ImageLoader pic_load;

	private View shadow;
	private LinearLayout pop;
	/**
	 * Natural width of the side panel, used as the slide distance of its show and hide animations.
	 */
	private int popWidth;
	/**
	 * Created on the main thread in onCreate, so handleMessage runs on the UI thread even when
	 * worker threads or the AsyncTask post to it.
	 */
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setTheme(R.style.Theme_Foo);
		setContentView(R.layout.shaiwu_detail);

		msgid = this.getIntent().getStringExtra("msgid");
		String uid = this.getIntent().getStringExtra("uid");
		type = this.getIntent().getStringExtra("type");
		mUserId = Long.parseLong(uid);
		// Without a msgid there is nothing to fetch, so the activity ends before binding views or
		// starting the task.
		if (TextUtils.isEmpty(msgid)) {
			CommonTool.showToastTip(getBaseContext(), "参数传递失败!");
			finish();
		} else {

			// A missing stored id becomes "0", so a logged-out viewer has id 0. For example,
			// stored "15" and uid extra "15" give isMe true, while stored "" and uid "15" give
			// isLogin false and isMe false.
			String userLoginId = CommonTool.getGlobal("User", "userId", getApplicationContext());
			if (TextUtils.isEmpty(userLoginId)) {
				userLoginId = "0";
				isLogin = false;
			} else {
				isLogin = true;
			}
			userLoginIdLong = Long.parseLong(userLoginId);
			if (userLoginIdLong == mUserId) {
				isMe = true;
			} else {
				isMe = false;
			}
			time = (TextView) findViewById(R.id.txtShaiwuPubTime_detail);
			nick = (TextView) findViewById(R.id.txtUserNick_detail);
			title = (TextView) this.findViewById(R.id.txtShaiwuType);
			arrow_icon = (ImageView) this.findViewById(R.id.ivShaiwuArrow);

			pic = (ImageView) findViewById(R.id.imageShaiwuShow_detail);
			text = (TextView) findViewById(R.id.txtShaiwuDesc_detail);
			txt_love_count = (TextView) findViewById(R.id.txtShaiwuStatFav_detail);
			txt_share_count = (TextView) findViewById(R.id.txtShaiwuStatShare_detail);
			userImage = (ImageView) findViewById(R.id.imgbtnUserImage_detail);
			fav = (ImageButton) findViewById(R.id.imgbtnFav_detail);
			share = (ImageButton) findViewById(R.id.imgbtnShare_detail);
			more = (ImageButton) findViewById(R.id.imgbtnMore_detail);
			newList = (ImageButton) findViewById(R.id.imgbtnNewList_detail);
			camera = (ImageButton) findViewById(R.id.imgbtnCamera_detail);
			hotList = (ImageButton) findViewById(R.id.imgbtnHotList_detail);
			taobaolayout = (LinearLayout) this.findViewById(R.id.detail_price_linearlayout);
			tv_taobao_price = (TextView) findViewById(R.id.detail_price_tip);
			b_gotoshopping = (Button) findViewById(R.id.detail_goshop_imbtn);
			shadow = this.findViewById(R.id.iv_shaiwudetail_shadow);
			pop = (LinearLayout) this.findViewById(R.id.ll_shaiwudetail_pop);
			pop1 = (Button) this.findViewById(R.id.b_shaiwudetail_pop1);
			pop2 = (Button) this.findViewById(R.id.b_shaiwudetail_pop2);
			pop3 = (Button) this.findViewById(R.id.b_shaiwudetail_pop3);
			pop4 = (Button) this.findViewById(R.id.b_shaiwudetail_pop4);

			// UNSPECIFIED specs let the panel report its natural width now, before the first
			// layout pass, when getWidth would still be 0.
			int x = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			int y = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			pop.measure(x, y);
			popWidth = pop.getMeasuredWidth();

			title.setOnClickListener(this);
			arrow_icon.setOnClickListener(this);
			userImage.setOnClickListener(this);
			fav.setOnClickListener(this);
			share.setOnClickListener(this);
			more.setOnClickListener(this);
			newList.setOnClickListener(this);
			camera.setOnClickListener(this);
			hotList.setOnClickListener(this);
			pop1.setOnClickListener(this);
			pop2.setOnClickListener(this);
			pop3.setOnClickListener(this);

			handler = new Handler() {

				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					// Codes: 0 means no network response, 1 means the detail could not be parsed,
					// 2 is a delete result with a String in obj, and 3 is a like result with a
					// message in obj and a count change in arg1.
					switch (msg.what) {
					case 0:
						// 网络错误
						CommonTool.showToastTip(getBaseContext(), "联网失败!");
						break;
					case 1:
						// 解析错误
						CommonTool.showToastTip(getBaseContext(), "数据解析失败!");
						break;
					case 2:
						// 删除上传晒屋
						String t = (String) msg.obj;
						// "1" opens the waterfall list with extra delete=1 and closes this screen,
						// "0" shows a failure toast, and any other string is shown to the user as
						// it is.
						if (t.equals("1")) {
							CommonTool.showToastTip(getBaseContext(), "删除成功");
							Intent intent = new Intent(UserShaiWuDetailActivity.this, WaterFallActivity.class);
							intent.putExtra("delete", 1);
							startActivity(intent);
							finish();
						} else if (t.equals("0")) {
							CommonTool.showToastTip(getBaseContext(), "删除失败");
						} else {
							CommonTool.showToastTip(getBaseContext(), t);
						}
						break;
					case 3:
						// state=3 表示点击喜欢按钮
						String value = (String) msg.obj;
						// For example, loveNum 4 with arg1 1 shows 5; an arg1 of 0 leaves the
						// count unchanged but still shows the toast.
						loveNum += msg.arg1;
						txt_love_count.setText(String.valueOf(loveNum));
						CommonTool.showToastTip(getBaseContext(), value);
						break;
					}
				}

			};
			// The fetch runs asynchronously; its results reach the views later through
			// onPostExecute, after onCreate has returned.
			task = new UserShaiWuDetailActivity.DetailAsyncTask();
			task.execute();

			// initPopupWindow builds its labels from isMe, so it must run after isMe is computed
			// above.
			initPopupWindow();

			// The owner sees the delete button pop3; any other viewer sees pop4 instead.
			if (isMe) {
				pop3.setVisibility(View.VISIBLE);
				pop4.setVisibility(View.GONE);
			} else {
				pop3.setVisibility(View.GONE);
				pop4.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Login state is recomputed each time the screen returns to the front, for example after
		// the login screen opened from a click handler, so later clicks see the new isLogin and
		// isMe.
		String userLoginId = CommonTool.getGlobal("User", "userId", getApplicationContext());
		if (TextUtils.isEmpty(userLoginId)) {
			userLoginId = "0";
			isLogin = false;
		} else {
			isLogin = true;
		}
		userLoginIdLong = Long.parseLong(userLoginId);
		if (userLoginIdLong == mUserId) {
			isMe = true;
		} else {
			isMe = false;
		}
	}

	private void initPopupWindow() {
		View sections_popunwindwow = View.inflate(this, R.layout.popup_shaiwu_type_window, null);

		TextView tvTypeUpload = (TextView) sections_popunwindwow.findViewById(R.id.txtTypeUpload);
		TextView tvTypeShare = (TextView) sections_popunwindwow.findViewById(R.id.txtTypeShare);
		TextView tvTypeFav = (TextView) sections_popunwindwow.findViewById(R.id.txtTypeFav);
		TextView tvTypeTaobao = (TextView) sections_popunwindwow.findViewById(R.id.txtTypeTaobao);
		// The prefix is chosen once here and is used in the title and all four popup labels.
		if (isMe) {
			user_head = "我";
		} else {
			user_head = "TA";
		}
		title.setText(user_head + "上传的");
		tvTypeUpload.setText(user_head + "上传的");
		tvTypeShare.setText(user_head + "分享的");
		tvTypeFav.setText(user_head + "喜欢的");
		tvTypeTaobao.setText(user_head + "的淘宝贝");

		// All four popup entries follow the same steps with a different type value. Each dismisses
		// the popup and requires login, then sets the title and opens a list screen with "type".
		// It adds "user_id" only when viewing someone else's items, then finishes. When logged
		// out, it opens the login screen and keeps this screen.
		tvTypeUpload.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mPopupWindow.dismiss();
				if (isLogin) {
					title.setText(user_head + "上传的");
					mShaiwuType = "upload";
					Intent intent = new Intent();
					intent.putExtra("type", mShaiwuType);
					if (!isMe) {
						intent.putExtra("user_id", mUserId);
					}
					// A stored "modeltype" of "1" selects the waterfall layout screen; null or any
					// other value selects the plain list screen.
					String modeltype = CommonTool.getGlobal("model", "modeltype", UserShaiWuDetailActivity.this);
					if (modeltype != null && modeltype.equals("1")) {
						intent.setClass(getApplicationContext(), WaterFallWithLayoutActivity.class);
					} else {
						intent.setClass(getApplicationContext(), MyShaiwuListActivity.class);
					}
					startActivity(intent);
					finish();
				} else {
					CommonTool.showToastTip(getBaseContext(), "请先登录再进行此操作");
					Intent intent = new Intent(UserShaiWuDetailActivity.this, LoginWithThirdParty.class);
					startActivity(intent);
				}
			}
		});
		tvTypeShare.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mPopupWindow.dismiss();
				if (isLogin) {
					title.setText(user_head + "分享的");
					mShaiwuType = "share";
					Intent intent = new Intent();
					intent.putExtra("type", mShaiwuType);
					if (!isMe) {
						intent.putExtra("user_id", mUserId);
					}
					String modeltype = CommonTool.getGlobal("model", "modeltype", UserShaiWuDetailActivity.this);
					if (modeltype != null && modeltype.equals("1")) {
						intent.setClass(getApplicationContext(), WaterFallWithLayoutActivity.class);
					} else {
						intent.setClass(getApplicationContext(), MyShaiwuListActivity.class);
					}
					startActivity(intent);
					finish();
				} else {
					CommonTool.showToastTip(getBaseContext(), "请先登录再进行此操作");
					Intent intent = new Intent(UserShaiWuDetailActivity.this, LoginWithThirdParty.class);
					startActivity(intent);
				}
			}
		});
		tvTypeFav.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mPopupWindow.dismiss();
				if (isLogin) {
					title.setText(user_head + "喜欢的");
					mShaiwuType = "fav";
					Intent intent = new Intent();
					intent.putExtra("type", mShaiwuType);
					if (!isMe) {
						intent.putExtra("user_id", mUserId);
					}
					String modeltype = CommonTool.getGlobal("model", "modeltype", UserShaiWuDetailActivity.this);
					if (modeltype != null && modeltype.equals("1")) {
						intent.setClass(getApplicationContext(), WaterFallWithLayoutActivity.class);
					} else {
						intent.setClass(getApplicationContext(), MyShaiwuListActivity.class);
					}
					startActivity(intent);
					finish();
				} else {
					CommonTool.showToastTip(getBaseContext(), "请先登录再进行此操作");
					Intent intent = new Intent(UserShaiWuDetailActivity.this, LoginWithThirdParty.class);
					startActivity(intent);
				}
			}
		});

		tvTypeTaobao.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mPopupWindow.dismiss();
				if (isLogin) {
					title.setText(user_head + "的淘宝贝");
					mShaiwuType = "taobao";
					Intent intent = new Intent();
					intent.putExtra("type", mShaiwuType);
					if (!isMe) {
						intent.putExtra("user_id", mUserId);
					}

					String modeltype = CommonTool.getGlobal("model", "modeltype", UserShaiWuDetailActivity.this);
					if (modeltype != null && modeltype.equals("1")) {
						intent.setClass(getApplicationContext(), WaterFallWithLayoutActivity.class);
					} else {
						intent.setClass(getApplicationContext(), MyShaiwuListActivity.class);
					}
					startActivity(intent);
					finish();
				} else {
					CommonTool.showToastTip(getBaseContext(), "请先登录再进行此操作");
					Intent intent = new Intent(UserShaiWuDetailActivity.this, LoginWithThirdParty.class);
					startActivity(intent);
				}
			}
		});

		// The popup is half the display width, so a 720px wide display gives a 360px popup.
		// Passing true makes it focusable, so touching outside it or pressing back dismisses it.
		Display display = getWindowManager().getDefaultDisplay();
		mPopupWindow = new PopupWindow(sections_popunwindwow, display.getWidth() / 2, LayoutParams.WRAP_CONTENT,
				true);
		mPopupWindow.setAnimationStyle(R.style.Animations_PopUpMenu);
		ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
		// A background drawable is set, transparent so nothing shows, because older PopupWindow
		// versions dismiss on an outside touch only when they have a background.
		mPopupWindow.setBackgroundDrawable(dw);
		// Resets the arrow however the popup closes, so outside touches keep the arrow in step.
		mPopupWindow.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				arrow_icon.setImageResource(R.drawable.shaiwu_type_arrow_down);
			}

		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivShaiwuArrow:
		case R.id.txtShaiwuType:
			if (mPopupWindow != null) {
				if (mPopupWindow.isShowing()) {
					mPopupWindow.dismiss();
					arrow_icon.setImageResource(R.drawable.shaiwu_type_arrow_down);
				} else {
					// The x offset centres the popup under title plus arrow. For example, popup
					// 360, title 200 and arrow 40 give -(360-200-40)/2 = -60, shifting it 60px
					// left.
					mPopupWindow.showAsDropDown(title,
							-(mPopupWindow.getWidth() - title.getWidth() - arrow_icon.getWidth()) / 2,
							0);
					arrow_icon.setImageResource(R.drawable.shaiwu_type_arrow_up);
				}
			}
			break;

		// 	删除
		case R.id.b_shaiwudetail_pop3:
			// Deletion runs on a worker thread with the item's msgid and uid and the intent's
			// type; its outcome arrives as handler message 2.
			if (obj != null) {
				if (!isLogin) {
					CommonTool.showToastTip(getBaseContext(), "请先登录再进行此操作");
					Intent intent = new Intent(UserShaiWuDetailActivity.this, LoginWithThirdParty.class);
					startActivity(intent);
				} else {
					DeleteShaiWuThread thread = new DeleteShaiWuThread(UserShaiWuDetailActivity.this, obj.getMsgid(),
							obj.getUid(), handler, type);
					thread.start();
				}
			}
			break;
		case R.id.b_shaiwudetail_pop1:
			// 保存图片
			if (obj != null) {
				// Saving needs mounted external storage.
				if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					CommonTool.showToastTip(this, "图片保存失败,SD卡没有装载:(");
				} else {
					Bitmap b = (Bitmap) FileTool.getUpdatedFileCache(obj.getPic_url(), 30, 1, this, 1, 1);
					StringBuffer sbFilePath = new StringBuffer("");
					sbFilePath.append(getString(R.string.appSDPicSaveDir));
					sbFilePath.append(getPackageName());
					sbFilePath.append("/img/");
					// Target directory is the external storage root, then appSDPicSaveDir, the
					// package name and "/img/"; it is created when it does not exist.
					File dirImg = new File(Environment.getExternalStorageDirectory() + sbFilePath.toString());
					if (dirImg != null && !dirImg.exists()) {
						dirImg.mkdirs();
					}
					// The file name is the MD5 of the picture URL, so saving the same picture
					// again writes to the same file.
					sbFilePath.append(CommonTool.getMD5Str(obj.getPic_url()));

					// The extension is the text after the last dot, and an empty result falls back
					// to "jpg". A URL with no dot gives lastIndexOf -1, so the substring starts at
					// 0 and the whole URL is taken.
					String extName = obj.getPic_url().substring(obj.getPic_url().lastIndexOf(".") + 1);
					if (TextUtils.isEmpty(extName)) {
						extName = "jpg";
					}
					sbFilePath.append(".");
					sbFilePath.append(extName);
					File f = new File(Environment.getExternalStorageDirectory(), sbFilePath.toString());
					if (b != null && f != null) {
						try {
							String filePath = f.getAbsolutePath().toLowerCase();
							FileOutputStream out = new FileOutputStream(f);
							// PNG is chosen only when the lower-cased path ends in "png"; every
							// other path is written as JPEG at quality 100.
							if (filePath.lastIndexOf("png") == (filePath.length() - 3)) {
								b.compress(Bitmap.CompressFormat.PNG, 100, out);
							} else {
								b.compress(Bitmap.CompressFormat.JPEG, 100, out);
							}
							out.close();
							CommonTool.showToastTip(this, "图片成功保存到: " + f.getAbsolutePath());
							// Returning skips the error toast below, so reaching that toast means
							// the bitmap was null or writing threw.
							return;
						} catch (IOException e) {
							Log.e(CommonTool.class.getName(), e.getMessage(), e);
						}
					}
					CommonTool.showToastTip(this, "保存图片出错:(");
				}
			}
			break;
		case R.id.b_shaiwudetail_pop2:
			// 去购物
			if (obj != null) {
				Log.d("原链接", obj.getSource_url() + "");
				// Only absolute http or https source URLs are followed.
				if (TextUtils.isEmpty(obj.getSource_url()) || !(obj.getSource_url().startsWith("http://") || obj.getSource_url().startsWith("https://"))) {
					CommonTool.showToastTip(this, "源地址错误");
				} else {
					// 是吧文章跳转到文章页
					if (obj.getSource_url().indexOf("article-") > 0) {
						Intent intent = new Intent();
						intent.setClass(UserShaiWuDetailActivity.this, SiteArticleViewActivity.class);
						Bundle bundle = new Bundle();
						int idx = obj.getSource_url().indexOf("article-");
						if (idx > 0) {
							String artId = obj.getSource_url().substring(idx);
							// For example, "article-1234.html?x=1" becomes "1234.html?x=1", then
							// "1234?x=1", and finally the regex drops everything from the first
							// non-digit on, leaving "1234".
							artId = artId.replace("article-", "").replace(".html", "").replaceAll("\\D.*", "");
							Article art = new Article();
							art.art_id = Integer.parseInt(artId);
							AppParcelable parcelable = new AppParcelable(art);
							bundle.putParcelable("ART_PARCELABLE", parcelable);
							intent.putExtras(bundle);
							startActivity(intent);
						}

					} else {
						Intent i = new Intent();
						i.putExtra("url", obj.getSource_url());
						i.setClass(UserShaiWuDetailActivity.this, GoShoppingActivity.class);
						startActivity(i);
					}
				}
			}
			break;
		case R.id.imgbtnFav_detail:
			if (obj != null) {
				if (isLogin) {
					// A logged-in viewer sends the stored user id and a logged-out one sends "0";
					// either way the result comes back as handler message 3.
					ChooseLoveThread thread = new ChooseLoveThread(this, obj.getMsgid(), CommonTool.getGlobal("User", "userId", this), handler);
					thread.start();
				} else {
					ChooseLoveThread thread = new ChooseLoveThread(this, obj.getMsgid(), "0", handler);
					thread.start();
				}
			}
			break;
		case R.id.imgbtnShare_detail:
			if (obj != null) {
				if (isLogin) {
					// The picture may finish loading after onPostExecute, so isLoadSuccess is
					// checked again at click time before telling the share screen.
					if (!isPicOK && pic_load != null && pic_load.isLoadSuccess) {
						isPicOK = true;
					}
					Intent intent_share = new Intent(this, SiteArticleShareActivity.class);
					Bundle bundle_share = new Bundle();
					bundle_share.putInt("type", 1);
					bundle_share.putString("content", obj.getDescription());
					bundle_share.putString("imgurl", obj.getPic_url());
					bundle_share.putString("msgid", msgid);
					bundle_share.putBoolean("picok", isPicOK);
					intent_share.putExtras(bundle_share);
					startActivity(intent_share);
				} else {
					CommonTool.showToastTip(getBaseContext(), "请先登录再进行此操作");
					Intent intent = new Intent(UserShaiWuDetailActivity.this, LoginWithThirdParty.class);
					startActivity(intent);
				}
			}
			break;
		case R.id.imgbtnMore_detail:
			Animation alpha_in = AnimationUtils.loadAnimation(this, R.anim.alpha_in);
			Animation alpha_out = AnimationUtils.loadAnimation(this, R.anim.alpha_out);
			// Shadow visibility decides the direction. When hidden, the shadow fades in and the
			// panel slides in (true); otherwise both hide and the panel slides out (false) by
			// popWidth.
			if (shadow.getVisibility() == View.GONE) {
				shadow.setVisibility(View.VISIBLE);
				shadow.startAnimation(alpha_in);

				pop.setVisibility(View.VISIBLE);
				pop.setFocusable(true);
				pop.startAnimation(new TraslateAnimation(popWidth, true));
			} else {
				shadow.startAnimation(alpha_out);
				shadow.setVisibility(View.GONE);

				pop.startAnimation(new TraslateAnimation(popWidth, false));
				pop.setFocusable(false);
				pop.setVisibility(View.GONE);
			}
			break;
		case R.id.imgbtnNewList_detail:
			// Logs an analytics event, then swaps this screen for the user's own list.
			MobclickAgent.onEvent(v.getContext(), "btn_me_shaiwu_info");
			Intent intent_newlist = new Intent(this, MyShaiwuListActivity.class);
			startActivity(intent_newlist);
			finish();
			break;
		case R.id.imgbtnCamera_detail:
			MobclickAgent.onEvent(v.getContext(), "btn_camera_shaiwu_info");
			// The dialog's results come back through onActivityResult.
			new CameraDialog(this).show();
			break;
		case R.id.imgbtnHotList_detail:
			// 热门晒屋
			MobclickAgent.onEvent(v.getContext(), "btn_hot_shaiwu_info");
			// Finishing returns to the screen underneath.
			finish();
			break;
		}
	}

	private class DetailAsyncTask extends AsyncTask<String, Void, UserShaiWuDetailObject> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected UserShaiWuDetailObject doInBackground(String... params) {
			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			pairs.add(new BasicNameValuePair("m", "shaiwu"));
			pairs.add(new BasicNameValuePair("a", "view"));
			pairs.add(new BasicNameValuePair("baike_id", UserShaiWuDetailActivity.this.getString(R.string.app_baike_id)));
			pairs.add(new BasicNameValuePair("msgid", msgid));
			// Density 3 asks the server for resolutiontype 2; any other density asks for 1.
			if (CommonTool.getDensity(UserShaiWuDetailActivity.this) == 3) {
				pairs.add(new BasicNameValuePair("resolutiontype", "2"));
			} else {
				pairs.add(new BasicNameValuePair("resolutiontype", "1"));
			}
			String result = Http.http_get(UserShaiWuDetailActivity.this, "http://api.example/api.php", pairs);
			L.d("详情返回信息", result);
			// An empty response posts code 0 and returns obj unchanged.
			if (TextUtils.isEmpty(result)) {
				handler.sendEmptyMessage(0);
			} else {
				try {
					// Any text before the first brace is dropped before parsing.
					int start = result.indexOf("{");
					String jsonString = result.substring(start);
					JSONObject json = new JSONObject(jsonString);
					// The status must be "1"; a missing key makes getString throw, which lands in
					// the catch below and posts code 1.
					if (json != null && json.getString("status").equals("1")) {
						JSONObject value = json.getJSONObject("value");
						if (value != null) {
							// Fields are filled one by one; if any key is missing, the exception
							// skips the rest and the catch resets obj to null, so a partly filled
							// object is never returned from a failed parse.
							obj = new UserShaiWuDetailObject();
							obj.setDescription(value.getString("description"));
							obj.setFav_conut(value.getInt("fav_count"));
							obj.setMsgid(value.getString("msgid"));
							obj.setPic_url(value.getString("pic_url"));
							obj.setShare_count(value.getInt("share_count"));
							obj.setTime(value.getString("time"));
							obj.setUid(value.getString("uid"));
							obj.setUser_pic(value.getString("user_pic"));
							obj.setSource_url(value.getString("source_url"));
							obj.taobao_price = value.getString("taobao_price");
							obj.taobao_url = value.getString("taobao_url");
							obj.nick = value.getString("nick");
						} else {
							handler.sendEmptyMessage(1);
						}
					} else {
						handler.sendEmptyMessage(1);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					obj = null;
					handler.sendEmptyMessage(1);
				}
			}
			// Returns the shared field, so onPostExecute and the click handlers see the same
			// object.
			return obj;
		}

		@Override
		protected void onPostExecute(final UserShaiWuDetailObject result) {
			super.onPostExecute(result);
			// On a null result the views keep their layout defaults; the error toast was already
			// posted through the handler.
			if (result != null) {
				L.d(tag, result.getDescription());
				time.setText(" " + result.getTime());
				nick.setText(result.nick);
				text.setText(result.getDescription());
				loveNum = result.getFav_conut();
				shareNum = result.getShare_count();
				txt_love_count.setText(String.valueOf(loveNum));
				txt_share_count.setText(String.valueOf(shareNum));
				L.d("图片地址", result.getPic_url());
				if (TextUtils.isEmpty(result.getPic_url())) {
					pic.setImageResource(R.drawable.no_pic_show);
					isPicOK = false;
				} else {
					// The loading placeholder shows first. Only when loadImg returns a bitmap
					// right away is it shown fit-centred and isPicOK set here; otherwise the share
					// click checks pic_load later.
					pic.setImageResource(R.drawable.pic_loading);
					pic_load = new ImageLoader();
					pic_load.from = "detail";
					Bitmap bitmap = pic_load.loadImg(result.getPic_url(), pic);
					if (bitmap != null) {
						Log.d("imageView宽度", "" + pic.getWidth());
						pic.setScaleType(ScaleType.FIT_CENTER);
						pic.setImageBitmap(bitmap);
						isPicOK = true;
					}
				}
				// The price row appears only when both price and link are non-empty. The price
				// text and the button both open the link in the shopping screen, and a price of
				// "12.5" shows as "￥12.5元".
				if ((!TextUtils.isEmpty(result.taobao_price)) && (!TextUtils.isEmpty(result.taobao_url))) {
					taobaolayout.setVisibility(View.VISIBLE);
					tv_taobao_price.setText("￥" + result.taobao_price + "元");
					tv_taobao_price.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							String url = result.taobao_url;
							Intent goshop = new Intent();
							goshop.setClass(UserShaiWuDetailActivity.this, GoShoppingActivity.class);
							goshop.putExtra("url", url);
							startActivity(goshop);
						}
					});
					b_gotoshopping.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							String url = result.taobao_url;
							Intent goshop = new Intent();
							goshop.setClass(UserShaiWuDetailActivity.this, GoShoppingActivity.class);
							goshop.putExtra("url", url);
							startActivity(goshop);
						}
					});
				}
				// The default avatar, rounded with radius 5, shows first; a loaded avatar replaces
				// it when loadImg returns one at once, rounded the same way.
				if (!TextUtils.isEmpty(result.getUser_pic())) {
					Drawable d = getResources().getDrawable(R.drawable.default_avatar);
					Bitmap b = ((BitmapDrawable) d).getBitmap();
					b = ImageTool.getRoundedCornerBitmap(b, 5);
					userImage.setImageBitmap(b);
					ImageLoader imageLoader = new ImageLoader();
					imageLoader.type = "touxiang";
					Bitmap user = imageLoader.loadImg(result.getUser_pic(), userImage);
					if (user != null) {
						user = ImageTool.getRoundedCornerBitmap(user, 5);
						userImage.setImageBitmap(user);
					}
				} else {
					Drawable d = getResources().getDrawable(R.drawable.default_avatar);
					Bitmap b = ((BitmapDrawable) d).getBitmap();
					b = ImageTool.getRoundedCornerBitmap(b, 5);
					userImage.setImageBitmap(b);
				}

			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back cancels the fetch with interruption allowed; a cancelled AsyncTask calls
		// onCancelled instead of onPostExecute, so the views are not filled after leaving.
		if (keyCode == KeyEvent.KEYCODE_BACK && task != null) {
			task.cancel(true);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes every result, such as one from the camera dialog's activity, on to CommonTool.
		CommonTool.cameraActivityResult(requestCode, resultCode, data, this);
	}
}
