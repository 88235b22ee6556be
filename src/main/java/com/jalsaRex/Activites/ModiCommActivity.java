/*
 * Lets the user edit a community record received as a serialized UploadInfo extra, sends the
 * change through DataController and, on success, renames that community on its saved photos
 * through CaptureDataController. The Modify button checks for a name, opens a confirm dialog, and
 * its Yes button starts the send and shows a progress dialog. The DataController listener then
 * swaps that dialog for a result dialog, and the result dialog's OK starts the photo rename, whose
 * begin and end events show and close a saving dialog. dlg_id tracks the managed dialog on screen;
 * it, the dialog message and the record are saved and restored across recreation, and a posted
 * task re-shows the dialog that the controllers' state calls for. Both listeners are registered in
 * onCreate and removed by releaseRsource on Back or destroy.
 */
package com.jalsaRex.Activites;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.evmeTra.R;
import com.lib.framework_controller.Data.ExcuteResult;
import com.lib.framework_controller.controller.ControlListener;
import com.jalsaRex.EvmeTraApplication;
import com.jalsaRex.Controllers.CaptureDataController;
import com.jalsaRex.Controllers.DataController;
import com.jalsaRex.Controllers.OperationCodes;
import com.jalsaRex.Data.UploadInfo;

public class ModiCommActivity extends Activity{
	/**
	 * Ids passed to showDialog and onCreateDialog; -1 in dlg_id means no managed dialog is
	 * tracked.
	 */
	private static final int DLG_CONFIRM = 0;
	private static final int DLG_SENDDING= 1;
	private static final int DLG_RESULT  = 2;
	private static final int DLG_SAVING  = 3;
	private EditText city = null;
	private EditText name = null;
	private EditText street = null;
	private EditText remark = null;
	private Button sendBtn  = null;
	private Button backBtn  = null;
	private UploadInfo info = null;/*修改的小区*/
	/**
	 * The dialog factories read this when they build a dialog, so it must be set before the
	 * matching showDialog call.
	 */
	private String dlgMessage = null;/*对话框显示的消息*/
	/**
	 * Set by onCreateDialog and onPrepareDialog, reset to -1 by cancelDialog, and saved under
	 * "dlg" so the open dialog can be restored.
	 */
	private int dlg_id = -1;
	private DataController dc = null;/*小区相关信息控制器*/
	private CaptureDataController cdc = null;/*小区照片相关信息控制器*/
	private ControlListener captureListener = null;/*保存照片相关的小区变化的监听器*/
	private ControlListener listener = null;/*修改小区信息的监听器*/
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.modi_comm);
		/*是否重新显示了Ui,如果是重新创建的Ui就从数据包中恢复Ui*/
		if(savedInstanceState!=null)
			onResumeUi(savedInstanceState);
		else{
			Intent data = getIntent();
			if(data!=null){
				info = (UploadInfo)data.getSerializableExtra("info");
			}
		}
		
		/*初始化dc和cdc*/
		EvmeTraApplication app = (EvmeTraApplication)getApplicationContext();
		dc = (DataController)app.controllers.getController(DataController.class);
		cdc = (CaptureDataController)app.controllers.getController(CaptureDataController.class);
		
		/*创建监听器,同时向控制器添加*/
		try{
			// Both listeners are created and registered together, and releaseRsource removes them
			// together.
			if(listener==null){
				createListener();
				dc.addExcuteListener(listener);
				cdc.addExcuteListener(captureListener);
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		/*设置Ui*/
		initUi();
	}

	private void createListener() throws Exception{
		/*创建监听器*/
		if(listener==null){
			listener = new ControlListener(){
				@Override
				public void onExcuteResult(ExcuteResult result) {
					/*修改小区信息的结果*/
					if(result.optCode == OperationCodes.DataController.optCode_modifyCommunity){
						cancelDialog(dlg_id);
						makeResultText();
						// The result dialog keeps its text and buttons once built, so a new result
						// builds it again.
						removeDialog(DLG_RESULT);
						showDialog(DLG_RESULT);
					}
				}
			};
		}
		
		/*保存照片关联的信息改变了*/
		if(captureListener==null){
			captureListener = new ControlListener(){
				@Override
				public void onExcuteResult(ExcuteResult result) {
					// Begin replaces whatever dialog is open with the saving progress dialog; the
					// end code just closes it.
					if(result.optCode == OperationCodes.CaptureDataController.optCode_beginModifyCommName){
						cancelDialog(dlg_id);
						makeSavingMessage();
						showDialog(DLG_SAVING);
					}else if(result.optCode == OperationCodes.CaptureDataController.optCode_modifyCommName){
						cancelDialog(dlg_id);
					}
				}
			};
		}
	}
	/**
	 * The parameter picks the dialog to dismiss, while the field is reset to -1 either way; an
	 * exception from dismissDialog, such as for a dialog not currently shown, is printed and
	 * ignored.
	 */
	public void cancelDialog(int dlg_id){
		if(dlg_id!=-1){
			try{
				dismissDialog(dlg_id);
			}
			catch(Exception ex){
				ex.printStackTrace();
			}
			this.dlg_id=-1;
		}
	}
	
	/**
	 * 初始化Ui
	 */
	private void initUi(){
		city = (EditText)findViewById(R.id.edit_city);
		name = (EditText)findViewById(R.id.edit_name);
		street = (EditText)findViewById(R.id.edit_addr);
		remark = (EditText)findViewById(R.id.edit_commDescription);
		sendBtn = (Button)findViewById(R.id.btn_modify);
		backBtn = (Button)findViewById(R.id.backbtn);
		
		/*显示传递进来的小区的信息*/
		if(info!=null){
			if(info.cityName!=null)
				city.setText(info.cityName);
			if(info.commName!=null)
				name.setText(info.commName);
			if(info.street!=null)
				street.setText(info.street);
			if(info.remark!=null)
				remark.setText(info.remark);
		}
		
		// One handler serves both buttons and branches on the view id.
		View.OnClickListener listener = new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				/*返回*/
				int id = v.getId();
				if(id==R.id.backbtn){
					// The pending modification is stopped and the listeners removed before
					// finishing, so later controller results do not reach this activity.
					dc.stopModifyComm();
					releaseRsource();
					finish();
				}/*修改小区信息*/
				else if(id==R.id.btn_modify){
					String strName = name.getText().toString();
					// getText().toString() does not return null here, so the length check is what
					// rejects an empty name.
					if(strName==null || strName.length()==0){
						Toast.makeText(ModiCommActivity.this, "请填写小区名", Toast.LENGTH_SHORT).show();
					}
					else{
						showDialog(DLG_CONFIRM);
					}
					
				}
			}
		};
		backBtn.setOnClickListener(listener);
		sendBtn.setOnClickListener(listener);
		
		// Run once the window is attached, after the platform has restored the dialogs shown at
		// the save, so showDialog reuses a restored dialog instead of showing a second copy.
		getWindow().getDecorView().post(new Runnable(){
			@Override
			public void run() {
				/*对话框是否显示了*/
				if(dlg_id==DLG_CONFIRM){
					showDialog(dlg_id);
				}else if(dc.isModifyComm()){/*是否正在修改小区信息*/
					showDialog(DLG_SENDDING);
				}
				else if(dc.modifyResult!=null){/*是否有修改小区信息的结果,有结果显示一个已经修改了的对话框*/
					/*修改了小区信息结果了*/
					makeResultText();
					showDialog(DLG_RESULT);
				}else if(cdc.isSaveModifyCommInfo()){/*是否正在保存拍照后修改小区信息的任务*/
					/*保存照片关联信息,首先应该把修改任务的对话框取消*/
					cancelDialog(dlg_id);
					/*显示保存数据对话框*/
					makeSavingMessage();
					showDialog(DLG_SAVING);
				}
			}
		});
	}

	/**
	 * Builds the result text from dc.modifyResult's "success", "info" and "message" values, only
	 * when the returned record's city name and community code match this screen's record;
	 * otherwise the message stays empty. Example: success true and commName "A" give "小区A修改成功!".
	 */
	private void makeResultText(){
		dlgMessage = "";
		if(dc.modifyResult!=null){
			Boolean success = (Boolean)dc.modifyResult.getValue("success");
			UploadInfo info = (UploadInfo)dc.modifyResult.getValue("info");
			String msg = (String)dc.modifyResult.getValue("message");
			if(info.cityName.equals(this.info.cityName) &&
				info.commCode.equals(this.info.commCode)){
				/*修改成功了*/
				if(success.booleanValue()==true){
					dlgMessage = "小区" + info.commName + "修改成功!";
				}else{
					dlgMessage = "小区" + info.commName + "修改失败, " + msg;
				}
			}
		}
	}
	/**
	 * Uses the community name of the record passed in, not the text being edited.
	 */
	private void makeSavingMessage(){
		dlgMessage = "正在保存小区" + info.commName + "照片信息,请稍后......";
	}
	
	@Override
	protected void onSaveInstanceState(Bundle data) {
		// These three keys are read back by onResumeUi.
		data.putInt("dlg", dlg_id);
		if(dlgMessage!=null)
			data.putString("msg", dlgMessage);
		data.putSerializable("info", info);
		super.onSaveInstanceState(data);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// The platform calls this once per id until removeDialog, and onPrepareDialog before every
		// show, so both record the id that cancelDialog(dlg_id) later dismisses.
		dlg_id = id;
		Dialog dlg = null;
		switch(id){
		case DLG_CONFIRM:
			dlg = createConfirmDlg();
			break;
		case DLG_SENDDING:
			dlg = createSenddingDlg();
			break;
		case DLG_RESULT:
			dlg = createResultDlg();
			break;
		case DLG_SAVING:
			dlg = createSavingDataDlg();
			break;
		default:
			dlg = super.onCreateDialog(id);
			break;
		}
		return dlg;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dlg) {
		dlg_id = id;
		super.onPrepareDialog(id, dlg);
	}

	private AlertDialog createConfirmDlg(){
		AlertDialog dlg = new AlertDialog.Builder(this).create();
		// The confirm text is built when the dialog is first created, from the name of the record
		// passed in.
		dlgMessage = "确认要修改小区 " + info.commName + "吗?";
		dlg.setTitle(getString(R.string.modiComm));
		dlg.setMessage(dlgMessage);
		dlg.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.yes), 
				new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						cancelDialog(dlg_id);
						/*提交修改信息并显示发送对话框*/
						dc.modifyUncheckedComm(info, 
								name.getText().toString(), 
								street.getText().toString(), 
								remark.getText().toString());
						// Set before showDialog so createSenddingDlg picks up this text when it
						// builds the dialog.
						dlgMessage = "正在发送小区" + info.commName + "修改信息，请稍后...";
						showDialog(DLG_SENDDING);
					}
			
		});
		dlg.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.no), (DialogInterface.OnClickListener)null);
		return dlg;
	}
	private ProgressDialog createSenddingDlg(){
		ProgressDialog dlg = new ProgressDialog(this);
		dlg.setTitle(getString(R.string.modiComm));
		dlg.setMessage(dlgMessage);
		/*安卓按下按键*/
		dlg.setOnKeyListener(new DialogInterface.OnKeyListener(){
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,KeyEvent event) {
				// Back stops the send and closes the dialog; returning false still lets the
				// dialog's default key handling run.
				if(keyCode==KeyEvent.KEYCODE_BACK){
					dc.stopModifyComm();
					cancelDialog(dlg_id);
					dlg_id = -1;
				}
				return false;
			}
			
		});
		/*取消按钮按下了*/
		dlg.setButton(getString(R.string.cancel), new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dc.stopModifyComm();
				cancelDialog(dlg_id);
				dlg_id = -1;
			}
		});
		
		return dlg;
	}
	private AlertDialog createResultDlg(){
		AlertDialog dlg = new AlertDialog.Builder(this).create();
		dlg.setTitle(getString(R.string.modiComm));
		dlg.setMessage(dlgMessage);
		// The buttons are fixed when the dialog is built from the current success flag, which is
		// why the result listener removes DLG_RESULT before showing it.
		if(dc.isCommModiSuccess()){
			dlg.setButton(getString(R.string.sure), new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Ends the modification state, then asks CaptureDataController to rename the
					// photos' community to the new name; its begin and end events reach
					// captureListener.
					dc.stopModifyComm();
					cancelDialog(dlg_id);
					/*修改了小区信息，更改小区拍照照片的小区名字*/
					cdc.changeCommName(info.commCode, name.getText().toString());
				}
			});
			dlg.setOnKeyListener(new DialogInterface.OnKeyListener(){
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,KeyEvent event) {
					// Back is consumed, so OK is the only way out and the photo rename always
					// starts after a success.
					if(keyCode==KeyEvent.KEYCODE_BACK)
						return true;
					return false;
				}
				
			});
		}else{
			// On failure OK only closes the dialog.
			dlg.setButton(getString(R.string.sure), (DialogInterface.OnClickListener)null);
		}
		return dlg;
	}
	private ProgressDialog createSavingDataDlg(){
		ProgressDialog dlg = new ProgressDialog(this);
		dlg.setTitle(getString(R.string.modiComm));
		dlg.setMessage(dlgMessage);
		dlg.setOnKeyListener(new DialogInterface.OnKeyListener(){
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,KeyEvent event) {
				// Back is ignored while saving; the dialog closes when captureListener sees
				// optCode_modifyCommName.
				if(keyCode==KeyEvent.KEYCODE_BACK)
					return true;
				return false;
			}	
		});	
		return dlg;
	}
	
	
	private void onResumeUi(Bundle data){
		// Missing keys give -1 for the dialog id and null for the message.
		dlg_id = data.getInt("dlg", -1);
		dlgMessage = data.getString("msg");
		info = (UploadInfo)data.getSerializable("info");
	}
	
	/**
	 * 释放资源
	 */
	private void releaseRsource(){
		/*移除监听器*/
		if(listener!=null){
			dc.removeListener(listener);
			listener = null;
		}
		if(captureListener!=null){
			cdc.removeListener(captureListener);
			captureListener = null;
		}
	}
	protected void onDestroy() {
		releaseRsource();
		super.onDestroy();
	}
	
	/**
	 * Starts this screen with the record put into the intent under "info", the key onCreate reads.
	 */
	public static void showModifyActivity(Context context,UploadInfo info){
		Intent intent = new Intent();
		intent.setClass(context, ModiCommActivity.class);
		intent.putExtra("info", info);
		context.startActivity(intent);
	}

}
