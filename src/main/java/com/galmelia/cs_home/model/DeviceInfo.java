/*
 * Holds one device channel's connection details, such as address, command and stream ports, user
 * and password, guid, channel index and name, along with login, enable and alarm-defence state,
 * and can be cloned and serialized. The alarm methods reach outside the object: setAlarm marks
 * defence as started and then calls JNMLib_JNI.NML_N_GetParam for this device's id and channel,
 * and setDefenceEnd clears that mark again. getAlarmWeek builds a fixed schedule and reads no
 * stored state.
 */
package com.galmelia.cs_home.model;

import com.JNMLib.JNMLib_JNI;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfo implements Serializable, Cloneable {
	private static final long serialVersionUID = 1L;
	/**
	 * Login state as an int; it stays 0 unless set through the four-argument constructor or
	 * setIsLogin.
	 */
	private int isLogin = 0;
	private int subChn;
	
	/**
	 * Set only through setDefence, and kept apart from isStartDefence, which only setAlarm and
	 * setDefenceEnd change.
	 */
	private boolean isDefence = false;
	private boolean isStartDefence = false;
	public int getSubChn() {
		return subChn;
	}
	public void setSubChn(int subChn) {
		this.subChn = subChn;
	}
	public int getNetPro() {
		return netPro;
	}
	public void setNetPro(int netPro) {
		this.netPro = netPro;
	}
	public String getOpRight() {
		return opRight;
	}
	public void setOpRight(String opRight) {
		this.opRight = opRight;
	}
	public int getChnIndex() {
		return chnIndex;
	}
	public void setChnIndex(int chnIndex) {
		this.chnIndex = chnIndex;
	}
	public String getChnName() {
		return chnName;
	}
	public void setChnName(String chnName) {
		this.chnName = chnName;
	}
	public int getDevDataPro() {
		return devDataPro;
	}
	public void setDevDataPro(int devDataPro) {
		this.devDataPro = devDataPro;
	}
	public String getDevGuid() {
		return devGuid;
	}
	public void setDevGuid(String devGuid) {
		this.devGuid = devGuid;
	}
	public String getDevIp() {
		return devIp;
	}
	public void setDevIp(String devIp) {
		this.devIp = devIp;
	}
	public int getDevCmdPort() {
		return devCmdPort;
	}
	public void setDevCmdPort(int devCmdPort) {
		this.devCmdPort = devCmdPort;
	}
	public int getDevConnType() {
		return devConnType;
	}
	public void setDevConnType(int devConnType) {
		this.devConnType = devConnType;
	}
	public String getDevUser() {
		return devUser;
	}
	public void setDevUser(String devUser) {
		this.devUser = devUser;
	}
	public String getDevPsw() {
		return devPsw;
	}
	public void setDevPsw(String devPsw) {
		this.devPsw = devPsw;
	}
	public int getStreamPort() {
		return streamPort;
	}
	public void setStreamPort(int streamPort) {
		this.streamPort = streamPort;
	}
	private String id;
	private String deviceName;
	private int netPro;
	private String opRight;
	private int chnIndex;
	private String chnName;
	private int devDataPro;
	private String devGuid;
	private String devIp;
	private int devCmdPort;
	private int devConnType;
	private String devUser;
	private String devPsw;
	private int streamPort;
	private int isEnable;
	private int localId;
	public DeviceInfo() {

	}
	public int getIsEnable() {
		return isEnable;
	}
	public void setIsEnable(int isEnable) {
		this.isEnable = isEnable;
	}
	public int getLocalId() {
		return localId;
	}
	public void setLocalId(int localId) {
		this.localId = localId;
	}
	public void setDefence(boolean isChecked) {
		isDefence  = isChecked;
	}
	public boolean getDefence(){
		return isDefence;
	}
	/**
	 * The flag is set before the request is sent, so isDefenceStart already reports true while
	 * getAlarm runs.
	 */
	public void setAlarm() {
		isStartDefence = true;
		getAlarm();
	}
	public void getAlarm() {
		// Sends a fixed GetIoAlarmParameter request as a JSON string, keyed by getId() and
		// getChnIndex(); getAlarm returns void, so nothing from the call reaches the caller.
		JNMLib_JNI.NML_N_GetParam(getId(), "{\"type\":\"GetIoAlarmParameter\"}", getChnIndex());
	}
	public boolean isDefenceStart() {
		return isStartDefence;
	}
	public void setDefenceEnd() {
		isStartDefence = false;
	}
	/**
	 * Sets only id, name, IP and login state; ports, channel, credentials and the other fields
	 * keep their defaults of null, 0 or false.
	 */
	public DeviceInfo(String id, String deviceName, String deviceIp,
			int isLogin) {
		super();
		this.id = id;
		this.deviceName = deviceName;
		this.devIp = deviceIp;
		this.isLogin = isLogin;
	}
	@Override
	public String toString() {
		// Prints only identity, login and channel fields; address, ports and credentials, devPsw
		// included, are left out.
		return "DeviceInfo [id=" + id + ", deviceName=" + deviceName
				+ ", isLogin=" + isLogin + ", chnIndex=" + chnIndex
				+ ", chnName=" + chnName + "]";
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public int getIsLogin() {
		return isLogin;
	}

	public void setIsLogin(int isLogin) {
		this.isLogin = isLogin;
	}
	/**
	 * Returns a new array of eight entries, one per pass of i from 0 to 7, each a one-element
	 * array holding an object with enable "1" and timeSeg covering the whole day.
	 */
	public JSONArray getAlarmWeek() {
		JSONArray usesetArray = new JSONArray();
		try {
			for(int i = 0; i < 8; i++) {
					JSONArray array = new JSONArray();
					JSONObject fullObj = new JSONObject();
					fullObj.put("enable", "1");
					fullObj.put("timeSeg", "00:00:00-23:59:59");
					array.put(fullObj);
					usesetArray.put(array);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return usesetArray;
	}
	@Override
    public Object clone() {
        DeviceInfo o = null;
        try {
            o = (DeviceInfo)super.clone();
       } catch(CloneNotSupportedException e) {
            e.printStackTrace();
      }
        return o;
    }
}
