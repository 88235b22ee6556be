/*
 * Drives login and logout. Login sends the credentials through one protocol object, whose answer
 * arrives in onLogSuccecc or onLogFailed. isLogging blocks a second login until that answer or
 * cancelOperation clears it. On success the account is stored in DataController, and then either
 * follow-up work starts or, when no phone is bound, a bind prompt appears. logOut clears account
 * and controller data off the UI thread, then reports and closes the current activity.
 */
package com.jalsaRex.Controllers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.view.KeyEvent;

import com.evmeTra.R;
import com.lib.framework_controller.Data.ExcuteResult;
import com.lib.framework_controller.controller.Controller;
import com.lib.toolkit.StringToolkit;
import com.lib.toolkit.SystemFunctionToolkit;
import com.jalsaRex.Activites.BindActivity;
import com.jalsaRex.Activites.LoginActivity;
import com.jalsaRex.Activites.MainActivity;
import com.jalsaRex.Data.NetResult;
import com.jalsaRex.protocals.Protocal_Login;

public class LoginController extends Controller implements Protocal_Login.OnLoginResultListener {

	private boolean isLogging = false;
	private Protocal_Login pro_login = null;

	private String userName = "";
	/**
	 * Kept as typed: only its MD5 digest goes to the protocol, but this plain value is what
	 * setAccountInfo receives after success.
	 */
	private String passWord = "";

	public LoginController(Context context) {
		super(context);
		pro_login = new Protocal_Login();
		pro_login.setResultListener(this);
	}

	@Override
	public void release() {
		pro_login = null;
	}

	/**
	 * 登录
	 * 
	 * @param requestActivity
	 *            点击登录按钮时所在的Activity
	 * @param userName
	 *            用户输入的用户名
	 * @param password
	 *            用户输入的密码
	 */
	synchronized public void Login(Activity requestActivity, String userName,
			String password) {
		// Calls made while a login is in progress are dropped without any result.
		if (isLogging == false) {
			isLogging = true;
			this.userName = userName;
			this.passWord = password;
			DataController dc = (DataController) app.controllers
					.getController(DataController.class);
			PackageInfo pc = null;
			try {
				pc = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}

			// 如果需要跳转界面
			if (requestActivity != null){
				Intent inte = new Intent();
				inte.setClass(requestActivity, MainActivity.class);
				requestActivity.startActivity(inte);
				requestActivity.finish();
			}

			String IMEI = "";
			// The city setting holds a name, which is mapped to its code here; if no code is
			// found, the name itself is sent.
			String city = dc.citiesInfo.getCityCode(dc.systemCfg.cityName);
			if(city == null){
				city = dc.systemCfg.cityName;
			}
			if (pc != null) {
				pro_login.Login(city, pc.versionName, userName,
						StringToolkit.getMD5String(password), IMEI);
			} else {
				// Without package info, the version is sent as "unknown".
				pro_login.Login(city, "unknown", userName,
						StringToolkit.getMD5String(password), IMEI);
			}

		}
	}
	
	public void onLogSuccecc(boolean binded, NetResult info) {
		Context context = getContext();
		ExcuteResult result = new ExcuteResult(OperationCodes.LoginController.optCode_logIn);
		result.value.put("success", true);
		// 登录完成
		isLogging = false;

		DataController dc = (DataController) app.controllers
				.getController(DataController.class);
		dc.setAccountInfo(userName, passWord);
		if (binded) {
			// When the phone is bound, the description field of the reply is taken as the phone
			// number.
			dc.account.phoneNumber = info.desc;
			
			HouseImageGotter haImgGotter = dc.getCommImageListGotter();
			if(haImgGotter != null){
				// Image queries started after this use the logged-in user name as uid.
				haImgGotter.setUid(userName);
			}
			
			result.value.put("binded", true);
			excuteFinished(result);
			
			dc.startGps();// 开启gps
			CaptureDataController cc = (CaptureDataController) app.controllers.getController(CaptureDataController.class);
			cc.updatePicUserStatus();
			
			dc.updateChargeList();
		} else {
			result.value.put("binded", false);
			excuteFinished(result);
			
			// 登录成功，提示绑定手机
			AlertDialog dlg = SystemFunctionToolkit
					.createAlertDialog(
							context,
							null,
							context.getString(R.string.Notice),
							context.getString(R.string.longinFailed)
									+ ": "
									+ context
											.getString(R.string.notBindPhone));
			dlg.setButton(context.getString(R.string.bindPhoneNow),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							Context context = getContext();
							Intent in = new Intent();
							in.setClass(context, BindActivity.class);
							context.startActivity(in);
							finishCurrentAct();
						}
					});
			dlg.setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					// Back is swallowed, so it cannot close the dialog.
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						return true;
					}
					return false;
				}
			});
			dlg.show();
		}

		// This runs on both paths: after a 500 ms pause, the account is saved on its own thread
		// rather than the calling one.
		new Thread() {
			@Override
			public void run() {
				try {
					sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// 保存账号信息
				DataController dc = (DataController) app.controllers
						.getController(DataController.class);
				dc.saveAccount();
				super.run();
			}
		}.start();
	}

	@Override
	public void onLogFailed(int errorCode, String errorDescription) {
		// Clearing the flag lets the next Login call go through.
		isLogging = false;
		ExcuteResult result = new ExcuteResult(OperationCodes.LoginController.optCode_logIn);
		result.value.put("success", false);
		result.value.put("code", errorCode);
		result.value.put("desc", errorDescription);
		excuteFinished(result);
	}
	
	public void showLogin(){
		try {
			Context context = getContext();
			Intent in = new Intent();
			in.setClass(context, LoginActivity.class);
			context.startActivity(in);
			// 关闭当前Activity
			finishCurrentAct();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 判断是否登录中
	 * 
	 * @return 是否正在登录
	 */
	public boolean isLogin() {
		// This is true only between an accepted Login call and its answer or a cancel; it does not
		// mean a user is logged in.
		return isLogging;
	}

	/**
	 * 停止登录
	 */
	@Override
	public void cancelOperation() {
		pro_login.cancel();
		isLogging = false;
		ExcuteResult result = new ExcuteResult(OperationCodes.LoginController.optCode_cancel);
		excuteFinished(result);
	}

	/**
	 * 用户注销：清除账号及控制器数据，结束当前activity
	 */
	public void logOut() {
		AsyncTask<Integer, Integer, Integer> at = new AsyncTask<Integer, Integer, Integer>() {

			@Override
			protected Integer doInBackground(Integer... params) {
				try {
					// 清空DataController数据
					DataController dc = (DataController) app.controllers
							.getController(DataController.class);
					// The cleared account is saved before the controllers are released, so the
					// stored account is emptied too.
					dc.account.clear();
					dc.saveAccount();
					dc.release();
					// 清空CaptureDataController数据
					CaptureDataController cdc = (CaptureDataController) app.controllers
							.getController(CaptureDataController.class);
					cdc.release();
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Integer result) {
				try {
					// 发出注销完毕的消息
					ExcuteResult re = new ExcuteResult(OperationCodes.LoginController.optCode_logOut);
					excuteFinished(re);

					finishCurrentAct();
				} catch (Exception e) {
					e.printStackTrace();
				}
				super.onPostExecute(result);
			}

		};
		at.execute(new Integer[] { 0 });
	}

}
