/*
 * Shared steps for the music, timer and voice test classes. Before each test, cloud is reset. The
 * helpers find list rows by their item's name, lay the list out at a fixed size so the row views
 * exist, and send clicks, taps, sideways drags and raw touches. The click, tap and swipe helpers
 * end with idle() before the test goes on.
 */
package com.galmelia.cs_home;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;

import java.time.Duration;
import java.util.Map;

/**
 * 音乐播放器（MusicJobsTest）、定时（TimerJobsTest）、自定义语音和语音控制
 * （VoiceJobsTest）共用的操作：点列表的行、滑动、等待。
 */
public abstract class MusicTimerVoiceJobsTest extends AppTest {
	/** the player stand-in's tracks and state as its data has them */
	@Before
	public void resetCloud() throws Exception {
		cloud.reset();
	}

	// ---- what the user does on the screens ----

	protected static void click(ListView list, String item) {
		// -1 means no row has that name, and the assertion then fails with the item in its
		// message.
		int i = index(list, item);
		assertTrue(item + " listed", i >= 0);
		list.performItemClick(row(list, i), i, list.getItemIdAtPosition(i));
		idle();
	}

	protected static int index(ListView list, String item) {
		for (int i = 0; i < list.getCount(); i++) {
			if (item.equals(name(list, i))) return i;
		}
		return -1;
	}

	protected static String name(ListView list, int i) {
		Object o = list.getAdapter().getItem(i);
		// Map items are named by their "name" key, and a map without that key gives "null"; any
		// other item gives its String.valueOf.
		return o instanceof Map ? String.valueOf(((Map<?, ?>) o).get("name")) : String.valueOf(o);
	}

	/** The row's view on screen (the list laid out first). */
	protected static View row(ListView list, int position) {
		idle();
		// The list is measured and laid out at 480×1600 so its child views exist. A row below that
		// height has no child and fails the assertion.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 1600);
		View v = list.getChildAt(position - list.getFirstVisiblePosition());
		assertTrue("row " + position, v != null);
		return v;
	}

	protected static void tap(View v) {
		touch(v, MotionEvent.ACTION_DOWN, 5, 5);
		touch(v, MotionEvent.ACTION_UP, 5, 5);
		idle();
	}

	/** Drags a row sideways by dx through the list's touch handling. */
	protected static void swipe(ListView list, int position, int dx) {
		View r = row(list, position);
		float x = 240, y = r.getTop() + r.getHeight() / 2f;
		touch(list, MotionEvent.ACTION_DOWN, x, y);
		// Five moves of dx/5 each. For example, dx -200 passes x 200, 160, 120, 80 and 40.
		for (int i = 1; i <= 5; i++) touch(list, MotionEvent.ACTION_MOVE, x + dx * i / 5f, y);
		touch(list, MotionEvent.ACTION_UP, x + dx, y);
		idle();
	}

	protected static void touch(View v, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	protected static void idleFor(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	protected static String text(Object parent, int id) {
		View v = parent instanceof View ? ((View) parent).findViewById(id) : ((android.app.Activity) parent).findViewById(id);
		return ((TextView) v).getText().toString();
	}
}
