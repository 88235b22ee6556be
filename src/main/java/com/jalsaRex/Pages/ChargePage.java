/*
 * A page that shows the account's name and phone number, a balance, a payment and two upload
 * counts, fed by DataController and CaptureDataController. init inflates the layout, fills in the
 * name and number, wires one click listener to five buttons, and registers a listener with each
 * controller. It then draws the current status and charge values. The refresh button raises a
 * progress notice and asks both controllers to update. Results that arrive through the listeners
 * call chargeUpdated, which keeps the notice up while DataController reports an update in progress
 * and otherwise hides it and writes the totals. Both listeners stay registered until destroy runs.
 */
package com.jalsaRex.Pages;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evmeTra.R;
import com.lib.framework_controller.Data.ExcuteResult;
import com.lib.framework_controller.controller.ControlListener;
import com.lib.widgets.NoticeView;
import com.jalsaRex.Activites.UploadInfoActivity;
import com.jalsaRex.EvmeTraApplication;
import com.jalsaRex.Controllers.CaptureDataController;
import com.jalsaRex.Controllers.DataController;
import com.jalsaRex.Controllers.OperationCodes;
import com.jalsaRex.Data.NetPicStatus;

public class ChargePage extends LinearLayout{	
	
	private Button logOutBtn = null;
	private ScrollView contentScroll = null;
	private TextView histroyText = null;
	private TextView subTitle = null;
	private TextView ballanceText = null;
	private TextView checkedText = null;
	/**
	 * Rewritten from the account's phone number on every refreshUserInfo result, and on every
	 * chargeUpdated call that finds no update running.
	 */
	public TextView numberText = null;
	private TextView numberCommText = null;
	private TextView numberPicText = null;
	private ImageButton refreshBtn = null;
	private NoticeView notice = null;
	private OnChargeAreaClickedListener chargeAreaListener = null;
	private Button hisCommBtn = null;
	private Button hisPicBtn = null;
	
	public ChargePage(Context context) {
		super(context);
		init(context);
	}

	public ChargePage(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	/**
	 * Works on any constructed page, because every constructor runs init and init sets logOutBtn.
	 * A later call replaces the earlier listener.
	 */
	public void setOnLogOutClickListener(View.OnClickListener listener)
	{
		logOutBtn.setOnClickListener(listener);
	}
	
	/**
	 * Created once by setUploadInfoListener and kept so destroy and finalize can remove this same
	 * instance.
	 */
	private ControlListener infoListener = null;
	/**
	 * Registered with DataController in init and kept so destroy can remove it.
	 */
	private ControlListener chargeListener = null;
	
	private void init(Context context){
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.checkout, this, true);
		Button phoneBtn = (Button)findViewById(R.id.btnNumber);
		Button chargedBtn = (Button)findViewById(R.id.btnCharged);
		logOutBtn = (Button)findViewById(R.id.logOutBtn);
		contentScroll = (ScrollView)findViewById(R.id.scrollContent);
		subTitle = (TextView)findViewById(R.id.subtitle);
		histroyText = (TextView)findViewById(R.id.histroyText);
		ballanceText = (TextView)findViewById(R.id.valueTitle);
		checkedText = (TextView)findViewById(R.id.checkText);
		numberText = (TextView)findViewById(R.id.numberText);
		refreshBtn = (ImageButton)findViewById(R.id.refreshBtn);
		numberCommText = (TextView)findViewById(R.id.valueComm);
		numberPicText = (TextView)findViewById(R.id.valuePic);
		notice = (NoticeView)findViewById(R.id.chargeNotice);
		hisCommBtn = (Button)findViewById(R.id.commHisBtn);
		hisPicBtn = (Button)findViewById(R.id.picHisBtn);
			
		// The balance starts at "0" and is overwritten by the chargeUpdated call at the end of
		// init once no charge update is running.
		ballanceText.setText("0");
		final DataController dc = (DataController)EvmeTraApplication.getEvmeTraApplication(getContext()).controllers.getController(DataController.class);

		// The account's userName and phoneNumber are shown as soon as the page is built, before
		// any controller result arrives.
		subTitle.setText(dc.account.userName);
		numberText.setText(dc.account.phoneNumber);
		
		// A single listener serves all five buttons and branches on the view id. The phone and
		// charged areas forward to chargeAreaListener, so while none is set those clicks do
		// nothing.
		OnClickListener btnListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.btnNumber:
					if (chargeAreaListener != null)
						chargeAreaListener.onPhoneNumberClicked();
					break;
				case R.id.btnCharged:
					if (chargeAreaListener != null)
						chargeAreaListener.onChargedValueClicked();
					break;
				// The progress notice is shown before both requests start. It stays until
				// DataController reports the charge result and chargeUpdated hides it.
				case R.id.refreshBtn:{
					CaptureDataController cdc = (CaptureDataController)EvmeTraApplication.getEvmeTraApplication(getContext()).controllers.getController(CaptureDataController.class);
					showNoticeProgress(true);
					showNotice(true);
					notice.setText(getContext().getString(R.string.queringCheckOut));
					DataController dc = (DataController)EvmeTraApplication.getEvmeTraApplication(getContext()).controllers.getController(DataController.class);
					dc.updateChargeList();
					cdc.updatePicUserStatus();
				}
					break;
				case R.id.commHisBtn:{
					DataController dc = (DataController)EvmeTraApplication.getEvmeTraApplication(getContext()).controllers.getController(DataController.class);
					// The list is synchronised before the activity opens. The flag is true for
					// the community history and false for the picture history.
					dc.SynchronizeUploadInfoList();
					UploadInfoActivity.showUploadInfoActivity(getContext(), true);
				}
					break;
				case R.id.picHisBtn:{
					DataController dc = (DataController)EvmeTraApplication.getEvmeTraApplication(getContext()).controllers.getController(DataController.class);
					dc.SynchronizeUploadInfoList();
					UploadInfoActivity.showUploadInfoActivity(getContext(), false);
				}
					break;
				default:
					break;
				}
			}
		};
		
		hisCommBtn.setOnClickListener(btnListener);
		hisPicBtn.setOnClickListener(btnListener);
		
		phoneBtn.setOnClickListener(btnListener);
		chargedBtn.setOnClickListener(btnListener);
		refreshBtn.setOnClickListener(btnListener);
		
		try {
			// The assignment runs before addExcuteListener is called, so chargeListener holds this
			// instance even if registration throws and the error is only printed.
			dc.addExcuteListener(chargeListener = new ControlListener() {
				
				@Override
				public void onExcuteResult(ExcuteResult result) {
					switch (result.optCode) {
					case OperationCodes.DataController.optCode_refreshUserInfo:{ // phone number bound
						DataController dc = (DataController)EvmeTraApplication.getEvmeTraApplication(getContext()).controllers.getController(DataController.class);
						numberText.setText(dc.account.phoneNumber);
					}
						break;
					// Success and failure are handled the same way: chargeUpdated reads the
					// current state and hides the notice once no update is running.
					case OperationCodes.DataController.optCode_chargeUpdateFailed:
					case OperationCodes.DataController.optCode_chargeUpdate:
						chargeUpdated();
						break;
					default:
						break;
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		setUploadInfoListener();
		
		// The first draw uses whatever status CaptureDataController already holds. A null status
		// leaves the two count texts unchanged and, unless an update is running, shows "0" for
		// both balance and payment.
		CaptureDataController cc = (CaptureDataController)EvmeTraApplication.getEvmeTraApplication(getContext()).controllers.getController(CaptureDataController.class);
		NetPicStatus status = cc.getUserPicStatus();
		setBtnValueByData(status);
		chargeUpdated();
	}
	
	private void setUploadInfoListener(){
		// The null check means repeated calls register only one capture listener.
		if (infoListener == null){
			infoListener = new ControlListener() {
				@Override
				public void onExcuteResult(ExcuteResult result) {
					switch (result.optCode) {
					case OperationCodes.CaptureDataController.optCode_netPicUserStatusUpdated:
						NetPicStatus status = (NetPicStatus)result.value.get("userStatusData");
						setBtnValueByData(status);
						// Balance and payment come from this status too.
						chargeUpdated();
						break;
					default:
						break;
					}
				}
			};
			
			CaptureDataController cc = (CaptureDataController)EvmeTraApplication.getEvmeTraApplication(getContext()).controllers.getController(CaptureDataController.class);
			try {
				cc.addExcuteListener(infoListener);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public void setBtnValueByData(NetPicStatus data)
	{
		if (data != null)
		{
			int number = data.getData(NetPicStatus.Type_comm_uploaded);
			// Negative counts are skipped and keep the previous text. For example, 5 is shown as
			// "5", and -1 changes nothing.
			if (number > -1)
				numberCommText.setText(Integer.toString(number));
			number = data.getData(NetPicStatus.Type_uploaded);
			if (number > -1)
				numberPicText.setText(Integer.toString(number));
		}
	}
	
	public void setOnCharedAreaClickedListener(final OnChargeAreaClickedListener listener)
	{
		this.chargeAreaListener = listener;
	}
	
	private void showNotice(boolean show)
	{
		// The notice and the history content take turns on screen: showing the notice hides
		// histroyText and the scroll area, and hiding it brings them back.
		if (show)
		{
			histroyText.setVisibility(View.GONE);
			contentScroll.setVisibility(View.GONE);
		}else{
			histroyText.setVisibility(View.VISIBLE);
			contentScroll.setVisibility(View.VISIBLE);
		}
		
		notice.show(show);
	}
	
	private void chargeUpdated()
	{
		final DataController dc = (DataController)EvmeTraApplication.getEvmeTraApplication(getContext()).controllers.getController(DataController.class);
		final CaptureDataController cdc = (CaptureDataController)EvmeTraApplication.getEvmeTraApplication(getContext()).controllers.getController(CaptureDataController.class);
		NetPicStatus info = cdc.getUserPicStatus();
		// While an update runs, the notice stays up with the querying text. Values are only
		// written after DataController reports that it has finished.
		if (dc.isUpdattingChargeInfo())
		{
			showNoticeProgress(true);
			showNotice(true);	
			notice.setText(getContext().getString(R.string.queringCheckOut));
		}else{
			numberText.setText(dc.account.phoneNumber);
			showNoticeProgress(false);
			showNotice(false);	
			if (info == null)
			{
				ballanceText.setText("0");
				checkedText.setText("0");
			}else{
				// Each total is the sum of two status fields. For example, balance 10.5 and
				// balanceha 2.0 show as "12.5".
				ballanceText.setText(Float.toString(info.balance + info.balanceha));
				checkedText.setText(Float.toString(info.payment + info.paymentha));
			}
		}
	}
	
	public void showNoticeProgress(boolean show){
		notice.showProgress(show);
	}
	
	public interface OnChargeAreaClickedListener{
		void onPhoneNumberClicked();
		void onChargedValueClicked();
	}

	/**
	 * Removes the page's listeners from both controllers; the activity calls it when it is
	 * destroyed.
	 */
	public void destroy()
	{
		DataController dc = (DataController)EvmeTraApplication.getEvmeTraApplication(getContext()).controllers.getController(DataController.class);
		dc.removeListener(chargeListener);
		CaptureDataController cc = (CaptureDataController)EvmeTraApplication.getEvmeTraApplication(getContext()).controllers.getController(CaptureDataController.class);
		cc.removeListener(infoListener);
	}

	@Override
	protected void finalize() {
		// Only the capture listener is removed here, so the DataController listener depends on
		// destroy. super.finalize sits inside the try, so a Throwable from either step is printed
		// and swallowed.
		try {
			CaptureDataController cc = (CaptureDataController)EvmeTraApplication.getEvmeTraApplication(getContext()).controllers.getController(CaptureDataController.class);
			cc.removeListener(infoListener);
			super.finalize();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
}
