/*
 * Exercises the share screen together with the per-user accounts table in ThirdPartyDBManager, the
 * "User" login globals in CommonTool and the BlogAuthorization sign-in page. Before each test the
 * manager's singleton is reset and user 1001 is logged in. share builds the launch intent, row
 * reads one account from the table, and rowName and clickRow act on fresh views from the account
 * list's adapter. The tests bind an account and post with it, refuse denied and extra-less
 * launches, check text and picture handling, and send one photo to several accounts. await idles
 * the main looper for up to 200 rounds of 50 ms, about 10 seconds, and then asserts.
 */
package com.welnetro.androidbaike.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.vallavex.xinjiang.R;
import com.welnetro.androidbaike.activity.LoginWithThirdParty;
import com.welnetro.androidbaike.thirdparty.ThirdPartyBindingObject;
import com.welnetro.androidbaike.thirdparty.ThirdPartyDBManager;
import com.welnetro.androidbaike.thirdparty.ThirdPartyShowObject;
import com.welnetro.androidbaike.tool.CommonTool;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Random;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The share screen, its weibo accounts and binding one (stubs/share.py, stubs/login.py's Sina sign-in page). */
@RunWith(RobolectricTestRunner.class)
public class SiteArticleShareActivityTest {
	private static final String USER = "1001";
	private Context app;

	@Before
	public void loggedInWithFreshAccounts() throws Exception {
		// the manager is a singleton holding the first test's context (and so its database)
		Field single = ThirdPartyDBManager.class.getDeclaredField("DBManager");
		// setAccessible lets the static field be written whatever its declared access. Setting it
		// to null makes the next getInstance build a manager on this test's application.
		single.setAccessible(true);
		single.set(null, null);
		app = RuntimeEnvironment.getApplication();
		// hduser and userId together are what the screen and the table lookups treat as the
		// logged-in user.
		CommonTool.setGlobal("User", "hduser", "h1001", app);
		CommonTool.setGlobal("User", "userId", USER, app);
	}

	private static void await(BooleanSupplier done) throws InterruptedException {
		// The condition is checked before each idle, so a condition that is already true costs no
		// sleep; if it is still false after 200 rounds the final assertTrue fails.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertTrue(done.getAsBoolean());
	}

	private static Intent share(int type, String content, String imgurl, String msgid) {
		// picok is derived from the image URL, so a null imgurl always means no picture.
		return new Intent(RuntimeEnvironment.getApplication(), SiteArticleShareActivity.class).putExtra("type", type)
				.putExtra("content", content).putExtra("imgurl", imgurl).putExtra("picok", imgurl != null)
				.putExtra("msgid", msgid);
	}

	private ThirdPartyShowObject row(int id) {
		// Scans the user's rows for the provider id and returns null when none matches, so callers
		// chaining a getter would throw.
		for (ThirdPartyShowObject o : ThirdPartyDBManager.getInstance(app).getInforDBList(USER)) {
			if (o.getId() == id) {
				return o;
			}
		}
		return null;
	}

	private static TextView rowName(ListView lv, int position) {
		// A null convertView makes the adapter inflate a new row each call, so it shows the
		// adapter's current data but is not the view on screen.
		return (TextView) lv.getAdapter().getView(position, null, lv).findViewById(R.id.mblog_count_name);
	}

	private static void clickRow(ListView lv, int position) {
		// The click goes to the row's sharetoitem child, where the listener is set.
		lv.getAdapter().getView(position, null, lv).findViewById(R.id.sharetoitem).performClick();
	}

	/** An article share with no account bound: the text and its counter, the bind tip, the four accounts;
	 *  Sina is bound through its sign-in page and the notice screen, then shows enabled, and its notice is posted;
	 *  then the article goes out with a comment typed before it. */
	@Test
	public void bindsAnAccountFromTheShareScreen() throws Exception {
		ActivityController<SiteArticleShareActivity> c = Robolectric.buildActivity(SiteArticleShareActivity.class,
				share(0, "@新疆百科：【天山】天山是山系。http://xinjiang.vallavex.com/article-101.html", null, null)).setup();
		SiteArticleShareActivity a = c.get();
		// The text is captured as the screen shows it, because the last step sends it again with a
		// comment typed in front.
		String article = ((EditText) a.findViewById(R.id.ui_forward_input)).getText().toString();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog tip = ShadowAlertDialog.getLatestAlertDialog();
		// No account is bound yet, so the screen opens with a tip dialog asking for one to be
		// bound first.
		assertEquals("请先绑定微博后再分享", shadowOf(tip).getMessage().toString());
		EditText input = (EditText) a.findViewById(R.id.ui_forward_input);
		TextView count = (TextView) a.findViewById(R.id.ui_forward_words_count);
		// The counter shows the characters left out of 140.
		assertEquals((140 - input.length()) + "/140", count.getText().toString());
		// Typing 150 characters leaves 140 in the field, so the field enforces the limit and the
		// counter reads 0/140.
		input.setText(new String(new char[150]).replace('\0', '字'));
		assertEquals(140, input.length());
		assertEquals("0/140", count.getText().toString());

		ListView lv = (ListView) a.findViewById(R.id.lv_mblog_count);
		assertEquals(4, lv.getAdapter().getCount());
		assertEquals("新浪微博（未绑定）", rowName(lv, 0).getText().toString());
		clickRow(lv, 0);
		Intent auth = shadowOf(a).getNextStartedActivity();
		assertEquals(BlogAuthorization.class.getName(), auth.getComponent().getClassName());

		BlogAuthorization ba = Robolectric.buildActivity(BlogAuthorization.class, auth).setup().get();
		WebView wv = (WebView) ba.findViewById(R.id.wv_oauth);
		assertTrue(shadowOf(wv).getLastLoadedUrl().startsWith("http://api.weibo.com/oauth2/authorize?client_id="));
		// The redirect to the callback page carries the token, its lifetime and the uid in the
		// fragment; the page reads them and passes them on to the notice screen.
		shadowOf(wv).getWebViewClient().onPageStarted(wv,
				"http://api.weibo.com/oauth2/default.html#access_token=sinatok&expires_in=604800&uid=1860001", null);
		assertTrue(ba.isFinishing());
		Intent notice = shadowOf(ba).getNextStartedActivity();
		// The notice screen finishes the binding in the background and shows "绑定成功" when it is
		// done.
		BlogNaticeActivity n = Robolectric.buildActivity(BlogNaticeActivity.class, notice).setup().get();
		await(() -> "绑定成功".equals(ShadowToast.getTextOfLatestToast()));
		// Row 0 now holds the token and takes its username from the uid, with both binding_state
		// and be_used set to 1.
		ThirdPartyShowObject sina = row(0);
		assertEquals("sinatok", sina.getAccess_token());
		assertEquals("1860001", sina.getUsername());
		assertEquals(1, sina.getBinding_state());
		assertEquals(1, sina.getBe_used());

		// Pausing and resuming reloads the list, so row 0 loses the not-bound suffix.
		c.pause().resume();
		assertEquals("新浪微博", rowName(lv, 0).getText().toString());
		n.findViewById(R.id.b_blognatice_share).performClick();
		await(n::isFinishing);
		assertEquals("分享新浪微博成功", ShadowToast.getTextOfLatestToast());

		// Only one account is enabled, so the send below must add exactly one toast.
		int toasts = ShadowToast.shownToastCount();
		input.setText(new String(new char[82]).replace('\0', '评') + article);
		a.findViewById(R.id.fl_title_right).performClick();
		await(a::isFinishing);
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
		assertEquals("分享新浪微博成功", ShadowToast.getTextOfLatestToast());
	}

	/** A denial on the provider's page binds nothing. */
	@Test
	public void deniedBindingBindsNothing() {
		// Index 0 of LoginWithThirdParty's URI arrays goes with type 0, the same provider as row
		// 0.
		Intent auth = new Intent(app, BlogAuthorization.class).putExtra("type", 0)
				.putExtra("oauth_uri", LoginWithThirdParty.OAUTH_URIS[0])
				.putExtra("callback_uri", LoginWithThirdParty.CALLBACK_URIS[0]);
		BlogAuthorization ba = Robolectric.buildActivity(BlogAuthorization.class, auth).setup().get();
		WebView wv = (WebView) ba.findViewById(R.id.wv_oauth);
		shadowOf(wv).getWebViewClient().onPageStarted(wv,
				"http://api.weibo.com/oauth2/default.html?error=access_denied&error_code=21330", null);
		assertTrue(ba.isFinishing());
		// No started activity means no notice screen, so nothing is bound.
		assertNull(shadowOf(ba).getNextStartedActivity());

		// 腾讯微博 puts its error in the query, with no fragment
		auth = new Intent(app, BlogAuthorization.class).putExtra("type", 3)
				.putExtra("oauth_uri", LoginWithThirdParty.OAUTH_URIS[3])
				.putExtra("callback_uri", LoginWithThirdParty.CALLBACK_URIS[3]);
		ba = Robolectric.buildActivity(BlogAuthorization.class, auth).setup().get();
		wv = (WebView) ba.findViewById(R.id.wv_oauth);
		shadowOf(wv).getWebViewClient().onPageStarted(wv,
				"http://open.t.qq.com/cgi-bin/oauth2/default.html?error=access_denied", null);
		assertTrue(ba.isFinishing());
		assertNull(shadowOf(ba).getNextStartedActivity());
	}

	/** Opened with no extras, the share screen and the sign-in page show their tip and close (the platform then
	 *  destroys them without resuming). */
	@Test
	public void openedWithoutExtrasCloses() {
		// Only create runs: the screen finishes inside onCreate, and the destroy that follows
		// skips start and resume, as the platform would.
		ActivityController<SiteArticleShareActivity> share = Robolectric.buildActivity(SiteArticleShareActivity.class,
				new Intent(app, SiteArticleShareActivity.class)).create();
		assertEquals("界面跳转失败", ShadowToast.getTextOfLatestToast());
		assertTrue(share.get().isFinishing());
		share.destroy();
		ActivityController<BlogAuthorization> auth = Robolectric.buildActivity(BlogAuthorization.class,
				new Intent(app, BlogAuthorization.class)).create();
		assertEquals("界面跳转失败，请重新授权", ShadowToast.getTextOfLatestToast());
		assertTrue(auth.get().isFinishing());
		auth.destroy();
	}

	/** Text without a link that is just over the link-shortening length is shown whole. */
	@Test
	public void shortTextWithoutLinkShownWhole() {
		// 138 characters with no link; the field must show them all, unchanged.
		String text = new String(new char[138]).replace('\0', '雪');
		SiteArticleShareActivity a = Robolectric.buildActivity(SiteArticleShareActivity.class,
				share(0, text, null, null)).setup().get();
		assertEquals(text, ((EditText) a.findViewById(R.id.ui_forward_input)).getText().toString());
	}

	/** A large picture from the gallery with no SD card for the compression file: shown as it is. */
	@Test
	public void largePictureWithoutSdCardShown() throws Exception {
		// The temporary directory holds the picture and, below, the path given as external
		// storage.
		File dir = Files.createTempDirectory("gallery").toFile();
		File photo = new File(dir, "photo.png");
		dir.deleteOnExit();
		photo.deleteOnExit();
		// Random pixels from a fixed seed compress poorly, so the PNG comes out over 300 * 1024 =
		// 307200 bytes, which the check after it confirms.
		BufferedImage img = new BufferedImage(600, 600, BufferedImage.TYPE_INT_RGB);
		Random r = new Random(1);
		for (int x = 0; x < 600; x++) {
			for (int y = 0; y < 600; y++) {
				img.setRGB(x, y, r.nextInt());
			}
		}
		ImageIO.write(img, "png", photo);
		assertTrue(photo.length() > 300 * 1024);
		ShadowEnvironment.setExternalStorageDirectory(new File(dir, "sdcard").toPath());
		// With storage removed there is nowhere to write a compressed copy, so the screen has to
		// show the original.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		SiteArticleShareActivity a = Robolectric.buildActivity(SiteArticleShareActivity.class,
				new Intent(app, SiteArticleShareActivity.class).putExtra("type", 2).putExtra("content", "")
						.putExtra("filepath", photo.getPath())).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		ImageView pic = (ImageView) a.findViewById(R.id.iv_send_pic);
		// A width of 600 shows that the picture was decoded at full size and not scaled.
		assertEquals(600, ((BitmapDrawable) pic.getDrawable()).getBitmap().getWidth());
	}

	/** A photo share: recorded on the site, posted to each enabled account (a bad token fails, a disabled one is
	 *  skipped), one toast each; the screen closes when all are done. Logged out, send asks for login. */
	@Test
	public void sendsToTheSiteAndEachEnabledAccount() throws Exception {
		ThirdPartyDBManager db = ThirdPartyDBManager.getInstance(app);
		// insertBasic creates the user's rows before the bindings below update them.
		db.insertBasic(USER);
		long now = System.currentTimeMillis();
		db.updateBindingDBItem(new ThirdPartyBindingObject(0, "sinatok", now, 604800, "s", "", "1860001"), USER);
		db.updateBindingDBItem(new ThirdPartyBindingObject(3, "qqtok", now, 604800, "t", "", "OPENID1"), USER);
		// The id 4 account is bound with an empty token; the send to it must fail.
		db.updateBindingDBItem(new ThirdPartyBindingObject(4, "", now, 604800, "w", "", "w"), USER);
		SiteArticleShareActivity a = Robolectric.buildActivity(SiteArticleShareActivity.class,
				share(1, "【雪山】山顶的雪", "http://att.welnetro.com/img/article_101_1_b.png", "3")).setup().get();
		ListView lv = (ListView) a.findViewById(R.id.lv_mblog_count);
		// List position 2 is the id 3 account, and the click turns it off (be_used 0), so it is
		// skipped when sending.
		clickRow(lv, 2);
		assertEquals(0, row(3).getBe_used());

		// With userId removed the user counts as logged out: send shows a toast and opens
		// LoginWithThirdParty instead of sharing.
		CommonTool.removeGlobal("User", "userId", app);
		a.findViewById(R.id.fl_title_right).performClick();
		assertEquals("请先登录再进行此操作", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginWithThirdParty.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		CommonTool.setGlobal("User", "userId", USER, app);
		a.findViewById(R.id.fl_title_right).performClick();
		// With the user logged in again, the send records the share on the site, succeeds for id
		// 0, fails for id 4 and skips the disabled id 3; the screen closes once all of them have
		// answered.
		await(a::isFinishing);
		assertTrue(ShadowToast.showedToast("分享成功"));
		assertTrue(ShadowToast.showedToast("分享新浪微博成功"));
		assertTrue(ShadowToast.showedToast("分享网易微博失败"));
		assertFalse(ShadowToast.showedToast("分享腾讯微博成功"));
	}
}
