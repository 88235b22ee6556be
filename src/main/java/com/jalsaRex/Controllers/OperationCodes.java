/*
 * Named byte result codes, grouped into one nested holder per controller. A controller wraps one
 * of these in an ExcuteResult and passes it to excuteFinished, and listeners tell outcomes apart
 * by the value. RegistController and UpdateController below use their groups this way. Across
 * every group the values are distinct, ranging from -4 to 111, and any new code must fit in a byte
 * (-128 to 127).
 */
package com.jalsaRex.Controllers;

public final class OperationCodes 
{
	public static final class InitController  
	{
		//数据获取完毕，需要显示登录界面
		public final static byte optCode_showLoginWnd = 61;
		//数据获取完毕，需要显示主界面
		public final static byte optCode_showMainWnd = 62;	
	};
	
	/**
	 * The numbering here is not contiguous and does not follow declaration order
	 * (optCode_addCommunityFalied is 35), so a code's value says nothing about when it is sent.
	 */
	public static final class DataController  
	{
		//需要刷新用户数据
		public final static byte optCode_refreshUserInfo = 36;
		
		//确认用户身份信息成功
		public final static byte optCode_confirmRefreshSuccesses = 37;
		
		//确认用户身份信息失败
		public final static byte optCode_confirmRefreshFailed = 38;
		
		//社区列表清空数据
		public final static byte optCode_commuList_clear = 41;
		
		//社区列表刷新数据
		public final static byte optCode_commuList_refill = 42;
		
		//社区列表填充新数据
		public final static byte optCode_commuList_append = 43;
		
		//GPS定位信息发生变化
		public final static byte optCode_gpsChanged = 44;
		
		//城市更新了
		public final static byte optCode_gpsCityChanged = 45;
		
		//重新进行GPS定位
		public final static byte optCode_gpsRestart = 47;
		
		//获取社区信息列表失败
		public final static byte optCode_commuList_refill_failed = 48;
		//刷新社区信息列表失败
		public final static byte optCode_commuList_append_failed = 49;
		//社区列表刷新中
		public final static byte optCode_commuList_refreshing = 50;
		//社区列表刷新中数据大小发生变化
		public final static byte optCode_commuList_item_data_changed = 51;	
		
		//获取用户余额失败
		public final static byte optCode_chargeUpdateFailed = 52;
		//用户余额更新
		public final static byte optCode_chargeUpdate = 53;
		
		//添加社区资料成功
		public final static byte optCode_addCommunitySuccess = 54;
		//修改社区资料成功
		public final static byte optCode_modifyCommunity = 55;
		
		//添加社区资料失败
		public final static byte optCode_addCommunityFalied = 35;
		
	};	
	
	
	/**
	 * The success result carries the keys hasNew, desc, url and showNotice; the failure result
	 * carries code, desc and showNotice.
	 */
	public static final class UpdateController  
	{
		//获取更新信息成功
		public final static byte code_update_getinfo_success = 110;
		//获取更新信息失败
		public final static byte code_update_getinfo_failed = 111;
	};
	
	/**
	 * These values, 22 to 28, are also not in declaration order.
	 */
	public static final class CaptureDataController  
	{
		//增加一个新的网络提交数据
		public final static byte optCode_netPicAdded = 23;
		//网络提交数据更新了用户状态
		public final static byte optCode_netPicUserStatusUpdated = 22;
		//网络提交数据更新了发送状态
		public final static byte optCode_netPicSendStatucChanged = 24;
		//网络提交数据数据被删除
		public final static byte optCode_netPicDeleted = 25;
		//网络提交数据数据进度变化
		public final static byte optCode_netPicProgressChanged = 26;

		//开始修改社区名称搜索
		public final static byte optCode_beginModifyCommName = 28;
		//修改社区名称结束
		public final static byte optCode_modifyCommName = 27;
	};
	
	/**
	 * code_regSuccess is sent only when the user taps login in the success dialog; code_regFailed
	 * comes with errCode and errText values.
	 */
	public final static class RegistController 
	{
		//注册失败
		public final static byte code_regFailed = 102;
		
		//注册成功
		public final static byte code_regSuccess = 103;		           
	};	
	
	public final static class LoginController
	{
		//执行登录操作
		public final static byte optCode_logIn = 81;
		//取消登录操作
		public final static byte optCode_cancel = 82;
		//退出登录操作
		public final static byte optCode_logOut = 83;
	};
	
	/**
	 * These are the only negative codes in the class.
	 */
	public final static class FunctionController  
	{
		//提交系统问题成功
		public final static byte code_feedback_system_success = -1;
		//提交系统问题失败
		public final static byte code_feedback_system_failed = -2;
		//提交社区问题成功
		public final static byte code_feedback_comm_success = -3;
		//提交社区问题失败
		public final static byte code_feedback_comm_failed = -4;
	};
	
	public final static class BindControllor  
	{
		//绑定成功通知
		public final static byte optCode_bindSuccess = 1;
		//绑定失败通知
		public final static byte optCode_bindFailed = 2;
	};	 
}
