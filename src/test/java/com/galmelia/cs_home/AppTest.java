package com.galmelia.cs_home;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import com.galmelia.cs_home.util.DBDataHelper;
import com.galmelia.cs_home.util.DBHelper;
import com.galmelia.cs_home.util.SocketThreadManager;

import cloud.Cloud;
import gateway.Gateway;

/**
 * 测试的宿主: the stand-ins up on 127.0.0.1 (gateway, cloud), the app's data folder made as an install makes it,
 * and the app's settings pointing at the stand-ins the way ParamActivity saves them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected static Gateway gateway;
	protected static Cloud cloud;

	@BeforeClass
	public static void hosts() throws Exception {
		gateway = Gateway.instance().start();
		cloud = Cloud.instance().start();
		new File("/data/data/com.galmelia.cs_home/").mkdirs();
	}

	/** Hangs up the app's gateway connection, so that its reader doesn't outlive the class's gateway. */
	@AfterClass
	public static void hangUp() {
		SocketThreadManager.sharedInstance().closeSocket();
	}

	@Before
	public void settings() throws Exception {
		gateway.reset();
		// Each test is a fresh install, so the app starts with no database open: a connection left open by an
		// earlier test would keep its cached pages of the file that the next log-in downloads anew.
		Field db = DBHelper.class.getDeclaredField("db");
		db.setAccessible(true);
		if (db.get(null) != null) ((SQLiteDatabase) db.get(null)).close();
		db.set(null, null);
		Field data = DBDataHelper.class.getDeclaredField("data");
		data.setAccessible(true);
		data.set(null, null);
		ShadowMediaPlayer.setMediaInfoProvider((DataSource ds) -> new ShadowMediaPlayer.MediaInfo(800, 0));
		TApplication.editor.putInt("param_inttype", 1);
		TApplication.editor.putString("intranet_ip", Gateway.HOST);
		TApplication.editor.putString("intranet_port", String.valueOf(gateway.tcpPort));
		TApplication.editor.putString("server_ip", Cloud.HOST);
		TApplication.editor.commit();
	}

	/** Runs the main looper's due tasks. */
	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper until the condition holds (the stand-ins answer on other threads). */
	protected static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			idle();
			if (condition.call()) {
				return;
			}
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			Thread.sleep(50);
		}
	}

	protected static <T extends Activity> ActivityController<T> open(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup();
	}

	/** The app's text for a string resource. */
	protected static String text(int id, Object... args) {
		return RuntimeEnvironment.getApplication().getString(id, args);
	}

	/** Idles until the latest toast says the text. */
	protected static void waitToast(String text) throws Exception {
		waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The intent the activity started for a screen of that class (waits for it). */
	protected static Intent started(Activity from, Class<?> screen) throws Exception {
		final Intent[] started = new Intent[1];
		waitFor(screen.getSimpleName(), () -> {
			Intent i = shadowOf(from).getNextStartedActivity();
			if (i != null && screen.getName().equals(i.getComponent().getClassName())) {
				started[0] = i;
			}
			return started[0] != null;
		});
		return started[0];
	}

	/** The next screen the activity started, opened as the system would open it. */
	protected static <T extends Activity> T next(Activity from, Class<T> screen) throws Exception {
		return open(screen, started(from, screen)).get();
	}

	/** The launcher screen with the account and password typed. */
	protected static LoginActivity loginScreen(String account, String password) {
		LoginActivity login = open(LoginActivity.class, new Intent()).get();
		((EditText) login.findViewById(R.id.edt_account)).setText(account);
		((EditText) login.findViewById(R.id.edt_pwd)).setText(password);
		return login;
	}

	/** The log-in as the user does it: the launcher screen, account and password typed, log-in pressed; the main screen. */
	protected MainActivity login(String account, String password) throws Exception {
		LoginActivity login = loginScreen(account, password);
		login.findViewById(R.id.btn_login).performClick();
		return next(login, MainActivity.class);
	}
}
