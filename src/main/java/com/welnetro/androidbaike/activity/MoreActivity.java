/*
 * Screen with three buttons: check for a new version, open AppList, and show an About dialog. The
 * version check clears the shared ApkUpdateInfo fields and fills them on a background thread
 * through CommonTool.getApkUpdateInfo. It then posts CHECK_UPDATE_DONE to updateHandler, which
 * compares versions on the main thread and either reports failure, offers the download or reports
 * that the app is current. MobclickAgent is told of each resume and pause.
 */
package com.welnetro.androidbaike.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.vallavex.xinjiang.R;
import com.welnetro.androidbaike.model.ApkUpdateInfo;
import com.welnetro.androidbaike.service.UpdateService;
import com.welnetro.androidbaike.tool.CommonTool;
import com.mobclick.android.MobclickAgent;

/**
 * 更多：检查新版本、应用推荐、关于
 */
public class MoreActivity extends Activity implements View.OnClickListener {
	private static final String TAG = "MoreActivity";
	// 检查新版本完成
	private static final int CHECK_UPDATE_DONE = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setTheme(R.style.Theme_Foo);
		setContentView(R.layout.more);
		findViewById(R.id.btnCheckNewVersion).setOnClickListener(this);
		findViewById(R.id.btnMoreOffers).setOnClickListener(this);
		findViewById(R.id.btnAbout).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnCheckNewVersion:
			checkNewVersion();
			break;
		case R.id.btnMoreOffers:
			startActivity(new Intent(MoreActivity.this, AppList.class));
			break;
		case R.id.btnAbout:
			showAbout();
			break;
		default:
			break;
		}
	}

	/**
	 * 检查新版本：后台取更新信息(app_update_url)，完成后在主线程比较版本
	 */
	private void checkNewVersion() {
		if (!CommonTool.checkNetWorkStatus(MoreActivity.this)) {
			return;
		}
		CommonTool.showToastTip(MoreActivity.this, "正在检查新版本...");
		// The fields are reset first so a stale result from an earlier check cannot pass for a
		// fresh one; a null downloadURL after the thread finishes is read as failure.
		ApkUpdateInfo.downloadURL = null;
		ApkUpdateInfo.serverVersionCode = 0;
		new Thread(new Runnable() {
			public void run() {
				CommonTool.getApkUpdateInfo(MoreActivity.this);
				// Sent after the fetch returns; the handler judges the outcome from ApkUpdateInfo,
				// not from the message.
				updateHandler.sendEmptyMessage(CHECK_UPDATE_DONE);
			}
		}).start();
	}

	/**
	 * Created as a field when the activity is constructed on the main thread, so its messages are
	 * handled there.
	 */
	private Handler updateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Results that arrive after the screen has started finishing are skipped, so a closing
			// activity shows no dialog or toast.
			if (msg.what != CHECK_UPDATE_DONE || isFinishing()) {
				return;
			}
			if (ApkUpdateInfo.downloadURL == null) {
				CommonTool.showToastTip(MoreActivity.this, "检查新版本失败，请稍后重试");
			} else if (ApkUpdateInfo.serverVersionCode > ApkUpdateInfo.localVersionCode) {
				showUpdateDialog();
			} else {
				CommonTool.showToastTip(MoreActivity.this, "当前已是最新版本(" + ApkUpdateInfo.localVersionName + ")");
			}
		}
	};

	/**
	 * 新版提示，与启动时的提示相同：下载则启动UpdateService
	 */
	private void showUpdateDialog() {
		AlertDialog.Builder ad = new AlertDialog.Builder(MoreActivity.this);
		ad.setTitle("新版提示");
		// The update notes are appended only when they contain text other than whitespace.
		if (!TextUtils.isEmpty(ApkUpdateInfo.updateContent) && !"".equals(ApkUpdateInfo.updateContent.trim()))
			ad.setMessage("有新版本(" + ApkUpdateInfo.serverVersionName + ")，是否下载？\n" + ApkUpdateInfo.updateContent);
		else
			ad.setMessage("有新版本(" + ApkUpdateInfo.serverVersionName + ")，是否下载？");
		ad.setPositiveButton("下载", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				ApkUpdateInfo.updateIntent = new Intent(MoreActivity.this, UpdateService.class);
				startService(ApkUpdateInfo.updateIntent);
			}
		});
		ad.setNegativeButton("下次再说", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		ad.show();
	}

	/**
	 * 关于：应用名称、版本、简介
	 */
	private void showAbout() {
		View about = getLayoutInflater().inflate(R.layout.about, null);
		String versionName = "";
		try {
			// If the lookup fails, versionName stays empty and the version line shows its label
			// with nothing after it.
			versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, e.getMessage(), e);
		}
		((TextView) about.findViewById(R.id.txt_about_app_name)).setText(getString(R.string.app_name));
		((TextView) about.findViewById(R.id.txt_about_app_ver)).setText("版本：" + versionName);
		((TextView) about.findViewById(R.id.txt_about_desc)).setText(getString(R.string.about_baike_intro));
		new AlertDialog.Builder(MoreActivity.this).setTitle(R.string.menu_about_title).setView(about)
				.setPositiveButton("确定", null).show();
	}
}
