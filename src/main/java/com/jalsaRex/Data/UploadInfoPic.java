package com.jalsaRex.Data;

/**
 * 照片上传记录
 */
public class UploadInfoPic extends UploadInfo
{
	/** 图片地址，可能为空，也可能不带"http://" */
	public String imageUrl = null;
}
