/*
 * Handles the "com.vallavex.hdmsg.action.JUDGE" broadcast by asking CommonTool.getRunningService
 * whether a service matching "HdmsgService" is running. If none is found, it starts this app's
 * HdmsgService. Otherwise it starts nothing, and it logs a message only when the running service
 * belongs to another package.
 */
package com.welnetro.androidbaike.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.welnetro.androidbaike.service.HdmsgService;
import com.welnetro.androidbaike.tool.CommonTool;

import java.util.HashMap;

public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {
        // Broadcasts with any other action are ignored.
        if (intent.getAction().equals("com.vallavex.hdmsg.action.JUDGE")) {
            HashMap<String, String> hmService = CommonTool.getRunningService(context, "HdmsgService");
            if (hmService == null || hmService.isEmpty()) {
                startHDMsgService(context);
            } else {
                // A match on "PACKAGE_NAME" means this app's own service is already running, so
                // nothing is logged.
                if (!TextUtils.equals(hmService.get("PACKAGE_NAME"), context.getPackageName())) {
                    Log.v("AlarmReceiver", "***** AlarmReceiver(" + context.getPackageName() + ") *****: 已有Service("
                            + hmService.get("PACKAGE_NAME") + "/" + hmService.get("SERVICE_NAME") + ")运行");
                }
            }
        }
    }

    public void startHDMsgService(Context c) {
        // Uses an explicit Intent naming HdmsgService, so only this app's service is started.
        Intent i = new Intent();
        i.setClass(c, HdmsgService.class);
        c.startService(i);
    }

}
