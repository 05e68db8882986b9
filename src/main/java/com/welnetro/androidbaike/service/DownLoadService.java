/*
 * Downloads the APK named by an advertisement into a cache subfolder on a background thread and
 * shows its progress in one status-bar notification. On success it opens the system package
 * installer; on failure it turns the notification into an error. handleStart reads the Advertising
 * extra, sets up the target file and notification, then starts updateRunnable. The runnable calls
 * downloadUpdateFile and posts DOWNLOAD_COMPLETE or DOWNLOAD_FAIL to updateHandler, which runs on
 * the main thread and stops the service. The file, notification and advertisement are shared
 * fields written by handleStart and read by both threads, so a new start while a download runs
 * replaces them.
 */
package com.welnetro.androidbaike.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.welnetro.androidbaike.activity.ArticleListActivity;
import com.welnetro.androidbaike.model.Advertising;
import com.welnetro.androidbaike.tool.ApplicationEx;
import com.welnetro.androidbaike.tool.DealDataTool;
import com.welnetro.androidbaike.tool.FileTool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * 广告应用下载Service，下载成功后统计下载任务.<br>
 */
public class DownLoadService extends Service {
    /** 广告信息 */
    private Advertising advertising;
    
    /**
     * Folder advitiseApp inside the cache directory returned by FileTool; updateRunnable creates
     * it if it is missing.
     */
    private File updateDir = null;

    /**
     * Target APK, named after the last path segment of the advertisement title plus .apk.
     */
    private File updateFile = null;
    /**
     * 常量定义。
     */
    private static final int DOWNLOAD_COMPLETE = 0;

    /**
     * Message codes posted from updateRunnable to updateHandler; any other code only stops the
     * service.
     */
    private static final int DOWNLOAD_FAIL = 1;

    /**
     * 通知栏定义。
     */
    private int idNotification = 20060718;//通知栏ID.

    /**
     * Built in handleStart and reused for progress updates, the failure state and cancelling, all
     * under idNotification.
     */
    private NotificationManager updateNotificationManager = null;

    private Notification updateNotification = null;

    private Intent updateIntent = null;

    /**
     * Opens ArticleListActivity and serves as both the tap action and the delete action of the
     * notification.
     */
    private PendingIntent updatePendingIntent = null;

    /** handler */
    private Handler updateHandler = new Handler() {
        // The handler is created during service construction on the main thread, so it binds to
        // the main looper. Starting the installer and updating the notification therefore run
        // there, not on the download thread.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DOWNLOAD_COMPLETE:// 下载成功
                    // 取消通知栏
                    updateNotificationManager.cancel(idNotification);
                    // 开始安装程序
                    Uri uri = Uri.fromFile(updateFile);
                    // Uri.fromFile gives a file URI that the installer opens with the APK MIME
                    // type. FLAG_ACTIVITY_NEW_TASK is required because a Service has no activity
                    // task to start into.
                    Intent installIntent = new Intent(Intent.ACTION_VIEW);
                    installIntent.setDataAndType(uri, "application/vnd.android.package-archive");
                    installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(installIntent);

                    // Stops the service once the installer has been started; the downloaded file
                    // stays in the cache folder.
                    stopSelf();
                    break;
                case DOWNLOAD_FAIL:// 下载失败
                    // 提示失败信息
                    updateNotification.icon = android.R.drawable.stat_notify_error;
                    updateNotification.setLatestEventInfo(DownLoadService.this,
                            advertising.title, "下载失败", updatePendingIntent);
                    updateNotification.flags |= Notification.FLAG_AUTO_CANCEL;
                    updateNotificationManager.notify(idNotification, updateNotification);

                    stopSelf();
                    break;
                default:
                    stopSelf();
                    break;
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onStart(android.content.Intent intent, int startId) {
        this.handleStart(intent, startId);
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        this.handleStart(intent, startId);
        // START_REDELIVER_INTENT makes the system restart a killed service with the same Intent,
        // so handleStart runs again and the download starts over from zero.
        return Service.START_REDELIVER_INTENT;
    }
    
    /**
     * Only when external storage is mounted does this prepare the file path and a 0% notification
     * and start the worker thread. Without storage it just shows a toast and does not stop the
     * service.
     */
    private void handleStart(Intent intent, int startId){
        // 取得广告信息
        this.advertising = (Advertising)intent.getSerializableExtra("advertising");
        // 存储卡已经装载
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
            // 初始化文件存储
            File fileDir = FileTool.getCacheDirPath(1, 0, this);
            updateDir = new File(fileDir, "advitiseApp");
            // Wrapping the name in new File(...).getName() keeps only the last path segment, so a
            // title like a/b yields b.apk directly inside updateDir.
            updateFile = new File(updateDir.getPath(),
                    new File(this.advertising.title + ".apk").getName());
            // 初始化通知栏信息
            updateNotificationManager = (NotificationManager) this
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            updateNotification = new Notification();
            updateIntent = new Intent(this, ArticleListActivity.class);
            updatePendingIntent = PendingIntent.getActivity(this, 0, updateIntent,
                    PendingIntent.FLAG_IMMUTABLE);
            updateNotification.icon = android.R.drawable.stat_sys_download;
            updateNotification.tickerText = "开始下载";
            updateNotification.deleteIntent = updatePendingIntent;

            // FLAG_AUTO_CANCEL lets a tap on the notification dismiss it.
            updateNotification.flags |= Notification.FLAG_AUTO_CANCEL;
            updateNotification.setLatestEventInfo(this, advertising.title, "0%",
                    updatePendingIntent);
            updateNotificationManager.notify(idNotification, updateNotification);
            // Must run after the fields above are set, because updateRunnable reads updateDir,
            // updateFile and advertising.
            new Thread(new updateRunnable()).start();
        } else {
            Toast.makeText(this, "没有检测到sd卡，无法下载", Toast.LENGTH_LONG).show();
        }
    }
    /**
     * 从服务器端下载文件
     * 
     * @param downloadUrl
     *            远程地址
     * @param saveFile
     *            本地文件
     * @return 下载是否成功
     * @throws Exception
     *             文件操作异常
     */
    public boolean downloadUpdateFile(final String downloadUrl, final File saveFile) throws Exception {
        int downloadCount = 0; // 已更新进度的次数
        long totalSize = 0; // 已经下载好的大小
        long updateTotalSize = 0; // 总大小
        // 定义超时时间
        final int timeoutConnection = 10000;
        final int timeoutSocket = 10000;
        HttpParams httpParameters = new BasicHttpParams();
        // 设置连接超时
        HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
        // 设置读取超时
        HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

        InputStream is = null;
        FileOutputStream fos = null;

        HttpGet httpRequest = new HttpGet(downloadUrl);
        httpRequest.setHeader("Accept-Encoding", "gzip, deflate");

        try {
            // Uses the shared HttpClient from ApplicationEx. Any status other than 200 skips the
            // body and leaves totalSize and updateTotalSize at 0, so the method returns false.
            HttpResponse httpResponse = ((ApplicationEx) this.getApplication())
                    .getHttpClient().execute(httpRequest);
            if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                // 获取更新包的总大小
                updateTotalSize = httpResponse.getEntity().getContentLength();
                // A zero-length body fails early; the finally block still runs, but no stream is
                // open yet. A missing length arrives as -1 and goes on to the read loop.
                if (updateTotalSize == 0) {
                    return false;
                }
                is = httpResponse.getEntity().getContent();
                // Passing false for append truncates earlier content, so each attempt writes the
                // file from its start.
                fos = new FileOutputStream(saveFile, false);
                byte buf[] = new byte[1024 * 4];
                do {
                    int readsize = is.read(buf);
                    // 下载完成
                    if (readsize <= 0) {
                        break;
                    }
                    // 累计读取大小
                    fos.write(buf, 0, readsize);
                    totalSize += readsize;
                    // 进度有变化时才更新通知
                    if (downloadCount == 0
                            || (int) (totalSize * 100 / updateTotalSize) - 1 > downloadCount) {
                        downloadCount += 1;
                        updateNotification.icon = android.R.drawable.stat_sys_download;
                        updateNotification.tickerText = "正在下载";
                        updateNotification.setLatestEventInfo(this, advertising.title,
                                (int) (totalSize) * 100 / updateTotalSize + "%", updatePendingIntent);
                        updateNotificationManager.notify(idNotification, updateNotification);
                    }
                } while (true);
                // With no Content-Length, the total is taken as the bytes read, so a finished
                // stream of unknown length counts as success if it held at least one byte.
                if (updateTotalSize < 0) updateTotalSize = totalSize; // 未给出总大小时以读完的大小为准
            }
        } catch (ClientProtocolException e) {
            Log.e(DownLoadService.class.getName(), e.getMessage(), e);
        } catch (IOException e) {
            Log.e(DownLoadService.class.getName(), e.getMessage(), e);
        } catch (Exception e) {
            Log.e(DownLoadService.class.getName(), e.getMessage(), e);
        } finally {
            // 关闭流
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    Log.e(DownLoadService.class.getName(), e.getMessage(), e);
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    Log.e(DownLoadService.class.getName(), e.getMessage(), e);
                }
            }
        }
        // Success needs the written byte count to equal the expected size, and that size to be
        // positive. For example, 500000 of 500000 bytes passes, while 499000 of 500000 after a
        // dropped connection does not.
        return totalSize == updateTotalSize && updateTotalSize > 0;
    }

    /**
     * 实现类，继承Runnable接口，重写run方法
     */
    class updateRunnable implements Runnable {
        /**
         * Obtained once when the runnable is created; run sends it through exactly one of its
         * branches.
         */
        Message message = DownLoadService.this.updateHandler.obtainMessage();

        public void run() {
            try {
                if (!DownLoadService.this.updateDir.exists()) {
                    DownLoadService.this.updateDir.mkdirs();
                }
                // A file left by an earlier attempt is deleted; the output stream in
                // downloadUpdateFile recreates it in either case.
                if (!DownLoadService.this.updateFile.exists()) {
                    DownLoadService.this.updateFile.createNewFile();
                } else {
                    DownLoadService.this.updateFile.delete();
                }
                // advertising.action serves as the download URL.
                boolean downloaded = DownLoadService.this.downloadUpdateFile(
                        DownLoadService.this.advertising.action, DownLoadService.this.updateFile);
                if (downloaded) {                    
                    // The completion message is sent before the statistics call, so installation
                    // begins without waiting for statistics reporting.
                    message.what = DOWNLOAD_COMPLETE;
                    DownLoadService.this.updateHandler.sendMessage(message);
                    DealDataTool.statisticsDownLoadApp(DownLoadService.this,
                            DownLoadService.this.advertising);
                } else {
                    message.what = DOWNLOAD_FAIL;
                    DownLoadService.this.updateHandler.sendMessage(message);
                }
            } catch (Exception e) {
                // Exceptions from creating the folder or file also end in the failure
                // notification.
                message.what = DOWNLOAD_FAIL;
                DownLoadService.this.updateHandler.sendMessage(message);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so clients can only start this service, not bind to it.
        return null;
    }
}
