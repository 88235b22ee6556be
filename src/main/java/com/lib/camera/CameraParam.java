/*
 * Holds the settings for one camera capture as public fields in a Serializable object. Picture
 * sizes default to -1 when not given, and the minimum capture size defaults to 240 by 320.
 */
package com.lib.camera;

import java.io.Serializable;

public class CameraParam implements Serializable {

	/**
	 * 打开关闭照相机的ID
	 */
	public String id = "";

	/**
	 * 相机是否自动对焦
	 */
	public boolean autoFocus = true;

	/**
	 * 捕获图片的宽度
	 */
	public int picWidth = -1;

	/**
	 * 捕获照片的高度
	 */
	public int picHeight = -1;

	/**
	 * 捕获最小的图片的宽度高度
	 */
	public int minPicWidth = 240;

	/**
	 * 捕获最小的图片高度是
	 */
	public int minPicHeight = 320;

	public String title = "";
	/**
	 * 照片保存的路径
	 */
	public String savedPath;

	public String cityCode = "";


	public CameraParam() {

	}

	/**
	 * Leaves minPicWidth and minPicHeight at their defaults.
	 */
	public CameraParam(String id, String title,String cityCode,String savedPath, int picWidth, int picHeight,
			boolean autoFocus) {
		this.id = id;
		this.title = title;
		this.savedPath = savedPath;
		this.picWidth = picWidth;
		this.picHeight = picHeight;
		this.autoFocus = autoFocus;
		this.cityCode = cityCode;
	}

	/**
	 * cityCode and the minimum sizes are left out of this text.
	 */
	public String toString(){
		StringBuffer sb = new StringBuffer();
		sb.append("[id] ");
		sb.append(id);
		sb.append("[title] ");
		sb.append(title);
		sb.append("[savedPath] ");
		sb.append(savedPath);
		sb.append("[size] ");
		sb.append(picWidth+" , "+picHeight);
		sb.append("[autoFocus] ");
		sb.append(autoFocus);
		return sb.toString();
	}
}
