/*
 * Drives MediaPlayActivity against the cloud package's MediaPlayer, reached at Cloud.HOST and
 * MediaPlayer.PORT. Choosing tracks, pausing, moving between tracks, loop modes, mute, volume and
 * seeking are checked both on the player's fields and on the screen's texts and background icons.
 * The players are a JSON list kept under allmediaplayinfos, the chosen player under
 * mediaplay_currwifiid, and each player's track list is cached under its own address. savePlayers
 * seeds these keys and addPlayer fills in the add form.
 */
package com.galmelia.cs_home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.SeekBar;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import cloud.Cloud;
import cloud.MediaPlayer;

/** Music on a media player, managing the media players (the cloud package's player stand-in). */
public class MusicJobsTest extends MusicTimerVoiceJobsTest {
	/** the music player stand-in as the user types its address */
	static final String PLAYER = Cloud.HOST + ":" + MediaPlayer.PORT;

	// ---- Music on a media player ----

	@Test
	public void playMusicOnThePlayer() throws Exception {
		// One player is seeded as the chosen one before log-in, so the media screen can reach it
		// at once.
		savePlayers(PLAYER);
		MainActivity main = login("admin", "123456");
		// The remote shortcut opens the media screen.
		main.shortcutView.getContentView().findViewById(R.id.shortcut_imgbtn_remote).performClick();
		MediaPlayActivity media = next(main, MediaPlayActivity.class);
		ListView tracks = (ListView) media.findViewById(R.id.mediaplay_list);
		// Waits both for the three rows and for the track list to be cached under the player's
		// address.
		waitFor("the track list", () -> tracks.getCount() == 3 && TApplication.config.contains(PLAYER));
		assertEquals("River", text(row(tracks, 1), R.id.media_item_left));
		assertEquals("四季", text(row(tracks, 2), R.id.media_item_right));

		row(tracks, 1).findViewById(R.id.media_item_linear).performClick();
		// Row index 1 is the player's track 2.
		waitFor("track 2 playing", () -> cloud.player.current == 2 && "play".equals(cloud.player.status));
		waitFor("the player's state shown", () -> {
			// Each poll moves the clock on by 300 ms, so repeated polls pass that delay.
			idleFor(300); // the status is asked 3 s after the track is chosen
			return "River".equals(text(media, R.id.mediaplay_singer));
		});
		// The total length comes from the player's reply.
		assertEquals("3:32", text(media, R.id.mediaplay_totlen));

		media.findViewById(R.id.mediaplay_play).performClick();
		// The button's state is read from the resource its background was created from.
		waitFor("paused", () -> "pause".equals(cloud.player.status) && icon(media, R.id.mediaplay_play) == R.drawable.mediaplay_pause);
		media.findViewById(R.id.mediaplay_play).performClick();
		waitFor("playing again", () -> "play".equals(cloud.player.status) && icon(media, R.id.mediaplay_play) == R.drawable.mediaplay_play);
		media.findViewById(R.id.mediaplay_next).performClick();
		waitFor("the next track", () -> cloud.player.current == 3);
		media.findViewById(R.id.mediaplay_prev).performClick();
		waitFor("the previous track", () -> cloud.player.current == 2);
		int[] icons = { R.drawable.mediaplay_recyle, R.drawable.mediaplay_random, R.drawable.mediaplay_loop };
		for (int mode = 1; mode <= 3; mode++) {
			// The three clicks give loop values 1, 2, 0 in turn; for mode 3, m is 0 and the icon
			// is mediaplay_loop.
			int m = mode % 3, icon = icons[mode - 1];
			media.findViewById(R.id.mediaplay_mode).performClick();
			waitFor("loop mode " + m, () -> cloud.player.loop == m && icon(media, R.id.mediaplay_mode) == icon);
		}
		media.findViewById(R.id.media_voicecontrol).performClick();
		waitFor("muted", () -> cloud.player.mute == 1 && icon(media, R.id.media_voicecontrol) == R.drawable.mediaplay_silence);

		// The more button shows the volume and position bars.
		media.findViewById(R.id.mediaplay_more).performClick();
		release((SeekBar) media.findViewById(R.id.mediaplay_voice_seekbar), 30);
		waitFor("volume 30", () -> cloud.player.vol == 30);
		release((SeekBar) media.findViewById(R.id.mediaplay_seekbar), 100);
		// 1:40 is 100 s; the 100 to 109 window allows for playback moving on before the check.
		waitFor("at 1:40", () -> cloud.player.position() / 1000 >= 100 && cloud.player.position() / 1000 < 110);
		assertEquals("1:40", text(media, R.id.mediaplay_curpos));
	}

	/** The player without a disk, a player that does not answer, and a list cached from an earlier visit. */
	@Test
	public void playerReplies() throws Exception {
		// With no tracks the player answers with "disk not found".
		cloud.player.tracks = new ArrayList<MediaPlayer.Track>();
		savePlayers(PLAYER);
		MediaPlayActivity empty = open(MediaPlayActivity.class, new Intent()).get();
		waitToast("disk not found");
		assertEquals(0, ((ListView) empty.findViewById(R.id.mediaplay_list)).getCount());
		// Restores the player's tracks for the next part.
		cloud.reset();

		// An address where no player answers, so the screen shows a connection-failure toast that
		// begins with that address.
		savePlayers("127.0.0.1:8097");
		open(MediaPlayActivity.class, new Intent());
		waitToast("127.0.0.1:8097" + text(R.string.main_media_connect_failure));

		// two tracks cached: the third, a file without an extension, is fetched and added after them
		savePlayers(PLAYER);
		// The third track's file name has no extension, and the list shows that name.
		cloud.player.tracks.get(2).file = "/media/sda1/夜曲";
		TApplication.editor.putString(PLAYER, "[{\"mediaName\":\"晨光\",\"album\":\"四季\"},{\"mediaName\":\"River\",\"album\":\"Water\"}]").commit();
		MediaPlayActivity media = open(MediaPlayActivity.class, new Intent()).get();
		ListView tracks = (ListView) media.findViewById(R.id.mediaplay_list);
		// The test also waits for the cache to gain the fetched third track.
		waitFor("the third track", () -> tracks.getCount() == 3 && TApplication.config.getString(PLAYER, "").contains("夜曲"));
		assertEquals("夜曲", text(row(tracks, 2), R.id.media_item_left));
	}

	// ---- Manage media players ----

	@Test
	public void addEditDeleteAndChoosePlayers() throws Exception {
		ActivityController<MediaPlayActivity> screen = open(MediaPlayActivity.class, new Intent());
		MediaPlayActivity media = screen.get();
		// Two entries are added through the form.
		addPlayer(media, PLAYER, "客厅音箱");
		addPlayer(media, "127.0.0.1:8097", "卧室");
		assertTrue(TApplication.config.getString("allmediaplayinfos", "").contains("卧室"));

		media.findViewById(R.id.mediaplay_wifi).performClick();
		ListView players = (ListView) media.findViewById(R.id.mediaplay_wifilist);
		assertEquals(2, players.getCount());
		// Choosing the first entry loads that player's tracks.
		row(players, 0).findViewById(R.id.media_item_linear).performClick();
		ListView tracks = (ListView) media.findViewById(R.id.mediaplay_list);
		waitFor("the chosen player's tracks", () -> tracks.getCount() == 3);

		media.findViewById(R.id.mediaplay_wifi).performClick();
		// The second row's button fills the form for editing that entry.
		row(players, 1).findViewById(R.id.media_item_btn).performClick();
		idle();
		assertEquals("127.0.0.1:8097", media.editId.getText().toString());
		row(tracks, 0).findViewById(R.id.media_item_linear).performClick(); // a track played meanwhile
		idle();
		media.editRemark.setText("主卧");
		// Saving the edit changes the stored remark.
		media.btnOk.performClick();
		assertTrue(TApplication.config.getString("allmediaplayinfos", "").contains("主卧"));

		// A long click asks for confirmation, and the positive button deletes the entry.
		row(players, 1).findViewById(R.id.media_item_linear).performLongClick();
		idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(1, players.getCount());
		assertFalse(TApplication.config.getString("allmediaplayinfos", "").contains("8097"));

		// Destroying the screen stores the chosen player's address.
		screen.pause().stop().destroy();
		assertEquals(PLAYER, TApplication.config.getString("mediaplay_currwifiid", ""));
	}

	/** Both fields are needed, an address is listed once, and an entry may keep its own address. */
	@Test
	public void playerEntryRules() throws Exception {
		MediaPlayActivity media = open(MediaPlayActivity.class, new Intent()).get();
		media.btn_mediaactionbar_right.performClick();
		media.editId.setText(PLAYER);
		// With the remark missing, the form refuses to save.
		media.btnOk.performClick();
		idle();
		assertEquals(text(R.string.toast_mediaplay_input_null), ShadowToast.getTextOfLatestToast());
		addPlayer(media, PLAYER, "客厅音箱");
		media.btn_mediaactionbar_right.performClick();
		media.editId.setText(PLAYER);
		media.editRemark.setText("又一个");
		// An address already listed is refused and the address field is cleared.
		media.btnOk.performClick();
		idle();
		assertEquals(text(R.string.toast_mediaplay_input_exist), ShadowToast.getTextOfLatestToast());
		assertEquals("", media.editId.getText().toString());

		media.findViewById(R.id.mediaplay_wifi).performClick();
		ListView players = (ListView) media.findViewById(R.id.mediaplay_wifilist);
		row(players, 0).findViewById(R.id.media_item_btn).performClick();
		idle();
		media.editRemark.setText("音箱");
		// Editing an entry and keeping its own address is allowed, and the list still holds one
		// entry.
		media.btnOk.performClick();
		assertEquals("[{\"wifiId\":\"" + PLAYER + "\",\"remark\":\"音箱\"}]", TApplication.config.getString("allmediaplayinfos", ""));
	}

	/** Deleting the chosen player falls back to the first one left; deleting the last leaves none chosen. */
	@Test
	public void deletingTheChosenPlayer() throws Exception {
		// Two players with the second one chosen; this put is committed together with the next
		// line.
		TApplication.editor.putString("allmediaplayinfos", "[{\"wifiId\":\"127.0.0.1:8097\",\"remark\":\"卧室\"},{\"wifiId\":\"" + PLAYER + "\",\"remark\":\"客厅\"}]");
		TApplication.editor.putString("mediaplay_currwifiid", PLAYER).commit();
		MediaPlayActivity media = open(MediaPlayActivity.class, new Intent()).get();
		ListView tracks = (ListView) media.findViewById(R.id.mediaplay_list);
		waitFor("the chosen player's tracks", () -> tracks.getCount() == 3);
		media.findViewById(R.id.mediaplay_wifi).performClick();
		ListView players = (ListView) media.findViewById(R.id.mediaplay_wifilist);
		// Rows are deleted from the last index down, so index 0 still names a row after index 1 is
		// gone.
		for (int i = 1; i >= 0; i--) {
			row(players, i).findViewById(R.id.media_item_linear).performLongClick();
			idle();
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			idle();
			if (i == 1) {
				// Deleting the chosen player falls back to the one left, which does not answer,
				// and the deleted player's cached list goes too.
				waitToast("127.0.0.1:8097" + text(R.string.main_media_connect_failure));
				assertFalse(TApplication.config.contains(PLAYER));
			}
		}
		assertEquals("[]", TApplication.config.getString("allmediaplayinfos", ""));
		assertEquals("", TApplication.config.getString("mediaplay_currwifiid", "?"));
		// With none chosen, the singer text is empty.
		assertEquals("", text(media, R.id.mediaplay_singer));
	}

	// ---- helpers ----

	private static void savePlayers(String id) {
		// A single commit on the next line writes both keys.
		TApplication.editor.putString("allmediaplayinfos", "[{\"wifiId\":\"" + id + "\",\"remark\":\"音箱\"}]");
		TApplication.editor.putString("mediaplay_currwifiid", id).commit();
	}

	/**
	 * Opens the add form, fills both fields and saves.
	 */
	private static void addPlayer(MediaPlayActivity media, String id, String remark) {
		media.btn_mediaactionbar_right.performClick();
		media.editId.setText(id);
		media.editRemark.setText(remark);
		media.btnOk.performClick();
		idle();
	}

	/** The user lets go of the bar at progress. */
	private static void release(SeekBar bar, int progress) {
		bar.setProgress(progress);
		// The screen acts when the bar is let go, so setProgress alone does nothing; the
		// listener's stop call is made directly.
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
	}

	private static int icon(android.app.Activity a, int id) {
		// Returns the resource id the view's background was created from, used to tell the button
		// icons apart.
		return shadowOf(a.findViewById(id).getBackground()).getCreatedFromResId();
	}
}
