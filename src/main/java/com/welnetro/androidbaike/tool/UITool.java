/*
 * Static UI helpers built on CommonTool settings and dialogs. They show an exit confirmation, and
 * either prompt to install a companion app bundled as an asset or launch it when it is already
 * installed. They also keep a favourites list, stored as a JSON array string under the "favList"
 * key of the "Config" settings.
 */
package com.welnetro.androidbaike.tool;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.admogo.AdMogoLayout;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class UITool {

	/**
	 * The dialog does not block, so this returns true at once and the caller treats the back press
	 * as handled. The activity finishes only if the positive button is chosen.
	 */
	public static boolean onBackButtonPressedAtTabIndex(final Activity activity)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(activity)
			.setTitle("提示")
			.setMessage("是否退出?");
		
		builder.setPositiveButton("是",   new DialogInterface.OnClickListener()
			{
				   public void onClick(DialogInterface dialog, int whichButton)
				   {
					   activity.finish();
				   }
			})
			.setNeutralButton("否", new DialogInterface.OnClickListener()
			{ 
				public void onClick(DialogInterface dialog, int whichButton)
				{
					dialog.cancel();
				}
			})
			.show();
		
		return true;
	}
	
	public static void setTabAD(final Activity activity)
	{
	}
	
	public static void setAD(final AdMogoLayout adsImageView, final Activity activity)
	{
	}
	
	public static void dealButtonShujiaClick(final Activity activity) {
		boolean isInstall = false;
		String packName = null;
		PackageManager packageManager = activity.getPackageManager();
        // Scans every installed package and stops at the first non-system one whose name matches
        // the companion package.
        List<PackageInfo> packageInfoList = packageManager.getInstalledPackages(0);
        for (PackageInfo pak : packageInfoList) {
            // FLAG_SYSTEM is a single bit, so the masked value is 0 for apps that are not system
            // apps, and only those are checked.
            if ((pak.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) <= 0) {
            	String pak_name = pak.packageName;
            	if (!TextUtils.isEmpty(pak_name) && "com.welnetro.hangjia".equals(pak_name)) {
            		isInstall = true;
            		packName = pak_name;
            		break;
            	}
            }
        }
        
        if (!isInstall) {       	
        	// The timestamp is taken when the dialog is built, not when the user declines, and is
        	// stored only on the negative button.
        	final long longCurTime = System.currentTimeMillis();
        	AlertDialog.Builder alert = new AlertDialog.Builder(activity);
        	alert.setCancelable(true);
        	alert
			.setTitle("提示")
			.setMessage("欢迎安装百科行家客户端，享千款百科应用，确认安装吗？")
			.setPositiveButton("立即安装",   new DialogInterface.OnClickListener()
			{
				   public void onClick(DialogInterface dialog, int which)
				   {
					   // Copies the bundled APK from assets into the app's private files directory
					   // in 1024-byte chunks. read returns -1 at end of stream, which ends the
					   // loop.
					   AssetManager assets = activity.getAssets();
				       InputStream is;
					try {
						is = assets.open("xiaobaike.apk");
						OutputStream os = activity.openFileOutput("xiaobaike.apk", Context.MODE_PRIVATE);
						byte[] buffer = new byte[1024]; 
				        int len = 0;
				        while((len = is.read(buffer)) > 0){
				            os.write(buffer, 0, len);
				        }
				        os.close();
				        is.close();
					} catch (IOException e) {
						// If the copy fails, the error is only logged; a file left by an earlier
						// copy still passes the exists check, and installation is attempted with
						// it.
						Log.e(getClass().getName(), e.getMessage(), e.fillInStackTrace());
					}
				       
				       // getFilesDir is the directory openFileOutput writes to, so this is the
				       // file just copied.
				       File fileApk = new File(activity.getFilesDir() + "/xiaobaike.apk");
				       	if(fileApk.exists()){
				       		// The file was created MODE_PRIVATE, and chmod 644 makes it readable
				       		// by other apps so the package installer can open it.
				       		String cmd = "chmod 644 " + fileApk.getPath();
					       	Runtime runtime = Runtime.getRuntime();
					       	try {
								runtime.exec(cmd);
								Intent intent = new Intent(Intent.ACTION_VIEW);
					            Uri uri = Uri.fromFile(fileApk);
					            intent.setDataAndType(uri,"application/vnd.android.package-archive");
					            // NEW_TASK starts the installer in its own task, apart from the
					            // calling activity's task.
					            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					            activity.startActivity(intent);
							} catch (IOException e) {
								Log.e(getClass().getName(), e.getMessage(), e.fillInStackTrace());
							} 
				       	}
				       dialog.dismiss();
				   }
			})
			.setNegativeButton("以后再说", new DialogInterface.OnClickListener()
			{ 
				public void onClick(DialogInterface dialog, int which)
				{
					CommonTool.setGlobal("Config", "XBKSetupTipLastShowTime", String.valueOf(longCurTime), activity);
					dialog.dismiss();
				}
			});
			alert.create().show();
        } else {
        	// Once the companion app is installed, the leftover APK copy is no longer needed and
        	// is deleted.
        	File fileApk = new File(activity.getFilesDir() + "/xiaobaike.apk");
	       	if(fileApk.exists()){
	       		fileApk.delete();
	       	}
	       	
	       	//打开行家
	       	
	       	Intent mIntent = new Intent("android.intent.action.MAIN");    
			String classPackage = "com.vallavex.hangjia.activity";  
			// The component joins the package found above with a fixed activity class name;
			// startActivity throws ActivityNotFoundException if no such activity exists there.
			ComponentName comp = new ComponentName(packName,classPackage +".LoadImage");  
			mIntent.setComponent(comp);  
			mIntent.addCategory("android.intent.category.LAUNCHER");    
			activity.startActivity(mIntent);
			
        }
	}
	
	/**
	 * strOptType selects "ADD" or "DEL". Any other value leaves strJsonArrayFavList null, which
	 * removes the whole stored list below.
	 */
	public static void setFav(final int intArtId, final String strOptType, final Context context)
    {
    	String strFavList = CommonTool.getGlobal("Config", "favList", context);
    	JSONArray jsonarrayFavList = null;
    	
    	if (strFavList != null)
    	{
    		try {
				jsonarrayFavList = new JSONArray(strFavList);
			} catch (JSONException e) {
				Log.e(UITool.class.getName(),e.getMessage(), e);
			}
    	}
    	else
    	{
    		jsonarrayFavList = new JSONArray();
    	}
    	
    	String strJsonArrayFavList = null;
    	
    	if (TextUtils.equals("ADD", strOptType))
    	{
    		// ADD rebuilds the list with the new id first. Example: [5,7] plus 9 becomes [9,5,7],
    		// while adding 7 shows a toast and returns without saving.
    		int intJsonarrayFavListLength = jsonarrayFavList.length();
    		if (jsonarrayFavList != null && intJsonarrayFavListLength > 0)
    		{
    			JSONArray jsonarrayFavListTmp = new JSONArray();
    			jsonarrayFavListTmp.put(intArtId);
    			for (int i = 0, n = intJsonarrayFavListLength; i < n; i++)
    			{
    				// An entry that is not an int is logged and treated as 0, and is copied into
    				// the new list as 0.
    				int intJsonarrayFavList = 0;
					try {
						intJsonarrayFavList = jsonarrayFavList.getInt(i);
					} catch (JSONException e) {
						Log.e(UITool.class.getName(),e.getMessage(), e);
					}
					if (intJsonarrayFavList == intArtId)
    				{
						CommonTool.showToastTip(context, "已经收藏过");
    					return;
    				}
    				
    				jsonarrayFavListTmp.put(intJsonarrayFavList);
    			}
    			strJsonArrayFavList = jsonarrayFavListTmp.toString();
    		}
    		else
    		{
    			// With an empty list the id is simply appended, giving a one-element array.
    			jsonarrayFavList.put(intArtId);
    			strJsonArrayFavList = jsonarrayFavList.toString();
    		}
    	}
    	else if (TextUtils.equals("DEL", strOptType))
    	{
    		// DEL keeps every entry except the given id, so duplicates are removed too. Any
    		// unreadable entry aborts without saving anything.
    		JSONArray jsonarrayFavNewList = new JSONArray();
    		int intJsonarrayFavListLength = jsonarrayFavList.length();
    		for (int i = 0; i < intJsonarrayFavListLength; i++)
			{
				try
				{
					int intJsonarrayFavList = jsonarrayFavList.getInt(i);
					if (intJsonarrayFavList != intArtId)
					{
						jsonarrayFavNewList.put(intJsonarrayFavList);
					}
				}
				catch(JSONException ex)
				{
					Log.e(UITool.class.getName(),"Fav Data Set Failed: " + intArtId + "-" +strOptType + "...\r\n" + ex.getMessage(), ex);
					return;
				}
			}
    		strJsonArrayFavList = jsonarrayFavNewList.toString();
    	}
    	
    	// An empty result such as deleting the last id yields "[]", and the key is removed instead
    	// of storing an empty array.
    	if (strJsonArrayFavList != null && !TextUtils.equals("[]", strJsonArrayFavList))
    		CommonTool.setGlobal("Config", "favList", strJsonArrayFavList, context);
    	else
    		CommonTool.removeGlobal("Config", "favList", context);
    
    	if (TextUtils.equals("ADD", strOptType)){
    		CommonTool.showToastTip(context, "收藏成功");
    		
    	}
    		
    	else if (TextUtils.equals("DEL", strOptType)){
    		CommonTool.showToastTip(context, "取消收藏");
    	}
    		
    }
}
