/*
 * Robolectric tests for the More screen: the check-for-update button leads either to a download
 * dialog whose positive button starts UpdateService, or to a toast when the installed version code
 * is already current; the recommended-apps and about buttons are covered too. The update check
 * completes outside the test's own flow, so waitFor keeps idling the main looper until the dialog
 * or toast appears. Each test builds its own activity.
 */
package com.welnetro.androidbaike.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import com.vallavex.xinjiang.R;
import com.welnetro.androidbaike.service.UpdateService;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** 更多: check for a new version (newer / current), recommended apps, about. */
@RunWith(RobolectricTestRunner.class)
public class MoreActivityTest {

	/**
	 * Polls with a 30-second deadline; a timeout reports the latest toast so a failure shows what
	 * the screen said instead. The condition is checked before the first sleep, so an already-true
	 * condition returns at once; the 20 ms sleep lets background work progress, and idling then
	 * runs whatever it posted to the main thread.
	 */
	static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out; toast: " + ShadowToast.getTextOfLatestToast());
			try { Thread.sleep(20); } catch (InterruptedException e) { throw new AssertionError(e); }
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void newerVersionPromptsAndDownloads() {
		// With the package version left as the test environment sets it, the check finds 1.1 newer
		// and offers a download.
		MoreActivity a = Robolectric.buildActivity(MoreActivity.class).setup().get();
		a.findViewById(R.id.btnCheckNewVersion).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("新版提示", shadowOf(d).getTitle().toString());
		assertEquals("有新版本(1.1)，是否下载？\n1.新增推荐应用\n2.修正文章列表刷新问题", shadowOf(d).getMessage().toString());
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // 下载
		// The click's effect is posted, so the looper is idled before looking for the started
		// service.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(UpdateService.class.getName(), shadowOf(a).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void currentVersionSaysSo() {
		Context app = RuntimeEnvironment.getApplication();
		// Only versionCode is raised, and it is set before the activity is built and the check
		// runs, so 2 counts as current; versionName is untouched, which is why the toast still
		// says 1.0.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
		MoreActivity a = Robolectric.buildActivity(MoreActivity.class).setup().get();
		a.findViewById(R.id.btnCheckNewVersion).performClick();
		waitFor(() -> "当前已是最新版本(1.0)".equals(ShadowToast.getTextOfLatestToast()));
		// A current version produces only the toast, never the dialog.
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void recommendedAppsAndAbout() {
		MoreActivity a = Robolectric.buildActivity(MoreActivity.class).setup().get();
		a.findViewById(R.id.btnMoreOffers).performClick();
		assertEquals(AppList.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		a.findViewById(R.id.btnAbout).performClick();
		// The about dialog is built synchronously on click, so no waiting is needed before reading
		// it.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(a.getString(R.string.app_name), ((TextView) d.findViewById(R.id.txt_about_app_name)).getText().toString());
		// The version line pairs a fixed label with the package's version name, 1.0 here.
		assertEquals("版本：1.0", ((TextView) d.findViewById(R.id.txt_about_app_ver)).getText().toString());
		assertEquals(a.getString(R.string.about_baike_intro), ((TextView) d.findViewById(R.id.txt_about_desc)).getText().toString());
	}
}
