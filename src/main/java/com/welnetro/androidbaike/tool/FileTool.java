/*
 * Caches text and images downloaded from URLs as files, either in the app cache directory or on
 * external storage. A URL's file is named by CommonTool.getMD5Str of the URL plus .json, .png or
 * .jpg, inside the directory from getCacheDirPath. A file is fresh while its modification time is
 * newer than cacheHours. getUpdatedFileCache returns a fresh cache when reading is allowed.
 * Otherwise it downloads, rewrites the cache and returns the new data, and it falls back to the
 * stale file when the download fails.
 */
package com.welnetro.androidbaike.tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import com.vallavex.xinjiang.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 文件缓存工具
 * cacheHours:缓存时间(小时)
 * cacheLocation:0 手机内存(ROM)，1 存储卡(SD)
 * fileType:0 文本(JSON)，1 图片
 * isReadCache:1 可读取未过期的缓存，0 不读缓存，重新联网获取
 */
public class FileTool {
	private static final String TAG = "FileTool";

	/** 缓存目录 */
	public static File getCacheDirPath(int cacheLocation, int fileType, Context context) {
		StringBuffer sbPath = new StringBuffer("");
		// Only cacheLocation 1 uses external storage; any other value uses the internal cache
		// directory. No separators are added between the root, the resource string and the package
		// name, so the resource string must supply them.
		if (cacheLocation == 1) {
			sbPath.append(Environment.getExternalStorageDirectory().getAbsolutePath());
			sbPath.append(context.getString(R.string.appSDDataRootDir));
			sbPath.append(context.getPackageName());
			sbPath.append("/cache");
		} else {
			sbPath.append(context.getCacheDir().getAbsolutePath());
		}
		if (fileType == 1) {
			sbPath.append(context.getString(R.string.appSDDataImageCacheDir));
		} else {
			sbPath.append("/");
		}
		File dir = new File(sbPath.toString());
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	/** url对应的缓存文件，fileName为空时由url生成 */
	public static File getCacheFilePathName(String url, int cacheLocation, Context context, int fileType, String fileName) {
		if (fileName == null) {
			fileName = CommonTool.getMD5Str(url);
			if (fileType == 1) {
				// The suffix check decides both the extension and, through write2CacheFile, the
				// compression format. For example, a URL ending in logo.PNG maps to an md5 name
				// plus .png and is saved as PNG; any other URL gets .jpg and JPEG.
				if (url.toLowerCase().endsWith("png")) {
					fileName = fileName + ".png";
				} else {
					fileName = fileName + ".jpg";
				}
			} else {
				fileName = fileName + ".json";
			}
		}
		return new File(getCacheDirPath(cacheLocation, fileType, context), fileName);
	}

	/** 是否有未过期的缓存 */
	public static boolean checkFileCache(String url, int cacheHours, int cacheLocation, Context context, int fileType, int isReadCache) {
		// When isReadCache is not 1, the cache is treated as absent whatever its age.
		if (isReadCache != 1) {
			return false;
		}
		File file = getCacheFilePathName(url, cacheLocation, context, fileType, null);
		return isFresh(file, cacheHours);
	}

	private static boolean isFresh(File file, int cacheHours) {
		// The long constant makes the multiplication long, so large hour counts do not overflow.
		// For example, 2 hours gives 7,200,000 ms, and a cacheHours of 0 makes every file stale.
		return file.exists() && System.currentTimeMillis() - file.lastModified() < cacheHours * 3600000L;
	}

	/** 取缓存，过期或不读缓存时联网更新；联网失败时返回旧缓存，没有旧缓存时文本返回网络错误信息，图片返回null */
	public static Object getUpdatedFileCache(String url, int cacheHours, int cacheLocation, Context context, int fileType, int isReadCache) {
		File file = getCacheFilePathName(url, cacheLocation, context, fileType, null);
		if (isReadCache == 1 && isFresh(file, cacheHours)) {
			// A fresh file that fails to read or decode falls through to a download instead of
			// returning null.
			Object cache = readFile(file, fileType);
			if (cache != null) {
				return cache;
			}
		}
		if (fileType == 0) {
			String result = CommonTool.getDataFromUrl(url, context);
			// Only results accepted by CommonTool.checkReturnValue are cached. Otherwise the stale
			// file is preferred, and without one the unaccepted result itself is returned.
			if (CommonTool.checkReturnValue(result)) {
				write2CacheFile(cacheLocation, file.getName(), result, context, fileType);
				return result;
			}
			Object old = readFile(file, fileType);
			if (old != null) {
				return old;
			}
			return result;
		} else {
			Bitmap bmp = null;
			HttpURLConnection conn = null;
			try {
				conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setConnectTimeout(10000);
				conn.setReadTimeout(10000);
				conn.setDoInput(true);
				// Only an HTTP 200 reply is decoded. Any other status or any Throwable leaves bmp
				// null, and the stale cached image, if any, is returned.
				if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					InputStream is = conn.getInputStream();
					bmp = BitmapFactory.decodeStream(is);
					is.close();
				}
			} catch (Throwable e) {
				Log.e(TAG, "download image failed: " + url, e);
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
			}
			if (bmp != null) {
				write2CacheFile(cacheLocation, file.getName(), bmp, context, fileType);
				return bmp;
			}
			return readFile(file, fileType);
		}
	}

	/** 读缓存文件，不检查是否过期 */
	public static Object readCacheFile(int cacheLocation, String fileName, Context context, int fileType) {
		return readFile(new File(getCacheDirPath(cacheLocation, fileType, context), fileName), fileType);
	}

	/**
	 * Images are decoded with BitmapFactory and text is read as UTF-8. Any Throwable during
	 * reading yields null, the same as a missing file.
	 */
	private static Object readFile(File file, int fileType) {
		if (!file.exists()) {
			return null;
		}
		try {
			if (fileType == 1) {
				return BitmapFactory.decodeFile(file.getAbsolutePath());
			}
			InputStream in = new FileInputStream(file);
			byte[] data = CommonTool.readStream(in);
			return new String(data, "UTF-8");
		} catch (Throwable e) {
			Log.e(TAG, "read cache failed: " + file, e);
			return null;
		}
	}

	/** 写缓存文件：图片按文件名存为png或jpg，文本按UTF-8存 */
	public static boolean write2CacheFile(int cacheLocation, String fileName, Object data, Context context, int fileType) {
		if (data == null) {
			return false;
		}
		File file = new File(getCacheDirPath(cacheLocation, fileType, context), fileName);
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			if (data instanceof Bitmap) {
				Bitmap.CompressFormat format = fileName.toLowerCase().endsWith(".png")
						? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
				((Bitmap) data).compress(format, 100, out);
			} else {
				out.write(data.toString().getBytes("UTF-8"));
			}
			return true;
		} catch (Exception e) {
			Log.e(TAG, "write cache failed: " + file, e);
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
				}
			}
		}
	}
}
