/*
 * Plain holder pairing a server check-code id with the local path of its image; both start as
 * null.
 */
package com.lib.Data;

/**
 * 注册校验码：服务器给出的校验码编号与本地保存的校验码图片路径
 */
public class CheckCode
{
	public String id = null;
	public String codeFilePath = null;
	
	public CheckCode()
	{
	}
	
	public CheckCode(String id, String codeFilePath)
	{
		this.id = id;
		this.codeFilePath = codeFilePath;
	}
}
