// Stand-in for the home gateway's own data (not served anywhere): the home described in stubs/data/home.json
// (accounts, areas, devices with their states and sensor readings, IR commands, scenes, timers), kept in
// memory while the gateway stand-in runs, and written out as the SQLite file zjdata that the app takes by FTP.
package gateway;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Home {
	public static class Ftp { public String user, password, dir, file; }
	public static class Account { public String name, password, role; }
	public static class DeviceType { public int id, parent; public String name, display, des; }
	public static class Area { public int id; public String name; }
	/** readings: temperature, humidity, light, air (sensors only) */
	public static class Device { public int id, area, type, state; public String name; public double[] readings; }
	public static class Command { public int id, device, value; public String name; }
	/** run: pairs of device id and value */
	public static class Scene { public int id; public String name, display; public int[][] run; }
	/** type 1 command (function = Commands.ID), 2 scene (function = SceneID); style 1 daily, 2 weekly */
	public static class Timer { public int id, type, function, style, hour, minute, enabled; public String name, date; }

	public Ftp ftp;
	public List<Account> accounts = new ArrayList<Account>();
	public List<DeviceType> deviceTypes = new ArrayList<DeviceType>();
	public List<Area> areas = new ArrayList<Area>();
	public List<Device> devices = new ArrayList<Device>();
	public List<Command> commands = new ArrayList<Command>();
	public List<Scene> scenes = new ArrayList<Scene>();
	public List<Timer> timers = new ArrayList<Timer>();

	public static Home load(File file) throws IOException {
		try (Reader in = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
			return new Gson().fromJson(in, Home.class);
		}
	}

	public Account account(String name) {
		for (Account a : accounts) if (a.name.equals(name)) return a;
		return null;
	}

	public Device device(int id) {
		for (Device d : devices) if (d.id == id) return d;
		return null;
	}

	public Command command(int id) {
		for (Command c : commands) if (c.id == id) return c;
		return null;
	}

	public Scene scene(int id) {
		for (Scene s : scenes) if (s.id == id) return s;
		return null;
	}

	public Timer timer(int id) {
		for (Timer t : timers) if (t.id == id) return t;
		return null;
	}

	/** 写出网关数据库: the tables and columns the app reads (util/DBHelper), vwDevices as a view */
	public void writeDatabase(File file) throws SQLException {
		file.delete();
		try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + file.getAbsolutePath());
				Statement st = c.createStatement()) {
			st.executeUpdate("CREATE TABLE Area (AreaID INTEGER PRIMARY KEY, AreaName TEXT NOT NULL, ParentAreaID INTEGER, \"Index\" INTEGER, ImgIco TEXT)");
			st.executeUpdate("CREATE TABLE Scene (SceneID INTEGER PRIMARY KEY, SceneName TEXT, SceneDisplayName TEXT NOT NULL, \"Index\" INTEGER, ImgIco TEXT)");
			st.executeUpdate("CREATE TABLE DeviceTypeCfg (DeviceTypeID INTEGER PRIMARY KEY, ParentID INTEGER, DeviceTypeName TEXT, DeviceTypeDisplayName TEXT, DeviceTypeDes TEXT, \"Index\" INTEGER, ImgIco TEXT)");
			st.executeUpdate("CREATE TABLE Devices (ID INTEGER PRIMARY KEY, AreaID INTEGER, DeviceName TEXT NOT NULL, DeviceTypeID INTEGER, State INTEGER, \"Index\" INTEGER, ImgIco TEXT)");
			st.executeUpdate("CREATE TABLE Commands (ID INTEGER PRIMARY KEY, DeviceID INTEGER, CommandName TEXT, CommandDisplayName TEXT NOT NULL, CommandValue INTEGER, \"Index\" INTEGER, CommandTypeID INTEGER, ImgIco TEXT)");
			st.executeUpdate("CREATE VIEW vwDevices AS SELECT d.ID AS ID, d.AreaID AS AreaID, d.DeviceName AS DeviceName,"
					+ " d.DeviceTypeID AS DeviceTypeID, d.State AS State, d.\"Index\" AS \"Index\", d.ImgIco AS ImgIco,"
					+ " t.DeviceTypeName AS DeviceTypeName, t.DeviceTypeDisplayName AS DeviceTypeDisplayName,"
					+ " t.DeviceTypeDes AS DeviceTypeDes, a.AreaName AS AreaName"
					+ " FROM Devices d JOIN DeviceTypeCfg t ON t.DeviceTypeID = d.DeviceTypeID JOIN Area a ON a.AreaID = d.AreaID");
			List<Object[]> rows = new ArrayList<Object[]>();
			for (Area a : areas) rows.add(new Object[] { a.id, a.name, 0, rows.size() + 1, "" });
			insert(c, "Area", rows);
			rows.clear();
			for (Scene sc : scenes) rows.add(new Object[] { sc.id, sc.name, sc.display, rows.size() + 1, "" });
			insert(c, "Scene", rows);
			rows.clear();
			for (DeviceType t : deviceTypes) rows.add(new Object[] { t.id, t.parent, t.name, t.display, t.des, rows.size() + 1, "" });
			insert(c, "DeviceTypeCfg", rows);
			rows.clear();
			for (Device d : devices) rows.add(new Object[] { d.id, d.area, d.name, d.type, d.state, rows.size() + 1, "" });
			insert(c, "Devices", rows);
			rows.clear();
			for (Command m : commands) {
				Device d = device(m.device);
				rows.add(new Object[] { m.id, m.device, m.name, m.name, m.value, rows.size() + 1, d == null ? 0 : d.type, "" });
			}
			insert(c, "Commands", rows);
		}
	}

	/** Each row's values, in the table's column order. */
	private static void insert(Connection c, String table, List<Object[]> rows) throws SQLException {
		if (rows.isEmpty()) return;
		String marks = String.join(", ", Collections.nCopies(rows.get(0).length, "?"));
		try (PreparedStatement ps = c.prepareStatement("INSERT INTO " + table + " VALUES (" + marks + ")")) {
			for (Object[] row : rows) {
				for (int k = 0; k < row.length; k++) ps.setObject(k + 1, row[k]);
				ps.executeUpdate();
			}
		}
	}
}
