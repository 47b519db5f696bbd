/*
 * Opens the app's SQLite file under AppConstant.APP_ROOT and turns rows of its tables and of the
 * vwDevices view into model objects. initDatabase must run before any query; the DBDataHelper
 * constructor calls it. The connection lives in one static field shared by every method, and if
 * opening fails it stays null, so each query method returns an empty list instead of throwing.
 * Each query logs the path, reads all rows through a cursor, looks columns up by name, and closes
 * the cursor before returning.
 */
package com.galmelia.cs_home.util;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.galmelia.cs_home.constant.AppConstant;
import com.galmelia.cs_home.model.AreaModelAll;
import com.galmelia.cs_home.model.CommandModel;
import com.galmelia.cs_home.model.DeviceModel;
import com.galmelia.cs_home.model.DeviceModelAll;
import com.galmelia.cs_home.model.DeviceTypeModel;
import com.galmelia.cs_home.model.SceneModel;

import java.util.ArrayList;
import java.util.List;

public class DBHelper {
	static String path = AppConstant.APP_ROOT+"cshome.db";
	private static SQLiteDatabase db = null;

	/**
	 * NO_LOCALIZED_COLLATORS opens the file without setting up a locale collator. Any failure
	 * here, such as a missing file, leaves db null, and the queries below then skip their work.
	 */
	public static void initDatabase()
	{
		try {		
			db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		} catch (Exception e) {
			db = null;
			e.printStackTrace();
		}
	}

	/** 获取所有电器 */
	public static List<DeviceModel> getAllElectricals(){
		Log.i("test",  "---> DBHelper path :" + path);
		List<DeviceModel> list = new ArrayList<DeviceModel>();
		if(db!=null){
			String sql = "select ID,AreaID,DeviceName,DeviceTypeID,State from vwDevices where devicetypeid between 41 and 55";
			Cursor c = db.rawQuery(sql, null);			
			while(c.moveToNext()){
				int id = c.getInt(c.getColumnIndex("ID"));
				int areaId = c.getInt(c.getColumnIndex("AreaID"));
				String deviceName = c.getString(c.getColumnIndex("DeviceName"));
				int deviceTypeID = c.getInt(c.getColumnIndex("DeviceTypeID"));
				int state = c.getInt(c.getColumnIndex("State"));
				
				DeviceModel model = new DeviceModel(id, areaId, deviceName, deviceTypeID, state);
				list.add(model);
			}
			c.close();
		}
		return list;
	}
	
	/** 获取场景名称 */
	public static ArrayList<String> getNewSceneName(){
		Log.i("test",  "---> DBHelper path :" + path);
		ArrayList<String> list = new ArrayList<String>();
		if(db!=null){
			String sql = "select SceneDisplayName from Scene";
			Cursor c = db.rawQuery(sql, null);			
			while(c.moveToNext()){
				String sceneName = c.getString(c.getColumnIndex("SceneDisplayName"));
				
				list.add(sceneName);
			}
			c.close();
		}
		return list;
	}
	
	/** 获取区域 */
	public static List<AreaModelAll> getAllAreas(){
		Log.i("test",  "---> DBHelper path :" + path);
		List<AreaModelAll> list = new ArrayList<AreaModelAll>();
		if(db!=null){
			// Columns are found by name with getColumnIndex, so their position in the table does
			// not matter, but each name read below must exist in the table.
			String sql = "select * from Area";
			Cursor c = db.rawQuery(sql, null);			
			while(c.moveToNext()){
				AreaModelAll model = new AreaModelAll();
				model.setAreaID(c.getInt(c.getColumnIndex("AreaID")));
				model.setAreaName(c.getString(c.getColumnIndex("AreaName")));
				model.setParentAreaId(c.getInt(c.getColumnIndex("ParentAreaID")));
				model.setIndex(c.getInt(c.getColumnIndex("Index")));
				model.setImgIco(c.getString(c.getColumnIndex("ImgIco")));
				list.add(model);
			}
			c.close();
		}
		return list;
	}
	
	/** 获取场景 */
	public static List<SceneModel> getAllScenes(){
		Log.i("test",  "---> DBHelper path :" + path);
		List<SceneModel> list = new ArrayList<SceneModel>();
		if(db!=null){
			String sql = "select * from Scene";
			Cursor c = db.rawQuery(sql, null);			
			while(c.moveToNext()){
				SceneModel model = new SceneModel();
				model.setSceneID(c.getInt(c.getColumnIndex("SceneID")));
				model.setSceneName(c.getString(c.getColumnIndex("SceneName")));
				model.setSceneDisName(c.getString(c.getColumnIndex("SceneDisplayName")));
				model.setIndex(c.getInt(c.getColumnIndex("Index")));
				model.setImgIco(c.getString(c.getColumnIndex("ImgIco")));
				list.add(model);
			}
			c.close();
		}
		return list;
	}
	
	/** 获取设备类型 */
	public static List<DeviceTypeModel> getAllDeviceTypes(){
		Log.i("test",  "---> DBHelper path :" + path);
		List<DeviceTypeModel> list = new ArrayList<DeviceTypeModel>();
		if(db!=null){
			String sql = "select * from DeviceTypeCfg";
			Cursor c = db.rawQuery(sql, null);			
			while(c.moveToNext()){
				DeviceTypeModel model = new DeviceTypeModel();
				model.setDeviceTypeID(c.getInt(c.getColumnIndex("DeviceTypeID")));
				model.setParentID(c.getInt(c.getColumnIndex("ParentID")));
				model.setDeviceTypeName(c.getString(c.getColumnIndex("DeviceTypeName")));
				model.setDeviceTypeDisName(c.getString(c.getColumnIndex("DeviceTypeDisplayName")));
				model.setDeviceTypeDes(c.getString(c.getColumnIndex("DeviceTypeDes")));
				model.setIndex(c.getInt(c.getColumnIndex("Index")));
				model.setImgIco(c.getString(c.getColumnIndex("ImgIco")));
				list.add(model);
			}		
			c.close();
		}
		return list;
	}
	
	/** 获取命令 */
	public static List<CommandModel> getAllCommands()
	{
		Log.i("test",  "---> DBHelper path :" + path);
		List<CommandModel> list = new ArrayList<CommandModel>();
		if(db!=null){
			String sql = "select * from Commands";
			Cursor c = db.rawQuery(sql, null);	
			while(c.moveToNext()){
				CommandModel model = new CommandModel();
				model.setId(c.getInt(c.getColumnIndex("ID")));
				model.setDeviceID(c.getInt(c.getColumnIndex("DeviceID")));
				model.setCommandValue(c.getInt(c.getColumnIndex("CommandValue")));
				model.setIndex(c.getInt(c.getColumnIndex("Index")));
				model.setCommandTypeID(c.getInt(c.getColumnIndex("CommandTypeID")));
				model.setCommandName(c.getString(c.getColumnIndex("CommandName")));
				model.setCommandDisName(c.getString(c.getColumnIndex("CommandDisplayName")));
				model.setImgIco(c.getString(c.getColumnIndex("ImgIco")));
				list.add(model);
			}	
			c.close();
		}
		return list;
	}
	
	/** 获取设备 */
	public static List<DeviceModelAll> getAllDevices(){
		Log.i("test",  "---> DBHelper path :" + path);
		List<DeviceModelAll> list = new ArrayList<DeviceModelAll>();
		if(db!=null){
			// vwDevices already carries area and device-type columns, so each device gets its
			// AreaName and type names here without a join.
			String sql = "select * from vwDevices";
			Cursor c = db.rawQuery(sql, null);		
			while(c.moveToNext()){
				DeviceModelAll model = new DeviceModelAll();
				int state = c.getInt(c.getColumnIndex("State"));
				// A State of -1 is not copied, so the model keeps whatever default state it was
				// created with.
				if(state != -1){
					model.setState(state);
				}
				
				model.setId(c.getInt(c.getColumnIndex("ID")));
				model.setAreaID(c.getInt(c.getColumnIndex("AreaID")));
				model.setDeviceName(c.getString(c.getColumnIndex("DeviceName")));
				model.setDeviceType(c.getInt(c.getColumnIndex("DeviceTypeID")));
				model.setIndex(c.getInt(c.getColumnIndex("Index")));
				model.setImgIco(c.getString(c.getColumnIndex("ImgIco")));
				model.setDeviceTypeName(c.getString(c.getColumnIndex("DeviceTypeName")));
				model.setDeviceTypeDisName(c.getString(c.getColumnIndex("DeviceTypeDisplayName")));
				model.setDeviceTypeDes(c.getString(c.getColumnIndex("DeviceTypeDes")));
				model.setAreaName(c.getString(c.getColumnIndex("AreaName")));
				list.add(model);
			}		
			c.close();
		}
		return list;
	}
	
	
	/**
	 * Debug helper that logs every area name through showCursorInfo.
	 */
	public static void showAll(){
		Log.i("test",  "---> DBHelper path :" + path);
		if(db!=null){
			Cursor c = db.rawQuery("select AreaName from Area", null);
			showCursorInfo(c);
		}
	}
	
	/**
	 * Logs each column of each row as name:value under the tag path, then closes the cursor, so
	 * the caller must not use it afterwards. A null cursor is ignored.
	 */
	public static void showCursorInfo(Cursor c){
		Log.i("test",  "---> DBHelper path :" + path);
		if(c != null){
			String [] cols = c.getColumnNames();	
			while(c.moveToNext()){
				for(String col : cols) {
					Log.i("path", col + ":"+ c.getString(c.getColumnIndex(col)));
				}				
			}		
			c.close();
		}
	}
}
