/*
 * Tests the main screen's sliding menus with real touch drags and the gesture lock with patterns
 * drawn on LockPatternView, checking gateway traffic and stored settings. main() logs in and
 * builds MainActivity as an ActivityController so tests can pause, stop and restart it. swipe
 * opens the left or right menu, while draw and cells turn cell indices (row*3+column) into touch
 * paths and into the Cell lists that LockPatternUtils saves and checks, both using the same
 * mapping. Tests that add to the gateway's home reset it and rewrite its database in finally.
 */
package com.galmelia.cs_home;

import static com.galmelia.cs_home.LoginJobsTest.dialog;
import static com.galmelia.cs_home.LoginJobsTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galmelia.cs_home.util.LockPatternView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import gateway.Home;

/** The main screen's menus: scenes (left), the gesture lock, sync, About (right). */
public class MenuJobsTest extends AppTest {

	/** The app hangs up before the next class's sandbox restarts the gateway (on the gateway's close its reader would spin). */
	static final int[] PATTERN = { 0, 1, 2, 4, 6 };

	/** Logged in to the main screen, kept as a controller (its life cycle is driven by the tests). */
	ActivityController<MainActivity> main() throws Exception {
		// The log-in is clicked and the test waits until the main screen has been started for
		// result.
		LoginActivity login = loginScreen("admin", "123456");
		login.findViewById(R.id.btn_login).performClick();
		waitFor("main", () -> shadowOf(login).peekNextStartedActivityForResult() != null);
		// The request is taken here; setup() takes the new activity through create, start and
		// resume so that it is visible.
		return Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivityForResult().intent).setup();
	}

	/** A finger's drag across the sliding menu's content: to the right uncovers the left menu, to the left the right one. */
	static void swipe(MainActivity main, float fraction) {
		// Pending main-looper work runs before the menu's size is read.
		idle();
		View menu = main.getSlidingMenu();
		// For a width of 480 and a fraction of 0.7, x0 is 240 and x1 is 576; with -0.7, x1 is -96.
		float y = menu.getHeight() * 0.9f, x0 = menu.getWidth() / 2f, x1 = x0 + fraction * menu.getWidth();
		long t = SystemClock.uptimeMillis();
		menu.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y, 0));
		for (int i = 1; i <= 10; i++) {
			// Ten moves 16 ms apart, each a tenth further; in the 480-wide example, move 5 lands
			// at 408.
			menu.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y, 0));
		}
		menu.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x1, y, 0));
		// Advances the paused looper's clock by 500 ms so that the menu's opening animation can
		// finish.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		// Checks only that some menu shows, not which side.
		assertTrue(main.getSlidingMenu().isMenuShowing());
	}

	/** Draws through the cells (row*3+column): down on the first centre, moves through the others, up. */
	static void draw(LockPatternView v, int... cells) {
		idle();
		// The cell size comes from the content area inside the padding; a 300-wide view with no
		// padding gives 100 per cell.
		float w = (v.getWidth() - v.getPaddingLeft() - v.getPaddingRight()) / 3f;
		float h = (v.getHeight() - v.getPaddingTop() - v.getPaddingBottom()) / 3f;
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < cells.length; i++) {
			// Cell 4 is row 1, column 1, so on a 300x300 view with no padding it is touched at
			// (150, 150).
			float x = v.getPaddingLeft() + (cells[i] % 3 + 0.5f) * w, y = v.getPaddingTop() + (cells[i] / 3 + 0.5f) * h;
			// Only the first cell gets ACTION_DOWN; each later cell is a MOVE 50 ms after the
			// last.
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
			if (i == cells.length - 1) {
				// An UP 10 ms after the last move, at the same point, ends the pattern.
				v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50 + 10, MotionEvent.ACTION_UP, x, y, 0));
			}
		}
		idle();
	}

	static List<LockPatternView.Cell> cells(int... cells) {
		List<LockPatternView.Cell> list = new ArrayList<LockPatternView.Cell>();
		// Uses the same index mapping as draw, so cells(PATTERN) matches what draw(view, PATTERN)
		// traces.
		for (int c : cells) list.add(LockPatternView.Cell.of(c / 3, c % 3));
		return list;
	}

	static String head(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** A scene picked in the left menu runs on the gateway. */
	@Test
	public void sceneFromLeftMenu() throws Exception {
		MainActivity main = main().get();
		// A positive fraction drags to the right and uncovers the left menu.
		swipe(main, 0.7f);
		ListView list = (ListView) main.findViewById(R.id.menu_left_list);
		// The gateway's home has three scenes.
		assertEquals(3, list.getCount());
		// The scene is found by its name rather than by a fixed position.
		int pos = 0;
		while (!"回家".equals(list.getItemAtPosition(pos))) pos++;
		// Cleared so that lastReceived can only be the scene command.
		gateway.clearReceived();
		list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
		// The command for scene 1 is sent after the click, so the test waits for it.
		waitFor("scene sent", () -> "*JOYRILL*SCENE*1*ARG1*CRC#".equals(gateway.lastReceived()));
		// After running the scene the gateway holds 255 for devices 1 and 6.
		assertEquals(255, gateway.state(1));
		assertEquals(255, gateway.state(6));
	}

	/** After the screen went off, coming back asks for the gesture; the right one unlocks and reconnects. */
	@Test
	public void unlockAfterScreenOff() throws Exception {
		ActivityController<MainActivity> c = main();
		// The pattern and the lock switch are set directly rather than through the menu.
		TApplication.instance.getLockPatternUtils().saveLockPattern(cells(PATTERN));
		TApplication.editor.putBoolean("lockpattern_control", true).commit();
		waitFor("connected", () -> gateway.connections() == 1);

		// The screen-off broadcast has to come before the stop for the lock to take effect on
		// return.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		c.pause().stop();
		// Locking also closes the connection to the gateway.
		waitFor("locked", () -> TApplication.isLocked && gateway.connections() == 0);
		// Coming back to the foreground opens the lock screen.
		c.restart().resume();
		LockGesturePasswordActivity lock = next(c.get(), LockGesturePasswordActivity.class);
		// The connection is made again before the pattern is drawn.
		waitFor("reconnected", () -> gateway.connections() == 1);

		LockPatternView view = (LockPatternView) lock.findViewById(R.id.gesturepwd_unlock_lockview);
		// Three cells are too few and give the length toast instead of counting as a wrong try.
		draw(view, 0, 1, 2);
		waitToast(text(R.string.lockgesture_password_length));
		draw(view, PATTERN);
		waitToast(text(R.string.lockgesture_unlock_ok));
		assertFalse(TApplication.isLocked);
		assertTrue(lock.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(lock).getResultCode());
	}

	/** Five wrong patterns, or "forget" confirmed, drop the lock and the saved log-in and go to the log-in screen. */
	@Test
	public void wrongPatternsAndForgetting() throws Exception {
		TApplication.instance.getLockPatternUtils().saveLockPattern(cells(PATTERN));
		// Auto-log-in is set on so that the test can see it cleared.
		TApplication.editor.putBoolean("lockpattern_control", true).putBoolean("auto_login", true).commit();
		LockGesturePasswordActivity lock = open(LockGesturePasswordActivity.class, new Intent()).get();
		LockPatternView view = (LockPatternView) lock.findViewById(R.id.gesturepwd_unlock_lockview);
		// Four wrong tries each show the number of tries left, 4 down to 1, and open nothing.
		for (int retry = 4; retry > 0; retry--) {
			// Four cells are long enough, so this counts as a wrong pattern rather than a
			// too-short one.
			draw(view, 0, 3, 6, 7);
			assertEquals(RuntimeEnvironment.getApplication().getString(R.string.lockgesture_password_err_count, retry), head(lock, R.id.gesturepwd_unlock_text));
			assertEquals(null, shadowOf(lock).getNextStartedActivity());
		}
		// The fifth wrong pattern goes to the log-in screen.
		draw(view, 0, 3, 6, 7);
		assertEquals(LoginActivity.class.getName(), shadowOf(lock).getNextStartedActivity().getComponent().getClassName());
		assertFalse(TApplication.config.getBoolean("lockpattern_control", true));
		assertFalse(TApplication.config.getBoolean("remember_pwd", true));
		assertFalse(TApplication.config.getBoolean("auto_login", true));
		assertEquals("", TApplication.config.getString("login_pwd", "x"));
		// The saved pattern is wiped as well, so it no longer checks.
		assertFalse(TApplication.instance.getLockPatternUtils().checkPattern(cells(PATTERN)));

		// The lock is armed again to test the forget path.
		TApplication.instance.getLockPatternUtils().saveLockPattern(cells(PATTERN));
		TApplication.editor.putBoolean("lockpattern_control", true).commit();
		LockGesturePasswordActivity again = open(LockGesturePasswordActivity.class, new Intent()).get();
		again.findViewById(R.id.gesturepwd_unlock_forget).performClick();
		idle();
		// Forgetting asks first, and only the positive button clears the lock.
		dialog(text(R.string.lockgesture_exit)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(LoginActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
		assertFalse(TApplication.config.getBoolean("lockpattern_control", true));
		assertFalse(TApplication.instance.getLockPatternUtils().checkPattern(cells(PATTERN)));
	}

	/** The right menu's switch draws a new pattern (twice alike) to turn the lock on, and asks for it to turn it off. */
	@Test
	public void gestureLockOnAndOff() throws Exception {
		MainActivity main = main().get();
		// A negative fraction drags to the left and uncovers the right menu.
		swipe(main, -0.7f);
		View lockSwitch = main.findViewById(R.id.btn_lock_pattern);
		tap(lockSwitch);
		// With the lock off, the switch starts CreateGesturePasswordActivity for result.
		ShadowActivity.IntentForResult on = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(CreateGesturePasswordActivity.class.getName(), on.intent.getComponent().getClassName());
		// The started intent is opened by hand, since the shadow only records the start.
		CreateGesturePasswordActivity create = open(CreateGesturePasswordActivity.class, on.intent).get();
		LockPatternView view = (LockPatternView) create.findViewById(R.id.gesturepwd_create_lockview);
		draw(view, 0, 1, 2);
		assertEquals(text(R.string.lockpattern_recording_incorrect_too_short), head(create, R.id.gesturepwd_create_text));
		// A first valid pattern asks for it to be drawn again.
		draw(view, PATTERN);
		assertEquals(text(R.string.lockpattern_need_to_confirm), head(create, R.id.gesturepwd_create_text));
		// A confirmation that differs is rejected, and the lock stays off.
		draw(view, 0, 3, 6, 7);
		assertEquals(text(R.string.lockpattern_need_to_unlock_wrong), head(create, R.id.gesturepwd_create_text));
		assertFalse(TApplication.config.getBoolean("lockpattern_control", false));
		// A matching confirmation saves the pattern, turns the lock on and finishes the screen.
		draw(view, PATTERN);
		assertTrue(create.isFinishing());
		assertTrue(TApplication.config.getBoolean("lockpattern_control", false));
		assertTrue(TApplication.instance.getLockPatternUtils().checkPattern(cells(PATTERN)));
		// Hands the create screen's result back to the main screen, as a real return would.
		shadowOf(main).receiveResult(on.intent, shadowOf(create).getResultCode(), null);

		tap(lockSwitch);
		ShadowActivity.IntentForResult off = shadowOf(main).getNextStartedActivityForResult();
		// With the lock on, the same switch opens the unlock screen with lock_type "lock_close".
		assertEquals("lock_close", off.intent.getStringExtra("lock_type"));
		LockGesturePasswordActivity lock = open(LockGesturePasswordActivity.class, off.intent).get();
		draw((LockPatternView) lock.findViewById(R.id.gesturepwd_unlock_lockview), PATTERN);
		waitToast(text(R.string.lockgesture_close));
		assertFalse(TApplication.config.getBoolean("lockpattern_control", true));
		assertTrue(lock.isFinishing());
	}

	/** The right menu's sync fetches the home database again (a new scene shows in the left menu); a failed fetch says so. */
	@Test
	public void syncHomeDatabase() throws Exception {
		MainActivity main = main().get();
		Home.Scene sleep = new Home.Scene();
		sleep.id = 4;
		sleep.name = "shuimian";
		sleep.display = "睡眠";
		// The new scene is added to the gateway's model before its database is written.
		sleep.run = new int[][] { { 10, 0 } };
		gateway.home().scenes.add(sleep);
		// Writing the database is what makes the next sync download the added scene.
		gateway.home().writeDatabase(gateway.database());
		try {
			swipe(main, -0.7f);
			main.findViewById(R.id.btn_sync).performClick();
			// The start toast comes before the success toast.
			waitToast(text(R.string.menu_right_database_start));
			waitToast(text(R.string.toast_menu_right_sync_ok));
			ListView list = (ListView) main.findViewById(R.id.menu_left_list);
			assertEquals(4, list.getCount());
			// The added scene comes fourth, at position 3.
			assertEquals("睡眠", list.getItemAtPosition(3));

			// A different loopback address makes the fetch fail, and the list keeps the four
			// scenes it had.
			TApplication.editor.putString("intranet_ip", "127.0.0.2").commit();
			main.findViewById(R.id.btn_sync).performClick();
			waitToast(text(R.string.login_toast_ftp_failure));
			assertEquals(4, list.getCount());
		} finally {
			// Reset and rewrite remove the added scene for later tests.
			gateway.reset();
			gateway.home().writeDatabase(gateway.database());
		}
	}

	/** About from the right menu, closed by its return button. */
	@Test
	public void about() throws Exception {
		MainActivity main = main().get();
		swipe(main, -0.7f);
		main.findViewById(R.id.btn_about).performClick();
		// The About button opens AboutActivity.
		AboutActivity about = next(main, AboutActivity.class);
		about.findViewById(R.id.about_return).performClick();
		assertTrue(about.isFinishing());
	}
}
