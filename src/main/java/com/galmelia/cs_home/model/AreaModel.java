/*
 * Plain holder for an area's numeric id and name. It can be built empty and filled with setters,
 * or built in one step with both values.
 */
package com.galmelia.cs_home.model;

/**
 * 区域(ID 与名称)
 * 
 */
public class AreaModel {
	// 区域ID
	private int areaID;
	// 区域名称
	private String areaName;

	public AreaModel() {
	}

	public AreaModel(int areaID, String areaName) {
		this.areaID = areaID;
		this.areaName = areaName;
	}
	public int getAreaID() {
		return areaID;
	}
	public void setAreaID(int areaID) {
		this.areaID = areaID;
	}
	public String getAreaName() {
		return areaName;
	}
	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}
}
