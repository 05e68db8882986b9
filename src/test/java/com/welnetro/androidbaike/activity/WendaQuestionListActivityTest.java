/*
 * Robolectric tests for the question list: the first page, paging on pull up, reloading on pull
 * down, opening a question, and asking one. The static helpers waitFor, pull and text are reused
 * by the other Wenda test. Background threads and AsyncTasks run for real, so every wait idles the
 * main looper and sleeps in turns until the expected rows or toast appear. READ_PHONE_STATE is
 * granted before each test.
 */
package com.welnetro.androidbaike.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.vallavex.xinjiang.R;
import com.welnetro.androidbaike.model.WendaQuestion;
import com.welnetro.androidbaike.view.PullToRefreshListView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** 百科问答: the question list from the stand-in, its paging, asking a question, opening one. */
@RunWith(RobolectricTestRunner.class)
public class WendaQuestionListActivityTest {

	@Before
	public void grant() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
	}

	/** Idles the main looper until cond holds (background threads and AsyncTasks run for real). */
	static void waitFor(BooleanSupplier cond) {
		// 200 rounds, each idling 50 ms of looper time and sleeping 50 ms, give about ten seconds
		// of real time.
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (cond.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		throw new AssertionError("timed out; last toast: " + ShadowToast.getTextOfLatestToast());
	}

	/** Drags the list past its end (up) or its top (down), as a finger would. */
	static void pull(PullToRefreshListView ptr, boolean up) {
		ListView lv = ptr.getRefreshableView();
		// Moving to the last or first row first makes the drag an overscroll at that end rather
		// than a plain scroll.
		lv.setSelection(up ? lv.getCount() - 1 : 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// Starts mid-height; 20 moves of 20 px make a 400 px drag, upward (negative) for a pull
		// up.
		float y = ptr.getHeight() / 2, step = up ? -20 : 20;
		long t = SystemClock.uptimeMillis();
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
		for (int i = 1; i <= 20; i++) {
			ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, y + i * step, 0));
		}
		// The finger lifts at the last moved position, 300 ms after touching down.
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 100, y + 20 * step, 0));
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void listsPagesAndOpensAQuestion() {
		WendaQuestionListActivity a = Robolectric.buildActivity(WendaQuestionListActivity.class).setup().get();
		PullToRefreshListView ptr = (PullToRefreshListView) a.findViewById(R.id.listview_question_list);
		ListView lv = ptr.getRefreshableView();
		waitFor(() -> lv.getCount() > 0);
		assertEquals(10, lv.getCount());

		ListAdapter ad = lv.getAdapter();
		int pos = 0;
		// Question 114 is found by id because its place in the list is not fixed; if it were
		// missing, the loop would run past the end and throw.
		while (((WendaQuestion) ad.getItem(pos)).id != 114) {
			pos++;
		}
		View row = ad.getView(pos, null, lv);
		assertEquals("天山行者", text(row, R.id.txt_question_usernick));
		assertEquals("去喀纳斯最好的季节是什么时候？", text(row, R.id.txt_question_content));
		// The reply count of 12 matches the answers the answer screen pages through, 10 then 2.
		assertEquals("回复（12）", text(row, R.id.txt_question_reply_conut));
		assertEquals("来自Android客户端", text(row, R.id.txt_question_from));
		assertTrue(text(row, R.id.txt_question_time).length() > 0);

		pull(ptr, true);
		waitFor(() -> lv.getCount() > 10);
		int all = lv.getCount();
		pull(ptr, true);
		// A third pull finds no more: a toast, an unchanged count and no empty-content view.
		waitFor(() -> "没有更多在线问答列表".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(all, lv.getCount());
		assertEquals(View.GONE, a.findViewById(R.id.layout_no_content).getVisibility());

		pull(ptr, false);
		// Pulling down reloads the first page, so pos again points at question 114.
		waitFor(() -> lv.getCount() == 10);

		ad.getView(pos, null, lv).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(WendaAnswerListActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(114, next.getIntExtra("question_id", 0));
	}

	@Test
	public void asksAQuestionAndShowsARefusal() {
		WendaQuestionListActivity a = Robolectric.buildActivity(WendaQuestionListActivity.class).setup().get();
		ListView lv = ((PullToRefreshListView) a.findViewById(R.id.listview_question_list)).getRefreshableView();
		waitFor(() -> lv.getCount() > 0);
		EditText edit = (EditText) a.findViewById(R.id.edit_question_content);
		Button ask = (Button) a.findViewById(R.id.btn_ask);

		ask.performClick();
		// An empty question is refused on the device before any request.
		assertEquals("请输入要提问的问题！", ShadowToast.getTextOfLatestToast());

		// The nanoTime suffix keeps the question unique across runs, so the first post is not
		// taken for a repeat.
		String q = "禾木村冬天能进去吗？" + System.nanoTime();
		edit.setText("  " + q + " ");
		ask.performClick();
		waitFor(() -> "发表问答成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("", edit.getText().toString());
		// The padded text is stored trimmed and the new question appears first in the list.
		waitFor(() -> q.equals(((WendaQuestion) lv.getAdapter().getItem(0)).question));
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals("匿名网友", text(row, R.id.txt_question_usernick));
		assertEquals("回复（0）", text(row, R.id.txt_question_reply_conut));
		assertTrue(ask.isClickable());

		edit.setText(q);
		ask.performClick();
		// Posting the same text again is refused as a repeat; the field keeps the text and the
		// button stays clickable.
		waitFor(() -> "这个问题已经有人问过了，请不要重复提问".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(q, edit.getText().toString());
		assertTrue(ask.isClickable());
	}
}
