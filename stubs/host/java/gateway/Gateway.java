// Stand-in for the home gateway (a device in the house, not served anywhere), written from what the app sends
// and parses (util/SocketThreadManager, LoginActivity, the panel and function screens, ClockActivity):
// - TCP (default port 8000): the `*JOYRILL*...#` text protocol; log-in by the home's accounts, device states kept
//   and changed by COMMAND, asked by STATE, sensor readings, scenes, timer switches, security zones, alarm pushes;
// - FTP (port 21, Apache FtpServer): the home's database file zjdata in /home/joyrill;
// - HTTP (port 8088, the JDK's server): /cgi-bin/getTimer.cgi, addTimer.cgi, editTimer.cgi, delTimer.cgi.
// Everything listens on 127.0.0.1 and works on the home read from stubs/data/home.json (see Home).
// Run alone: `java gateway.Gateway` (test classpath); each line on standard input pushes an alarm with that id.
package gateway;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.ClearTextPasswordEncryptor;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class Gateway {
	public static final String HOST = "127.0.0.1";
	static final String OK = "*JOYRILL*OK#";
	static final String ERROR = "*ERROR3#";

	private static Gateway instance;

	/** The one gateway of the tests and the start (ports 8000, 21, 8088). */
	public static synchronized Gateway instance() {
		if (instance == null) {
			instance = new Gateway(8000, 21, 8088);
		}
		return instance;
	}

	public final int tcpPort, ftpPort, httpPort;
	/** Pause before a reply, counted from the connection's previous write: the app frames by arrival. */
	public long gap = 300;
	public boolean log = false;

	private Home home;
	private final Object lock = new Object();
	private File database;
	private ServerSocket server;
	private FtpServer ftp;
	private HttpServer http;
	private final List<Link> links = new CopyOnWriteArrayList<Link>();
	private final List<String> received = Collections.synchronizedList(new ArrayList<String>());
	/** zone (INDOOR, OUTDDOR) -> {armed 1/0, delay in minutes} */
	private final Map<String, int[]> zones = new HashMap<String, int[]>();

	public Gateway(int tcpPort, int ftpPort, int httpPort) {
		this.tcpPort = tcpPort;
		this.ftpPort = ftpPort;
		this.httpPort = httpPort;
	}

	/** Reads the home, writes zjdata, then listens; a second call does nothing. */
	public synchronized Gateway start() throws Exception {
		if (server != null) {
			return this;
		}
		// one gateway per JVM: one started by another Robolectric sandbox (another class loader) is stopped first
		Object other = System.getProperties().get(Gateway.class.getName());
		if (other != null) {
			other.getClass().getMethod("stop").invoke(other);
		}
		System.getProperties().put(Gateway.class.getName(), this);
		try {
			home = load();
			File root = new File(System.getProperty("gateway.dir", "target/gateway")).getAbsoluteFile();
			database = new File(root, home.ftp.dir + File.separator + home.ftp.file);
			database.getParentFile().mkdirs();
			home.writeDatabase(database);

			FtpServerFactory factory = new FtpServerFactory();
			ListenerFactory listener = new ListenerFactory();
			listener.setServerAddress(HOST);
			listener.setPort(ftpPort);
			factory.addListener("default", listener.createListener());
			PropertiesUserManagerFactory users = new PropertiesUserManagerFactory();
			users.setPasswordEncryptor(new ClearTextPasswordEncryptor());
			BaseUser user = new BaseUser();
			user.setName(home.ftp.user);
			user.setPassword(home.ftp.password);
			user.setHomeDirectory(root.getPath());
			factory.setUserManager(users.createUserManager());
			factory.getUserManager().save(user);
			ftp = factory.createServer();
			ftp.start();

			http = HttpServer.create(new InetSocketAddress(HOST, httpPort), 0);
			http.createContext("/cgi-bin/", this::cgi);
			http.start();

			final ServerSocket listening = new ServerSocket();
			listening.setReuseAddress(true);
			listening.bind(new InetSocketAddress(InetAddress.getByName(HOST), tcpPort));
			server = listening;
			Thread accept = new Thread("gateway-accept") {
				public void run() {
					while (!listening.isClosed()) {
						try {
							Link link = new Link(listening.accept());
							links.add(link);
							link.start();
						} catch (IOException e) {
							// closed by stop()
						}
					}
				}
			};
			accept.setDaemon(true);
			accept.start();
		} catch (Exception e) {
			stop();
			throw e;
		}
		return this;
	}

	private static Home load() throws IOException {
		return Home.load(new File(System.getProperty("gateway.home", "stubs/data/home.json")));
	}

	/** Back to the home as the file describes it (states, timers), with no zone armed and nothing received. */
	public void reset() throws IOException {
		Home fresh = load();
		synchronized (lock) {
			home = fresh;
			zones.clear();
			received.clear();
		}
	}

	public synchronized void stop() {
		System.getProperties().remove(Gateway.class.getName(), this);
		try {
			if (server != null) server.close();
		} catch (IOException e) {
		}
		for (Link link : links) link.close();
		if (ftp != null) ftp.stop();
		if (http != null) http.stop(0);
		server = null;
		ftp = null;
		http = null;
	}

	// ---- what tests look at ----

	public Home home() { return home; }

	public File database() { return database; }

	public int state(int deviceID) {
		synchronized (lock) {
			return home.device(deviceID).state;
		}
	}

	/** Every line received on TCP, trimmed, oldest first. */
	public List<String> received() {
		synchronized (received) {
			return new ArrayList<String>(received);
		}
	}

	public String lastReceived() {
		synchronized (received) {
			return received.isEmpty() ? null : received.get(received.size() - 1);
		}
	}

	public void clearReceived() { received.clear(); }

	public boolean armed(String zone) {
		synchronized (lock) {
			int[] z = zones.get(zone);
			return z != null && z[0] == 1;
		}
	}

	public int connections() { return links.size(); }

	/** 推送报警: `*JOYRILL*SECURITY*<id>#` on every open connection. */
	public void pushAlarm(String id) {
		for (Link link : links) {
			link.send("*JOYRILL*SECURITY*" + id + "#");
		}
	}

	/** The same alarm in two writes, split after that many characters, as TCP may deliver it. */
	public void pushAlarm(String id, int split) {
		String frame = "*JOYRILL*SECURITY*" + id + "#";
		for (Link link : links) {
			link.send(frame.substring(0, split));
			link.send(frame.substring(split));
		}
	}

	// ---- TCP ----

	/** One connection; it is closed only when the app closes its end. */
	class Link extends Thread {
		final Socket socket;
		long last;

		Link(Socket socket) throws IOException {
			super("gateway-link");
			setDaemon(true);
			this.socket = socket;
			socket.setTcpNoDelay(true);
		}

		public void run() {
			try {
				BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
				String line;
				while ((line = in.readLine()) != null) {
					String reply = answer(line);
					if (reply != null) send(reply);
				}
			} catch (IOException e) {
				// the app went away
			}
			close();
		}

		/** One reply per write, no line end, and a gap after the previous write. */
		synchronized void send(String reply) {
			try {
				long wait = last + gap - System.currentTimeMillis();
				if (wait > 0) Thread.sleep(wait);
				OutputStream out = socket.getOutputStream();
				out.write(reply.getBytes(StandardCharsets.UTF_8));
				out.flush();
				last = System.currentTimeMillis();
				if (log) System.out.println("gateway -> " + reply);
			} catch (Exception e) {
				close();
			}
		}

		void close() {
			links.remove(this);
			try {
				socket.close();
			} catch (IOException e) {
			}
		}
	}

	/** The reply to one line from the app, or null for a blank line. */
	String answer(String line) {
		String s = line.trim();
		if (s.isEmpty()) return null;
		received.add(s);
		if (log) System.out.println("gateway <- " + s);
		// "*JOYRILL*VERB*a*b*c*CRC#"; the prefix may also be *ACMEHOME*, the '#' may be missing
		if (s.endsWith("#")) s = s.substring(0, s.length() - 1);
		String[] p = s.split("\\*", -1);
		if (p.length < 4 || !p[0].isEmpty()) return ERROR;
		try {
			synchronized (lock) {
				switch (p[2]) {
				case "ACCESS":
					return access(p[3], p[4]);
				case "STATE":
					return state(p[3], p[4]);
				case "COMMAND":
					return command(Integer.parseInt(p[4]), Integer.parseInt(p[5]));
				case "SCENE":
					return scene(Integer.parseInt(p[3]));
				case "TIMER":
					return timer(Integer.parseInt(p[3]), Integer.parseInt(p[4]));
				case "SECURITY":
					return security(p[3], p[4], p[6]);
				}
			}
		} catch (RuntimeException e) {
			// missing field or not a number
		}
		return ERROR;
	}

	private String access(String name, String password) {
		Home.Account a = home.account(name);
		if (a == null) return "*JOYRILL*NO USER#";
		if (!a.password.equals(password)) return "*JOYRILL*PASSWD ERROR#";
		return "*JOYRILL*" + a.role + "#";
	}

	/** 1 one device (`*STATE*id:v;#`), 2 the devices of an area, 4 all devices (`*JOYRILL*STATE*id:v;...#`). */
	private String state(String kind, String arg) {
		StringBuilder sb = new StringBuilder();
		switch (kind) {
		case "1":
			Home.Device d = home.device(Integer.parseInt(arg));
			if (d == null) return ERROR;
			return "*STATE*" + d.id + ":" + d.state + ";#";
		case "2":
			int area = Integer.parseInt(arg);
			for (Home.Device x : home.devices) {
				if (x.area == area && x.type != 56) sb.append(x.id).append(':').append(x.state).append(';');
			}
			return "*JOYRILL*STATE*" + sb + "#";
		case "4":
			for (Home.Device x : home.devices) {
				sb.append(x.id).append(':').append(x.state).append(';');
			}
			return "*JOYRILL*STATE*" + sb + "#";
		}
		return ERROR;
	}

	private String command(int id, int value) {
		Home.Device d = home.device(id);
		if (d == null) return ERROR;
		switch (d.type) {
		case 56:
			// 1 temperature, 2 humidity: "<int>-<tenth>"; 3 light, 4 air: the whole number after '-'
			if (value < 1 || value > 4) return ERROR;
			double r = d.readings[value - 1];
			String reading;
			if (value <= 2) {
				long tenths = Math.round(r * 10);
				reading = (tenths / 10) + "-" + (tenths % 10);
			} else {
				reading = "0-" + Math.round(r);
			}
			return "*SENSOR*" + d.id + ":" + value + ":" + reading + "#";
		case 10: case 11: case 21: case 22: case 31: case 32: case 33: case 34: case 51:
			d.state = value;
			return "*STATE*" + d.id + ":" + d.state + ";#";
		case 13: case 14: case 15: case 52: case 53: case 54:
			d.state = value;
			return OK;
		}
		// IR appliances (41-43) and locks (55): the code is sent, the state is the device's own
		return OK;
	}

	private String scene(int id) {
		Home.Scene s = home.scene(id);
		if (s == null) return ERROR;
		for (int[] step : s.run) {
			Home.Device d = home.device(step[0]);
			if (d != null) d.state = step[1];
		}
		return OK;
	}

	private String timer(int id, int value) {
		Home.Timer t = home.timer(id);
		if (t == null) return ERROR;
		t.enabled = value == 255 ? 0 : 1;
		return OK;
	}

	/** op 1 arms (now, or after the given minutes), 2 disarms. */
	private String security(String zone, String op, String minutes) {
		if (!op.equals("1") && !op.equals("2")) return ERROR;
		zones.put(zone, new int[] { op.equals("1") ? 1 : 0, minutes.isEmpty() ? 0 : Integer.parseInt(minutes) });
		return OK;
	}

	// ---- HTTP: timers ----

	private void cgi(HttpExchange ex) throws IOException {
		String name = ex.getRequestURI().getPath().substring("/cgi-bin/".length());
		Map<String, String> q = query(ex.getRequestURI().getRawQuery());
		String body;
		synchronized (lock) {
			switch (name) {
			case "getTimer.cgi":
				List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
				for (Home.Timer t : home.timers) {
					Map<String, Object> m = new LinkedHashMap<String, Object>();
					m.put("ID", t.id);
					m.put("Name", t.name);
					m.put("Type", t.type);
					m.put("FunctionID", t.function);
					m.put("ExecStyle", t.style);
					m.put("ExecDate", t.date);
					m.put("ExecTime", String.format("%02d:%02d", t.hour, t.minute));
					m.put("Enabled", t.enabled == 1 ? 0 : 1); // the app takes 0 for on
					list.add(m);
				}
				body = new Gson().toJson(list);
				break;
			case "addTimer.cgi":
				Home.Timer added = new Home.Timer();
				boolean valid = fill(added, q);
				if (valid) {
					for (Home.Timer t : home.timers) added.id = Math.max(added.id, t.id);
					added.id++;
					added.enabled = 1;
					home.timers.add(added);
				}
				body = message(valid);
				break;
			case "editTimer.cgi":
				Home.Timer edited = home.timer(number(q.get("timerid")));
				Home.Timer copy = new Home.Timer();
				boolean ok = edited != null && fill(copy, q);
				if (ok) {
					edited.name = copy.name; edited.type = copy.type; edited.function = copy.function;
					edited.style = copy.style; edited.date = copy.date; edited.hour = copy.hour; edited.minute = copy.minute;
				}
				body = message(ok);
				break;
			case "delTimer.cgi":
				body = message(home.timers.remove(home.timer(number(q.get("timerid")))));
				break;
			default:
				ex.sendResponseHeaders(404, -1);
				ex.close();
				return;
			}
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
		ex.sendResponseHeaders(200, bytes.length);
		ex.getResponseBody().write(bytes);
		ex.close();
	}

	private static String message(boolean ok) {
		return ok ? "{\"message\":\"success\"}" : "{\"message\":\"parameters error\"}";
	}

	/** Takes the timer's fields from the query; false when one is missing or out of range. */
	private boolean fill(Home.Timer t, Map<String, String> q) {
		t.name = q.get("name");
		t.type = number(q.get("type"));
		t.function = number(q.get("functionid"));
		t.style = number(q.get("execstyle"));
		t.date = q.get("execdate");
		t.hour = number(q.get("hour"));
		t.minute = number(q.get("minute"));
		if (t.name == null || t.name.isEmpty() || t.date == null) return false;
		if (t.type == 1 ? home.command(t.function) == null : t.type != 2 || home.scene(t.function) == null) return false;
		if (t.style != 1 && !(t.style == 2 && t.date.matches("[1-7](,[1-7])*"))) return false;
		return t.hour >= 0 && t.hour < 24 && t.minute >= 0 && t.minute < 60;
	}

	private static int number(String s) {
		try {
			return Integer.parseInt(s);
		} catch (RuntimeException e) {
			return -1;
		}
	}

	/** The app's client sends the query %-escaped as UTF-8; a '+' is the character itself. */
	private static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<String, String>();
		if (raw == null) return q;
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq < 0) continue;
			try {
				q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1).replace("+", "%2B"), "UTF-8"));
			} catch (Exception e) {
				q.put(pair.substring(0, eq), pair.substring(eq + 1));
			}
		}
		return q;
	}

	public static void main(String[] args) throws Exception {
		Gateway g = instance();
		g.log = true;
		g.start();
		System.out.println("gateway on " + HOST + ": tcp " + g.tcpPort + ", ftp " + g.ftpPort + ", http " + g.httpPort
				+ "; a line on standard input pushes an alarm with that id");
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		String line;
		while ((line = in.readLine()) != null) {
			if (!line.trim().isEmpty()) g.pushAlarm(line.trim());
		}
		g.stop();
	}
}
