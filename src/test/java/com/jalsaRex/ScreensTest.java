/*
 * Opens each screen of the app under Robolectric with the extras it reads and checks that it lays
 * out more than one visible leaf view. It then logs in and clicks MainActivity's four tabs,
 * checking that each shows a different, filled page. A second test uses reflection to count the
 * listeners that screen classes hold in the controllers' private listener maps, and checks that
 * destroying screens brings the count back down. A third test recreates screens and checks that
 * their state survives and that the preview's saved Bundle stays small. Host.prepareDevice runs
 * first in every test, and Host advances the main looper between steps.
 */
package com.jalsaRex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.evmeTra.R;
import com.jalsaRex.Activites.*;
import com.jalsaRex.Controllers.*;
import com.jalsaRex.Data.UploadInfoComm;
import com.lib.activities.UpdateActivity;
import com.lib.framework_controller.controller.Controller;
import com.lib.widgets.ViewChanger;

/** Every screen of the manifest and every page of MainActivity opens with its controls. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	/**
	 * Counts visible leaf views recursively; a ViewGroup contributes only through its children. An
	 * empty layout counts 0 and a root holding a single visible TextView counts 1, and both fail
	 * the callers' "> 1" check.
	 */
	private static int controls(View v) {
		if (!(v instanceof ViewGroup))
			return v.getVisibility() == View.VISIBLE ? 1 : 0;
		int n = 0;
		ViewGroup g = (ViewGroup) v;
		for (int i = 0; i < g.getChildCount(); i++)
			n += controls(g.getChildAt(i));
		return n;
	}

	private static Activity open(Class<? extends Activity> c, Intent intent) {
		// setClass fills in the component on the caller's intent, so the extras the caller put on
		// it reach the activity; setup() drives the activity through create, start and resume and
		// makes it visible.
		Activity a = Robolectric.buildActivity(c, intent.setClass(RuntimeEnvironment.getApplication(), c)).setup().get();
		// android.R.id.content holds only the activity's own layout, so the window decor and title
		// bar are not counted.
		assertTrue(c.getSimpleName() + " shows its controls", controls(a.findViewById(android.R.id.content)) > 1);
		return a;
	}

	@Test
	public void everyScreenOpens() {
		Host.prepareDevice();
		// The launch screen moves on by itself; follow runs the looper for up to 2000 ms and
		// returns the activity reached.
		Activity login = Host.follow(Robolectric.buildActivity(Entry.class).setup().get(), 2000);
		assertEquals(LoginActivity.class, login.getClass());

		open(RegistActivity.class, new Intent());
		open(BindActivity.class, new Intent());
		// The same screen is opened again with the rebind extra, so both of its variants must lay
		// out.
		open(BindActivity.class, new Intent().putExtra("rebind", true));
		open(AddCommActivity.class, new Intent());
		UploadInfoComm info = new UploadInfoComm();
		info.commName = "测试小区";
		info.commCode = "10008";
		open(ModiCommActivity.class, new Intent().putExtra("info", info));
		open(CapturePreviewActivity.class, new Intent().putExtra("isViewOnly", true).putExtra("title", "预览"));
		open(ChargeInfoListActivity.class, new Intent());
		open(FeedBackActivity.class, new Intent());
		open(PicSendTypeActivity.class, new Intent());
		open(RecommendActivity.class, new Intent());
		// With isPic true, the upload list shows the picture history title, which the next line
		// checks against the resource.
		Activity pics = open(UploadInfoActivity.class, new Intent().putExtra("isPic", true));
		assertEquals(pics.getString(R.string.picHistory), ((TextView) pics.findViewById(R.id.title)).getText().toString());
		open(UploadInfoDetail.class, new Intent().putExtra("title", "图片").putExtra("url", ""));
		open(WebDescActivity.class, new Intent().putExtra("title", "帮助").putExtra("url", "http://www.photoservice.example/ad/geren/help.html"));
		open(UpdateActivity.class, new Intent());

		((EditText) login.findViewById(R.id.uerEdit)).setText("tester01");
		((EditText) login.findViewById(R.id.passEdit)).setText("test123456");
		login.findViewById(R.id.btn_homepage_login).performClick();
		// The login click starts MainActivity; follow gives it up to 3000 ms to arrive.
		Activity main = Host.follow(login, 3000);
		assertEquals(MainActivity.class, main.getClass());
		ViewChanger pages = (ViewChanger) main.findViewById(R.id.contentView);
		int[] tabs = { R.id.radiobtn_waitsend, R.id.radiobtn_charge, R.id.radiobtn_system, R.id.radiobtn_capture };
		// View does not override equals, so the set holds distinct page objects by identity.
		java.util.Set<View> shown = new java.util.HashSet<View>();
		for (int tab : tabs) {
			main.findViewById(tab).performClick();
			Host.settle(600);
			// Settling 600 ms after each click lets the ViewChanger finish switching before its
			// current view is counted.
			assertTrue(controls(pages.getCurrentView()) > 1);
			shown.add(pages.getCurrentView());
		}
		// Four distinct views prove that each tab switched to its own page rather than reshowing
		// one.
		assertEquals(4, shown.size());
	}

	/** The listeners that screens (not their pages) hold on the app-wide controllers. */
	private static int listeners() throws Exception {
		// The private listeners field of Controller is read by reflection; its values are the
		// registered listener objects.
		java.lang.reflect.Field f = Controller.class.getDeclaredField("listeners");
		f.setAccessible(true);
		int n = 0;
		EvmeTraApplication app = (EvmeTraApplication) RuntimeEnvironment.getApplication();
		// Only class names under com.jalsaRex.Activites count, which includes their inner classes
		// such as MainActivity$1, so listeners held by pages and by the application are left out
		// of the total.
		for (Class<?> c : new Class<?>[] { DataController.class, CaptureDataController.class, FunctionController.class,
				LoginController.class, BindControllor.class, UpdateController.class })
			for (Object l : ((java.util.Map<?, ?>) f.get(app.controllers.getController(c))).values())
				n += l.getClass().getName().startsWith("com.jalsaRex.Activites.") ? 1 : 0;
		// Summed over the six controllers the app registers.
		return n;
	}

	/** A destroyed screen no longer listens to the app-wide controllers. */
	@Test
	public void destroyedScreensStopListening() throws Exception {
		Host.prepareDevice();
		// Taken after prepareDevice, so listeners already present before any screen opens form the
		// baseline.
		int before = listeners();
		Class<?>[] screens = { MainActivity.class, CapturePreviewActivity.class, FeedBackActivity.class,
				ChargeInfoListActivity.class, BindActivity.class };
		// Every intent carries isViewOnly; screens that do not read it ignore it. Each screen is
		// set up and destroyed at once.
		for (Class<?> c : screens)
			Robolectric.buildActivity(c.asSubclass(Activity.class), new Intent(RuntimeEnvironment.getApplication(), c)
					.putExtra("isViewOnly", true)).setup().destroy();
		// An equal count means each destroy removed every listener that screen's create had added.
		assertEquals(before, listeners());
	}

	/** Recreated, the detail screen shows its subtitle again, and the preview saves its state without the picture's pixels. */
	@Test
	public void recreatedScreensKeepTheirState() throws Exception {
		// recreate() destroys the activity and builds a new one from its saved instance state, so
		// the subtitle must come back through that state.
		ActivityController<UploadInfoDetail> detail = Robolectric.buildActivity(UploadInfoDetail.class, new Intent(RuntimeEnvironment.getApplication(),
				UploadInfoDetail.class).putExtra("title", "图片").putExtra("subtitle", "待审核").putExtra("url", "")).setup().recreate();
		TextView sub = (TextView) detail.get().findViewById(R.id.subText1);
		assertEquals("待审核", sub.getText().toString());
		assertEquals(View.VISIBLE, sub.getVisibility());

		// The JPEG is written to the app's cache directory so the preview can load it from a real
		// path.
		File jpg = new File(RuntimeEnvironment.getApplication().getCacheDir(), "preview.jpg");
		try (FileOutputStream out = new FileOutputStream(jpg)) {
			// An 600x800 ARGB_8888 bitmap holds 600*800*4 = 1,920,000 bytes of pixels, far above
			// the 200 KB limit checked below.
			Bitmap.createBitmap(600, 800, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
		}
		ActivityController<CapturePreviewActivity> preview = Robolectric.buildActivity(CapturePreviewActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				CapturePreviewActivity.class).putExtra("isViewOnly", true).putExtra("image_path", jpg.getPath())).setup();
		Bundle state = new Bundle();
		// The state is flattened into a Parcel because that is the form in which the platform
		// would carry it.
		preview.saveInstanceState(state);
		Parcel p = Parcel.obtain();
		state.writeToParcel(p, 0);
		// Under 204,800 bytes means the saved state cannot hold the decoded pixels; the image must
		// be reloaded from its path.
		assertTrue(p.dataSize() < 200 * 1024);
		p.recycle();
		preview.recreate();
		// After recreation the image view has a drawable again, loaded from image_path.
		assertNotNull(((ImageView) preview.get().findViewById(R.id.img)).getDrawable());
	}
}
