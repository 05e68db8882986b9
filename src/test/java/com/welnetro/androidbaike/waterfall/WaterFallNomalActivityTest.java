package com.welnetro.androidbaike.waterfall;

import static com.welnetro.androidbaike.waterfall.ShaiwuTestSupport.drag;
import static com.welnetro.androidbaike.waterfall.ShaiwuTestSupport.items;
import static com.welnetro.androidbaike.waterfall.ShaiwuTestSupport.next;
import static com.welnetro.androidbaike.waterfall.ShaiwuTestSupport.text;
import static com.welnetro.androidbaike.waterfall.ShaiwuTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.vallavex.xinjiang.R;
import com.welnetro.androidbaike.activity.LoginWithThirdParty;
import com.welnetro.androidbaike.activity.WaterFallNomalActivity;
import com.welnetro.androidbaike.model.ShaiwuMsg;
import com.welnetro.androidbaike.tool.CommonTool;
import com.welnetro.androidbaike.view.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** 晒物 hot feed in list mode: cards one a page, tabs, the avatar to the detail, like needs login, mode switch. */
@RunWith(RobolectricTestRunner.class)
public class WaterFallNomalActivityTest {

	@Test
	public void cardsTabsDetailLikeAndModeSwitch() {
		ShaiwuTestSupport.user(null);
		WaterFallNomalActivity a = Robolectric.buildActivity(WaterFallNomalActivity.class,
				new Intent().putExtra("type", "mostforward")).setup().get();
		PullToRefreshListView ptr = (PullToRefreshListView) a.findViewById(R.id.waterfall_nomal_listview);
		ListView lv = ptr.getRefreshableView();
		waitFor(() -> items(lv).size() == 1 && !ptr.isRefreshing());
		assertEquals(View.GONE, a.findViewById(R.id.waterfall_nomal_tip_LL).getVisibility());
		drag(ptr, true);
		waitFor(() -> items(lv).size() == 2 && !ptr.isRefreshing());
		assertTrue(items(lv).get(0).share_count >= items(lv).get(1).share_count);

		a.findViewById(R.id.waterfall_nomal_rb_mostfav).performClick();
		waitFor(() -> items(lv).size() == 1 && !ptr.isRefreshing());
		ShaiwuMsg top = items(lv).get(0);
		drag(ptr, true);
		waitFor(() -> items(lv).size() == 2 && !ptr.isRefreshing());
		assertTrue(top.fav_count >= items(lv).get(1).fav_count);

		View card = ShaiwuTestSupport.row(lv, top.msgid);
		assertEquals(top.desc, text(card, R.id.txtShaiwuDesc));
		assertEquals(top.nick, text(card, R.id.txtUserNick));
		assertEquals(String.valueOf(top.fav_count), text(card, R.id.txtShaiwuStatFav));
		card.findViewById(R.id.imgbtnUserImage).performClick();
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(UserShaiWuDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(String.valueOf(top.msgid), detail.getStringExtra("msgid"));
		assertEquals(String.valueOf(top.uid), detail.getStringExtra("uid"));

		a.findViewById(R.id.waterfall_nomal_rb_listscal_title).performClick();
		Intent mode = shadowOf(a).getNextStartedActivity();
		assertEquals(WaterFallActivity.class.getName(), mode.getComponent().getClassName());
		assertEquals("hotvote", mode.getStringExtra("type"));
		assertEquals("1", CommonTool.getGlobal("model", "modeltype", a));

		card.findViewById(R.id.imgbtnFav).performClick();
		assertEquals("登录后才能进行喜欢操作，请先登录", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginWithThirdParty.class.getName(), next(a));
		assertTrue(a.isFinishing());
	}
}
