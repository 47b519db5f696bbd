// Stand-in for the Wi-Fi music player (a device on the home network, not served anywhere), written from what
// MediaPlayActivity sends and parses: GET /httpapi.asp?command=<cmd> at the address the user types (127.0.0.1:8096).
// getLocalPlayList gives {"num":"<n>"} ("no udisk" without tracks), getFileInfo:<i> the track's file name and album
// as hex of their UTF-8 bytes, getPlayerStatus the state below; setPlayerCmd:play, pause, prev, next, Loopmode:<0-2>,
// mute:<0|1>, vol:<n>, seek:<seconds> and playLocalList:<1-based> change it and answer OK. While playing the position
// moves on with the clock, and at a track's end the next one follows by the loop mode (0 list, 1 one track, 2 random).
// The tracks come from stubs/data/cloud.json; started by Cloud.
package cloud;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Random;

public class MediaPlayer {
	public static final int PORT = 8096;

	/** file: the path on the player's disk (the app drops its first 12 characters, "/media/sda1/"); length in seconds */
	public static class Track { public String file, album; public int length; }

	public List<Track> tracks;
	/** plicurr: 1-based, 0 none */
	public int current = 1, loop, vol = 50, mute;
	/** play, pause, stop */
	public String status = "stop";
	private long position, since;
	private final Random random = new Random();
	private HttpServer http;

	synchronized void reset(List<Track> tracks) {
		this.tracks = tracks;
		current = tracks.isEmpty() ? 0 : 1;
		loop = 0;
		vol = 50;
		mute = 0;
		status = "stop";
		position = 0;
	}

	synchronized void start(String host) throws IOException {
		http = HttpServer.create(new InetSocketAddress(host, PORT), 0);
		http.createContext("/httpapi.asp", this::handle);
		http.start();
	}

	synchronized void stop() {
		if (http != null) http.stop(0);
		http = null;
	}

	/** The position in ms now; moves on to the following track when one ends. */
	public synchronized long position() {
		long now = System.currentTimeMillis();
		if ("play".equals(status)) {
			position += now - since;
			while (position >= length()) {
				position -= length();
				current = following(1, true);
			}
		}
		since = now;
		return position;
	}

	private long length() {
		return tracks.get(current - 1).length * 1000L;
	}

	private int following(int step, boolean ended) {
		if (loop == 2) return 1 + random.nextInt(tracks.size());
		if (loop == 1 && ended) return current;
		return Math.floorMod(current - 1 + step, tracks.size()) + 1;
	}

	private void handle(HttpExchange ex) throws IOException {
		String raw = ex.getRequestURI().getRawQuery();
		String command = raw == null || !raw.startsWith("command=") ? "" : URLDecoder.decode(raw.substring(8), StandardCharsets.UTF_8);
		Cloud.reply(ex, 200, command(command));
	}

	synchronized String command(String command) {
		if (command.equals("getLocalPlayList")) {
			return tracks.isEmpty() ? "no udisk" : "{\"num\":\"" + tracks.size() + "\"}";
		}
		String[] c = command.split(":");
		try {
			if (c[0].equals("getFileInfo")) {
				Track t = tracks.get(Integer.parseInt(c[1]));
				return new Gson().toJson(Cloud.map("filename", hex(t.file), "Album", hex(t.album)));
			}
			if (tracks.isEmpty()) return "Failed";
			position();
			if (c[0].equals("getPlayerStatus")) {
				return new Gson().toJson(Cloud.map("plicurr", "" + current, "plicount", "" + tracks.size(), "status", status,
						"curpos", "" + position, "totlen", "" + length(), "vol", "" + vol, "mute", "" + mute, "sw", "" + loop));
			}
			if (!c[0].equals("setPlayerCmd")) return "Failed";
			switch (c[1]) {
			case "play":
				status = "play";
				break;
			case "pause":
				if (status.equals("play")) status = "pause";
				break;
			case "prev":
			case "next":
				current = following(c[1].equals("next") ? 1 : -1, false);
				position = 0;
				status = "play";
				break;
			case "playLocalList":
				int n = Integer.parseInt(c[2]);
				if (n < 1 || n > tracks.size()) return "Failed";
				current = n;
				position = 0;
				status = "play";
				break;
			case "Loopmode":
				loop = Integer.parseInt(c[2]) % 3;
				break;
			case "mute":
				mute = c[2].equals("1") ? 1 : 0;
				break;
			case "vol":
				vol = Math.max(0, Math.min(100, Integer.parseInt(c[2])));
				break;
			case "seek":
				position = Math.max(0, Math.min(length() - 1, Integer.parseInt(c[2]) * 1000L));
				break;
			default:
				return "Failed";
			}
			return "OK";
		} catch (RuntimeException e) {
			return "Failed";
		}
	}

	private static String hex(String s) {
		StringBuilder b = new StringBuilder();
		for (byte x : s.getBytes(StandardCharsets.UTF_8)) b.append(String.format("%02X", x));
		return b.toString();
	}
}
