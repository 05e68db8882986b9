/*
 * Shows Article items as grid cells built from artlist_grid_item, each with a title and a picture.
 * The constructor reads the baike id and the article cache lifetime in hours from string
 * resources, and creates the empty ArticleId list that is sent along with a clicked article.
 * getView reuses a cell or creates one through newView, then binds the title and the picture. It
 * also sets a click listener that builds the third interface URL, checks cache or network, and
 * starts SiteArticleViewActivity for a result, passing the article, the id list and the position.
 * destory empties the id list and drops the reference to it.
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

public class SiteArticleGridListAdapter extends ArrayAdapter<Article> {
	/**
	 * Inserted into the query of each article URL built on click.
	 */
	String app_baike_id = null;
	/**
	 * Stays at 1 when cache_time_art does not parse as an integer.
	 */
	int cacheArtHours = 1; // 默认是 1 小时

	// 当前类别的文章列表（空长度的文章id对象，用于传递给 SiteArticleViewActivity）
	public List<ArticleId> mArtIdListData = null;

	public SiteArticleGridListAdapter(Context context, List<Article> artListData) {
		super(context, 0, artListData); // 0：传递一个无效的布局资源ID

		/* 1、读取 app_baike_id 属性 */
		app_baike_id = context.getString(R.string.app_baike_id);

		// 首先从配置文件 xml 中读取 cache_time_art 属性值（以数值为单位：小时）进行解析
		try {
			// A NumberFormatException, for example from "2h", leaves the 1-hour default in place.
			cacheArtHours = Integer.parseInt(context.getString(R.string.cache_time_art));
		} catch (NumberFormatException nfe) {
			;
		}

		// The list is wrapped in an AppParcelable on every click and sent under ART_ID_LIST.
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
	 * android ListView，GridView等adapter实现时getView的优化 <br>
	 * newView方法中采用inflate得到单个视图，使用findViewById得到所需的控件，然后建立一个内部类ViewCache用于存放这些视图，
	 * 并关联到一个View中，最后将得到的viewContainer以tag的形式存入这个view中
	 */
	public View newView(ViewGroup viewGroup, final int position) {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		// Passing the parent with attachToRoot false applies the parent's layout params without
		// adding the view; the AdapterView adds it itself.
		View view = inflater.inflate(R.layout.artlist_grid_item, viewGroup, false);

		ItemViewCache ivc = new ItemViewCache();
		ivc.mTextViewArtTitle = (TextView) view.findViewById(R.id.txt_article_title);
		ivc.mImageView = (ImageView) view.findViewById(R.id.image_article_img);

		// 将视图保存到View中
		view.setTag(ivc);
		return view;
	}

	// 注意getView中传的convertView参数．当滚动的时候ListView会不停的调用getView取出对应的View展示出来．
	// 如果不复用convertView，那么就会产生大量对象，造成软件运行的不流畅．所以，请一定要记得使用convertView．
	// 其实convertView就是ListView为了节约资源而搞出来的．它实际上就是itemLayout（也就是listview里面的每个item）．
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The context must be an Activity, because the click calls startActivityForResult on it.
		final Activity activity = (Activity) getContext();

		Article art = getItem(position);

		View rowView = convertView;

		// A non-null convertView is a recycled cell that already carries the ItemViewCache tag
		// from newView, so it only needs rebinding.
		if (rowView != null) {
			// do nothing
		}
		else {
			// 否则调用自己的newView方法获得一个新的Item的视图（自己保存了viewCache）
			rowView = newView(parent, position);
		}

		// The title and the picture are rebound on every call, so a recycled cell never keeps an
		// earlier article's content.
		dealListItemView(rowView, art);
		dealListItemViewImage(rowView, art);
		rowView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				/* 一、检测当前Item中的条目信息 */
				Article art = getItem(position);

				/* 二、检测是否有其他异常 */
				if (null != art) {
					// An article id of -1 means there is nothing to open.
					int artId = getItem(position).getArt_id();
					if (artId != -1) {
						/* 当点击时，检测缓存或网络 */
						/* 手机版第3个接口 */
						String artPara = "baike_id=" + app_baike_id + "&article_id=" + artId;
						// For example, baike id 7 and article 42 give the parameters
						// "baike_id=7&article_id=42".
						String urlArtShow = CommonTool.getIntefaceURL(3, artPara);

						// The last argument 1 asks for a notice when the network is unavailable;
						// only a true result opens the article.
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
							// The request code 0 is what the hosting activity's onActivityResult
							// receives when the article screen returns.
							activity.startActivityForResult(itent, 0); // 0：请求码
						}
					}
				}

			}
		});

		return rowView;
	}

	private void dealListItemView(View convertView, Article art) {
		// Both binders return early on a null article or view; without them the tag cast below
		// would throw.
		if (null == art || null == convertView) {
			return;
		}

		ItemViewCache cache = (ItemViewCache) convertView.getTag();
		// 文章标题
		TextView textViewArtTitle = cache.mTextViewArtTitle;
		textViewArtTitle.setText(art.art_title);
	}

	private void dealListItemViewImage(View convertView, Article art) {
		if (null == art || null == convertView) {
			return;
		}

		ItemViewCache cache = (ItemViewCache) convertView.getTag();
		// 文章头像
		String img_url = art.art_image_url;
		ImageView imageView = cache.mImageView;
		// An empty URL and a null bitmap both fall back to no_pic, so a recycled cell never shows
		// the previous article's picture.
		if (TextUtils.isEmpty(img_url)) {
			imageView.setImageResource(R.drawable.no_pic);
		}
		else {
			ImageLoader imageLoader = new ImageLoader();
			// 要获得宽高，xml 文件中得设置 android:scaleType 属性的值为 fitCenter 或 fitXY
			// 请求图片
			Bitmap bitmap = imageLoader.loadImg(img_url, imageView);
			if (null == bitmap) {
				imageView.setImageResource(R.drawable.no_pic);
			}
			else {
				imageView.setImageBitmap(bitmap);
			}

			imageView.setVisibility(View.VISIBLE);
		}
	}

	// 清理 mArtIdListData 列表数据
	public void destory() {
		// Clearing and nulling happen only when the list has entries; an empty list stays
		// assigned.
		if (null != mArtIdListData && !mArtIdListData.isEmpty()) {
			mArtIdListData.clear();
			mArtIdListData = null;
		}
	}

	/**
	 * Holds one cell's title and image views, stored as the cell's tag by newView.
	 */
	private static class ItemViewCache {
		private TextView mTextViewArtTitle;
		private ImageView mImageView;
	}
}
