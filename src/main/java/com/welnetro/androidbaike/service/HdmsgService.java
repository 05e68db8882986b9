/*
 * Polls a server for advertisement messages newer than a stored last ID and shows status-bar
 * notifications for messages whose package is not installed. Each notification's tap action
 * depends on the message type. The last ID is the largest value read from lastid.txt files of
 * installed packages whose names contain either of two vendor prefixes. After a successful fetch,
 * the largest order_id in the batch is written to this app's own lastid.txt. Each start runs
 * checkMsg on a new thread. A broadcast with NOTIFY_ACTION cancels a notification by ID; the
 * receiver registered in onCreate is unregistered in onDestroy.
 */
package com.welnetro.androidbaike.service;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.vallavex.xinjiang.R;
import com.welnetro.androidbaike.activity.MessageSendActivity;
import com.welnetro.androidbaike.model.Advertising;
import com.welnetro.androidbaike.tool.CommonTool;
import com.welnetro.androidbaike.tool.DealDataTool;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;

/**
 * showNotification主要用来生成通知
 * saveLastIds,getLastId主要管理lastId
 * getAllLastIdByBaikePackageNames,getLastIdByPackageName,writeFileData主要调用其他本地baike软件的文件，目的是想找出其他baike软件的lastid的最大值
 */
public class HdmsgService extends Service {
    /**
     * Set in onCreate; clearNotification fetches the manager again if it is still null.
     */
    public NotificationManager notificationManager;
    Timer timer;
    
    private Handler handler = null;

    private Runnable runnable = null;

    /**
     * Base ID. Message i of a batch uses notificationID + i as both its notification ID and its
     * PendingIntent request code; for example, the third message uses 20050721.
     */
    private int notificationID = 20050719;//通知栏id

    // 生成广播处理
    NotifyReceiver receiver = new NotifyReceiver();

    @Override
    public void onCreate() {
        super.onCreate();
        // 设置任务栏消息监听
        Log.v("HdmsgService", "***** HdmsgService(" + this.getPackageName() + ") *****: 启动Service");
        // Listens for NOTIFY_ACTION so the notification named in a broadcast can be cleared.
        IntentFilter filter = new IntentFilter();
        filter.addAction(NotifyReceiver.NOTIFY_ACTION);
        registerReceiver(receiver, filter);
        // 启动定时器
        notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        timer = new Timer();
    };

    @Override
    public void onStart(Intent intent, int startId) {
        Log.v("HdmsgService", "***** HdmsgService("+ this.getPackageName() + ") *****: 执行Service");
        // Every start command triggers one fetch on a fresh thread, so repeated starts can run
        // fetches in parallel.
        checkMsg();
    }

    private void checkMsg() {
        new Thread(new Runnable(){
            private List<Advertising> advertisingMessages = null;
            @Override
            public void run() {
                Log.v("HdmsgService", "***** HdmsgService(" + getPackageName() + ") *****: 取可用通知");
                // Read on the worker thread because it lists installed packages and reads files.
                int lastid = getLastId();
                try {
                    advertisingMessages = null;
                    String advertisingMessageJsonData = DealDataTool.getAdvertisingMessageJsonData(getApplicationContext(), lastid);
                    // Only a payload accepted by CommonTool.checkReturnValue is parsed. A null or
                    // empty list shows nothing and leaves lastid.txt unchanged.
                    if (CommonTool.checkReturnValue(advertisingMessageJsonData)) {
                        advertisingMessages = DealDataTool.getAdvertisingFromJsonData(advertisingMessageJsonData);
                        if (advertisingMessages != null && !advertisingMessages.isEmpty()) {
                            Log.v("HdmsgService", "***** HdmsgService(" + getPackageName()+ ") *****: 显示通知");
                            showNotification(advertisingMessages);
                        }
                    }
                } catch (Exception e) {
                }

                // 休眠10分钟
                try {
                    // Sleeps ten minutes (1000 * 60 * 10 ms) after the check, then lets the thread
                    // end; no further fetch happens on this thread.
                    Thread.sleep(1000 * 60 * 10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }}).start();
    }
    /**
     * 通过文件获取lastid
     */
    protected int getLastId(){
        List<Integer> lastIds = this.getAllLastIdByBaikePackageNames();
        return this.getLastId(lastIds);
    }
    
    /**
     * Sorts the list in place in ascending order and takes the last element, which is the maximum;
     * a null or empty list gives 0. For example, [30, 45, 12] becomes [12, 30, 45] and returns 45.
     */
    public int getLastId(List<Integer> lastIds) {
        int lastId = 0;
        if(lastIds != null && !lastIds.isEmpty()){
            Collections.sort(lastIds);
            lastId = lastIds.get(lastIds.size()-1);
        }
        return lastId;
    }
    
    public List<Integer> getAllLastIdByBaikePackageNames(){
        List<Integer> lastIds = new ArrayList<Integer>();
        // Flag 0 asks only for basic package information.
        List<PackageInfo> list = this.getPackageManager().getInstalledPackages(0);
        Iterator<PackageInfo> iterator = list.iterator();
        
        while(iterator.hasNext()){
            PackageInfo packageInfo = iterator.next();
            // Only packages whose names contain either vendor prefix have their lastid.txt read.
            if (packageInfo.packageName.contains("com.vallavex")
                    || packageInfo.packageName.contains("com.welnetro")) {
                String lastIdString = this.getLastIdByPackageName(packageInfo.packageName);
                // Null (read failure), empty text and the literal text null are skipped. Any other
                // text goes to Integer.valueOf, which throws NumberFormatException for non-numeric
                // content; this method does not catch it.
                if(lastIdString != null && !"".equals(lastIdString) && !"null".equals(lastIdString)){
                    Integer lastId = Integer.valueOf(lastIdString);
                    lastIds.add(lastId);
                }
            }
        }
        return lastIds;
    }

    /**
     * 从指定包的lastid文件中读取lastid
     */
    public String getLastIdByPackageName(String pakageName){
        // Defaults to "0" when the file does not exist. Returns null when opening fails with
        // FileNotFoundException, and readInStream can also yield null.
        String lastId = "0";
        File file;
        FileInputStream fis = null;
        try {
            // This app's own file comes from getFileStreamPath, which resolves lastid.txt in its
            // files directory; other packages are read from their data directory path.
            file = pakageName.equals(getPackageName()) ? getFileStreamPath("lastid.txt") : new File("/data/data/" + pakageName + "/files/lastid.txt");
            if (file.exists()) {
                fis = new FileInputStream(file);
                lastId = this.readInStream(fis);
            }
        }catch(FileNotFoundException e){
            e.printStackTrace();
            return null;
        }finally{
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return lastId;
    }
    
    /**
     * Reads the whole stream into memory and decodes it with the platform default charset via
     * toString; returns null if a read fails. It also closes inStream, so the caller's close in
     * its finally block is a repeat close.
     */
    public static String readInStream(FileInputStream inStream){  
        ByteArrayOutputStream outStream = null;
        try {
            outStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];  
            int len = -1;  
            while((len = inStream.read(buffer)) != -1){
                outStream.write(buffer, 0, len);  
            }  
            return outStream.toString();
        } catch (IOException e) {  
            // 读取失败时返回null
        }finally{
            try {
                if(outStream != null){
                    outStream.close();
                }
                if(inStream != null){
                    inStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
    
    /**
     * Replaces the content of lastid.txt in this app's files directory, since MODE_PRIVATE
     * overwrites rather than appends. Errors are only printed.
     */
    public void writeFileData(String lastid){
        FileOutputStream fout = null;
        try{
            //MODE_PRIVATE: 只有本应用可以读写该文件.
            fout = openFileOutput("lastid.txt", MODE_PRIVATE);
            byte[] bytes = lastid.getBytes();
            fout.write(bytes);
            fout.close();
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            if (fout != null) {
                try {
                    fout.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void showNotification(List<Advertising> advertisings) {
        // The IDs are saved before any notification is shown, so messages skipped below still
        // count as seen on the next fetch.
        saveLastIds(advertisings);
        for (int i = 0; i < advertisings.size(); i++) {
            Advertising advertising = advertisings.get(i);

            // 没有安装才显示任务栏
            if (!CommonTool.isInstalled(this, advertising.packagename)) {
                Notification notification = new Notification();
                notification.icon = R.drawable.ic_menu_notifications;
                notification.tickerText = advertising.title;
                // A type other than 1 to 4 builds a notification that is never posted.
                switch (advertising.type) {
                // 1:intent跳转
                    case 1:
                        Intent _intent = new Intent(this, MessageSendActivity.class);
                        // Passes the notification's own ID to the opened activity, so it knows
                        // which notification it came from.
                        _intent.putExtra("notificationID", notificationID + i);
                        _intent.putExtra("advertising", advertising);
                        // Distinct request codes per index keep the PendingIntents of one batch
                        // apart. FLAG_UPDATE_CURRENT replaces the extras when a later batch reuses
                        // the same index.
                        PendingIntent contentIntent = PendingIntent.getActivity(this,
                                notificationID + i, _intent, PendingIntent.FLAG_UPDATE_CURRENT);
                        // 加上自动取消
                        notification.flags |= Notification.FLAG_AUTO_CANCEL;
                        notification.setLatestEventInfo(this, advertising.title, advertising.message, contentIntent);

                        notificationManager.notify(notificationID + i, notification);
                        break;
                    // 2:http跳转
                    case 2:
                        // For type 2, action holds a URI opened with ACTION_VIEW.
                        Uri uri = Uri.parse(advertising.action);
                        Intent intentHtml = new Intent(Intent.ACTION_VIEW, uri);
                        PendingIntent contentIntentHtml = PendingIntent.getActivity(this,
                                notificationID + i, intentHtml, PendingIntent.FLAG_UPDATE_CURRENT);
                        notification.setLatestEventInfo(this, advertising.title, advertising.message,
                                contentIntentHtml);
                        notificationManager.notify(notificationID + i, notification);
                        break;
                    // 3:特殊消息，仅用于通知不需打开程序
                    case 3:
                        // A null content intent means tapping the notification opens nothing.
                        notification.setLatestEventInfo(this, advertising.title, advertising.message, null);
                        notificationManager.notify(notificationID + i, notification);
                        break;
                    // 4:程序跳转
                    case 4:
                        Class<Activity> loadClass = null;
                        try {
                            // For type 4, action is a class name loaded through this app's class
                            // loader; the unchecked cast is not checked at runtime. A missing
                            // class falls back to a notification without a tap action.
                            loadClass = (Class<Activity>) getClassLoader()
                                    .loadClass(advertising.action);
                        } catch (ClassNotFoundException e) {
                            e.printStackTrace();
                        }
                        if (loadClass != null) {
                            Intent intentApp = new Intent(this, loadClass);
                            // 从advertising的payload参数中取参数,转到activity的intent中
                            setParamsIntoIntent(intentApp, advertising);
                            PendingIntent contentIntentApp = PendingIntent.getActivity(this, notificationID + i,
                                    intentApp, PendingIntent.FLAG_UPDATE_CURRENT);
                            notification.setLatestEventInfo(this, advertising.title, advertising.message,
                                    contentIntentApp);
                            notificationManager.notify(notificationID + i, notification);
                        } else {
                            notification.setLatestEventInfo(this, advertising.title, advertising.message, null);
                            notificationManager.notify(notificationID + i, notification);
                        }
                        break;
                }
            }
        }
    }
    
    /**
     * Splits action_parameter on ";" into pairs and on ":" into key and value. For example,
     * "a:1;b:2;c" adds extras a="1" and b="2" and skips c. "d:x:y" adds d="x".
     */
    private void setParamsIntoIntent(Intent intentApp, Advertising advertising) {
        if (advertising.action_parameter != null && !TextUtils.isEmpty(advertising.action_parameter)) {
            String[] params = (advertising.action_parameter).split(";");
            // split never returns null, so this check always passes.
            if (params != null) {
                for (int m = 0; m < params.length; m++) {
                    String[] key_value = params[m].split(":");
                    if (key_value.length > 1)
                        intentApp.putExtra(key_value[0], key_value[1]);
                }
            }
        }
    }

    /**
     * Parses every order_id with Integer.valueOf, which throws on non-numeric IDs, and writes the
     * largest. For example, 12, 40 and 7 write "40"; an empty list would write "0".
     */
    public void saveLastIds(List<Advertising> advertisings){
        List<Integer> lastIds = new ArrayList<Integer>();
        for(int i = 0; i < advertisings.size(); i ++){
            String lastIdString = advertisings.get(i).order_id;
            Integer lastId = Integer.valueOf(lastIdString);
            lastIds.add(lastId);
        }
        
        int lastId = 0;
        if(lastIds.size() > 0){
            Collections.sort(lastIds);
            lastId = lastIds.get(lastIds.size() - 1);
        }
        
        writeFileData(lastId + "");
    }
    
    /**
     * Cancels a single notification by ID; cancelling an ID that is not shown has no effect.
     */
    public void clearNotification(int notificationID) {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        notificationManager.cancel(notificationID);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    // 广播处理类，主要处理消息已读
    public class NotifyReceiver extends BroadcastReceiver {
        // 广播名称
        public static final String NOTIFY_ACTION = "com.vallavex.hangjia.RECEIVE_MSG";
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without the extra cancels ID 0.
            int notificationID = intent.getIntExtra("notificationID", 0);
            // 阅读完毕，清除Notification
            clearNotification(notificationID);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate, so the receiver does not outlive the service.
        unregisterReceiver(receiver);
        if (handler != null && runnable != null) {
            handler.removeCallbacks(runnable);
        }
    }
}
