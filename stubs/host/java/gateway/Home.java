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
			int i = 0;
			try (PreparedStatement ps = c.prepareStatement("INSERT INTO Area VALUES (?, ?, 0, ?, '')")) {
				for (Area a : areas) {
					ps.setInt(1, a.id); ps.setString(2, a.name); ps.setInt(3, ++i);
					ps.executeUpdate();
				}
			}
			i = 0;
			try (PreparedStatement ps = c.prepareStatement("INSERT INTO Scene VALUES (?, ?, ?, ?, '')")) {
				for (Scene s : scenes) {
					ps.setInt(1, s.id); ps.setString(2, s.name); ps.setString(3, s.display); ps.setInt(4, ++i);
					ps.executeUpdate();
				}
			}
			i = 0;
			try (PreparedStatement ps = c.prepareStatement("INSERT INTO DeviceTypeCfg VALUES (?, ?, ?, ?, ?, ?, '')")) {
				for (DeviceType t : deviceTypes) {
					ps.setInt(1, t.id); ps.setInt(2, t.parent); ps.setString(3, t.name); ps.setString(4, t.display);
					ps.setString(5, t.des); ps.setInt(6, ++i);
					ps.executeUpdate();
				}
			}
			i = 0;
			try (PreparedStatement ps = c.prepareStatement("INSERT INTO Devices VALUES (?, ?, ?, ?, ?, ?, '')")) {
				for (Device d : devices) {
					ps.setInt(1, d.id); ps.setInt(2, d.area); ps.setString(3, d.name); ps.setInt(4, d.type);
					ps.setInt(5, d.state); ps.setInt(6, ++i);
					ps.executeUpdate();
				}
			}
			i = 0;
			try (PreparedStatement ps = c.prepareStatement("INSERT INTO Commands VALUES (?, ?, ?, ?, ?, ?, ?, '')")) {
				for (Command m : commands) {
					Device d = device(m.device);
					ps.setInt(1, m.id); ps.setInt(2, m.device); ps.setString(3, m.name); ps.setString(4, m.name);
					ps.setInt(5, m.value); ps.setInt(6, ++i); ps.setInt(7, d == null ? 0 : d.type);
					ps.executeUpdate();
				}
			}
		}
	}
}
