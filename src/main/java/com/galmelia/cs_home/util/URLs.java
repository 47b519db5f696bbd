/*
 * Holds the app's server endpoints as static strings built from a configurable host, plus helpers
 * that turn a raw path into a URL. Every constant runs through host(), so a stored server_ip
 * replaces every default host, whatever its port or path. Because the constants are set once, when
 * the class is initialised, the setting must be written before first use and later changes are not
 * picked up. The instance fields form a plain bean for an object id, type and key.
 */
package com.galmelia.cs_home.util;

import com.galmelia.cs_home.TApplication;

import java.io.Serializable;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * 程序的Url仓库
 */
@SuppressWarnings("serial")
public class URLs implements Serializable{
	
	/**
	 * The port goes after the host lookup, so with server_ip set to X this becomes "X:8081" and
	 * HOST_ALARM becomes "X:8111".
	 */
	public final static String HOST = host("203.0.113.10")+":8081";
	public static final String HOST_ALARM_JXJ = host("203.0.113.10")+":8090";
	/**
	 * Despite the name, URLs built with this prefix use the http scheme.
	 */
	public final static String HTTPS = "http://";
	public final static String UPDATE_VERSION = HTTPS+HOST+"/action/newjson/21gmMobile.jsp";
	
	public static final String URL_LOGIN_HOST = "http://"+host("203.0.113.20")+"/api/";
	private final static String URL_API_HOST = "http://"+HOST+"/";
	
	public final static String ACTION_CAMERA_GET = HTTPS+HOST+"/api/video/GetCamera";
	
	public final static String ACTION_IMAGE_GETPICTURE = HTTPS+HOST+"/api/video/GetPicture";
	public final static String ACTION_IMAGE_GETDATAFILE = HTTPS+HOST_ALARM_JXJ+"/api/video/GetDateFile";
	public final static String ACTION_IMAGE_DELETE = HTTPS+HOST+"/api/video/fileDelete";
	public final static String ACTION_IMAGE_CREATEDIR = HTTPS+HOST_ALARM_JXJ+"/api/video/CreateDirctory";
	public final static String ACTION_IMAGE_GETPIC = HTTPS+HOST_ALARM_JXJ+"/api/video/GetPicture";
	public final static String ACTION_IMAGE_DELFILE = HTTPS+HOST_ALARM_JXJ+"/api/video/fileDelete";
	public final static String ACTION_IMAGE_DELDATE = HTTPS+HOST_ALARM_JXJ+"/api/video/FolderDelete";
	public final static String ACTION_VEDIA_DEFENCE = HTTPS+HOST_ALARM_JXJ+"/api/video/DisarmingOrArming";

	// 天气相关数据

	public static final String HOST_TIANQI = "http://"+host("open.weather.com.cn")+"/data/";
	public static final String HOST_TULING = "http://"+host("www.tuling123.com")+"/";
	public final static String TULING_API = "http://"+host("www.tuling123.com")+"/openapi/api";
	
	public static final String HOST_ALARM = host("203.0.113.10")+":8111";
	public static final String URL_ALARM_HOST = HTTPS+HOST_ALARM+"/";
	public static final String URL_ALARM_JXJ_HOST = HTTPS+HOST_ALARM_JXJ+"/";
	
	
	public static final String HOST_LOGIN = host("203.0.113.20");
	public final static String HTTP = "http://";
	
	/**
	 * 云端主机:取设置 server_ip,未设置时用 def(调用处原写的主机)。
	 * 本类常量在首次使用时取值,故设置须在此之前写入。
	 */
	public static String host(String def) {
		// Reads TApplication.config, so the config must be loaded before URLs is first touched, or
		// class initialisation fails.
		return TApplication.config.getString("server_ip", def);
	}
	
	private int objId;
	private int objType;
	private String objKey = "";

	public int getObjId() {
		return objId;
	}

	public void setObjId(int objId) {
		this.objId = objId;
	}

	public String getObjKey() {
		return objKey;
	}

	public void setObjKey(String objKey) {
		this.objKey = objKey;
	}

	public int getObjType() {
		return objType;
	}

	public void setObjType(int objType) {
		this.objType = objType;
	}

	private final static String URL_SPLITTER = "/";
	

	/**
	 * 解析URL
	 */
	public final static URLs parseURL(String path) {
		if (StringUtils.isEmpty(path)) {
			return null;
		}
		path = formatURL(path);
		try {
			new URL(path);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		URLs urls = null;
		return urls;
	}
	
	/**
	 * 解析对象ID
	 */
	private static final String parseObjId(String path, String url_type){
		String objId = "";
		int add = path.indexOf(url_type) + url_type.length();
		objId = path.substring(add);
		if(objId.contains(URL_SPLITTER)){
			objId = objId.split(URL_SPLITTER)[0];
		}
		return objId;
	}

	/**
	 * 解析对象内容
	 */
	private static final String parseObjKey(String path, String url_type) {
		String objKey = "";
		String strURL = URLDecoder.decode(path);
		int add = strURL.indexOf(url_type) + url_type.length();
		objKey = strURL.substring(add);
		if (objKey.contains("?")) {
			objKey = objKey.split("\\?")[0];
		}
		return objKey;
	}
	
	/**
	 * 格式化URL
	 */
	private final static String formatURL(String path) {
		String strURL = path;
		if (!path.startsWith(HTTP)&&!path.startsWith("https://")) { // 避免已经是partten的URL或某些畸形的URL
			strURL = HTTP + URLEncoder.encode(path);// URL特殊符号转换
		}
		return strURL;
	}
}
