/*
 * A view that shows four picture-status counts, one for each NetPicStatus type it handles, taken
 * from CaptureDataController. init inflates the layout, registers one DataListener and fills the
 * counts from the controller's current status. The listener redraws the counts when the controller
 * reports a status update. onAttachedToWindow registers the listener again and refreshes,
 * onDetachedFromWindow removes it, and finalize removes it as a fallback. Each count is drawn blue
 * when it is zero or missing and red otherwise.
 */
package com.jalsaRex.Pages;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evmeTra.R;
import com.lib.framework_controller.Data.ExcuteResult;
import com.lib.framework_controller.controller.ControlListener;
import com.jalsaRex.EvmeTraApplication;
import com.jalsaRex.Controllers.CaptureDataController;
import com.jalsaRex.Controllers.OperationCodes;
import com.jalsaRex.Data.NetPicStatus;

public class CaptureHistroyFunction extends LinearLayout{
	
	private DataListener dataListener = null;
	public CaptureHistroyFunction(Context context) {
		super(context);
		init(context);
	}

	public CaptureHistroyFunction(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	private void init(Context context){		
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.capture_histroy, this, true);
		// A single instance is kept so a detach (or finalize) can remove the same listener it
		// registered.
		dataListener = new DataListener();
		// A failure to reach the controller or to register is only printed, and the count texts
		// stay as the layout set them.
		try {
			CaptureDataController cc = (CaptureDataController)EvmeTraApplication.getEvmeTraApplication(getContext()).controllers.getController(CaptureDataController.class);
			cc.addExcuteListener(dataListener);
			NetPicStatus status = cc.getUserPicStatus();
			updatePictureStatus(cc.getCaptureInfoMap().getCount(), status);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void updatePictureStatus(int waitUploadCount, NetPicStatus status)
	{
		// A null status leaves all four views as they were, so callers that pass null redraw
		// nothing.
		if (status != null)
		{
			setStatusText(NetPicStatus.Type_uploaded, Integer.toString(status.getData(NetPicStatus.Type_uploaded)));
			setStatusText(NetPicStatus.Type_passed, Integer.toString(status.getData(NetPicStatus.Type_passed)));
			setStatusText(NetPicStatus.Type_comm_uploaded, Integer.toString(status.getData(NetPicStatus.Type_comm_uploaded)));
			setStatusText(NetPicStatus.Type_comm_passed, Integer.toString(status.getData(NetPicStatus.Type_comm_passed)));
		}
	}
	
	/**
	 * Only the four types of updatePictureStatus select a view; any other type changes nothing.
	 * Null or empty text is shown as "0".
	 */
	public void setStatusText(byte type, String text)
	{
		TextView tv = null;
		switch (type) {
		case NetPicStatus.Type_uploaded:
			tv = (TextView)findViewById(R.id.uploadedPicText);
			break;
		case NetPicStatus.Type_passed:
			tv = (TextView)findViewById(R.id.passedPicText);
			break;
		case NetPicStatus.Type_comm_uploaded:
			tv = (TextView)findViewById(R.id.uploadedCommText);
			break;
		case NetPicStatus.Type_comm_passed:
			tv = (TextView)findViewById(R.id.passedCommText);
			break;
		default:
			break;
		}
		
		// The colour is chosen from the raw text before an empty value is replaced: null or "0"
		// gives blue, and "12" gives red.
		int color = 0;
		if (text == null || text.equals("0"))
			color = getContext().getResources().getColor(R.color.blue);
		else
			color = getContext().getResources().getColor(R.color.red);
		
		if (tv != null) {
			if (text != null && text.length() != 0)
				tv.setText(text);
			else
				tv.setText("0");
			tv.setTextColor(color);
		}
	}
	
	private class DataListener implements ControlListener{
				
		/**
		 * The status-updated result carries the waiting count and the status in result.value,
		 * under the keys read below.
		 */
		public void onExcuteResult(ExcuteResult result) {
			CaptureDataController cc = (CaptureDataController)EvmeTraApplication.getEvmeTraApplication(getContext()).controllers.getController(CaptureDataController.class);
			switch (result.optCode) {
			case OperationCodes.CaptureDataController.optCode_netPicUserStatusUpdated:
				Integer waitUploadCount = (Integer)result.value.get("waitForUpdated");
				NetPicStatus status = (NetPicStatus)result.value.get("userStatusData");
				// A missing waiting count is passed on as -1, and the status is used either way.
				if (waitUploadCount != null)
					updatePictureStatus(waitUploadCount, status);
				else {
					updatePictureStatus(-1, status);
				}
				break;
			case OperationCodes.CaptureDataController.optCode_netPicAdded:
				updatePictureStatus(cc.getCaptureInfoMap().getCount(), null);
			default:
				break;
			}
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Registers again after a detach removed the listener, and catches up on what it missed.
		try {
			CaptureDataController cc = (CaptureDataController)EvmeTraApplication.getEvmeTraApplication(getContext()).controllers.getController(CaptureDataController.class);
			cc.addExcuteListener(dataListener);
			updatePictureStatus(cc.getCaptureInfoMap().getCount(), cc.getUserPicStatus());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// The controller outlives the view and its reference keeps finalize from running, so the
		// listener is removed when the view leaves the screen.
		CaptureDataController cc = (CaptureDataController)EvmeTraApplication.getEvmeTraApplication(getContext()).controllers.getController(CaptureDataController.class);
		cc.removeListener(dataListener);
		super.onDetachedFromWindow();
	}

	@Override
	protected void finalize() {
		// A second removal of the listener; any error is printed and not rethrown.
		try {
			CaptureDataController cc = (CaptureDataController)EvmeTraApplication.getEvmeTraApplication(getContext()).controllers.getController(CaptureDataController.class);
			cc.removeListener(dataListener);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
