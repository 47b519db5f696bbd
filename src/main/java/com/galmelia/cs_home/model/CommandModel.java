/*
 * Describes one control command of a physical device as a mutable bean: the numeric id, the owning
 * device id, the internal and display names, the command value, a sub-command index, a command
 * type id and an icon string. Every numeric field is a primitive int, so a field never set reads
 * as 0 rather than null, while the three String fields default to null.
 */
package com.galmelia.cs_home.model;

/**
 * 物理设备指令参数表类
 * 
 */
public class CommandModel {
	// 主键ID
	private int id;
	// 设备ID
	private int deviceID;
	// 控制指令名称
	private String commandName;
	// 控制指令显示名称
	private String commandDisName;
	// 控制指令值
	private int commandValue;
	// 子指令索引 0:off; 1:on
	private int index;
	// 控制指令类型ID对应常量表中类型(远程控制、门禁...)
	private int commandTypeID;
	//指令的图标
	private String imgIco;
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getDeviceID() {
		return deviceID;
	}
	public void setDeviceID(int deviceID) {
		this.deviceID = deviceID;
	}
	public String getCommandName() {
		return commandName;
	}
	public void setCommandName(String commandName) {
		this.commandName = commandName;
	}
	public String getCommandDisName() {
		return commandDisName;
	}
	public void setCommandDisName(String commandDisName) {
		this.commandDisName = commandDisName;
	}
	public int getCommandValue() {
		return commandValue;
	}
	public void setCommandValue(int commandValue) {
		this.commandValue = commandValue;
	}
	public int getIndex() {
		return index;
	}
	/**
	 * Nothing limits the value to the 0 and 1 named in the field comment; any int is stored as
	 * given.
	 */
	public void setIndex(int index) {
		this.index = index;
	}
	public int getCommandTypeID() {
		return commandTypeID;
	}
	public void setCommandTypeID(int commandTypeID) {
		this.commandTypeID = commandTypeID;
	}
	
	public String getImgIco() {
		return imgIco;
	}
	public void setImgIco(String imgIco) {
		this.imgIco = imgIco;
	}
	@Override
	public String toString() {
		// Lists every field including imgIco; ints print as numbers and unset Strings print as
		// null.
		return "CommandModel [id=" + id + ", deviceID=" + deviceID
				+ ", commandName=" + commandName + ", commandDisName="
				+ commandDisName + ", commandValue=" + commandValue
				+ ", index=" + index + ", commandTypeID=" + commandTypeID
				+ ", imgIco=" + imgIco + "]";
	}
	
}
