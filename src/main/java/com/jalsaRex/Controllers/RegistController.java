/*
 * Handles user registration. regist shows a cancellable wait dialog and starts Protocal_Regist
 * with the listener that init built. On success the listener stores the new account in
 * DataController, turns on autoLogin and shows a dialog whose login button reports code_regSuccess
 * and then calls LoginController.Login. On failure it shows the error text and reports
 * code_regFailed. Every dialog goes through the single field ad, which is handed back to
 * createAlertDialog each time.
 */
package com.jalsaRex.Controllers;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;

import com.evmeTra.R;
import com.lib.framework_controller.Data.ExcuteResult;
import com.lib.framework_controller.controller.Controller;
import com.lib.toolkit.SystemFunctionToolkit;
import com.jalsaRex.conditions.RegistCondition;
import com.jalsaRex.protocals.Protocal_Regist;

public class RegistController extends Controller 
{
	//执行注册
	private Protocal_Regist regist = new Protocal_Regist();
	//提示对话框
	AlertDialog ad = null;
	
	//注册结果监听器
	private Protocal_Regist.OnRegestResultListener 
	regListener = null;
	
	public RegistController(Context act) {
		super(act);
		// init must run here so that regListener is set before regist hands it to the protocol.
		init();
	}

	@Override
	public void cancelOperation() {		
	
	}

	@Override
	public void release() 
	{
		regist = null;
	}
	
	protected void init()
	{
		this.regist = new Protocal_Regist();
		regListener = new Protocal_Regist.OnRegestResultListener()
		{
			// Swallows the Back key so the success dialog can only be left through its login
			// button, which is what reports the result and starts login.
			private DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener(){
				@Override
				public boolean onKey( DialogInterface dialog, int keyCode, KeyEvent event) 
				{
					if(keyCode ==  KeyEvent.KEYCODE_BACK)
						return true;
						
					return false;
				}
			};
			
			@Override
			public void onRegistSuccess( RegistCondition rc ) 
			{
				// Falls back to the application context when no activity is current.
				Context act = currentAct;
				if( act == null )
					act = app.getApplicationContext();
					
				StringBuffer sb = new StringBuffer();
				sb.append(app.getString(R.string.reg_congritulation));
				sb.append("\n");
				sb.append(app.getString(R.string.account));
				sb.append(":");
				sb.append(rc.user);
				sb.append("\n");
				sb.append(app.getString(R.string.password));
				sb.append(":");
				sb.append(rc.password);
				sb.append("\n");	
				ad = SystemFunctionToolkit.createAlertDialog(act, ad, app.getString(R.string.reg_success), sb.toString());
				
				// The account is saved as soon as registration succeeds, before the user chooses
				// to log in; autoLogin is set after saveAccount.
				DataController dc = (DataController)app.controllers.getController(DataController.class);
				dc.account.userName = rc.user;
				dc.account.phoneNumber = rc.phoneNumber;
				dc.account.setPassWord(rc.password);
				dc.saveAccount();
				dc.systemCfg.autoLogin = true;
				
				ad.setButton(act.getString(R.string.login), new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) 
					{
						// The result is reported only on this tap, not when the dialog appears.
						ExcuteResult er = new ExcuteResult(OperationCodes.RegistController.code_regSuccess);
						excuteFinished( er );
						ad.cancel();
						ad=null;
						
						DataController dc = (DataController)app.controllers.getController(DataController.class);
						LoginController lc = (LoginController)app.controllers.getController(LoginController.class);
						// Logs in with the values just stored in dc.account rather than with rc.
						lc.Login(currentAct, dc.account.userName, dc.account.getPassword(false));
					}
				});
				
				ad.setOnKeyListener( keyListener );
				ad.show();				
			}
			@Override
			public void onRegistFailed( int errCode, String erromsg) 
			{
				Context act = currentAct;
				if( act == null )
					act = app.getApplicationContext();
				
				ad = SystemFunctionToolkit.createAlertDialog(act, ad, app.getString(R.string.reg_failed), erromsg);
				// A null listener means the button only closes the dialog.
				ad.setButton(app.getString(R.string.sure), (DialogInterface.OnClickListener)null);
				ad.show();
				
				ExcuteResult er = new ExcuteResult(OperationCodes.RegistController.code_regFailed);
				// Listeners read the failure details under the keys errCode and errText.
				er.value.put("errCode", new Integer(errCode));
				er.value.put("errText", erromsg);
				excuteFinished( er );
			}
		};	
	}
	
	/**
	 * 用户注册
	 * @param rc 注册信息
	 */
	public void regist(final 
			           RegistCondition rc)
	{
       // The wait dialog's positive button is labelled cancel; it stops the protocol request and
       // drops the dialog reference.
       ad = SystemFunctionToolkit.createAlertDialog(currentAct, ad, app.getString(R.string.registUser), app.getString(R.string.registtingPleaseWait));
       ad.setButton( DialogInterface.BUTTON_POSITIVE, app.getString(R.string.cancel),
    		         new DialogInterface.OnClickListener(){
		    	        @Override
				        public void onClick( DialogInterface dialog, int which )
				        {
                            regist.cancel();
                            ad=null;
				        }
    		         });
       ad.show();
		// The request starts after the dialog is shown, so the dialog is already visible while
		// registration runs.
		regist.regist(currentAct, rc, "qd", regListener);

	}
}
