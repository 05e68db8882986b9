/*
 * Drives WaterFallNomalActivity, the list view of the hot feed, under Robolectric with no user
 * signed in. The first test pages the most-forwarded feed one card per page and switches to the
 * most-fav tab. It then checks one card's texts and the detail intent that its avatar starts, the
 * switch to waterfall mode, and a like that sends the user to login. The second test holds a page
 * request at a local proxy socket. It shows that a reload started meanwhile, or leaving the screen
 * during a load, leaves later loads working.
 */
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
import com.welnetro.androidbaike.tool.ApplicationEx;
import com.welnetro.androidbaike.tool.CommonTool;
import com.welnetro.androidbaike.view.PullToRefreshListView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;

import org.apache.http.HttpHost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** 晒物 hot feed in list mode: cards one a page, tabs, the avatar to the detail, like needs login, mode switch, loads cut off. */
@RunWith(RobolectricTestRunner.class)
public class WaterFallNomalActivityTest {

	@Test
	public void cardsTabsDetailLikeAndModeSwitch() {
		ShaiwuTestSupport.user(null);
		WaterFallNomalActivity a = Robolectric.buildActivity(WaterFallNomalActivity.class,
				new Intent().putExtra("type", "mostforward")).setup().get();
		PullToRefreshListView ptr = (PullToRefreshListView) a.findViewById(R.id.waterfall_nomal_listview);
		ListView lv = ptr.getRefreshableView();
		// The first page brings one card, and the tip box stays hidden once it has loaded.
		waitFor(() -> items(lv).size() == 1 && !ptr.isRefreshing());
		assertEquals(View.GONE, a.findViewById(R.id.waterfall_nomal_tip_LL).getVisibility());
		drag(ptr, true);
		waitFor(() -> items(lv).size() == 2 && !ptr.isRefreshing());
		// With one card from each of two pages, the first must have at least as many shares as the
		// second, so paging keeps the sort.
		assertTrue(items(lv).get(0).share_count >= items(lv).get(1).share_count);

		a.findViewById(R.id.waterfall_nomal_rb_mostfav).performClick();
		waitFor(() -> items(lv).size() == 1 && !ptr.isRefreshing());
		ShaiwuMsg top = items(lv).get(0);
		drag(ptr, true);
		waitFor(() -> items(lv).size() == 2 && !ptr.isRefreshing());
		assertTrue(top.fav_count >= items(lv).get(1).fav_count);

		// The row for top's msgid must show that item's description, nick and fav count.
		View card = ShaiwuTestSupport.row(lv, top.msgid);
		assertEquals(top.desc, text(card, R.id.txtShaiwuDesc));
		assertEquals(top.nick, text(card, R.id.txtUserNick));
		assertEquals(String.valueOf(top.fav_count), text(card, R.id.txtShaiwuStatFav));
		card.findViewById(R.id.imgbtnUserImage).performClick();
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(UserShaiWuDetailActivity.class.getName(), detail.getComponent().getClassName());
		// msgid and uid reach the detail screen as string extras.
		assertEquals(String.valueOf(top.msgid), detail.getStringExtra("msgid"));
		assertEquals(String.valueOf(top.uid), detail.getStringExtra("uid"));

		a.findViewById(R.id.waterfall_nomal_rb_listscal_title).performClick();
		Intent mode = shadowOf(a).getNextStartedActivity();
		assertEquals(WaterFallActivity.class.getName(), mode.getComponent().getClassName());
		assertEquals("hotvote", mode.getStringExtra("type"));
		// Going to waterfall mode stores 1 under model/modeltype.
		assertEquals("1", CommonTool.getGlobal("model", "modeltype", a));

		// The card stays clickable after the mode switch intent. With no user, its like button
		// shows the login toast and starts the login screen, which finishes this one.
		card.findViewById(R.id.imgbtnFav).performClick();
		assertEquals("登录后才能进行喜欢操作，请先登录", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginWithThirdParty.class.getName(), next(a));
		assertTrue(a.isFinishing());
	}

	/** A load cut off by the hot button's reload or by leaving: the reload pages on from its first page, leaving crashes nothing. */
	@Test
	public void aReloadOrLeavingCutsTheRunningLoad() throws Exception {
		ShaiwuTestSupport.user(null);
		ActivityController<WaterFallNomalActivity> c = Robolectric.buildActivity(WaterFallNomalActivity.class,
				new Intent().putExtra("type", "mostforward")).setup();
		PullToRefreshListView ptr = (PullToRefreshListView) c.get().findViewById(R.id.waterfall_nomal_listview);
		ListView lv = ptr.getRefreshableView();
		waitFor(() -> items(lv).size() == 1 && !ptr.isRefreshing());
		drag(ptr, true);
		waitFor(() -> items(lv).size() == 2 && !ptr.isRefreshing());
		// Keeps page 2's msgid, so that paging after the reload can be checked to reach the same
		// item again.
		int second = items(lv).get(1).msgid;
		ApplicationEx app = (ApplicationEx) RuntimeEnvironment.getApplication();
		// A server on loopback that accepts one connection, on a port the system picks. It is set
		// as the HTTP client's proxy, so the next page request waits here unanswered until the
		// test replies.
		try (ServerSocket proxy = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			// accept gives up after 10 seconds with an exception, which fails the test if the
			// request never arrives.
			proxy.setSoTimeout(10000);
			app.getHttpClient().getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY,
					new HttpHost(proxy.getInetAddress().getHostAddress(), proxy.getLocalPort()));
			drag(ptr, true);
			try (Socket held = proxy.accept()) { // page 3 is on its way when the hot button reloads
				// The proxy is removed before the hot button's reload, so that reload goes to the
				// server directly and not into this held socket.
				app.getHttpClient().getParams().removeParameter(ConnRoutePNames.DEFAULT_PROXY);
				c.get().findViewById(R.id.waterfall_nomal_hot_imgbtn).performClick();
				BufferedReader in = new BufferedReader(new InputStreamReader(held.getInputStream(), "UTF-8"));
				// A request sent through a proxy carries the full URL as the second token of its
				// request line. The header lines are then skipped up to the blank line that ends
				// them.
				String url = in.readLine().split(" ")[1];
				while (!in.readLine().isEmpty()) {
				}
				// Answers the held request with the real page, fetched directly and sent as a
				// complete 200 reply with Connection: close. The stale page therefore arrives
				// after the reload has started.
				byte[] body = CommonTool.readStream(new URL(url).openStream());
				OutputStream out = held.getOutputStream();
				out.write(("HTTP/1.1 200 OK\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n").getBytes("UTF-8"));
				out.write(body);
				out.flush();
				held.shutdownOutput();
				// Despite the late page, the list must settle at the reload's single card.
				waitFor(() -> items(lv).size() == 1 && !ptr.isRefreshing());
			}
		}
		drag(ptr, true);
		waitFor(() -> items(lv).size() == 2 && !ptr.isRefreshing());
		// The next page after the reload must again be the old page 2, so the cut-off load did not
		// move paging forward.
		assertEquals(second, items(lv).get(1).msgid);

		drag(ptr, false); // leaves while this reload runs
		// Tears the activity down while the pull-down reload is still running.
		c.pause().stop().destroy();
		ListView next = ((PullToRefreshListView) Robolectric.buildActivity(WaterFallNomalActivity.class).setup().get()
				.findViewById(R.id.waterfall_nomal_listview)).getRefreshableView();
		// A fresh activity started without extras must still fill its list.
		waitFor(() -> items(next).size() == 1); // loads one at a time: this one ends after the cut one
	}
}
