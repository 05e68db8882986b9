/*
 * Tests the item list screen as users 1001 to 1003 against known server items, identified by msgid
 * (1, 2, 3, 5, 7, 9, 11, 13) and owner uid. open fills the fields c, a, ptr and lv, and waits for
 * a loaded, settled list; every test except the logged-out one calls it first. row builds a fresh
 * row view through the adapter, and clicks on it reach the activity's handlers. Paging uses drag,
 * type changes use the popup helper, and started screens are read from the shadow activity.
 */
package com.welnetro.androidbaike.waterfall;

import static com.welnetro.androidbaike.waterfall.ShaiwuTestSupport.chooseType;
import static com.welnetro.androidbaike.waterfall.ShaiwuTestSupport.drag;
import static com.welnetro.androidbaike.waterfall.ShaiwuTestSupport.row;
import static com.welnetro.androidbaike.waterfall.ShaiwuTestSupport.next;
import static com.welnetro.androidbaike.waterfall.ShaiwuTestSupport.text;
import static com.welnetro.androidbaike.waterfall.ShaiwuTestSupport.user;
import static com.welnetro.androidbaike.waterfall.ShaiwuTestSupport.waitFor;
import static com.welnetro.androidbaike.waterfall.ShaiwuTestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;

import com.vallavex.xinjiang.R;
import com.welnetro.androidbaike.activity.GoShoppingActivity;
import com.welnetro.androidbaike.activity.LoginWithThirdParty;
import com.welnetro.androidbaike.activity.MyShaiwuListActivity;
import com.welnetro.androidbaike.activity.SiteArticleViewActivity;
import com.welnetro.androidbaike.activity.WaterFallNomalActivity;
import com.welnetro.androidbaike.model.AppParcelable;
import com.welnetro.androidbaike.model.Article;
import com.welnetro.androidbaike.model.ShaiwuMsg;
import com.welnetro.androidbaike.tool.CommonTool;
import com.welnetro.androidbaike.view.PullToRefreshListView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** A user's items as a list: login, mine or Ta's, by type, paging, bottom buttons, card actions, delete, leaving. */
@RunWith(RobolectricTestRunner.class)
public class MyShaiwuListActivityTest {

	/**
	 * These are set by open; JUnit makes a new instance for each test, so they never carry over
	 * between tests.
	 */
	private ActivityController<MyShaiwuListActivity> c;
	private MyShaiwuListActivity a;
	private PullToRefreshListView ptr;
	private ListView lv;

	/**
	 * Blocks until the first page is in the adapter and no refresh is running, because assertions
	 * on an earlier list would see no rows; waitFor fails after its 300 rounds.
	 */
	private void open(Intent i) {
		c = Robolectric.buildActivity(MyShaiwuListActivity.class, i).setup();
		a = c.get();
		ptr = (PullToRefreshListView) a.findViewById(R.id.listviewShaiwuList);
		lv = ptr.getRefreshableView();
		waitFor(() -> lv.getAdapter().getCount() > 0 && !ptr.isRefreshing());
	}

	/**
	 * Returns true for an empty list as well, since no item can disagree.
	 */
	private boolean allOf(long uid) {
		for (ShaiwuMsg m : ShaiwuTestSupport.items(lv)) {
			if (m.uid != uid) {
				return false;
			}
		}
		return true;
	}

	@Test
	public void loggedOutOpensLogin() {
		// Clears userId and hduser, so the screen sees no login.
		user(null);
		MyShaiwuListActivity a = Robolectric.buildActivity(MyShaiwuListActivity.class).setup().get();
		assertEquals("请先登录才能查看您的分享列表", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginWithThirdParty.class.getName(), next(a));
		assertTrue(a.isFinishing());
	}

	@Test
	public void mineAndTaByTypePagesButtonsAndModeSwitch() {
		user("1001");
		// User 1003 has no items, so the screen shows its tip layout instead of rows.
		MyShaiwuListActivity none = Robolectric.buildActivity(MyShaiwuListActivity.class,
				new Intent().putExtra("user_id", 1003L)).setup().get();
		waitFor(() -> none.findViewById(R.id.layoutShaiwuTip).getVisibility() == View.VISIBLE);
		// Viewer 1001 opening user 1002's list gets the "Ta" title, and every row belongs to 1002.
		open(new Intent().putExtra("user_id", 1002L));
		assertEquals("Ta上传的", text(a, R.id.txtShaiwuType));
		assertTrue(allOf(1002));

		// This button switches to the viewer's own list; the wait also needs the refresh to have
		// ended.
		a.findViewById(R.id.imgbtnNewList).performClick();
		waitFor(() -> allOf(1001) && !ptr.isRefreshing());
		assertEquals("我上传的", text(a, R.id.txtShaiwuType));
		// A drag up past the end asks for the next page; this user has a single page, so the toast
		// says there is no more.
		drag(ptr, true);
		waitForToast("没有更多了!");

		chooseType(a.findViewById(R.id.ll_shaiwu_popup), R.id.txtTypeFav);
		// After switching to liked items, item 2 must appear and item 1 be gone; row returns null
		// for items not in the adapter.
		waitFor(() -> row(lv, 2) != null && row(lv, 1) == null);
		assertEquals("我喜欢的", text(a, R.id.txtShaiwuType));
		chooseType(a.findViewById(R.id.ll_shaiwu_popup), R.id.txtTypeTaobao);
		waitFor(() -> row(lv, 9) != null && row(lv, 1) == null && row(lv, 2) == null);

		a.findViewById(R.id.imgbtnHotList).performClick();
		assertEquals(WaterFallNomalActivity.class.getName(), next(a));

		// The mode switch starts the layout waterfall with the current type and the viewer's long
		// user_id, and stores modeltype "1" for later screens.
		a.findViewById(R.id.rb_shaiwu_list_scal).performClick();
		Intent mode = shadowOf(a).getNextStartedActivity();
		assertEquals(WaterFallWithLayoutActivity.class.getName(), mode.getComponent().getClassName());
		assertEquals("taobao", mode.getStringExtra("type"));
		assertEquals(1001L, mode.getLongExtra("user_id", 0));
		assertEquals("1", CommonTool.getGlobal("model", "modeltype", a));
	}

	@Test
	public void cardsGoShoppingLikeAndSave() {
		user("1001");
		open(new Intent());
		// The same pop2 button acts by item: item 3 opens article 101, item 5 opens its shop url,
		// and item 1, with no source, only shows a toast.
		row(lv, 3).findViewById(R.id.b_shaiwu_pop2).performClick();
		Intent art = shadowOf(a).getNextStartedActivity();
		assertEquals(SiteArticleViewActivity.class.getName(), art.getComponent().getClassName());
		assertEquals(101, ((Article) ((AppParcelable) art.getParcelableExtra("ART_PARCELABLE")).getInfo()).art_id);
		row(lv, 5).findViewById(R.id.b_shaiwu_pop2).performClick();
		Intent shop = shadowOf(a).getNextStartedActivity();
		assertEquals(GoShoppingActivity.class.getName(), shop.getComponent().getClassName());
		assertEquals("http://www1.portal.example/shop/tonghu.html", shop.getStringExtra("url"));
		row(lv, 1).findViewById(R.id.b_shaiwu_pop2).performClick();
		assertEquals("源地址为空", ShadowToast.getTextOfLatestToast());

		View taobao = row(lv, 9);
		// Taobao items show the price bar and their own buy button, which opens GoShoppingActivity
		// with the item's url.
		assertEquals(View.VISIBLE, taobao.findViewById(R.id.shaiwu_price_linearlayout).getVisibility());
		assertEquals("￥58元", text(taobao, R.id.shaiwu_price_tip));
		assertEquals("点击购买", text(taobao, R.id.shaiwu_goshop_imbtn));
		taobao.findViewById(R.id.shaiwu_goshop_imbtn).performClick();
		assertEquals("http://www1.portal.example/shop/badanmu.html",
				shadowOf(a).getNextStartedActivity().getStringExtra("url"));

		View card = row(lv, 7);
		// The count is read before the click; a second like is refused and the count stays at favs
		// + 1.
		int favs = Integer.parseInt(text(card, R.id.txtShaiwuStatFav));
		card.findViewById(R.id.imgbtnFav).performClick();
		waitForToast("喜欢成功");
		assertEquals(String.valueOf(favs + 1), text(card, R.id.txtShaiwuStatFav));
		card.findViewById(R.id.imgbtnFav).performClick();
		waitForToast("已经喜欢过了");
		assertEquals(String.valueOf(favs + 1), text(card, R.id.txtShaiwuStatFav));

		// Saving needs mounted storage; the lambda clicks save again on each round until the
		// success toast appears.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		waitFor(() -> {
			row(lv, 7).findViewById(R.id.b_shaiwu_pop1).performClick();
			return ShadowToast.getTextOfLatestToast().startsWith("图片成功保存到: ");
		});
		// The saved path follows the toast prefix and must lie under Pictures/<package>/img and be
		// a non-empty file.
		String path = ShadowToast.getTextOfLatestToast().substring("图片成功保存到: ".length());
		assertTrue(path, path.contains("/Pictures/com.vallavex.xinjiang/img/") && new File(path).length() > 0);
	}

	@Test
	public void deletesOwnItemAfterConfirm() {
		user("1001");
		open(new Intent());
		// On the viewer's own item 13 pop4 is hidden and pop3 deletes, but only after a confirm
		// dialog.
		assertEquals(View.GONE, row(lv, 13).findViewById(R.id.b_shaiwu_pop4).getVisibility());
		row(lv, 13).findViewById(R.id.b_shaiwu_pop3).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否删除此条分享？", text(confirm.getWindow().getDecorView(), R.id.txt_waring_info));
		confirm.findViewById(R.id.btn_cancel).performClick();
		// Cancel closes the dialog and the item is still in the adapter.
		assertTrue(!confirm.isShowing() && row(lv, 13) != null);

		row(lv, 13).findViewById(R.id.b_shaiwu_pop3).performClick();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_ok).performClick();
		waitForToast("删除分享成功");
		// After the delete the list reloads; 13 must be gone while 11 remains.
		waitFor(() -> !ptr.isRefreshing() && row(lv, 13) == null && row(lv, 11) != null);
	}

	@Test
	public void leavingWhileReloadingCrashesNothing() {
		user("1001");
		open(new Intent());
		drag(ptr, false);
		// The reload started by the downward drag is still running when the screen is destroyed.
		c.pause().stop().destroy();
		open(new Intent()); // loads one at a time: this one ends after the left one's
	}
}
