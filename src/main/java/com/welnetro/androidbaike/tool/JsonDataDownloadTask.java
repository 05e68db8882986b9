/*
 * Runs FileTool.getUpdatedFileCache on a background thread, taking its inputs from a positional
 * Object array and returning the cached or refreshed text as a String.
 */
package com.welnetro.androidbaike.tool;

import android.app.Activity;
import android.os.AsyncTask;

public class JsonDataDownloadTask extends AsyncTask<Object, Void, String> {
	public JsonDataDownloadTask() {
	}

	@Override
	protected String doInBackground(Object... params) {
		// execute must get five values in this order: Activity, URL String, then three Integers. A
		// wrong type throws ClassCastException on the background thread.
		Activity activity = (Activity)params[0];
		String jsonUrl = (String)params[1];
		int updateInterval = (Integer)params[2];
		int jsonCacheLocated = (Integer)params[3];
		int isFileCacheEncrypted = (Integer)params[4];
		return (String)FileTool.getUpdatedFileCache(jsonUrl, updateInterval, jsonCacheLocated, activity, 0, isFileCacheEncrypted);
	}
	
	@Override
	protected void onPostExecute(String result) {}
}
