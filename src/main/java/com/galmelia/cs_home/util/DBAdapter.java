/*
 * Keeps custom voice phrases in a SQLite table, where each name maps either to a scene or to a
 * device command, together with the area, device and command names to show. The caller builds the
 * adapter, calls openW or openR to switch to the helper's handle, then queries, inserts or
 * deletes, and calls close when done. Lookups by name turn one row into a device command string
 * (getVoiceCommand) or a readable description (getVoiceExplain). The list methods skip rows with a
 * null or empty name and reverse the order in which the query returned the rows.
 */
package com.galmelia.cs_home.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.galmelia.cs_home.R;
import com.galmelia.cs_home.TApplication;
import com.galmelia.cs_home.constant.AppConstant;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DBAdapter {

	public static final String VOICE_KEY_ID = "_id";
	public static final String VOICE_KEY_NAME = "voice_name";
	public static final String VOICE_KEY_TYPE = "voice_type";
	public static final String VOICE_KEY_DEVICE_TYPE = "voice_device_type";
	public static final String VOICE_KEY_DEVICE_ID = "voice_device_id";
	public static final String VOICE_KEY_COMMAND_ID = "voice_command_id";
	public static final String VOICE_KEY_COMMAND_VALUE = "voice_command_value";
	public static final String VOICE_KEY_AREA_NAME = "voice_area_name";
	public static final String VOICE_KEY_DEVICE_NAME = "voice_device_name";
	public static final String VOICE_KEY_COMMAND_NAME = "voice_command_name";

	private static final String VOICE_TABLE_NAME = "custom_voice_table";
	/**
	 * The name column is not declared unique; insertVoice keeps one row per name by updating when
	 * the name is already present.
	 */
	private static final String VOICE_DATABASE_CREATE = "CREATE TABLE IF NOT EXISTS " + VOICE_TABLE_NAME + 
													    " (" + VOICE_KEY_ID + " integer primary key autoincrement, " + 
													    VOICE_KEY_NAME + " text, " + 
													    VOICE_KEY_TYPE + " int, " + 
													    VOICE_KEY_DEVICE_ID + " int, " + 
													    VOICE_KEY_DEVICE_TYPE + " int, " + 
													    VOICE_KEY_COMMAND_ID + " int, " + 
													    VOICE_KEY_COMMAND_VALUE + " int, " + 
													    VOICE_KEY_AREA_NAME + " TEXT, " + 
													    VOICE_KEY_DEVICE_NAME + " TEXT, " + 
													    VOICE_KEY_COMMAND_NAME + " TEXT " + ");";


	
	/**
	 * Raising this above an installed version runs onUpgrade, and any install below 12 loses every
	 * saved voice.
	 */
	private static final int DATABASE_VERSION = 12;	
	/**
	 * Shared by the db field's initializer and deleteDatabase.
	 */
	static String path = AppConstant.APP_ROOT+"mylocal.db";
	/**
	 * Opened when the adapter is built. openW and openR close this handle and replace it with the
	 * one from DatabaseHelper.
	 */
	private SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.CREATE_IF_NECESSARY);
	private final Context context; 
    
    /**
     * Created in the constructor; its handle is what openW and openR install and what close
     * releases.
     */
    private DatabaseHelper DBHelper;
    

    public DBAdapter(Context ctx) 
    {
        this.context = ctx;
        // Building the helper opens nothing; the file is opened on the first getWritableDatabase
        // or getReadableDatabase call.
        DBHelper = new DatabaseHelper(context);
    }
    
    public static boolean deleteDatabase(Context context) {
    	return context.deleteDatabase(path);
	}
        
    private static class DatabaseHelper extends SQLiteOpenHelper
    {
        DatabaseHelper(Context context) 
        {
            super(context, "mylocal.db", null, DATABASE_VERSION);           
        }

        @Override
        public void onCreate(SQLiteDatabase db) 
        {
        	Log.d("path","onCreate database");
            // SQLite only applies auto_vacuum without a VACUUM when it is set before any table
            // exists, which is why it runs first.
            db.execSQL("PRAGMA auto_vacuum=1;");
            db.execSQL(VOICE_DATABASE_CREATE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
        {
            // Recreating the table empty discards stored rows; versions of 12 and above are left
            // as they are.
            if(oldVersion<12){
            	db.execSQL("DROP TABLE IF EXISTS "+VOICE_TABLE_NAME);                
                onCreate(db);
            }
        }
    }    
    
    //---opens the database---
    public DBAdapter openW() throws SQLException 
    {
    	// The handle opened at construction is closed before it is replaced, so only one handle
    	// stays open.
    	db.close();
    	db = DBHelper.getWritableDatabase();
        return this;
    }
    
  public DBAdapter openR() throws SQLException 
  {  
  	db.close();
  	db = DBHelper.getReadableDatabase();
      return this;
  }
  
    //---closes the database---
    public void close() 
    {
        // This closes the helper's handle, which is the one db holds after openW or openR.
        DBHelper.close();
    }

	// ---get all voices---
	public List getVoiceList() {
		// Each map uses the keys name, type, deviceid, devicetype and command, and command holds
		// the command id column, not the command value.
		List<Map<String, Object>> voices = new ArrayList<Map<String, Object>>();
		Cursor c = db.query(VOICE_TABLE_NAME, new String[] { VOICE_KEY_NAME,
				VOICE_KEY_TYPE, VOICE_KEY_DEVICE_ID, VOICE_KEY_DEVICE_TYPE,
				VOICE_KEY_COMMAND_ID }, null, null, null, null, null, null);
		if (c.moveToFirst()) {
			do {
				if ((c.getString(0) != null) && !c.getString(0).equals("")) {
					Map<String, Object> voice = new HashMap<String, Object>();
					voice.put("name", c.getString(0));
					voice.put("type", c.getInt(1));
					voice.put("deviceid", c.getInt(2));
					voice.put("devicetype", c.getInt(3));
					voice.put("command", c.getInt(4));
					voices.add(voice);
				}
			} while (c.moveToNext());
		}
		c.close();
		// The query has no ORDER BY, so this reverses whatever scan order SQLite returned.
		Collections.reverse(voices);
		return voices;

	}

	public List<String> getAllVoiceName() {
		List<String> voices = new ArrayList<String>();
		Cursor c = db.query(VOICE_TABLE_NAME,
				new String[] { VOICE_KEY_NAME }, null,
				null, null, null, null, null);
		if (c.moveToFirst()) {
			do {
				if ((c.getString(0) != null) && !c.getString(0).equals("")) {
					voices.add(c.getString(0));
				}
			} while (c.moveToNext());
		}
		c.close();
		Collections.reverse(voices);
		return voices;

	}


	public boolean deleteAllVoice() {

		// Autoincrement ids start at 1, so this clause matches every row, and it makes delete
		// return a count; an empty table gives false.
		return db.delete(VOICE_TABLE_NAME, VOICE_KEY_ID + "> 0", null) > 0;
	}

	public boolean deleteVoice(String vName) {
		int ret = db.delete(VOICE_TABLE_NAME, VOICE_KEY_NAME + "=?",
				new String[] { vName });

		// Rebuilds the file to reclaim freed space, and it runs even when no row matched.
		db.execSQL("VACUUM ");
		return ret > 0;
	}

	// builds the device command string: type 1 runs a scene, type 2 sends a device command
	public String getVoiceCommand(String vName) throws SQLException {
		// An unknown name, or a type other than 1 or 2, returns this empty string.
		String ret = "";
		Cursor cursor = db.query(VOICE_TABLE_NAME, new String[] {
				VOICE_KEY_TYPE, VOICE_KEY_DEVICE_ID, VOICE_KEY_DEVICE_TYPE,
				VOICE_KEY_COMMAND_VALUE }, VOICE_KEY_NAME + "=?",
				new String[] { vName }, null, null, null, null);
		// If several rows share the name, only the first is used.
		if (cursor.moveToFirst()) {
			int type = cursor.getInt(0);
			if (type == 1) {
				// The scene number comes from the device id column, so a device id of 5 gives
				// SCENE*5*ARG1.
				ret = "*JOYRILL*SCENE*" + cursor.getInt(1) + "*ARG1*CRC#";
			} else if (type == 2) {
				// The fields go in the order device type, device id, command value, so 3, 7 and 1
				// give COMMAND*3*7*1.
				ret = "*JOYRILL*COMMAND*" + cursor.getInt(2) + "*"
						+ cursor.getInt(1) + "*" + cursor.getInt(3)
						+ "*CRC#";
			}
		}
		cursor.close();
		return ret;
	}
	
	public String getVoiceExplain(String vName) throws SQLException {
		String ret = "";
		Cursor cursor = db.query(VOICE_TABLE_NAME, new String[] {
				VOICE_KEY_TYPE, VOICE_KEY_AREA_NAME, VOICE_KEY_DEVICE_NAME, VOICE_KEY_COMMAND_NAME }, VOICE_KEY_NAME + "=?",
				new String[] { vName }, null, null, null, null);
		if (cursor.moveToFirst()) {
			int type = cursor.getInt(0);
			if (type == 1) {
				// For a scene, the localized execute prefix is followed by the area name column.
				ret = TApplication.instance.getString(R.string.voice_command_execute)+cursor.getString(1);
			} else if (type == 2) {
				// The text is the command name, then the area, then the device, with no
				// separators; Java concatenation writes a null column as "null".
				ret = cursor.getString(3)+cursor.getString(1)+cursor.getString(2);
			}
		}
		cursor.close();
		return ret;
	}


	public void insertVoice(String vName, int type, int deviceID,
			int deviceType, int commandID, int commandValue, String areaName, String deviceName, String commandName) {
		try {
			ContentValues initialValues = new ContentValues();
			Cursor c = db.query(VOICE_TABLE_NAME, new String[] { VOICE_KEY_ID },
					VOICE_KEY_NAME + "=?", new String[] { vName }, null, null,
					null, null);
			// If a row already has this name, every row with that name is overwritten except for
			// the name itself; otherwise a new row is inserted.
			if(c.moveToFirst()){
				initialValues.put(VOICE_KEY_TYPE, type);
				initialValues.put(VOICE_KEY_DEVICE_TYPE, deviceType);
				initialValues.put(VOICE_KEY_DEVICE_ID, deviceID);
				initialValues.put(VOICE_KEY_COMMAND_ID, commandID);
				initialValues.put(VOICE_KEY_COMMAND_VALUE, commandValue);
				initialValues.put(VOICE_KEY_AREA_NAME, areaName);
				initialValues.put(VOICE_KEY_DEVICE_NAME, deviceName);
				initialValues.put(VOICE_KEY_COMMAND_NAME, commandName);
				db.update(VOICE_TABLE_NAME, initialValues, VOICE_KEY_NAME + "=?", new String[] { vName });
			}else{
				initialValues.put(VOICE_KEY_NAME, vName);
				initialValues.put(VOICE_KEY_TYPE, type);
				initialValues.put(VOICE_KEY_DEVICE_TYPE, deviceType);
				initialValues.put(VOICE_KEY_DEVICE_ID, deviceID);
				initialValues.put(VOICE_KEY_COMMAND_ID, commandID);
				initialValues.put(VOICE_KEY_COMMAND_VALUE, commandValue);
				initialValues.put(VOICE_KEY_AREA_NAME, areaName);
				initialValues.put(VOICE_KEY_DEVICE_NAME, deviceName);
				initialValues.put(VOICE_KEY_COMMAND_NAME, commandName);
				db.insert(VOICE_TABLE_NAME, null, initialValues);
			}
			c.close();
		} catch (Exception e) {
			// Failures are only printed, so the caller cannot tell whether the row was saved.
			e.printStackTrace();
		}

	}

	public void updateVoice(String vName, String vCommand) {

		try {
			ContentValues initialValues = new ContentValues();
			// Only the command id column of rows with this name changes, and a name with no row
			// changes nothing.
			initialValues.put(VOICE_KEY_COMMAND_ID, vCommand);
			db.update(VOICE_TABLE_NAME, initialValues, VOICE_KEY_NAME + "=?",
					new String[] { vName });
			
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
