/*
 * Robolectric tests of the voice features, each starting with an admin login. Phrases are saved
 * either through FragmentActivityVoice's scene and device forms or directly with
 * DBDataHelper.insertVoice. The tests then check the command text that getVoiceCommand stores for
 * each phrase. VoiceControlActivity is driven by handing text to the recognizer's deliverText, and
 * the results are read from the synthesizer's last text, the screen and the gateway's received
 * commands. Shakes are accelerometer events sent to the listeners on TApplication's sensor
 * manager; the shake helper counts the VoiceControlActivity starts they cause.
 */
package com.galmelia.cs_home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Sensor;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import com.galmelia.cs_home.util.DBDataHelper;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechSynthesizer;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowToast;

/** Custom voice phrases, voice control. */
public class VoiceJobsTest extends MusicTimerVoiceJobsTest {
	// ---- Custom voice phrases ----

	@Test
	public void customVoicePhrases() throws Exception {
		MainActivity main = login("admin", "123456");
		main.findViewById(R.id.btn_voicecontrol).performClick();
		FragmentActivityVoice voice = next(main, FragmentActivityVoice.class);
		EditText phrase = (EditText) voice.findViewById(R.id.edt_custom_voice);
		phrase.setText("我回来了");
		ListView scenes = (ListView) voice.findViewById(R.id.voice_scene_list);
		click(scenes, "回家");
		voice.findViewById(R.id.btn_voice_scene_ok).performClick();
		// Gives the screen's queued work time to finish before the database is read; without the
		// wait the stored command may not be there yet.
		idleFor(500);
		// This is the same scene command that voiceControl later expects the gateway to receive
		// when this phrase is spoken.
		assertEquals("*JOYRILL*SCENE*1*ARG1*CRC#", DBDataHelper.instance().getVoiceCommand("我回来了"));
		ListView edits = (ListView) voice.findViewById(R.id.voice_edit_list);
		// The new phrase is listed first, at row 0, in the edit list.
		assertEquals("我回来了", name(edits, 0));

		voice.findViewById(R.id.radio_device).performClick();
		phrase.setText("打开电视");
		click((ListView) voice.findViewById(R.id.voice_area_list), "客厅");
		// The choices go in the order area, device, command, the same order in which phraseRules
		// shows the form checking them.
		click((ListView) voice.findViewById(R.id.voice_device_list), "电视");
		click((ListView) voice.findViewById(R.id.voice_commend_list), "开机");
		voice.findViewById(R.id.btn_voice_device_ok).performClick();
		idleFor(500);
		// The same command comes from insertVoice("打开电视", 2, 7, 41, 1, 1, ...) in voiceRules, so
		// the stored text *41*7*1 follows those arguments.
		assertEquals("*JOYRILL*COMMAND*41*7*1*CRC#", DBDataHelper.instance().getVoiceCommand("打开电视"));

		// tapped twice: open for editing; another command for the same phrase
		voice.findViewById(R.id.radio_edit).performClick();
		idleFor(1000);
		int row = index(edits, "打开电视");
		edits.performItemClick(row(edits, row), row, 0);
		edits.performItemClick(row(edits, row), row, 0);
		idleFor(1000);
		// The phrase field refilled with the saved phrase shows the row opened for editing and was
		// not started anew.
		assertEquals("打开电视", phrase.getText().toString());
		click((ListView) voice.findViewById(R.id.voice_commend_list), "关机");
		voice.findViewById(R.id.btn_voice_device_ok).performClick();
		idleFor(500);
		// Saving again under the same phrase replaces its command (the last number goes from 1 to
		// 2), so getVoiceCommand still gives one command per phrase.
		assertEquals("*JOYRILL*COMMAND*41*7*2*CRC#", DBDataHelper.instance().getVoiceCommand("打开电视"));

		voice.findViewById(R.id.radio_edit).performClick();
		// A 300-unit swipe on the phrase's row deletes it from both the list and the database.
		swipe(edits, index(edits, "我回来了"), 300);
		assertEquals(-1, index(edits, "我回来了"));
		// A phrase with no command gives an empty string, not null.
		assertEquals("", DBDataHelper.instance().getVoiceCommand("我回来了"));
	}

	/** A phrase, and the scene or the whole device command, are needed; a phrase is defined once. */
	@Test
	public void phraseRules() throws Exception {
		login("admin", "123456");
		// The phrase is put into the database directly, so the screen's edit list has not loaded
		// it yet.
		DBDataHelper.instance().insertVoice("我回来了", 1, 1, 0, 0, 0, "回家", "", "");
		FragmentActivityVoice voice = open(FragmentActivityVoice.class, new Intent()).get();
		EditText phrase = (EditText) voice.findViewById(R.id.edt_custom_voice);
		// The empty phrase is checked first, before any scene choice.
		voice.findViewById(R.id.btn_voice_scene_ok).performClick();
		assertEquals(text(R.string.custom_voice_toast_input), ShadowToast.getTextOfLatestToast());
		phrase.setText("我走了");
		voice.findViewById(R.id.btn_voice_scene_ok).performClick();
		assertEquals(text(R.string.custom_voice_toast_no_select) + text(R.string.custom_voice_scene), ShadowToast.getTextOfLatestToast());

		// once the list of phrases has been shown, a phrase listed there is refused
		voice.findViewById(R.id.radio_edit).performClick();
		voice.findViewById(R.id.radio_scene).performClick();
		phrase.setText("我回来了");
		click((ListView) voice.findViewById(R.id.voice_scene_list), "离家");
		voice.findViewById(R.id.btn_voice_scene_ok).performClick();
		idleFor(500);
		// The refused save leaves the earlier scene command in place, as the next assertion shows.
		assertEquals(text(R.string.custom_voice_toast_exist), ShadowToast.getTextOfLatestToast());
		assertEquals("*JOYRILL*SCENE*1*ARG1*CRC#", DBDataHelper.instance().getVoiceCommand("我回来了"));

		voice.findViewById(R.id.radio_device).performClick();
		phrase.setText("开灯");
		voice.findViewById(R.id.btn_voice_device_ok).performClick();
		// With a phrase but no area, the area is reported first. Once an area and device are
		// chosen, the missing command is reported.
		assertEquals(text(R.string.custom_voice_toast_no_select) + text(R.string.custom_voice_area), ShadowToast.getTextOfLatestToast());
		click((ListView) voice.findViewById(R.id.voice_area_list), "客厅");
		click((ListView) voice.findViewById(R.id.voice_device_list), "吊灯");
		voice.findViewById(R.id.btn_voice_device_ok).performClick();
		assertEquals(text(R.string.custom_voice_toast_no_select) + text(R.string.custom_voice_commend), ShadowToast.getTextOfLatestToast());
		// Neither refused device save stored anything.
		assertEquals("", DBDataHelper.instance().getVoiceCommand("开灯"));
	}

	/** The screen made anew (turned): a saved phrase still opens for editing, on its scene. */
	@Test
	public void phraseEditedAfterTurning() throws Exception {
		login("admin", "123456");
		DBDataHelper.instance().insertVoice("我回来了", 1, 1, 0, 0, 0, "回家", "", "");
		ActivityController<FragmentActivityVoice> screen = open(FragmentActivityVoice.class, new Intent());
		// recreate destroys the activity and builds a new one, so the screen must be taken from
		// the controller afterwards; the earlier instance would be stale.
		screen.recreate();
		FragmentActivityVoice voice = screen.get();
		voice.findViewById(R.id.radio_edit).performClick();
		idleFor(1000);
		ListView edits = (ListView) voice.findViewById(R.id.voice_edit_list);
		int row = index(edits, "我回来了");
		edits.performItemClick(row(edits, row), row, 0);
		edits.performItemClick(row(edits, row), row, 0);
		idleFor(1000);
		assertEquals("我回来了", ((EditText) voice.findViewById(R.id.edt_custom_voice)).getText().toString());
		// The row was inserted with second argument 1, as the scene phrases are (the device phrase
		// in voiceRules uses 2), and the editor reopens on the scene form.
		assertTrue(((RadioButton) voice.findViewById(R.id.radio_scene)).isChecked());
	}

	// ---- Voice control ----

	@Test
	public void voiceControl() throws Exception {
		MainActivity main = login("admin", "123456");
		DBDataHelper.instance().insertVoice("我回来了", 1, 1, 0, 0, 0, "回家", "", "");
		main.shortcutView.getContentView().findViewById(R.id.shortcut_imgbtn_voice).performClick();
		VoiceControlActivity control = next(main, VoiceControlActivity.class);
		// Saved phrases reach the recognizer's lexicon, each followed by a newline.
		assertTrue(SpeechRecognizer.getRecognizer().getLexicon().contains("我回来了\n"));

		SpeechRecognizer.getRecognizer().deliverText("我回来了");
		// waitFor polls until both the command text and the gateway's state for 1 (255) are seen,
		// because the scene runs asynchronously.
		waitFor("the scene run", () -> gateway.received().contains("*JOYRILL*SCENE*1*ARG1*CRC#") && gateway.state(1) == 255);
		assertEquals(text(R.string.voice_command_execute) + "回家", SpeechSynthesizer.getSynthesizer().getLastText());
		assertEquals(text(R.string.voice_command_execute) + "回家", text(control, R.id.voice_txt_tuling));

		// Recognition is started again before each new utterance; voiceRules does the same after
		// the empty result.
		control.findViewById(R.id.voice_start).performClick();
		SpeechRecognizer.getRecognizer().deliverText("你好");
		// Text that is not a saved phrase goes to the chat service; Cloud.chat echoes it back as
		// "你说的是：" followed by the text.
		waitFor("the chat's answer", () -> "你说的是：你好".equals(SpeechSynthesizer.getSynthesizer().getLastText()));

		control.findViewById(R.id.voice_start).performClick();
		SpeechRecognizer.getRecognizer().deliverText("上海到北京的航班");
		// A flight answer (code 305000 with a list in Cloud.chat) opens VoiceFlightActivity, with
		// one row per listed flight.
		VoiceFlightActivity flights = next(control, VoiceFlightActivity.class);
		ListView list = (ListView) flights.findViewById(R.id.listview);
		assertEquals(2, list.getCount());
		assertEquals("MU5101", text(row(list, 0), R.id.title));
		assertEquals("07:00 ~ 09:15", text(row(list, 0), R.id.time));
		assertEquals("为您找到2个航班", SpeechSynthesizer.getSynthesizer().getLastText());
	}

	/** A shake opens voice control; nothing recognised; a phrase for a device command. */
	@Test
	public void voiceRules() throws Exception {
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		// The sensor is added before the login, so it exists before any screen that listens for
		// shakes.
		shadowOf(TApplication.instance.sm).addSensor(accelerometer);
		MainActivity main = login("admin", "123456");
		DBDataHelper.instance().insertVoice("打开电视", 2, 7, 41, 1, 1, "客厅", "电视", "开机");
		// A single reading of 20 on the y axis is enough to open voice control.
		shadowOf(TApplication.instance.sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] { 0, 20, 9.8f }).build());
		VoiceControlActivity control = next(main, VoiceControlActivity.class);

		// A blank result is reported as empty recognition; idle lets the posted toast appear.
		SpeechRecognizer.getRecognizer().deliverText(" ");
		idle();
		assertEquals(text(R.string.voice_toast_distinguish_empty), ShadowToast.getTextOfLatestToast());
		control.findViewById(R.id.voice_start).performClick();
		SpeechRecognizer.getRecognizer().deliverText("打开电视");
		waitFor("the command sent", () -> gateway.received().contains("*JOYRILL*COMMAND*41*7*1*CRC#"));
		// The spoken text is the command name, then the area, then the device, from the last three
		// insertVoice arguments ("客厅", "电视", "开机").
		assertEquals("开机客厅电视", SpeechSynthesizer.getSynthesizer().getLastText());
	}

	/** One shake gives several strong readings: one voice control screen, on the main screen and on a room's. */
	@Test
	public void oneShakeOneVoiceControl() throws Exception {
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(TApplication.instance.sm).addSensor(accelerometer);
		MainActivity main = login("admin", "123456");
		// Three strong readings in a row still start exactly one voice control screen.
		assertEquals(1, shake(main, accelerometer));
		main.findViewById(R.id.frame_bedroom).performClick();
		PanelRoomActivity room = next(main, PanelRoomActivity.class);
		// The room screen gives the same single start, so the rule holds on more than the main
		// screen.
		assertEquals(1, shake(room, accelerometer));
	}

	/** Three strong readings on the screen; the voice control screens then started. */
	private static int shake(Activity screen, Sensor accelerometer) {
		for (int i = 0; i < 3; i++) {
			// The y values 20, 19 and 18 are all strong and differ slightly, so each reading is a
			// separate event.
			shadowOf(TApplication.instance.sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] { 0, 20 - i, 9.8f }).build());
		}
		// Runs the work the readings posted, so that any activity starts are recorded before
		// counting.
		idle();
		int started = 0;
		// getNextStartedActivity removes each intent it returns, so a later shake on the same
		// screen counts only its own starts; starts of other activities are drained without being
		// counted.
		for (Intent i; (i = shadowOf(screen).getNextStartedActivity()) != null;) {
			if (VoiceControlActivity.class.getName().equals(i.getComponent().getClassName())) started++;
		}
		return started;
	}
}
