/*
 * Lets the user choose how photos are sent: user select, send now, or add to the wait list. Each
 * option button writes its type straight into dc.systemCfg.sendType and marks it by making only
 * that type's checkbox visible and selected. On a first launch the stored type sets the screen;
 * after recreation the checkboxes' checked state and visibility come from the saved bundle. The
 * configuration is written out by dc.saveConfigure in onDestroy, and pause and resume are reported
 * to MobclickAgent.
 */
package com.jalsaRex.Activites;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;

import com.evmeTra.R;
import com.mobclick.android.MobclickAgent;
import com.jalsaRex.EvmeTraApplication;
import com.jalsaRex.Configure.SystemConfigure;
import com.jalsaRex.Controllers.DataController;
import com.jalsaRex.Interfaces.UiInterface;

public class PicSendTypeActivity extends Activity implements UiInterface{
	private CheckBox check_userSel = null;
	private CheckBox check_sendNow = null;
	private CheckBox check_addToWait = null;
	private Button button_userSel = null;
	private Button button_sendNow = null;
	private Button button_addToWait = null;
	private Button backBtn = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.picsendtype);
		// initUi must run first, because both the restore path and the default path use the
		// checkboxes it looks up.
		initUi(this);
		if(savedInstanceState!=null)
			resumeOnRecreate(savedInstanceState);
		else
			setDefaultUiStyle(this);
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		DataController dc = (DataController)EvmeTraApplication.getEvmeTraApplication(this).
				controllers.getController(DataController.class);
		// Saving on destroy persists whatever type the buttons set on the shared configuration
		// object.
		dc.saveConfigure();
		super.onDestroy();
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onSaveInstanceState(android.os.Bundle)
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		saveOnBackgroundKill(outState);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void initUi(Context context) {
		check_userSel = (CheckBox)findViewById(R.id.userSelectCheck);
		check_sendNow = (CheckBox)findViewById(R.id.sendNowCheck);
		check_addToWait = (CheckBox)findViewById(R.id.addToWaitCheck);
		
		button_userSel = (Button)findViewById(R.id.userSelectBtn);
		button_sendNow = (Button)findViewById(R.id.sendNowBtn);
		button_addToWait = (Button)findViewById(R.id.addToWaitBtn);
		backBtn = (Button)findViewById(R.id.backbtn);
		
		// One handler serves all four buttons and branches on the view id.
		View.OnClickListener clickListener = new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				int id = v.getId();
				/*用户选择*/
				if(id==R.id.userSelectBtn){
					setCheckBySendType(SystemConfigure.PicSendType_userSelect);
				}/*立即发送*/
				else if(id==R.id.sendNowBtn){
					setCheckBySendType(SystemConfigure.PicSendType_sendNow);
				}/*加入等待列表*/
				else if(id==R.id.addToWaitBtn){
					setCheckBySendType(SystemConfigure.PicSendType_addToWaitSend);
				}/*后退按钮*/
				else if(id==R.id.backbtn){
					finish();
				}
			}	
		};
		button_userSel.setOnClickListener(clickListener);
		button_sendNow.setOnClickListener(clickListener);
		button_addToWait.setOnClickListener(clickListener);
		backBtn.setOnClickListener(clickListener);
	}

	@Override
	public void setDefaultUiStyle(Context context) {
		DataController dc = (DataController)EvmeTraApplication.getEvmeTraApplication(this).
				controllers.getController(DataController.class);
		// Reflects the stored type; a value that matches none of the three types hides every
		// checkbox.
		setCheckBySendType(dc.systemCfg.sendType);
	}

	@Override
	public void saveOnBackgroundKill(Bundle data) {
		// Stores each checkbox's checked flag and its visibility constant under "pst_" keys for
		// resumeOnRecreate.
		data.putBoolean("pst_us_checked", check_userSel.isChecked());
		data.putBoolean("pst_sn_checked", check_sendNow.isChecked());
		data.putBoolean("pst_at_checked", check_addToWait.isChecked());
		
		data.putInt("pst_us_show", check_userSel.getVisibility());
		data.putInt("pst_sn_show", check_sendNow.getVisibility());
		data.putInt("pst_at_show", check_addToWait.getVisibility());
	}

	@Override
	public void resumeOnRecreate(Bundle data) {
		// A missing key gives false for the checked flags and 0 for visibility, which equals
		// View.VISIBLE.
		check_userSel.setChecked(data.getBoolean("pst_us_checked"));
		check_sendNow.setChecked(data.getBoolean("pst_sn_checked"));
		check_addToWait.setChecked(data.getBoolean("pst_at_checked"));
		
		check_userSel.setVisibility(data.getInt("pst_us_show"));
		check_sendNow.setVisibility(data.getInt("pst_sn_show"));
		check_addToWait.setVisibility(data.getInt("pst_at_show"));
	}

	/**
	 * 根据发送类型选择对应的CheckBox，和Button
	 * @param sendType 0 用户选择, 1 立即发送, 2 加入等待队列
	 */
	private void setCheckBySendType(byte sendType){
		DataController dc = (DataController)EvmeTraApplication.getEvmeTraApplication(this).
				controllers.getController(DataController.class);
		/*用户选择*/
		if(sendType==SystemConfigure.PicSendType_userSelect){
			check_userSel.setSelected(true);
			check_userSel.setVisibility(View.VISIBLE);
			check_addToWait.setSelected(false);
			check_addToWait.setVisibility(View.GONE);
			check_sendNow.setSelected(false);
			check_sendNow.setVisibility(View.GONE);
			/*保存用户的选择*/
			dc.systemCfg.sendType = SystemConfigure.PicSendType_userSelect;
		}/*立即发送*/
		else if(sendType==SystemConfigure.PicSendType_sendNow){
			check_sendNow.setSelected(true);
			check_userSel.setSelected(false);
			check_addToWait.setSelected(false);
			
			check_userSel.setVisibility(View.GONE);
			check_sendNow.setVisibility(View.VISIBLE);
			check_addToWait.setVisibility(View.GONE);
			/*保存用户的选择*/
			dc.systemCfg.sendType = SystemConfigure.PicSendType_sendNow;
		}/*加入等待队列*/
		else if(sendType==SystemConfigure.PicSendType_addToWaitSend){
			check_addToWait.setSelected(true);
			check_userSel.setSelected(false);
			check_sendNow.setSelected(false);
			
			check_userSel.setVisibility(View.GONE);
			check_sendNow.setVisibility(View.GONE);
			check_addToWait.setVisibility(View.VISIBLE);
			/*保存用户的选择*/
			dc.systemCfg.sendType = SystemConfigure.PicSendType_addToWaitSend;
		}else{
			// An unknown type hides and deselects all three checkboxes and leaves the stored type
			// unchanged.
			check_addToWait.setSelected(false);
			check_sendNow.setSelected(false);
			check_userSel.setSelected(false);
			
			check_userSel.setVisibility(View.GONE);
			check_sendNow.setVisibility(View.GONE);
			check_addToWait.setVisibility(View.GONE);		
		}
	}
	/**
	 * Reports the page pause to the analytics agent after the framework's own pause handling.
	 */
	protected void onPause() {
		super.onPause();
		/*umeng 页面暂停*/
		MobclickAgent.onPause(this);
	}

	protected void onResume() {
		super.onResume();
		/*umeng 页面恢复*/
		MobclickAgent.onResume(this);
	}
}
