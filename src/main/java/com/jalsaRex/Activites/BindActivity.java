/*
 * Collects a new phone number twice, checks it, and asks the shared bind controller to bind it to
 * the account while a cancellable progress dialog is shown. onCreate picks one of two layouts from
 * the "rebind" extra: first binding shows username and password prefilled from the stored account,
 * while rebinding shows the current number and sends the stored credentials. Both paths register
 * one listener on the controller. On failure it re-enables input and shows an alert; on success it
 * saves the number, then refreshes and finishes (rebind) or logs in (first bind). onDestroy
 * removes that listener.
 */
package com.jalsaRex.Activites;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.evmeTra.R;
import com.lib.Data.AccountConfigure;
import com.lib.framework_controller.Data.ExcuteResult;
import com.lib.framework_controller.controller.ControlListener;
import com.lib.toolkit.PhoneToolkit;
import com.lib.toolkit.SystemFunctionToolkit;
import com.lib.widgets.MyCheckBox;
import com.jalsaRex.EvmeTraApplication;
import com.jalsaRex.Controllers.BindControllor;
import com.jalsaRex.Controllers.DataController;
import com.jalsaRex.Controllers.LoginController;
import com.jalsaRex.Controllers.OperationCodes;

/**
 * 绑定手机号码的界面，支持首次绑定和重新绑定（rebind）。
 *
 */
public class BindActivity extends Activity {

	/**
	 * Only bound in the first-bind layout; in rebind mode user and pass stay null.
	 */
	private EditText user		=null;
	private EditText pass		=null;
	
	/**
	 * Only bound in the rebind layout, to display the number currently on the account.
	 */
	private EditText sourcePhoneText=null;
	private EditText phone		=null;
	private EditText phoneConfirm=null;
	
	private Button bindBtn		=null;
	private Button backBtn		=null;
	
	/**
	 * Read by both bind click handlers; the bind request is refused while it is unchecked.
	 */
	private MyCheckBox copyrightCheck=null;
	private Button copyRightBtn		=null;
	
	/**
	 * Chooses the layout, the credentials sent, and where success and cancel lead.
	 */
	private boolean isRebind	=false;
	
	/**
	 * Holds whichever dialog is current: the progress dialog during a request, then the failure
	 * alert; reused across attempts.
	 */
	private AlertDialog dlg		=null;
	/**
	 * Kept so onDestroy can remove exactly the instance that was registered.
	 */
	private ControlListener bindListener=null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, which init and initRebind call; Android rejects window
		// features requested after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		Intent intent=getIntent();
		// A missing intent or extra means first-time binding.
		if(intent!=null)
			isRebind=intent.getBooleanExtra("rebind", false);
		
		if(!isRebind)
			init();
		else
			initRebind();
		
		copyrightCheck=(MyCheckBox)findViewById(R.id.acceptCopyRight);
		copyrightCheck.setChecked(true);
		
		//版权声明
		copyRightBtn=(Button)findViewById(R.id.copyRightBtn);
		// Wraps the existing label in u tags so Html.fromHtml renders it underlined.
		copyRightBtn.setText(Html.fromHtml("<u>"+copyRightBtn.getText().toString()+"</u>"));
		copyRightBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				WebDescActivity.show(BindActivity.this,
						BindActivity.this.getString(R.string.copyright), "", 
						"http://www.maker.example/ad/geren/right.html", false);
			}
		});
	}
	
	/**
	 * 初始化，
	 */
	private void init(){
		
		setContentView(R.layout.bind);
		
		EvmeTraApplication app=EvmeTraApplication.getEvmeTraApplication(this);
		DataController dc=(DataController)app.controllers.getController(DataController.class);
		AccountConfigure account=dc.account;
		
		user		=(EditText)findViewById(R.id.userEdit);
		pass		=(EditText)findViewById(R.id.passEdit);
		
		phone		=(EditText)findViewById(R.id.phoneEdit);
		phoneConfirm=(EditText)findViewById(R.id.phoneEditConfirm);
		
		bindBtn		=(Button)findViewById(R.id.bindBtn);
		
		// Prefilled but editable; the click handler sends whatever the fields hold at click time.
		user.setText(account.userName);
		pass.setText(account.getPassword(false));
		
		bindBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				
				//验证用户的输入是否合法
				String number=phone.getText().toString();
				if(number==null || number.length()==0)
					Toast.makeText(BindActivity.this, BindActivity.this.getString(R.string.pleaseEnterPhoneNumber), Toast.LENGTH_SHORT).show();
				else if(!PhoneToolkit.isPhoneNumberFormatRight(number))
					Toast.makeText(BindActivity.this, BindActivity.this.getString(R.string.pleaseEnterRightPhoneNumber), Toast.LENGTH_SHORT).show();
				else if(isSamePhoneInput()){
					
					//版权声明
					if(!copyrightCheck.isChecked()){
						Toast.makeText(BindActivity.this, BindActivity.this.getString(R.string.mustAcceptCopyRight), Toast.LENGTH_SHORT).show();
						return;
					}
					
					// Disabled so a second request cannot start while one is pending; the dialog's
					// cancel button or the failure callback enables them again.
					phone.setEnabled(false);
					bindBtn.setEnabled(false);
					
					// Any earlier dialog, such as a previous failure alert, is cancelled first so
					// only one dialog is showing.
					if(dlg!=null){
						dlg.cancel();
						dlg=null;
					}
					
					dlg=new ProgressDialog(BindActivity.this);
					dlg.setTitle(BindActivity.this.getString(R.string.bind));
					dlg.setMessage(BindActivity.this.getString(R.string.binddingPleaseWait));
					// Cancelling restores input and cancels the controller operation; the result
					// listener stays registered.
					dlg.setButton(BindActivity.this.getString(R.string.cancel), new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int which) {
							phone.setEnabled(true);
							bindBtn.setEnabled(true);
							
							EvmeTraApplication app=EvmeTraApplication.getEvmeTraApplication(BindActivity.this);
							BindControllor bc=(BindControllor)app.controllers.getController(BindControllor.class);
							bc.cancelOperation();
						}});
					
					SystemFunctionToolkit.shieldDialogBackKey(dlg);
					dlg.show();
					
					EvmeTraApplication app=EvmeTraApplication.getEvmeTraApplication(BindActivity.this);
					BindControllor bc=(BindControllor)app.controllers.getController(BindControllor.class);
					
					// No result is read here; the outcome arrives through bindListener registered
					// in setBindActionListener.
					bc.bind(user.getText().toString(), pass.getText().toString(), number);
				}
				else
					Toast.makeText(BindActivity.this, BindActivity.this.getString(R.string.differentPhoneInput), Toast.LENGTH_LONG).show();
			}
		});
		
		// Looks up backbtn in the current content view, so the bind layout needs that button too.
		setBackButtonClickEvent();
		
		setBindActionListener();
	}
	
	/**
	 * 重新绑定手机号码的情形下，初始化，
	 */
	private void initRebind(){
		setContentView(R.layout.rebind);
		
		EvmeTraApplication app=EvmeTraApplication.getEvmeTraApplication(this);
		DataController dc=(DataController)app.controllers.getController(DataController.class);
		AccountConfigure account=dc.account;
		
		sourcePhoneText	=(EditText)findViewById(R.id.sourcePhone);
		phone			=(EditText)findViewById(R.id.phoneEdit);
		phoneConfirm	=(EditText)findViewById(R.id.phoneEditConfirm);

		bindBtn			=(Button)findViewById(R.id.bindBtn);
		backBtn			=(Button)findViewById(R.id.backbtn);
		
		// Shown for reference only; the rebind request sends the new number.
		sourcePhoneText.setText(account.phoneNumber);
		
		EvmeTraApplication app1=EvmeTraApplication.getEvmeTraApplication(this);
		BindControllor bc=(BindControllor)app1.controllers.getController(BindControllor.class);
		bc.setCurrentAct(this);
		
		bindBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				//验证用户的输入是否合法
				String number=phone.getText().toString();
				if(number==null || number.length()==0)
					Toast.makeText(BindActivity.this, BindActivity.this.getString(R.string.pleaseEnterPhoneNumber), Toast.LENGTH_SHORT).show();
				else if(!PhoneToolkit.isPhoneNumberFormatRight(number))
					Toast.makeText(BindActivity.this, BindActivity.this.getString(R.string.pleaseEnterRightPhoneNumber), Toast.LENGTH_SHORT).show();
				else if(isSamePhoneInput()){
					
					//版权声明
					if(!copyrightCheck.isChecked()){
						Toast.makeText(BindActivity.this, BindActivity.this.getString(R.string.mustAcceptCopyRight), Toast.LENGTH_SHORT).show();
						return;
					}
					
					// Rebind sends the stored credentials, read from the account at click time
					// rather than from any field.
					EvmeTraApplication app=EvmeTraApplication.getEvmeTraApplication(BindActivity.this);
					DataController dc=(DataController)app.controllers.getController(DataController.class);
					AccountConfigure account=dc.account;
					
					phone.setEnabled(false);
					bindBtn.setEnabled(false);
					
					if(dlg!=null){
						dlg.cancel();
						dlg=null;
					}
					
					dlg=new ProgressDialog(BindActivity.this);
					dlg.setTitle(BindActivity.this.getString(R.string.bind));
					dlg.setMessage(BindActivity.this.getString(R.string.binddingPleaseWait));
					dlg.setButton(BindActivity.this.getString(R.string.cancel), new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int which) {
							phone.setEnabled(true);
							bindBtn.setEnabled(true);
							
							EvmeTraApplication app=EvmeTraApplication.getEvmeTraApplication(BindActivity.this);
							BindControllor bc=(BindControllor)app.controllers.getController(BindControllor.class);
							bc.cancelOperation();
						}
					});
					
					SystemFunctionToolkit.shieldDialogBackKey(dlg);
					dlg.show();
					
					EvmeTraApplication app1=EvmeTraApplication.getEvmeTraApplication(BindActivity.this);
					BindControllor bc=(BindControllor)app1.controllers.getController(BindControllor.class);
					
					bc.bind(account.userName, account.getPassword(false), number);
				}
				else
					Toast.makeText(BindActivity.this, BindActivity.this.getString(R.string.differentPhoneInput), Toast.LENGTH_LONG).show();
			}
		});
		
		setBackButtonClickEvent();
		setBindActionListener();
	}
	
	private void setBackButtonClickEvent(){
		// The lookup uses whichever layout is current, which is why this runs after init or
		// initRebind.
		backBtn=(Button)findViewById(R.id.backbtn);
		backBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				cancelBindAcitvity();
			}
		});
	}
	
	/**
	 * Registers the single result handler for this activity; both init paths call it after their
	 * click handlers are set.
	 */
	private void setBindActionListener(){
		EvmeTraApplication app=EvmeTraApplication.getEvmeTraApplication(this);
		BindControllor bc=(BindControllor)app.controllers.getController(BindControllor.class);
		bc.setCurrentAct(this);
		
		try {
			// bindListener is assigned as the argument is built; if registration throws, the
			// exception is only printed and no results reach this screen.
			bc.addExcuteListener(bindListener=new ControlListener(){
				@Override
				public void onExcuteResult(ExcuteResult result) {
					//2：绑定失败
					if(result.optCode==OperationCodes.BindControllor.optCode_bindFailed){
						phone.setEnabled(true);
						bindBtn.setEnabled(true);
						
						// The current progress dialog is passed in and the dialog returned
						// replaces it in dlg.
						dlg=SystemFunctionToolkit.createAlertDialog(BindActivity.this, dlg, 
							BindActivity.this.getString(R.string.Notice), 
							BindActivity.this.getString(R.string.bindFailed)+" : "+result.value.get("desc"));
						dlg.show();
					}
					//1：绑定成功
					else if(result.optCode==OperationCodes.BindControllor.optCode_bindSuccess){
						if(dlg!=null)
							dlg.dismiss();
						Toast.makeText(BindActivity.this, BindActivity.this.getString(R.string.bindSuccess), Toast.LENGTH_LONG).show();
						
						EvmeTraApplication app=EvmeTraApplication.getEvmeTraApplication(BindActivity.this);
						DataController dc=(DataController)app.controllers.getController(DataController.class);
						// The phone field has been disabled since the click, so it still holds the
						// number that was submitted.
						dc.account.phoneNumber=phone.getText().toString();
						// Rebind refreshes user info and returns to the previous screen; first
						// bind logs in with the stored account credentials, not the edited fields.
						if(isRebind){
							dc.refreshUserInfo();
							finish();
						}
						else{
							LoginController lc=(LoginController)app.controllers.getController(LoginController.class);
							lc.Login(BindActivity.this, dc.account.userName, dc.account.getPassword(false));
						}
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onDestroy() {
		// The controller is held by the application and outlives this activity, so the listener
		// must be removed before destruction.
		BindControllor bc=(BindControllor)EvmeTraApplication.getEvmeTraApplication(this).controllers.getController(BindControllor.class);
		bc.removeListener(bindListener);
		super.onDestroy();
	}
	
	/**
	 * Returns false when either field is empty; comparison is exact, so "12 34" and "1234" count
	 * as different.
	 */
	private boolean isSamePhoneInput(){
		String text1=phone.getText().toString();
		String text2=phoneConfirm.getText().toString();
		
		if(text1==null ||text1.length()==0)
			return false;
		
		if(text2==null ||text2.length()==0)
			return false;
		
		return text1.equals(text2);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Routes the hardware back key to the same cancel logic as the back button; returning true
		// stops the default finish.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			cancelBindAcitvity();
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Cancels any pending bind; rebind simply closes, while first bind opens LoginActivity before
	 * finishing.
	 */
	private void cancelBindAcitvity(){
		EvmeTraApplication app=EvmeTraApplication.getEvmeTraApplication(this);
		BindControllor bc=(BindControllor)app.controllers.getController(BindControllor.class);
		bc.cancelOperation();
		
		if(isRebind)
			finish();
		else{
			Intent inte=new Intent();
			inte.setClass(this, LoginActivity.class);
			startActivity(inte);
			finish();
		}
	}
}
