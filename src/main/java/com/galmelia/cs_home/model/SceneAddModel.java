/*
 * Holds a scene group name and the display names of its scenes. It has setters and no getters.
 */
package com.galmelia.cs_home.model;

import java.util.List;

/**
 * 设定中的场景组(以 Gson 存于配置文件 savescenes_info)
 * 
 */
public class SceneAddModel {
	// 场景组名
	private String sceneName;
	// 场景显示名集合
	private List<String> list;

	public void setSceneName(String sceneName) {
		this.sceneName = sceneName;
	}
	public void setList(List<String> list) {
		this.list = list;
	}
}
