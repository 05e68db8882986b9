/*
 * Loads the adImageUrl image in the background through FileTool.getUpdatedFileCache as an image
 * (fileType 1), allowing a fresh cached copy to be read. It then sets the bitmap on the main
 * thread; a null bitmap leaves the ImageView unchanged.
 */
package com.welnetro.androidbaike.tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.vallavex.xinjiang.R;

/**
 * 读取广告图片(缓存)并设置到ImageView
 * 参数：Context, 缓存时间(小时), 缓存位置, ImageView
 */
public class AdSetTask extends AsyncTask<Object, Void, Bitmap> {
	private ImageView adsImage;

	@Override
	protected Bitmap doInBackground(Object... params) {
		Context context = (Context) params[0];
		int cacheHours = (Integer) params[1];
		int cacheLocation = (Integer) params[2];
		// The view is kept in a field because onPostExecute receives only the bitmap.
		adsImage = (ImageView) params[3];
		String url = context.getString(R.string.adImageUrl);
		return (Bitmap) FileTool.getUpdatedFileCache(url, cacheHours, cacheLocation, context, 1, 1);
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		if (bitmap != null) {
			adsImage.setImageBitmap(bitmap);
		}
	}
}
