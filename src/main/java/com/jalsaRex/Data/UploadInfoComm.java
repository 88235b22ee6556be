package com.jalsaRex.Data;

/**
 * 小区上传记录（已通过、已拒绝、待审核的小区）
 * 所用字段均继承自UploadInfo
 */
public class UploadInfoComm extends UploadInfo
{
	
}
