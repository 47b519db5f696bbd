/*
 * Robolectric tests for the defence screen, gateway alarms, push registration, and the
 * alarm-picture and local-snapshot screens. Before each test, data() resets three things: the
 * stored probe list, the cloud's probe states and the cloud's alarm picture folders. Every test
 * therefore starts with two disarmed probes whose delays are 7 and 5. The static helpers lay out
 * lists and grids at a fixed size so their rows exist to be tapped. Other helpers run looper time
 * with drawing and send touch sequences, so wheels and scrollers move as they would on a device.
 * Results are checked on the gateway's received frames, the cloud's records and files, and the
 * settings the app saves back.
 */
package com.galmelia.cs_home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import com.galmelia.cs_home.constant.Constants;
import com.galmelia.cs_home.model.ProbeModel;
import com.galmelia.cs_home.util.HttpUtil;
import com.galmelia.cs_home.util.WheelView;
import com.galmelia.cs_home.widget.ImageShower;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.apache.http.HttpRequestInterceptor;
import org.apache.http.impl.client.DefaultHttpClient;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.Map;
import java.util.stream.Stream;

import cn.jpush.android.api.JPushInterface;

/** Security zones, alarms and push registration, alarm pictures and local snapshots. */
public class SecurityJobsTest extends AppTest {

	/** The probes list as stored settings (nothing in the app writes it): the cloud stand-in's two probes. */
	static final String PROBES = "[{\"deviceID\":\"TST0001\",\"deviceName\":\"客厅探头\",\"area\":\"in\",\"userName\":\"tst\",\"password\":\"123456\"},"
			+ "{\"deviceID\":\"TST0002\",\"deviceName\":\"阳台探头\",\"area\":\"out\",\"userName\":\"tst\",\"password\":\"123456\"}]";

	/**
	 * Runs before every test and is also called again mid-test by
	 * emptyProbeWithLocalPicturesIsFetchedAgain to put a deleted cloud picture back.
	 */
	@Before
	public void data() throws Exception {
		// Written with the editor and read back by saved() through config. commit is synchronous,
		// so the list is stored before any screen reads it.
		TApplication.editor.putString("probe_data", PROBES).commit();
		// Delays 7 and 5 are what the wheel must show for the indoor and outdoor zones in the
		// arming tests.
		probe("TST0001", "Disarm", "7");
		probe("TST0002", "Disarm", "5");
		// the cloud's pictures as its data gives them (deletes of an earlier test put back)
		Path from = Paths.get("stubs/data/alarm");
		// Files.walk is pre-order and includes the root, so each directory comes before its files.
		// A directory missing from the target is created by Files.copy as an empty directory, and
		// existing directories are skipped. REPLACE_EXISTING overwrites files and restores ones a
		// test deleted.
		try (Stream<Path> all = Files.walk(from)) {
			// The cast turns the stream's iterator into an Iterable so a for-each can consume it;
			// the try-with-resources closes the walk.
			for (Path p : (Iterable<Path>) all::iterator) {
				Path to = cloud.alarm.toPath().resolve(from.relativize(p).toString());
				if (!Files.isDirectory(to)) {
					Files.copy(p, to, StandardCopyOption.REPLACE_EXISTING);
				}
			}
		}
	}

	/**
	 * Sets the probe record the cloud keeps; time is the arming delay in minutes, kept as a
	 * string.
	 */
	static void probe(String id, String status, String time) {
		cloud.probe(id).status = status;
		cloud.probe(id).time = time;
	}

	static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Reads the list the app saved back, so tests can check each probe's defence flag after a
	 * cloud reply.
	 */
	static List<ProbeModel> saved() {
		return new Gson().fromJson(TApplication.config.getString("probe_data", ""), new TypeToken<List<ProbeModel>>() {}.getType());
	}

	/** The screen being shown for a while: time runs and the window is drawn (scrollers advance). */
	static void frames(Activity a) {
		// The bitmap is at least 1×1 because an unlaid-out decor has width and height 0, and
		// createBitmap rejects zero sizes.
		View decor = a.getWindow().getDecorView();
		Bitmap b = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
		// 40 steps of 25 ms give one second of looper time. Drawing after each step lets scroll
		// animations that advance while drawing move on.
		for (int i = 0; i < 40; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
			decor.draw(new Canvas(b));
		}
	}

	/** A slow finger drag on a view, by dy pixels. */
	static void drag(View v, float dy) {
		// The drag starts at the view's centre. It moves dy in ten equal steps 100 ms apart; with
		// dy = -300, each step is -30.
		long t = SystemClock.uptimeMillis();
		float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, x, y + dy * i / 10, 0));
		}
		// The finger holds still for 500 ms before lifting, so the release velocity is near zero
		// and the wheel settles without a fling.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 1500, MotionEvent.ACTION_MOVE, x, y + dy, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 1600, MotionEvent.ACTION_UP, x, y + dy, 0));
	}

	/** From the shortcut "watch": indoor armed now, outdoor armed after the wheel's delay, then disarmed. */
	@Test
	public void armAndDisarmZones() throws Exception {
		// Reaches the defence screen the way a user does: the main menu's popup, then its watch
		// shortcut.
		MainActivity main = login("admin", "123456");
		main.findViewById(R.id.main_menu_bt).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.shortcut_imgbtn_watch).performClick();
		DefenceActivity screen = next(main, DefenceActivity.class);
		WheelView wheel = (WheelView) screen.findViewById(R.id.denfence_wheelview);
		// the wheel shows the indoor zone's delay as the cloud keeps it
		waitFor("indoor delay", () -> wheel.getCurrentItem() == 7);

		// the request lines that leave the app: the probes' passwords go in the body, not in the address
		List<String> sent = new CopyOnWriteArrayList<String>();
		// Records the request line of every request sent through the app's shared HTTP client
		// while the arm-now click is handled.
		HttpRequestInterceptor seen = (request, context) -> sent.add(request.getRequestLine().toString());
		DefaultHttpClient http = (DefaultHttpClient) HttpUtil.getClient().getHttpClient();
		http.addRequestInterceptor(seen);
		screen.findViewById(R.id.denfence_imgbtn_rightnow).performClick();
		waitToast(text(R.string.probe_toast_bufang_ok));
		// Removed straight away so later steps and tests do not record into this list.
		http.removeRequestInterceptorByClass(seen.getClass());
		// Exactly one POST line means the arming call put nothing, the passwords included, into
		// the request address.
		assertEquals("[POST /api/video/OperateDisarmingOrArming HTTP/1.1]", sent.toString());
		// Arm-now sends the zone frame with 0 and an empty minutes field; the later frames compare
		// against this one with 1 and the minutes.
		assertTrue(gateway.received().contains("*JOYRILL*SECURITY*INDOOR*1*0**CRC#"));
		assertTrue(gateway.armed("INDOOR"));
		assertEquals("Deployment", cloud.probe("TST0001").status);
		assertEquals("Disarm", cloud.probe("TST0002").status);
		// Only the indoor probe's saved flag changes; index 0 is TST0001, following the order of
		// PROBES.
		assertTrue(saved().get(0).isDefense());
		assertFalse(saved().get(1).isDefense()); // the outdoor probe was not armed

		// Switching to the outdoor zone loads TST0002's delay, so the wheel jumps to 5 without any
		// cloud call in between.
		screen.findViewById(R.id.denfence_imgbtn_area_out).performClick();
		assertEquals(5, wheel.getCurrentItem());
		// Drags up by one wheel height. The exact item it settles on is not fixed, so the value is
		// read back and only required to exceed 5.
		drag(wheel, -wheel.getHeight());
		frames(screen);
		int minutes = wheel.getCurrentItem();
		assertTrue("wheel moved: " + minutes, minutes > 5);
		screen.findViewById(R.id.denfence_imgbtn_later).performClick();
		// The confirmation message and the later frame and cloud record must all carry the same
		// minutes the wheel showed.
		assertEquals(text(R.string.defence_bufang_start, String.valueOf(minutes)),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		waitFor("outdoor armed later", () -> gateway.received().contains("*JOYRILL*SECURITY*OUTDDOR*1*1*" + minutes + "*CRC#")
				&& "Deployment".equals(cloud.probe("TST0002").status));
		assertEquals(String.valueOf(minutes), cloud.probe("TST0002").time);
		assertEquals("Deployment", cloud.probe("TST0001").status);

		// Clears toasts so the earlier arm toast cannot satisfy the disarm wait.
		ShadowToast.reset();
		screen.findViewById(R.id.denfence_imgbtn_delete).performClick();
		waitToast(text(R.string.probe_toast_chefang_ok));
		waitFor("outdoor disarmed", () -> gateway.received().contains("*JOYRILL*SECURITY*OUTDDOR*2*0**CRC#"));
		assertFalse(gateway.armed("OUTDDOR"));
		// Disarm acts only on the selected outdoor zone; the indoor zone stays armed both on the
		// gateway and in the cloud.
		assertTrue(gateway.armed("INDOOR"));
		assertEquals("Disarm", cloud.probe("TST0002").status);
		assertEquals("Deployment", cloud.probe("TST0001").status);
	}

	/** "later" sends the minutes that the wheel shows, set by the screen in each zone and not touched. */
	@Test
	public void armLaterTakesTheMinutesShown() throws Exception {
		// The screen is opened directly rather than through the menu; the wheel still loads the
		// indoor delay first.
		login("admin", "123456");
		DefenceActivity screen = open(DefenceActivity.class, new Intent()).get();
		WheelView wheel = (WheelView) screen.findViewById(R.id.denfence_wheelview);
		waitFor("indoor delay", () -> wheel.getCurrentItem() == 7);
		// With the wheel untouched, "later" uses the loaded 7, so the dialog and the frame both
		// carry 7.
		screen.findViewById(R.id.denfence_imgbtn_later).performClick();
		assertEquals(text(R.string.defence_bufang_start, "7"), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		waitFor("indoor armed later", () -> gateway.received().contains("*JOYRILL*SECURITY*INDOOR*1*1*7*CRC#"));
		// After switching zones, the outdoor delay of 5 is sent to the gateway and also stored
		// back to the cloud as the probe's time.
		screen.findViewById(R.id.denfence_imgbtn_area_out).performClick();
		screen.findViewById(R.id.denfence_imgbtn_later).performClick();
		waitFor("outdoor armed later", () -> gateway.received().contains("*JOYRILL*SECURITY*OUTDDOR*1*1*5*CRC#")
				&& "5".equals(cloud.probe("TST0002").time));
	}

	/** Rules: a probe the cloud refuses (wrong account) gives no toast and leaves the saved flags; the gateway still gets the frame. */
	@Test
	public void refusedArmingKeepsSavedState() throws Exception {
		// The pattern ends with the closing bracket, so only the second probe's password is
		// changed; TST0001 keeps its valid one.
		TApplication.editor.putString("probe_data", PROBES.replace("\"password\":\"123456\"}]", "\"password\":\"bad\"}]")).commit();
		login("admin", "123456");
		DefenceActivity screen = open(DefenceActivity.class, new Intent()).get();
		screen.findViewById(R.id.denfence_imgbtn_area_out).performClick();
		ShadowToast.reset();
		screen.findViewById(R.id.denfence_imgbtn_rightnow).performClick();
		// The gateway frame is sent regardless of the cloud's answer.
		waitFor("frame", () -> gateway.received().contains("*JOYRILL*SECURITY*OUTDDOR*1*0**CRC#"));
		// Gives the cloud reply time to arrive, then runs any posted UI work, so a late toast or
		// saved-state change would show up before the asserts.
		Thread.sleep(500);
		idle();
		assertNull(ShadowToast.getTextOfLatestToast());
		assertEquals("Disarm", cloud.probe("TST0002").status);
		assertFalse(saved().get(1).isDefense());
	}

	/** A gateway alarm shows "<id> 报警提醒" and plays the sound on the current screen, once per 30 s per alarm. */
	@Test
	public void gatewayAlarmShowsOncePer30s() throws Exception {
		// Each MediaPlayer the app creates is captured; the list is copy-on-write because players
		// may be created off the test thread.
		List<ShadowMediaPlayer> players = new CopyOnWriteArrayList<ShadowMediaPlayer>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		MainActivity main = login("admin", "123456");
		// Counts dialogs already shown by login so only the alarm dialogs are counted.
		int before = ShadowDialog.getShownDialogs().size();
		gateway.pushAlarm("TST0001");
		waitFor("alarm dialog", () -> ShadowDialog.getShownDialogs().size() == before + 1);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("TST0001 报警提醒", shadowOf(dialog).getMessage().toString());
		assertTrue(dialog.isShowing());
		waitFor("alarm sound", () -> players.stream().anyMatch(p -> p.getState() == ShadowMediaPlayer.State.STARTED));

		// the same alarm again within 30 s: nothing; another alarm: its dialog
		gateway.pushAlarm("TST0001");
		gateway.pushAlarm("TST0002");
		waitFor("second alarm", () -> ShadowDialog.getShownDialogs().size() == before + 2);
		// Waits 700 ms of real time so a late dialog from the duplicate push would be counted.
		Thread.sleep(700);
		idle();
		assertEquals(before + 2, ShadowDialog.getShownDialogs().size());
		assertEquals("TST0002 报警提醒", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// 30 s after its last push the first alarm shows again (the app's clock is the real one)
		Thread.sleep(31000);
		gateway.pushAlarm("TST0001");
		waitFor("alarm again", () -> ShadowDialog.getShownDialogs().size() == before + 3);
	}

	/** A gateway alarm that arrives in two pieces shows once it is whole. */
	@Test
	public void gatewayAlarmInTwoPiecesShows() throws Exception {
		login("admin", "123456");
		int before = ShadowDialog.getShownDialogs().size();
		gateway.pushAlarm("TST0009", 22); // "*JOYRILL*SECURITY*TST0", then "009#"
		// Passes only if the app buffers the first piece and parses the frame once the rest
		// arrives.
		waitFor("alarm dialog", () -> ShadowDialog.getShownDialogs().size() == before + 1);
		assertEquals("TST0009 报警提醒", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	/** Push registration at start, on Wi-Fi: alias = the camera account, tags = it and the probes; the cloud gets the probes for the phone. */
	@Test
	public void pushRegistrationOnWifi() throws Exception {
		// Makes the active network a connected Wi-Fi one, the condition under which registration
		// runs.
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// The camera account saved in login_info becomes the alias and the first tag.
		app().getSharedPreferences("login_info", 0).edit().putString("userName", "pushuser").putString("password", "pw").commit();
		TApplication.editor.putString("registrationID", "phone-j15").commit();
		// Opening the login screen starts registration; no log-in is performed.
		open(LoginActivity.class, new Intent());
		waitFor("alias", () -> "pushuser".equals(JPushInterface.getAlias()));
		assertEquals(new HashSet<String>(Arrays.asList("pushuser", "TST0001", "TST0002")), JPushInterface.getTags());
		// The cloud keeps the probe ids per registration id, joined with commas in the order of
		// the stored list.
		waitFor("GetCamera", () -> "TST0001,TST0002".equals(cloud.cameras.get("phone-j15")));
	}

	// ---- Alarm pictures and local snapshots ----

	static ListView list(Activity a) {
		return list(a, R.id.alarm_list);
	}

	/** The list as laid out on the screen. */
	static ListView list(Activity a, int id) {
		// Measuring and laying out at an exact 480×800 makes the ListView create its row views.
		// Without this, getChildAt returns null and taps fail.
		ListView l = (ListView) a.findViewById(id);
		l.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		l.layout(0, 0, 480, 800);
		return l;
	}

	static void tap(AdapterView<?> l, int pos) {
		// Only visible rows have child views, so the child index is the position minus the first
		// visible position; the row's id is passed as the click id.
		l.performItemClick(l.getChildAt(pos - l.getFirstVisiblePosition()), pos, l.getItemIdAtPosition(pos));
	}

	static GridView grid(Activity a) {
		GridView g = (GridView) a.findViewById(R.id.grid_alarm);
		// 2000 pixels of height lets every image of these small albums get a child view.
		g.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		g.layout(0, 0, 480, 2000);
		return g;
	}

	/** An image of the album grid, as the user taps it. */
	static void tapImage(Activity a, int pos) {
		grid(a).getChildAt(pos).findViewById(R.id.img_item_alarm_album).performClick();
	}

	/** Select mode, the images at the positions ticked, delete, yes. */
	static void deleteImages(Activity a, int... pos) {
		// The right action-bar button switches the album to select mode, where taps tick images
		// instead of opening them.
		a.findViewById(R.id.btn_mediaactionbar_right).performClick();
		for (int p : pos) {
			tapImage(a, p);
		}
		a.findViewById(R.id.txt_alarmalbum_del).performClick();
		// Confirms the delete dialog; idle then runs the posted work the confirmation starts.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	AlarmImagesActivity alarmImages() throws Exception {
		MainActivity main = login("admin", "123456");
		// Lets login's posted work finish before the right menu's button is used.
		idle();
		main.findViewById(R.id.btn_reset).performClick();
		return next(main, AlarmImagesActivity.class);
	}

	/** By probe: the right menu's alarm pictures, a probe's album from the cloud, an image shown, two deleted. */
	@Test
	public void probePicturesBrowseAndDelete() throws Exception {
		AlarmImagesActivity images = alarmImages();
		ListView rows = list(images);
		// Rows are named after the saved probes, in the order of PROBES.
		assertEquals("客厅探头", ((Map<?, ?>) rows.getItemAtPosition(0)).get("name"));
		assertEquals("阳台探头", ((Map<?, ?>) rows.getItemAtPosition(1)).get("name"));
		// The tap comes while the rows are still loading; next must still reach the album once
		// loading ends.
		tap(rows, 0); // still loading: the loading dialog, then the album
		AlarmAlbumActivity album = next(images, AlarmAlbumActivity.class);
		assertEquals(3, grid(album).getCount());

		tapImage(album, 0);
		Intent shown = shadowOf(album).getNextStartedActivity();
		assertEquals(ImageShower.class.getName(), shown.getComponent().getClassName());
		// The viewer gets the list of image addresses and the tapped position, so it can page
		// through the whole album.
		assertEquals("http://127.0.0.1:8111/TST0001/20261215_190544.png", shown.getStringArrayListExtra("images").get(0));
		assertEquals(0, shown.getIntExtra("position", -1));

		// Ticking positions 0 and 2 leaves the middle image. The cloud folder must then hold only
		// that file, proving the deletes reached the cloud.
		deleteImages(album, 0, 2);
		assertEquals(1, grid(album).getCount());
		waitToast(text(R.string.success_delete));
		assertEquals(Arrays.asList("20261215_083002.jpg"), Arrays.asList(new File(cloud.alarm, "TST0001").list()));
	}

	/** By camera date: the dates of a camera, a date's pictures deleted, a date folder deleted from its long-press menu. */
	@Test
	public void cameraDatesBrowseAndDelete() throws Exception {
		// A camera account plus one stored camera adds a third row after the two probes; position
		// 2 is the camera.
		app().getSharedPreferences("login_info", 0).edit().putString("userName", "cam").putString("password", "pw").commit();
		TApplication.editor.putString("probe_data_jxj", "[{\"id\":\"CAM0001\",\"deviceName\":\"门口\"}]").commit();
		AlarmImagesActivity images = alarmImages();
		ListView rows = list(images);
		assertEquals(3, rows.getCount());
		tap(rows, 2);
		AlarmDateActivity dates = next(images, AlarmDateActivity.class);
		ListView days = list(dates);
		// Two date folders for the camera. The expected name is checked at row 0, so the first row
		// is that date.
		assertEquals(2, days.getCount());
		assertEquals("2026-12-15", ((Map<?, ?>) days.getItemAtPosition(0)).get("name"));

		tap(days, 1);
		AlarmAlbumActivity album = next(dates, AlarmAlbumActivity.class);
		assertEquals(2, grid(album).getCount());
		// The second date's album has two images; deleting one leaves one file in that date's
		// cloud folder.
		deleteImages(album, 0);
		waitToast(text(R.string.success_delete));
		assertEquals(1, new File(cloud.alarm, "CAM0001/1/2026-12-14").list().length);

		// long-press a date, Delete, yes
		days.getChildAt(0).performLongClick();
		idle();
		Dialog menu = ShadowDialog.getLatestDialog();
		shadowOf((AlertDialog) menu).clickOnItem(0);
		idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Clears the album's earlier delete toast so only the date delete can satisfy the wait.
		ShadowToast.reset();
		waitToast(text(R.string.success_delete));
		assertEquals(1, days.getCount());
		assertFalse(new File(cloud.alarm, "CAM0001/1/2026-12-15").exists());
	}

	/** Rule: a probe with no cloud pictures but with local ones (in its own folder, not the row position's) is fetched again. */
	@Test
	public void emptyProbeWithLocalPicturesIsFetchedAgain() throws Exception {
		// The local pictures sit in a folder named after the probe id, not after its row index 1.
		File local = new File("/data/data/com.galmelia.cs_home/TST0002/");
		local.mkdirs();
		Files.write(new File(local, "local.jpg").toPath(), new byte[] { 1, 2, 3 });
		// With this file gone, TST0002 has no cloud pictures, so its first fetch is answered as
		// empty.
		new File(cloud.alarm, "TST0002/20261215_101230.jpg").delete();
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo net = cm.getActiveNetworkInfo();
		// With no active network, the screen's first row load fails; the saved network is put back
		// afterwards.
		shadowOf(cm).setActiveNetworkInfo(null);
		AlarmImagesActivity images = open(AlarmImagesActivity.class, new Intent()).get();
		Thread.sleep(300);
		idle(); // no network: the rows failed
		shadowOf(cm).setActiveNetworkInfo(net);
		ListView rows = list(images);
		tap(rows, 1); // reconnecting: fetched again, answered "empty"
		Thread.sleep(1000);
		// Restores the deleted cloud picture while the empty answer is on its way, so the next tap
		// can find it.
		data(); // meanwhile the probe's picture arrives in the cloud
		waitToast(text(R.string.menu_alarm_device_nodata));
		Thread.sleep(1000);
		idle();
		// The second tap fetches again because the probe has local pictures, and this time opens
		// the album.
		tap(rows, 1);
		AlarmAlbumActivity album = next(images, AlarmAlbumActivity.class);
		assertEquals(2, grid(album).getCount());
	}

	/** With no camera log-in, the local snapshot folders are rows; one opened, an image shown, one deleted. */
	@Test
	public void localSnapshotsBrowseAndDelete() throws Exception {
		// The folder name is the camera prefix plus the row name the list must show.
		File dir = new File(Constants.SDCardRoot + "camera_门口/");
		dir.mkdirs();
		for (String n : new String[] { "a.jpg", "b.jpg" }) {
			try (FileOutputStream out = new FileOutputStream(new File(dir, n))) {
				Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
			}
		}
		AlarmImagesActivity images = alarmImages();
		ListView rows = list(images);
		int row = 0;
		// Searches for the row by name because its position depends on how many probe rows come
		// before it.
		while (!"门口".equals(((Map<?, ?>) rows.getItemAtPosition(row)).get("name"))) {
			row++;
		}
		// The snapshot row must come after the two probe rows.
		assertTrue(row >= 2);
		tap(rows, row);
		AlarmLocalActivity local = next(images, AlarmLocalActivity.class);
		assertEquals(2, grid(local).getCount());
		tapImage(local, 1);
		Intent shown = shadowOf(local).getNextStartedActivity();
		assertEquals(ImageShower.class.getName(), shown.getComponent().getClassName());
		assertEquals(1, shown.getIntExtra("position", -1));

		// The grid's file order is not assumed; the deleted file's name is read first and the
		// other file must survive.
		String first = ((java.util.HashMap<?, ?>) grid(local).getItemAtPosition(0)).get("ItemImage").toString();
		deleteImages(local, 0);
		assertEquals(1, grid(local).getCount());
		waitFor("file deleted", () -> !new File(dir, first).exists());
		assertTrue(new File(dir, first.equals("a.jpg") ? "b.jpg" : "a.jpg").exists());
	}
}
