/*
 * Turns an update descriptor XML stream into an Update holding the version code, version name,
 * download URL and change log. A pull parser walks the events, and child tags are recorded only
 * after an <android> start tag has created the object. Without that tag the result is null. The
 * input stream is always closed, XML errors surface as AppException and IO errors propagate as
 * they are.
 */
package com.galmelia.cs_home.util;

import android.util.Xml;

import com.galmelia.cs_home.constant.AppException;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 应用程序更新工具包
 */
public class Update implements Serializable{
	public static final String UTF8 = "UTF-8";

	private int versionCode;

	private String versionName;

	private String downloadUrl;

	private String updateLog;

	public int getVersionCode(){
		return versionCode;
	}
	public void setVersionCode(int versionCode){
		this.versionCode = versionCode;
	}
	public String getVersionName(){
		return versionName;
	}
	public void setVersionName(String versionName){
		this.versionName = versionName;
	}
	public String getDownloadUrl(){
		return downloadUrl;
	}
	public void setDownloadUrl(String downloadUrl){
		this.downloadUrl = downloadUrl;
	}
	public String getUpdateLog(){
		return updateLog;
	}
	public void setUpdateLog(String updateLog){
		this.updateLog = updateLog;
	}
	
	//从接口处读取数据变成update实体
    public static Update parse(InputStream inputStream) throws IOException, AppException{
        Update update = null;
        XmlPullParser xmlParser = Xml.newPullParser();
        try {
            xmlParser.setInput(inputStream, UTF8);
            int evtType = xmlParser.getEventType();
            // 在文件结束之前
            while(evtType != XmlPullParser.END_DOCUMENT){
                // getName() is only used for START_TAG events, where it is the tag name.
                String tag = xmlParser.getName();
                switch(evtType){
                	//标签开头
                    case XmlPullParser.START_TAG:
                        // Each <android> tag creates a fresh object, so if several appear, the
                        // last one's fields are returned.
                        if(tag.equalsIgnoreCase("android")){
                            //实例化update对象
                            update = new Update();
                            break;
                        }
                        if(update != null){
                            if(tag.equalsIgnoreCase("versionCode")){
                                // Passes 0 as the fallback to StringUtils.toInt for a missing or
                                // non-numeric version code.
                                update.setVersionCode(StringUtils.toInt(xmlParser.nextText(), 0));
                            }else if(tag.equalsIgnoreCase("versionName")){
                                update.setVersionName(xmlParser.nextText());
                            }else if(tag.equalsIgnoreCase("downloadUrl")){
                            	update.setDownloadUrl(xmlParser.nextText());
                            }else if(tag.equalsIgnoreCase("updateLog")){
                            	update.setUpdateLog(xmlParser.nextText());
                            }
                        }
                        break;
                }
                // After nextText() the parser stands on the matching end tag, so next() moves on
                // to the following event.
                evtType = xmlParser.next();
            }
        } catch (XmlPullParserException e) {
        	throw AppException.xml(e);
        } finally {
        	// Runs on success and failure alike, so callers must not reuse the stream after parse
        	// returns.
        	inputStream.close();
        }
        return update;
    }
}
