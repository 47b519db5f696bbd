/*
 * Pairs a wifi id string with a free-text remark in a mutable bean, built empty or with both
 * values at once; toString prints both, with null for any unset value.
 */
package com.galmelia.cs_home.model;

public class MediaInfoModel {
	private String wifiId;
	private String remark;
	
	public MediaInfoModel() {
		super();
	}

	public MediaInfoModel(String wifiId, String remark) {
		super();
		this.wifiId = wifiId;
		this.remark = remark;
	}

	public String getWifiId() {
		return wifiId;
	}

	public void setWifiId(String wifiId) {
		this.wifiId = wifiId;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	@Override
	public String toString() {
		return "MediaInfoModel [wifiId=" + wifiId + ", remark=" + remark + "]";
	}
	
}
