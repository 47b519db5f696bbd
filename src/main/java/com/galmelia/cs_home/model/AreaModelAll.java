/*
 * Adds a parent area id, a sort index and an icon name to the area holder. These three fields have
 * setters but no getters in this class.
 */
package com.galmelia.cs_home.model;

/**
 * 区域表类(Area)
 * 
 */
public class AreaModelAll extends AreaModel {
	// 父级区域ID
	private int parentAreaId;
	//排序字段
	private int index;
	//图标
	private String imgIco;

	public void setParentAreaId(int parentAreaId) {
		this.parentAreaId = parentAreaId;
	}
	public void setIndex(int index) {
		this.index = index;
	}
	public void setImgIco(String imgIco) {
		this.imgIco = imgIco;
	}
}
