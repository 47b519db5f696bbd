// Stand-in for the cloud servers the app reaches over HTTP (not served anywhere), written from what the app sends
// and parses; the app finds them through the `server_ip` setting (URLs.host), here 127.0.0.1:
// - port 80: /api/?action=getip&imei=<gateway id> (LoginActivity: "1;id;name;ip;port", the address at index 3),
//   the weather service /data/?cityname= (WeatherUtil, MainActivity) and the chat service /openapi/api
//   (VoiceControlActivity: {"code":100000,"text"} or flights {"code":305000,"text","list"});
// - ports 8081 and 8090: /api/video/<name> (DefenceActivity's arming calls, GetCamera, the alarm picture lists and
//   deletes: GetPicture, GetDateFile, fileDelete, FolderDelete, CreateDirctory), answering true/false or a quoted list;
// - port 8111: the alarm pictures themselves, /<deviceId>/<name> and /<deviceId>/1/<date>/<name>.
// Data from stubs/data/cloud.json; the pictures are a copy of stubs/data/alarm in target/cloud/alarm, which the
// deletes really remove from. Cloud.instance().start() also starts the music player stand-in (MediaPlayer, port 8096).
// Run alone: `java cloud.Cloud` (test classpath).
package cloud;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

public class Cloud {
	public static final String HOST = "127.0.0.1";

	public static class Gateway { public String id, name, ip, port; }
	/** status: Disarm, Deployment, NoDevice, Dropping; time: the arming delay in minutes */
	public static class Probe { public String deviceId, account, pwd, status, time; }
	public static class Weather { public String city, humidity, info, img; public int low, high, pm25; public Map<String, String[]> life; }
	public static class Flight { public String flight, from, to, starttime, endtime; }
	public static class Data {
		public List<Gateway> gateways; public List<Probe> probes; public Weather weather;
		public List<Flight> flights; public List<MediaPlayer.Track> tracks;
	}

	private static Cloud instance;

	/** The one cloud of the tests and the start. */
	public static synchronized Cloud instance() {
		if (instance == null) instance = new Cloud();
		return instance;
	}

	public Data data;
	/** The pictures the alarm screens list, show and delete: <deviceId>/<name>, <deviceId>/1/<date>/<name>. */
	public File alarm;
	/** GetCamera: phoneDeviceId -> the camera ids it asked alarms for */
	public final Map<String, String> cameras = new HashMap<String, String>();
	public final MediaPlayer player = new MediaPlayer();
	private final List<HttpServer> servers = new ArrayList<HttpServer>();

	/** Reads the data, copies the pictures, then listens; a second call does nothing. */
	public synchronized Cloud start() throws IOException {
		if (!servers.isEmpty()) return this;
		reset();
		HttpServer web = listen(80, "/api/", this::getip);
		web.createContext("/data/", this::weather);
		web.createContext("/openapi/api", this::chat);
		listen(8081, "/api/video/", this::video);
		listen(8090, "/api/video/", this::video);
		listen(8111, "/", this::picture);
		player.start(HOST);
		return this;
	}

	/** Back to the data: the probes' states, the pictures, the player's tracks and state as stubs/data has them. */
	public synchronized void reset() throws IOException {
		File file = new File(System.getProperty("cloud.data", "stubs/data/cloud.json"));
		try (Reader in = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
			data = new Gson().fromJson(in, Data.class);
		}
		alarm = new File(System.getProperty("cloud.dir", "target/cloud"), "alarm").getAbsoluteFile();
		delete(alarm);
		alarm.getParentFile().mkdirs();
		copy(new File(file.getAbsoluteFile().getParentFile(), "alarm").toPath(), alarm.toPath());
		cameras.clear();
		player.reset(data.tracks);
	}

	public synchronized void stop() {
		for (HttpServer s : servers) s.stop(0);
		servers.clear();
		player.stop();
	}

	private HttpServer listen(int port, String path, HttpHandler handler) throws IOException {
		HttpServer s = HttpServer.create(new InetSocketAddress(HOST, port), 0);
		s.createContext(path, handler);
		s.start();
		servers.add(s);
		return s;
	}

	// ---- port 80 ----

	private void getip(HttpExchange ex) throws IOException {
		Map<String, String> q = params(ex);
		String imei = q.get("imei"), body = "0;" + imei + ";no device";
		if ("getip".equals(q.get("action"))) {
			for (Gateway g : data.gateways) {
				if (g.id.equalsIgnoreCase(imei)) body = "1;" + g.id + ";" + g.name + ";" + g.ip + ";" + g.port;
			}
		}
		reply(ex, 200, body);
	}

	/** The weather of the city in the data: the temperature follows the hour between low and high. */
	private void weather(HttpExchange ex) throws IOException {
		Weather w = data.weather;
		if (!w.city.equals(params(ex).get("cityname"))) {
			reply(ex, 200, "{\"error_code\":207301,\"reason\":\"错误的查询城市名\",\"result\":null}");
			return;
		}
		LocalDateTime now = LocalDateTime.now();
		double hour = now.getHour() + now.getMinute() / 60.0;
		long temperature = Math.round(w.low + (w.high - w.low) * (1 - Math.cos((hour - 2) / 24 * 2 * Math.PI)) / 2);
		int i = w.pm25 <= 35 ? 0 : w.pm25 <= 75 ? 1 : w.pm25 <= 115 ? 2 : w.pm25 <= 150 ? 3 : 4;
		Map<String, Object> weather = map("temperature", String.valueOf(temperature), "humidity", w.humidity, "info", w.info, "img", w.img);
		Map<String, Object> realtime = map("city_name", w.city, "date", now.toLocalDate().toString(),
				"time", String.format("%02d:%02d:00", now.getHour(), now.getMinute()), "week", now.getDayOfWeek().getValue(),
				"dataUptime", System.currentTimeMillis() / 1000, "weather", weather);
		Map<String, Object> pm25 = map("curPm", String.valueOf(w.pm25),
				"quality", new String[] { "优", "良", "轻度污染", "中度污染", "重度污染" }[i],
				"des", new String[] { "空气很好，可以外出活动", "空气质量可以接受", "易感人群应减少户外活动", "应减少户外活动", "应避免户外活动" }[i]);
		Map<String, Object> result = map("data", map("realtime", realtime, "life", map("date", realtime.get("date"), "info", w.life),
				"pm25", map("cityName", w.city, "pm25", pm25)));
		reply(ex, 200, new Gson().toJson(map("error_code", 0, "reason", "ok", "result", result)));
	}

	/** Flights between the cities the question names; otherwise the time, the date, or the question said back. */
	private void chat(HttpExchange ex) throws IOException {
		String info = params(ex).getOrDefault("info", "").trim();
		LocalDateTime now = LocalDateTime.now();
		Map<String, Object> answer;
		if (info.contains("航班") || info.contains("飞机") || info.contains("机票")) {
			List<String> named = new ArrayList<String>();
			for (Flight f : data.flights) {
				for (String c : new String[] { f.from, f.to }) if (info.contains(c) && !named.contains(c)) named.add(c);
			}
			named.sort(Comparator.comparingInt(info::indexOf));
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Flight f : data.flights) {
				if (named.size() >= 2 ? f.from.equals(named.get(0)) && f.to.equals(named.get(1))
						: named.isEmpty() || named.contains(f.from) || named.contains(f.to)) {
					list.add(map("flight", f.flight, "starttime", f.starttime, "endtime", f.endtime));
				}
			}
			answer = list.isEmpty() ? map("code", 100000, "text", "没有找到" + info + "的航班")
					: map("code", 305000, "text", "为您找到" + list.size() + "个航班", "list", list);
		} else if (info.contains("几点") || info.contains("时间")) {
			answer = map("code", 100000, "text", String.format("现在是%d点%02d分", now.getHour(), now.getMinute()));
		} else if (info.contains("几号") || info.contains("日期") || info.contains("星期")) {
			answer = map("code", 100000, "text", String.format("今天是%d年%d月%d日，星期%s", now.getYear(), now.getMonthValue(),
					now.getDayOfMonth(), "一二三四五六日".charAt(now.getDayOfWeek().getValue() - 1)));
		} else {
			answer = map("code", 100000, "text", info.isEmpty() ? "你想说什么？" : "你说的是：" + info);
		}
		reply(ex, 200, new Gson().toJson(answer));
	}

	// ---- ports 8081, 8090 ----

	private synchronized void video(HttpExchange ex) throws IOException {
		String name = ex.getRequestURI().getPath().substring("/api/video/".length());
		Map<String, String> q = params(ex);
		String id = q.getOrDefault("deviceId", ""), date = q.get("date");
		File folder = date == null ? new File(alarm, id) : new File(alarm, id + "/1/" + date);
		String body;
		switch (name) {
		case "GetTimeMinute":
			List<Object> states = new ArrayList<Object>();
			for (String d : id.isEmpty() ? new String[0] : id.split(",")) {
				Probe p = probe(d);
				states.add(map("status", p == null ? "NoDevice" : p.status, "deviceId", d, "time", p == null ? "0" : p.time));
			}
			body = new Gson().toJson(states);
			break;
		case "OperateDisarmingOrArming":
			body = String.valueOf(arm(q.get("JsonString")));
			break;
		case "GetCamera":
			cameras.put(q.get("phoneDeviceId"), q.get("cameraIds"));
			body = "true";
			break;
		case "GetPicture":
			body = names(folder, true);
			break;
		case "GetDateFile":
			body = names(new File(alarm, id + "/1"), false);
			break;
		case "fileDelete":
			boolean deleted = false;
			for (String n : q.getOrDefault("pictureNames", "").split(",")) {
				deleted |= !n.isEmpty() && new File(folder, n).delete();
			}
			body = String.valueOf(deleted);
			break;
		case "FolderDelete":
			body = String.valueOf(date != null && !date.isEmpty() && folder.isDirectory() && delete(folder));
			break;
		case "CreateDirctory":
			body = String.valueOf(!id.isEmpty() && (new File(alarm, id + "/1").isDirectory() || new File(alarm, id + "/1").mkdirs()));
			break;
		default:
			reply(ex, 404, "");
			return;
		}
		reply(ex, 200, body);
	}

	public synchronized Probe probe(String deviceId) {
		for (Probe p : data.probes) if (p.deviceId.equals(deviceId)) return p;
		return null;
	}

	/** {"IsDefense":"1"|"0","defense":[{"Time","Pwd","Account","Device_id",...}]}: all probes must be known and their account right. */
	private boolean arm(String json) {
		try {
			JsonObject o = JsonParser.parseString(json).getAsJsonObject();
			boolean on = "1".equals(o.get("IsDefense").getAsString());
			List<Probe> probes = new ArrayList<Probe>();
			for (JsonElement e : o.getAsJsonArray("defense")) {
				JsonObject d = e.getAsJsonObject();
				Probe p = probe(d.get("Device_id").getAsString());
				if (p == null || !p.account.equals(d.get("Account").getAsString()) || !p.pwd.equals(d.get("Pwd").getAsString())) return false;
				p.time = d.get("Time").getAsString();
				probes.add(p);
			}
			for (Probe p : probes) p.status = on ? "Deployment" : "Disarm";
			return !probes.isEmpty();
		} catch (RuntimeException e) {
			return false;
		}
	}

	/** The names in the folder, files or folders, as a JSON string "a,b" (newest first). */
	private static String names(File folder, boolean files) {
		List<String> names = new ArrayList<String>();
		File[] list = folder.listFiles();
		for (File f : list == null ? new File[0] : list) if (f.isFile() == files) names.add(f.getName());
		names.sort(Comparator.reverseOrder());
		return "\"" + String.join(",", names) + "\"";
	}

	// ---- port 8111 ----

	private void picture(HttpExchange ex) throws IOException {
		File f = new File(alarm, ex.getRequestURI().getPath());
		if (!f.isFile() || !f.getCanonicalPath().startsWith(alarm.getCanonicalPath())) {
			reply(ex, 404, "");
			return;
		}
		byte[] bytes = Files.readAllBytes(f.toPath());
		ex.getResponseHeaders().set("Content-Type", f.getName().endsWith(".png") ? "image/png" : "image/jpeg");
		ex.sendResponseHeaders(200, bytes.length);
		ex.getResponseBody().write(bytes);
		ex.close();
	}

	// ---- helpers ----

	/** Query and url-encoded body together; UTF-8 may come raw or escaped. */
	static Map<String, String> params(HttpExchange ex) throws IOException {
		String raw = ex.getRequestURI().getRawQuery();
		raw = raw == null ? "" : new String(raw.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		Map<String, String> q = new HashMap<String, String>();
		for (String pair : (raw + "&" + body).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return q;
	}

	static void reply(HttpExchange ex, int code, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
		ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
		ex.getResponseBody().write(bytes);
		ex.close();
	}

	static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	private static boolean delete(File f) {
		File[] list = f.listFiles();
		for (File c : list == null ? new File[0] : list) delete(c);
		return f.delete();
	}

	private static void copy(Path from, Path to) throws IOException {
		try (Stream<Path> all = Files.walk(from)) {
			for (Path p : (Iterable<Path>) all::iterator) {
				Files.copy(p, to.resolve(from.relativize(p).toString()), StandardCopyOption.REPLACE_EXISTING);
			}
		}
	}

	public static void main(String[] args) throws Exception {
		Cloud c = instance().start();
		System.out.println("cloud on " + HOST + ": http 80, 8081, 8090, 8111; player " + HOST + ":" + MediaPlayer.PORT
				+ "; probes " + c.data.probes.size() + ", pictures in " + c.alarm);
	}
}
