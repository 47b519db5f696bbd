/*
 * Drives the room, all-lights and all-appliances screens and each device's control screen through
 * their views, then checks the frames the gateway object has received and the states it holds.
 * Each test logs in, opens a screen from a main-screen tile or the shortcut menu, taps grid cells
 * found by name, and waits on sent frames. Tests that alter the gateway's home do so through
 * changeHome, which sets homeChanged; the @After step then resets the gateway and writes its
 * database again. Grid lookups walk the decor view for the AdapterView that holds a named cell.
 * Panel taps first page the ViewPager to the cell's page of nine.
 */
package com.galmelia.cs_home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.galmelia.cs_home.model.DeviceModelAll;
import com.galmelia.cs_home.util.BitmapUtil;
import com.galmelia.cs_home.util.DBDataHelper;

import org.junit.After;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import gateway.Home;

/** A room, all lights, all appliances and the device screens, against the gateway stand-in. */
public class RoomDeviceJobsTest extends AppTest {

	/**
	 * Only changeHome sets this; tests that leave the home alone skip the reset and the database
	 * rewrite.
	 */
	private boolean homeChanged;

	@After
	public void restoreHome() throws Exception {
		if (homeChanged) {
			gateway.reset();
			// This runs after reset, so the database follows the home that reset leaves, not the
			// one the test changed.
			gateway.home().writeDatabase(gateway.database());
		}
	}

	// 客厅: one tab, the states the gateway holds, a light switched by a tap, then the four readings
	@Test
	public void livingRoomShowsStatesSwitchesALightAndReadsItsSensor() throws Exception {
		gateway.home().device(2).state = 0; // 筒灯 switched off at the wall: the database still says on
		MainActivity main = login("admin", "123456");
		main.findViewById(R.id.frame_livingroom).performClick();
		PanelRoomActivity room = next(main, PanelRoomActivity.class);
		assertEquals(Arrays.asList("客厅"), tabs(room));
		assertEquals(main.getString(R.string.actionbar_title_livingroom), text(room, R.id.actionbar_title));
		// On opening, the room asks for the states of area 1. The 筒灯 icon then follows the
		// gateway's 0 rather than the database's on.
		waitFor("state request", () -> sent("*JOYRILL*STATE*2*1*CRC#"));
		waitFor("筒灯 shown off", () -> icon(room, "筒灯") == R.drawable.device_light_false);
		// grid returns null when no AdapterView on screen holds a cell of that name, so the sensor
		// device has no tile here.
		assertNull("no sensor tile", grid(room, "客厅传感器"));

		tap(room, "吊灯");
		// Checked before any wait: the icon changes on the tap itself, ahead of the gateway's
		// reply.
		assertEquals("shown on before the reply", R.drawable.device_light_true, icon(room, "吊灯"));
		waitFor("吊灯 on", () -> gateway.state(1) == 255);
		// A command frame is type, id, value: here type 10, device 1, value 255.
		assertTrue(sent("*JOYRILL*COMMAND*10*1*255*CRC#"));
		tap(room, "筒灯");
		waitFor("筒灯 on", () -> gateway.state(2) == 255 && icon(room, "筒灯") == R.drawable.device_light_true);

		// five seconds on, the four readings are asked one after another
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		// Only the air reading is waited for; the other three are expected to be shown by then.
		waitFor("air reading", () -> "35".equals(text(room, R.id.lbl_air)));
		assertEquals("23.5", text(room, R.id.lbl_temp));
		assertEquals("56", text(room, R.id.lbl_humidity));
		assertEquals("120", text(room, R.id.lbl_light));
		// One query per reading, values 1 to 4, each sent to device 9 with type 56.
		for (int i = 1; i <= 4; i++) {
			assertTrue(sent("*JOYRILL*COMMAND*56*9*" + i + "*CRC#"));
		}
		// In 客厅 the sensor button is hidden. In 密室, below, it stays visible but disabled.
		assertEquals(View.GONE, room.findViewById(R.id.btn_sensor).getVisibility());
	}

	// A room shown again asks for the states of its area and sends no device command again
	@Test
	public void roomShownAgainAsksItsStatesOnly() throws Exception {
		PanelRoomActivity room = tile(R.id.frame_livingroom, PanelRoomActivity.class);
		tap(room, "吊灯");
		waitFor("吊灯 on", () -> gateway.state(1) == 255);
		gateway.home().device(1).state = 0; // switched off at the wall
		// Cleared so the checks below see only what the restart sends.
		gateway.clearReceived();
		// Only onRestart is called, and that alone makes the room ask for its states again.
		new Instrumentation().callActivityOnRestart(room);
		waitFor("states asked", () -> sent("*JOYRILL*STATE*2*1*CRC#"));
		// The earlier on command is not replayed, so the gateway keeps the 0 set at the wall and
		// the icon follows it.
		assertFalse(sent("*JOYRILL*COMMAND*10*1*255*CRC#"));
		waitFor("吊灯 shown off", () -> icon(room, "吊灯") == R.drawable.device_light_false);
		assertEquals(0, gateway.state(1));
	}

	// A room left within 5 s sends no sensor query, and the next room shows none of its readings
	@Test
	public void roomLeftSoonSendsNoSensorQuery() throws Exception {
		MainActivity main = login("admin", "123456");
		main.findViewById(R.id.frame_bedroom).performClick();
		// The bedroom goes through pause, stop and destroy before any looper time passes, so its 5
		// s query never comes due.
		ActivityController<PanelRoomActivity> bedroom = open(PanelRoomActivity.class, started(main, PanelRoomActivity.class));
		bedroom.pause().stop().destroy();
		// main gets onRestart as if the user had returned to it, before the kitchen tile is
		// clicked.
		new Instrumentation().callActivityOnRestart(main);
		main.findViewById(R.id.frame_kitchen).performClick();
		PanelRoomActivity kitchen = next(main, PanelRoomActivity.class);
		// The kitchen's temperature text before any reading; the same text must still be shown at
		// the end.
		String temperature = text(kitchen, R.id.lbl_temp);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		new Instrumentation().callActivityOnRestart(kitchen); // a frame after any the 5 s could send
		// Two kitchen requests are expected: one on opening and one from the restart after the 5 s
		// idle.
		waitFor("kitchen states again", () -> Collections.frequency(gateway.received(), "*JOYRILL*STATE*2*3*CRC#") == 2);
		assertTrue(sent("*JOYRILL*STATE*2*2*CRC#"));
		// No frame of type 56 was sent by either room.
		assertFalse(gateway.received().toString().contains("COMMAND*56"));
		// A real 300 ms sleep rather than looper time, then idle(), so anything arriving off the
		// main looper can show before the label is compared.
		Thread.sleep(300);
		idle();
		assertEquals(temperature, text(kitchen, R.id.lbl_temp));
	}

	// A room type is the last two characters of the area name; each tile (and the shortcut) shows its areas
	@Test
	public void eachTileOpensTheAreasOfItsRoomType() throws Exception {
		MainActivity main = login("admin", "123456");
		// Parallel arrays: the tile, the one tab it must show, and the area id in its state
		// request. For example, the kitchen tile shows 厨房 and asks STATE*2*3.
		int[] tiles = { R.id.frame_bedroom, R.id.frame_kitchen, R.id.frame_other, R.id.frame_media };
		String[] areas = { "主卧室", "厨房", "阳台", "家庭影院" };
		int[] ids = { 2, 3, 6, 4 };
		for (int i = 0; i < tiles.length; i++) {
			main.findViewById(tiles[i]).performClick();
			PanelRoomActivity room = next(main, PanelRoomActivity.class);
			assertEquals(Arrays.asList(areas[i]), tabs(room));
			String request = "*JOYRILL*STATE*2*" + ids[i] + "*CRC#";
			waitFor(request, () -> sent(request));
			// main is restarted as if returned to before the next tile is clicked.
			new Instrumentation().callActivityOnRestart(main);
		}
		main.findViewById(R.id.main_menu_bt).performClick();
		// The personal-room button lives in the shortcut popup, which is reached after
		// main_menu_bt, as in deviceScreen.
		main.shortcutView.getContentView().findViewById(R.id.shortcut_imgbtn_personal).performClick();
		PanelRoomActivity personal = next(main, PanelRoomActivity.class);
		assertEquals(Arrays.asList("密室"), tabs(personal));
		// The room opened from the shortcut hides the action bar's right item.
		assertEquals(View.GONE, personal.findViewById(R.id.actionbar_right).getVisibility());
		// 密室 has no sensor: the sensor button stays shown and disabled
		View sensor = personal.findViewById(R.id.btn_sensor);
		assertEquals(View.VISIBLE, sensor.getVisibility());
		assertFalse(sensor.isEnabled());
	}

	// Two areas of one type are two tabs; a tab asks its own states; a toggle device (51) switches by a tap
	@Test
	public void areasOfOneTypeAreTabsAndAToggleDeviceSwitches() throws Exception {
		Home.Area study = new Home.Area();
		study.id = 7;
		study.name = "书房";
		// Adds area 7 with a type-10 lamp and a type-51 fan and rewrites the database, so the
		// restore step runs after this test.
		changeHome(study, device(26, 7, "台灯", 10), device(27, 7, "风扇", 51));
		gateway.home().device(26).state = 255; // on at the gateway, off in the database
		PanelRoomActivity room = tile(R.id.frame_livingroom, PanelRoomActivity.class);
		assertEquals(Arrays.asList("客厅", "书房"), tabs(room));
		((ViewGroup) ((ViewGroup) room.findViewById(R.id.panel_tabs)).getChildAt(0)).getChildAt(1).performClick();
		idle();
		// The second tab, child 1 of the tab strip, asks for its own area's states.
		waitFor("书房 states", () -> sent("*JOYRILL*STATE*2*7*CRC#"));
		waitFor("台灯 shown on", () -> icon(room, "台灯") == R.drawable.device_light_true);
		// The sensor button is visible on the 书房 tab.
		assertEquals(View.VISIBLE, room.findViewById(R.id.btn_sensor).getVisibility());
		tap(room, "风扇");
		waitFor("风扇 on", () -> gateway.state(27) == 255);
		// The fan's frame is type 51, id 27, value 255.
		assertTrue(sent("*JOYRILL*COMMAND*51*27*255*CRC#"));
	}

	// Two areas of one name are two tabs, each with its own devices and states
	@Test
	public void areasOfOneNameKeepTheirOwnDevicesAndStates() throws Exception {
		Home.Area second = new Home.Area();
		second.id = 7;
		second.name = "客厅";
		changeHome(second, device(26, 7, "台灯", 10));
		gateway.home().device(2).state = 0; // 筒灯 switched off at the wall
		gateway.home().device(26).state = 255; // 台灯 on at the gateway, off in the database
		PanelRoomActivity room = tile(R.id.frame_livingroom, PanelRoomActivity.class);
		// Two tabs with the same title, told apart by area id: the second one asks STATE*2*7.
		assertEquals(Arrays.asList("客厅", "客厅"), tabs(room));
		waitFor("筒灯 shown off", () -> icon(room, "筒灯") == R.drawable.device_light_false);
		((ViewGroup) ((ViewGroup) room.findViewById(R.id.panel_tabs)).getChildAt(0)).getChildAt(1).performClick();
		idle();
		waitFor("second 客厅 states", () -> sent("*JOYRILL*STATE*2*7*CRC#"));
		waitFor("台灯 shown on", () -> icon(room, "台灯") == R.drawable.device_light_true);
	}

	// All lights, nine a page; a light on the second page switches; a dimmer opens its screen
	@Test
	public void allLightsPanelSwitchesALightOnTheSecondPage() throws Exception {
		MainActivity main = login("admin", "123456");
		main.findViewById(R.id.frame_light).performClick();
		PanelDeviceActivity lights = next(main, PanelDeviceActivity.class);
		assertEquals(main.getString(R.string.actionbar_title_light), text(lights, R.id.actionbar_title));
		// The panel's source list in DBDataHelper's order; tapPanel uses this order to work out
		// each cell's page and position.
		List<DeviceModelAll> all = DBDataHelper.instance().lightDecives;
		// Ten lights at nine a page make (10 + 8) / 9 = 2 pages, and linear_device has two
		// children to match.
		assertEquals(10, all.size());
		assertEquals(2, lights.pageAdapter.getCount());
		assertEquals(2, ((ViewGroup) lights.findViewById(R.id.linear_device)).getChildCount());
		// The panels ask for all states with an empty id field.
		waitFor("states", () -> sent("*JOYRILL*STATE*4**CRC#")
				&& icon(lights, "客厅-筒灯") == R.drawable.panel_light_true);
		assertEquals(R.drawable.panel_light_false, icon(lights, "客厅-吊灯"));

		// This light sits on the second page, so tapPanel pages there before tapping.
		tapPanel(lights, all, "阳台-阳台灯");
		waitFor("阳台灯 on", () -> gateway.state(22) == 255 && icon(lights, "阳台-阳台灯") == R.drawable.panel_light_true);
		assertTrue(sent("*JOYRILL*COMMAND*10*22*255*CRC#"));

		tapPanel(lights, all, "主卧室-阅读灯");
		// A dimmer cell starts FunctionDimmerActivity with cmd 11 instead of sending a command.
		Intent dimmer = shadowOf(lights).getNextStartedActivity();
		assertEquals(FunctionDimmerActivity.class.getName(), dimmer.getComponent().getClassName());
		assertEquals(11, dimmer.getIntExtra("cmd", 0));
	}

	// All appliances; 51 toggles, sockets (21, 22 named 插座), motors, IR and locks open their screens; 54 does nothing
	@Test
	public void allAppliancesPanelTogglesAndOpensTheDeviceScreens() throws Exception {
		gateway.home().device(16).state = 255; // 燃气阀 open at the gateway: the states' reply shows when the panel has it
		PanelDeviceActivity panel = tile(R.id.frame_electrical, PanelDeviceActivity.class);
		List<DeviceModelAll> all = DBDataHelper.instance().ElectricalsDecives;
		// The page count is count / 9 rounded up. For example, 12 appliances give (12 + 8) / 9 =
		// 2.
		assertEquals((all.size() + 8) / 9, panel.pageAdapter.getCount());
		waitFor("states", () -> sent("*JOYRILL*STATE*4**CRC#"));
		// The reply updates the same DeviceModelAll list held in all, so id 16 shows the gateway's
		// 255.
		waitFor("states shown", () -> all.stream().anyMatch(d -> d.getId() == 16 && d.getState() == 255));

		tapPanel(panel, all, "厨房-排气扇");
		waitFor("排气扇 on", () -> gateway.state(15) == 255);
		assertTrue(sent("*JOYRILL*COMMAND*51*15*255*CRC#"));

		// Parallel arrays: each cell's name and the screen it must start. The devname extra is the
		// name without its dash, e.g. 客厅电视插座.
		String[] names = { "客厅-电视插座", "阳台-晾衣插座", "客厅-窗帘", "客厅-电视", "客厅-空调", "家庭影院-投影仪", "密室-密码锁" };
		Class<?>[] screens = { FunctionSocketActivity.class, FunctionSocketActivity.class, FunctionGearActivity.class,
				FunctionElectricalActivity.class, FunctionElectricalActivity.class, FunctionElectricalActivity.class,
				PersonalKeyActivity.class };
		for (int i = 0; i < names.length; i++) {
			tapPanel(panel, all, names[i]);
			Intent started = shadowOf(panel).getNextStartedActivity();
			assertEquals(names[i], screens[i].getName(), started.getComponent().getClassName());
			assertEquals(names[i].replace("-", ""), started.getStringExtra("devname"));
		}
		// Cleared so the last assertion shows that the next two taps sent nothing.
		gateway.clearReceived();
		tapPanel(panel, all, "厨房-燃气阀");
		tapPanel(panel, all, "客厅-客厅传感器");
		assertNull(shadowOf(panel).getNextStartedActivity());
		// A second tap on 排气扇 sends 0, and that is the only frame since the clear.
		tapPanel(panel, all, "厨房-排气扇");
		waitFor("排气扇 off", () -> gateway.state(15) == 0);
		assertEquals(Arrays.asList("*JOYRILL*COMMAND*51*15*0*CRC#"), gateway.received());
	}

	// A states reply with no entry (the gateway holds no devices) leaves the panel taking the next one
	@Test
	public void appliancesPanelTakesAStatesReplyWithNoEntry() throws Exception {
		PanelDeviceActivity panel = tile(R.id.frame_electrical, PanelDeviceActivity.class);
		List<DeviceModelAll> all = DBDataHelper.instance().ElectricalsDecives;
		waitFor("states", () -> sent("*JOYRILL*STATE*4**CRC#"));
		// A copy is kept so the devices can be put back after the empty reply.
		List<Home.Device> devices = new ArrayList<Home.Device>(gateway.home().devices);
		gateway.home().devices.clear(); // the reply is "*JOYRILL*STATE*#"
		gateway.clearReceived();
		new Instrumentation().callActivityOnRestart(panel);
		waitFor("states asked", () -> sent("*JOYRILL*STATE*4**CRC#"));
		// One real second for the empty reply to arrive and be handled before the devices return.
		Thread.sleep(1000);
		idle();
		gateway.home().devices.addAll(devices);
		gateway.home().device(16).state = 255;
		// The next request must still be answered and shown.
		new Instrumentation().callActivityOnRestart(panel);
		waitFor("states shown", () -> all.stream().anyMatch(d -> d.getId() == 16 && d.getState() == 255));
	}

	// The dimmer shows the gateway's brightness and sends steps of 10 % as 0-255
	@Test
	public void dimmerShowsTheBrightnessAndSendsSteps() throws Exception {
		// The dimmer opens at the gateway's brightness, shown as 50%.
		FunctionDimmerActivity dimmer = (FunctionDimmerActivity) deviceScreen(R.id.frame_livingroom, "调光灯", FunctionDimmerActivity.class);
		assertTrue(sent("*JOYRILL*STATE*1*3*CRC"));
		waitFor("50 %", () -> "50%".equals(text(dimmer, R.id.lbl_brightness)));
		dimmer.findViewById(R.id.imgbtn_add).performClick();
		// One step up from 50% is 60%, sent as 60 · 255 / 100 = 153.
		waitFor("60 % sent", () -> gateway.state(3) == 153);
		assertEquals("60%", text(dimmer, R.id.lbl_brightness));
		View bar = dimmer.findViewById(R.id.seekbar);
		// A tap on the bar's last pixel takes it to the end: 255 and 100%.
		touch(bar, bar.getWidth() - 1, bar.getHeight() / 2f);
		waitFor("dragged to the end", () -> gateway.state(3) == 255 && "100%".equals(text(dimmer, R.id.lbl_brightness)));
		// Eleven steps of 10% from 100% is one more than needed, so the level must stop at 0 and
		// the last frame must carry 0.
		for (int i = 0; i < 11; i++) {
			dimmer.findViewById(R.id.imgbtn_minus).performClick();
		}
		waitFor("off", () -> "*JOYRILL*COMMAND*13*3*0*CRC#".equals(gateway.lastReceived()));
		assertEquals(0, gateway.state(3));
		assertEquals("0%", text(dimmer, R.id.lbl_brightness));
	}

	// A touch on the colour ring sends R·256 + G + B·65536; the close button sends 0
	@Test
	public void colourRingSendsTheColourAndCloseSendsZero() throws Exception {
		Activity colour = deviceScreen(R.id.frame_livingroom, "彩灯", ColorPickActivity.class);
		View ring = colour.findViewById(R.id.color_picker_view);
		// At 0.85 of the width on the middle line, the ring gives pure red: 255 · 256 = 65280.
		touch(ring, ring.getWidth() * 0.85f, ring.getHeight() / 2f);
		waitFor("red", () -> gateway.state(4) == 255 * 256);
		assertEquals("*ACMEHOME*COMMAND*15*4*65280*CRC#", gateway.lastReceived());
		// At 0.15 of the width the ring gives cyan: G 255 plus B 255 · 65536, which is 16711935.
		touch(ring, ring.getWidth() * 0.15f, ring.getHeight() / 2f);
		waitFor("cyan", () -> gateway.state(4) == 255 + 255 * 65536);
		colour.findViewById(R.id.color_picker_close).performClick();
		waitFor("off", () -> gateway.state(4) == 0);
	}

	// The socket screen shows the state it was opened with and switches by its radio buttons
	@Test
	public void socketSwitchesOffAndOn() throws Exception {
		Activity socket = deviceScreen(R.id.frame_livingroom, "电视插座", FunctionSocketActivity.class);
		assertEquals("客厅电视插座", text(socket, R.id.actionbar_title));
		RadioButton open = (RadioButton) socket.findViewById(R.id.radioSocketOpen);
		RadioButton close = (RadioButton) socket.findViewById(R.id.radioSocketClose);
		// The screen opens with open checked, the state it was opened with.
		assertTrue(open.isChecked());
		gateway.clearReceived();
		open.performClick(); // the state it has: nothing sent
		close.performClick();
		waitFor("off", () -> gateway.state(5) == 0);
		// Only the off frame arrives, because the click on the already checked button sent
		// nothing.
		assertEquals(Arrays.asList("*JOYRILL*COMMAND*21*5*0*CRC#"), gateway.received());
		open.performClick();
		waitFor("on", () -> gateway.state(5) == 255 && open.isChecked());
	}

	// The curtain screen sends open 255, pause 240, close 0 and lights the button the reply names
	@Test
	public void curtainOpensPausesAndCloses() throws Exception {
		Activity gear = deviceScreen(R.id.frame_livingroom, "窗帘", FunctionGearActivity.class);
		View close = gear.findViewById(R.id.gear_close), pause = gear.findViewById(R.id.gear_middle), open = gear.findViewById(R.id.gear_open);
		// The curtain starts with the closed image lit.
		assertEquals(R.drawable.fun_gear_close_true, background(close));
		open.performClick();
		// Each button lights only itself: after open, close shows its false image.
		waitFor("open shown", () -> gateway.state(6) == 255 && background(open) == R.drawable.fun_gear_open_true);
		assertEquals(R.drawable.fun_gear_close_false, background(close));
		pause.performClick();
		waitFor("paused", () -> gateway.state(6) == 240 && background(pause) == R.drawable.fun_gear_pause_true);
		close.performClick();
		waitFor("closed", () -> gateway.state(6) == 0 && background(close) == R.drawable.fun_gear_close_true);
		// Pause went out as value 240.
		assertTrue(sent("*JOYRILL*COMMAND*31*6*240*CRC#"));
	}

	// TV: grid commands and direction keys send the command's value; the channel is shown and kept
	@Test
	public void tvRemoteSendsCommandsAndKeepsTheChannel() throws Exception {
		Activity tv = deviceScreen(R.id.frame_livingroom, "电视", FunctionElectricalActivity.class);
		assertEquals("客厅电视" + tv.getString(R.string.command_kongzhi), text(tv, R.id.actionbar_title));
		// The channel is shown as three digits, starting at 000.
		assertEquals("000", text(tv, R.id.electrical_tv_panelshowfirst));
		tap(tv, "频道+");
		tap(tv, "频道+");
		tap(tv, "频道-");
		// Two ups and one down leave 001, and the second line shows the last channel key as 频道--.
		assertEquals("001", text(tv, R.id.electrical_tv_panelshowfirst));
		assertEquals("频道--", text(tv, R.id.electrical_tv_panelshowsecond));
		tap(tv, "音量+");
		assertEquals("音量++", text(tv, R.id.electrical_tv_panelshowthird));
		tv.findViewById(R.id.key_controll_up).performClick();
		tv.findViewById(R.id.key_controll_ok).performClick();
		assertEquals("确定", text(tv, R.id.electrical_tv_panelshowfour));
		// Each command and direction key sends its own value on device 7, type 41. The frame with
		// 11 is waited for, and the others are then expected already sent.
		waitFor("all sent", () -> sent("*JOYRILL*COMMAND*41*7*11*CRC#"));
		assertTrue(sent("*JOYRILL*COMMAND*41*7*7*CRC#"));
		assertTrue(sent("*JOYRILL*COMMAND*41*7*3*CRC#"));
		assertTrue(sent("*JOYRILL*COMMAND*41*7*4*CRC#"));
		// the channel does not go below 0
		tap(tv, "频道-");
		tap(tv, "频道-");
		// Two downs from 001 stop at 000, and the second one shows a toast instead.
		assertEquals("000", text(tv, R.id.electrical_tv_panelshowfirst));
		assertEquals(tv.getString(R.string.func_electrical_last), ShadowToast.getTextOfLatestToast());
		tap(tv, "频道+");

		// A new screen from the same intent shows the kept channel and the last key.
		Activity again = open(FunctionElectricalActivity.class, tv.getIntent()).get();
		assertEquals("001", text(again, R.id.electrical_tv_panelshowfirst));
		assertEquals("确定", text(again, R.id.electrical_tv_panelshowfour));
		// nor above 999
		TApplication.editor.putString("tv_first", "999").commit();
		Activity top = open(FunctionElectricalActivity.class, tv.getIntent()).get();
		tap(top, "频道+");
		tap(top, "频道+");
		// Two ups from 999 stay at 999.
		assertEquals("999", text(top, R.id.electrical_tv_panelshowfirst));
	}

	// Air conditioner: nothing is sent while off; power-on sends its code; mode, fan and temperature are shown and kept
	@Test
	public void airConditionerRemoteFollowsPowerAndKeepsItsSettings() throws Exception {
		Activity ac = deviceScreen(R.id.frame_livingroom, "空调", FunctionElectricalActivity.class);
		assertEquals("关机", text(ac, R.id.electrical_tv_reshowrighttop));
		tap(ac, "制冷"); // not sent while off
		tap(ac, "开机");
		// The power-on frame, value 21, is waited for before the settings are tapped.
		waitFor("power-on code", () -> sent("*JOYRILL*COMMAND*42*8*21*CRC#"));
		tap(ac, "制冷");
		tap(ac, "左右风");
		tap(ac, "26C");
		assertEquals("开机", text(ac, R.id.electrical_tv_reshowrighttop));
		assertEquals("制冷", text(ac, R.id.electrical_tv_reshowrightbottom));
		assertEquals("左右风", text(ac, R.id.electrical_tv_reshowleft));
		assertEquals("26", text(ac, R.id.electrical_tv_reshow));
		waitFor("26C code", () -> sent("*JOYRILL*COMMAND*42*8*29*CRC#"));
		// The 制冷 frame, value 23, arrives once, because the tap made before power-on sent nothing.
		assertEquals(1, Collections.frequency(gateway.received(), "*JOYRILL*COMMAND*42*8*23*CRC#"));

		Activity again = open(FunctionElectricalActivity.class, ac.getIntent()).get();
		assertEquals("26", text(again, R.id.electrical_tv_reshow));
		assertEquals("制冷", text(again, R.id.electrical_tv_reshowrightbottom));
		tap(again, "关机");
		// After power-off the temperature field shows 0.
		assertEquals("0", text(again, R.id.electrical_tv_reshow));
		waitFor("power-off code", () -> sent("*JOYRILL*COMMAND*42*8*22*CRC#"));
	}

	// Media box (影院 tile): play, track and seek are shown, and shown again after the screen is left
	@Test
	public void mediaBoxRemoteKeepsItsPanelAfterLeaving() throws Exception {
		PanelRoomActivity room = tile(R.id.frame_media, PanelRoomActivity.class);
		tap(room, "投影仪");
		// Tapping the projector cell starts the remote, which is built from that started intent.
		ActivityController<FunctionElectricalActivity> box = open(FunctionElectricalActivity.class, shadowOf(room).getNextStartedActivity());
		Activity media = box.get();
		tap(media, "播放");
		tap(media, "下一首");
		tap(media, "快进");
		assertEquals("播放", text(media, R.id.electrical_tv_panelshowfirst));
		assertEquals("下一首", text(media, R.id.electrical_tv_panelshowsecond));
		assertEquals("快进", text(media, R.id.electrical_tv_panelshowfour));
		waitFor("codes", () -> sent("*JOYRILL*COMMAND*43*18*45*CRC#"));
		assertTrue(sent("*JOYRILL*COMMAND*43*18*41*CRC#"));
		// Destroyed before reopening, so the labels shown again come from what the screen kept,
		// not from the old instance.
		box.pause().stop().destroy();

		Activity again = open(FunctionElectricalActivity.class, media.getIntent()).get();
		assertEquals("播放", text(again, R.id.electrical_tv_panelshowfirst));
		assertEquals("下一首", text(again, R.id.electrical_tv_panelshowsecond));
		assertEquals("快进", text(again, R.id.electrical_tv_panelshowfour));
	}

	// The lock of the personal room opens by its control: command 255, open images for 5 s, toast on OK
	@Test
	public void lockOpensFromThePersonalRoom() throws Exception {
		// Tile 0 reaches the personal room through the shortcut.
		PersonalKeyActivity key = (PersonalKeyActivity) deviceScreen(0, "密码锁", PersonalKeyActivity.class);
		assertEquals("密室密码锁", text(key, R.id.actionbar_title));
		ImageView control = (ImageView) key.findViewById(R.id.personalkey_control);
		ImageView door = (ImageView) key.findViewById(R.id.personalkey_door);
		ImageView locked = (ImageView) key.findViewById(R.id.personalkey_locked);
		// shows compares the bitmap's pixels with the resource's, so these images are checked by
		// content, not by resource id.
		assertTrue(shows(door, R.drawable.personalkey_close) && shows(locked, R.drawable.personalkey_locked));
		control.performClick();
		assertTrue(shows(door, R.drawable.personalkey_open) && shows(locked, R.drawable.personalkey_unlocked));
		assertFalse(shows(door, R.drawable.personalkey_close));
		// The control stays disabled while the door shows open, until the images return to locked.
		assertFalse(control.isEnabled());
		waitToast(key.getString(R.string.operation_ok));
		assertTrue(sent("*JOYRILL*COMMAND*55*20*255*CRC#"));
		waitFor("locked again", () -> shows(door, R.drawable.personalkey_close) && control.isEnabled());
		assertTrue(shows(locked, R.drawable.personalkey_locked));
	}

	// Opened for a lock that is not the first, the screen acts on that lock; the shortcut's spinner picks one
	@Test
	public void lockScreenActsOnTheTappedLockAndOnThePickedOne() throws Exception {
		// Adds a second type-55 device, 保险柜, in area 5, with no new area.
		changeHome(null, device(25, 5, "保险柜", 55));
		MainActivity main = login("admin", "123456");
		// Opened from the second lock's cell, the spinner of two locks selects position 1 and the
		// command goes to id 25.
		PersonalKeyActivity key = (PersonalKeyActivity) deviceScreen(main, 0, "保险柜", PersonalKeyActivity.class);
		Spinner spinner = (Spinner) key.findViewById(R.id.personalkey_spinner);
		assertEquals(2, spinner.getCount());
		assertEquals("密室保险柜", text(key, R.id.actionbar_title));
		assertEquals(1, spinner.getSelectedItemPosition());
		key.findViewById(R.id.personalkey_control).performClick();
		waitFor("sent", () -> gateway.received().toString().contains("COMMAND*55"));
		assertTrue(sent("*JOYRILL*COMMAND*55*25*255*CRC#"));
		assertFalse(sent("*JOYRILL*COMMAND*55*20*255*CRC#"));

		// from the shortcut "key": the first lock, then the one picked in the spinner
		main.findViewById(R.id.main_menu_bt).performClick();
		// The shortcut opens on the first lock, 密码锁; picking spinner position 1 moves the title
		// and the target to 保险柜.
		main.shortcutView.getContentView().findViewById(R.id.shortcut_imgbtn_key).performClick();
		PersonalKeyActivity picked = next(main, PersonalKeyActivity.class);
		idle();
		assertEquals("密室密码锁", text(picked, R.id.actionbar_title));
		Spinner choose = (Spinner) picked.findViewById(R.id.personalkey_spinner);
		choose.setSelection(1);
		idle();
		assertEquals("密室保险柜", text(picked, R.id.actionbar_title));
		// Cleared so the wait below matches only the frame sent after the pick.
		gateway.clearReceived();
		picked.findViewById(R.id.personalkey_control).performClick();
		waitFor("sent", () -> sent("*JOYRILL*COMMAND*55*25*255*CRC#"));
	}

	// gateway link: the gateway restarts; the app links again and its next command arrives
	@Test
	public void restartedGatewayIsLinkedAgain() throws Exception {
		PanelRoomActivity room = tile(R.id.frame_livingroom, PanelRoomActivity.class);
		waitFor("states", () -> sent("*JOYRILL*STATE*2*1*CRC#"));
		gateway.stop();
		gateway.start();
		// The app links again, bringing the gateway's connection count back to one before the tap.
		waitFor("linked again", () -> gateway.connections() == 1);
		tap(room, "吊灯");
		waitFor("吊灯 on", () -> gateway.state(1) == 255);
	}

	// ---- helpers ----

	/** Logs in and opens the screen of the main screen's tile. */
	private <T extends Activity> T tile(int tile, Class<T> screen) throws Exception {
		MainActivity main = login("admin", "123456");
		main.findViewById(tile).performClick();
		return next(main, screen);
	}

	/** Logs in, opens the room of the tile (0: the personal room by the shortcut) and taps the device. */
	private Activity deviceScreen(int tile, String device, Class<? extends Activity> screen) throws Exception {
		return deviceScreen(login("admin", "123456"), tile, device, screen);
	}

	private static Activity deviceScreen(MainActivity main, int tile, String device, Class<? extends Activity> screen) throws Exception {
		// 0 is not a view id here, so it selects the shortcut path to the personal room.
		if (tile == 0) {
			main.findViewById(R.id.main_menu_bt).performClick();
			main.shortcutView.getContentView().findViewById(R.id.shortcut_imgbtn_personal).performClick();
		} else {
			main.findViewById(tile).performClick();
		}
		PanelRoomActivity room = next(main, PanelRoomActivity.class);
		tap(room, device);
		Activity opened = next(room, screen);
		idle();
		return opened;
	}

	/** Adds an area (or null) and devices to the gateway's home and writes its database again; undone after the test. */
	private void changeHome(Home.Area area, Home.Device... devices) throws Exception {
		// The flag is set before anything changes, so restoreHome still runs if writeDatabase
		// throws.
		homeChanged = true;
		if (area != null) gateway.home().areas.add(area);
		for (Home.Device d : devices) gateway.home().devices.add(d);
		// The database is written again, so the new area and devices appear in it.
		gateway.home().writeDatabase(gateway.database());
	}

	private static Home.Device device(int id, int area, String name, int type) {
		Home.Device d = new Home.Device();
		d.id = id;
		d.area = area;
		d.name = name;
		d.type = type;
		return d;
	}

	private static boolean sent(String frame) {
		// Matches a whole frame anywhere in gateway.received(), in any order.
		return gateway.received().contains(frame);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static List<String> tabs(PanelRoomActivity room) {
		// The tab titles are the TextView children of panel_tabs' first child, in order.
		ViewGroup strip = (ViewGroup) ((ViewGroup) room.findViewById(R.id.panel_tabs)).getChildAt(0);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < strip.getChildCount(); i++) names.add(((TextView) strip.getChildAt(i)).getText().toString());
		return names;
	}

	/** The grid cell's name: a room's cells hold the device, the panels' cells "area-name", a remote's the command. */
	private static String nameOf(Object item) {
		// Every cell item is taken to be a Map; any other item throws ClassCastException.
		Map<?, ?> map = (Map<?, ?>) item;
		Object device = map.get("device");
		return device != null ? ((DeviceModelAll) device).getDeviceName() : (String) map.get("name");
	}

	private static AdapterView<?> grid(View root, String name) {
		// Depth-first over the view tree. The first AdapterView, in child order, that holds a cell
		// of that name wins; null means none does.
		if (root instanceof AdapterView) {
			return position((AdapterView<?>) root, name) >= 0 ? (AdapterView<?>) root : null;
		} else if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				AdapterView<?> found = grid(((ViewGroup) root).getChildAt(i), name);
				if (found != null) return found;
			}
		}
		return null;
	}

	private static AdapterView<?> grid(Activity a, String name) {
		// frame() runs first so the views changed by the last action are laid out before the
		// search.
		frame();
		return grid(a.getWindow().getDecorView(), name);
	}

	private static int position(AdapterView<?> grid, String name) {
		for (int i = 0; i < grid.getCount(); i++) {
			if (name.equals(nameOf(grid.getItemAtPosition(i)))) return i;
		}
		return -1;
	}

	/** Lets the views lay out what changed. */
	private static void frame() {
		// Advances 20 ms of main-looper time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
	}

	private static View cell(Activity a, String name) {
		AdapterView<?> grid = grid(a, name);
		assertNotNull(name, grid);
		// The child index is relative to the first visible position, so a cell scrolled out of
		// view gives null.
		return grid.getChildAt(position(grid, name) - grid.getFirstVisiblePosition());
	}

	/** Taps the grid cell of that name (a device, or a remote's command). */
	private static void tap(Activity a, String name) {
		AdapterView<?> grid = grid(a, name);
		assertNotNull(name, grid);
		int pos = position(grid, name);
		grid.performItemClick(cell(a, name), pos, grid.getItemIdAtPosition(pos));
		idle();
	}

	/** On the panels a cell is taken as page·9 + cell: the page is swiped to first. */
	private static void tapPanel(PanelDeviceActivity panel, List<DeviceModelAll> order, String name) {
		int index = -1;
		// The last match wins if two devices share an area and a name.
		for (int i = 0; i < order.size(); i++) {
			if (name.equals(order.get(i).getAreaName() + "-" + order.get(i).getDeviceName())) index = i;
		}
		((ViewPager) panel.findViewById(R.id.pager_device)).setCurrentItem(index / 9);
		frame();
		// After paging, the cell must sit at index % 9 in that page's grid. For example, index 9
		// is cell 0 of page 1.
		assertEquals(name, index % 9, position(grid(panel, name), name));
		tap(panel, name);
	}

	private static int icon(Activity a, String name) {
		View cell = cell(a, name);
		// Room cells hold img_device_icon and panel cells img_panel_device_icon. The resource id
		// is read from the drawable's Robolectric shadow.
		View img = cell.findViewById(R.id.img_device_icon);
		if (img == null) img = cell.findViewById(R.id.img_panel_device_icon);
		return shadowOf(((ImageView) img).getDrawable()).getCreatedFromResId();
	}

	private static int background(View v) {
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	private static boolean shows(ImageView v, int res) {
		// Assumes a BitmapDrawable; sameAs compares size, config and pixels.
		return ((BitmapDrawable) v.getDrawable()).getBitmap().sameAs(BitmapUtil.readBitmap(v.getContext(), res));
	}

	private static void touch(View v, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
		// Down and up at one point, 50 ms apart and with no moves in between, as used for the seek
		// bar and the colour ring.
		MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
		v.dispatchTouchEvent(down);
		v.dispatchTouchEvent(up);
		idle();
	}
}
