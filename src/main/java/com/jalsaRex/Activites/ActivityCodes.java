/*
 * Four distinct integer codes, 20 to 23, one per activity action, held in a final class.
 */
package com.jalsaRex.Activites;

public final class ActivityCodes {

	/**
	 * 添加串码
	 */
	public static final int AddCommActivity_capture = 20;

	/**
	 * 拍照
	 */
	public static final int Capture = 21;

	/**
	 * 拍照预览
	 */
	public static final int CapturePreview = 22;
	/**
	 * 修改手机号码
	 */
	public static final int ModifyPhoneNumber= 23;
}
