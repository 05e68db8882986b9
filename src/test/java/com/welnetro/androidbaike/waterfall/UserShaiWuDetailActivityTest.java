/*
 * Opens the item detail screen with uid and msgid extras and checks known items against the
 * server. It covers texts, time, the price bar, going shopping, likes, saving, the type popup that
 * opens the owner's list, and deletion by the owner. favList reads a user's liked list straight
 * from the HTTP API to see whose list a like landed in. hasItem scans a waterfall's FlowViews for
 * a msgid, so the delete test can watch the feed reload without the item.
 */
package com.welnetro.androidbaike.waterfall;

import static com.welnetro.androidbaike.waterfall.ShaiwuTestSupport.chooseType;
import static com.welnetro.androidbaike.waterfall.ShaiwuTestSupport.next;
import static com.welnetro.androidbaike.waterfall.ShaiwuTestSupport.text;
import static com.welnetro.androidbaike.waterfall.ShaiwuTestSupport.user;
import static com.welnetro.androidbaike.waterfall.ShaiwuTestSupport.waitFor;
import static com.welnetro.androidbaike.waterfall.ShaiwuTestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.View;

import com.vallavex.xinjiang.R;
import com.welnetro.androidbaike.activity.GoShoppingActivity;
import com.welnetro.androidbaike.activity.MyShaiwuListActivity;
import com.welnetro.androidbaike.activity.SiteArticleViewActivity;
import com.welnetro.androidbaike.model.AppParcelable;
import com.welnetro.androidbaike.model.Article;

import java.io.File;
import java.net.URL;
import java.util.Scanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** One item: picture, texts, counts, price bar, go shopping, like, save, the owner's list; delete by the owner. */
@RunWith(RobolectricTestRunner.class)
public class UserShaiWuDetailActivityTest {

	/**
	 * Both extras are strings here, unlike the long user_id the list screens use.
	 */
	static UserShaiWuDetailActivity open(String uid, String msgid) {
		return Robolectric.buildActivity(UserShaiWuDetailActivity.class,
				new Intent().putExtra("uid", uid).putExtra("msgid", msgid)).setup().get();
	}

	/**
	 * The \A delimiter matches only the start of input, so next() returns the whole response;
	 * try-with-resources closes the stream.
	 */
	static String favList(String uid) throws Exception {
		try (Scanner in = new Scanner(new URL("http://api.knowledge-site.example/api.php?m=shaiwu&a=userlist&type=fav&page=1&count=50&uid="
				+ uid).openStream(), "UTF-8")) {
			return in.useDelimiter("\\A").next();
		}
	}

	@Test
	public void showsItemAndItsActions() throws Exception {
		user("1001");
		UserShaiWuDetailActivity a = open("1002", "2");
		// The nick arrives after the asynchronous load, so waiting on it means the other fields
		// are filled too.
		waitFor(() -> "买买提".equals(text(a, R.id.txtUserNick_detail)));
		assertEquals("和田玉籽料小挂件，朋友送的", text(a, R.id.txtShaiwuDesc_detail));
		// The time text carries a leading space.
		assertEquals(" 2013-05-03 10:14", text(a, R.id.txtShaiwuPubTime_detail));
		assertEquals("TA上传的", text(a, R.id.txtShaiwuType));
		// Viewer 1001 is not the owner 1002, so the delete button is hidden.
		assertEquals(View.GONE, a.findViewById(R.id.b_shaiwudetail_pop3).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.detail_price_linearlayout).getVisibility());
		assertEquals("￥380元", text(a, R.id.detail_price_tip));
		// Both the price tip and pop2 open the shop page for this item.
		a.findViewById(R.id.detail_price_tip).performClick();
		Intent shop = shadowOf(a).getNextStartedActivity();
		assertEquals(GoShoppingActivity.class.getName(), shop.getComponent().getClassName());
		assertEquals("http://www1.portal.example/shop/hetianyu.html", shop.getStringExtra("url"));
		a.findViewById(R.id.b_shaiwudetail_pop2).performClick();
		assertEquals(GoShoppingActivity.class.getName(), next(a));

		// Read before liking, so the assert after it checks an increase of exactly one.
		int favs = Integer.parseInt(text(a, R.id.txtShaiwuStatFav_detail));
		a.findViewById(R.id.imgbtnFav_detail).performClick();
		waitForToast("喜欢成功");
		assertEquals(String.valueOf(favs + 1), text(a, R.id.txtShaiwuStatFav_detail));
		// the like is the logged-in user's: the item is in 1001's liked list, not in its owner's
		assertTrue(favList("1001").contains("\"msgid\": 2,"));
		assertFalse(favList("1002").contains("\"msgid\": 2,"));

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The save is clicked again on each round until the success toast appears.
		waitFor(() -> {
			a.findViewById(R.id.b_shaiwudetail_pop1).performClick();
			return ShadowToast.getTextOfLatestToast().startsWith("图片成功保存到: ");
		});
		// substring(9) drops the nine-character prefix "图片成功保存到: ", leaving the saved file's path.
		assertTrue(new File(ShadowToast.getTextOfLatestToast().substring(9)).length() > 0);

		// Choosing the share type opens the owner's list with type "share" and user_id 1002 as a
		// long, then finishes the detail screen.
		chooseType(a.findViewById(R.id.txtShaiwuType), R.id.txtTypeShare);
		Intent list = shadowOf(a).getNextStartedActivity();
		assertEquals(MyShaiwuListActivity.class.getName(), list.getComponent().getClassName());
		assertEquals("share", list.getStringExtra("type"));
		assertEquals(1002L, list.getLongExtra("user_id", 0));
		assertTrue(a.isFinishing());
	}

	@Test
	public void ownerDeletesAndTheFeedReloadsWithoutIt() {
		user("1002");
		// The feed is built first so the detail screen's back intent can be delivered to it with
		// newIntent.
		ActivityController<WaterFallActivity> feed = Robolectric.buildActivity(WaterFallActivity.class).setup();
		waitFor(() -> hasItem(feed.get(), "16"));

		UserShaiWuDetailActivity a = open("1002", "16");
		waitFor(() -> "地毯，和田手工的".equals(text(a, R.id.txtShaiwuDesc_detail)));
		// As owner, 1002 sees the "我上传的" title and the delete button.
		assertEquals("我上传的", text(a, R.id.txtShaiwuType));
		assertEquals(View.VISIBLE, a.findViewById(R.id.b_shaiwudetail_pop3).getVisibility());
		a.findViewById(R.id.b_shaiwudetail_pop3).performClick();
		waitForToast("删除成功");
		Intent back = shadowOf(a).getNextStartedActivity();
		assertEquals(WaterFallActivity.class.getName(), back.getComponent().getClassName());
		// delete 1 tells the feed to reload after the removal.
		assertEquals(1, back.getIntExtra("delete", 0));
		assertTrue(a.isFinishing());

		feed.newIntent(back);
		// The feed must hold 15 pictures and no longer contain item 16.
		waitFor(() -> WaterFallActivityTest.pictures(feed.get()).size() == 15 && !hasItem(feed.get(), "16"));

		open("1002", "16");
		// Opening the deleted item again ends in the parse-failure toast.
		waitForToast("数据解析失败!");
	}

	@Test
	public void sourceLinkWithQueryOpensItsArticle() {
		// Logged out, the detail screen still loads and its source link still works.
		user(null);
		UserShaiWuDetailActivity a = open("1002", "18");
		waitFor(() -> "天池的照片，送给大家".equals(text(a, R.id.txtShaiwuDesc_detail)));
		a.findViewById(R.id.b_shaiwudetail_pop2).performClick();
		Intent art = shadowOf(a).getNextStartedActivity();
		assertEquals(SiteArticleViewActivity.class.getName(), art.getComponent().getClassName());
		// This item's source link carries a query, and pop2 opens article 103 in the in-app
		// article viewer.
		assertEquals(103, ((Article) ((AppParcelable) art.getParcelableExtra("ART_PARCELABLE")).getInfo()).art_id);
	}

	/**
	 * Compares each FlowView's msgid with the given one; an empty feed gives false.
	 */
	static boolean hasItem(WaterFallActivity a, String msgid) {
		for (FlowView v : WaterFallActivityTest.pictures(a)) {
			if (msgid.equals(v.getImageObject().getMsgid())) {
				return true;
			}
		}
		return false;
	}
}
