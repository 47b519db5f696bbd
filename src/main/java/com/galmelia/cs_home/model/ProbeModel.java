/*
 * Record for a probe, read back from Gson JSON. Only the armed flag has a setter, so the other
 * fields are filled by Gson's reflection. area holds "in" or "out".
 */
package com.galmelia.cs_home.model;

/**
 * 探头(以 Gson 列表存于配置文件 probe_data)
 * 
 */
public class ProbeModel {
	// 探头设备ID
	private String deviceID;
	// 探头名称
	private String deviceName;
	// 是否布防
	private boolean defense;
	// 防区 "in":室内; "out":室外
	private String area;
	// 账号
	private String userName;
	// 密码
	private String password;

	public String getDeviceID() {
		return deviceID;
	}
	public String getDeviceName() {
		return deviceName;
	}
	public boolean isDefense() {
		return defense;
	}
	public void setDefense(boolean defense) {
		this.defense = defense;
	}
	public String getArea() {
		return area;
	}
	public String getUserName() {
		return userName;
	}
	public String getPassword() {
		return password;
	}
}
