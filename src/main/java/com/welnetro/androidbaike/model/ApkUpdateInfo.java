/*
 * Holds app version and update details in process-wide static fields: local and server version
 * code and name, update text, download URL and directory, package and app name, and an Intent.
 * Each value starts at 0 or null until other code sets it, and all callers share it.
 */
package com.welnetro.androidbaike.model;

import android.content.Intent;

public class ApkUpdateInfo {
    public static int localVersionCode = 0;
    public static int serverVersionCode = 0;
    public static String localVersionName = null;
    public static String serverVersionName = null;
    public static String updateContent = null;
    public static String downloadURL = null;
    public static String downloadDir = null;
    public static String packageName = null;
    public static String appName = null;
    
    public static Intent updateIntent = null;
}
