/*
 * Runs each task of the system tab, and the main menu's clear cache, end to end in the app under
 * Robolectric against the live back end, then checks both the screens and what the server
 * recorded. login and systemTab bring every test to the main screen in one way: Entry, then the
 * login screen reached through open, then a GPS fix and a wait for the community list. open
 * watches the application's queue of started activities and builds the wanted one itself, so each
 * action in a test is followed by open or a settle call that lets answers arrive. Server effects
 * are checked by reading its state file through standIn or by fetching its URLs, and settleDown
 * leaves time after each test.
 */
package com.jalsaRex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.evmeTra.R;
import com.jalsaRex.EvmeTraApplication;
import com.jalsaRex.Controllers.CaptureDataController;
import com.jalsaRex.Controllers.DataController;
import com.jalsaRex.Host;
import com.jalsaRex.Activites.CaptureActivity;
import com.jalsaRex.Activites.Entry;
import com.jalsaRex.Activites.FeedBackActivity;
import com.jalsaRex.Activites.LoginActivity;
import com.jalsaRex.Activites.MainActivity;
import com.jalsaRex.Activites.PicSendTypeActivity;
import com.jalsaRex.Activites.RecommendActivity;
import com.jalsaRex.Activites.WebDescActivity;
import com.jalsaRex.Controllers.UpdateController;
import com.lib.activities.UpdateActivity;
import com.lib.service.UpdateService;
import com.lib.toolkit.TemporaryFlodersOperator;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The system tab's tasks (feedback, send type, picture size, city list, update,
 * help, website, dial, related apps) and the main menu's clear cache, each run from its start in the
 * joined app against the back-end stand-in. The stand-in's state file is read from
 * -Dstandin.data (default target/standin-data, where stubs/server/start.sh keeps it).
 */
@RunWith(RobolectricTestRunner.class)
public class SystemJobsTest {

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	private static String str(int id) {
		return app().getString(id);
	}

	/** Settles until the app asks for an activity of class c, then creates it as the system would. */
	private static <T extends Activity> ActivityController<T> open(Class<T> c, long ms) {
		// A one-element array lets the lambda record the matching intent, since a captured local
		// cannot be reassigned.
		Intent[] found = { null };
		assertTrue("the app opens " + c.getSimpleName(), Host.settleUntil(() -> {
			Intent i;
			// Each poll drains the started-activity queue, so intents for other classes are
			// consumed and dropped and a later open will not see them.
			while ((i = shadowOf(app()).getNextStartedActivity()) != null)
				if (i.getComponent() != null && i.getComponent().getClassName().equals(c.getName())) {
					found[0] = i;
					return true;
				}
			return false;
		}, ms));
		// The activity is built from the found intent so its extras reach it, and setup takes it
		// through its start-up lifecycle.
		return Robolectric.buildActivity(c, found[0]).setup();
	}

	/** Launches Entry and logs in as tester01 on the login screen; the GPS reports the fix and the communities near it are listed. */
	private static ActivityController<MainActivity> login() {
		Host.prepareDevice();
		// Entry's controller is not kept; the login screen is taken from the intent Entry's start
		// leads to.
		Robolectric.buildActivity(Entry.class).setup();
		LoginActivity login = open(LoginActivity.class, 5000).get();
		((EditText) login.findViewById(R.id.uerEdit)).setText("tester01");
		((EditText) login.findViewById(R.id.passEdit)).setText("test123456");
		login.findViewById(R.id.btn_homepage_login).performClick();
		ActivityController<MainActivity> main = open(MainActivity.class, 5000);
		// The fix is sent once MainActivity exists; the wait then requires at least one shown
		// title in waterFallList within 10000.
		Host.sendFix();
		List<TextView> titles = new ArrayList<TextView>();
		assertTrue("communities listed", Host.settleUntil(() -> {
			collect(main.get().findViewById(R.id.waterFallList), R.id.titleText, titles);
			return !titles.isEmpty();
		}, 10000));
		// A further 500 lets work still running after the first titles appear finish before the
		// test acts.
		Host.settle(500);
		return main;
	}

	/** Lets the app's last answers arrive within the test that caused them. */
	@After
	public void settleDown() {
		Host.settle(1000);
	}

	/** Logged in, on the system tab. */
	private static ActivityController<MainActivity> systemTab() {
		ActivityController<MainActivity> main = login();
		((RadioButton) main.get().findViewById(R.id.radiobtn_system)).performClick();
		Host.settle(200);
		return main;
	}

	/** On the main tab, taps the first community listed near the fix; returns its name. */
	private static String openFirstCommunity(MainActivity main) {
		((RadioButton) main.findViewById(R.id.radiobtn_capture)).performClick();
		// Switching to the capture tab first lets the helper run from the system tab as well.
		Host.settle(300);
		List<TextView> titles = new ArrayList<TextView>();
		collect(main.findViewById(R.id.waterFallList), R.id.titleText, titles);
		// The title TextView need not be clickable itself; walking up its parents reaches the
		// first view with a click listener, which is the one tapped.
		View item = titles.get(0);
		while (!item.hasOnClickListeners())
			item = (View) item.getParent();
		item.performClick();
		Host.settle(300);
		// Only the first line of the title is the name, e.g. a title of "A\nB" gives "A".
		return titles.get(0).getText().toString().split("\n")[0];
	}

	private static void collect(View v, int id, List<TextView> into) {
		// Depth-first over the tree, collecting every shown view with the id in child order; a
		// match is assumed to be a TextView, or the cast throws.
		if (v.getId() == id && v.isShown())
			into.add((TextView) v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), id, into);
	}

	/** The detail page's capture button, and the camera answering with a 1200x1600 photo. */
	private static ActivityController<CaptureActivity> photograph(MainActivity main) throws Exception {
		main.findViewById(R.id.captureBtn).performClick();
		ActivityController<CaptureActivity> cc = open(CaptureActivity.class, 3000);
		// CaptureActivity asks for the camera with startActivityForResult; the shadow hands back
		// that request instead of launching anything.
		ShadowActivity.IntentForResult cam = shadowOf(cc.get()).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, cam.intent.getAction());
		// A single-colour 1200x1600 JPEG is written to the path the app passed in EXTRA_OUTPUT, as
		// a camera would write its photo.
		BufferedImage photo = new BufferedImage(1200, 1600, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = photo.createGraphics();
		g.setColor(new Color(90, 140, 200));
		g.fillRect(0, 0, 1200, 1600);
		g.dispose();
		Uri out = cam.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		ImageIO.write(photo, "jpg", new File(out.getPath()));
		// The file must be written before RESULT_OK is delivered, since the capture screen goes on
		// as if the photo had just been taken.
		shadowOf(cc.get()).receiveResult(cam.intent, Activity.RESULT_OK, null);
		return cc;
	}

	private static String toastAfter(String before, long ms) {
		// Waits until the latest toast differs from before; on timeout the latest toast is still
		// returned, so the caller's assertEquals shows what appeared.
		Host.settleUntil(() -> {
			String t = ShadowToast.getTextOfLatestToast();
			return t != null && !t.equals(before);
		}, ms);
		return ShadowToast.getTextOfLatestToast();
	}

	/** The stand-in's records of a kind, from its state file. */
	private static List<String[]> standIn(String kind) throws Exception {
		// The standin.data property names the folder, default target/standin-data, and the records
		// are lines of state.txt.
		Path state = Paths.get(System.getProperty("standin.data", "target/standin-data"), "state.txt");
		assertTrue("stand-in state at " + state.toAbsolutePath() + " (set -Dstandin.data)", Files.isRegularFile(state));
		List<String[]> out = new ArrayList<String[]>();
		// Each record is one line of fields separated by |, the kind first; the limit -1 keeps
		// trailing empty fields, so indexes such as f[6] stay in place when a last field is empty.
		for (String line : Files.readAllLines(state, StandardCharsets.UTF_8))
			if (line.startsWith(kind + "|"))
				out.add(line.split("\\|", -1));
		return out;
	}

	private static byte[] fetch(String url) throws Exception {
		// transferTo copies to the end of the stream, and the try closes the stream on success and
		// on failure.
		try (InputStream in = new URL(url).openStream()) {
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			in.transferTo(bo);
			return bo.toByteArray();
		}
	}

	private static String digits(CharSequence s) {
		// Keeps only digits, so a button label and a tel number written with spaces or dashes
		// compare equal, e.g. "400-123 4567" becomes "4001234567".
		return s.toString().replaceAll("\\D", "");
	}

	private static void tap(View v) {
		// A down event and an up event 50 ms later, at the view's centre, go through the view's
		// touch handling as a finger press would, rather than through performClick.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, v.getWidth() / 2f, v.getHeight() / 2f, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, v.getWidth() / 2f, v.getHeight() / 2f, 0));
	}

	// ------------------------------------------------------------------ app feedback

	@Test
	public void appFeedbackIsStoredByTheServer() throws Exception {
		MainActivity main = systemTab().get();
		main.findViewById(R.id.feedbackBtn).performClick();
		FeedBackActivity fb = open(FeedBackActivity.class, 2000).get();
		// nanoTime makes the text unique, so the check below cannot match feedback left by an
		// earlier run.
		String text = "拍照后无法返回 " + System.nanoTime();
		((EditText) fb.findViewById(R.id.inputText)).setText(text);
		fb.findViewById(R.id.commitBtn).performClick();
		// Waits until the latest dialog is no longer a ProgressDialog, then expects it to carry
		// the success text followed by !.
		assertTrue(Host.settleUntil(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog), 8000));
		assertEquals(str(R.string.feedbackcommsucc) + "!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		boolean held = false;
		// The loop ORs over every record, so one with client in field 2, tester01 in field 3 and
		// this text in field 6 is enough.
		for (String[] f : standIn("feedback"))
			held |= f[2].equals("client") && f[3].equals("tester01") && f[6].equals(text);
		assertTrue("the stand-in holds the feedback", held);
	}

	@Test
	public void feedbackChecks() {
		MainActivity main = systemTab().get();
		main.findViewById(R.id.feedbackBtn).performClick();
		FeedBackActivity fb = open(FeedBackActivity.class, 2000).get();
		// An empty text is rejected with a toast before anything is sent.
		fb.findViewById(R.id.commitBtn).performClick();
		assertEquals(str(R.string.pleaseEnterCommitText), ShadowToast.getTextOfLatestToast());
		((EditText) fb.findViewById(R.id.inputText)).setText("第一条");
		// Two commits in a row: the second, made before the first can settle, is refused with the
		// systemHasOhterFeedback toast.
		fb.findViewById(R.id.commitBtn).performClick();
		fb.findViewById(R.id.commitBtn).performClick();
		assertEquals(str(R.string.systemHasOhterFeedback), ShadowToast.getTextOfLatestToast());
	}

	// ------------------------------------------------------------------ community feedback

	@Test
	public void communityFeedbackIsSentWithItsCodeAndName() throws Exception {
		// login rather than systemTab, because this feedback is sent from a community's page.
		MainActivity main = login().get();
		String name = openFirstCommunity(main);
		main.findViewById(R.id.feedbackBtn).performClick();
		FeedBackActivity fb = open(FeedBackActivity.class, 2000).get();
		assertEquals(name + " " + str(R.string.findcommerr), ((TextView) fb.findViewById(R.id.title)).getText().toString());
		String text = "小区地址有误 " + System.nanoTime();
		((EditText) fb.findViewById(R.id.inputText)).setText(text);
		fb.findViewById(R.id.commitBtn).performClick();
		assertTrue(Host.settleUntil(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog), 8000));
		assertEquals(name + str(R.string.feedbackcommsucc) + "!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// The community's code comes from the ha record with city qd and this name in field 7; if
		// none matches, code stays null and no feedback record can pass.
		String code = null;
		for (String[] h : standIn("ha"))
			if (h[2].equals("qd") && h[7].equals(name))
				code = h[1];
		boolean held = false;
		for (String[] f : standIn("feedback"))
			held |= f[2].equals("ha") && f[3].equals("tester01") && f[4].equals(code) && f[5].equals(name) && f[6].equals(text);
		assertTrue("the stand-in holds the feedback on " + code + " " + name, held);
	}

	// ------------------------------------------------------------------ send type

	@Test
	public void sendTypeQueueIsSavedAndTheNextPhotoIsQueued() throws Exception {
		ActivityController<MainActivity> mc = systemTab();
		MainActivity main = mc.get();
		main.findViewById(R.id.sendOptionBtn).performClick();
		ActivityController<PicSendTypeActivity> pc = open(PicSendTypeActivity.class, 2000);
		PicSendTypeActivity pst = pc.get();
		// Choosing the add-to-wait option must show only its own check mark.
		pst.findViewById(R.id.addToWaitBtn).performClick();
		assertEquals(View.VISIBLE, pst.findViewById(R.id.addToWaitCheck).getVisibility());
		assertEquals(View.GONE, pst.findViewById(R.id.userSelectCheck).getVisibility());
		assertEquals(View.GONE, pst.findViewById(R.id.sendNowCheck).getVisibility());
		pst.findViewById(R.id.backbtn).performClick();
		assertTrue(pst.isFinishing());
		// The send type screen is torn down and the main screen resumed, as after going back; 2 is
		// the value the add-to-wait choice is saved as.
		pc.pause().stop().destroy();
		mc.resume();
		SharedPreferences cfg = app().getSharedPreferences("configure", Context.MODE_PRIVATE);
		assertTrue("saved", Host.settleUntil(() -> cfg.getInt("picSendType", -1) == 2, 3000));
		assertEquals(str(R.string.addToWait), ((TextView) main.findViewById(R.id.sendTypeText)).getText().toString());
		String name = openFirstCommunity(main);
		CaptureActivity capture = photograph(main).get();
		// With add-to-wait saved, the capture screen finishes by itself without asking how to
		// send, and the saved toast names the picture's community.
		assertTrue("queued without asking", Host.settleUntil(capture::isFinishing, 8000));
		String toast = ShadowToast.getTextOfLatestToast();
		assertTrue(toast, toast.startsWith(str(R.string.picture) + " " + name) && toast.endsWith(str(R.string.saved)));
		// The default of true makes a missing sendNow extra fail, so the result must say false
		// explicitly.
		assertFalse(shadowOf(capture).getResultIntent().getBooleanExtra("sendNow", true));
	}

	// ------------------------------------------------------------------ picture size

	@Test
	public void pictureSizeBigIsSavedAndSendsTheOriginal() throws Exception {
		MainActivity main = systemTab().get();
		// The size check is toggled with a real touch; 6 is the value the setting must be saved
		// as.
		tap(main.findViewById(R.id.picSizeCheck));
		SharedPreferences cfg = app().getSharedPreferences("configure", Context.MODE_PRIVATE);
		assertTrue("saved", Host.settleUntil(() -> cfg.getInt("picSendSize", -1) == 6, 3000));
		openFirstCommunity(main);
		// The record count before the photo lets the upload be recognised as a record past it.
		int before = standIn("pic").size();
		CaptureActivity capture = photograph(main).get();
		assertTrue(Host.settleUntil(() -> capture.findViewById(R.id.sureBtn).isShown(), 8000));
		capture.findViewById(R.id.sureBtn).performClick();
		List<String[]> pics = new ArrayList<String[]>();
		assertTrue("uploaded", Host.settleUntil(() -> {
			try {
				pics.clear();
				pics.addAll(standIn("pic"));
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
			return pics.size() > before;
		}, 15000));
		// The newest pic record is taken as this upload; field 1 builds the URL of its _o image
		// and field 3 must be the user.
		String[] sent = pics.get(pics.size() - 1);
		assertEquals("tester01", sent[3]);
		BufferedImage got = ImageIO.read(new ByteArrayInputStream(fetch("http://qd.house-data.example/pic/p" + sent[1] + "_o.jpg")));
		assertEquals("the original photo, not the 600x800 copy", 1200, got.getWidth());
		assertEquals(1600, got.getHeight());
	}

	// ------------------------------------------------------------------ city list

	@Test
	public void cityListRefreshShowsTheServersCities() throws Exception {
		MainActivity main = systemTab().get();
		main.findViewById(R.id.cityRefreshBtn).performClick();
		// The first toast appears at once on the click; toastAfter then waits for a different one.
		assertEquals(str(R.string.updattingCityList), ShadowToast.getTextOfLatestToast());
		assertEquals(str(R.string.cityListUpdated), toastAfter(str(R.string.updattingCityList), 8000));
		List<String> expected = new ArrayList<String>();
		// The expected names are every name attribute of the server's city list, in order, and the
		// picker must show exactly those in the same order.
		Matcher m = Pattern.compile("name=\"([^\"]*)\"").matcher(new String(fetch(
				"http://qd.estate-service.example/webservice/citylist_sec.html?matchrand=a0b92382&key=YOUR_API_KEY"), StandardCharsets.UTF_8));
		while (m.find())
			expected.add(m.group(1));
		main.findViewById(R.id.cityViewBtn).performClick();
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(picker.isShowing());
		List<String> shown = new ArrayList<String>();
		for (int i = 0; i < picker.getListView().getAdapter().getCount(); i++)
			shown.add((String) picker.getListView().getAdapter().getItem(i));
		assertEquals(expected, shown);
	}

	@Test
	public void closedMainScreenLeavesNoPageListening() {
		ActivityController<MainActivity> main = systemTab();
		((RadioButton) main.get().findViewById(R.id.radiobtn_charge)).performClick();
		Host.settle(300);
		TextView pics = (TextView) main.get().findViewById(R.id.valuePic);
		// After destroy the views are kept only for checking: the text is cleared and toasts are
		// reset, so any later change would show a page still listening.
		main.pause().stop().destroy();
		pics.setText("");
		ShadowToast.reset();
		EvmeTraApplication ea = EvmeTraApplication.getEvmeTraApplication(app());
		((DataController) ea.controllers.getController(DataController.class)).updateCityList(false, null);
		((CaptureDataController) ea.controllers.getController(CaptureDataController.class)).updatePicUserStatus();
		Host.settle(3000);
		assertNull("no city list toast from the closed system page", ShadowToast.getTextOfLatestToast());
		assertEquals("the closed charge page is not updated", "", pics.getText().toString());
	}

	// ------------------------------------------------------------------ update

	@Test
	public void updateDownloadsThePackageForTheInstaller() throws Exception {
		// Earlier tests' controllers send the stop broadcast when they are finalized; let that
		// happen before this test's download listens for it.
		System.gc();
		System.runFinalization();
		MainActivity main = systemTab().get();
		// The click shows the checkingUpdate toast; the test then waits for a new dialog, compared
		// by identity with the one before.
		main.findViewById(R.id.updateBtn).performClick();
		assertEquals(str(R.string.checkingUpdate), ShadowToast.getTextOfLatestToast());
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(Host.settleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before, 8000));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(str(R.string.autoupdate), shadowOf(ask).getTitle().toString());
		// Accepting the autoupdate dialog must start UpdateService.
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.settle(100);
		Intent start;
		// Drains started services until UpdateService appears; if none does, start ends null and
		// the assertion fails.
		while ((start = shadowOf(app()).getNextStartedService()) != null && !start.getComponent().getClassName().equals(UpdateService.class.getName()))
			;
		assertNotNull("the app starts the update service", start);
		// Robolectric does not run a started service by itself, so the test builds it from the
		// intent and calls startCommand with flags 0 and start id 1.
		Robolectric.buildService(UpdateService.class, start).create().startCommand(0, 1);
		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		// The first notification must be the ongoing progress one using notify_page; the wait then
		// ends when exactly one notification remains and it is no longer ongoing.
		Notification progress = shadowOf(nm).getAllNotifications().get(0);
		assertTrue((progress.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		assertEquals(R.layout.notify_page, progress.contentView.getLayoutId());
		assertTrue(Host.settleUntil(() -> {
			List<Notification> all = shadowOf(nm).getAllNotifications();
			return all.size() == 1 && (all.get(0).flags & Notification.FLAG_ONGOING_EVENT) == 0;
		}, 8000));
		Notification done = shadowOf(nm).getAllNotifications().get(0);
		Intent tap = shadowOf(done.contentIntent).getSavedIntent();
		String path = tap.getStringExtra("filename");
		assertEquals(start.getStringExtra("url").replaceAll(".*/", ""), new File(path).getName());
		assertEquals(fetch(start.getStringExtra("url")).length, new File(path).length());
		// UpdateActivity is built from that intent, as a tap on the notification would start it;
		// its install button must start ACTION_VIEW for the package archive type on that file.
		UpdateActivity ua = Robolectric.buildActivity(UpdateActivity.class, tap).setup().get();
		assertEquals(str(R.string.updateDownloaded), ((TextView) ua.findViewById(R.id.txt_info)).getText().toString());
		Button install = (Button) ua.findViewById(R.id.btn_install);
		assertEquals(View.VISIBLE, install.getVisibility());
		install.performClick();
		Intent installer = shadowOf(app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals("application/vnd.android.package-archive", installer.getType());
		assertEquals(new File(path).getAbsolutePath(), installer.getData().getPath());
	}

	@Test
	public void updateWithNoNewerBuild() throws Exception {
		// The latest build number is the first build element in the update service's answer.
		Matcher m = Pattern.compile("<build>(\\d+)</build>").matcher(new String(fetch(
				"http://fyt.service.example:8081/fyt/webservice/fytupdate.php?client=5"), StandardCharsets.UTF_8));
		assertTrue(m.find());
		// the device already runs the stand-in's latest build
		PackageInfo installed = shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName());
		// Raising the installed versionCode to at least that build means the check finds nothing
		// newer; Math.max keeps a higher installed code, e.g. 12 against 9 keeps 12.
		installed.versionCode = Math.max(installed.versionCode, Integer.parseInt(m.group(1)));
		MainActivity main = systemTab().get();
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		main.findViewById(R.id.updateBtn).performClick();
		assertEquals(str(R.string.yourAppWasLastestVersion), toastAfter(str(R.string.checkingUpdate), 8000));
		// No new dialog: the latest is still the one from before the click.
		assertEquals(before, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void automaticCheckSkippedWithinADayKeepsTheLastCheckTime() {
		SharedPreferences sp = app().getSharedPreferences("updateInfo", Context.MODE_PRIVATE);
		// 23 hours back is 23 * 3600 * 1000 = 82800000 ms, less than a day, so checkUpdate(false,
		// false) must skip and leave lastTime as it was.
		long last = System.currentTimeMillis() - 23 * 3600 * 1000L;
		sp.edit().putLong("lastTime", last).commit();
		// what MainActivity calls on a fresh start
		((UpdateController) ((EvmeTraApplication) app()).controllers.getController(UpdateController.class)).checkUpdate(false, false);
		assertEquals("a check a day later still runs", last, sp.getLong("lastTime", 0));
		// Clearing the prefs leaves updateInfo empty for later tests.
		sp.edit().clear().commit();
	}

	// ------------------------------------------------------------------ clear cache

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // the community pictures are fetched into the cache only when not decodable there
	public void clearCacheEmptiesTheCacheAtExit() {
		MainActivity main = login().get();
		File pics = new File(TemporaryFlodersOperator.tmpPicFloder);
		// The folder must hold at least one file first, or the later check that it is gone would
		// prove nothing.
		assertTrue("community pictures cached", Host.settleUntil(() -> pics.list() != null && pics.list().length > 0, 8000));
		RoboMenu menu = new RoboMenu(main);
		// The menu is filled into a RoboMenu and items are found by their titles, so no item ids
		// are needed.
		main.onPrepareOptionsMenu(menu);
		MenuItem clear = null, exit = null;
		for (int i = 0; i < menu.size(); i++) {
			if (menu.getItem(i).getTitle().toString().equals(str(R.string.clearCache)))
				clear = menu.getItem(i);
			if (menu.getItem(i).getTitle().toString().equals(str(R.string.exit)))
				exit = menu.getItem(i);
		}
		main.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, clear);
		assertEquals(str(R.string.clearCacheInfo), ShadowToast.getTextOfLatestToast());
		// Clearing only shows the clearCacheInfo toast; the folder still exists until the app
		// exits.
		assertTrue(pics.exists());
		main.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, exit);
		// Confirming the exit dialog is what removes the folder.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue("cache gone after exit", Host.settleUntil(() -> !pics.exists(), 8000));
	}

	// ------------------------------------------------------------------ help, website, dial, related apps

	@Test
	public void helpWebsiteDialAndRelatedApps() {
		MainActivity main = systemTab().get();
		main.findViewById(R.id.helpBtn).performClick();
		WebDescActivity help = open(WebDescActivity.class, 2000).get();
		assertEquals(str(R.string.help), ((TextView) help.findViewById(R.id.title)).getText().toString());
		assertTrue(shadowOf((WebView) help.findViewById(R.id.webView1)).getLastLoadedUrl().endsWith("/help.html"));
		// Drains the started-activity queue so the next intent read is the one the web button
		// starts.
		while (shadowOf(app()).getNextStartedActivity() != null)
			;
		Button web = (Button) main.findViewById(R.id.webBtn);
		web.performClick();
		Intent browse = shadowOf(app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browse.getAction());
		// The expected URL is the button label with everything before its first "h" removed, e.g.
		// a caption followed by a URL leaves the URL, provided the caption has no "h".
		assertEquals(web.getText().toString().replaceFirst("^[^h]*", ""), browse.getDataString());
		for (int id : new int[] { R.id.tel1Btn, R.id.tel2Btn, R.id.tel3Btn }) {
			Button tel = (Button) main.findViewById(id);
			tel.performClick();
			Intent dial = shadowOf(app()).getNextStartedActivity();
			assertEquals(Intent.ACTION_DIAL, dial.getAction());
			assertEquals("tel", dial.getData().getScheme());
			// Only digits are compared, so formatting on the label or in the tel data does not
			// matter.
			assertEquals(digits(tel.getText()), digits(dial.getData().getSchemeSpecificPart()));
		}
		// one of the related apps is installed on the device
		String installedPkg = "cn.cityhouse.creprice";
		// Registering a MAIN/LAUNCHER activity for the package makes the app see it as installed,
		// so its entry offers to open it rather than download it.
		ComponentName launcher = new ComponentName(installedPkg, installedPkg + ".Main");
		shadowOf(app().getPackageManager()).addActivityIfNotPresent(launcher);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app().getPackageManager()).addIntentFilterForActivity(launcher, filter);
		main.findViewById(R.id.btn_tj).performClick();
		RecommendActivity rec = open(RecommendActivity.class, 2000).get();
		TextView zgfj = (TextView) rec.findViewById(R.id.tv_download_zgfj);
		assertEquals("打开", zgfj.getText().toString());
		zgfj.performClick();
		Intent launch = shadowOf(app()).getNextStartedActivity();
		assertEquals(launcher, launch.getComponent());
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// With no active network the download link must show the no-connection toast and start
		// nothing; the saved NetworkInfo is then put back so the next click starts the ACTION_VIEW
		// download.
		shadowOf(cm).setActiveNetworkInfo(null);
		rec.findViewById(R.id.tv_download_fjgj).performClick();
		assertEquals("当前没有可用的网络连接", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app()).peekNextStartedActivity());
		shadowOf(cm).setActiveNetworkInfo(network);
		rec.findViewById(R.id.tv_download_fjgj).performClick();
		Intent download = shadowOf(app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals("http://image3.app-vendor.example/fytclient/fjgj.apk", download.getDataString());
	}
}
