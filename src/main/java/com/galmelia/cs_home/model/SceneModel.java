/*
 * Holder for a row of the Scene table. The id and display name can be read and written, while the
 * scene name, sort index and icon have setters only.
 */
package com.galmelia.cs_home.model;

/**
 * 场景表类(Scene)
 * 
 */
public class SceneModel {
	// 场景ID
	private int sceneID;
	// 场景名
	private String sceneName;
	// 场景显示名
	private String sceneDisName;
	//排序字段
	private int index;
	//图标
	private String imgIco;

	public int getSceneID() {
		return sceneID;
	}
	public void setSceneID(int sceneID) {
		this.sceneID = sceneID;
	}
	public void setSceneName(String sceneName) {
		this.sceneName = sceneName;
	}
	public String getSceneDisName() {
		return sceneDisName;
	}
	public void setSceneDisName(String sceneDisName) {
		this.sceneDisName = sceneDisName;
	}
	public void setIndex(int index) {
		this.index = index;
	}
	public void setImgIco(String imgIco) {
		this.imgIco = imgIco;
	}
}
