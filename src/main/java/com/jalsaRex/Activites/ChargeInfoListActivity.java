/*
 * Lists the account's charge history under its phone number, with a total taken from the capture
 * controller's picture status shown in valueTitle. While DataController is still updating the
 * charge info, a notice with a progress indicator replaces the list. The listener added in initUi
 * refills the list when an update succeeds or fails, and onDestroy removes it. A list index is
 * stored across recreation under "chargeIndex".
 */
package com.jalsaRex.Activites;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.evmeTra.R;
import com.lib.framework_controller.Data.ExcuteResult;
import com.lib.framework_controller.controller.ControlListener;
import com.lib.toolkit.StringToolkit;
import com.lib.widgets.NoticeView;
import com.mobclick.android.MobclickAgent;
import com.jalsaRex.EvmeTraApplication;
import com.jalsaRex.Controllers.CaptureDataController;
import com.jalsaRex.Controllers.DataController;
import com.jalsaRex.Controllers.OperationCodes;
import com.jalsaRex.Data.ChargeInfoList;
import com.jalsaRex.Data.NetPicStatus;
import com.jalsaRex.Interfaces.UiInterface;
import com.jalsaRex.widgets.ChargeListAdapter;

public class ChargeInfoListActivity extends Activity implements UiInterface {
	
	private TextView subTitle = null;

	private TextView valueTitle = null;
	private NoticeView notice = null;
	private ListView list = null;
	private ChargeListAdapter adapter = null;
	
	/**
	 * Written to the saved state and read back from it; resumeOnRecreate scrolls to it only when
	 * an adapter already exists.
	 */
	private int selection = 0;
	private ControlListener listener = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.charge_info_list);
		initUi(this);
		
		if(savedInstanceState!=null)
			this.onRestoreInstanceState(savedInstanceState);
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		saveOnBackgroundKill(outState);
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void initUi(Context context) {
		
		DataController dc = (DataController)EvmeTraApplication.getEvmeTraApplication(this).controllers.getController(DataController.class);
		
		subTitle = (TextView)findViewById(R.id.subtitle);
		valueTitle = (TextView)findViewById(R.id.valueTitle);
		notice= (NoticeView)findViewById(R.id.notice);
		list = (ListView)findViewById(R.id.list);
		subTitle.setText(dc.account.phoneNumber);
		notice.setTextColor(Color.BLACK);
		setValueTextByNetInfo();
		
		Button back = (Button)findViewById(R.id.backbtn);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ChargeInfoListActivity.this.finish();
			}
		});
		
		// During an update the list waits: fillData runs only after the listener receives one of
		// the two charge results.
		if(dc.isUpdattingChargeInfo()){
			this.showNotice(true);
			notice.showProgress(true);
			notice.setText(this.getString(R.string.queringCheckOut));
		}else
			fillData(); 
		try {
			dc.addExcuteListener(listener = new ControlListener() {
				
				@Override
				public void onExcuteResult(ExcuteResult result) {
					switch(result.optCode){
					// A failed update also refills, so it shows whatever list the controller
					// holds, or the no-history notice when that list is null or empty.
					case OperationCodes.DataController.optCode_chargeUpdateFailed:
					case OperationCodes.DataController.optCode_chargeUpdate:
						fillData();
						break;
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The total is payment plus paymentha, formatted by StringToolkit. A missing status or a
	 * formatting exception both show "0".
	 */
	private void setValueTextByNetInfo(){
		CaptureDataController cdc = (CaptureDataController)EvmeTraApplication.getEvmeTraApplication(this).controllers.getController(CaptureDataController.class);
		NetPicStatus info = cdc.getUserPicStatus();
		if(info!=null){
			try{
				valueTitle.setText(StringToolkit.getFormateValueStr(info.payment+info.paymentha));
			}catch(Exception e){
				e.printStackTrace();
				valueTitle.setText("0");
			}
		}else
			valueTitle.setText("0");
	}
	@Override
	public void setDefaultUiStyle(Context context) {
		
	}
	@Override
	public void saveOnBackgroundKill(Bundle data) {
		data.putInt("chargeIndex", selection);
	}
	@Override
	public void resumeOnRecreate(Bundle data) {
		selection = data.getInt("chargeIndex",0);
		// Without an adapter there is nothing to scroll yet, so the index only stays in the field.
		if(adapter!=null)
			list.setSelection(selection);
	}
	/**
	 * The notice and the list are never visible together; one is always shown and the other
	 * hidden.
	 */
	private void showNotice(boolean show){
		if(show){
			notice.setVisibility(View.VISIBLE);
			list.setVisibility(View.GONE);
		}else{
			notice.setVisibility(View.GONE);
			list.setVisibility(View.VISIBLE);
		}
	}
	private void fillData(){
		DataController dc = (DataController)EvmeTraApplication.getEvmeTraApplication(this).controllers.getController(DataController.class);
		ChargeInfoList infos=dc.getChargeList(); 
		setValueTextByNetInfo();
		subTitle.setText(dc.account.phoneNumber);
		// The old adapter is detached first, so an empty result never leaves stale rows on screen;
		// a non-empty result gets a new adapter on every call.
		list.setAdapter(null);
		if(infos==null || infos.getAll().isEmpty()){
			showNotice(true);
			notice.showProgress(false);
			notice.setText(this.getString(R.string.noChargeHistroy));
		}else{
			list.setAdapter(null);
			adapter = new ChargeListAdapter(this);
			adapter.setList(infos);
			list.setAdapter(adapter);
			showNotice(false);
		}
	}
	
	@Override
	protected void onDestroy() {
		DataController dc = (DataController)EvmeTraApplication.getEvmeTraApplication(this).controllers.getController(DataController.class);
		dc.removeListener(listener);
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		 // MobclickAgent's onPause and onResume are paired in each activity so it can measure how
		 // long each screen is in use.
		 MobclickAgent.onPause(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		 MobclickAgent.onResume(this);
		 
	}
}
