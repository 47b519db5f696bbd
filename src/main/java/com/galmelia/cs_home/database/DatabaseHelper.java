/*
 * Stores device connection records in a single SQLite table, dev_info, and maps its rows to and
 * from DeviceInfo objects. The platform helper calls onCreate to build the table the first time
 * the database is opened, and onUpgrade when the stored version is older than the one requested.
 * The read, add, update and delete methods each open the database, run one statement and close it
 * again before returning. Rows are keyed by the auto-incremented D_ID, which add returns and which
 * update and delete take back as a string.
 */
package com.galmelia.cs_home.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.galmelia.cs_home.model.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description:数据库SQLiteOpenHelper
 *
 */

public class DatabaseHelper extends SQLiteOpenHelper {
	
	/** TAG */
	private static String TAG = DatabaseHelper.class.getSimpleName();
	/** 数据库版本 */
	private static int DATABASE_VERSION = 1;
	/** 数据库名称 */
	private static String DATABASE_NAME = "androidClient";

	/**
	 * @Description:构造函数
	 * @param context,
	 * @param name,
	 * @param factory,
	 * @param version
	 */
	
	public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}

	/**
	 * @Description:构造函数
	 * @param context,
	 * @param name,
	 * @param version
	 */
	public DatabaseHelper(Context context, String name, int version) {
		this(context, name, null, version);
	}
	
	public DatabaseHelper(Context context) {
		// Uses the fixed name and version 1 with no cursor factory, so every helper built with
		// this constructor opens the same database file.
		this(context, DATABASE_NAME, DATABASE_VERSION);
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.database.sqlite.SQLiteOpenHelper#onCreate(android.database.sqlite.SQLiteDatabase)
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.i(TAG, "++++++++++++ 开始创建数据库");
		// The table is built here, and also from onUpgrade after the old table has been dropped.
		createTable(db);
	}
	/**
	 * @Description: 创建表
	 * @param:db 
	 */ 
	private void createTable(SQLiteDatabase db) {
		// D_ID is the only key and no column is unique or NOT NULL, so the same device can be
		// stored more than once and any other column may hold null. D_CONN_TYPE is declared as
		// text, although callers store and read an integer in it.
		String sql = "create" + " table " +
							"dev_info" + " (" +
				"D_ID             INTEGER PRIMARY KEY AUTOINCREMENT," +   			/*本地设备ID*/
				"D_DEV_NAME             VARCHAR(32)," +		/*设备名称*/
				"D_DEV_GUID             VARCHAR(64)," +		/*GUID*/
				"D_DEV_IP             VARCHAR(64)," +		/*IP地址或域名*/
				"D_CMD_PORT             INT(4)," +			/*命令端口*/
				"D_SUB_COUNT             INT(4)," +						/*子通道数*/
				"D_CONN_TYPE             VARCHAR(32)," +						/*连接类型*/
				"D_NET_PRO             INT," +						/*网络协议*/
				"D_DATA_PRO             INT," +						/*数据协议*/
				"D_LOGIN_USER             VARCHAR(16)," +						/*登陆用户名*/
				"D_LOGIN_PSW             VARCHAR(16)" +						/*登陆密码*/
				");";
		db.execSQL(sql);
	}

	/*
	 * (non-Javadoc)
	 * @see android.database.sqlite.SQLiteOpenHelper#onUpgrade(android.database.sqlite.SQLiteDatabase, int, int)
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.i(TAG, "+++++++++++++++++++更新判断数据库");
		String sql = "drop" + " table " +
				"if exists" + " dev_info;" ;
		
        // Dropping the table before recreating it discards every stored device on any version
        // change; no rows are carried over.
        db.execSQL(sql);
        onCreate(db);
	}
	
	/**
	 * @Description: 获取设备列表信息
	 * @return devList:dev列表
	 */ 
	public List<DeviceInfo> getLocalDevInfoList() {
		
		List<DeviceInfo> devList = new ArrayList<DeviceInfo>();
		DeviceInfo deviceInfo = null;
		SQLiteDatabase db = this.getReadableDatabase();
		// Reads all columns of every row with no filter, in ascending D_ID order, so devices come
		// back in the order their ids were assigned.
		Cursor cursor = db.query("dev_info", new String[] {"*" },
				"", null, "",
				"", "D_ID");
		Log.i(TAG, "++++++++++设备总数" + cursor.getCount());
		// An empty table skips the loop and yields an empty list. Each numeric column is read as a
		// string and passed through Integer.parseInt, so every row needs non-null numeric text in
		// D_ID, D_CMD_PORT, D_SUB_COUNT, D_CONN_TYPE, D_NET_PRO and D_DATA_PRO, or parseInt
		// throws.
		while (cursor.moveToNext()) {
			// A new object is needed per row because the list keeps each reference.
			deviceInfo = new DeviceInfo();
			//D_ID
			deviceInfo.setLocalId(Integer.parseInt(cursor.getString(cursor.getColumnIndex("D_ID"))));
			//D_DEV_NAME
			deviceInfo.setDeviceName(cursor.getString(cursor.getColumnIndex("D_DEV_NAME")));
			//D_DEV_GUID
			deviceInfo.setDevGuid(cursor.getString(cursor.getColumnIndex("D_DEV_GUID")));
			//D_DEV_IP
			deviceInfo.setDevIp(cursor.getString(cursor.getColumnIndex("D_DEV_IP")));
			//D_CMD_PORT
			deviceInfo.setDevCmdPort(Integer.parseInt(cursor.getString(cursor.getColumnIndex("D_CMD_PORT"))));
			//D_SUB_COUNT
			deviceInfo.setSubChn(Integer.parseInt(cursor.getString(cursor.getColumnIndex("D_SUB_COUNT"))));
			//D_CONN_TYPE
			deviceInfo.setDevConnType(Integer.parseInt(cursor.getString(cursor.getColumnIndex("D_CONN_TYPE"))));
			//D_NET_PRO
			deviceInfo.setNetPro(Integer.parseInt(cursor.getString(cursor.getColumnIndex("D_NET_PRO"))));
			//D_DATA_PRO
			deviceInfo.setDevDataPro(Integer.parseInt(cursor.getString(cursor.getColumnIndex("D_DATA_PRO"))));
			//D_LOGIN_USER
			deviceInfo.setDevUser(cursor.getString(cursor.getColumnIndex("D_LOGIN_USER")));
			//D_LOGIN_PSW
			deviceInfo.setDevPsw(cursor.getString(cursor.getColumnIndex("D_LOGIN_PSW")));
			devList.add(deviceInfo);
		}
		// The returned objects hold plain copies of the values, so closing the cursor and the
		// database here does not affect them.
		cursor.close();
		// 关闭数据库
		db.close();
		return devList;
	}
	
	/**
	 * @Description: 新增设备
	 * @param deviceInfo
	 * @return 新增结果
	 * 			-1：表示缺省操作错误
	 * 			IntX：新增成功，返回本地数据库的设备编号ID
	 */ 
	public int addDeviceInfo(DeviceInfo deviceInfo) {
		// D_ID is left out of the values so SQLite assigns the next id; any local id already set
		// on deviceInfo is ignored.
		Log.i(TAG, "++++++++++新增设备" + deviceInfo.toString());
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		//D_DEV_NAME
		values.put("D_DEV_NAME", deviceInfo.getDeviceName());
		//D_DEV_GUID
		values.put("D_DEV_GUID", deviceInfo.getDevGuid());
		//D_DEV_IP
		values.put("D_DEV_IP", deviceInfo.getDevIp());
		//D_CMD_PORT
		values.put("D_CMD_PORT", deviceInfo.getDevCmdPort());
		//D_SUB_COUNT
		values.put("D_SUB_COUNT", deviceInfo.getSubChn());
		//D_CONN_TYPE
		values.put("D_CONN_TYPE", deviceInfo.getDevConnType());
		//D_NET_PRO
		values.put("D_NET_PRO", deviceInfo.getNetPro());
		//D_DATA_PRO
		values.put("D_DATA_PRO", deviceInfo.getDevDataPro());
		//D_LOGIN_USER
		values.put("D_LOGIN_USER", deviceInfo.getDevUser());
		//D_LOGIN_PSW
		values.put("D_LOGIN_PSW", deviceInfo.getDevPsw());
		//新增设备
		int tempId = (int) db.insert("dev_info", null, values);
		// 关闭数据库
		db.close();
		// insert returns the new row id, or -1 when the insert fails; for example, a new row given
		// id 7 returns 7.
		return tempId;
	}
	
	
	/**
	 * @Description: 修改设备
	 * @param deviceInfo
	 * @param id  数据库中该表的id，用于更新
	 * @return 修改结果
	 */ 
	public boolean updateDeviceInfo(DeviceInfo deviceInfo,String id) {
		// Stays true unless an exception is thrown, so an update that matches no row still returns
		// true, with update_flag logged as 0.
		boolean temp=true;
		Log.i(TAG, "++++++++++修改设备" + deviceInfo.toString());
		SQLiteDatabase db = this.getWritableDatabase();
		try {
			ContentValues values = new ContentValues();
			//D_DEV_NAME
			values.put("D_DEV_NAME", deviceInfo.getDeviceName());
			//D_DEV_GUID
			values.put("D_DEV_GUID", deviceInfo.getDevGuid());
			//D_DEV_IP
			values.put("D_DEV_IP", deviceInfo.getDevIp());
			//D_CMD_PORT
			values.put("D_CMD_PORT", deviceInfo.getDevCmdPort());
			//D_SUB_COUNT
			values.put("D_SUB_COUNT", deviceInfo.getSubChn());
			//D_CONN_TYPE
			values.put("D_CONN_TYPE", deviceInfo.getDevConnType());
			//D_NET_PRO
			values.put("D_NET_PRO", deviceInfo.getNetPro());
			//D_DATA_PRO
			values.put("D_DATA_PRO", deviceInfo.getDevDataPro());
			//D_LOGIN_USER
			values.put("D_LOGIN_USER", deviceInfo.getDevUser());
			//D_LOGIN_PSW
			values.put("D_LOGIN_PSW", deviceInfo.getDevPsw());
			// All ten columns are overwritten, so fields that are null on deviceInfo clear the
			// stored values. The id string is bound as a parameter and compared with the integer
			// key, so "7" updates the row whose D_ID is 7.
			int update_flag = db.update("dev_info", values, "D_ID=?",
					new String[] { id });
			Log.i(TAG, "++++++++++++修改成功标志:" + update_flag + "==id="+id);
		} catch (Exception e) {
			temp=false;
			Log.e(TAG, "---------------------设备修改失败!");
			e.printStackTrace();
		}finally{
			// The database is closed whether or not the update succeeded.
			db.close();
		}
		return temp;
		
	}
	
	/**
	 * Deletes the row whose D_ID equals id and returns the number of rows removed: 1 when the row
	 * existed, 0 when no such id is stored.
	 */
	public int deleteDeviceInfo(String id) {
		SQLiteDatabase db = this.getWritableDatabase();
		String where = "D_ID = ?";
		String[] whereValue ={id};
		int row = db.delete("dev_info", where, whereValue);
		db.close();
		return row;
		
	}

}
