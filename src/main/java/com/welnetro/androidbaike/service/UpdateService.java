/*
 * Downloads a newer APK in the background, shows its progress in a status-bar notification, and
 * opens the system installer only when the file's signing certificates equal those of the running
 * app. Each start runs handleStart on the main thread, which picks the target file on external
 * storage, posts the notification and starts an updateRunnable thread. That thread prepares the
 * file, calls downloadUpdateFile and then hasMatchingSignature, and sends one message to
 * updateHandler. The handler runs back on the main thread and either launches the installer or
 * shows a failure, stopping the service in both cases. All of these steps share the file and
 * notification fields that handleStart sets.
 */
package com.welnetro.androidbaike.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.welnetro.androidbaike.activity.ArticleListActivity;
import com.welnetro.androidbaike.model.ApkUpdateInfo;
import com.welnetro.androidbaike.tool.ApplicationEx;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * 更新服务Service
 * 运行在后台的服务，下载完整版的安装包，完成后进行安装
 */
public class UpdateService extends Service {
	// 下载状态
	private final static int DOWNLOAD_COMPLETE = 0;
	private final static int DOWNLOAD_FAIL = 1;

	/**
	 * Set only when external storage is mounted; otherwise they keep the previous start's values,
	 * or null on the first start, in which case run() throws inside its try and reports
	 * DOWNLOAD_FAIL.
	 */
	private File updateDir = null;
	private File updateFile = null;

	// 通知栏
	private int idNotification = 20050718;
	private NotificationManager updateNotificationManager = null;
	/**
	 * One Notification object is reused under idNotification by handleStart, the download loop and
	 * the failure branch, so each notify replaces the same status-bar entry.
	 */
	private Notification updateNotification = null;
	// 通知栏跳转Intent
	private Intent updateIntent = null;
	private PendingIntent updatePendingIntent = null;

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		handleStart(intent, startId);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// There is no super call, so the framework's default forwarding to onStart does not happen
		// and handleStart runs once per start.
		handleStart(intent, startId);
		// START_STICKY asks the system to restart the service if it is killed; handleStart ignores
		// the intent, so a restart with a null intent still begins a new download.
		return Service.START_STICKY;
	}
	
	private void handleStart(Intent intent, int startId) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			updateDir = new File(Environment.getExternalStorageDirectory(), ApkUpdateInfo.downloadDir);
			// For package name pkg and server version 1.2, the target is pkg_1.2.apk inside
			// downloadDir on external storage.
			updateFile = new File(updateDir.getPath(), ApkUpdateInfo.packageName + "_" + ApkUpdateInfo.serverVersionName + ".apk");
		}

		// 通知栏部分
		updateNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		updateNotification = new Notification();
		
		updateIntent = new Intent(this, ArticleListActivity.class);
		updatePendingIntent = PendingIntent.getActivity(this, 0, updateIntent, PendingIntent.FLAG_IMMUTABLE);

		updateNotification.icon = android.R.drawable.stat_sys_download;
		updateNotification.tickerText = "开始下载";
		// The same PendingIntent serves as the delete intent and, through setLatestEventInfo, as
		// the content intent, so tapping or clearing the notification opens ArticleListActivity.
		updateNotification.deleteIntent = updatePendingIntent;
		updateNotification.setLatestEventInfo(UpdateService.this, ApkUpdateInfo.appName, "0%", updatePendingIntent);
		
		// 发出通知
		updateNotificationManager.notify(idNotification, updateNotification);

		// 开始下载
		new Thread(new updateRunnable()).start();
	}

	// 下载更新apk文件
	public boolean downloadUpdateFile(String downloadUrl, File saveFile) throws Exception {
		// downloadCount counts progress notifications sent, not bytes; totalSize counts bytes
		// written so far, and updateTotalSize holds the entity's content length, which is negative
		// when unknown.
		int downloadCount = 0;
		long totalSize = 0;
		long updateTotalSize = 0;
		int timeoutConnection = 10000;
		int timeoutSocket = 10000;

		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
		HttpGet httpRequest = new HttpGet(downloadUrl);
		// Header部用gzip, deflate提高下载效率
		httpRequest.setHeader("Accept-Encoding", "gzip, deflate");
		
		try {
			HttpResponse httpResponse = ((ApplicationEx)getApplication()).getHttpClient().execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				updateTotalSize = httpResponse.getEntity().getContentLength();
				if (updateTotalSize == 0)
					return false;
				
				InputStream is = httpResponse.getEntity().getContent();
				FileOutputStream fos = new FileOutputStream(saveFile, false);
				byte buffer[] = new byte[4096];
				int readsize = 0;
				while ((readsize = is.read(buffer)) > 0) {
					fos.write(buffer, 0, readsize);
					totalSize += readsize;
					// 为了防止频繁的通知导致应用吃紧，百分比增加1才更新状态
					if (downloadCount == 0 || (int) (totalSize * 100 / updateTotalSize) - 1 > downloadCount) {
						// The first chunk always notifies; after that a notification goes out only
						// when the percentage minus one exceeds the count. For example, with
						// 100000 bytes in total the second comes at 3000 bytes (3 - 1 > 1), and
						// later ones come about once per percent. With an unknown length the
						// percentage is negative, so only the first is sent.
						downloadCount++;
						// 更新通知栏信息
						updateNotification.icon = android.R.drawable.stat_sys_download;
						updateNotification.tickerText = "正在下载";
						updateNotification.setLatestEventInfo(UpdateService.this, ApkUpdateInfo.appName, totalSize * 100 / updateTotalSize + "%", updatePendingIntent);
						updateNotificationManager.notify(idNotification, updateNotification);
					}
				}
				fos.close();
				is.close();
				// With an unknown length, whatever was read counts as the full size, so the check
				// below succeeds for any non-empty body.
				if (updateTotalSize < 0) updateTotalSize = totalSize; // 未给出总大小时以读完的大小为准
			}
			
		} catch (ClientProtocolException e) {
			Log.e(UpdateService.class.getName(), e.getMessage(), e);
		} catch (IOException e) {
			Log.e(UpdateService.class.getName(), e.getMessage(), e);
		} catch (Exception e) {
			Log.e(UpdateService.class.getName(), e.getMessage(), e);
		}
		// True only when the bytes written equal a positive expected size; a non-200 status, an
		// exception mid-stream or a short read all give false, because the catches above only log.
		return (totalSize == updateTotalSize && updateTotalSize > 0) ? true : false;
	}

	// 校验安装包签名与当前应用签名一致
	private boolean hasMatchingSignature(File apkFile) {
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archiveInfo = pm.getPackageArchiveInfo(apkFile.getPath(), PackageManager.GET_SIGNATURES);
			if (archiveInfo == null || archiveInfo.signatures == null || archiveInfo.signatures.length == 0)
				return false;
			PackageInfo ownInfo = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			if (ownInfo == null || ownInfo.signatures == null || ownInfo.signatures.length == 0)
				return false;
			// Comparing sets makes the check ignore order and duplicates; missing package info or
			// any exception returns false.
			Set<Signature> archiveSignatures = new HashSet<Signature>(Arrays.asList(archiveInfo.signatures));
			Set<Signature> ownSignatures = new HashSet<Signature>(Arrays.asList(ownInfo.signatures));
			return archiveSignatures.equals(ownSignatures);
		} catch (Exception e) {
			Log.e(UpdateService.class.getName(), e.getMessage(), e);
			return false;
		}
	}

	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Created while the service object is built on the main thread, so handleMessage runs there
	 * and may update the notification and start activities.
	 */
	private Handler updateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 更新通知参数
			switch (msg.what) {
			case DOWNLOAD_COMPLETE:
				// 取消通知
				updateNotificationManager.cancel(idNotification);
				// 打开安装界面
				Uri uri = Uri.fromFile(updateFile);
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(uri, "application/vnd.android.package-archive");
				// Needed because startActivity is called from a Service context, which has no task
				// of its own.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				// 停止服务
				stopSelf();
				break;
			case DOWNLOAD_FAIL:
				// 更新通知栏显示下载失败
				updateNotification.icon = android.R.drawable.stat_notify_error;
				updateNotification.setLatestEventInfo(UpdateService.this, ApkUpdateInfo.appName, "下载失败", updatePendingIntent);
				updateNotificationManager.notify(idNotification, updateNotification);
				stopSelf();
				break;
			default:
				stopSelf();
				break;
			}
		}
	};

	class updateRunnable implements Runnable {
		/**
		 * Obtained when handleStart constructs the runnable, and sent exactly once by whichever
		 * branch of run() finishes.
		 */
		Message message = updateHandler.obtainMessage();

		public void run() {
			try {
				if (!updateDir.exists()) {
					updateDir.mkdirs();
				}
				
				// Either way no old file survives: an existing file is deleted, and
				// downloadUpdateFile recreates it by opening it with append set to false.
				if (!updateFile.exists()) {
					updateFile.createNewFile();
				} else {
					updateFile.delete();
				}
				// 下载函数
				boolean downloaded = downloadUpdateFile(ApkUpdateInfo.downloadURL, updateFile);
				// 下载成功且签名一致
				if (downloaded && hasMatchingSignature(updateFile)) {
					// The installer is offered only when the download completed and the signature
					// check passed; every other outcome, including exceptions caught below,
					// reports DOWNLOAD_FAIL.
					message.what = DOWNLOAD_COMPLETE;
					updateHandler.sendMessage(message);
				} else {
					message.what = DOWNLOAD_FAIL;
					updateHandler.sendMessage(message);
				}
			} catch (Exception e) {
				message.what = DOWNLOAD_FAIL;
				updateHandler.sendMessage(message);
			}
		}
	}
}
