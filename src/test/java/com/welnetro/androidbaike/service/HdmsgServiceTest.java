/*
 * Drives push-message polling end to end under Robolectric, from the alarm that CommonTool arms to
 * the notifications HdmsgService posts. alarmFires sends the scheduled alarm's PendingIntent, lets
 * the main looper deliver it, and builds the service from the start intent the receiver recorded.
 * The tests then read notifications back by id from the shadow of the shared NotificationManager
 * field. The first test checks what each message type opens and that a second poll posts nothing.
 * The second follows a download message through MessageSendActivity's dialog into DownLoadService
 * and the installer intent, and the third covers cancel and a missing SD card.
 */
package com.welnetro.androidbaike.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.welnetro.androidbaike.activity.MessageSendActivity;
import com.welnetro.androidbaike.model.Advertising;
import com.welnetro.androidbaike.receiver.AlarmReceiver;
import com.welnetro.androidbaike.tool.CommonTool;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Push messages: alarm → AlarmReceiver → HdmsgService polls tuisong → notifications; type 1 → MessageSendActivity → DownLoadService. */
@RunWith(RobolectricTestRunner.class)
public class HdmsgServiceTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

	/**
	 * String.valueOf turns an absent extra into the text "null", so a wrong or missing title fails
	 * the assertEquals with a readable value instead of a NullPointerException.
	 */
	private static String extra(Notification n, String key) {
		return String.valueOf(n.extras.getCharSequence(key));
	}

	/** The alarm fires: its broadcast reaches AlarmReceiver, which starts HdmsgService; the service polls. */
	private ServiceController<HdmsgService> alarmFires() throws Exception {
		// Arms the repeating poll; the interval check below pins it at 10 * 60 * 1000 = 600000 ms.
		CommonTool.handleHDMsgService(app);
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((android.app.AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
		assertEquals(10 * 60 * 1000, alarm.getIntervalMs());
		// Sending the PendingIntent only queues the broadcast; the idle after it runs the
		// receiver, and only then does the receiver's service start show up in
		// getNextStartedService.
		alarm.operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals(HdmsgService.class.getName(), start.getComponent().getClassName());
		// The controller is returned rather than the service so that callers can read getLastId
		// from it and destroy it before a second round.
		return Robolectric.buildService(HdmsgService.class, start).create().startCommand(0, 1);
	}

	@Test
	public void pollShowsEachNewMessageOnceByType() throws Exception {
		ServiceController<HdmsgService> service = alarmFires();
		// waitFor idles the looper between checks because the poll finishes off the main thread;
		// three notifications are expected from the served feed.
		UpdateServiceTest.waitFor(() -> shadowOf(nm).size() == 3);
		Notification download = shadowOf(nm).getNotification(20050719);
		assertEquals("旅游地图", extra(download, Notification.EXTRA_TITLE));
		assertEquals("新疆旅游离线地图，点击下载", extra(download, Notification.EXTRA_TEXT));
		// A type 1 message opens MessageSendActivity instead of a web page.
		assertEquals(MessageSendActivity.class.getName(), shadowOf(download.contentIntent).getSavedIntent().getComponent().getClassName());
		Intent web = shadowOf(shadowOf(nm).getNotification(20050720).contentIntent).getSavedIntent();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://www1.portal.example/zhuanti/kanasi", web.getDataString());
		assertEquals("百科公告", extra(shadowOf(nm).getNotification(20050721), Notification.EXTRA_TITLE));
		// A message with no action gets no content intent, so tapping it does nothing.
		assertNull(shadowOf(nm).getNotification(20050721).contentIntent); // information only
		// The service keeps the highest id it has shown (13 here), so the next poll can skip
		// messages it already showed.
		UpdateServiceTest.waitFor(() -> service.get().getLastId() == 13); // the last shown id is kept for the next poll
		service.destroy();

		// Clearing the first round's notifications means the size check below counts only what the
		// second poll posts.
		nm.cancelAll();
		ServiceController<HdmsgService> again = alarmFires();
		UpdateServiceTest.waitFor(() -> again.get().getLastId() == 13);
		// The lastId wait can pass before a late notification is posted, so the sleep and idle
		// give the second poll time to post anything before zero is asserted.
		Thread.sleep(1500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, shadowOf(nm).size()); // nothing new
	}

	@Test
	public void downloadMessageConfirmedDownloadsAndInstalls() throws Exception {
		// DownLoadService writes to external storage, so storage must be mounted here; the third
		// test shows the refusal when it is not.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		alarmFires();
		UpdateServiceTest.waitFor(() -> shadowOf(nm).size() == 3);
		// The tap intent carries the notification id and the Advertising extra that
		// MessageSendActivity needs.
		Intent tap = shadowOf(shadowOf(nm).getNotification(20050719).contentIntent).getSavedIntent();
		MessageSendActivity msg = Robolectric.buildActivity(MessageSendActivity.class, tap).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// Opening the message cancels its notification.
		assertNull(shadowOf(nm).getNotification(20050719)); // read: cleared
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("旅游地图", shadowOf(d).getTitle().toString());
		// Confirming closes the screen and starts DownLoadService with the Advertising passed as
		// the serializable extra "advertising".
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // 确认下载
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(msg.isFinishing());
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals(DownLoadService.class.getName(), start.getComponent().getClassName());
		assertEquals("com.example.lvyou", ((Advertising) start.getSerializableExtra("advertising")).packagename);

		// DownLoadService posts its own progress notification under 20060718, separate from the id
		// of the message that led to it.
		DownLoadService download = Robolectric.buildService(DownLoadService.class, start).create().startCommand(0, 1).get();
		assertEquals("旅游地图", extra(shadowOf(nm).getNotification(20060718), Notification.EXTRA_TITLE));
		UpdateServiceTest.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals("旅游地图.apk", new File(install.getData().getPath()).getName());
		// Equal length with the served APK shows that the whole file was written before the
		// installer intent was sent.
		assertEquals(new File("stubs/data/services_apk/lvyou.apk").length(), new File(install.getData().getPath()).length());
		assertNull(shadowOf(nm).getNotification(20060718));
		assertTrue(shadowOf(download).isStoppedBySelf()); // the download over, the service ends
	}

	@Test
	public void cancelClosesAndNoSdCardRefusesDownload() throws Exception {
		// The type 1 Advertising is built by hand so that the dialog and the service can be tested
		// without a poll.
		Advertising ad = new Advertising();
		ad.title = "旅游地图";
		ad.message = "新疆旅游离线地图，点击下载";
		ad.type = 1;
		ad.action = "http://www1.knowledge-site.example/apk/lvyou.apk";
		MessageSendActivity msg = Robolectric.buildActivity(MessageSendActivity.class,
				new Intent(app, MessageSendActivity.class).putExtra("notificationID", 20050719).putExtra("advertising", ad)).setup().get();
		// In this dialog the neutral button is cancel; it closes the screen and starts no service.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick(); // 取消
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(msg.isFinishing());
		assertNull(shadowOf(app).getNextStartedService());

		// External storage is not set mounted in this test, so the service shows the toast below
		// and posts no progress notification.
		Robolectric.buildService(DownLoadService.class, new Intent(app, DownLoadService.class).putExtra("advertising", ad)).create().startCommand(0, 1);
		assertEquals("没有检测到sd卡，无法下载", ShadowToast.getTextOfLatestToast());
		assertEquals(0, shadowOf(nm).size());
	}
}
