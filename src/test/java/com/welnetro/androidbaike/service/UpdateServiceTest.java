/*
 * Tests the update that is offered at launch, from the "新版提示" dialog through UpdateService to the
 * installer intent or the "下载失败" notification. The @Before method mounts storage and gives the
 * installed app its release certificate. ApkCertificates then supplies the archive side of the
 * signature comparison. failedDownload skips the launch dialog and sets ApkUpdateInfo's static
 * fields directly, then runs the service and waits for the failure text on notification 20050718.
 * waitFor has package access and is also used by HdmsgServiceTest.
 */
package com.welnetro.androidbaike.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ApplicationPackageManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Environment;
import android.os.Looper;

import com.welnetro.androidbaike.activity.ArticleListActivity;
import com.welnetro.androidbaike.model.ApkUpdateInfo;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.cert.Certificate;
import java.util.function.BooleanSupplier;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplicationPackageManager;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The update at launch: 新版提示 → UpdateService downloads, checks the signature, opens the installer or says 下载失败.
 * Robolectric's package manager reads no certificates: the app is installed unsigned and an archive parses to
 * nothing. So the app gets the certificate it is released with (stubs/data/services_app.cer), and archives are
 * read by {@link ApkCertificates}, which takes the signers of the APK's JAR signature as the platform would.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = UpdateServiceTest.ApkCertificates.class)
public class UpdateServiceTest {

	/**
	 * isInAndroidSdk = false tells Robolectric that ApplicationPackageManager is not a public SDK
	 * class, so the shadow is bound to it by name.
	 */
	@Implements(value = ApplicationPackageManager.class, isInAndroidSdk = false)
	public static class ApkCertificates extends ShadowApplicationPackageManager {
		@Implementation
		protected PackageInfo getPackageArchiveInfo(String path, int flags) {
			// Opening with verify set to true makes JarFile check each entry's digest against the
			// JAR signature while the entry is read.
			try (JarFile jar = new JarFile(path, true)) {
				JarEntry manifest = jar.getJarEntry("AndroidManifest.xml");
				try (InputStream in = jar.getInputStream(manifest)) {
					// JarEntry.getCertificates stays null until the entry's bytes have been read
					// to the end. A tampered entry throws a SecurityException here, and the catch
					// below turns that into null.
					in.readAllBytes(); // verifies the entry against its signature
				}
				Certificate[] certs = manifest.getCertificates();
				// An unsigned manifest entry yields null, the same answer as an archive that
				// cannot be read, so the service gets no signatures to compare.
				if (certs == null) return null;
				PackageInfo info = new PackageInfo();
				info.signatures = new Signature[certs.length];
				// Each signer certificate becomes one Signature built from its DER encoding, in
				// the order getCertificates returns them.
				for (int i = 0; i < certs.length; i++) info.signatures[i] = new Signature(certs[i].getEncoded());
				return info;
			} catch (Exception e) {
				// Any failure gives null: a missing file, a bad zip, or a missing
				// AndroidManifest.xml entry, where getInputStream gets a null entry.
				return null;
			}
		}
	}

	/**
	 * Checks the condition, then sleeps 20 ms and idles the main looper so that callbacks posted
	 * from background threads run; after 30000 ms it throws an AssertionError.
	 */
	static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
			try { Thread.sleep(20); } catch (InterruptedException e) { throw new AssertionError(e); }
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private final Application app = RuntimeEnvironment.getApplication();
	private final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

	@Before
	public void signedAppWithSdCard() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The release certificate's bytes are read from disk and set as the installed app's only
		// signature.
		signApp(Files.readAllBytes(Paths.get("stubs/data/services_app.cer")));
	}

	private void signApp(byte[] cert) {
		// getInternalMutablePackageInfo edits the installed package's record in place, so the
		// package manager reports these signatures for the app from now on.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[] { new Signature(cert) };
	}

	private static String text(Notification n) {
		return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
	}

	@Test
	public void launchOffersUpdateDownloadsAndOpensInstaller() {
		Robolectric.buildActivity(ArticleListActivity.class).setup();
		// The dialog appears only after a background version check, so the test waits for it. It
		// is matched by title because launch can show other dialogs too.
		waitFor(() -> ShadowAlertDialog.getShownDialogs().stream().anyMatch(d -> d instanceof AlertDialog
				&& "新版提示".equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))));
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getShownDialogs().stream().filter(x -> x instanceof AlertDialog
				&& "新版提示".equals(String.valueOf(shadowOf((AlertDialog) x).getTitle()))).findFirst().get();
		assertEquals("有新版本(1.1)，是否下载？\n1.新增推荐应用\n2.修正文章列表刷新问题", shadowOf(d).getMessage().toString());
		// Launch also arms the push polling alarm that HdmsgServiceTest exercises.
		assertNotNull(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm()); // push polling armed
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // 下载
		shadowOf(Looper.getMainLooper()).idle();
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals(UpdateService.class.getName(), start.getComponent().getClassName());

		// UpdateService shows its progress as notification 20050718, titled with the app name.
		UpdateService service = Robolectric.buildService(UpdateService.class, start).create().startCommand(0, 1).get();
		assertEquals("新疆百科", String.valueOf(shadowOf(nm).getNotification(20050718).extras.getCharSequence(Notification.EXTRA_TITLE)));
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		// The file lands under external storage in the "temp" download directory, named from the
		// package and the new version name.
		assertEquals(new File(Environment.getExternalStorageDirectory(), "temp/com.vallavex.xinjiang_1.1.apk"), apk);
		assertEquals(new File("stubs/data/services_apk/xinjiang_1.1.apk").length(), apk.length());
		assertNull(shadowOf(nm).getNotification(20050718)); // progress gone
		assertTrue(shadowOf(service).isStoppedBySelf()); // the download over, the service ends
	}

	private Notification failedDownload(String url) {
		// These static fields are the only input the service reads here: the URL, the package, the
		// version and the download directory.
		ApkUpdateInfo.downloadURL = url;
		ApkUpdateInfo.packageName = app.getPackageName();
		ApkUpdateInfo.serverVersionName = "1.1";
		ApkUpdateInfo.appName = "新疆百科";
		ApkUpdateInfo.downloadDir = "/temp/";
		UpdateService service = Robolectric.buildService(UpdateService.class, new Intent(app, UpdateService.class)).create().startCommand(0, 1).get();
		// The failure replaces the progress text on the same notification id instead of posting a
		// new notification.
		waitFor(() -> "下载失败".equals(text(shadowOf(nm).getNotification(20050718))));
		assertNull(shadowOf(app).getNextStartedActivity());
		assertTrue(shadowOf(service).isStoppedBySelf());
		return shadowOf(nm).getNotification(20050718);
	}

	@Test
	public void otherSignatureOrMissingApkFails() {
		// Three arbitrary bytes cannot match the downloaded APK's signer, so the download
		// completes but the signature check fails.
		signApp(new byte[] { 1, 2, 3 }); // released with another key
		failedDownload("http://appserver.example/apk/xinjiang_1.1.apk");
		// A non-empty file on disk separates this case from the missing-APK case below: it was
		// downloaded in full and still not installed.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "temp/com.vallavex.xinjiang_1.1.apk").length() > 0);
		nm.cancelAll();
		// After cancelAll only the new failure notification remains, and it uses the platform's
		// error icon.
		assertEquals(android.R.drawable.stat_notify_error, failedDownload("http://appserver.example/apk/none.apk").icon);
		assertEquals(1, shadowOf(nm).size());
	}
}
