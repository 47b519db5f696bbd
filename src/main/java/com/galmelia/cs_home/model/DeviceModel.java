/*
 * Subclass whose constructor fills the five core fields of DeviceModelAll (id, area, name, type,
 * state) through the inherited setters.
 */
package com.galmelia.cs_home.model;

/**
 * 电器(vwDevices 中的 ID、区域、名称、类型、状态)
 * 
 */
public class DeviceModel extends DeviceModelAll {

	public DeviceModel(int id, int areaId, String deviceName, int deviceTypeID, int state) {
		setId(id);
		setAreaID(areaId);
		setDeviceName(deviceName);
		setDeviceType(deviceTypeID);
		setState(state);
	}
}
