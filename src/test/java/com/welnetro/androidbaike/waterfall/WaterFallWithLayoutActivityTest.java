/*
 * Drives WaterFallWithLayoutActivity, a user's items shown as cards in two columns, under
 * Robolectric with the signed-in user set by user(...). With no user it toasts and leaves for
 * login. On a small screen, one test pages, scrolls to the end, picks another type, and checks
 * that scrolling back still reaches 0. With a user who has no items, one test checks that repeated
 * pull-downs keep the box at three children. The last test views user 1001's items as user 1002
 * and checks paging, a like, the detail intent, the type popup and both exits.
 */
package com.welnetro.androidbaike.waterfall;

import static com.welnetro.androidbaike.waterfall.ShaiwuTestSupport.chooseType;
import static com.welnetro.androidbaike.waterfall.ShaiwuTestSupport.drag;
import static com.welnetro.androidbaike.waterfall.ShaiwuTestSupport.next;
import static com.welnetro.androidbaike.waterfall.ShaiwuTestSupport.text;
import static com.welnetro.androidbaike.waterfall.ShaiwuTestSupport.user;
import static com.welnetro.androidbaike.waterfall.ShaiwuTestSupport.waitFor;
import static com.welnetro.androidbaike.waterfall.ShaiwuTestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.vallavex.xinjiang.R;
import com.welnetro.androidbaike.activity.LoginWithThirdParty;
import com.welnetro.androidbaike.activity.MyShaiwuListActivity;
import com.welnetro.androidbaike.tool.CommonTool;
import com.welnetro.androidbaike.view.PullToRefreshScrollView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** A user's items as two columns of cards: login, Ta's items, paging, like, detail, type popup, mode switch. */
@RunWith(RobolectricTestRunner.class)
public class WaterFallWithLayoutActivityTest {

	/**
	 * Lists the cards in the scroll view, read with a column count of 2. It is recomputed on each
	 * call.
	 */
	static List<FlowViewWithLayout> cards(WaterFallWithLayoutActivity a) {
		return ShaiwuTestSupport.columns((PullToRefreshScrollView) a.findViewById(R.id.pulltorefreshscroll_scal), 2);
	}

	/**
	 * True when every card belongs to uid; also true when there are no cards.
	 */
	static boolean allOf(WaterFallWithLayoutActivity a, long uid) {
		for (FlowViewWithLayout c : cards(a)) {
			if (c.getImageObject().uid != uid) {
				return false;
			}
		}
		return true;
	}

	@Test
	public void loggedOutOpensLogin() {
		user(null);
		WaterFallWithLayoutActivity a = Robolectric.buildActivity(WaterFallWithLayoutActivity.class).setup().get();
		assertEquals("请先登录才能查看您的分享列表", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginWithThirdParty.class.getName(), next(a));
		assertTrue(a.isFinishing());
	}

	/** A finger's scroll from where the view is to y, in small steps. */
	static void scroll(View v, int y) {
		// Moves in 40 even steps from the starting scroll, calling idle(10) after each. For
		// example, from 0 to 5000 the first step goes to 125. The last step lands exactly on y,
		// because (y - from) * 40 / 40 is exact.
		for (int from = v.getScrollY(), i = 1; i <= 40; i++) {
			v.scrollTo(0, from + (y - from) * i / 40);
			ShaiwuTestSupport.idle(10);
		}
	}

	@Test
	@Config(qualifiers = "w480dp-h320dp")
	public void scrollsAnotherTypeAfterScrollingDownTheFirst() {
		user("1001");
		WaterFallWithLayoutActivity a = Robolectric.buildActivity(WaterFallWithLayoutActivity.class).setup().get();
		PullToRefreshScrollView ptr = (PullToRefreshScrollView) a.findViewById(R.id.pulltorefreshscroll_scal);
		waitFor(() -> cards(a).size() == 4 && !ptr.isRefreshing());
		drag(ptr, true);
		waitFor(() -> cards(a).size() == 8 && !ptr.isRefreshing());
		drag(ptr, true);
		waitFor(() -> cards(a).size() > 8 && !ptr.isRefreshing());
		View sv = ptr.getRefreshableView();
		// ScrollView clamps scrollTo, so 5000 here means the bottom of everything loaded.
		scroll(sv, 5000);
		chooseType(a.findViewById(R.id.ll_shaiwu_popup_scal), R.id.txtTypeFav);
		// The new type must load at least three cards before it is scrolled down and back.
		waitFor(() -> cards(a).size() >= 3 && !ptr.isRefreshing());
		scroll(sv, 5000);
		scroll(sv, 0);
		// Scrolling back must still reach the top after the type change replaced the long list.
		assertEquals(0, sv.getScrollY());
	}

	@Test
	public void noItemsShowOneTipAfterEachPullDown() {
		user("1003");
		WaterFallWithLayoutActivity a = Robolectric.buildActivity(WaterFallWithLayoutActivity.class).setup().get();
		PullToRefreshScrollView ptr = (PullToRefreshScrollView) a.findViewById(R.id.pulltorefreshscroll_scal);
		ViewGroup box = (ViewGroup) ptr.getRefreshableView().getChildAt(0);
		// This user's box settles at three children. After two pull-downs it must still hold
		// three, so a pull-down adds no further views.
		waitFor(() -> box.getChildCount() == 3 && !ptr.isRefreshing());
		drag(ptr, false);
		waitFor(() -> !ptr.isRefreshing());
		drag(ptr, false);
		waitFor(() -> !ptr.isRefreshing());
		assertEquals(3, box.getChildCount());
	}

	@Test
	public void taItemsPagesLikeDetailTypesAndModeSwitch() throws Exception {
		user("1002");
		WaterFallWithLayoutActivity a = Robolectric.buildActivity(WaterFallWithLayoutActivity.class,
				new Intent().putExtra("user_id", 1001L)).setup().get();
		PullToRefreshScrollView ptr = (PullToRefreshScrollView) a.findViewById(R.id.pulltorefreshscroll_scal);
		waitFor(() -> cards(a).size() == 4 && !ptr.isRefreshing());
		assertEquals("Ta上传的", text(a, R.id.txtShaiwuType_scal));
		drag(ptr, true);
		waitFor(() -> cards(a).size() == 8 && !ptr.isRefreshing());
		// Both pages hold only items of user 1001.
		assertTrue(allOf(a, 1001));

		FlowViewWithLayout card = cards(a).get(0);
		assertEquals(card.getImageObject().desc, text(card, R.id.tv_flow_text));
		assertEquals("阿依古丽", text(card, R.id.tv_user_name));
		// The like count is read before the click. After the success toast it must be one higher,
		// and the fav list of user 1002 must hold this msgid.
		int favs = Integer.parseInt(text(card, R.id.tv_love_count));
		card.findViewById(R.id.b_love).performClick();
		waitForToast("喜欢成功");
		assertEquals(String.valueOf(favs + 1), text(card, R.id.tv_love_count));
		assertTrue(UserShaiWuDetailActivityTest.favList("1002").contains("\"msgid\": " + card.getImageObject().msgid + ","));

		card.findViewById(R.id.ll_flowviewwithlayout_item).performClick();
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(UserShaiWuDetailActivity.class.getName(), detail.getComponent().getClassName());
		// The uid sent is the card owner, 1001, not the signed-in user.
		assertEquals("1001", detail.getStringExtra("uid"));
		assertEquals(String.valueOf(card.getImageObject().msgid), detail.getStringExtra("msgid"));

		chooseType(a.findViewById(R.id.ll_shaiwu_popup_scal), R.id.txtTypeShare);
		assertEquals("Ta分享的", text(a, R.id.txtShaiwuType_scal));
		// The title changes at once, while the list reloads; the wait holds until the first card
		// has msgid 10.
		waitFor(() -> !ptr.isRefreshing() && cards(a).size() >= 2 && cards(a).get(0).getImageObject().msgid == 10);

		a.findViewById(R.id.imgbtnHotList_scal).performClick();
		assertEquals(WaterFallActivity.class.getName(), next(a));
		a.findViewById(R.id.rb_shaiwu_list_nomal_scal_waterfall).performClick();
		Intent mode = shadowOf(a).getNextStartedActivity();
		assertEquals(MyShaiwuListActivity.class.getName(), mode.getComponent().getClassName());
		// Switching to list mode passes type share and the same user_id, and stores 0 under
		// model/modeltype.
		assertEquals("share", mode.getStringExtra("type"));
		assertEquals(1001L, mode.getLongExtra("user_id", 0));
		assertEquals("0", CommonTool.getGlobal("model", "modeltype", a));
	}
}
