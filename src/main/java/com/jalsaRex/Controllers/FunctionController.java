/*
 * Sends two kinds of feedback, one about the app and one about a community, each through its own
 * protocol object and its own FeedbackStatus that screens can poll. Each send first cancels the
 * previous request of its kind, builds a new protocol with a listener, marks the status as sending
 * and starts the request. The listener reports the outcome through excuteFinished, records it in
 * the status, then detaches and cancels the protocol. The data sent comes from DataController's
 * account, city settings, community list and last location.
 */
package com.jalsaRex.Controllers;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.lib.Data.AccountConfigure;
import com.lib.GPS.AddressInfo;
import com.lib.framework_controller.Data.ExcuteResult;
import com.lib.framework_controller.controller.Controller;
import com.jalsaRex.Data.CommunityData;
import com.jalsaRex.Data.FeedbackStatus;
import com.jalsaRex.protocals.Protocal_Feedback;
import com.jalsaRex.protocals.Protocal_FeedbackCommunity;

public class FunctionController extends Controller {

	private Protocal_Feedback p_feedback = null;// 系统反馈
	private Protocal_FeedbackCommunity p_feedbackComm = null;// 小区反馈

	/**
	 * Callers of getCommFeedbackStatus and getSysFeedbackStatus receive these same objects, so
	 * they see later updates rather than a snapshot.
	 */
	public FeedbackStatus feedbackStatus_comm = new FeedbackStatus();
	public FeedbackStatus feedbackStatus_system = new FeedbackStatus();

	public FunctionController(Context context) {
		super(context);
	}

	@Override
	public void cancelOperation() {
	}

	/**
	 * 发送系统反馈
	 * 
	 * @param feedBackContent
	 *            反馈内容
	 * @return 是否已开始发送
	 */
	public boolean sendSystemFeedback(String feedBackContent) {
		// Cancelling first keeps at most one system request active; the old request's listener is
		// removed before it is cancelled.
		stopSendSystemFeedback();
		feedbackStatus_system.reset();
		p_feedback = new Protocal_Feedback();
		p_feedback.setOnFeedbackListener(new Protocal_Feedback.OnFeedbackListener() {

			public void onFeedbackSuccess() {
				ExcuteResult result = new ExcuteResult(OperationCodes.FunctionController.code_feedback_system_success);
				excuteFinished(result);

				feedbackStatus_system.status = FeedbackStatus.STATUS_SEND_SUCCESS;

				// Called without an argument, so the status just written is kept for readers.
				stopSendSystemFeedback();// 释放资源
			}

			public void onFeedbackFailed(int errorCode, String description) {
				ExcuteResult result = new ExcuteResult(OperationCodes.FunctionController.code_feedback_system_failed);
				result.putValue("code", errorCode);
				result.putValue("message", description);
				excuteFinished(result);

				feedbackStatus_system.status = FeedbackStatus.STATUS_SEND_FAILED;
				// The error code is narrowed to a byte, so values outside -128 to 127 wrap; for
				// example, 300 is stored as 44.
				feedbackStatus_system.errcode = (byte) errorCode;
				feedbackStatus_system.errMsg = description;

				stopSendSystemFeedback();// 释放资源
			}

		});
		PackageInfo pi;
		try {
			pi = app.getPackageManager().getPackageInfo(app.getPackageName(),
					0);
			DataController dc = (DataController) app.controllers
					.getController(DataController.class);
			AccountConfigure ac = dc.account;
			feedbackStatus_system.status = FeedbackStatus.STATUS_SENDDING;

			// The app label, platform name and version sent with the feedback all come from this
			// package's own metadata.
			p_feedback.sendFeedBack(ac.userName, ac.getPassword(true),
					feedBackContent,
					app.getString(pi.applicationInfo.labelRes), "android",
					pi.versionName, null);
			return true;
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		// Reached only when the package lookup fails: the request is cancelled and the status is
		// reset, matching the false return.
		stopSendSystemFeedback();
		feedbackStatus_system.reset();
		return false;
	}

	/**
	 * 发送社区反馈
	 * 
	 * @param haCode
	 *            小区编码
	 * @param feedBackContent
	 *            反馈内容
	 * @return 是否已开始发送
	 */
	public boolean sendCommunityFeedback(String haCode, String feedBackContent) {
		stopSendCommunityFeedback();
		feedbackStatus_comm.reset();
		p_feedbackComm = new Protocal_FeedbackCommunity();
		p_feedbackComm
				.setOnFeedbakcListener(new Protocal_FeedbackCommunity.OnFeedbackCommListener() {

					public void onCommitSuccess(String haCode, String hd) {
						ExcuteResult result = new ExcuteResult(OperationCodes.FunctionController.code_feedback_comm_success);
						result.putValue("haCode", haCode);
						result.putValue("haName", hd);
						excuteFinished(result);

						// The status takes the code and name reported back, replacing the values
						// set when sending started.
						feedbackStatus_comm.id = haCode;
						feedbackStatus_comm.commName = hd;
						feedbackStatus_comm.status = FeedbackStatus.STATUS_SEND_SUCCESS;

						stopSendCommunityFeedback();
					}

					public void onCommitFalied(String haCode, int errCode,
							String errDesc) {
						ExcuteResult result = new ExcuteResult(OperationCodes.FunctionController.code_feedback_comm_failed);
						result.putValue("haCode", haCode);
						result.putValue("code", errCode);
						result.putValue("message", errDesc);
						excuteFinished(result);

						feedbackStatus_comm.id = haCode;
						feedbackStatus_comm.status = FeedbackStatus.STATUS_SEND_FAILED;
						feedbackStatus_comm.errcode = (byte) errCode;

						stopSendCommunityFeedback();
					}

				});

		try {
			DataController dc = (DataController) app.controllers
					.getController(DataController.class);
			// Any exception while gathering data, such as dereferencing a null community or
			// address entry, lands in the catch below, and the method then returns false.
			CommunityData.HaData hd = dc.getCommListData().getDataById(haCode);

			AddressInfo addr = dc.getLastestAddressInfo();
			feedbackStatus_comm.commId = hd.id;
			feedbackStatus_comm.commName = hd.name;
			feedbackStatus_comm.status = FeedbackStatus.STATUS_SENDDING;
			p_feedbackComm.sendFeedback(hd, dc.systemCfg.cityCode,
					dc.systemCfg.cityName, addr.province, dc.account.userName,
					dc.account.getPassword(true), feedBackContent, null);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		stopSendCommunityFeedback();
		feedbackStatus_comm.reset();
		return false;
	}

	/**
	 * 停止发送系统反馈
	 * 
	 * @param resetStatus
	 *            为true时重置反馈状态
	 */
	public void stopSendSystemFeedback(boolean... resetStatus) {
		if (p_feedback != null) {
			p_feedback.setOnFeedbackListener(null);
			p_feedback.cancel();

		}
		// Only the first optional argument counts; omitting it or passing false leaves the status
		// as the callback last set it.
		if (resetStatus != null && resetStatus.length > 0 && resetStatus[0]) {
			feedbackStatus_system.reset();
		}
	}

	/**
	 * 停止发送社区反馈
	 * 
	 * @param resetStatus
	 *            为true时重置反馈状态
	 */
	public void stopSendCommunityFeedback(boolean... resetStatus) {
		if (p_feedbackComm != null) {
			p_feedbackComm.setOnFeedbakcListener(null);
			p_feedbackComm.cancel();
		}
		if (resetStatus != null && resetStatus.length > 0 && resetStatus[0]) {
			feedbackStatus_comm.reset();
		}
	}

	public FeedbackStatus getCommFeedbackStatus() {
		return feedbackStatus_comm;
	}

	public FeedbackStatus getSysFeedbackStatus() {
		return feedbackStatus_system;
	}

	@Override
	public void release() {
		// Both kinds are cancelled and their status is reset, so nothing from this controller's
		// requests stays visible.
		stopSendCommunityFeedback(true);
		stopSendSystemFeedback(true);
	}
}
