/*
 * Runs the account jobs end to end against the back end: log in with a saved account, register
 * with a check code, bind and rebind a phone, log out, exit, and the input checks on each form.
 * Each test starts with setUp, which prepares the device and simulates a fresh process by clearing
 * the app's started flag, its controllers and MainActivity's static notice flags. Helpers launch
 * through Entry, type into fields, find the showing dialog that holds a text, and read the check
 * code from the back end's state file. Tests run in name order because flow3 and bindChecks share
 * the unbound account, and flow4 restores tester01's phone in its finally block.
 */
package com.jalsaRex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.evmeTra.R;
import com.jalsaRex.EvmeTraApplication;
import com.jalsaRex.Host;
import com.jalsaRex.Activites.BindActivity;
import com.jalsaRex.Activites.Entry;
import com.jalsaRex.Activites.LoginActivity;
import com.jalsaRex.Activites.MainActivity;
import com.jalsaRex.Activites.RegistActivity;
import com.jalsaRex.Controllers.BindControllor;
import com.jalsaRex.Controllers.CaptureDataController;
import com.jalsaRex.Controllers.DataController;
import com.jalsaRex.Controllers.FunctionController;
import com.jalsaRex.Controllers.InitController;
import com.jalsaRex.Controllers.LoginController;
import com.jalsaRex.Controllers.RegistController;
import com.jalsaRex.Controllers.UpdateController;
import com.jalsaRex.Toolkit.PicSendNotifaction;
import com.lib.toolkit.StringToolkit;
import com.lib.toolkit.TemporaryFlodersOperator;
import com.lib.widgets.CheckCodeWidget;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

/**
 * Log in, register, bind and change the phone number, log out, exit; the app as joined, with
 * the back-end stand-in. bindChecks runs before flow3_bindPhone (name order): both need
 * nophone01 still unbound, as seeded. The check code is read from the stand-in's state file in
 * -Dstandin.data (default target/standin-data, where stubs/server/start.sh keeps it).
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AccountJobsTest {
	/**
	 * PHONE is the number the back end holds for USER; flow1 and flow4 check against it, and flow4
	 * writes it back.
	 */
	private static final String USER = "tester01", PWD = "test123456", PHONE = "13800000001";

	private EvmeTraApplication app;

	@Before
	public void setUp() throws Exception {
		app = (EvmeTraApplication) RuntimeEnvironment.getApplication();
		Host.prepareDevice();
		// Each test begins as a new launch, so nothing a previous test left in the controllers or
		// statics carries over.
		newProcess();
	}

	// ---------------------------------------------------------------- flows

	@Test
	public void flow1_logInSavesTheAccountAndTheNextLaunchLogsInByItself() throws Exception {
		Activity a = logIn(USER, PWD);
		Host.sendFix();
		// settleUntil runs the looper until the condition holds or 8000 ms pass; the community
		// list arrives only after the fix.
		assertTrue(Host.settleUntil(() -> dc().getCommListData() != null && dc().getCommListData().size() > 0, 8000));
		assertTrue(a.findViewById(R.id.waterFallList).isShown());
		assertTrue(Host.settleUntil(() -> cdc().getUserPicStatus() != null && dc().getChargeList() != null, 8000));
		// The login leads to a notice dialog that shows this text once the notice has loaded.
		assertTrue(Host.settleUntil(() -> dialogWith("六月采集活动") != null, 5000));
		// A successful login stores the user name and password in the "account" preferences, which
		// the next launch reads.
		assertEquals(USER, app.getSharedPreferences("account", 0).getString("userName", null));
		assertEquals(PWD, app.getSharedPreferences("account", 0).getString("password", null));

		// With the controllers dropped and init reset, Entry must reach MainActivity on its own
		// from the stored account, without any typing.
		newProcess();
		a = reach(Robolectric.buildActivity(Entry.class).setup().get(), MainActivity.class);
		assertTrue(Host.settleUntil(() -> cdc().getUserPicStatus() != null, 8000));
		// The phone number is loaded again from the back end for the stored account.
		assertEquals(PHONE, dc().account.phoneNumber);
	}

	/** A second launch in the same process, after init already ran, moves on from the launch screen too. */
	@Test
	public void flow1_aSecondLaunchInTheSameProcessReachesLogin() throws Exception {
		// The first launch sets the app's started state; the second must still move past Entry to
		// the login screen.
		launch();
		launch();
	}

	@Test
	public void flow2_registerWithTheCheckCodeThenLogIn() throws Exception {
		Activity a = launch();
		a.findViewById(R.id.registBtn).performClick();
		a = reach(a, RegistActivity.class);
		CheckCodeWidget check = (CheckCodeWidget) a.findViewById(R.id.checkItem);
		// The check code is fetched from the back end, so the test waits up to 8 s before using
		// it.
		assertTrue(Host.settleUntil(() -> check.getCheckCode() != null, 8000));
		assertNotNull(((BitmapDrawable) check.text.getBackground()).getBitmap());
		// The user name is "u" followed by the last 8 digits of the clock, so every run registers
		// a new name. For example, 1700000012345 % 100000000 = 12345 gives "u00012345" and the
		// phone "13700012345".
		String user = String.format("u%08d", System.currentTimeMillis() % 100000000L);
		fillRegistration(a, user, "secret99&x1", "137" + user.substring(1), codeShown(check.getCheckCode().id));
		// A tap is used rather than performClick because the terms switch reacts to touches only.
		tap(a.findViewById(R.id.acceptCopyRight));
		a.findViewById(R.id.registBtn).performClick();
		// The success dialog repeats the new account and the typed password, and its title is the
		// reg_success string.
		AlertDialog done = waitFor("账号:" + user);
		assertEquals(a.getString(R.string.reg_success), shadowOf(done).getTitle().toString());
		assertTrue(shadowOf(done).getMessage().toString().contains("密码:secret99&x1"));
		// Confirming the dialog logs in with the new account and opens MainActivity.
		done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		reach(a, MainActivity.class);
		assertTrue("logged in with the password typed", Host.settleUntil(() -> cdc().getUserPicStatus() != null && dc().getChargeList() != null, 8000));
		assertEquals(user, dc().account.userName);
	}

	@Test
	public void flow3_bindPhone() throws Exception {
		Activity a = logIn("nophone01", PWD);
		// nophone01 is seeded without a phone, so login shows the notBindPhone prompt; confirming
		// it opens BindActivity.
		shown(a.getString(R.string.notBindPhone)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Activity bind = reach(a, BindActivity.class);
		// "136" plus 8 clock digits gives an 11-digit number that differs between runs.
		String phone = "136" + String.format("%08d", System.currentTimeMillis() % 100000000L);
		type(bind, R.id.phoneEdit, phone);
		type(bind, R.id.phoneEditConfirm, phone);
		bind.findViewById(R.id.bindBtn).performClick();
		// Fetched right after the click, the latest dialog is the one the bind request shows; it
		// must be dismissed by the time the success toast appears.
		Dialog binding = ShadowDialog.getLatestDialog();
		String done = bind.getString(R.string.bindSuccess);
		assertTrue(Host.settleUntil(() -> done.equals(ShadowToast.getTextOfLatestToast()), 5000));
		assertFalse(binding.isShowing());
		reach(bind, MainActivity.class);
		assertTrue(Host.settleUntil(() -> cdc().getUserPicStatus() != null, 8000));
		assertEquals(phone, dc().account.phoneNumber);
	}

	@Test
	public void flow4_changeTheBoundPhone() throws Exception {
		// Same scheme as flow3 with a "135" prefix, so the two tests never bind the same number.
		String phone = "135" + String.format("%08d", System.currentTimeMillis() % 100000000L);
		try {
			Activity a = logIn(USER, PWD);
			((RadioButton) a.findViewById(R.id.radiobtn_charge)).setChecked(true);
			TextView number = (TextView) a.findViewById(R.id.numberText);
			assertEquals(PHONE, number.getText().toString());
			a.findViewById(R.id.btnNumber).performClick();
			shown(a.getString(R.string.askForRebindPhone)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			Activity rebind = reach(a, BindActivity.class);
			assertEquals(PHONE, ((EditText) rebind.findViewById(R.id.sourcePhone)).getText().toString());
			type(rebind, R.id.phoneEdit, phone);
			type(rebind, R.id.phoneEditConfirm, phone);
			rebind.findViewById(R.id.bindBtn).performClick();
			// A successful rebind finishes BindActivity, and MainActivity's number view then shows
			// the new phone.
			assertTrue(Host.settleUntil(rebind::isFinishing, 5000));
			assertEquals(a.getString(R.string.bindSuccess), ShadowToast.getTextOfLatestToast());
			assertEquals(phone, number.getText().toString());
		} finally {
			// tester01 keeps its seeded phone for the other tests
			standIn("http://qd.estate-service.example/webservice/bindaccount_sec.html?uid=" + USER + "&pwd="
					+ StringToolkit.getMD5String(PWD) + "&phone=" + PHONE);
		}
	}

	@Test
	public void flow5_logOutClearsTheAccountAndTheNextLaunchStopsAtLogin() throws Exception {
		Activity a = logIn(USER, PWD);
		// Clicks the options menu item whose id is 1, which here brings up the logout question.
		shadowOf(a).clickMenuItem(1);
		shown(a.getString(R.string.askForLogout)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		a = reach(a, LoginActivity.class);
		assertEquals(USER, ((EditText) a.findViewById(R.id.uerEdit)).getText().toString());
		// Logout keeps the user name in the form and in preferences but stores an empty password,
		// so the next launch stops at login.
		assertEquals("", ((EditText) a.findViewById(R.id.passEdit)).getText().toString());
		assertEquals("", app.getSharedPreferences("account", 0).getString("password", null));

		newProcess();
		reach(Robolectric.buildActivity(Entry.class).setup().get(), LoginActivity.class);
		assertEquals(0, app.getSharedPreferences("account", 0).getString("password", "").length());
	}

	@Test
	public void flow6_exitSavesAndEnds() throws Exception {
		Activity a = logIn(USER, PWD);
		File queue = new File(TemporaryFlodersOperator.mainAppDirInSdCard, "captureInfo.dat");
		File condition = new File(app.getFilesDir(), "searchCondition");
		// The queue file, the search condition file and both preference sets are removed first, so
		// the checks below prove that exit wrote them again.
		queue.delete();
		condition.delete();
		app.getSharedPreferences("account", 0).edit().clear().commit();
		app.getSharedPreferences(DataController.configName, 0).edit().clear().commit();
		// Back on MainActivity asks whether to exit; confirming saves the state, stops the
		// notification service and kills the process.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shown(a.getString(R.string.askForExit)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(Host.settleUntil(() -> ShadowProcess.wasKilled(android.os.Process.myPid()), 5000));
		assertTrue(a.isFinishing());
		assertEquals(USER, app.getSharedPreferences("account", 0).getString("userName", null));
		assertTrue(app.getSharedPreferences(DataController.configName, 0).contains("cityCode"));
		assertTrue(condition.length() > 0);
		assertTrue(queue.length() > 0);
		boolean stopped = false;
		// getNextStoppedService drains the recorded stops one at a time until null; stopped
		// becomes true if any of them targets PicSendNotifaction.
		for (Intent i; (i = shadowOf(app).getNextStoppedService()) != null;)
			stopped |= i.getComponent().getClassName().equals(PicSendNotifaction.class.getName());
		assertTrue(stopped);
	}

	// ---------------------------------------------------------------- checks

	@Test
	public void logInChecks() throws Exception {
		Activity a = launch();
		// With both fields empty, the account check fires first; filling the user name alone moves
		// the toast on to the password check.
		a.findViewById(R.id.btn_homepage_login).performClick();
		assertEquals(a.getString(R.string.pleaseEnterAccount), ShadowToast.getTextOfLatestToast());
		type(a, R.id.uerEdit, USER);
		a.findViewById(R.id.btn_homepage_login).performClick();
		assertEquals(a.getString(R.string.pleaseEnterLandPassword), ShadowToast.getTextOfLatestToast());

		type(a, R.id.passEdit, "wrong1");
		a.findViewById(R.id.btn_homepage_login).performClick();
		// The login click starts MainActivity before the reply arrives; the failure dialog then
		// sends the app back to LoginActivity.
		Activity main = Host.next();
		AlertDialog failed = waitFor(a.getString(R.string.longinFailed) + ": 用户名或密码错误");
		failed.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		a = reach(main, LoginActivity.class);

		// a client older than the server's minimum (installed versionName 0.9)
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "0.9";
		type(a, R.id.uerEdit, USER);
		type(a, R.id.passEdit, PWD);
		a.findViewById(R.id.btn_homepage_login).performClick();
		main = Host.next();
		AlertDialog old = waitFor(a.getString(R.string.longinFailed) + ": " + a.getString(R.string.mustToDownloadLastestVersion));
		old.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Accepting that dialog kills the process, finishes MainActivity and starts a VIEW intent
		// for the download.
		assertTrue(Host.settleUntil(() -> ShadowProcess.wasKilled(android.os.Process.myPid()), 5000));
		assertTrue(main.isFinishing());
		assertEquals(Intent.ACTION_VIEW, shadowOf(app).getNextStartedActivity().getAction());
	}

	@Test
	public void registerChecks() throws Exception {
		Activity a = launch();
		a.findViewById(R.id.registBtn).performClick();
		a = reach(a, RegistActivity.class);
		CheckCodeWidget check = (CheckCodeWidget) a.findViewById(R.id.checkItem);
		assertTrue(Host.settleUntil(() -> check.getCheckCode() != null, 8000));
		// Each row gives the six field values and the name of the string resource for the expected
		// toast. Each row fills one more field than the row before it, so every check is reached
		// only after the earlier ones pass.
		String[][] steps = { { "", "", "", "", "", "", "pleaseEnterUserName" }, { "abc", "", "", "", "", "", "reg_wrong_username" },
				{ "newbie", "", "", "", "", "", "pleaseEnterPassword" }, { "newbie", "12345", "", "", "", "", "reg_wrong_password" },
				{ "newbie", "123456", "", "", "", "", "pleaseEnterRealName" }, { "newbie", "123456", "钱", "", "", "", "pleaseEnterPhoneNumber" },
				{ "newbie", "123456", "钱", "1370000", "", "", "reg_wrong_phoneNumber" },
				{ "newbie", "123456", "钱", "13700000000", "", "", "reg_wrong_email" },
				{ "newbie", "123456", "钱", "13700000000", "q@mail.example", "", "pleaseEnterCheckCode" } };
		for (String[] s : steps) {
			type(a, R.id.userEdit, s[0]);
			type(a, R.id.passEdit, s[1]);
			type(a, R.id.nameEdit, s[2]);
			type(a, R.id.phoneEdit, s[3]);
			type(a, R.id.emailEdit, s[4]);
			type(a, R.id.inputEdit, s[5]);
			a.findViewById(R.id.registBtn).performClick();
			// The resource name is passed as the assertion message, so a failure names the step
			// that broke.
			assertEquals(s[6], a.getString(a.getResources().getIdentifier(s[6], "string", a.getPackageName())), ShadowToast.getTextOfLatestToast());
		}
		String code = codeShown(check.getCheckCode().id);
		// A wrong code is the shown one plus 1, wrapped at 10000 and padded to 4 digits: "0420"
		// becomes "0421" and "9999" becomes "0000". The code must be decimal for parseInt.
		String wrong = String.format("%04d", (Integer.parseInt(code) + 1) % 10000);
		fillRegistration(a, "newbie", "123456", "13700000000", wrong);
		// fillRegistration typed the same password twice; changing the second entry triggers the
		// mismatch check ahead of the code.
		type(a, R.id.passEdit2, "1234567");
		a.findViewById(R.id.registBtn).performClick();
		assertEquals(a.getString(R.string.twinceInputDifferent), ShadowToast.getTextOfLatestToast());
		type(a, R.id.passEdit2, "123456");
		// Refresh drops the current code, so an immediate register stops at pleaseGetCheckCode
		// until a new one arrives.
		a.findViewById(R.id.refreshBtn).performClick();
		a.findViewById(R.id.registBtn).performClick();
		assertEquals(a.getString(R.string.pleaseGetCheckCode), ShadowToast.getTextOfLatestToast());
		assertTrue(Host.settleUntil(() -> check.getCheckCode() != null, 8000));
		String id = check.getCheckCode().id;
		// The new code has a new id, and the wrong value is derived from it.
		type(a, R.id.inputEdit, String.format("%04d", (Integer.parseInt(codeShown(id)) + 1) % 10000));
		a.findViewById(R.id.registBtn).performClick();
		// Until the terms are accepted, register stops before sending; after one tap the request
		// goes out with the wrong code.
		assertEquals(a.getString(R.string.mustAcceptCopyRight), ShadowToast.getTextOfLatestToast());
		tap(a.findViewById(R.id.acceptCopyRight));
		a.findViewById(R.id.registBtn).performClick();
		AlertDialog failed = waitFor("验证码错误");
		assertEquals(a.getString(R.string.reg_failed), shadowOf(failed).getTitle().toString());
		// After the rejection the widget fetches a fresh code whose id differs from the rejected
		// one.
		assertTrue(Host.settleUntil(() -> check.getCheckCode() != null && !check.getCheckCode().id.equals(id), 8000));
	}

	@Test
	public void bindChecks() throws Exception {
		Activity a = logIn("nophone01", PWD);
		shown(a.getString(R.string.notBindPhone)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		a = reach(a, BindActivity.class);
		// Rows are typed into the phone field and its confirmation, with the name of the string
		// resource for the expected toast.
		String[][] steps = { { "", "", "pleaseEnterPhoneNumber" }, { "1380000", "1380000", "pleaseEnterRightPhoneNumber" },
				{ "13900000011", "", "differentPhoneInput" }, { "13900000011", "13900000012", "differentPhoneInput" } };
		for (String[] s : steps) {
			type(a, R.id.phoneEdit, s[0]);
			type(a, R.id.phoneEditConfirm, s[1]);
			a.findViewById(R.id.bindBtn).performClick();
			assertEquals(s[2], a.getString(a.getResources().getIdentifier(s[2], "string", a.getPackageName())), ShadowToast.getTextOfLatestToast());
		}
		// With a valid, matching pair typed, one tap on the terms switch leaves them not accepted;
		// bind stops at that check and the button stays enabled.
		type(a, R.id.phoneEditConfirm, "13900000011");
		tap(a.findViewById(R.id.acceptCopyRight));
		a.findViewById(R.id.bindBtn).performClick();
		assertEquals(a.getString(R.string.mustAcceptCopyRight), ShadowToast.getTextOfLatestToast());
		assertTrue(a.findViewById(R.id.bindBtn).isEnabled());
	}

	// ---------------------------------------------------------------- host's part and helpers

	/**
	 * A launch in a new process: init runs again, the controllers reload what the app stored, and
	 * MainActivity's static notice flags start unset.
	 */
	private void newProcess() throws Exception {
		// Clearing isStarted makes Entry run init again, and deleting the controllers makes them
		// reload from stored data when next requested.
		app.isStarted = false;
		app.deleteController(InitController.class, LoginController.class, RegistController.class, BindControllor.class,
				DataController.class, CaptureDataController.class, UpdateController.class, FunctionController.class);
		// These statics belong to the class, so they are set on a null instance and would
		// otherwise keep their values from the last test.
		for (String name : new String[] { "isNoticeShowned", "isGettingNotice" }) {
			Field f = MainActivity.class.getDeclaredField(name);
			f.setAccessible(true);
			f.setBoolean(null, false);
		}
	}

	/** Follows the activities the app starts until one of class c is reached. */
	private static Activity reach(Activity a, Class<? extends Activity> c) {
		// Follows in 300 ms steps until an activity of class c appears or 8000 ms of wall-clock
		// time pass; the assertion message shows where it stopped.
		for (long end = System.currentTimeMillis() + 8000; !c.isInstance(a) && System.currentTimeMillis() < end;)
			a = Host.follow(a, 300);
		assertTrue(String.valueOf(a), c.isInstance(a));
		return a;
	}

	private static Activity launch() {
		return reach(Robolectric.buildActivity(Entry.class).setup().get(), LoginActivity.class);
	}

	/** Types the account on the login screen and presses login; returns MainActivity once the reply is in. */
	private Activity logIn(String user, String pwd) {
		Activity a = launch();
		type(a, R.id.uerEdit, user);
		type(a, R.id.passEdit, pwd);
		a.findViewById(R.id.btn_homepage_login).performClick();
		// Host.next returns MainActivity as soon as it starts, before the login reply. The wait on
		// isLogin then covers the request, and 300 ms more lets listeners act on the reply.
		a = Host.next();
		assertTrue(a instanceof MainActivity);
		LoginController lc = (LoginController) app.controllers.getController(LoginController.class);
		assertTrue(Host.settleUntil(() -> !lc.isLogin(), 8000));
		Host.settle(300);
		return a;
	}

	private DataController dc() {
		return (DataController) app.controllers.getController(DataController.class);
	}

	private CaptureDataController cdc() {
		return (CaptureDataController) app.controllers.getController(CaptureDataController.class);
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static void fillRegistration(Activity a, String user, String pwd, String phone, String code) {
		type(a, R.id.userEdit, user);
		type(a, R.id.passEdit, pwd);
		type(a, R.id.passEdit2, pwd);
		type(a, R.id.nameEdit, "赵新");
		type(a, R.id.phoneEdit, phone);
		type(a, R.id.emailEdit, user + "@mail.example");
		type(a, R.id.inputEdit, code);
	}

	/** A finger tap (the terms switch reacts to touches only). */
	private static void tap(View v) {
		long t = SystemClock.uptimeMillis();
		// A DOWN and an UP at (5,5) with the same timestamp, delivered straight to the view.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, 5, 0));
	}

	/**
	 * The showing dialog with the text on it, or null. Dialogs of finished activities are skipped:
	 * on a device their windows are gone (MainActivity's login listener outlives it).
	 */
	private static Dialog dialogWith(String text) {
		Dialog found = null;
		// Every matching dialog is scanned and the last match is kept, so a later dialog with the
		// same text wins.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			Context c = d.getContext();
			// A dialog's context may wrap its activity, so base contexts are unwrapped until an
			// Activity or a non-wrapper is reached.
			while (!(c instanceof Activity) && c instanceof ContextWrapper)
				c = ((ContextWrapper) c).getBaseContext();
			if (d.isShowing() && !(c instanceof Activity && ((Activity) c).isFinishing()) && contains(d.getWindow().getDecorView(), text))
				found = d;
		}
		return found;
	}

	private static AlertDialog shown(String text) {
		return (AlertDialog) dialogWith(text);
	}

	/**
	 * Searches the view and its descendants depth first for a TextView whose text contains the
	 * given text.
	 */
	private static boolean contains(View v, String text) {
		if (v instanceof TextView && ((TextView) v).getText().toString().contains(text))
			return true;
		if (v instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++)
				if (contains(((android.view.ViewGroup) v).getChildAt(i), text))
					return true;
		return false;
	}

	private static AlertDialog waitFor(String text) {
		// shown is called again because the lambda's result is not kept; the dialog is still
		// showing when the wait ends.
		assertTrue(text, Host.settleUntil(() -> shown(text) != null, 5000));
		return shown(text);
	}

	/** The check code the image shows, read as a person reads it: the stand-in notes it in its state file. */
	private static String codeShown(String pinId) throws Exception {
		// Lines in state.txt have the form pin|id|code, so index 2 of the split is the code. A
		// missing id fails with the directory in the message.
		String dir = System.getProperty("standin.data", "target/standin-data");
		for (String line : Files.readAllLines(Paths.get(dir, "state.txt"), StandardCharsets.UTF_8))
			if (line.startsWith("pin|" + pinId + "|"))
				return line.split("\\|")[2];
		throw new AssertionError("no check code " + pinId + " in " + dir);
	}

	private static void standIn(String url) throws Exception {
		// The whole reply is read so that the request completes; its content is ignored.
		try (InputStream in = new URL(url).openStream()) {
			in.readAllBytes();
		}
	}
}
