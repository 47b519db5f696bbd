/*
 * Drives the log-in screen, the gateway address settings, the leave dialog and the main screen end
 * to end against the gateway and cloud that AppTest provides. Each test checks what the gateway
 * received, what the app wrote to TApplication.config, and which toasts, dialogs and activities
 * follow. The static helpers tap, dialog and startedNow wrap touch dispatch, waiting for a dialog
 * and checking the started screen, and MenuJobsTest imports tap and dialog. Tests that change the
 * gateway's home database restore it in a finally block so that later tests see the usual rooms
 * and scenes.
 */
package com.galmelia.cs_home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.galmelia.cs_home.util.SocketThreadManager;

import java.io.File;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import gateway.Home;

/** Log-in, gateway address, leaving, the main screen. */
public class LoginJobsTest extends AppTest {

	/** The home database that the first log-in downloads from the gateway. */
	static final File DB = new File("/data/data/com.galmelia.cs_home/cshome.db");

	/** A finger's tap (down, up) on the view's centre. */
	static void tap(View v) {
		// Both events share the down time t, and the up comes 50 ms later, well under the
		// long-press timeout, so the view sees a plain short press.
		long t = SystemClock.uptimeMillis();
		// dispatchTouchEvent takes view-local coordinates, so a 200x100 view is touched at (100,
		// 50) whatever its place on screen.
		float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		// A View posts its click after ACTION_UP, so that posted work has to run before the caller
		// checks what the click did.
		idle();
	}

	/**
	 * Matching on the message text, not just on any showing dialog, keeps an older dialog that is
	 * still the latest from passing for the expected one.
	 */
	static AlertDialog dialog(String message) throws Exception {
		// The null test must come first because no dialog may have been created yet, and isShowing
		// rules out one that was already dismissed.
		waitFor("dialog " + message, () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& message.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
		// Returns the same dialog the condition matched, so the caller can press its buttons.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** The very next screen the activity started, which must be of that class. */
	static Intent startedNow(Activity from, Class<?> screen) {
		// Start requests made from posted work only reach the shadow's queue once the looper has
		// run them.
		idle();
		// getNextStartedActivity removes the intent from the queue, so a second call sees only a
		// later start; tilesAndShortcuts relies on this to prove that a second tap started
		// nothing.
		Intent i = shadowOf(from).getNextStartedActivity();
		// A missing intent compares as null against the expected class name, so the test fails
		// with an assertion rather than a NullPointerException.
		assertEquals(screen.getName(), i == null ? null : i.getComponent().getClassName());
		return i;
	}

	/** Typed account and password; the first log-in fetches the home database by FTP and opens the main screen. */
	@Test
	public void firstLoginDownloadsHomeAndOpensMain() throws Exception {
		// With no local file left, the size check below can pass only through a fresh download.
		DB.delete();
		MainActivity main = login("admin", "123456");
		// The first message the gateway got must be the access request that carries the typed
		// account and password.
		assertEquals("*JOYRILL*ACCESS*admin*123456**CHECK*CRC#", gateway.received().get(0));
		assertTrue(DB.length() > 0);
		assertEquals(text(R.string.login_toast_database_ok), ShadowToast.getTextOfLatestToast());
		// The default true means a missing key also counts as a first log-in, so this proves the
		// flag was written as false.
		assertFalse(TApplication.config.getBoolean("isFirst", true));
		// 记住密码 (on by default): the account is kept for the next start
		assertEquals("admin", TApplication.config.getString("login_account", ""));
		assertEquals("123456", TApplication.config.getString("login_pwd", ""));
		// isShown needs the tile and all its ancestors to be visible and attached, which shows
		// that the main screen was really laid out.
		assertTrue(main.findViewById(R.id.frame_livingroom).isShown());
	}

	/** A gateway with no home database: the first log-in says so and stays first, with no main screen. */
	@Test
	public void firstLoginWithoutHomeDatabase() throws Exception {
		DB.delete();
		// assertTrue makes the test fail at once if the gateway had no database file to remove.
		assertTrue(gateway.database().delete());
		try {
			LoginActivity login = loginScreen("admin", "123456");
			login.findViewById(R.id.btn_login).performClick();
			waitToast(text(R.string.login_toast_database_failure));
			// No started activity means no main screen was opened.
			assertNull(shadowOf(login).getNextStartedActivity());
			// The flag stays true, so the next log-in tries the download again.
			assertTrue(TApplication.config.getBoolean("isFirst", true));
		} finally {
			// Runs even when an assertion failed: the file is rewritten from the gateway's Home
			// model so that later tests have it.
			gateway.home().writeDatabase(gateway.database());
		}
	}

	/** An empty field, an unknown user and a wrong password each give their message; nothing opens. */
	@Test
	public void refusedLogins() throws Exception {
		// The password field is left empty.
		LoginActivity login = loginScreen("admin", "");
		login.findViewById(R.id.btn_login).performClick();
		waitToast(text(R.string.toast_login_input_null));
		// The empty-field check comes before any network traffic, so the gateway got nothing.
		assertTrue(gateway.received().isEmpty());

		EditText account = (EditText) login.findViewById(R.id.edt_account);
		EditText pwd = (EditText) login.findViewById(R.id.edt_pwd);
		account.setText("nobody");
		pwd.setText("123456");
		login.findViewById(R.id.btn_login).performClick();
		waitToast(text(R.string.toast_login_user_n));
		// An unknown user clears only the account field, yet the request went out with exactly
		// what was typed.
		assertEquals("", account.getText().toString());
		assertEquals("*JOYRILL*ACCESS*nobody*123456**CHECK*CRC#", gateway.lastReceived());

		account.setText("user");
		pwd.setText("123456");
		login.findViewById(R.id.btn_login).performClick();
		waitToast(text(R.string.toast_login_pwd_n));
		// A wrong password clears only the password and keeps the account.
		assertEquals("", pwd.getText().toString());
		assertEquals("user", account.getText().toString());
		assertNull(shadowOf(login).getNextStartedActivity());
		// None of the three attempts succeeded, so the first-log-in flag is untouched.
		assertTrue(TApplication.config.getBoolean("isFirst", true));
	}

	/** An unreachable gateway gives the connection dialog; its OK opens ParamActivity, where the port is mended. */
	@Test
	public void unreachableGatewayThenMendedInParam() throws Exception {
		// Points the stored intranet port at 1 so that the log-in cannot reach the gateway.
		TApplication.editor.putString("intranet_port", "1").commit();
		LoginActivity login = loginScreen("admin", "123456");
		login.findViewById(R.id.btn_login).performClick();
		AlertDialog d = dialog(text(R.string.login_toast_connect_miss));
		// The dialog's positive button is what opens ParamActivity.
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ParamActivity param = open(ParamActivity.class, startedNow(login, ParamActivity.class)).get();
		// The address field is filled from the stored intranet address.
		assertEquals("127.0.0.1", ((EditText) param.findViewById(R.id.edt_net_ip)).getText().toString());
		EditText port = (EditText) param.findViewById(R.id.edt_net_port);
		// The field clamps values above the largest TCP port, so 70000 becomes 65535.
		port.setText("70000");
		assertEquals("65535", port.getText().toString());
		port.setText(String.valueOf(gateway.tcpPort));
		param.findViewById(R.id.btn_param).performClick();
		// Saving both finishes ParamActivity and stores the port typed last.
		assertTrue(param.isFinishing());
		assertEquals(String.valueOf(gateway.tcpPort), TApplication.config.getString("intranet_port", ""));

		// The same log-in screen, tried again with the corrected port, now reaches the main
		// screen.
		login.findViewById(R.id.btn_login).performClick();
		next(login, MainActivity.class);
	}

	/** From the log-in screen's setting button, an extranet gateway given by its ID (looked up in the cloud); the switch picks extranet. */
	@Test
	public void extranetGatewayById() throws Exception {
		// The intranet port is broken, so only the extranet path can succeed.
		TApplication.editor.putString("intranet_port", "1").commit();
		LoginActivity login = loginScreen("admin", "123456");
		login.findViewById(R.id.btn_setting_new).performClick();
		ParamActivity param = open(ParamActivity.class, startedNow(login, ParamActivity.class)).get();
		// In extranet mode the address field takes the gateway's ID in place of an address.
		param.findViewById(R.id.radioExtranet).performClick();
		((EditText) param.findViewById(R.id.edt_net_ip)).setText("JY0001");
		((EditText) param.findViewById(R.id.edt_net_port)).setText(String.valueOf(gateway.tcpPort));
		param.findViewById(R.id.btn_param).performClick();
		assertTrue(param.isFinishing());
		assertEquals("JY0001", TApplication.config.getString("extranet_ip", ""));
		// The intranet address is left as it was.
		assertEquals("127.0.0.1", TApplication.config.getString("intranet_ip", ""));

		// The switch is driven by a touch sequence rather than performClick.
		tap(login.findViewById(R.id.login_switch_net));
		// After the tap the stored network type is 2, the value this test expects for extranet.
		assertEquals(2, TApplication.config.getInt("param_inttype", -1));
		login.findViewById(R.id.btn_login).performClick();
		next(login, MainActivity.class);
		// The address resolved from the ID is the one stored for the device log-in.
		assertEquals("127.0.0.1", TApplication.config.getString("dev_login_ip", ""));

		// an ID the cloud does not know
		TApplication.editor.putString("extranet_ip", "JY9999").commit();
		login.findViewById(R.id.btn_login).performClick();
		// No screen is opened; only the address-failure toast appears.
		waitToast(text(R.string.login_connect_address_failure));
	}

	/** Remember-password and auto-log-in as the check boxes say. */
	@Test
	public void rememberAndAutoLogin() throws Exception {
		// A different account than the other tests use, so the values filled in later can only
		// come from this log-in.
		LoginActivity login = loginScreen("user", "654321");
		CheckBox remember = (CheckBox) login.findViewById(R.id.chb_pwd);
		// Remember-password is on by default.
		assertTrue(remember.isChecked());
		((CheckBox) login.findViewById(R.id.chb_auto)).performClick();
		// Checking auto-log-in stores the setting at once, before any log-in.
		assertTrue(TApplication.config.getBoolean("auto_login", false));
		login.findViewById(R.id.btn_login).performClick();
		next(login, MainActivity.class);

		// next start: filled in and logged in with no touch (no second download)
		gateway.clearReceived();
		// A fresh log-in screen reads the stored account, and next() succeeds without any click,
		// which proves the log-in was automatic.
		LoginActivity again = open(LoginActivity.class, new Intent()).get();
		assertEquals("user", ((EditText) again.findViewById(R.id.edt_account)).getText().toString());
		next(again, MainActivity.class);
		// The automatic log-in sends the stored password.
		assertEquals("*JOYRILL*ACCESS*user*654321**CHECK*CRC#", gateway.lastReceived());

		// remember off: nothing kept, nothing automatic
		((CheckBox) again.findViewById(R.id.chb_pwd)).performClick();
		// This log-in runs with remember-password unchecked.
		again.findViewById(R.id.btn_login).performClick();
		next(again, MainActivity.class);
		// The default "x" tells a stored empty string apart from a missing key: the password is
		// overwritten with "" rather than removed.
		assertEquals("", TApplication.config.getString("login_pwd", "x"));
		LoginActivity third = open(LoginActivity.class, new Intent()).get();
		assertEquals("", ((EditText) third.findViewById(R.id.edt_pwd)).getText().toString());
		// Lets any automatic log-in posted during start-up run, so the null check below proves
		// that none began.
		idle();
		assertNull(shadowOf(third).getNextStartedActivity());
	}

	/** Back on the log-in screen asks; OK saves the scenes, closes the connection and ends the app. */
	@Test
	public void leaveFromLoginScreen() throws Exception {
		// A wrong password fails the log-in but leaves the socket open, which the wait below
		// relies on.
		LoginActivity login = loginScreen("user", "000000");
		login.findViewById(R.id.btn_login).performClick();
		waitToast(text(R.string.toast_login_pwd_n));
		waitFor("connected", () -> gateway.connections() == 1);

		login.onBackPressed();
		dialog(text(R.string.login_msg_exit)).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		// The negative button only closes the dialog and leaves the screen open.
		assertFalse(login.isFinishing());

		login.onBackPressed();
		dialog(text(R.string.login_msg_exit)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(login.isFinishing());
		// Leaving stores the scenes under savescenes_info.
		assertTrue(TApplication.config.contains("savescenes_info"));
		// The client field is cleared at once, while the gateway sees the close only later, hence
		// the wait.
		assertNull(SocketThreadManager.sharedInstance().client);
		waitFor("connection closed", () -> gateway.connections() == 0);
	}

	/** Back from the main screen returns to the log-in screen, which closes the connection. */
	@Test
	public void backFromMainClosesConnection() throws Exception {
		LoginActivity login = loginScreen("admin", "123456");
		login.findViewById(R.id.btn_login).performClick();
		// peek leaves the request queued, so the next line can still take it.
		waitFor("main", () -> shadowOf(login).peekNextStartedActivityForResult() != null);
		Intent main = shadowOf(login).getNextStartedActivityForResult().intent;
		waitFor("connected", () -> gateway.connections() == 1);
		// Handing the main screen's intent back with RESULT_CANCELED plays the return from the
		// main screen, and the log-in screen reacts by closing the connection.
		shadowOf(login).receiveResult(main, Activity.RESULT_CANCELED, null);
		assertNull(SocketThreadManager.sharedInstance().client);
		waitFor("connection closed", () -> gateway.connections() == 0);
	}

	/** The room tiles open their rooms; the shortcut popup opens its screens. */
	@Test
	public void tilesAndShortcuts() throws Exception {
		MainActivity main = login("admin", "123456");
		main.findViewById(R.id.frame_livingroom).performClick();
		// The living-room tile passes panel_type 1; the default 0 makes a missing extra fail the
		// check.
		assertEquals(1, startedNow(main, PanelRoomActivity.class).getIntExtra("panel_type", 0));
		main.findViewById(R.id.frame_livingroom).performClick();
		assertNull("a second tap before the room opens does nothing", shadowOf(main).getNextStartedActivity());

		main.findViewById(R.id.main_menu_bt).performClick();
		// The menu button shows the shortcut popup held in shortcutView.
		assertTrue(main.shortcutView.isShowing());
		main.shortcutView.getContentView().findViewById(R.id.shortcut_imgbtn_convenience).performClick();
		// The convenience shortcut has no data here and only shows a toast.
		waitToast(text(R.string.toast_short_nodata));
		main.shortcutView.getContentView().findViewById(R.id.shortcut_imgbtn_watch).performClick();
		startedNow(main, DefenceActivity.class);
		// Choosing a shortcut also dismisses the popup.
		assertFalse(main.shortcutView.isShowing());
	}

	/** A tile whose room the home does not have gives the no-data dialog. */
	@Test
	public void tileWithNoRoom() throws Exception {
		// home() is the gateway's model; the edits reach the app only once they are written to the
		// database it downloads.
		Home home = gateway.home();
		// Drops the area named 厨房 and every device whose area is 3, so the kitchen tile finds
		// nothing.
		home.areas.removeIf(a -> a.name.equals("厨房"));
		home.devices.removeIf(d -> d.area == 3);
		home.writeDatabase(gateway.database());
		try {
			MainActivity main = login("admin", "123456");
			main.findViewById(R.id.frame_kitchen).performClick();
			dialog(text(R.string.main_nodata));
			// The no-data dialog starts no activity.
			assertNull(shadowOf(main).getNextStartedActivity());
			main.findViewById(R.id.frame_bedroom).performClick();
			// Other rooms still open; the bedroom passes panel_type 2.
			assertEquals(2, startedNow(main, PanelRoomActivity.class).getIntExtra("panel_type", 0));
		} finally {
			// Resets the gateway and rewrites its database so that the next test downloads the
			// unchanged home.
			gateway.reset();
			gateway.home().writeDatabase(gateway.database());
		}
	}

	/** The weather from the cloud, its refresh, and the plain banner when the service refuses. */
	@Test
	public void weatherAndRefresh() throws Exception {
		MainActivity main = login("admin", "123456");
		TextView city = (TextView) main.findViewById(R.id.main_weather_city);
		TextView info = (TextView) main.findViewById(R.id.main_weather_info);
		// The weather arrives from the cloud after the screen opens, so the test waits for the
		// city text.
		waitFor("weather", () -> "上海".equals(city.getText().toString()));
		assertEquals("多云", info.getText().toString());
		// cloud.data is shared with later tests, so the original values are kept and put back in
		// finally.
		String was = cloud.data.weather.info;
		String town = cloud.data.weather.city;
		try {
			// Only the text changes; the refresh button must fetch it again for the screen to show
			// it.
			cloud.data.weather.info = "小雨";
			main.findViewById(R.id.main_weather_reflush).performClick();
			waitFor("refreshed", () -> "小雨".equals(info.getText().toString()));
			assertTrue(main.findViewById(R.id.main_weather_body).isShown());

			cloud.data.weather.city = "北京";
			main.findViewById(R.id.main_weather_reflush).performClick();
			// After the city changes, the refresh hides the whole weather body (GONE, not just
			// invisible).
			waitFor("weather hidden", () -> main.findViewById(R.id.main_weather_body).getVisibility() == View.GONE);
		} finally {
			cloud.data.weather.info = was;
			cloud.data.weather.city = town;
		}
	}

	/** A weather reply without the life index: the weather shows, the main screen stays up. */
	@Test
	public void weatherWithoutLifeIndex() throws Exception {
		Map<String, String[]> life = cloud.data.weather.life;
		// The cloud's weather reply now has no life index.
		cloud.data.weather.life = null;
		try {
			MainActivity main = login("admin", "123456");
			TextView city = (TextView) main.findViewById(R.id.main_weather_city);
			waitFor("weather", () -> "上海".equals(city.getText().toString()));
			// Lets the rest of the reply's handling run, so any failure there would show before
			// the check.
			idle();
			assertTrue(main.findViewById(R.id.main_weather_body).isShown());
		} finally {
			cloud.data.weather.life = life;
		}
	}
}
