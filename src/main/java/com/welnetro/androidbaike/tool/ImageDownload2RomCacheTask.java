/*
 * Loads the bitmap for the URL held in an ImageView's tag through FileTool's cache off the UI
 * thread, then shows it. The view is held weakly and its tag is checked again, so a view that was
 * collected or retagged in the meantime is left alone.
 */
package com.welnetro.androidbaike.tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.vallavex.xinjiang.R;

import java.lang.ref.WeakReference;

/**
 * 下载图片(url在ImageView的tag中)并缓存到手机内存(ROM)，完成后显示
 */
public class ImageDownload2RomCacheTask extends AsyncTask<ImageView, Void, Bitmap> {
	private WeakReference<ImageView> imageViewReference;
	private String url;

	@Override
	protected Bitmap doInBackground(ImageView... params) {
		ImageView imageView = params[0];
		imageViewReference = new WeakReference<ImageView>(imageView);
		url = (String) imageView.getTag();
		Context context = imageView.getContext();
		// Cache hours come from a string resource; a non-numeric value throws
		// NumberFormatException on the background thread.
		int cacheHours = Integer.parseInt(context.getString(R.string.cache_time_index_baike_creator_image));
		return (Bitmap) FileTool.getUpdatedFileCache(url, cacheHours, 0, context, 1, 1);
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		ImageView imageView = imageViewReference.get();
		if (bitmap != null && imageView != null && url != null && url.equals(imageView.getTag())) {
			imageView.setImageBitmap(bitmap);
		}
	}
}
