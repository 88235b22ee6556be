/*
 * Shows a confirm-exit alert over an activity. The positive button finishes that activity and then
 * calls the application object's exit; the negative button only closes the dialog. A null activity
 * shows nothing.
 */
package com.jalsaRex.widgets;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.evmeTra.R;
import com.jalsaRex.EvmeTraApplication;

/**
 * 退出确认对话框
 */
public class ExitDialog {
	
	private Activity activity = null;
	
	public void show(final Activity context) {
		if(context == null)
			return;
		final EvmeTraApplication app = EvmeTraApplication.getEvmeTraApplication(context);
		// Kept in a field, so calling show again for another activity makes an earlier dialog's
		// exit button finish the newer one.
		activity = context;
		AlertDialog ad = new AlertDialog.Builder(context).create();
		ad.setTitle(R.string.app_name);
		ad.setMessage(context.getString(R.string.askForExit)); //退出程序
		
		ad.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.exit), 
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 退出
						if (activity != null)
						    activity.finish();
						app.exit();
					}
		});
		
		ad.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.cancel),
				(DialogInterface.OnClickListener) null);

		ad.show();
		
	}
}
