/*
 * Robolectric tests for the timer screen, run against the gateway's stored timers. openClock logs
 * in, opens the screen and waits for the gateway's two starting timers. The tests then fill the
 * form panel by panel: title, time, days, type, and an area/device/command or scene chosen with
 * pick. Results are checked on the gateway's timer objects, the frames it received, the list rows
 * and toasts. The switch state is read from a private field of the row's switch view; reopened()
 * builds a fresh screen to prove a state came from the gateway.
 */
package com.galmelia.cs_home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TimePicker;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

import gateway.Home;

/** Creating and editing a timed task, switching and deleting it (the gateway's timers). */
public class TimerJobsTest extends MusicTimerVoiceJobsTest {
	// ---- Timed tasks ----

	@Test
	public void createAndEditTimedTask() throws Exception {
		// The list already has the gateway's two timers, so a new one becomes row 2 and
		// timers.get(2).
		ClockActivity clock = openClock();
		ListView list = (ListView) clock.findViewById(R.id.btn_clock_listview);
		// The plus button opens an empty form; each panel button below shows its part of the form
		// before its fields are set.
		clock.findViewById(R.id.btn_clock_plus).performClick();
		clock.findViewById(R.id.btn_clock_title).performClick();
		((EditText) clock.findViewById(R.id.edit_clock_title)).setText("早上 开电视&音响");
		clock.findViewById(R.id.btn_clock_time).performClick();
		TimePicker time = (TimePicker) clock.findViewById(R.id.timePicker);
		time.setHour(7);
		time.setMinute(30);
		clock.findViewById(R.id.btn_clock_date).performClick();
		// Ticking Monday and Wednesday is what produces the date field 1,3 checked below.
		clock.findViewById(R.id.chb_mon).performClick();
		clock.findViewById(R.id.chb_wed).performClick();
		clock.findViewById(R.id.btn_clock_type).performClick();
		clock.findViewById(R.id.btn_clock_device).performClick();
		pick(clock, R.id.btn_clock_area_curr, "客厅");
		pick(clock, R.id.btn_clock_device_cur, "电视");
		// Submit stays disabled until area, device and command are all chosen.
		assertFalse(clock.btn_mediaactionbar_right.isEnabled());
		pick(clock, R.id.btn_clock_order_cur, "开机");
		assertTrue(clock.btn_mediaactionbar_right.isEnabled());
		clock.btn_mediaactionbar_right.performClick();
		waitFor("the timer added", () -> list.getCount() == 3);
		assertEquals(text(R.string.success_add), ShadowToast.getTextOfLatestToast());
		assertTrue("a new timer is on", on(list, 2));
		Home.Timer t = gateway.home().timers.get(2);
		// The fields are joined into one string so a failure shows them all at once.
		assertEquals("早上 开电视&音响 1 1 2 1,3 7:30", t.name + " " + t.type + " " + t.function + " " + t.style + " " + t.date + " " + t.hour + ":" + t.minute);

		// In edit mode, tapping a row opens it in the form.
		clock.findViewById(R.id.btn_clock_edit).performClick();
		// Row 0 is opened and left first, so any Monday-to-Friday state left from it would show up
		// in row 2's form.
		list.performItemClick(row(list, 0), 0, 0); // 下班回家, Monday to Friday, looked at first
		clock.onBackPressed();
		list.performItemClick(row(list, 2), 2, 0);
		EditText title = (EditText) clock.findViewById(R.id.edit_clock_title);
		assertEquals("早上 开电视&音响", title.getText().toString());
		// Tuesday unchecked proves row 2's form shows only its own days.
		assertFalse("only its own days", ((CheckBox) clock.findViewById(R.id.chb_tues)).isChecked());
		assertEquals("电视", text(clock, R.id.text_clock_device_curr));
		clock.findViewById(R.id.btn_clock_title).performClick();
		title.setText("回家=到家 #1");
		clock.findViewById(R.id.btn_clock_date).performClick();
		clock.findViewById(R.id.chb_day).performClick();
		clock.findViewById(R.id.btn_clock_type).performClick();
		clock.findViewById(R.id.btn_clock_scene).performClick();
		// Button 0 because the scene panel button has already opened the picker.
		pick(clock, 0, "回家");
		clock.btn_mediaactionbar_right.performClick();
		waitFor("the timer changed", () -> "回家=到家 #1".equals(text(row(list, 2), R.id.clock_itemtext_name)));
		assertEquals(text(R.string.success_edit), ShadowToast.getTextOfLatestToast());
		// t is the same object read before the edit, so the gateway changed that timer in place.
		// The row shows the time zero-padded as 07:30.
		assertEquals("回家=到家 #1 2 1 1 07:30", t.name + " " + t.type + " " + t.function + " " + t.style + " " + text(row(list, 2), R.id.clock_itemtext_time));
	}

	@Test
	public void switchAndDeleteTimedTask() throws Exception {
		ClockActivity clock = openClock();
		ListView list = (ListView) clock.findViewById(R.id.btn_clock_listview);
		// Switching row 1 sends a frame for timer 2 with 0.
		tap(row(list, 1).findViewById(R.id.clock_itemtext_switch));
		waitToast(text(R.string.operation_ok));
		assertEquals("*JOYRILL*TIMER*2*0*CRC#", gateway.lastReceived());

		clock.findViewById(R.id.btn_clock_edit).performClick();
		// Swiping row 0 left by 200 pixels uncovers its delete button, which works only in edit
		// mode.
		swipe(list, 0, -200);
		row(list, 0).findViewById(R.id.clock_item_right).performClick();
		idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Both the list and the gateway must drop to one timer; the remaining row is the other
		// starting timer.
		waitFor("the timer deleted", () -> list.getCount() == 1 && gateway.home().timers.size() == 1);
		assertEquals(text(R.string.success_delete), ShadowToast.getTextOfLatestToast());
		assertEquals("关电视", text(row(list, 0), R.id.clock_itemtext_name));
	}

	/** Submit needs a title, a time, days and a command; a new area asks for the command again; a new form starts empty. */
	@Test
	public void timerFormRules() throws Exception {
		ClockActivity clock = openClock();
		clock.findViewById(R.id.btn_clock_plus).performClick();
		clock.findViewById(R.id.btn_clock_title).performClick();
		((EditText) clock.findViewById(R.id.edit_clock_title)).setText("放电影");
		clock.findViewById(R.id.btn_clock_time).performClick();
		((TimePicker) clock.findViewById(R.id.timePicker)).setHour(20);
		((TimePicker) clock.findViewById(R.id.timePicker)).setMinute(5);
		clock.findViewById(R.id.btn_clock_type).performClick();
		clock.findViewById(R.id.btn_clock_device).performClick();
		// Device before area and command before device each give a toast naming the missing step.
		clock.findViewById(R.id.btn_clock_device_cur).performClick();
		assertEquals(text(R.string.clock_toast_model_area), ShadowToast.getTextOfLatestToast());
		clock.findViewById(R.id.btn_clock_order_cur).performClick();
		assertEquals(text(R.string.clock_toast_model_device), ShadowToast.getTextOfLatestToast());
		pick(clock, R.id.btn_clock_area_curr, "家庭影院");
		pick(clock, R.id.btn_clock_device_cur, "投影仪");
		pick(clock, R.id.btn_clock_order_cur, "播放");
		// Area, device and command are set but no day is ticked, so submit is still disabled.
		assertFalse("no day yet", clock.btn_mediaactionbar_right.isEnabled());
		clock.findViewById(R.id.btn_clock_date).performClick();
		clock.findViewById(R.id.chb_day).performClick();
		assertTrue(clock.btn_mediaactionbar_right.isEnabled());
		// Re-picking the area clears the device and command, so submit is disabled until both are
		// picked again.
		pick(clock, R.id.btn_clock_area_curr, "家庭影院");
		assertFalse("the command asked again", clock.btn_mediaactionbar_right.isEnabled());
		pick(clock, R.id.btn_clock_device_cur, "投影仪");
		pick(clock, R.id.btn_clock_order_cur, "播放");
		clock.btn_mediaactionbar_right.performClick();
		waitFor("the timer added", () -> gateway.home().timers.size() == 3);
		Home.Timer t = gateway.home().timers.get(2);
		// Every day gives style 1 and an empty date, hence the double space; the minute 5 is
		// stored unpadded.
		assertEquals("放电影 1 25 1  20:5", t.name + " " + t.type + " " + t.function + " " + t.style + " " + t.date + " " + t.hour + ":" + t.minute);

		ListView list = (ListView) clock.findViewById(R.id.btn_clock_listview);
		waitFor("the list", () -> list.getCount() == 3);
		// A fresh form after a submit must not keep the previous day tick, and submit starts
		// disabled.
		clock.findViewById(R.id.btn_clock_plus).performClick();
		((EditText) clock.findViewById(R.id.edit_clock_title)).setText("又一个");
		assertFalse(((CheckBox) clock.findViewById(R.id.chb_day)).isChecked());
		assertFalse(clock.btn_mediaactionbar_right.isEnabled());
	}

	/** The gateway refuses a timer whose scene it no longer has; a reply that is not JSON is no success. */
	@Test
	public void gatewayRefusesOrGarbles() throws Exception {
		ClockActivity clock = openClock();
		ListView list = (ListView) clock.findViewById(R.id.btn_clock_listview);
		// Round 0 makes the gateway refuse the timer; round 1 gives a reply that is not JSON.
		for (int round = 0; round < 2; round++) {
			clock.findViewById(R.id.btn_clock_plus).performClick();
			clock.findViewById(R.id.btn_clock_title).performClick();
			((EditText) clock.findViewById(R.id.edit_clock_title)).setText("观影");
			clock.findViewById(R.id.btn_clock_time).performClick();
			clock.findViewById(R.id.btn_clock_date).performClick();
			clock.findViewById(R.id.chb_sat).performClick();
			clock.findViewById(R.id.btn_clock_type).performClick();
			clock.findViewById(R.id.btn_clock_scene).performClick();
			pick(clock, 0, "观影");
			if (round == 0) {
				// Scene 3 is removed after it was picked, so the gateway no longer has the scene
				// the timer names.
				gateway.home().scenes.remove(gateway.home().scene(3));
				clock.btn_mediaactionbar_right.performClick();
				waitToast(text(R.string.error_add));
				waitFor("back at the list", () -> clock.findViewById(R.id.linear_clock_mainview).getVisibility() == View.VISIBLE);
			} else {
				// A local server answers every path with a four-byte body that is not JSON.
				// Storing its address as intranet_ip makes the app send the submit there.
				HttpServer busy = HttpServer.create(new InetSocketAddress("127.0.0.2", 8088), 0);
				busy.createContext("/", ex -> {
					ex.sendResponseHeaders(200, 4);
					ex.getResponseBody().write("busy".getBytes());
					ex.close();
				});
				busy.start();
				try {
					TApplication.editor.putString("intranet_ip", "127.0.0.2").commit();
					clock.btn_mediaactionbar_right.performClick();
					// Submit is disabled while the request runs, so its re-enabling marks the
					// reply.
					waitFor("the answer", () -> clock.btn_mediaactionbar_right.isEnabled());
				} finally {
					// Stopped in finally so the port is freed even if the wait fails.
					busy.stop(0);
				}
				assertEquals(text(R.string.error_json), ShadowToast.getTextOfLatestToast());
				// After a garbled reply the form stays open, while after a refusal the screen
				// returns to the list.
				assertEquals(View.VISIBLE, clock.findViewById(R.id.linear_clock_plus).getVisibility());
			}
		}
		// Neither round added a timer.
		assertEquals(2, list.getCount());
	}

	/** The switch shows the gateway's timer, on and off again when the list is opened again; rows open and delete only in edit mode, after a confirmation. */
	@Test
	public void switchAndDeleteRules() throws Exception {
		ClockActivity clock = openClock();
		ListView list = (ListView) clock.findViewById(R.id.btn_clock_listview);
		assertTrue("下班回家 enabled", on(list, 0));
		assertFalse("关电视 disabled", on(list, 1));
		tap(row(list, 0).findViewById(R.id.clock_itemtext_switch));
		// Switching the enabled timer 1 off sends 255; switching it on again sends 0.
		waitFor("switched off", () -> gateway.received().contains("*JOYRILL*TIMER*1*255*CRC#"));
		// A freshly opened screen reads the gateway again, so its switch shows the gateway's
		// state, not the tapped view's.
		ListView shown = reopened();
		assertFalse(on(shown, 0));
		tap(row(shown, 0).findViewById(R.id.clock_itemtext_switch));
		waitFor("switched on", () -> gateway.received().contains("*JOYRILL*TIMER*1*0*CRC#"));
		assertTrue(on(reopened(), 0));

		// Outside edit mode a row click opens no form, and the delete button only gives the
		// edit-mode toast.
		list.performItemClick(row(list, 0), 0, 0);
		assertEquals(View.GONE, clock.findViewById(R.id.linear_clock_plus).getVisibility());
		row(list, 0).findViewById(R.id.clock_item_right).performClick();
		idle();
		assertEquals(text(R.string.clock_toast_model_edit), ShadowToast.getTextOfLatestToast());
		clock.findViewById(R.id.btn_clock_edit).performClick();
		row(list, 0).findViewById(R.id.clock_item_right).performClick();
		idle();
		// Cancelling the confirmation leaves both the gateway and the list at two timers.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals(2, gateway.home().timers.size());
		assertEquals(2, list.getCount());
	}

	// ---- helpers ----

	private ClockActivity openClock() throws Exception {
		MainActivity main = login("admin", "123456");
		main.findViewById(R.id.btn_timer).performClick();
		ClockActivity clock = next(main, ClockActivity.class);
		ListView list = (ListView) clock.findViewById(R.id.btn_clock_listview);
		// Waits until the gateway's two starting timers are listed, since every test counts from
		// them.
		waitFor("the gateway's timers", () -> list.getCount() == 2);
		return clock;
	}

	/** The timer list opened again, as the gateway has it now. */
	private static ListView reopened() throws Exception {
		ClockActivity again = open(ClockActivity.class, new Intent()).get();
		ListView shown = (ListView) again.findViewById(R.id.btn_clock_listview);
		waitFor("the timers", () -> shown.getCount() == 2);
		return shown;
	}

	/** Whether the row's switch shows on. */
	private static boolean on(ListView list, int position) {
		// Reads the switch view's private mState field by reflection; it holds whether the switch
		// shows on.
		return ReflectionHelpers.getField(row(list, position).findViewById(R.id.clock_itemtext_switch), "mState");
	}

	/** Opens the picker by its button (0: already open), taps the row with that text, and closes it. */
	private static void pick(ClockActivity clock, int button, String item) {
		// A button of 0 means the picker is already open. The tapped item is confirmed with the
		// select button, which closes the picker.
		if (button != 0) clock.findViewById(button).performClick();
		click((ListView) clock.findViewById(R.id.listview_clock_scene), item);
		clock.findViewById(R.id.btn_clock_sceneselect).performClick();
	}
}
