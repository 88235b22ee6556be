/*
 * Runs application start-up: initApplication builds the main controllers on a background thread.
 * Then, on the UI thread, it starts the picture-send notifier and reports through excuteFinished
 * whether the login screen or the main screen should show.
 */
package com.jalsaRex.Controllers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;

import com.lib.framework_controller.Data.ExcuteResult;
import com.lib.framework_controller.controller.Controller;
import com.jalsaRex.EvmeTraApplication;
import com.jalsaRex.Toolkit.PicSendNotifaction;

@SuppressLint("NewApi")
public class InitController extends Controller {

	public InitController(Context context) {
		super(context);
		// init runs inside the constructor, so an override runs before the subclass's own field
		// initializers.
		init();
	}

	protected void init() {
	}

	@Override
	public void release() {
	}

	@Override
	public void cancelOperation() {
	}

	public void initApplication() {
		AsyncTask<Void, Integer, Void> at = new AsyncTask<Void, Integer, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				// 在后台线程中预先创建各控制器
				app.controllers.getController(DataController.class);
				// Requesting these controllers here happens off the UI thread, before the
				// UI-thread code below asks for DataController again.
				app.controllers.getController(UpdateController.class);
				app.controllers.getController(CaptureDataController.class);
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				PicSendNotifaction.start(EvmeTraApplication
						.getEvmeTraApplication(app));
				DataController dc = (DataController) app.controllers
						.getController(DataController.class);
				String name = dc.account.userName;
				String password = dc.account.getPassword(false);
				ExcuteResult r;
				// A missing name or password always leads to the login screen; with both present,
				// autoLogin chooses the main screen. For example, name "u" with an empty password
				// shows login.
				if (name == null || name.length() == 0 || password == null
						|| password.length() == 0) {
					r = new ExcuteResult(OperationCodes.InitController.optCode_showLoginWnd);
				} else {
					if (dc.systemCfg.autoLogin) {
						r = new ExcuteResult(OperationCodes.InitController.optCode_showMainWnd);
					} else {
						r = new ExcuteResult(OperationCodes.InitController.optCode_showLoginWnd);
					}
				}
				excuteFinished(r);
				super.onPostExecute(result);
			}

			@Override
			protected void onProgressUpdate(Integer... values) {
				super.onProgressUpdate(values);
			}
		};
		at.execute((Void[]) null);
	}

}
