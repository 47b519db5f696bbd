/*
 * Describes one physical device type as a mutable bean of id, parent id, internal and display
 * names, description, sort index and icon. No field is validated or linked to another here:
 * parentID is just an int, so nothing checks that it names an existing type or differs from
 * deviceTypeID, and unset ints read as 0.
 */
package com.galmelia.cs_home.model;

/**
 * 物理设备类型表类
 * 
 */
public class DeviceTypeModel {
	// 设备类型ID
	private int deviceTypeID;
	// 父级类ID
	private int parentID;
	// 设备类型名
	private String deviceTypeName;
	// 设备类型显示名
	private String deviceTypeDisName;
	// 设备类型描述
	private String deviceTypeDes;
	//排序字段
	private int index;
	//图标
	private String imgIco;
	public int getDeviceTypeID() {
		return deviceTypeID;
	}
	public void setDeviceTypeID(int deviceTypeID) {
		this.deviceTypeID = deviceTypeID;
	}
	public int getParentID() {
		return parentID;
	}
	public void setParentID(int parentID) {
		this.parentID = parentID;
	}
	public String getDeviceTypeName() {
		return deviceTypeName;
	}
	public void setDeviceTypeName(String deviceTypeName) {
		this.deviceTypeName = deviceTypeName;
	}
	public String getDeviceTypeDisName() {
		return deviceTypeDisName;
	}
	public void setDeviceTypeDisName(String deviceTypeDisName) {
		this.deviceTypeDisName = deviceTypeDisName;
	}
	public String getDeviceTypeDes() {
		return deviceTypeDes;
	}
	public void setDeviceTypeDes(String deviceTypeDes) {
		this.deviceTypeDes = deviceTypeDes;
	}
	public int getIndex() {
		return index;
	}
	/**
	 * Any int is accepted; any ordering by this value is left to the caller.
	 */
	public void setIndex(int index) {
		this.index = index;
	}
	public String getImgIco() {
		return imgIco;
	}
	public void setImgIco(String imgIco) {
		this.imgIco = imgIco;
	}
	@Override
	public String toString() {
		// Prints all seven fields, with null for unset Strings.
		return "DeviceTypeModel [deviceTypeID=" + deviceTypeID + ", parentID="
				+ parentID + ", deviceTypeName=" + deviceTypeName
				+ ", deviceTypeDisName=" + deviceTypeDisName
				+ ", deviceTypeDes=" + deviceTypeDes + ", index=" + index
				+ ", imgIco=" + imgIco + "]";
	}
	
}
