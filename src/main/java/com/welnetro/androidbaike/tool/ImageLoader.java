/*
 * Shows a remote image in an ImageView, reading it first from a disk cache whose file name is the
 * MD5 of the URL, and otherwise downloading it on a new thread. After a download, the background
 * thread writes the image back to the cache and posts LOAD_SUCCESS or LOAD_FAIL to a Handler
 * created in the constructor, which runs on the constructing thread's Looper. The URL and view of
 * the current request live in instance fields that the caller, the download thread and the handler
 * all share. A later loadImg call on the same instance overwrites them, so one loader serves one
 * request at a time. The handler only shows a bitmap while the view's tag still equals the URL, so
 * a recycled list row keeps its own image instead of a stale one.
 */
package com.welnetro.androidbaike.tool;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.vallavex.xinjiang.R;
import com.welnetro.androidbaike.thirdparty.L;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageLoader {
	public static final String IMAGE_URL = "IMAGE_URL";
	/**
	 * What values the handler receives: LOAD_SUCCESS when the download thread ends holding a
	 * bitmap, LOAD_FAIL when it ends without one.
	 */
	public static final int LOAD_SUCCESS = 0;
	public static final int LOAD_FAIL = 1;
	private Handler loaderImageHandler; 
	private ImageView mImageView;
	// 要加载图片
	private String mUrl;
	/**
	 * This is weak, so getBitmap can return null once the bitmap has been collected, even right
	 * after a successful read.
	 */
	WeakReference<Bitmap> bitmapReference = null;
	// 网络下载的图片，在handler显示之前保持引用，避免被回收
	private Bitmap loadedBitmap = null;
	/**
	 * Picks how the handler lays out the image: "list" and "detail" use FIT_CENTER, "homepage"
	 * resizes the view, and any other value leaves the scale type as it is.
	 */
	public String from = null;
	
	public String type = null;
	
	/**
	 * This is set true only by the handler after it shows a downloaded bitmap; a cache hit
	 * returned from loadImg leaves it false.
	 */
	public Boolean isLoadSuccess = false;
	/**
	 * Read only for "homepage": the view is pic_height tall, and its width follows the image's
	 * aspect ratio, capped at max_width.
	 */
	public int max_width = 0;
	public int pic_height = 0;
	public ImageLoader() {

		// The no-argument Handler binds to the Looper of the thread running this constructor, so
		// the loader must be built on a thread that has one, normally the UI thread.
		loaderImageHandler = new Handler(){
			
			@Override
			public void handleMessage(Message msg) {
				L.d("网络图片handler", "网络图片handler");
				if(msg.what==LOAD_SUCCESS){
					//加载图片成功
					Bitmap b = loadedBitmap;
					//读取成功后要判断Tag，确保图片的正确 是否和当前留下的tag一致--------预防ListView延迟显示图片 延迟一次后的item
					if ( b != null && mImageView.getTag() != null && mImageView.getTag().equals(mUrl)) {
					    if(from !=null && from.equals("list")){
					    	mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
					    }else if(from !=null && from.equals("detail")){
					    	mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
					    }else if(from !=null && from.equals("homepage")){
					    	// Example: pic_height 100 and a 400x200 bitmap give 100*400/200 = 200;
					    	// with max_width 150 the width becomes 150 and the image is drawn from
					    	// the start edge. Multiplying before the integer division keeps
					    	// precision.
					    	int width = pic_height*b.getWidth()/b.getHeight();
					    	if( width > max_width){
					    		width = max_width;
					    		mImageView.setScaleType(ImageView.ScaleType.FIT_START);
					    	}
					    	LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(width, pic_height);
					    	mImageView.setLayoutParams(p);
					    }
					    
						mImageView.setImageBitmap(b);
						isLoadSuccess = true;
						L.d("测试", "填图");

					}
					else
					{
						// Reached when no bitmap is held or the view now carries another URL's
						// tag; for "touxiang" only the scale type changes and the current drawable
						// stays.
						if(type != null && type.equals("touxiang")){
							mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
						}else{
							mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
							mImageView.setImageResource(R.drawable.no_pic_show);
						}
						
					}
					

				}else if(msg.what==LOAD_FAIL){
					// A failed download shows the placeholder without checking the tag.
					mImageView.setImageResource(R.drawable.no_pic_show);
				}
			}
		};
	}
	
	private Bitmap getBitmap()
	{
		if (bitmapReference != null)
		{
			return bitmapReference.get();
		}
		else
		{
			return null;
		}
	}
	

	// 必马上返回图片或用无图片占位
	public Bitmap loadImg(String url, ImageView imageView, boolean isSmall) {
	        return loadImgBy(url, imageView, false);
	}
	public Bitmap loadImg(String url, ImageView imageView) {
        return loadImgBy(url, imageView, true);
	}

	// 必马上返回图片或用无图片占位
	private Bitmap loadImgBy(final String url, final ImageView imageView, boolean isHeader) {
		// These fields are read later by the download thread and the handler, so they must be set
		// before either starts.
		mUrl = url;
		mImageView = imageView;
		
		// 从SDCard缓存文件读取
		if (TextUtils.isEmpty(mUrl))
        {
            return null;
        }
        else
        {
        	// Example: a URL ending "a.PNG" lowercases to end in "png", so lastIndexOf equals
        	// length-3 and the name gets ".png"; "a.png?v=2" fails that test and gets ".jpg". The
        	// download path repeats this rule, so reads and writes use the same file.
        	String fileName = CommonTool.getMD5Str(url);
        	if(url.toLowerCase().lastIndexOf("png") == url.length() - 3 ){
        		fileName = fileName+".png";
        	}else{
        		fileName = fileName+".jpg";
        	}
        	
        	bitmapReference = new WeakReference<Bitmap>((Bitmap)FileTool.readCacheFile(1, fileName, imageView.getContext(), 1));
        	if (getBitmap() != null)
            {
            	// The tag is what the handler compares against mUrl later, so it is set on both
            	// the cache-hit path and the download path.
            	imageView.setTag(mUrl);
                return getBitmap();
            }
            else
            {
            	imageView.setTag(mUrl); // 设置url
            	new Thread() {
        			public void run() {
        				// 从网络读取
        				InputStream is = null;
        				HttpURLConnection conn = null;
					try {
        						// This reads the mUrl field, not the parameter, so a newer
        						// loadImgBy call on the same loader before this line changes which
        						// URL is fetched.
        						URL url = new URL(mUrl);
        						conn = (HttpURLConnection) url.openConnection();
        						conn.setDoInput(true);
        						if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
        							is = conn.getInputStream();
        							if (is != null) {
        							
        								BitmapFactory.Options opts = new BitmapFactory.Options();
        								// RGB_565 stores 2 bytes per pixel instead of 4, halving
        								// memory for images with no alpha.
        								opts.inPreferredConfig = Bitmap.Config.RGB_565;
        								opts.inPurgeable = true;
        								opts.inInputShareable = true;
        								// decodeStream gives null for data it cannot decode, which
        								// leaves the weak reference empty and leads to LOAD_FAIL.
        								Bitmap bmp = BitmapFactory.decodeStream(is,null,opts);
        								String fileName = CommonTool.getMD5Str(mUrl);
        					        	if(mUrl.toLowerCase().lastIndexOf("png") == mUrl.length() - 3 ){
        					        		fileName = fileName+".png";
        					        	}else{
        					        		fileName = fileName+".jpg";
        					        	}
        								
        								FileTool.write2CacheFile(1, fileName, bmp, imageView.getContext(), 1);
        								is.close();
        								is = null;
        								
        								// The weak reference drives the success test below, while
        								// loadedBitmap keeps the bitmap reachable until the
        								// handler shows it.
        								bitmapReference = new WeakReference<Bitmap>(bmp);
        								loadedBitmap = bmp;
        							} else {
        								Log.e("ImageNull", "is is Null:Url-"+mUrl);
        							}
        						}
        
        							// On a non-OK response nothing is decoded, and bitmapReference
        							// still holds the empty reference from the cache lookup, so
        							// LOAD_FAIL is sent.
        							if (getBitmap() != null)
        							{
                                            loaderImageHandler.sendEmptyMessage(LOAD_SUCCESS);
        							
        							
        							}else{
        								loaderImageHandler.sendEmptyMessage(LOAD_FAIL);
        							}
        						
        				    } catch (Exception e) {
        						e.printStackTrace();
        					} catch (OutOfMemoryError e) {
                                System.gc();
                            } finally {
        						if (is != null) {
                                    try {
                                        is.close();
                                    }
                                    catch (IOException e) {
                                    }
        						}
        						if (conn != null) {
        							conn.disconnect();
        						}
        					}
        			}
                
        		}.start();
            }
        }
		return null;
	}

    class ImageObj
    {
        ImageView imageView;
        boolean isSmall;
        
    }
}
