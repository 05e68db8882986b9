/*
 * Shows Article items as home-page list rows with a title area, a summary and an optional picture
 * sized to the summary's height. The constructor reads the baike id and the article cache lifetime
 * from string resources and creates the ArticleId list. getView reuses a row or creates one
 * through newView and removes any row-level click listener. It then calls dealListItemView, which
 * binds the text and gives only the title area a click handler, and dealListItemViewImage, which
 * lays out the summary and the picture. The title click builds the third interface URL, checks
 * cache or network, and starts SiteArticleViewActivity with the article, the id list and the
 * position.
 */
package com.welnetro.androidbaike.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vallavex.xinjiang.R;
import com.welnetro.androidbaike.activity.SiteArticleViewActivity;
import com.welnetro.androidbaike.model.AppParcelable;
import com.welnetro.androidbaike.model.Article;
import com.welnetro.androidbaike.model.ArticleId;
import com.welnetro.androidbaike.tool.CommonTool;
import com.welnetro.androidbaike.tool.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class SiteArticleListViewAdapter extends ArrayAdapter<Article> {
	String app_baike_id = null;
	int cacheArtHours = 1; // 默认是 1 小时

	// 当前类别的文章列表（空长度的文章id对象，用于传递给 SiteArticleViewActivity）
	public List<ArticleId> mArtIdListData = null;

	public SiteArticleListViewAdapter(Context context, List<Article> artListData) {
		super(context, 0, artListData); // 0：传递一个无效的布局资源ID
		/* 1、读取 app_baike_id 属性 */
		app_baike_id = context.getString(R.string.app_baike_id);

		// 首先从配置文件 xml 中读取 cache_time_art 属性值（以数值为单位：小时）进行解析
		try {
			// A value that is not an integer leaves cacheArtHours at 1.
			cacheArtHours = Integer.parseInt(context.getString(R.string.cache_time_art));
		}
		catch (NumberFormatException nfe) {
			;
		}

		mArtIdListData = new ArrayList<ArticleId>();

	}

	@Override
	public int getCount() {
		return super.getCount();
	}

	@Override
	public Article getItem(int position) {
		return super.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return super.getItemId(position);
	}

	/**
	 * android ListView优化,使用ViewHolder<br>
	 * newView方法中采用inflate得到单个视图，使用findViewById得到所需的控件，然后建立一个内部类ViewCache用于存放这些视图，
	 * 并关联到一个View中，最后将得到的viewContainer以tag的形式存入这个view中
	 */

	public View newView(ViewGroup viewGroup, final int position) {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		// attachToRoot is false, so the parent's layout params apply while the ListView still adds
		// the row itself.
		View view = inflater.inflate(R.layout.artlist_homepage_item, viewGroup, false);

		ItemViewCache ivc = new ItemViewCache();
		ivc.ll_title = (LinearLayout) view.findViewById(R.id.ll_homepagelistitem_title);// 标题区域，整块可点击
		ivc.mTextViewArtTitle = (TextView) view.findViewById(R.id.tv_homepagelistitem_title);
		ivc.mTextViewArtContext = (TextView) view.findViewById(R.id.tv_homepagelistitem_context);

		ivc.mImageView = (ImageView) view.findViewById(R.id.iv_homepagelistitem_pic);

		// 将视图保存到View中
		view.setTag(ivc);
		return view;
	}

	// 注意 getView 中传的 convertView 参数．当滚动的时候 ListView 会不停的调用 getView 取出对应的 View 展示出来．
	// 如果不复用 convertView，那么就会产生大量对象，造成软件运行的不流畅．所以，请一定要记得使用 convertView．
	// 其实 convertView 就是 ListView 为了节约资源而搞出来的．它实际上就是 itemLayout（也就是 listview 里面的每个item）．
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Article art = getItem(position);

		View rowView = convertView;
		if (rowView != null) {
			// do nothing
		}
		else {
			rowView = newView(parent, position);
		}

		// Any listener on the whole row is removed, so taps outside the title area do nothing;
		// only ll_title opens the article.
		rowView.setOnClickListener(null);

		dealListItemView(rowView, art, position);
		dealListItemViewImage(rowView, art);

		return rowView;
	}

	private void dealListItemView(View convertView, Article art, final int position) {
		if (null == art || null == convertView) {
			return;
		}

		// The context must be an Activity for the startActivityForResult call in the title
		// listener.
		final Activity activity = (Activity) getContext();

		ItemViewCache cache = (ItemViewCache) convertView.getTag();
		// 文章标题
		TextView textViewArtTitle = cache.mTextViewArtTitle;
		textViewArtTitle.setText(art.art_title);

		// 文章摘要
		TextView textViewArtContext = cache.mTextViewArtContext;
		textViewArtContext.setText(art.getArt_summary());
		// Any listener is also taken off the summary text.
		textViewArtContext.setOnClickListener(null);

		// 标题区域，整块可点击
		LinearLayout ll_title = cache.ll_title;
		// A fresh listener is set on every bind, capturing this call's position.
		ll_title.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				/* 一、检测当前Item中的条目信息 */
				Article art = getItem(position);

				/* 二、检测是否有其他异常 */
				if (null != art) {
					int artId = getItem(position).getArt_id();
					if (artId != -1) {
						/* 当点击时，检测缓存或网络 */
						/* 手机版第3个接口 */
						String artPara = "baike_id=" + app_baike_id + "&article_id=" + artId;
						// For example, baike id 7 and article 42 give the parameters
						// "baike_id=7&article_id=42".
						String urlArtShow = CommonTool.getIntefaceURL(3, artPara);

						// With the last argument 1 a notice is shown when the network fails; only
						// a true result starts the article screen.
						boolean bFlag = CommonTool.checkCacheAndNetWorkWithNetSetting(
								activity,
								urlArtShow,
								cacheArtHours,
								1, // 粒度：小时
								0, // 0：不触发网络设置, 1：触发
								1 // 网络失效时触发的提示
						);

						if (bFlag) {
							Intent itent = new Intent();
							itent.setClass(activity, SiteArticleViewActivity.class);

							Bundle bundle = new Bundle();

							// 文章条目
							AppParcelable parcelable = new AppParcelable(getItem(position));
							bundle.putParcelable("ART_PARCELABLE", parcelable);

							// 当前类别的文章列表
							AppParcelable parcelableArtIdList = new AppParcelable(mArtIdListData);
							bundle.putParcelable("ART_ID_LIST", parcelableArtIdList);

							// 文章列表对应的 Position
							bundle.putInt("ART_POSITION", position);

							itent.putExtras(bundle);
							activity.startActivityForResult(itent, 0); // 0：请求码
						}
					}
				}

			}
		});
	}

	private void dealListItemViewImage(View convertView, Article art) {
		if (null == art || null == convertView) {
			return;
		}

		ItemViewCache cache = (ItemViewCache) convertView.getTag();
		// 文章头像
		String img_url = art.art_image_url;
		ImageView imageView = cache.mImageView;

		TextView textViewArtContext = cache.mTextViewArtContext;

		// 摘要区高度：4.2 倍行高加上下内边距
		int target_height = (int) (textViewArtContext.getLineHeight() * 4.2f);
		// For example, a line height of 20 px and paddings of 4 and 4 give (int)(20 * 4.2) = 84,
		// plus 8, so 92.
		target_height += textViewArtContext.getPaddingTop() + textViewArtContext.getPaddingBottom();

		if (TextUtils.isEmpty(img_url)) {
			// 无图时隐藏图片，摘要占满整行
			imageView.setVisibility(View.GONE);
			// The summary takes the full width at the computed height.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, target_height);
			textViewArtContext.setLayoutParams(params);

		}
		else {
			// Width 0 with weight 1 lets the summary fill whatever width the picture leaves in the
			// row.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, target_height, 1);
			textViewArtContext.setLayoutParams(params);
			imageView.setVisibility(View.VISIBLE);
			// The loading placeholder, stretched by FIT_XY, stays until a bitmap arrives.
			imageView.setImageResource(R.drawable.pic_loading);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);

			ImageLoader imageLoader = new ImageLoader();
			// from, pic_height and max_width are set on this loader before loadImg, so that call
			// sees them.
			imageLoader.from = "homepage";
			imageLoader.pic_height = target_height;
			// 图片最大宽度为屏宽的三分之一
			int max_width = CommonTool.getScreenRes(getContext())[0] / 3;
			imageLoader.max_width = max_width;

			Bitmap bitmap = imageLoader.loadImg(img_url, imageView);
			if (null == bitmap) {
				// 保留加载中占位图
			}
			else {
				// Keeps the bitmap's aspect ratio at the target height: a 300x200 bitmap at height
				// 92 gives 300 * 92 / 200 = 138.
				int width = bitmap.getWidth() * target_height / bitmap.getHeight();
				// 超过最大宽度时限制宽度并改为顶部对齐
				if (width > imageLoader.max_width){
					width = imageLoader.max_width;
					imageView.setScaleType(ImageView.ScaleType.FIT_START);
				}

				// The image gets its own params of the computed width and the target height,
				// replacing those from the layout.
				params = new LinearLayout.LayoutParams(width, target_height);
				imageView.setLayoutParams(params);

				imageView.setImageBitmap(bitmap);
			}
		}

	}

	// 清理 mArtIdListData 列表数据
	public void destory() {
		// The list is cleared and nulled only when it has entries.
		if (null != mArtIdListData && !mArtIdListData.isEmpty()) {
			mArtIdListData.clear();
			mArtIdListData = null;
		}
	}

	/**
	 * Holds one row's title area, title, summary and image views, stored as the row's tag by
	 * newView.
	 */
	private static class ItemViewCache {
		private LinearLayout ll_title;// 标题区域，整块可点击
		private TextView mTextViewArtTitle;
		private TextView mTextViewArtContext;

		private ImageView mImageView;
	}
}
