package com.welnetro.androidbaike.waterfall;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.welnetro.androidbaike.activity.ArticleListActivityTest;
import com.welnetro.androidbaike.model.ShaiwuMsg;
import com.welnetro.androidbaike.tool.CommonTool;
import com.welnetro.androidbaike.view.PullToRefreshBase;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** What the photo feed tests share: signing in, waiting on the stand-in, dragging, reading views. */
final class ShaiwuTestSupport {
	private ShaiwuTestSupport() {
	}

	/** Signs in as uid, or out with null. */
	static void user(String uid) {
		Context app = RuntimeEnvironment.getApplication();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_PHONE_STATE");
		if (uid == null) {
			CommonTool.removeGlobal("User", "userId", app);
			CommonTool.removeGlobal("User", "hduser", app);
		} else {
			CommonTool.setGlobal("User", "userId", uid, app);
			CommonTool.setGlobal("User", "hduser", "h" + uid, app);
		}
	}

	/** Runs the main looper (its clock too) until cond holds; threads and AsyncTasks run for real. */
	static void waitFor(BooleanSupplier cond) {
		for (int i = 0; i < 300; i++) {
			idle(50);
			if (cond.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(30);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		throw new AssertionError("timed out; last toast: " + ShadowToast.getTextOfLatestToast());
	}

	static void waitForToast(String text) {
		waitFor(() -> ShadowToast.showedToast(text));
	}

	static void idle(int ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** A finger drag once the view has settled: up past the end or down from the top. */
	static void drag(PullToRefreshBase<?> ptr, boolean up) {
		waitFor(() -> !ptr.isRefreshing() && ptr.getScrollY() == 0);
		View v = ptr.getRefreshableView();
		if (v instanceof ListView) {
			ListView lv = (ListView) v;
			lv.setSelection(up ? lv.getCount() - 1 : 0);
			for (int i = 0; i < 3; i++) {
				idle(100);
				lv.scrollListBy(up ? 100000 : -100000);
			}
		} else {
			v.scrollTo(0, up ? 1000000 : 0);
		}
		idle(100);
		ArticleListActivityTest.pull(ptr, up);
	}

	/** The views of a waterfall's n columns, column by column. */
	@SuppressWarnings("unchecked")
	static <T extends View> List<T> columns(PullToRefreshBase<?> ptr, int n) {
		ViewGroup box = (ViewGroup) ((ViewGroup) ptr.getRefreshableView()).getChildAt(0);
		List<T> all = new ArrayList<T>();
		for (int c = 0; c < n; c++) {
			ViewGroup col = (ViewGroup) box.getChildAt(c);
			for (int i = 0; i < col.getChildCount(); i++) {
				all.add((T) col.getChildAt(i));
			}
		}
		return all;
	}

	/** Opens the type popup from its title and taps one type. */
	static void chooseType(View title, int id) {
		title.performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id)
				.performClick();
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/** The list's items. */
	static List<ShaiwuMsg> items(ListView lv) {
		List<ShaiwuMsg> all = new ArrayList<ShaiwuMsg>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			if (lv.getAdapter().getItem(i) instanceof ShaiwuMsg) {
				all.add((ShaiwuMsg) lv.getAdapter().getItem(i));
			}
		}
		return all;
	}

	/** The row of the list showing msgid (made by its adapter), or null. */
	static View row(ListView lv, int msgid) {
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			Object o = lv.getAdapter().getItem(i);
			if (o instanceof ShaiwuMsg && ((ShaiwuMsg) o).msgid == msgid) {
				return lv.getAdapter().getView(i, null, lv);
			}
		}
		return null;
	}

	/** The class name of the next activity a started. */
	static String next(Activity a) {
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}
}
