/*
 * Robolectric tests for one question and its answers. open() passes question_id; the list's first
 * row is the question itself and the answer rows follow it, ten per page, with pulling up
 * appending the next page and pulling down reloading the first. Replies go through the panel
 * opened from the question row, and the back key closes that panel before it closes the screen.
 * The waiting, pulling and text helpers come from WendaQuestionListActivityTest.
 */
package com.welnetro.androidbaike.activity;

import static com.welnetro.androidbaike.activity.WendaQuestionListActivityTest.pull;
import static com.welnetro.androidbaike.activity.WendaQuestionListActivityTest.text;
import static com.welnetro.androidbaike.activity.WendaQuestionListActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.vallavex.xinjiang.R;
import com.welnetro.androidbaike.model.ListItemModel;
import com.welnetro.androidbaike.model.WendaAnswer;
import com.welnetro.androidbaike.view.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** A question with its answers (qa_info, then answered_list pages), answering it, leaving the screen. */
@RunWith(RobolectricTestRunner.class)
public class WendaAnswerListActivityTest {

	static WendaAnswerListActivity open(int questionId) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), WendaAnswerListActivity.class);
		i.putExtra("question_id", questionId);
		return Robolectric.buildActivity(WendaAnswerListActivity.class, i).setup().get();
	}

	static ListView list(WendaAnswerListActivity a) {
		return ((PullToRefreshListView) a.findViewById(R.id.listview_answer_list)).getRefreshableView();
	}

	@Test
	public void withoutQuestionIdItCloses() {
		// No question_id extra: the screen toasts and finishes at once.
		WendaAnswerListActivity a = Robolectric.buildActivity(WendaAnswerListActivity.class).setup().get();
		assertEquals("问答参数传递失败!", ShadowToast.getTextOfLatestToast());
		assertTrue(a.isFinishing());
	}

	@Test
	public void showsTheQuestionThenPagesItsAnswers() {
		WendaAnswerListActivity a = open(114);
		PullToRefreshListView ptr = (PullToRefreshListView) a.findViewById(R.id.listview_answer_list);
		ListView lv = list(a);
		waitFor(() -> lv.getCount() > 0);
		// 11 rows: the question row plus the first 10 answers.
		assertEquals(11, lv.getCount());
		View head = lv.getAdapter().getView(0, null, lv);
		assertEquals("天山行者", text(head, R.id.txt_question_usernick));
		assertEquals("去喀纳斯最好的季节是什么时候？", text(head, R.id.txt_question_content));
		assertEquals("来自Android客户端", text(head, R.id.txt_question_from));
		View first = lv.getAdapter().getView(1, null, lv);
		assertEquals("网友12", text(first, R.id.txt_answer_usernick));
		assertEquals("禾木村一定要住一晚。", text(first, R.id.txt_answer_content));
		assertEquals("来自iPhone客户端", text(first, R.id.txt_answer_from));

		pull(ptr, true);
		// The next page adds two answers, 11 + 2 = 13, the last being row 12.
		waitFor(() -> lv.getCount() == 13);
		assertEquals("七月到九月最好，九月中下旬秋色最美。",
				((WendaAnswer) ((ListItemModel) lv.getAdapter().getItem(12)).item_obj).answer);
		pull(ptr, true);
		waitFor(() -> "没有更多问答回复列表".equals(ShadowToast.getTextOfLatestToast()));
		// Once the answers run out the list keeps its rows and only toasts.
		assertEquals(13, lv.getCount());
		pull(ptr, false);
		// Pulling down reloads the first page, back to 11 rows.
		waitFor(() -> lv.getCount() == 11);
	}

	@Test
	public void answersAQuestionWithoutAnswersAndBacksOut() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		WendaAnswerListActivity a = open(107);
		ListView lv = list(a);
		// Question 107 has no answers: a toast, and the question row alone.
		waitFor(() -> "没有找到问答回复列表".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, lv.getCount());
		// The toast count is taken first because the pull may repeat the same text; waiting for a
		// new toast still sees it.
		int toasts = ShadowToast.shownToastCount();
		pull((PullToRefreshListView) a.findViewById(R.id.listview_answer_list), true);
		waitFor(() -> ShadowToast.shownToastCount() > toasts);
		assertEquals(1, lv.getCount()); // still one question row

		View panel = a.findViewById(R.id.layout_reply_keyboard);
		lv.getAdapter().getView(0, null, lv).findViewById(R.id.btn_write_reply).performClick();
		assertEquals(View.VISIBLE, panel.getVisibility());
		a.findViewById(R.id.btn_answer).performClick();
		// An empty field is refused on the device, so the toast is there without waiting.
		assertEquals("请输入回复内容！", ShadowToast.getTextOfLatestToast());

		EditText edit = (EditText) a.findViewById(R.id.edit_answer_content);
		// Spaces pass the device's check and reach the site, whose refusal comes back as a toast
		// while the panel stays open.
		edit.setText("   ");
		a.findViewById(R.id.btn_answer).performClick();
		waitFor(() -> "回复内容不能为空".equals(ShadowToast.getTextOfLatestToast())); // the site refuses
		assertEquals(View.VISIBLE, panel.getVisibility());
		edit.setText("南疆很多地方需要，出发前在户籍地办好。");
		a.findViewById(R.id.btn_answer).performClick();
		waitFor(() -> "发表问答回复成功".equals(ShadowToast.getTextOfLatestToast()));
		// A successful reply hides the panel, clears the field and then adds the answer as row 1.
		assertEquals(View.GONE, panel.getVisibility());
		assertEquals("", edit.getText().toString());
		waitFor(() -> lv.getCount() == 2);
		View row = lv.getAdapter().getView(1, null, lv);
		assertEquals("南疆很多地方需要，出发前在户籍地办好。", text(row, R.id.txt_answer_content));
		assertEquals("匿名网友", text(row, R.id.txt_answer_usernick));

		lv.getAdapter().getView(0, null, lv).findViewById(R.id.btn_write_reply).performClick();
		// Each back is a DOWN and UP pair; the first only hides the reopened panel, the second
		// finishes.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals(View.GONE, panel.getVisibility());
		assertFalse(a.isFinishing());
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(a.isFinishing());
	}
}
