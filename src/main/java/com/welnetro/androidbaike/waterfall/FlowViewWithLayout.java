/*
 * Shows one shared message as a waterfall card with its picture, the poster's avatar and nickname,
 * the description, and love and share counts, plus love and share buttons. The constructor
 * inflates the layout and fills it through Init, then creates a Handler that shows results as
 * toasts. A love click starts a ChooseLoveThread with that Handler. Its arg1 is added to loveNum,
 * which starts from the message's fav_count, so the count updates without reloading the list.
 * Sharing needs a stored user id; without one, the card opens the login screen.
 */
package com.welnetro.androidbaike.waterfall;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vallavex.xinjiang.R;
import com.welnetro.androidbaike.activity.LoginWithThirdParty;
import com.welnetro.androidbaike.model.ShaiwuMsg;
import com.welnetro.androidbaike.share.SiteArticleShareActivity;
import com.welnetro.androidbaike.tool.CommonTool;
import com.welnetro.androidbaike.tool.ImageLoader;

/**
 * 带按钮的布局
 * 
 * */
public class FlowViewWithLayout extends LinearLayout implements
		View.OnClickListener {

	private ImageView iv_pic;
	private LinearLayout container;
	private ImageView iv_user_portrait;
	private TextView tv_user_name;
	private TextView tv_love_count;
	private TextView tv_share_count;
	private TextView tv_content;
	private Button b_love, b_share;

	private Context context;
	private ShaiwuMsg obj;
	private int viewWidth;
	/**
	 * Records whether the card picture is known to have loaded. It is sent as picok to the share
	 * screen.
	 */
	private boolean isPicOK = false;
	public Bitmap bitmap_pic;
	public Bitmap bitmap_portrait;
	private ImageLoader imageLoader_pic;
	/**
	 * The count the card displays. It starts at fav_count in Init and grows by each love reply's
	 * arg1.
	 */
	private int loveNum = 0;
	private Handler handler;
	private String type;
	private int columnIndex;//所在列序号
	private int rowIndex;//所在行序号
	public FlowViewWithLayout(Context context, ShaiwuMsg obj, int viewWidth) {
		super(context);
		this.context = context;
		this.obj = obj;
		this.viewWidth = viewWidth;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.flowviewitemwithlayout, this);
		Init();
		// Handler() binds to the Looper of the thread that builds the card, so the card must be
		// built on a thread that has one, normally the UI thread. handleMessage then runs there,
		// where touching views is allowed.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 2:
					CommonTool.showToastTip(context, (String) msg.obj);
					break;
				case 3:
					String value = (String) msg.obj;
					CommonTool.showToastTip(context, value);
					// arg1 is 1 only when ChooseLoveThread found success text in the reply.
					// Failure messages are built without arg1, so it is 0 and the count is
					// unchanged.
					loveNum = loveNum + msg.arg1;
					tv_love_count.setText("" + loveNum);
					break;
				}
			};
		};
	}

	private void Init() {
		container = (LinearLayout) findViewById(R.id.ll_flowviewwithlayout_item);
		iv_pic = (ImageView) findViewById(R.id.iv_flow_pic);

		tv_content = (TextView) findViewById(R.id.tv_flow_text);
		tv_love_count = (TextView) findViewById(R.id.tv_love_count);
		b_love = (Button) findViewById(R.id.b_love);
		tv_share_count = (TextView) findViewById(R.id.tv_share_count);
		b_share = (Button) findViewById(R.id.b_share);

		iv_user_portrait = (ImageView) findViewById(R.id.iv_user_portrait);
		tv_user_name = (TextView) findViewById(R.id.tv_user_name);

		// Only the left padding is read, and it is doubled for both sides. Example: a 360px width
		// with 8px padding gives 344px. A 400x300 picture then gets 344*300/400 = 258px of height.
		// The picture width must be nonzero.
		viewWidth = viewWidth - container.getPaddingLeft() * 2;
		int layoutHeight = (viewWidth * obj.shaiwu_pic_url_height)
				/ obj.shaiwu_pic_url_width;

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(viewWidth,
				layoutHeight);
		iv_pic.setLayoutParams(lp);

		tv_user_name.setText(obj.user_nick + "");
		tv_content.setText(obj.desc);
		tv_love_count.setText(obj.fav_count + "");
		// loveNum must be seeded here, before any love reply arrives, or the Handler would add to
		// 0.
		loveNum = obj.fav_count;
		tv_share_count.setText(obj.share_count + "");

		LoadImage();
		container.setOnClickListener(this);
		b_love.setOnClickListener(this);
		b_share.setOnClickListener(this);
	}

	/**
	 * @return the obj
	 */
	public ShaiwuMsg getImageObject() {
		return obj;
	}

	/**
	 * @param obj
	 *            the obj to set
	 */
	public void setImageObject(ShaiwuMsg obj) {
		this.obj = obj;
	}

	public int getColumnIndex() {
		return columnIndex;
	}

	public void setColumnIndex(int columnIndex) {
		this.columnIndex = columnIndex;
	}

	public int getRowIndex() {
		return rowIndex;
	}

	public void setRowIndex(int rowIndex) {
		this.rowIndex = rowIndex;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_flowviewwithlayout_item:
			// uid is compared as text, so a numeric uid of 0 means no detail page is opened.
			if (!String.valueOf(obj.uid).equals("0")) {
				Intent intent = new Intent(context,
						UserShaiWuDetailActivity.class);
				intent.putExtra("uid", String.valueOf(obj.uid));
				intent.putExtra("msgid", String.valueOf(obj.msgid));
				intent.putExtra("type", type);
				context.startActivity(intent);
			}
			break;
		case R.id.b_love:
			// getGlobal is read twice: once to test for a stored user id and once to pass it.
			// Without one, the love request is still sent, with uid "0".
			if (!TextUtils.isEmpty(CommonTool.getGlobal("User", "userId",
					context))) {
				new ChooseLoveThread(context, String.valueOf(obj.msgid),
						CommonTool.getGlobal("User", "userId", context), handler).start();
			} else {
				new ChooseLoveThread(context, String.valueOf(obj.msgid), "0",
						handler).start();
			}
			break;
		case R.id.b_share:
			if (!TextUtils.isEmpty(CommonTool.getGlobal("User", "userId",
					context))) {
				// If LoadImage got no bitmap back, the loader's isLoadSuccess flag is checked at
				// click time, so a picture that finished loading later still counts. Once isPicOK
				// is true it is not checked again.
				if (!isPicOK) {
					if (imageLoader_pic != null) {
						if (imageLoader_pic.isLoadSuccess) {
							isPicOK = true;
						} else {
							isPicOK = false;
						}
					}
				}

				Intent intent_share = new Intent(context,
						SiteArticleShareActivity.class);
				Bundle bundle_share = new Bundle();
				// The share screen receives type 1, the description, the picture URL, the message
				// id and whether the picture loaded.
				bundle_share.putInt("type", 1);
				bundle_share.putString("content", obj.desc);
				bundle_share.putString("imgurl", obj.shaiwu_pic_url);
				bundle_share.putString("msgid", String.valueOf(obj.msgid));
				bundle_share.putBoolean("picok", isPicOK);
				intent_share.putExtras(bundle_share);
				context.startActivity(intent_share);
			} else {
				CommonTool.showToastTip(context, "请先登录再进行此操作");
				Intent intent_share = new Intent(context,
						LoginWithThirdParty.class);
				context.startActivity(intent_share);
			}
			break;
		}
	}

	public void LoadImage() {

		if (obj != null) {
			if (!TextUtils.isEmpty(obj.shaiwu_pic_url)) {
				iv_pic.setImageResource(R.drawable.pic_loading);
				// The loader is kept in a field so that a later share click can read its
				// isLoadSuccess flag.
				imageLoader_pic = new ImageLoader();
				bitmap_pic = imageLoader_pic.loadImg(obj.shaiwu_pic_url, iv_pic);
				if (bitmap_pic != null) {
					iv_pic.setImageBitmap(bitmap_pic);
					isPicOK = true;
				}
			} else {
				iv_pic.setImageResource(R.drawable.no_pic_show);
			}

			// The default avatar shows until a bitmap is set. The avatar loader gets type
			// "touxiang" before it loads.
			iv_user_portrait.setImageResource(R.drawable.default_avatar);
			ImageLoader imageLoader_portrait = new ImageLoader();
			imageLoader_portrait.type = "touxiang";
			bitmap_portrait = imageLoader_portrait.loadImg(obj.user_pic,
					iv_user_portrait);
			if (bitmap_portrait != null) {
				iv_user_portrait.setImageBitmap(bitmap_portrait);
			}

		
		}
	}

	public void Reload() {
		if (obj != null) {
			if (!TextUtils.isEmpty(obj.shaiwu_pic_url)) {
				iv_pic.setImageResource(R.drawable.pic_loading);
				// This loader is local, so imageLoader_pic still points to the loader from
				// LoadImage, and isPicOK is not changed here.
				ImageLoader imageLoader_pic = new ImageLoader();
				bitmap_pic = imageLoader_pic.loadImg(obj.shaiwu_pic_url, iv_pic);
				if (bitmap_pic != null) {
					iv_pic.setImageBitmap(bitmap_pic);
				}
			} else {
				iv_pic.setImageResource(R.drawable.no_pic_show);
			}

			iv_user_portrait.setImageResource(R.drawable.default_avatar);
			ImageLoader imageLoader_portrait = new ImageLoader();
			imageLoader_portrait.type = "touxiang";
			bitmap_portrait = imageLoader_portrait.loadImg(obj.user_pic,
					iv_user_portrait);
			if (bitmap_portrait != null) {
				iv_user_portrait.setImageBitmap(bitmap_portrait);
			}
			
			
		}
	}

	public void recycle() {
		iv_pic.setImageResource(R.drawable.no_pic_show);
		// The avatar is reset and its bitmap freed only inside this block, that is, only when a
		// picture bitmap was held and not yet recycled.
		if (bitmap_pic != null && !bitmap_pic.isRecycled()) {
			bitmap_pic.recycle();
			bitmap_pic = null;

			iv_user_portrait.setImageResource(R.drawable.default_avatar);
			if (bitmap_portrait != null && !bitmap_portrait.isRecycled()) {
				bitmap_portrait.recycle();
				bitmap_portrait = null;
			}
		}
	}
}
