/*
 * Serializable record of one freshly taken photo: the picture and owner ids, file name and path,
 * EXIF data, an attached object and coordinates.
 */
package com.lib.camera;

import com.lib.toolkit.exif.PictureInfo;

import java.io.Serializable;

/**
 * 拍摄后尚未加入拍照索引的一张照片
 */
public class CaptureFileData implements Serializable
{
	private static final long serialVersionUID = 1L;

	public String id;
	public String belongTo;
	public String belongToName;
	public String fileName;
	public String path;
	/**
	 * 附加数据(拍摄时的地址AddressInfo)，必须可序列化
	 */
	public Object addition;
	/**
	 * Serializing this record fails if the PictureInfo held here is not serializable.
	 */
	public PictureInfo exif;
	public float latitude;
	public float longitude;

	/**
	 * belongToName, addition, exif and the coordinates stay null or 0 until the caller fills them.
	 */
	public CaptureFileData(String id, String belongTo, String fileName, String path)
	{
		this.id = id;
		this.belongTo = belongTo;
		this.fileName = fileName;
		this.path = path;
	}
}
