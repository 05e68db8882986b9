/*
 * Shows one picture tile in a waterfall column, sized so the picture keeps the aspect ratio
 * recorded in its ImageObject. The constructor inflates the layout, fixes the image size and
 * starts loading the picture. A click opens the detail activity for the tile's user and message.
 * Column, row and type are plain slots for whoever places the tile. recycle shows a placeholder
 * and frees the public bitmap field if one was assigned.
 */
package com.welnetro.androidbaike.waterfall;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.vallavex.xinjiang.R;
import com.welnetro.androidbaike.thirdparty.L;
import com.welnetro.androidbaike.tool.ImageLoader;

/**
 * 仅作为ImageView 存在的显示 (没有赞指按钮 分享按钮)
 * 
 * */

public class FlowView extends LinearLayout implements View.OnClickListener {

	private static final String tag = "FlowView";
	private ImageView pic;
	private int viewHeight;
	private int viewWidth;
	private Context context;
	public Bitmap bitmap;
	private ImageObject obj;
	private int columnIndex;//所在列序号
	private int rowIndex;//所在行序号
	private String type;

	public FlowView(Context c, ImageObject obj, int viewWidth) {
		super(c);
		L.d(tag, "FlowView");
		this.context = c;
		this.obj = obj;
		this.viewWidth = viewWidth;
		Init();
	}

	private void Init() {

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.flowviewwithoutlayout, this);

		pic = (ImageView) findViewById(R.id.iv_flowonlyimage_pic);

		// Example: with a 360px column and a 10px side margin, the picture is 340px wide. A
		// 600x900 picture then gets 340*900/600 = 510px of height. Integer division truncates, and
		// the picture width must be nonzero.
		viewWidth = viewWidth
				- context.getResources().getDimensionPixelSize(
						R.dimen.flowonlyimage_margin_left_right) * 2;
		viewHeight = (viewWidth * obj.getPic_height()) / obj.getPic_width();

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(viewWidth,
				viewHeight);
		pic.setLayoutParams(lp);

		// FIT_XY stretches the bitmap into the computed box, which already has the picture's
		// aspect ratio.
		pic.setScaleType(ImageView.ScaleType.FIT_XY);
		pic.setOnClickListener(this);

		LoadImage();

	}

	public ImageObject getImageObject() {
		return obj;
	}

	public int getViewHeight() {
		return viewHeight;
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
	
	public void setType(String type) {
		this.type = type;
	}
	public String getType() {
		return type;
	}

	@Override
	public void onClick(View v) {
		// A uid of "0" makes the click do nothing. obj and its uid must be non-null here.
		if (!obj.getUid().equals("0")) {
			Intent intent = new Intent(context, UserShaiWuDetailActivity.class);
			intent.putExtra("uid", obj.getUid());
			intent.putExtra("msgid", obj.getMsgid());
			context.startActivity(intent);
		}
	}
	public void LoadImage() {

		if (obj != null) {
			if (!TextUtils.isEmpty(obj.getPic_url())) {
				pic.setImageResource(R.drawable.pic_loading);
				ImageLoader imageLoader = new ImageLoader();
				// A null result from loadImg leaves the loading placeholder in place at this
				// point.
				Bitmap bitmap = imageLoader.loadImg(obj.getPic_url(), pic);
				if (bitmap != null) {
					pic.setImageBitmap(bitmap);
				}
			} else {
				pic.setImageResource(R.drawable.no_pic_show);
			}
		} else {
			pic.setImageResource(R.drawable.no_pic_show);
		}
	}

	public void Reload() {
		// Loading happens only while the public bitmap field is null; otherwise the no-picture
		// image is shown. The local bitmap declared below shadows the field, so this method never
		// sets the field.
		if (bitmap == null) {
			if (obj != null) {
				if (!TextUtils.isEmpty(obj.getPic_url())) {
					pic.setImageResource(R.drawable.pic_loading);
					ImageLoader imageLoader = new ImageLoader();
					Bitmap bitmap = imageLoader.loadImg(obj.getPic_url(), pic);
					if (bitmap != null) {
						pic.setImageBitmap(bitmap);
					}
				} else {
					pic.setImageResource(R.drawable.no_pic_show);
				}
			} else {
				pic.setImageResource(R.drawable.no_pic_show);
			}
		} else {
			pic.setImageResource(R.drawable.no_pic_show);
		}
	}

	public void recycle() {
		pic.setImageResource(R.drawable.no_pic_show);
		// Skipping an already recycled bitmap avoids recycling it twice. Nulling the field
		// afterwards lets Reload load again.
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
			bitmap = null;
		}
	}
}
