package com.jalsaRex.Data;

import java.io.Serializable;

/**
 * 照片上传记录按小区分组，组信息
 */
public class UploadInfoPicGroup implements Serializable
{
	/** 小区编号 */
	public String id = null;
	/** 小区名称 */
	public String name = null;
	/** 城市名称 */
	public String cityName = null;
	/** 该组照片数 */
	public int imageCount = 0;
}
