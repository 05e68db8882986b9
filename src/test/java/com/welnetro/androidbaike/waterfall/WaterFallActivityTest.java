package com.welnetro.androidbaike.waterfall;

import static com.welnetro.androidbaike.activity.ArticleListActivityTest.pull;
import static com.welnetro.androidbaike.activity.ArticleListActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.vallavex.xinjiang.R;
import com.welnetro.androidbaike.activity.WaterFallNomalActivity;
import com.welnetro.androidbaike.tool.CommonTool;
import com.welnetro.androidbaike.view.PullToRefreshScrollView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** 晒物 hot feed in waterfall mode: three columns of pictures, tabs, paging, detail, mode switch. */
@RunWith(RobolectricTestRunner.class)
public class WaterFallActivityTest {

	@Before
	public void grant() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
	}

	/** The FlowViews of the three columns, row by row as they were added. */
	static List<FlowView> pictures(WaterFallActivity a) {
		ScrollView sv = ((PullToRefreshScrollView) a.findViewById(R.id.pulltorefreshscroll)).getRefreshableView();
		ViewGroup container = (ViewGroup) sv.getChildAt(0);
		List<FlowView> all = new ArrayList<FlowView>();
		for (int c = 0; c < 3; c++) {
			ViewGroup col = (ViewGroup) container.getChildAt(c);
			for (int i = 0; i < col.getChildCount(); i++) {
				all.add((FlowView) col.getChildAt(i));
			}
		}
		return all;
	}

	@Test
	public void showsPagesTabsDetailAndSwitchesMode() {
		WaterFallActivity a = Robolectric.buildActivity(WaterFallActivity.class).setup().get();
		PullToRefreshScrollView ptr = (PullToRefreshScrollView) a.findViewById(R.id.pulltorefreshscroll);
		waitFor(() -> pictures(a).size() == 15 && !ptr.isRefreshing());

		ptr.getRefreshableView().scrollTo(0, 100000);
		pull(ptr, true);
		waitFor(() -> pictures(a).size() > 15);
		int all = pictures(a).size();
		ptr.getRefreshableView().scrollTo(0, 100000);
		pull(ptr, true);
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		assertEquals(all, pictures(a).size());

		a.findViewById(R.id.radio_mostlove).performClick();
		waitFor(() -> pictures(a).size() == 15 && !ptr.isRefreshing());
		ImageObject first = pictures(a).get(0).getImageObject();
		System.out.println("first " + first.getMsgid());

		pictures(a).get(0).findViewById(R.id.iv_flowonlyimage_pic).performClick();
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(UserShaiWuDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(first.getMsgid(), detail.getStringExtra("msgid"));
		assertEquals(first.getUid(), detail.getStringExtra("uid"));

		a.findViewById(R.id.waterfall_scal_rb_listnomal_title).performClick();
		Intent list = shadowOf(a).getNextStartedActivity();
		assertEquals(WaterFallNomalActivity.class.getName(), list.getComponent().getClassName());
		assertEquals("hotvote", list.getStringExtra("type"));
		assertEquals("0", CommonTool.getGlobal("model", "modeltype", a));
		assertTrue(a.isFinishing());
	}
}
