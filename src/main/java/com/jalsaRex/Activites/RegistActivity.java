/*
 * Collects registration details, validates them locally and hands them to the application-wide
 * RegistController, while a CheckCodeWidget shows a check code fetched through Protocal_CheckCode.
 * init wires the buttons, registers controlListener with the controller and requests a code; every
 * widget refresh calls downloadCheckCode, whose callbacks fill the widget or mark it failed. When
 * the controller reports code_regFailed, the listener refreshes the code so the user gets a new
 * one. The widget's code, typed text and loading state go into the saved-state bundle and are
 * restored on recreation, and onDestroy unregisters the listener. Back, by key or button, opens
 * LoginActivity and closes this screen.
 */
package com.jalsaRex.Activites;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.evmeTra.R;
import com.lib.Data.CheckCode;
import com.lib.framework_controller.Data.ExcuteResult;
import com.lib.framework_controller.controller.ControlListener;
import com.lib.toolkit.InputMethodToolkit;
import com.lib.widgets.CheckCodeWidget;
import com.lib.widgets.MyCheckBox;
import com.mobclick.android.MobclickAgent;
import com.jalsaRex.EvmeTraApplication;
import com.jalsaRex.Controllers.OperationCodes;
import com.jalsaRex.Controllers.RegistController;
import com.jalsaRex.Interfaces.UiInterface;
import com.jalsaRex.conditions.RegistCondition;
import com.jalsaRex.protocals.Protocal_CheckCode;

public class RegistActivity extends Activity implements UiInterface {
	private Button btn_back = null;
	private Button btn_copyRight = null;
	private Button btn_regist = null;
	private CheckCodeWidget checkWidget = null;
	/**
	 * Created on the first refresh and reused afterwards, so its result listener is attached only
	 * once.
	 */
	private Protocal_CheckCode protocal = null;

	/**
	 * Kept in a field so the same instance can be removed in onDestroy; only the failure code
	 * triggers a refresh, and other results are left to the controller.
	 */
	ControlListener controlListener = new ControlListener() {
		public void onExcuteResult(ExcuteResult r) {
			// 注册操作结果返回后刷新验证码
			if (r.optCode == OperationCodes.RegistController.code_regFailed) {
				CheckCodeWidget checkWidget = (CheckCodeWidget) findViewById(R.id.checkItem);
				checkWidget.refreshCheckCode();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.regist);
		init();
		// On recreation the saved widget state is restored instead of fetching afresh; a fresh
		// start asks for a code.
		if (savedInstanceState != null)
			resumeOnRecreate(savedInstanceState);
		else
			checkWidget.refreshCheckCode();

		// 屏蔽输入法
		EditText user = (EditText) findViewById(R.id.userEdit);
		// Clearing focus and hiding the keyboard keeps the soft keyboard from covering the form on
		// entry.
		user.clearFocus();
		InputMethodToolkit.hideInputKeyboard(user);
	}

	private void init() {
		btn_back = (Button) findViewById(R.id.backbtn);
		btn_copyRight = (Button) findViewById(R.id.copyRightBtn);
		btn_regist = (Button) findViewById(R.id.registBtn);
		checkWidget = (CheckCodeWidget) findViewById(R.id.checkItem);
		// Wraps the button's existing text in an underline tag so it reads as a link.
		btn_copyRight.setText(Html
				.fromHtml("<u>" + btn_copyRight.getText().toString() + "</u>"));
		// The widget delegates fetching to this listener, so every refresh ends in
		// downloadCheckCode.
		checkWidget.setActionListener(new CheckCodeWidget.ActionListener() {
			public void onRefresh() {
				downloadCheckCode();
			}
		});

		View.OnClickListener cl = new View.OnClickListener() {
			public void onClick(View v) {
				int id = v.getId();
				if (id == R.id.backbtn)
					showLoginActivit();
				else if (id == R.id.copyRightBtn)
					WebDescActivity.show(
							RegistActivity.this,
							RegistActivity.this.getString(R.string.copyright),
							"", "http://www.app-vendor.example/ad/geren/right.html",
							false);
				else if (id == R.id.registBtn)
					regist();
			}
		};
		btn_back.setOnClickListener(cl);
		btn_copyRight.setOnClickListener(cl);
		btn_regist.setOnClickListener(cl);
		// The controller is shared through the application object; this registration pairs with
		// removeListener in onDestroy, and if it throws it is only logged, so failed registrations
		// would then no longer refresh the code.
		RegistController controlor = (RegistController) EvmeTraApplication
				.getEvmeTraApplication(this).controllers
				.getController(RegistController.class);
		try {
			controlor.addExcuteListener(controlListener);
		} catch (Exception e) {
			e.printStackTrace();
		}

		((CheckCodeWidget) this.findViewById(R.id.checkItem))
				.refreshCheckCode();
	}

	private void downloadCheckCode() {
		if (this.protocal == null) {
			protocal = new Protocal_CheckCode();
			protocal.setOnCheckResultLisener(new Protocal_CheckCode.OnCheckedResultListener() {
				public void OnCheckFaild() {
					checkWidget.setCheckCodeInfo(null, "");
					checkWidget.showFailed();
				}

				public void OnCheckSuccess(CheckCode code) {
					checkWidget.setCheckCodeInfo(code, "");
					checkWidget.showSuccess();
				}
			});
		}
		// Each call starts a new request on the same protocol object; the result arrives through
		// the callbacks set above.
		protocal.excute(this, "qd");
	}

	/**
	 * The back key is consumed and routed to the login screen, matching the back button, instead
	 * of the default finish.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showLoginActivit();
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}

	/**
	 * Finishing after starting LoginActivity removes this screen from the back stack.
	 */
	private void showLoginActivit() {
		Intent inte = new Intent();
		inte.setClass(this, LoginActivity.class);
		this.startActivity(inte);
		this.finish();
	}

	/**
	 * Checks run in a fixed order and stop at the first problem: field rules in
	 * RegistCondition.checkRight, then matching passwords, then a present check code, then the
	 * accepted agreement; only then is the condition sent.
	 */
	private void regist() {
		CheckCode code = checkWidget.getCheckCode();
		RegistCondition condition = new RegistCondition();
		condition.user = ((EditText) findViewById(R.id.userEdit)).getText()
				.toString();
		condition.password = ((EditText) findViewById(R.id.passEdit)).getText()
				.toString();
		condition.email = ((EditText) findViewById(R.id.emailEdit)).getText()
				.toString();
		condition.phoneNumber = ((EditText) findViewById(R.id.phoneEdit))
				.getText().toString();
		condition.realName = ((EditText) findViewById(R.id.nameEdit)).getText()
				.toString();
		condition.checkCode = checkWidget.getInputCode();
		try {
			// The app's own versionCode is attached as a string, so 12 becomes "12"; if the lookup
			// throws, version keeps its default and registration still goes on.
			ApplicationInfo info = this.getApplicationInfo();
			PackageInfo pf = this.getPackageManager().getPackageInfo(
					info.packageName, 0);
			if (pf != null)
				condition.version = Integer.toString(pf.versionCode);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// ------------检测并提交
		if (condition.checkRight(RegistActivity.this)) {
			String password2 = ((EditText) findViewById(R.id.passEdit2))
					.getText().toString();
			// A repeat such as "abc1" against "abc" stops here, before the check code is looked
			// at.
			if (password2 == null || !password2.equals(condition.password)) {
				Toast.makeText(RegistActivity.this,
						this.getString(R.string.twinceInputDifferent),
						Toast.LENGTH_SHORT).show();
				return;
			}
			// Without a check code there is no id for checkCodeId, so the user is told to get one.
			if (code == null)
				Toast.makeText(RegistActivity.this,
						this.getString(R.string.pleaseGetCheckCode),
						Toast.LENGTH_SHORT).show();
			else {
				condition.checkCodeId = code.id;
				MyCheckBox chk = (MyCheckBox) findViewById(R.id.acceptCopyRight);
				if (!chk.isChecked())
					Toast.makeText(RegistActivity.this,
							this.getString(R.string.mustAcceptCopyRight), Toast.LENGTH_SHORT).show();
				else {
					RegistController controlor = (RegistController) EvmeTraApplication
							.getEvmeTraApplication(this).controllers
							.getController(RegistController.class);
					// setCurrentAct comes first so the controller already has this activity when
					// regist runs.
					controlor.setCurrentAct(this);
					controlor.regist(condition);
				}
			}
		} else
			Toast.makeText(this, condition.getErrString(), Toast.LENGTH_LONG)
					.show();
	}

	/**
	 * Widget state is written before the superclass saves its own state.
	 */
	protected void onSaveInstanceState(Bundle outState) {
		saveOnBackgroundKill(outState);
		super.onSaveInstanceState(outState);
	}

	public void initUi(Context context) {
	}

	public void setDefaultUiStyle(Context context) {
	}

	/**
	 * Stores the code id and image path only when a code exists, plus the typed text, its
	 * visibility and whether a download is running; resumeOnRecreate reads the same keys.
	 */
	public void saveOnBackgroundKill(Bundle data) {
		CheckCodeWidget checkWidget = (CheckCodeWidget) this
				.findViewById(R.id.checkItem);
		CheckCode code = checkWidget.getCheckCode();
		if (code != null) {
			data.putString("codeId", code.id);
			data.putString("codePath", code.codeFilePath);
		}
		data.putString("checkText", checkWidget.text.getText().toString());
		data.putInt("checkTextShow", checkWidget.text.getVisibility());
		data.putBoolean("isGettingCode", checkWidget.isRefreshing());
	}

	public void resumeOnRecreate(Bundle data) {
		CheckCodeWidget checkWidget = (CheckCodeWidget) this
				.findViewById(R.id.checkItem);
		// A download cut off by recreation is not resumed, so a new one is started instead of
		// restoring partial state.
		if (data.getBoolean("isGettingCode", false))
			checkWidget.refreshCheckCode();
		else {
			String codeId = data.getString("codeId");
			String codePath = data.getString("codePath");
			String text = data.getString("checkText");
			// With a saved id, a CheckCode is rebuilt from id and path so the earlier code is
			// reused without a new request; without one, only the typed text is put back.
			if (codeId != null) {
				CheckCode code = new CheckCode(codeId, codePath);
				checkWidget.setCheckCodeInfo(code, text);
			} else
				checkWidget.text.setText(text);
			// Visibility is stored as the View constant and applied as saved; a missing key reads
			// as 0, which is View.VISIBLE.
			checkWidget.text.setVisibility(data.getInt("checkTextShow"));
		}
	}

	/**
	 * Removing the listener stops the application-held controller from calling into this destroyed
	 * activity's views.
	 */
	@Override
	protected void onDestroy() {
		RegistController controlor = (RegistController) EvmeTraApplication
				.getEvmeTraApplication(this).controllers
				.getController(RegistController.class);
		controlor.removeListener(this.controlListener);
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this); // U盟页面打点统计
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this); // U盟页面打点统计
	}
}
