/*
 * Runs the third-party login flows end to end. LoginWithThirdParty starts OAuthActivity for a
 * result, and the web client of OAuthActivity reads the token or a denial from the callback URL.
 * The result is fed back with receiveResult. From there the login screen either logs a known user
 * in or opens CreateNewUserActivity, which can hand off to BindingUserActivity to bind an existing
 * account. Login state is read through the CommonTool "User" globals, which are cleared before
 * each test. Bound accounts are read from ThirdPartyDBManager by user id and list position. await
 * idles for up to 300 rounds of 50 ms.
 */
package com.welnetro.androidbaike.thirdparty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;

import com.vallavex.xinjiang.R;
import com.welnetro.androidbaike.activity.LoginWithThirdParty;
import com.welnetro.androidbaike.activity.MyShaiwuListActivity;
import com.welnetro.androidbaike.tool.CommonTool;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Login with a provider, a new account, binding an existing account, logout (against stubs/login.py). */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@Before
	public void loggedOut() {
		// Removing all four login keys makes every test start logged out.
		for (String key : new String[] { "hduser", "userId", "userIden", "userNick" }) {
			CommonTool.removeGlobal("User", key, RuntimeEnvironment.getApplication());
		}
	}

	private static String user(String key) {
		return CommonTool.getGlobal("User", key, RuntimeEnvironment.getApplication());
	}

	private static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertTrue(done.getAsBoolean());
	}

	/**
	 * Peeks first and consumes the intent only once it exists, so a slow background step does not
	 * return null.
	 */
	private static Intent awaitStarted(Activity a) throws InterruptedException {
		await(() -> shadowOf(a).peekNextStartedActivity() != null);
		return shadowOf(a).getNextStartedActivity();
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Sina entry → OAuthActivity loads the provider page; the callback's fragment hands the token back;
	 *  a user known by that uid is logged in, the provider's row is bound and the screen closes. */
	@Test
	public void knownUserLogsInWithSina() throws Exception {
		LoginWithThirdParty login = Robolectric.buildActivity(LoginWithThirdParty.class).setup().get();
		click(login, R.id.ib_sina_thirdparty);
		// The provider screen is started for a result, and the recorded intent is the key that
		// receiveResult matches below.
		ShadowActivity.IntentForResult start = shadowOf(login).getNextStartedActivityForResult();
		assertEquals(OAuthActivity.class.getName(), start.intent.getComponent().getClassName());

		OAuthActivity oauth = Robolectric.buildActivity(OAuthActivity.class, start.intent).setup().get();
		WebView wv = (WebView) oauth.findViewById(R.id.wv_oauth);
		assertTrue(shadowOf(wv).getLastLoadedUrl().startsWith("http://api.weibo.com/oauth2/authorize?client_id="));
		// The fragment carries the token, its lifetime in seconds and the uid.
		shadowOf(wv).getWebViewClient().onPageStarted(wv,
				"http://api.weibo.com/oauth2/default.html#access_token=sinatok&expires_in=604800&uid=1860001", null);
		assertTrue(oauth.isFinishing());
		// The token comes back in the result intent with RESULT_OK.
		assertEquals(Activity.RESULT_OK, shadowOf(oauth).getResultCode());

		// Robolectric does not deliver results by itself, so the result from OAuthActivity is
		// handed to the login screen here.
		shadowOf(login).receiveResult(start.intent, Activity.RESULT_OK, shadowOf(oauth).getResultIntent());
		await(login::isFinishing);
		assertEquals("1001", user("userId"));
		assertEquals("阿依古丽", user("userNick"));
		assertNotNull(user("hduser"));
		// Position 0 in the user's list is this provider's row; its token lifetime is the 604800
		// seconds from expires_in.
		ThirdPartyShowObject sina = ThirdPartyDBManager.getInstance(login).getInforDBList("1001").get(0);
		assertEquals("sinatok", sina.getAccess_token());
		assertEquals(1, sina.getBinding_state());
		assertEquals(604800, sina.getAccess_token_life());
	}

	/** A denial (Sina's error_code=21330, Renren's login_denied, QQ's error in the query) closes the page without a token. */
	@Test
	public void denialClosesWithoutToken() {
		// Each case pairs the callback page with the URL of a denied redirect to it. The last case
		// puts the error in the query after the callback URI.
		String[][] cases = {
				{ "http://api.weibo.com/oauth2/default.html",
						"http://api.weibo.com/oauth2/default.html?error=access_denied&error_code=21330" },
				{ "http://graph.renren.com/oauth/login_success.html",
						"http://graph.renren.com/oauth/login_success.html#error=login_denied&error_description=The+end-user+denied+logon." },
				{ LoginWithThirdParty.CALLBACK_URIS[1], LoginWithThirdParty.CALLBACK_URIS[1] + "&error=access_denied" } };
		for (String[] c : cases) {
			// All extras except the callback are the same in every case, so only the redirect URL
			// decides whether the page is read as a denial.
			Intent i = new Intent(RuntimeEnvironment.getApplication(), OAuthActivity.class)
					.putExtra("oauth_uri", "http://graph.renren.com/oauth/authorize").putExtra("client_id", "id")
					.putExtra("response_type", "token").putExtra("redirect_uri", c[0]).putExtra("callback_uri", c[0]);
			OAuthActivity oauth = Robolectric.buildActivity(OAuthActivity.class, i).setup().get();
			WebView wv = (WebView) oauth.findViewById(R.id.wv_oauth);
			shadowOf(wv).getWebViewClient().onPageStarted(wv, c[1], null);
			assertTrue(oauth.isFinishing());
			// A denial finishes with RESULT_CANCELED and no token.
			assertEquals(Activity.RESULT_CANCELED, shadowOf(oauth).getResultCode());
		}
	}

	/** A QQ id with no account → CreateNewUserActivity: empty, taken, then a free nickname makes the account. */
	@Test
	public void newUserMakesAccount() throws Exception {
		ActivityController<LoginWithThirdParty> ctl = Robolectric.buildActivity(LoginWithThirdParty.class).setup();
		LoginWithThirdParty login = ctl.get();
		click(login, R.id.ib_qq_thirdparty);
		ShadowActivity.IntentForResult start = shadowOf(login).getNextStartedActivityForResult();
		assertEquals("http://openapi.qzone.qq.com/oauth/show", start.intent.getStringExtra("oauth_uri"));
		// startActivityForResult is also recorded as a plain start; consuming it here lets
		// awaitStarted below see only the next screen.
		shadowOf(login).getNextStartedActivity(); // the OAuthActivity start
		// The result is built by hand; the uid qq-new-1 belongs to no account, so the login screen
		// opens account creation.
		shadowOf(login).receiveResult(start.intent, Activity.RESULT_OK, new Intent().putExtra("access_token", "qqtok")
				.putExtra("expires_in", "7776000").putExtra("uid", "qq-new-1")
				.putExtra("access_token_time", System.currentTimeMillis()));
		Intent create = awaitStarted(login);
		assertEquals(CreateNewUserActivity.class.getName(), create.getComponent().getClassName());

		CreateNewUserActivity c = Robolectric.buildActivity(CreateNewUserActivity.class, create).setup().get();
		click(c, R.id.login_button_create_newuser);
		// An empty nickname is refused at once, while a taken one needs the server's answer and is
		// awaited.
		assertEquals("请输入昵称", ShadowToast.getTextOfLatestToast());
		type(c, R.id.et_create_user_nickname, "买买提");
		click(c, R.id.login_button_create_newuser);
		await(() -> "昵称已存在，请重新填写".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(user("userId"));
		type(c, R.id.et_create_user_nickname, "戈壁胡杨");
		click(c, R.id.login_button_create_newuser);
		await(c::isFinishing);
		assertEquals("戈壁胡杨", user("userNick"));
		// Position 1 is this provider's row; it stores the token with binding_state 0.
		ThirdPartyShowObject qq = ThirdPartyDBManager.getInstance(c).getInforDBList(user("userId")).get(1);
		assertEquals("qqtok", qq.getAccess_token());
		assertEquals(0, qq.getBinding_state());
		// Once resumed, the login screen finishes because a user is now logged in.
		ctl.pause().resume();
		assertTrue(login.isFinishing());
	}

	/** 已有账号 → BindingUserActivity: empty fields, a wrong password (the server's message), then binding logs in. */
	@Test
	public void bindingExistingAccount() throws Exception {
		// The intent is built as the login screen would send it for a new uid, with pingtai_id 2.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), CreateNewUserActivity.class)
				.putExtra("uid", "rr-77").putExtra("connectType", "renren").putExtra("pingtai_id", "2")
				.putExtra("access_token", "rrtok").putExtra("access_token_time", "" + System.currentTimeMillis())
				.putExtra("expires_in", "2592000").putExtra("username", "").putExtra("userselfurl", "");
		ActivityController<CreateNewUserActivity> ctl = Robolectric.buildActivity(CreateNewUserActivity.class, i).setup();
		// The existing-account button forwards the provider uid to BindingUserActivity as
		// connectId.
		click(ctl.get(), R.id.register_button_create_newuser);
		Intent bind = shadowOf(ctl.get()).getNextStartedActivity();
		assertEquals("rr-77", bind.getStringExtra("connectId"));

		BindingUserActivity b = Robolectric.buildActivity(BindingUserActivity.class, bind).setup().get();
		click(b, R.id.login_button_binding_olduser);
		assertEquals("请输入邮箱和密码", ShadowToast.getTextOfLatestToast());
		type(b, R.id.binding_email_edittext, "tianshan@example.com");
		type(b, R.id.binding_pass_edittext, "wrong");
		click(b, R.id.login_button_binding_olduser);
		// A wrong password shows the server's message and leaves the screen open for another try.
		await(() -> "邮箱或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(b.isFinishing());
		type(b, R.id.binding_pass_edittext, "xuelian");
		click(b, R.id.login_button_binding_olduser);
		await(b::isFinishing);
		assertEquals("1003", user("userId"));
		// Position 2 is this provider's row, now bound to user 1003 with binding_state 1.
		ThirdPartyShowObject rr = ThirdPartyDBManager.getInstance(b).getInforDBList("1003").get(2);
		assertEquals("rrtok", rr.getAccess_token());
		assertEquals(1, rr.getBinding_state());
		// CreateNewUserActivity closes on resume once the binding has logged the user in.
		ctl.pause().resume();
		assertTrue(ctl.get().isFinishing());
	}

	/** Menu 我 while logged in: 否 keeps the login; 是 logs out and closes the user's photo screen. */
	@Test
	public void logoutFromMenu() throws Exception {
		// Sets the login globals directly, with no login flow.
		CommonTool.setGlobal("User", "userId", "1002", RuntimeEnvironment.getApplication());
		CommonTool.setGlobal("User", "hduser", "h", RuntimeEnvironment.getApplication());
		MyShaiwuListActivity a = Robolectric.buildActivity(MyShaiwuListActivity.class).setup().get();
		GridView menu = (GridView) a.findViewById(R.id.gridviewMenu);

		// Menu position 4 is the 我 entry, which asks for a logout while a user is logged in.
		menu.getAdapter().getView(4, null, menu).findViewById(R.id.menu_img).performClick();
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定退出当前登录账号？", shadowOf(dlg).getMessage().toString());
		// In this dialog the neutral button is 否; it closes the dialog and changes nothing.
		dlg.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("1002", user("userId"));
		assertFalse(a.isFinishing());

		menu.getAdapter().getView(4, null, menu).findViewById(R.id.menu_img).performClick();
		// The positive button is 是: it removes userId and hduser and closes the screen.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(user("userId"));
		assertNull(user("hduser"));
		assertTrue(a.isFinishing());
	}
}
