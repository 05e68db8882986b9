/*
 * Binds a list of App records to rows built from the applist_item layout, with a title, a summary
 * and an optional icon. Each row is inflated once and its child views are kept in an ItemViewCache
 * tag, so a recycled row is rebound through dealListItemView without looking them up again. Every
 * bind also attaches a click listener. When the item's id is not -1, the listener checks cache or
 * network for the fourth interface URL and, if the check passes, asks the hosting AppList activity
 * to show the app's URL and title.
 */
package com.welnetro.androidbaike.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallavex.xinjiang.R;
import com.welnetro.androidbaike.activity.AppList;
import com.welnetro.androidbaike.model.App;
import com.welnetro.androidbaike.tool.CommonTool;
import com.welnetro.androidbaike.tool.ImageLoader;

import java.util.List;

public class AppListAdapter extends ArrayAdapter<App> {
    public AppListAdapter(Context context, List<App> appListData) {
        // getView inflates applist_item itself, so ArrayAdapter's own row inflation, which would
        // need this resource, is never reached.
        super(context, 0, appListData); // 0：传递一个无效的布局资源ID
    }

    @Override
    public int getCount() {
        return super.getCount();
    }

    @Override
    public App getItem(int position) {
        return super.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The adapter must be built with an AppList activity as its context; any other context
        // makes this cast throw ClassCastException.
        final AppList activity = (AppList) getContext();
        View rowView = convertView;

        final ItemViewCache viewCache;
        // A null convertView means no recycled row is available, so the layout is inflated and its
        // three child views are looked up once; later calls get them back from the tag.
        if (rowView == null) {
            rowView = activity.getLayoutInflater().inflate(R.layout.applist_item, null);

            viewCache = new ItemViewCache();
            viewCache.mTextViewAppTitle = (TextView) rowView.findViewById(R.id.app_list_title);
            viewCache.mTextViewAppSummary = (TextView) rowView.findViewById(R.id.app_list_summary);
            viewCache.mImageView = (ImageView) rowView.findViewById(R.id.app_list_img);

            rowView.setTag(viewCache);
        }
        else {
            viewCache = (ItemViewCache) rowView.getTag();
        }

        // Data is bound on every call, for new and recycled rows alike, so a recycled row shows
        // the current item rather than the one it held before.
        dealListItemView(rowView, viewCache, position);

        // Each bind replaces the row's previous listener, and the captured final position makes
        // the click read the item at that position when the tap happens.
        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                App app = getItem(position);

                // An id of -1 marks an item that does not open anything.
                if (null != app && app.getApp_id() != -1) {
                    String app_url = app.getApp_url();
                    String app_title = app.getApp_title();

                    /* 当点击时，检测缓存或网络 */
                    /* 手机版第4个接口 */
                    String urlAppList = CommonTool.getIntefaceURL(4, "");

                    /* 首先从配置文件 xml 中读取 cache_time_applist 属性值（以数值为单位：小时）进行解析 */
                    int cacheAppListHours = 24; // 默认值是 24 小时
                    // If cache_time_applist is not a whole number, for example "1.5", parseInt
                    // throws and the 24-hour default is kept.
                    try {
                        cacheAppListHours = Integer.parseInt(activity.getString(R.string.cache_time_applist));
                    }
                    catch (NumberFormatException nfe) {
                        ;
                    }

                    // Only a true result leads to goToAppShow; on false the click ends here.
                    boolean bFlag = CommonTool.checkCacheAndNetWork(
                            activity,
                            urlAppList,
                            cacheAppListHours,
                            1, // 粒度：小时
                            0, // 0：不触发网络设置, 1：触发
                            0
                    );

                    if (bFlag) {
                        activity.goToAppShow(app_url, app_title);
                    }
                }
            }
        });

        return rowView;
    }

    private void dealListItemView(View convertView, ItemViewCache cache, int position) {
        // Fields are read straight from the item, so a null element at this position would throw
        // here.
        App AppData = getItem(position);

        // 设置 app_title
        String title = AppData.app_title;
        cache.mTextViewAppTitle.setText(title);

        // 设置 app_summary
        String summary = AppData.app_summary;
        cache.mTextViewAppSummary.setText(summary);

        // 设置 app_icon
        String img_url = AppData.app_icon;
        // A null or empty icon URL hides the image. The else branch sets VISIBLE again because a
        // recycled row may have been hidden by an earlier item.
        if (TextUtils.isEmpty(img_url)) {
            cache.mImageView.setVisibility(View.GONE);
        }
        else {
            ImageLoader imageLoader = new ImageLoader();
            // 要获得宽高，xml文件中得设置android:scaleType属性的值为fitCenter或fitXY
            Bitmap bitmap = imageLoader.loadImg(img_url, cache.mImageView);
            // A null result leaves the view's current drawable as it is; the view itself is also
            // handed to loadImg.
            if (null != bitmap) {
                cache.mImageView.setImageBitmap(bitmap);
            }

            cache.mImageView.setVisibility(View.VISIBLE);
        }
    }

    public static void main(String[] args) {

    }

    /**
     * Holds one row's title, summary and icon views, stored as that row's tag.
     */
    private static class ItemViewCache {
        public TextView mTextViewAppTitle;
        public TextView mTextViewAppSummary;
        public ImageView mImageView;
    }
}
