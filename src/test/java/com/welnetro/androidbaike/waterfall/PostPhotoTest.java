/*
 * Posts a photo from the user's own list and follows it to the end: the camera dialog, the picker
 * request, its result, the share screen of type 2, sending, and either a refreshed list or a
 * failure toast. The @Before step clears the third-party DB singleton, mounts storage, signs in as
 * 1001, opens the list and waits for items. pickAndSend holds the shared steps up to sending and
 * returns the share screen so each test can check its outcome.
 */
package com.welnetro.androidbaike.waterfall;

import static com.welnetro.androidbaike.waterfall.ShaiwuTestSupport.user;
import static com.welnetro.androidbaike.waterfall.ShaiwuTestSupport.waitFor;
import static com.welnetro.androidbaike.waterfall.ShaiwuTestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;

import com.vallavex.xinjiang.R;
import com.welnetro.androidbaike.activity.MyShaiwuListActivity;
import com.welnetro.androidbaike.model.ShaiwuMsg;
import com.welnetro.androidbaike.share.SiteArticleShareActivity;
import com.welnetro.androidbaike.thirdparty.ThirdPartyDBManager;
import com.welnetro.androidbaike.tool.CommonTool;
import com.welnetro.androidbaike.view.PullToRefreshListView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** 晒一晒: camera or gallery from the list, the share screen (type 2), upload, save, the list refreshed. */
@RunWith(RobolectricTestRunner.class)
public class PostPhotoTest {
	/**
	 * Kept as a controller so newIntent can later deliver the share screen's refresh intent to
	 * this same list.
	 */
	private ActivityController<MyShaiwuListActivity> list;

	static List<ShaiwuMsg> items(MyShaiwuListActivity a) {
		return ShaiwuTestSupport.items(((PullToRefreshListView) a.findViewById(R.id.listviewShaiwuList)).getRefreshableView());
	}

	@Before
	public void signedInOnMyList() throws Exception {
		Field single = ThirdPartyDBManager.class.getDeclaredField("DBManager"); // a singleton of the first context
		single.setAccessible(true);
		// Clearing the static through reflection makes the next use create the instance again for
		// this test's application.
		single.set(null, null);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		user("1001");
		list = Robolectric.buildActivity(MyShaiwuListActivity.class).setup();
		waitFor(() -> items(list.get()).size() > 0);
		CommonTool.setGlobal("model", "modeltype", "0", list.get());
	}

	/** Taps 晒一晒 then a button of CameraDialog; checks what it asks for; answers the picker; sends text from the share screen. */
	private SiteArticleShareActivity pickAndSend(int button, int requestCode, Uri from, Intent picked, String text) {
		list.get().findViewById(R.id.imgbtnCamera).performClick();
		// The latest dialog is the camera dialog; the button id picks the camera or the gallery.
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
		ShadowActivity sa = shadowOf(list.get());
		ShadowActivity.IntentForResult asked = sa.getNextStartedActivityForResult();
		// The tests pass 10000 with EXTERNAL_CONTENT_URI for the gallery and 10001 with no data
		// for the camera.
		assertEquals(requestCode, asked.requestCode);
		assertEquals(from, asked.intent.getData());
		// receiveResult calls the list's onActivityResult with the picked data, which then starts
		// the share screen.
		sa.receiveResult(asked.intent, Activity.RESULT_OK, picked);
		Intent share = sa.getNextStartedActivity();
		assertEquals(SiteArticleShareActivity.class.getName(), share.getComponent().getClassName());
		assertEquals(2, share.getIntExtra("type", 0));
		SiteArticleShareActivity s = Robolectric.buildActivity(SiteArticleShareActivity.class, share).setup().get();
		((EditText) s.findViewById(R.id.ui_forward_input)).setText(text);
		// The title-bar right button sends the text together with the picked picture.
		s.findViewById(R.id.fl_title_right).performClick();
		return s;
	}

	@Test
	public void photoTakenIsUploadedSavedAndShownFirst() {
		// A 120 by 90 red bitmap in the "data" extra has the shape of a camera thumbnail result.
		Bitmap photo = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.RED);
		// The nanoTime suffix makes the text unique, so the wait below cannot match an item left
		// by an earlier run.
		String text = "刚拍的葡萄架" + System.nanoTime();
		SiteArticleShareActivity s = pickAndSend(R.id.ib_dialog_camera, 10001, null, new Intent().putExtra("data", photo), text);
		waitFor(s::isFinishing);
		assertTrue(ShadowToast.showedToast("分享成功"));
		Intent back = shadowOf(s).getNextStartedActivity();
		assertEquals(MyShaiwuListActivity.class.getName(), back.getComponent().getClassName());
		assertEquals(1, back.getIntExtra("is_refresh", 0));

		// newIntent hands is_refresh to the open list, which reloads; the new item must come first
		// with this user's uid.
		list.newIntent(back);
		waitFor(() -> text.equals(items(list.get()).get(0).desc));
		ShaiwuMsg mine = items(list.get()).get(0);
		assertEquals(1001L, mine.uid);
		assertTrue(mine.shaiwu_pic_url, mine.shaiwu_pic_url.contains("/upload/"));
	}

	@Test
	public void aPickedFileTheSiteRefusesFailsTheShare() throws Exception {
		// A .jpg name with plain text inside, which the site refuses as a picture.
		File notAPicture = new File(Environment.getExternalStorageDirectory(), "note.jpg");
		FileOutputStream out = new FileOutputStream(notAPicture);
		out.write("not a picture".getBytes("UTF-8"));
		out.close();
		SiteArticleShareActivity s = pickAndSend(R.id.ib_dialog_gallery, 10000, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new Intent().setData(Uri.fromFile(notAPicture)), "相册里的一张");
		waitForToast("分享失败");
		// On failure the share screen stays open and no success toast was shown.
		assertTrue(!s.isFinishing() && !ShadowToast.showedToast("分享成功"));
	}

	@Test
	public void aPhotoTheCardCannotStoreStillOpensTheShareThatFails() throws Exception {
		File dcim = new File(Environment.getExternalStorageDirectory(), "DCIM");
		dcim.mkdirs();
		new File(dcim, "Camera").createNewFile(); // a file where the camera folder goes: the photo can't be written
		// The camera path still reaches the share screen; only the upload fails.
		SiteArticleShareActivity s = pickAndSend(R.id.ib_dialog_camera, 10001, null,
				new Intent().putExtra("data", Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888)), "没存下的一张");
		waitForToast("分享失败");
		assertTrue(!s.isFinishing() && !ShadowToast.showedToast("分享成功"));
	}
}
