/*
 * Keeps an in-memory copy of the home database's areas, scenes, devices, commands and device types
 * in one lazily created shared instance, and derives name lists and device groups from it.
 * Creating the instance opens the database through DBHelper. The set*Info methods then swap in
 * fresh query results, and the getters read those lists, so they give empty results until the
 * matching set method has run. Several getters read lists built by others: the room getters read
 * areaName from getAllAreaName, and getAllLockNames reads ElectricalsDecives from
 * getAllElectricals. Voice phrases are reached through a DBAdapter that is opened and closed on
 * every call.
 */
package com.galmelia.cs_home.util;

import com.galmelia.cs_home.R;
import com.galmelia.cs_home.TApplication;
import com.galmelia.cs_home.model.AreaModel;
import com.galmelia.cs_home.model.AreaModelAll;
import com.galmelia.cs_home.model.CommandModel;
import com.galmelia.cs_home.model.DeviceModelAll;
import com.galmelia.cs_home.model.DeviceTypeModel;
import com.galmelia.cs_home.model.SceneModel;

import java.util.ArrayList;
import java.util.List;

public class DBDataHelper {
	static DBDataHelper data = null;

	/**
	 * Private, so instance() is the only way in; opening the database here means the first
	 * instance() call also readies DBHelper for the set*Info queries.
	 */
	private DBDataHelper() {
		DBHelper.initDatabase();
	}

	/**
	 * Synchronized so that two threads calling at once cannot each build an instance and open the
	 * database twice.
	 */
	public synchronized static DBDataHelper instance() {
		if (data == null) {
			data = new DBDataHelper();
		}
		return data;
	}

	/**
	 * The five source lists start empty and are replaced wholesale, not edited, by the matching
	 * set*Info method; a reference taken earlier keeps pointing at the old list.
	 */
	public List<AreaModelAll> areas = new ArrayList<AreaModelAll>();
	public List<SceneModel> scenes = new ArrayList<SceneModel>();
	public List<DeviceModelAll> devices = new ArrayList<DeviceModelAll>();
	public List<CommandModel> commands = new ArrayList<CommandModel>();
	public List<DeviceTypeModel> types = new ArrayList<DeviceTypeModel>();
	/**
	 * allNames and areaName are reused output buffers: getAllNames and getAllAreaName clear and
	 * refill them, so a list returned earlier changes under its holder on the next call.
	 */
	public List<String> allNames = new ArrayList<String>();
	public List<String> areaName = new ArrayList<String>();
	/**
	 * Filled by getAllLights; the device list and the id list are parallel, so the same index
	 * gives the same device.
	 */
	public List<DeviceModelAll> lightDecives = new ArrayList<DeviceModelAll>();
	public List<Integer> lightDeciveIds = new ArrayList<Integer>();
	/**
	 * Filled by getAllElectricals as three parallel lists of device, id and name.
	 */
	public List<DeviceModelAll> ElectricalsDecives = new ArrayList<DeviceModelAll>();
	public List<Integer> ElectricalsDeciveIds = new ArrayList<Integer>();
	public List<String> ElectricalsDeciveNames = new ArrayList<String>();
	/**
	 * Filled by getAllLockNames and index-aligned with the names it returns.
	 */
	public List<DeviceModelAll> LockDecives = new ArrayList<DeviceModelAll>();

	/** 获取所有名字 */
	public List<String> getAllNames() {
		// Builds one flat list in a fixed order: areas, scenes, devices, commands, device types,
		// then voice names. Duplicates are kept, and an empty source list adds nothing.
		allNames.clear();
		for (AreaModelAll a_model : areas) {
			allNames.add(a_model.getAreaName());
		}
		for (SceneModel a_model : scenes) {
			allNames.add(a_model.getSceneDisName());
		}
		for (DeviceModelAll a_model : devices) {
			allNames.add(a_model.getDeviceName());
		}
		for (CommandModel a_model : commands) {
			allNames.add(a_model.getCommandDisName());
		}
		for (DeviceTypeModel a_model : types) {
			allNames.add(a_model.getDeviceTypeDisName());
		}
		// instance() is this same object, so the voice names come through the per-call DBAdapter
		// below.
		allNames.addAll(DBDataHelper.instance().getAllVoiceName());
		return allNames;
	}

	/** 区域初始化 */
	public void setAreasInfo() {
		// If the database failed to open, DBHelper returns an empty list, so areas becomes empty
		// rather than null.
		areas =  DBHelper.getAllAreas();
	}

	/** 场景初始化 */
	public void setScenesInfo() {
		scenes =  DBHelper.getAllScenes();
	}

	/** 设备初始化 */
	public void setDevicesInfo() {
		devices =  DBHelper.getAllDevices();
	}

	/** 命令初始化 */
	public void setCommandsInfo() {
		commands =  DBHelper.getAllCommands();
	}

	/** 设备类型初始化 */
	public void setDeviceTypesInfo() {
		types = DBHelper.getAllDeviceTypes();
	}

	/**
	 * Returns the area names that fall into none of the room groups below. The last two characters
	 * of each name are compared, ignoring case, against all nine localized room suffixes, and a
	 * name is kept only if it matches none of them.
	 */
	public List<String> getOtherName() {
		List<String> otherName = new ArrayList<String>();
		for (AreaModelAll a_model : areas) {
			String str = a_model.getAreaName();
			// Names of zero or one character cannot carry a two-character suffix, so they are
			// always kept; a five-character name is tested on its characters at indexes 3 and 4.
			if (str.length()>1) {
				str = str.substring(str.length() - 2, str.length());
					if (!str.equalsIgnoreCase(getMyString(R.string.device_name_yingyuan))
							&& !str.equalsIgnoreCase(getMyString(R.string.device_name_yingyin))
							&& !str.equalsIgnoreCase(getMyString(R.string.device_name_fangjian))
							&& !str.equalsIgnoreCase(getMyString(R.string.device_name_woshi))
							&& !str.equalsIgnoreCase(getMyString(R.string.device_name_keting))
							&& !str.equalsIgnoreCase(getMyString(R.string.device_name_shufang))
							&& !str.equalsIgnoreCase(getMyString(R.string.device_name_chufang))
							&& !str.equalsIgnoreCase(getMyString(R.string.device_name_canting))
							&& !str.equalsIgnoreCase(getMyString(R.string.device_name_mishi))) {
						
						otherName.add(a_model.getAreaName());
					}
			}else{
				otherName.add(a_model.getAreaName());
			}
		}
		return otherName;
	}
	
	public List<String> getAllSceneNames(){
		List<String> getList = new ArrayList<String>();
		for(SceneModel a_model :scenes){
			getList.add(a_model.getSceneDisName());
		}
		return getList;
	}
	
	/**
	 * Walks scenes in the same order as getAllSceneNames, so index i of both lists describes the
	 * same scene.
	 */
	public List<Integer> getAllSceneIds(){
		List<Integer> getList = new ArrayList<Integer>();
		for(SceneModel a_model :scenes){
			getList.add(a_model.getSceneID());
		}
		return getList;
	}
	
	/**
	 * Queries the Scene table directly instead of reading scenes, so it works even before
	 * setScenesInfo has run.
	 */
	public List<String> getNewSceneNames(){
		
		return DBHelper.getNewSceneName();
		
	}

	/**
	 * Rebuilds the shared areaName buffer that the room getters below read. Call it after
	 * setAreasInfo and before them, or they see stale or empty names.
	 */
	public List<String> getAllAreaName() {
		areaName.clear();
		for (AreaModelAll a_model : areas) {
			areaName.add(a_model.getAreaName());
		}
		return areaName;
	}

	/**
	 * Keeps the names whose last two characters match the fangjian or woshi string. The next four
	 * getters follow the same pattern with their own suffixes, and in every one of them a name
	 * shorter than two characters never matches.
	 */
	public List<String> getBedRoomName() {
		List<String> bedroom = new ArrayList<String>();
		for (String str : areaName) {
			if (str.length()>1) {
				String newstr = str.substring(str.length() - 2, str.length());
				if (newstr.equalsIgnoreCase(getMyString(R.string.device_name_fangjian))
						|| newstr.equalsIgnoreCase(getMyString(R.string.device_name_woshi))) {
					bedroom.add(str);
				}
			}
			
		}
		return bedroom;
	}

	public List<String> getLivingRoomName() {
		List<String> livingroom = new ArrayList<String>();
		for (String str : areaName) {
			if (str.length()>1) {
				String newstr = str.substring(str.length() - 2, str.length());
				if (newstr.equalsIgnoreCase(getMyString(R.string.device_name_keting)) || newstr.equalsIgnoreCase(getMyString(R.string.device_name_shufang))) {
					livingroom.add(str);
				}
			}
			
		}
		return livingroom;
	}

	public List<String> getKitchenName() {
		List<String> kitchen = new ArrayList<String>();
		for (String str : areaName) {
			if (str.length()>1) {
				String newstr = str.substring(str.length() - 2, str.length());
				if (newstr.equalsIgnoreCase(getMyString(R.string.device_name_chufang)) || newstr.equalsIgnoreCase(getMyString(R.string.device_name_canting))) {
					kitchen.add(str);
				}
			}
			
		}
		return kitchen;
	}

	public List<String> getMediaName() {
		List<String> mediaroom = new ArrayList<String>();
		for (String str : areaName) {
			if (str.length()>1) {
				String newstr = str.substring(str.length() - 2, str.length());
				if (newstr.equalsIgnoreCase(getMyString(R.string.device_name_yingyin)) || newstr.equalsIgnoreCase(getMyString(R.string.device_name_yingyuan))) {
					mediaroom.add(str);
				}
			}
			
		}
		return mediaroom;
	}

	/**
	 * Uses the single mishi suffix.
	 */
	public List<String> getPersonalName() {
		List<String> personal = new ArrayList<String>();
		for (String str : areaName) {
			if (str.length()>1) {
				String newstr = str.substring(str.length() - 2, str.length());
				if (newstr.equalsIgnoreCase(getMyString(R.string.device_name_mishi))) {
					personal.add(str);
				}
			}
		}
		return personal;
	}
	
	/**
	 * Builds new AreaModel objects holding only the id and name. The local list shadows the field,
	 * which is why the loop reads this.areas.
	 */
	public List<AreaModel> getAllAreaIDName(){
		List<AreaModel> areas = new ArrayList<AreaModel>();
		for (AreaModelAll a_model : this.areas) {
			AreaModel a_areaModel = new AreaModel(a_model.getAreaID(),
					a_model.getAreaName());
			areas.add(a_areaModel);
		}
		return areas;

	}
	
	/**
	 * Scans every device and keeps overwriting, so if the area has several type-56 devices, the
	 * last one in list order wins; -1 means none was found.
	 */
	public int getSensorIdInArea(int areaID){
		int sensorID = -1;
		for (DeviceModelAll a_model : devices) {
			if (a_model.getDeviceType() == 56 && a_model.getAreaID()==areaID) {
				sensorID = a_model.getId();
			}
		}
		return sensorID;
	}
	
	/**
	 * Selects types 10, 11, 13, 14 and 15: the open ranges 9..12 and 12..16 both leave out 12
	 * itself.
	 */
	public void getAllLights(){
		lightDecives.clear();
		lightDeciveIds.clear();
		for (DeviceModelAll a_model : devices) {
			if (a_model.getDeviceType() > 9 && a_model.getDeviceType() < 12) {
				lightDecives.add(a_model);
				lightDeciveIds.add(a_model.getId());
			}else if(a_model.getDeviceType() > 12 && a_model.getDeviceType() < 16){
				lightDecives.add(a_model);
				lightDeciveIds.add(a_model.getId());
			}
		}
	}
	
	/**
	 * Accepts types 21–22, 31–34, 41–43 and 51–56. Every branch adds the same three entries, so
	 * the three lists stay index-aligned.
	 */
	public void getAllElectricals() {
		ElectricalsDecives.clear();
		ElectricalsDeciveIds.clear();
		ElectricalsDeciveNames.clear();
		for (DeviceModelAll a_model : devices) {
			int deviceType = a_model.getDeviceType();
			if (deviceType > 20 && deviceType < 23) {
				ElectricalsDecives.add(a_model);
				ElectricalsDeciveIds.add(a_model.getId());
				ElectricalsDeciveNames.add(a_model.getDeviceName());
			} else if (deviceType > 30 && deviceType < 35) {
				ElectricalsDecives.add(a_model);
				ElectricalsDeciveIds.add(a_model.getId());
				ElectricalsDeciveNames.add(a_model.getDeviceName());
			} else if (deviceType == 41) {
				ElectricalsDecives.add(a_model);
				ElectricalsDeciveIds.add(a_model.getId());
				ElectricalsDeciveNames.add(a_model.getDeviceName());
			} else if (deviceType == 42) {
				ElectricalsDecives.add(a_model);
				ElectricalsDeciveIds.add(a_model.getId());
				ElectricalsDeciveNames.add(a_model.getDeviceName());
			} else if (deviceType == 43) {
				ElectricalsDecives.add(a_model);
				ElectricalsDeciveIds.add(a_model.getId());
				ElectricalsDeciveNames.add(a_model.getDeviceName());
			} else if (deviceType == 51) {
				ElectricalsDecives.add(a_model);
				ElectricalsDeciveIds.add(a_model.getId());
				ElectricalsDeciveNames.add(a_model.getDeviceName());
			} else if (deviceType == 52) {
				ElectricalsDecives.add(a_model);
				ElectricalsDeciveIds.add(a_model.getId());
				ElectricalsDeciveNames.add(a_model.getDeviceName());
			} else if (deviceType == 53) {
				ElectricalsDecives.add(a_model);
				ElectricalsDeciveIds.add(a_model.getId());
				ElectricalsDeciveNames.add(a_model.getDeviceName());
			} else if (deviceType == 54) {
				ElectricalsDecives.add(a_model);
				ElectricalsDeciveIds.add(a_model.getId());
				ElectricalsDeciveNames.add(a_model.getDeviceName());
			} else if(deviceType == 55) {
				ElectricalsDecives.add(a_model);
				ElectricalsDeciveIds.add(a_model.getId());
				ElectricalsDeciveNames.add(a_model.getDeviceName());
			} else if(deviceType == 56) {
				ElectricalsDecives.add(a_model);
				ElectricalsDeciveIds.add(a_model.getId());
				ElectricalsDeciveNames.add(a_model.getDeviceName());
			}
		}
	}
	
	/**
	 * Reads ElectricalsDecives, so getAllElectricals must run first. It picks the type-55 devices
	 * and joins area name and device name with no separator, so area Hall and device Door give
	 * HallDoor.
	 */
	public List<String> getAllLockNames(){
		List<String> lockNames = new ArrayList<String>();
		// Refilled each call, so it stays in step with lockNames.
		LockDecives.clear();
		for(DeviceModelAll a_model : ElectricalsDecives){
			if(a_model.getDeviceType()==55){
				LockDecives.add(a_model);
				lockNames.add(a_model.getAreaName()+a_model.getDeviceName());
			}
		}
		return lockNames;
	}
	/**
	 * Resolves a string resource through the application instance, so the room suffixes follow the
	 * app's current locale resources.
	 */
	public String getMyString(int Id) {
		return TApplication.instance.getString(Id);
	}
	
	/********************************* Voice ******************************************/
	public List getVoiceList(){
		DBAdapter da = new DBAdapter(TApplication.instance);
		da.openR();
		List list = da.getVoiceList();
		da.close();
		return list;
	}
	
	public List<String> getAllVoiceName(){
		DBAdapter da = new DBAdapter(TApplication.instance);
		da.openR();
		List<String> list = da.getAllVoiceName();
		da.close();
		return list;
	}
	
	public String getVoiceExplain(String vName){
		DBAdapter da = new DBAdapter(TApplication.instance);
		da.openR();
		String str = da.getVoiceExplain(vName);
		da.close();
		return str;
	}
	
	public String getVoiceCommand(String vName){
		DBAdapter da = new DBAdapter(TApplication.instance);
		da.openR();
		String str = da.getVoiceCommand(vName);
		da.close();
		return str;
	}
	
	public void insertVoice(String vName, int type, int deviceID, int deviceType, int commandID, int commandValue, String areaName, String deviceName, String commandName){
		DBAdapter da = new DBAdapter(TApplication.instance);
		da.openW();
		da.insertVoice(vName, type, deviceID, deviceType, commandID, commandValue, areaName, deviceName, commandName);
		da.close();
	}
	
	public void deleteVoice(String vName){
		DBAdapter da = new DBAdapter(TApplication.instance);
		da.openW();
		da.deleteVoice(vName);
		da.close();
	}
}
