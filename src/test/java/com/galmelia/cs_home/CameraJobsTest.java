package com.galmelia.cs_home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.Parcel;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.JNMLib.JNMLib_JNI;
import com.galmelia.cs_home.constant.Constants;
import com.galmelia.cs_home.jiaxunjie.AddDeviceActivity;
import com.galmelia.cs_home.jiaxunjie.DevListActivity;
import com.galmelia.cs_home.jiaxunjie.ModDeviceActivity;
import com.galmelia.cs_home.jiaxunjie.RegisterActivity;
import com.galmelia.cs_home.jiaxunjie.VideoActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

/** Camera cloud log-in and registration, managing cameras, a camera's alarm input, live picture and snapshot. */
public class CameraJobsTest extends AppTest {

	static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	/** The security screen with its camera cloud log-in page. */
	ActivityController<PanelSecurityActivity> security() throws Exception {
		MainActivity main = login("admin", "123456");
		main.findViewById(R.id.frame_security).performClick();
		return open(PanelSecurityActivity.class, started(main, PanelSecurityActivity.class));
	}

	/** With an account the camera cloud has: the camera list, loaded. */
	ActivityController<DevListActivity> devList(String user) throws Exception {
		JNMLib_JNI.NML_N_Register("www.server.example", 6902, user, "pw");
		PanelSecurityActivity sec = security().get();
		type(sec, R.id.userName, user);
		type(sec, R.id.textPassword, "pw");
		sec.findViewById(R.id.btn_shipin_login).performClick();
		ActivityController<DevListActivity> list = open(DevListActivity.class, started(sec, DevListActivity.class));
		Dialog loading = ShadowDialog.getLatestDialog();
		waitFor("camera list", () -> !loading.isShowing());
		return list;
	}

	static ShadowActivity.IntentForResult startedForResult(Activity from) throws Exception {
		ShadowActivity.IntentForResult[] r = new ShadowActivity.IntentForResult[1];
		waitFor("started for result", () -> (r[0] = shadowOf(from).getNextStartedActivityForResult()) != null);
		return r[0];
	}

	/** The list's drop-down menu (action bar right), item pos: 0 add, 1 leave. */
	static void menu(DevListActivity list, int pos) {
		list.mActionBarRight.performClick();
		ListView items = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.voice_type_list);
		items.performItemClick(null, pos, pos);
	}

	/** Add from the menu: the id typed or scanned, name and type; saved; the list told. */
	static void addCamera(DevListActivity list, String id, String name, boolean scan) throws Exception {
		menu(list, 0);
		ShadowActivity.IntentForResult toAdd = startedForResult(list);
		AddDeviceActivity add = open(AddDeviceActivity.class, toAdd.intent).get();
		if (scan) {
			add.btn_mediaactionbar_right.performClick();
			ShadowActivity.IntentForResult toScan = startedForResult(add);
			MipcaActivityCapture capture = open(MipcaActivityCapture.class, toScan.intent).get();
			BitMatrix qr = new QRCodeWriter().encode(id, BarcodeFormat.QR_CODE, 240, 240);
			byte[] frame = new byte[240 * 240];
			for (int y = 0; y < 240; y++) {
				for (int x = 0; x < 240; x++) {
					frame[y * 240 + x] = (byte) (qr.get(x, y) ? 0 : 255);
				}
			}
			assertFalse(capture.onPreviewFrame(new byte[240 * 240], 240, 240));
			assertTrue(capture.onPreviewFrame(frame, 240, 240));
			idle();
			assertTrue(capture.isFinishing());
			shadowOf(add).receiveResult(toScan.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
			assertEquals(id, ((EditText) add.findViewById(R.id.edt_id)).getText().toString());
		} else {
			type(add, R.id.edt_id, id);
		}
		type(add, R.id.edt_name, name);
		add.findViewById(R.id.tv_type).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		add.findViewById(R.id.btn_save).performClick();
		waitFor("added", add::isFinishing);
		assertEquals(text(R.string.dev_add_ok), ShadowToast.getTextOfLatestToast());
		shadowOf(list).receiveResult(toAdd.intent, shadowOf(add).getResultCode(), null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		waitFor("list again", () -> {
			ListView rows = rows(list);
			for (int i = 0; i < rows.getChildCount(); i++) {
				if (name.equals(rowName(rows, i))) {
					return !ShadowDialog.getLatestDialog().isShowing();
				}
			}
			return false;
		});
	}

	static ListView rows(Activity a) {
		return SecurityJobsTest.list(a, R.id.devManageView);
	}

	static String rowName(ListView rows, int pos) {
		return ((TextView) rows.getChildAt(pos).findViewById(R.id.devName)).getText().toString();
	}

	/** Long-press a row, pick the context menu's item. */
	static void rowMenu(ListView rows, int pos, int item) {
		rows.getChildAt(pos).performLongClick();
		idle();
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(item);
		idle();
	}

	/** What the camera cloud keeps for the account now: [{devID, devName ...}]. */
	static JSONArray cloudCameras() throws Exception {
		File f = File.createTempFile("devlist", ".json");
		JNMLib_JNI.NML_N_GetDevList(f.getPath());
		return new JSONArray(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
	}

	/** Register an account from the security screen, then log in with it (a wrong password first). */
	@Test
	public void registerAndLogIn() throws Exception {
		ActivityController<PanelSecurityActivity> c = security();
		PanelSecurityActivity sec = c.get();
		sec.findViewById(R.id.textServerRegister).performClick();
		Intent toRegister = started(sec, RegisterActivity.class);
		c.pause().stop(); // the security screen goes behind the register screen
		RegisterActivity reg = open(RegisterActivity.class, toRegister).get();
		type(reg, R.id.edt_user, "j16");
		type(reg, R.id.edt_psw, "secret");
		type(reg, R.id.edt_psw_ok, "secreT");
		reg.findViewById(R.id.btn_ok).performClick();
		assertEquals(text(R.string.login_err_paw_diff), ShadowToast.getTextOfLatestToast());
		type(reg, R.id.edt_psw_ok, "secret");
		reg.findViewById(R.id.btn_ok).performClick();
		waitFor("registered", reg::isFinishing);
		assertEquals(text(R.string.login_register_ok), ShadowToast.getTextOfLatestToast());
		c.restart().resume();

		type(sec, R.id.userName, "");
		sec.findViewById(R.id.btn_shipin_login).performClick();
		assertEquals(text(R.string.login_username_validate), ShadowToast.getTextOfLatestToast());
		type(sec, R.id.userName, "j16");
		type(sec, R.id.textPassword, "wrong");
		sec.findViewById(R.id.btn_shipin_login).performClick();
		Dialog logging = ShadowDialog.getLatestDialog();
		waitFor("refused", () -> !logging.isShowing());
		assertEquals(text(R.string.loginFailed), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(sec).getNextStartedActivity());

		type(sec, R.id.textPassword, "secret");
		sec.findViewById(R.id.btn_shipin_login).performClick();
		assertNotNull(started(sec, DevListActivity.class));
		assertEquals("j16", sec.getSharedPreferences("login_info", 0).getString("userName", ""));
		assertEquals("secret", sec.getSharedPreferences("login_info", 0).getString("password", ""));
	}

	/** After the screen is turned: back reaches the log-in page shown, which releases the camera library. */
	@Test
	public void backAfterTurningReachesShownPage() throws Exception {
		ActivityController<PanelSecurityActivity> c = security();
		c.recreate();
		c.get().onBackPressed();
		assertTrue(c.get().isFinishing());
		assertEquals(-1, JNMLib_JNI.NML_N_Login("www.server.example", 6902, "j16", "secret")); // -1: not initialised
	}

	/** Add by the code scanner and by a typed code, edit one and delete the other from the row's menu, leave. */
	@Test
	public void manageCameras() throws Exception {
		DevListActivity list = devList("j17").get();
		ListView rows = rows(list);
		assertEquals(0, rows.getCount());
		addCamera(list, "CAM1701", "门口", true);
		assertTrue(new File(cloud.alarm, "CAM1701/1").isDirectory());
		addCamera(list, "CAM1702", "车库", false);
		rows = rows(list);
		assertEquals(2, rows.getCount());
		assertEquals("门口", rowName(rows, 0));

		rowMenu(rows, 0, 0);
		ModDeviceActivity mod = open(ModDeviceActivity.class, started(list, ModDeviceActivity.class)).get();
		assertEquals("门口", ((EditText) mod.findViewById(R.id.dev_name)).getText().toString());
		type(mod, R.id.dev_name, "前门");
		mod.findViewById(R.id.devOperationBtn).performClick();
		assertTrue(mod.isFinishing());

		rowMenu(rows, 1, 1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		rows = rows(list);
		assertEquals(1, rows.getCount());
		assertEquals("前门", rowName(rows, 0));
		JSONArray kept = cloudCameras();
		assertEquals(1, kept.length());
		assertEquals("CAM1701", kept.getJSONObject(0).getString("devID"));
		assertEquals("前门", kept.getJSONObject(0).getString("devName"));

		menu(list, 1);
		assertTrue(list.isFinishing());
		assertEquals("", list.getSharedPreferences("login_info", 0).getString("password", "x"));
	}

	/** After an edit (its intent parcelled, as Android hands it on) and after a delete, the rows show the cameras' names and online states. */
	@Test
	public void rowsFollowTheCamerasAfterEditAndDelete() throws Exception {
		ActivityController<DevListActivity> c = devList("j17c");
		DevListActivity list = c.get();
		addCamera(list, "CAM1711", "客房", false);
		addCamera(list, "CAM1712", "阁楼", false);
		waitFor("online", () -> online(list, 0));
		rowMenu(rows(list), 0, 0);
		Parcel parcel = Parcel.obtain();
		started(list, ModDeviceActivity.class).writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		c.pause().stop();
		ModDeviceActivity mod = open(ModDeviceActivity.class, Intent.CREATOR.createFromParcel(parcel)).get();
		type(mod, R.id.dev_name, "书房");
		mod.findViewById(R.id.devOperationBtn).performClick();
		c.restart().resume();
		assertEquals("书房", rowName(rows(list), 0));

		rowMenu(rows(list), 1, 1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		JNMLib_JNI.setDevOnline("CAM1711", false);
		waitFor("shown offline", () -> !online(list, 0));
	}

	/** Whether the row's icon is the online one. */
	static boolean online(DevListActivity list, int pos) {
		Bitmap shown = ((BitmapDrawable) ((ImageView) rows(list).getChildAt(pos).findViewById(R.id.devImage)).getDrawable()).getBitmap();
		return shown.sameAs(BitmapFactory.decodeResource(list.getResources(), R.drawable.dev_online));
	}

	/** Rules: the id is asked for first, and a code the cloud already has is refused. */
	@Test
	public void addRefusesMissingAndTakenCodes() throws Exception {
		DevListActivity list = devList("j17b").get();
		addCamera(list, "CAM1703", "走廊", false);
		menu(list, 0);
		AddDeviceActivity add = open(AddDeviceActivity.class, startedForResult(list).intent).get();
		type(add, R.id.edt_name, "走廊");
		add.findViewById(R.id.btn_save).performClick();
		assertEquals(text(R.string.dev_err_id_empty), ShadowToast.getTextOfLatestToast());
		type(add, R.id.edt_id, "CAM1703");
		add.findViewById(R.id.btn_save).performClick();
		assertEquals(text(R.string.dev_err_type_empty), ShadowToast.getTextOfLatestToast());
		add.findViewById(R.id.tv_type).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		add.findViewById(R.id.btn_save).performClick();
		waitToast(text(R.string.dev_add_err));
		assertFalse(add.isFinishing());
		assertEquals(1, cloudCameras().length());
	}

	/** The row's defence icon arms the camera's alarm input, which the camera keeps; tapped again, disarms. */
	@Test
	public void armCameraAlarmInput() throws Exception {
		ActivityController<DevListActivity> c = devList("j18");
		addCamera(c.get(), "CAM1801", "后门", false);
		rows(c.get()).getChildAt(0).findViewById(R.id.devDefense).performClick();
		waitToast(text(R.string.probe_toast_bufang_ok));

		// the list shown again reads the state from the camera
		c.pause().stop();
		DevListActivity again = open(DevListActivity.class, new Intent()).get();
		waitFor("armed icon", () -> icon(again) == R.drawable.security_defense_true);
		ShadowToast.reset();
		rows(again).getChildAt(0).findViewById(R.id.devDefense).performClick();
		waitToast(text(R.string.probe_toast_chefang_ok));
		assertEquals(R.drawable.security_defense_false, icon(again));
	}

	static int icon(DevListActivity list) {
		return shadowOf(((ImageView) rows(list).getChildAt(0).findViewById(R.id.devDefense)).getDrawable()).getCreatedFromResId();
	}

	/** An online camera's row opens its live picture; a snapshot is saved; the picture lost; an offline row opens nothing. */
	@Test
	public void livePictureAndSnapshot() throws Exception {
		DevListActivity list = devList("j19").get();
		addCamera(list, "CAM1901", "仓库", false);
		waitFor("online", () -> Constants.DEV_INFOS.get(0).getIsLogin() == 1);
		rows(list).getChildAt(0).findViewById(R.id.devLayout).performClick();
		ActivityController<VideoActivity> c = open(VideoActivity.class, started(list, VideoActivity.class));
		VideoActivity video = c.get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
		Bitmap picture = ((BitmapDrawable) ((ImageView) video.findViewById(R.id.myVideoView)).getDrawable()).getBitmap();
		assertEquals(0xFF000000 | ("仓库".hashCode() & 0x7F7F7F), picture.getPixel(300, 10));

		video.findViewById(R.id.imgbtn_camera).performClick();
		assertEquals(text(R.string.toast_probe_shot_ok), ShadowToast.getTextOfLatestToast());
		File[] shots = new File(Constants.SDCardRoot + "camera_仓库/").listFiles();
		assertEquals(1, shots.length);
		assertTrue(shots[0].length() > 0);

		JNMLib_JNI.setDevOnline("CAM1901", false);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
		assertEquals(text(R.string.video_connect_lose), ShadowToast.getTextOfLatestToast());
		video.findViewById(R.id.imgbtn_camera).performClick();
		assertEquals(text(R.string.toast_probe_shot_fault), ShadowToast.getTextOfLatestToast());
		video.findViewById(R.id.imgbtn_close).performClick();
		assertTrue(video.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(video).getResultCode());

		waitFor("offline", () -> Constants.DEV_INFOS.get(0).getIsLogin() == 0);
		Intent before = shadowOf(list).peekNextStartedActivity();
		rows(list).getChildAt(0).findViewById(R.id.devLayout).performClick();
		idle();
		assertSame(before, shadowOf(list).peekNextStartedActivity());
	}
}
