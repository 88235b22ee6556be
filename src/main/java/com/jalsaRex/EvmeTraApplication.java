/*
 * Application subclass that sets up logging, the toast helper and the update service at start,
 * then installs a controller manager. That manager builds each controller on request by matching
 * its class name and passes it this application. On shutdown, release() saves account,
 * configuration and condition data through the data controller. It also stops the picture-send
 * notification and releases the update and capture controllers. deleteController lets callers drop
 * controllers by class.
 */
package com.jalsaRex;

import android.annotation.SuppressLint;
import android.content.Context;

import com.evmeTra.R;
import com.lib.Logger;
import com.lib.framework_controller.ControllerManager;
import com.lib.framework_controller.MainApplication;
import com.lib.framework_controller.controller.Controller;
import com.lib.service.UpdateService;
import com.jalsaRex.Controllers.BindControllor;
import com.jalsaRex.Controllers.CaptureDataController;
import com.jalsaRex.Controllers.DataController;
import com.jalsaRex.Controllers.FunctionController;
import com.jalsaRex.Controllers.InitController;
import com.jalsaRex.Controllers.LoginController;
import com.jalsaRex.Controllers.RegistController;
import com.jalsaRex.Controllers.UpdateController;
import com.jalsaRex.Toolkit.PicSendNotifaction;
import com.jalsaRex.Toolkit.ToastUtil;

@SuppressLint("NewApi")
public class EvmeTraApplication extends MainApplication {

	public boolean isStarted = false;

	/**
	 * 获取应用单例
	 * 
	 * @param context
	 * @return
	 */
	public static MainApplication getInstance(Context context) {
		// Delegates to getEvmeTraApplication, so a null context gives null rather than an
		// exception.
		return getEvmeTraApplication(context);
	}

	public static final boolean enableSrcPicture = false;

	@Override
	public void onCreate() {
		super.onCreate();
		// enableTestCode and controllers are inherited fields; enableTestCode is set here only
		// after the base onCreate has run.
		enableTestCode = false;
		Logger.setEnable(true);
		ToastUtil.init(this);
		// The update service is given the app name and icon resources.
		UpdateService.init(this, getString(R.string.app_name), R.drawable.icon);
		// Building the manager comes last, after the helpers above are initialised.
		this.createControllerManager();

	}

	public static EvmeTraApplication getEvmeTraApplication(Context context) {
		if (context == null)
			return null;
		// Throws ClassCastException if the application context is not a EvmeTraApplication.
		return (EvmeTraApplication) context.getApplicationContext();
	}

	@Override
	protected void release() {
		// Order matters: temporary data is cleared only at the end, after account, configuration
		// and condition have been saved and the capture controller released.
		UpdateController uc = (UpdateController) controllers
				.getController(UpdateController.class);
		uc.release();
		PicSendNotifaction.stop(this);
		DataController dc = (DataController) controllers
				.getController(DataController.class);
		dc.saveAccount();
		dc.saveConfigure(false);
		dc.saveCondition();
		CaptureDataController captrueContrue = (CaptureDataController) controllers
				.getController(CaptureDataController.class);
		captrueContrue.release();
		dc.clearTmpData();
	}

	/**
	 * 删除指定的controller实例
	 * 
	 * @param className
	 *            多个请使用,间隔
	 */
	@SuppressWarnings("rawtypes")
	public void deleteController(Class<?>... className) {
		// A null array is ignored, and null entries are skipped. For example,
		// deleteController(A.class, null) deletes only A.
		if (className != null) {
			for (Class c : className) {
				if (c != null) {
					controllers.deleteController(c);
				}
			}
			// Requests garbage collection once after all deletions, even when every entry was
			// null.
			System.gc();
		}
	}

	/**
	 * 创建Controller管理器
	 */
	@Override
	protected void createControllerManager() {
		// Builds the manager only once, so repeated calls keep the existing manager and its
		// controllers.
		if (controllers == null) {
			controllers = new ControllerManager() {
				/**
				 * 创建对应Controller
				 */
				@Override
				protected Controller createController(Class<?> controllerClass,
						String name) {
					// Matching uses the name string compared with each controller's fully
					// qualified class name. For example, "com.jalsaRex.Controllers.DataController"
					// yields a new DataController. A null or unmatched name returns null.
					Controller result = null;
					if (name != null) {
						if (name.equals(RegistController.class.getName())) {
							result = new RegistController(
									EvmeTraApplication.this);
						} else if (name
								.equals(InitController.class.getName())) {
							result = new InitController(
									EvmeTraApplication.this);
						} else if (name.equals(LoginController.class.getName())) {
							result = new LoginController(
									EvmeTraApplication.this);
						} else if (name.equals(BindControllor.class.getName())) {
							result = new BindControllor(
									EvmeTraApplication.this);
						} else if (name.equals(DataController.class.getName())) {
							result = new DataController(
									EvmeTraApplication.this);
						} else if (name.equals(CaptureDataController.class
								.getName())) {
							result = new CaptureDataController(
									EvmeTraApplication.this);
						} else if (name.equals(UpdateController.class.getName())) {
							result = new UpdateController(
									EvmeTraApplication.this);
						} else if (name.equals(FunctionController.class
								.getName())) {
							result = new FunctionController(
									EvmeTraApplication.this);
						}
					}
					return result;
				}
			};
		}
	}

}
