/*
 * Holds one timed-task setting as eight plain String fields, filled either through the
 * all-argument constructor or one setter at a time and read back through the matching getters.
 * Nothing is checked or converted: the type, the execution date and time and the enabled flag all
 * stay raw text, so any parsing, range or format rule lives with the caller. toString prints every
 * field and shows null for any field not yet set.
 */
package com.galmelia.cs_home.model;

/**
 * 定时参数类
 * 
 */
public class ClockParamModel {
	// 定时参数id号 【字段】
	private String id;
	// 定时模式名称
	private String name;
	// 定时方式【字段，参考常量】
	private String type;
	// 定时执行功能【字段】
	private String functionid;
	// 执行模式
	private String execstyle;
	// 执行日期
	private String execdate;
	//执行时间
	private String execTime;
	// 是否启用
	private String enabled;

	/**
	 * Leaves every field null until its setter is called.
	 */
	public ClockParamModel() {
	}

	/**
	 * Arguments are stored in parameter order, and all eight are Strings, so swapping two
	 * neighbours such as execdate and execTime still compiles and silently mixes the values.
	 */
	public ClockParamModel(String id, String name, String type,
			String functionid, String execstyle, String execdate,
			String execTime, String enabled) {
		this.id = id;
		this.name = name;
		this.type = type;
		this.functionid = functionid;
		this.execstyle = execstyle;
		this.execdate = execdate;
		this.execTime = execTime;
		this.enabled = enabled;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getFunctionid() {
		return functionid;
	}

	public void setFunctionid(String functionid) {
		this.functionid = functionid;
	}

	public String getExecstyle() {
		return execstyle;
	}

	public void setExecstyle(String execstyle) {
		this.execstyle = execstyle;
	}

	public String getExecdate() {
		return execdate;
	}

	public void setExecdate(String execdate) {
		this.execdate = execdate;
	}

	public String getExecTime() {
		return execTime;
	}

	public void setExecTime(String execTime) {
		this.execTime = execTime;
	}

	public String getEnabled() {
		return enabled;
	}

	public void setEnabled(String enabled) {
		this.enabled = enabled;
	}

	@Override
	public String toString() {
		return "ClockParamModel [id=" + id + ", name=" + name + ", type="
				+ type + ", functionid=" + functionid + ", execstyle="
				+ execstyle + ", execdate=" + execdate + ", execTime="
				+ execTime + ", enabled=" + enabled + "]";
	}

	
}
