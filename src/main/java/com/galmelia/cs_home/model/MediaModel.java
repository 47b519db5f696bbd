/*
 * Simple bean for a media item's name and album. The no-arg constructor lets Gson create instances
 * when it reads the saved list.
 */
package com.galmelia.cs_home.model;

/**
 * 播放列表中的一首媒体(以 Gson 存于配置文件)
 * 
 */
public class MediaModel {
	// 媒体名称
	private String mediaName;
	// 专辑
	private String album;

	public MediaModel() {
		super();
	}

	public String getMediaName() {
		return mediaName;
	}

	public void setMediaName(String mediaName) {
		this.mediaName = mediaName;
	}

	public String getAlbum() {
		return album;
	}

	public void setAlbum(String album) {
		this.album = album;
	}
}
