/*
 * Runs the app's photo capture, queueing, upload, deletion and community add and edit flows end to
 * end under Robolectric, checking toasts, dialogs, notifications, list rows and the per-community
 * photo map held by CaptureDataController. Each test starts with login(), which walks from Entry
 * to MainActivity. Helpers then play the system's part: capture() answers the camera intent with a
 * real JPEG, back() hands a finished activity's result to its caller, and startServices() runs
 * services that were only requested. State is read through cdc(), which looks the controller up on
 * every call. Waits go through Host or watch(), which steps the main looper one task at a time.
 */
package com.jalsaRex.jobs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewAnimator;
import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import com.evmeTra.R;
import com.jalsaRex.EvmeTraApplication;
import com.jalsaRex.Host;
import com.jalsaRex.Activites.AddCommActivity;
import com.jalsaRex.Activites.CaptureActivity;
import com.jalsaRex.Activites.CapturePreviewActivity;
import com.jalsaRex.Activites.Entry;
import com.jalsaRex.Activites.LoginActivity;
import com.jalsaRex.Activites.MainActivity;
import com.jalsaRex.Activites.ModiCommActivity;
import com.jalsaRex.Activites.UploadInfoActivity;
import com.jalsaRex.Controllers.BindControllor;
import com.jalsaRex.Controllers.CaptureDataController;
import com.jalsaRex.Controllers.DataController;
import com.jalsaRex.Controllers.FunctionController;
import com.jalsaRex.Controllers.InitController;
import com.jalsaRex.Controllers.LoginController;
import com.jalsaRex.Controllers.RegistController;
import com.jalsaRex.Controllers.UpdateController;
import com.jalsaRex.Data.NetPicStatus;
import com.jalsaRex.Data.UploadInfo;
import com.jalsaRex.Pages.WaitUploadListView;
import com.jalsaRex.Toolkit.PicSendNotifaction;
import com.jalsaRex.Data.ui.ComplexPicListItem;
import com.lib.camera.CaptureInfo;
import com.lib.camera.CaptureMap;

/**
 * Native graphics mode gives Bitmap, Canvas and BitmapFactory real pixel data, which the decoded
 * 800x600 bounds check and the EXIF round trip in photographThenQueueOrSendNow depend on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CaptureJobsTest {

	/** Starts from Entry; logs in as tester01 unless the app logs in with its stored account. */
	private static MainActivity login() {
		Host.prepareDevice();
		Activity a = Robolectric.buildActivity(Entry.class).setup().get();
		// Follows at most 20 transitions, each given 500 ms, and stops at the first login or main
		// screen; if neither is reached, the assertion below fails.
		for (int i = 0; i < 20 && !(a instanceof LoginActivity || a instanceof MainActivity); i++)
			a = Host.follow(a, 500);
		// The form is filled only when the login screen appears; otherwise the app has moved past
		// it with its stored account and the clicks are skipped.
		if (a instanceof LoginActivity) {
			((EditText) a.findViewById(R.id.uerEdit)).setText("tester01");
			((EditText) a.findViewById(R.id.passEdit)).setText("test123456");
			a.findViewById(R.id.btn_homepage_login).performClick();
		}
		a = Host.follow(a, 3000);
		Host.sendFix();
		a = Host.follow(a, 3000);
		// The failure message is the class name of the activity the walk stopped on, so a failed
		// login shows where it got stuck.
		assertTrue(a.getClass().getName(), a instanceof MainActivity);
		return (MainActivity) a;
	}

	/** The app's services started meanwhile, created and started as the system would. */
	private static void startServices() {
		Intent i;
		// Drains the application's queue of requested services, because Robolectric records
		// startService calls but never creates the service; the loop ends when the queue returns
		// null.
		while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			try {
				// asSubclass throws ClassCastException if the named component is not a Service,
				// and a missing class is rethrown unchecked so the helper needs no throws clause.
				Class<? extends Service> c = Class.forName(i.getComponent().getClassName()).asSubclass(Service.class);
				// Each service is created and then given one start command with flags 0 and start
				// id 1, in the order a running system would use.
				Robolectric.buildService(c, i).create().startCommand(0, 1);
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** The activity caller started for result, created as the system would. */
	private static <T extends Activity> T startedFor(Activity caller, Class<T> c) {
		// Pops the caller's next for-result start; assertSame then pops the same intent from the
		// application-wide queue, so later getNextStartedActivity calls do not see it again.
		Intent i = shadowOf(caller).getNextStartedActivityForResult().intent;
		assertSame(i, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertEquals(c.getName(), i.getComponent().getClassName());
		// setup() runs create, start and resume, so the returned activity is fully shown and its
		// views can be clicked at once.
		return Robolectric.buildActivity(c, i).setup().get();
	}

	/**
	 * The CaptureActivity caller started; the system camera it starts writes a 1600x1200 JPEG
	 * with EXIF to EXTRA_OUTPUT and answers RESULT_OK, or is cancelled.
	 */
	private static String cameraOutput;

	/**
	 * Pops CaptureActivity's own camera request, fakes what the camera writes, and feeds the
	 * result back; the caller must already have asked for a capture, or startedFor finds no
	 * intent.
	 */
	private static CaptureActivity capture(Activity caller, boolean ok) throws Exception {
		CaptureActivity cap = startedFor(caller, CaptureActivity.class);
		Intent cam = shadowOf(cap).getNextStartedActivityForResult().intent;
		assertSame(cam, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		// Makes sure CaptureActivity asked for the standard image capture action before its output
		// path is trusted.
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, cam.getAction());
		String path = cameraOutput = ((Uri) cam.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath();
		if (ok) {
			// A 1600x1200 frame with a filled background and a rectangle in another colour, so the
			// JPEG has real content. The queued copy is later expected at 800x600, half of each
			// side.
			Bitmap bmp = Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(bmp);
			c.drawColor(Color.rgb(120, 160, 200));
			Paint p = new Paint();
			p.setColor(Color.rgb(200, 80, 40));
			c.drawRect(300, 300, 1100, 900, p);
			FileOutputStream out = new FileOutputStream(path);
			bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
			// EXIF is written after the JPEG is closed, in place on the same file; the make and
			// model set here come back in CaptureInfo.exif_src after queueing.
			ExifInterface exif = new ExifInterface(path);
			exif.setAttribute(ExifInterface.TAG_MAKE, "HostCam");
			exif.setAttribute(ExifInterface.TAG_MODEL, "HC-1");
			exif.saveAttributes();
		}
		// A cancelled capture writes no file and returns null data, which is what a camera that
		// was backed out of gives.
		shadowOf(cap).receiveResult(cam, ok ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
		Host.settle(1500);
		return cap;
	}

	/** Delivers the finished activity's result to its caller, as the system would. */
	private static void back(Activity caller, Activity done) {
		// The done activity must already have called finish; its request intent, result code and
		// result data are passed on unchanged.
		assertTrue(done.isFinishing());
		shadowOf(caller).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
		Host.settle(1000);
	}

	/** Runs the main looper task by task until seen holds (true) or ms pass (false). */
	private static boolean watch(BooleanSupplier seen, long ms) throws InterruptedException {
		// Unlike Host.settle, this checks the condition between single tasks, so it can stop while
		// a send is still in progress, before a queued upload answer is processed and the
		// notification removed.
		ShadowLooper l = shadowOf(Looper.getMainLooper());
		// Wall-clock deadline; when the looper is idle it sleeps 5 ms so background work has time
		// to post the next task.
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			if (seen.getAsBoolean())
				return true;
			if (!l.isIdle())
				l.runOneTask();
			else
				Thread.sleep(5);
		}
		return false;
	}

	/** Lays the window out at once, without running the main looper (where an upload's answer waits). */
	private static void layoutNow(Activity a) {
		// Measures the decor view at exactly its current size and lays it out, so ListView builds
		// its child rows without any looper task running.
		View decor = a.getWindow().getDecorView();
		decor.measure(View.MeasureSpec.makeMeasureSpec(decor.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(decor.getHeight(), View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, decor.getWidth(), decor.getHeight());
	}

	/** The first TextView under v whose text starts with text. */
	private static View find(View v, String text) {
		if (v instanceof TextView && ((TextView) v).getText().toString().startsWith(text))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), text);
				if (f != null)
					return f;
			}
		return null;
	}

	/** Taps the community's tile in the waterfall list. */
	private static void openCommunity(MainActivity main, String name) {
		View tile = find(main.findViewById(R.id.waterFallList), name);
		assertNotNull("no tile " + name, tile);
		// The matching text view is often not clickable itself, so the walk climbs to the nearest
		// ancestor that has a click listener.
		while (!tile.hasOnClickListeners())
			tile = (View) tile.getParent();
		tile.performClick();
		Host.settle(1000);
	}

	/** Photographs the community open on DetailPage and queues the photo with reCaptureBtn. */
	private static CaptureInfo queuePhoto(MainActivity main, String commId) throws Exception {
		// Copied because ids() returns the map's live key view, which would otherwise pick up the
		// new photo and hide it from the comparison below.
		java.util.Set<String> before = new java.util.HashSet<String>(ids(commId));
		main.findViewById(R.id.captureBtn).performClick();
		CaptureActivity cap = capture(main, true);
		// reCaptureBtn queues the photo instead of sending it; the settle lets the save finish
		// before the result goes back.
		cap.findViewById(R.id.reCaptureBtn).performClick();
		Host.settle(1500);
		back(main, cap);
		// Returns the first id not present before the capture. The values come from a HashMap, so
		// if more than one id were new, the one picked would be arbitrary.
		for (CaptureInfo ci : cdc().getCaptureInfoMap().getCommunityPics(commId).values())
			if (!before.contains(ci.id))
				return ci;
		throw new AssertionError("nothing queued");
	}

	private static CaptureDataController cdc() {
		// Fetched on every call rather than cached, so after queueSurvivesRestart deletes and
		// rebuilds the controllers the new instance is read.
		return (CaptureDataController) EvmeTraApplication.getEvmeTraApplication(RuntimeEnvironment.getApplication())
				.controllers.getController(CaptureDataController.class);
	}

	private static java.util.Set<String> ids(String commId) {
		java.util.HashMap<String, CaptureInfo> pics = cdc().getCaptureInfoMap().getCommunityPics(commId);
		// A community with no photos yet gives null here, turned into an empty set; otherwise the
		// live key set is returned, not a copy.
		return pics == null ? new java.util.HashSet<String>() : pics.keySet();
	}

	private static int status(byte type) {
		return cdc().getUserPicStatus().getData(type);
	}

	private static int badge(MainActivity main) {
		TextView t = (TextView) main.findViewById(R.id.captureFlowTitle);
		// A hidden badge counts as 0; otherwise the count unit character is stripped and the rest
		// parsed, so text of 3 followed by that unit gives 3.
		return t.getVisibility() != View.VISIBLE ? 0 : Integer.parseInt(t.getText().toString().replace("张", ""));
	}

	private static Notification sending() {
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		java.util.List<Notification> all = shadowOf(nm).getAllNotifications();
		// Takes the first posted notification; null means no send is in progress.
		return all.isEmpty() ? null : all.get(0);
	}

	private static String toast() {
		String t = ShadowToast.getTextOfLatestToast();
		// Gives an empty string before any toast, so contains() in wait conditions is safe.
		return t == null ? "" : t;
	}

	private static String latestDialogText() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Empty when no dialog was ever created or the latest one has been dismissed, so a closed
		// dialog's old message does not satisfy a wait.
		return d == null || !d.isShowing() ? "" : shadowOf(d).getMessage().toString();
	}

	/** The queued community with the given name, or null. */
	private static String queuedCommunity(String name) {
		CaptureMap map = cdc().getCaptureInfoMap();
		// First community id whose stored name matches and that has at least one photo; a name
		// whose photos are all gone gives null.
		for (String id : map.getAllBelongToId())
			if (name.equals(map.getCommunityName(id)) && !map.getCommunityPics(id).isEmpty())
				return id;
		return null;
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** The page MainActivity shows. */
	private static View page(MainActivity main) {
		// The waterfall, detail, waiting-send and other pages are children of one ViewAnimator;
		// the current child is the page on screen.
		return ((ViewAnimator) main.findViewById(R.id.contentView)).getCurrentView();
	}

	/** The row of a ComplexPicList whose title starts with title. */
	private static ComplexPicListItem row(Activity a, int listId, String title) {
		// Settles first so the list has bound its rows. Only attached children are scanned, so a
		// row scrolled out of view returns null just like a missing one. Every child is cast to
		// ComplexPicListItem.
		Host.settle(500);
		ListView list = (ListView) a.findViewById(listId);
		for (int i = 0; i < list.getChildCount(); i++) {
			ComplexPicListItem item = (ComplexPicListItem) list.getChildAt(i);
			if (item.getTitle().startsWith(title))
				return item;
		}
		return null;
	}

	private static ComplexPicListItem rowNow(Activity a, int listId, String title) {
		// Same search as row(), but laid out with layoutNow so no pending main-looper task, such
		// as an upload answer, runs before the row is read.
		layoutNow(a);
		ListView list = (ListView) a.findViewById(listId);
		for (int i = 0; i < list.getChildCount(); i++)
			if (((ComplexPicListItem) list.getChildAt(i)).getTitle().startsWith(title))
				return (ComplexPicListItem) list.getChildAt(i);
		return null;
	}

	private static void click(Activity a, int listId, ComplexPicListItem row) {
		ListView list = (ListView) a.findViewById(listId);
		// The position comes from the row view itself; the id argument is 0.
		list.performItemClick(row, list.getPositionForView(row), 0);
		Host.settle(500);
	}

	private static String subtitle(ComplexPicListItem row) {
		return ((TextView) row.findViewById(R.id.content)).getText().toString();
	}

	/** The row of an upload history list whose community is name, scrolled into view. */
	private static View historyRow(Activity a, int listId, String name) {
		ExpandableListView list = (ExpandableListView) a.findViewById(listId);
		// Selects the matching group to scroll it into view. The loop does not break, so with
		// duplicate names the last match is selected.
		for (int i = 0; i < list.getExpandableListAdapter().getGroupCount(); i++)
			if (name.equals(((UploadInfo) list.getExpandableListAdapter().getGroup(i)).commName))
				list.setSelectedGroup(i);
		Host.settle(500);
		// After settling, scans the attached rows; rows without a nameText view give null and are
		// skipped.
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView t = (TextView) list.getChildAt(i).findViewById(R.id.nameText);
			if (t != null && t.getText().toString().startsWith(name))
				return list.getChildAt(i);
		}
		return null;
	}

	/**
	 * DetailPage captureBtn and the camera, then queue (reCaptureBtn), send now (sureBtn), or a
	 * cancelled camera.
	 */
	@Test
	public void photographThenQueueOrSendNow() throws Exception {
		MainActivity main = login();
		startServices();
		openCommunity(main, "海韵花园");
		int badge0 = badge(main);
		// One-element holder because the lambda may only capture effectively final locals; it
		// keeps the list value from results whose optCode is 23.
		Object[] added = { null };
		cdc().addExcuteListener(r -> { if (r.optCode == 23) added[0] = r.getValue("list"); });

		CaptureInfo queued = queuePhoto(main, "10001");
		assertEquals("图片 海韵花园" + queued.name + " 已保存", toast());
		// The first element of the recorded list must be the photo that was just queued.
		assertEquals(queued.id, ((CaptureInfo) ((java.util.List<?>) added[0]).get(0)).id);
		assertEquals(badge0 + 1, badge(main));
		BitmapFactory.Options o = new BitmapFactory.Options();
		// Reads only the JPEG header. The 1600x1200 camera frame must have been stored at 800x600.
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(queued.path, o);
		assertEquals(800, o.outWidth);
		assertEquals(600, o.outHeight);
		// Reads the CaptureInfo back from the stored JPEG itself: it must name community 10001 and
		// keep the camera's EXIF make and model.
		CaptureInfo block = CaptureInfo.readFromJpg(queued.path);
		assertEquals("10001", block.belongTo);
		assertEquals("HostCam", block.exif_src.manufacturer);
		assertEquals("HC-1", block.exif_src.device);
		// In the waiting-send tab the community row must count one photo, and opening it must list
		// the queued photo's row.
		main.findViewById(R.id.radiobtn_waitsend).performClick();
		ComplexPicListItem comm = row(main, R.id.commList, "海韵花园");
		assertEquals("1张", subtitle(comm));
		click(main, R.id.commList, comm);
		assertNotNull(row(main, R.id.picList, queued.name));

		main.findViewById(R.id.radiobtn_capture).performClick();
		Host.settle(1000);
		// Pending-confirmation count before the immediate send, so exactly one more is expected
		// afterwards.
		int pending0 = status(NetPicStatus.Type_waitForConfirm);
		main.findViewById(R.id.captureBtn).performClick();
		CaptureActivity cap = capture(main, true);
		cap.findViewById(R.id.sureBtn).performClick();
		// watch() rather than settling, so the ongoing notification is caught while the upload is
		// in flight.
		assertTrue(watch(() -> sending() != null, 5000));
		CaptureInfo sent = null;
		// At this point the community holds only the queued photo and the one being sent, so the
		// id that differs is the sent one.
		for (CaptureInfo ci : cdc().getCaptureInfoMap().getCommunityPics("10001").values())
			if (!ci.id.equals(queued.id))
				sent = ci;
		assertEquals("正在发送：海韵花园 " + sent.name, sending().tickerText.toString());
		assertTrue((sending().flags & Notification.FLAG_ONGOING_EVENT) != 0);
		assertTrue(new File(sent.path).exists());
		// The sent-notice toast arrives before the capture result is handed back; after back() the
		// notice is gone and the sent file has been deleted.
		assertTrue(Host.settleUntil(() -> toast().contains("发送成功"), 8000));
		back(main, cap);
		assertEquals("海韵花园所拍摄的照片 [" + sent.name + "]\n发送成功!", toast());
		assertNull(sending());
		assertFalse(new File(sent.path).exists());
		assertTrue(Host.settleUntil(() -> status(NetPicStatus.Type_waitForConfirm) == pending0 + 1, 5000));
		// Only the queued photo is left, so sending now never touched it.
		assertEquals(java.util.Set.of(queued.id), ids("10001"));

		main.findViewById(R.id.captureBtn).performClick();
		// A cancelled camera must finish CaptureActivity, leave no file at the output path, and
		// change neither the queue nor the badge.
		cap = capture(main, false);
		assertTrue(cap.isFinishing());
		assertFalse(new File(cameraOutput).exists());
		back(main, cap);
		assertEquals(java.util.Set.of(queued.id), ids("10001"));
		assertEquals(badge0 + 1, badge(main));
	}

	/** Sending with the send notices' service stopped and started again: one notice for the photo sent. */
	@Test
	public void restartedNoticeServiceShowsOneNotice() throws Exception {
		MainActivity main = login();
		// One instance is created and destroyed, then a second is created, so the send below runs
		// against a restarted service; startServices is not called here.
		Robolectric.buildService(PicSendNotifaction.class).create().destroy();
		Robolectric.buildService(PicSendNotifaction.class).create();
		openCommunity(main, "海韵花园");
		main.findViewById(R.id.captureBtn).performClick();
		capture(main, true).findViewById(R.id.sureBtn).performClick();
		assertTrue(watch(() -> sending() != null, 5000));
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		// Exactly one notification, not one per service instance.
		assertEquals(1, shadowOf(nm).getAllNotifications().size());
	}

	/** btn_add_comm, the form with a photo from btn_capture, btn_add, the photo uploaded under the new id. */
	@Test
	public void addCommunityWithPhotos() throws Exception {
		MainActivity main = login();
		startServices();
		main.findViewById(R.id.btn_add_comm).performClick();
		AddCommActivity add = startedFor(main, AddCommActivity.class);
		// A suffix of the clock modulo 1,000,000 gives a fresh name on each run, so the backend's
		// check for an existing community, seen in addCommunityChecks, is not hit.
		String name = "测试新苑" + System.currentTimeMillis() % 1000000;
		type(add, R.id.edit_name, name);
		type(add, R.id.edit_addr, "香港中路99号");
		type(add, R.id.edit_commDescription, "东门临街");
		add.findViewById(R.id.btn_capture).performClick();
		CaptureActivity cap = capture(add, true);
		// CaptureActivity shows the name typed into the form as its title.
		assertEquals(name, ((TextView) cap.findViewById(R.id.title)).getText().toString());
		cap.findViewById(R.id.reCaptureBtn).performClick();
		Host.settle(1500);
		back(add, cap);
		AdapterView<?> gallery = (AdapterView<?>) add.findViewById(R.id.pictureView);
		assertEquals(View.VISIBLE, gallery.getVisibility());
		assertEquals(1, gallery.getCount());
		// A volume-up key press on the form must not add a second photo.
		add.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertEquals(1, gallery.getCount());
		// Both pending counters are read before submitting, so each is expected to rise by one.
		int pics0 = status(NetPicStatus.Type_waitForConfirm), comms0 = status(NetPicStatus.Type_comm_waitForConfirm);

		add.findViewById(R.id.btn_add).performClick();
		assertTrue(Host.settleUntil(() -> latestDialogText().contains("添加成功"), 8000));
		assertEquals("小区“" + name + "”添加成功，开始上传小区图片。", latestDialogText());
		// Recreating the activity while the result dialog is showing checks that the dialog and
		// its flow survive a configuration change.
		add.recreate(); // rotated while the result is shown
		Host.settle(500);
		// The dialog's context wraps the recreated activity, so its base context is the live
		// instance to check for finishing.
		add = (AddCommActivity) ((ContextWrapper) ShadowAlertDialog.getLatestAlertDialog().getContext()).getBaseContext();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// The photo moves into the queue under the id the backend assigned; watch stops as soon as
		// it appears.
		assertTrue(watch(() -> queuedCommunity(name) != null, 5000));
		assertTrue(add.isFinishing());
		String id = queuedCommunity(name);
		assertTrue(id, id.matches("\\d+"));
		CaptureInfo photo = cdc().getCaptureInfoMap().getCommunityPics(id).values().iterator().next();
		// A photo that belongs to a newly added community must not be cancellable while it
		// uploads.
		assertFalse(photo.couldCancelTransfer);
		assertTrue(Host.settleUntil(() -> toast().contains("发送成功"), 8000));
		assertEquals(name + "所拍摄的照片 [" + photo.name + "]\n发送成功!", toast());
		assertTrue(Host.settleUntil(() -> status(NetPicStatus.Type_waitForConfirm) == pics0 + 1, 5000));
		assertEquals(comms0 + 1, status(NetPicStatus.Type_comm_waitForConfirm));
	}

	/** Send on a photo row, CapturePreviewActivity's sendBtn, send on the community row. */
	@Test
	public void uploadQueuedPhotos() throws Exception {
		MainActivity main = login();
		startServices();
		openCommunity(main, "海韵花园");
		// Four photos queued in order: a is sent from its row, b from its preview, and c and d
		// together from the community row.
		CaptureInfo a = queuePhoto(main, "10001"), b = queuePhoto(main, "10001");
		CaptureInfo c = queuePhoto(main, "10001"), d = queuePhoto(main, "10001");
		int pending0 = status(NetPicStatus.Type_waitForConfirm);
		main.findViewById(R.id.radiobtn_waitsend).performClick();
		click(main, R.id.commList, row(main, R.id.commList, "海韵花园"));

		ComplexPicListItem rowB = row(main, R.id.picList, b.name);
		// a's send is started first, then b's preview is opened while a is still in flight.
		row(main, R.id.picList, a.name).findViewById(R.id.btn1).performClick();
		// b previewed while a is being sent
		ListView picList = (ListView) main.findViewById(R.id.picList);
		picList.performItemClick(rowB, picList.getPositionForView(rowB), 0);
		Activity preview = Host.next();
		assertTrue(Host.settleUntil(() -> toast().contains("[" + a.name + "]"), 8000));
		assertEquals("海韵花园所拍摄的照片 [" + a.name + "]\n发送成功!", toast());
		// Only a left the queue; its row and file are gone.
		assertEquals(java.util.Set.of(b.id, c.id, d.id), ids("10001"));
		assertNull(row(main, R.id.picList, a.name));
		assertFalse(new File(a.path).exists());

		assertEquals(CapturePreviewActivity.class, preview.getClass());
		assertEquals("图片预览\n海韵花园--" + b.name, ((TextView) preview.findViewById(R.id.title)).getText().toString());
		// The send button is shown for a queued photo and hidden once that photo has been sent.
		assertEquals(View.VISIBLE, preview.findViewById(R.id.sendBtn).getVisibility());
		preview.findViewById(R.id.sendBtn).performClick();
		assertTrue(Host.settleUntil(() -> toast().contains("[" + b.name + "]"), 8000));
		assertEquals("海韵花园所拍摄的照片 [" + b.name + "]\n发送成功!", toast());
		assertEquals(java.util.Set.of(c.id, d.id), ids("10001"));
		assertEquals(View.GONE, preview.findViewById(R.id.sendBtn).getVisibility());

		page(main).findViewById(R.id.backbtn).performClick();
		ComplexPicListItem comm = row(main, R.id.commList, "海韵花园");
		assertEquals("2张", subtitle(comm));
		// btn1 on the community row sends every remaining photo of that community.
		comm.findViewById(R.id.btn1).performClick();
		assertEquals("正在发送小区 海韵花园 图片,请稍候", toast());
		assertTrue(Host.settleUntil(() -> ids("10001").isEmpty(), 10000));
		// All four sends count towards pending confirmation, two singly and two through the
		// community.
		assertTrue(Host.settleUntil(() -> status(NetPicStatus.Type_waitForConfirm) == pending0 + 4, 5000));
		assertFalse(new File(c.path).exists() || new File(d.path).exists());
		Host.settle(500);
		// Once the queue is empty the waiting-upload page is no longer shown and the badge is 0.
		assertFalse(page(main) instanceof WaitUploadListView);
		assertEquals(0, badge(main));
	}

	/** Delete on a photo row, CapturePreviewActivity's deleteBtn, delete on the community row. */
	@Test
	public void deleteQueuedPhotos() throws Exception {
		MainActivity main = login();
		openCommunity(main, "海韵花园");
		CaptureInfo a = queuePhoto(main, "10001"), b = queuePhoto(main, "10001"), c = queuePhoto(main, "10001");
		main.findViewById(R.id.radiobtn_waitsend).performClick();
		click(main, R.id.commList, row(main, R.id.commList, "海韵花园"));

		// btn2 on a photo row asks for confirmation by name; the positive button deletes the photo
		// and its file.
		row(main, R.id.picList, a.name).findViewById(R.id.btn2).performClick();
		assertEquals("确定要删除图片 " + a.name + " 吗？", latestDialogText());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.settle(500);
		assertEquals(java.util.Set.of(b.id, c.id), ids("10001"));
		assertFalse(new File(a.path).exists());
		assertNull(row(main, R.id.picList, a.name));
		assertEquals(2, badge(main));

		click(main, R.id.picList, row(main, R.id.picList, b.name));
		Activity preview = Host.next();
		assertEquals(CapturePreviewActivity.class, preview.getClass());
		// Deleting from the preview asks the same question and finishes the preview once
		// confirmed.
		preview.findViewById(R.id.deleteBtn).performClick();
		assertEquals("确定要删除图片 " + b.name + " 吗？", latestDialogText());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.settle(500);
		assertTrue(preview.isFinishing());
		assertEquals(java.util.Set.of(c.id), ids("10001"));
		assertFalse(new File(b.path).exists());

		page(main).findViewById(R.id.backbtn).performClick();
		ComplexPicListItem comm = row(main, R.id.commList, "海韵花园");
		assertEquals("1张", subtitle(comm));
		// btn2 on the community row asks whether to delete all its photos or only cancel their
		// uploads; the positive button deletes them all.
		comm.findViewById(R.id.btn2).performClick();
		assertEquals("删除该小区的全部待传图片，还是只取消它们的上传？", latestDialogText());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.settle(100);
		assertEquals("正在删除小区 海韵花园 的全部图片", toast());
		assertTrue(Host.settleUntil(() -> ids("10001").isEmpty(), 5000));
		// Removal from the map and deletion of the file are checked separately, the file with its
		// own wait.
		assertTrue(Host.settleUntil(() -> !new File(c.path).exists(), 3000));
		assertEquals(0, badge(main));
		// With the only queued community emptied, the whole map holds no photos.
		assertEquals(0, cdc().getCaptureInfoMap().getCount());
	}

	/** Cancel while sending: the photo being sent is cancelled from its row; the one queued behind it is sent. */
	@Test
	public void cancelSendingPhotoSendsTheNext() throws Exception {
		MainActivity main = login();
		openCommunity(main, "海韵花园");
		CaptureInfo a = queuePhoto(main, "10001"), b = queuePhoto(main, "10001");
		main.findViewById(R.id.radiobtn_waitsend).performClick();
		click(main, R.id.commList, row(main, R.id.commList, "海韵花园"));
		// a's upload is held, so the cancel always finds it still sending (the stand-in answers
		// faster than the clicks below)
		ShadowPausedAsyncTask.overrideExecutor(task -> { });
		// a's send is started while the executor drops every task, so a is left sending; the
		// executor is restored before b is sent normally.
		rowNow(main, R.id.picList, a.name).findViewById(R.id.btn1).performClick();
		ShadowPausedAsyncTask.overrideExecutor(null);
		rowNow(main, R.id.picList, b.name).findViewById(R.id.btn1).performClick();
		// btn2 on the still-sending a row, then the negative button, cancels a's upload and keeps
		// a queued.
		rowNow(main, R.id.picList, a.name).findViewById(R.id.btn2).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertTrue(Host.settleUntil(() -> toast().contains("[" + b.name + "]"), 8000));
		assertEquals("海韵花园所拍摄的照片 [" + b.name + "]\n发送成功!", toast());
		// Only b was sent; a stays in the queue after its cancelled send.
		assertEquals(java.util.Set.of(a.id), ids("10001"));
	}

	/** Photos queued, the app exited from its menu; at the next start the queue lists them again. */
	@Test
	public void queueSurvivesRestart() throws Exception {
		MainActivity main = login();
		openCommunity(main, "海韵花园");
		CaptureInfo a = queuePhoto(main, "10001"), b = queuePhoto(main, "10001");
		page(main).findViewById(R.id.backbtn).performClick();
		Host.settle(500);
		openCommunity(main, "台东小区");
		CaptureInfo c = queuePhoto(main, "10002");
		main.findViewById(R.id.radiobtn_waitsend).performClick();
		assertEquals("2张", subtitle(row(main, R.id.commList, "海韵花园")));
		assertEquals("1张", subtitle(row(main, R.id.commList, "台东小区")));
		assertEquals(3, badge(main));

		// Menu item 2 and its confirmation exit the app, which must finish MainActivity.
		shadowOf(main).clickMenuItem(2);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.settle(2000);
		assertTrue(main.isFinishing());

		// the next process: a fresh application state, its controllers built again from the stored files
		EvmeTraApplication app = (EvmeTraApplication) RuntimeEnvironment.getApplication();
		// Clearing isStarted and deleting every controller makes the next login rebuild
		// application state from stored files, as a new process would.
		app.isStarted = false;
		app.deleteController(InitController.class, LoginController.class, RegistController.class, BindControllor.class,
				DataController.class, CaptureDataController.class, UpdateController.class, FunctionController.class);
		main = login();
		main.findViewById(R.id.radiobtn_waitsend).performClick();
		assertEquals("2张", subtitle(row(main, R.id.commList, "海韵花园")));
		assertEquals("1张", subtitle(row(main, R.id.commList, "台东小区")));
		assertEquals(3, badge(main));
		// The same ids and counts come back for both communities after the rebuild, and the photo
		// file is still on disk.
		assertEquals(java.util.Set.of(a.id, b.id), ids("10001"));
		assertEquals(java.util.Set.of(c.id), ids("10002"));
		assertTrue(new File(cdc().getCaptureInfoMap().getCaptureInfo("10002", c.id).path).exists());
	}

	/**
	 * ChargePage commHisBtn, the checking tab, a photo of the community queued from its
	 * row, its edit button, btn_modify, confirm; the stand-in's answer and the queue renamed.
	 */
	@Test
	public void editWaitingCommunity() throws Exception {
		MainActivity main = login();
		main.findViewById(R.id.radiobtn_charge).performClick();
		Host.settle(500);
		page(main).findViewById(R.id.commHisBtn).performClick();
		Activity history = Host.next();
		assertEquals(UploadInfoActivity.class, history.getClass());
		// btn_sb_unpass opens the tab of communities waiting for review; the settle gives the list
		// time to load.
		history.findViewById(R.id.btn_sb_unpass).performClick();
		Host.settle(2000);
		View row = historyRow(history, R.id.listWaitCheck, "鸿翔小区");
		assertNotNull(row);
		ExpandableListView list = (ExpandableListView) history.findViewById(R.id.listWaitCheck);
		// Clicking this history row starts a capture straight from the history activity, titled
		// with the community name.
		list.performItemClick(row, list.getPositionForView(row), 0);
		CaptureActivity cap = capture(history, true);
		assertEquals("鸿翔小区", ((TextView) cap.findViewById(R.id.title)).getText().toString());
		cap.findViewById(R.id.reCaptureBtn).performClick();
		Host.settle(1500);
		back(history, cap);
		// The photo is queued under community id 10008 with the name the history row showed.
		assertEquals(1, ids("10008").size());
		assertEquals("鸿翔小区", cdc().getCaptureInfoMap().getCommunityName("10008"));

		String name = "鸿翔北苑";
		try {
			historyRow(history, R.id.listWaitCheck, "鸿翔小区").findViewById(R.id.moreBtn).performClick();
			Activity modi = Host.next();
			assertEquals(ModiCommActivity.class, modi.getClass());
			assertEquals("鸿翔小区", ((EditText) modi.findViewById(R.id.edit_name)).getText().toString());
			// A name that is already taken makes the edit fail; the failure dialog is dismissed
			// before the real rename.
			type(modi, R.id.edit_name, "海韵花园");
			modi.findViewById(R.id.btn_modify).performClick();
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			assertTrue(Host.settleUntil(() -> latestDialogText().contains("修改失败"), 8000));
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			type(modi, R.id.edit_name, name);
			String[] renaming = { null };
			// Records the commId and name values of results whose optCode is 28.
			cdc().addExcuteListener(r -> { if (r.optCode == 28) renaming[0] = r.getValue("commId") + " " + r.getValue("name"); });
			modi.findViewById(R.id.btn_modify).performClick();
			// The confirmation names the community by its old name.
			assertEquals("确认要修改小区 鸿翔小区吗?", latestDialogText());
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			assertTrue(Host.settleUntil(() -> latestDialogText().contains("修改成功"), 8000));
			assertEquals("小区" + name + "修改成功!", latestDialogText());
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			assertTrue(Host.settleUntil(() -> toast().contains("保存成功"), 5000));
			assertEquals("小区" + name + "保存成功!", toast());
			// After the rename the queued community carries the new name, and the waiting-send
			// list counts its photo under it.
			assertEquals(name, cdc().getCaptureInfoMap().getCommunityName("10008"));
			assertEquals("10008 " + name, renaming[0]);
			main.findViewById(R.id.radiobtn_waitsend).performClick();
			assertEquals("1张", subtitle(row(main, R.id.commList, name)));
		} finally {
			// the seed's name back, for the other tests run on the same stand-in
			String pwd = com.lib.toolkit.StringToolkit.getMD5String("test123456");
			// Sits in the finally block, so it runs even when an assertion above fails; the
			// response is opened and closed without being read.
			new java.net.URL("http://qd.estate-service.example/webservice/updateha_sec.html?uid=tester01&pwd=" + pwd
					+ "&ha=10008&haname=" + java.net.URLEncoder.encode("鸿翔小区", "UTF-8") + "&matchrand=a0b92382&key=YOUR_API_KEY")
					.openStream().close();
		}
	}

	/** Adding a community's checks: no name, no address, no photo, a name the stand-in knows. */
	@Test
	public void addCommunityChecks() throws Exception {
		MainActivity main = login();
		main.findViewById(R.id.btn_add_comm).performClick();
		AddCommActivity add = startedFor(main, AddCommActivity.class);
		add.findViewById(R.id.btn_capture).performClick();
		// The name is checked even before the capture button opens the camera; the submit checks
		// run in order name, address, photo.
		assertEquals("请输入小区名称", toast());
		add.findViewById(R.id.btn_add).performClick();
		assertEquals("请输入小区名称", toast());
		type(add, R.id.edit_name, "海韵花园");
		add.findViewById(R.id.btn_add).performClick();
		assertEquals("请输入小区地址", toast());
		type(add, R.id.edit_addr, "香港中路18号");
		add.findViewById(R.id.btn_add).performClick();
		assertEquals("请先拍摄小区图片", toast());

		add.findViewById(R.id.btn_capture).performClick();
		CaptureActivity cap = capture(add, true);
		cap.findViewById(R.id.reCaptureBtn).performClick();
		Host.settle(1500);
		back(add, cap);
		assertEquals(1, ((AdapterView<?>) add.findViewById(R.id.pictureView)).getCount());
		add.findViewById(R.id.btn_add).performClick();
		assertTrue(Host.settleUntil(() -> latestDialogText().contains("添加失败"), 8000));
		// A name that already exists gives a failure dialog carrying the backend's code and
		// message, and the form stays open.
		assertEquals("小区“海韵花园”添加失败\n3050 :小区已存在", latestDialogText());
		assertFalse(add.isFinishing());
	}

	/**
	 * While a new community's photo is being uploaded, its community row refuses
	 * deletion with youGotMustUploadPic, and its preview offers no deleteBtn.
	 */
	@Test
	public void mustUploadPhotoCannotBeDeleted() throws Exception {
		MainActivity main = login();
		main.findViewById(R.id.btn_add_comm).performClick();
		AddCommActivity add = startedFor(main, AddCommActivity.class);
		String name = "测试北苑" + System.currentTimeMillis() % 1000000;
		type(add, R.id.edit_name, name);
		type(add, R.id.edit_addr, "香港中路101号");
		add.findViewById(R.id.btn_capture).performClick();
		CaptureActivity cap = capture(add, true);
		cap.findViewById(R.id.reCaptureBtn).performClick();
		Host.settle(1500);
		back(add, cap);
		add.findViewById(R.id.btn_add).performClick();
		assertTrue(Host.settleUntil(() -> latestDialogText().contains("添加成功"), 8000));
		// The negative button is taken here as in addCommunityWithPhotos; the photo is then found
		// in the queue while its upload is under way.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// the photo is queued and its upload under way; its answer is not taken in yet
		assertTrue(watch(() -> queuedCommunity(name) != null, 5000));
		String id = queuedCommunity(name);
		CaptureInfo photo = cdc().getCaptureInfoMap().getCommunityPics(id).values().iterator().next();

		main.findViewById(R.id.radiobtn_waitsend).performClick();
		// rowNow keeps the upload answer unprocessed, so the community still has a photo in
		// transfer when btn2 is pressed.
		ComplexPicListItem comm = rowNow(main, R.id.commList, name);
		comm.findViewById(R.id.btn2).performClick();
		// Deletion is refused with a toast and the photo stays queued.
		assertEquals("该小区有正在上传的图片，暂时不能删除", toast());
		assertEquals(java.util.Set.of(photo.id), ids(id));
		ListView commList = (ListView) main.findViewById(R.id.commList);
		commList.performItemClick(comm, commList.getPositionForView(comm), 0);
		ComplexPicListItem pic = rowNow(main, R.id.picList, photo.name);
		// The photo row hides its delete button, and the preview opened from it hides deleteBtn as
		// well.
		assertEquals(View.GONE, pic.findViewById(R.id.btn2).getVisibility());
		ListView picList = (ListView) main.findViewById(R.id.picList);
		picList.performItemClick(pic, picList.getPositionForView(pic), 0);
		Activity preview = Host.next();
		assertEquals(CapturePreviewActivity.class, preview.getClass());
		assertEquals(View.GONE, preview.findViewById(R.id.deleteBtn).getVisibility());
	}

	/** Editing a community: an emptied name is refused before anything is sent. */
	@Test
	public void editCommunityNeedsName() throws Exception {
		MainActivity main = login();
		main.findViewById(R.id.radiobtn_charge).performClick();
		Host.settle(500);
		page(main).findViewById(R.id.commHisBtn).performClick();
		Activity history = Host.next();
		history.findViewById(R.id.btn_sb_unpass).performClick();
		Host.settle(2000);
		historyRow(history, R.id.listWaitCheck, "鸿翔小区").findViewById(R.id.moreBtn).performClick();
		Activity modi = Host.next();
		// An emptied name is refused with a toast before any confirmation dialog appears, and the
		// edit screen stays open.
		type(modi, R.id.edit_name, "");
		modi.findViewById(R.id.btn_modify).performClick();
		assertEquals("请填写小区名", toast());
		assertFalse(latestDialogText().contains("确认要修改"));
		assertFalse(modi.isFinishing());
	}
}
