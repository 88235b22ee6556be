/*
 * Wraps the bind protocol: bind forwards the user's details, and the protocol's answer comes back
 * through one listener. That listener turns the answer into a success or failure result passed to
 * excuteFinished.
 */
package com.jalsaRex.Controllers;

import android.content.Context;

import com.lib.framework_controller.Data.ExcuteResult;
import com.lib.framework_controller.controller.Controller;
import com.lib.toolkit.StringToolkit;
import com.jalsaRex.protocals.Protocal_Bind;

public class BindControllor extends Controller {

	Protocal_Bind protocal = null;
	
	private Protocal_Bind.OnBindResultListener bindListener = new Protocal_Bind.OnBindResultListener() {
		
		@Override
		public void bindSuccecc() {
			ExcuteResult result = new ExcuteResult(OperationCodes.BindControllor.optCode_bindSuccess);
			excuteFinished(result);
		}
		
		@Override
		public void bindFailed(int code, String desc) {
			ExcuteResult result = new ExcuteResult(OperationCodes.BindControllor.optCode_bindFailed);
			// The failure result carries the server's code and description under "code" and "desc"
			// for whoever handles the result.
			result.value.put("code", new Integer(code));
			result.value.put("desc", desc);
			excuteFinished(result);
		}
	};
	
	
	public BindControllor(Context context) {
		super(context);
		protocal = new Protocal_Bind();
		protocal.setBindReusltListener(bindListener);
	}
	
	public void bind(String userName, String ugPassword, String phoneNumber){
		// The city code is fixed here, and only an MD5 digest of the password is handed to the
		// protocol.
		protocal.bind("qd", userName, StringToolkit.getMD5String(ugPassword), phoneNumber);
	}

	@Override
	public void release() {
		
	}

	@Override
	public void cancelOperation() {
		protocal.cancel();
	}
}
