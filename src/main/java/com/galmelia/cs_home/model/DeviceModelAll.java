/*
 * Mutable holder for a physical device row joined with its type and area details. Only id, area
 * id, name, type, state and area name can be read back. The sort index, the icon and the three
 * type-description fields have setters only.
 */
package com.galmelia.cs_home.model;

/**
 * 物理设备视图类(vwDevices),含设备当前状态
 * 
 */
public class DeviceModelAll {
	// 设备ID
	private int id;
	// 区域ID
	private int areaID;
	// 设备名称
	private String deviceName;
	// 设备类型ID
	private int deviceType;
	// 状态 0:关; 其它:开
	private int state;
	//排序字段
	private int index;
	//图标
	private String imgIco;
	// 设备类型名
	private String deviceTypeName;
	// 设备类型显示名
	private String deviceTypeDisName;
	// 设备类型描述
	private String deviceTypeDes;
	// 区域名称
	private String areaName;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getAreaID() {
		return areaID;
	}
	public void setAreaID(int areaID) {
		this.areaID = areaID;
	}
	public String getDeviceName() {
		return deviceName;
	}
	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}
	public int getDeviceType() {
		return deviceType;
	}
	public void setDeviceType(int deviceType) {
		this.deviceType = deviceType;
	}
	/**
	 * Any nonzero value means on, so callers should test state != 0 rather than comparing with 1.
	 */
	public int getState() {
		return state;
	}
	public void setState(int state) {
		this.state = state;
	}
	/**
	 * The index, the icon and the type-description setters store values that no getter in this
	 * class returns.
	 */
	public void setIndex(int index) {
		this.index = index;
	}
	public void setImgIco(String imgIco) {
		this.imgIco = imgIco;
	}
	public void setDeviceTypeName(String deviceTypeName) {
		this.deviceTypeName = deviceTypeName;
	}
	public void setDeviceTypeDisName(String deviceTypeDisName) {
		this.deviceTypeDisName = deviceTypeDisName;
	}
	public void setDeviceTypeDes(String deviceTypeDes) {
		this.deviceTypeDes = deviceTypeDes;
	}
	public String getAreaName() {
		return areaName;
	}
	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}
}
