/*
 * Logs in as tester01, then exercises the community list: the wait for a location fix, two-column
 * paging, filters and search, detail pages with their image galleries, the once-per-id notice,
 * help pages, and retries after failed loads. Host sends the fix and runs the looper, and until
 * polls conditions for up to 20 s. Outage routes requests whose URL contains a given part through
 * a local socket that answers 503, which simulates network failures. standIn fetches the back
 * end's replies directly so that expected values come from the same data the app receives. Each
 * test resets MainActivity's static notice flags before it starts.
 */
package com.jalsaRex.jobs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import com.evmeTra.R;
import com.jalsaRex.EvmeTraApplication;
import com.jalsaRex.Host;
import com.jalsaRex.Activites.Entry;
import com.jalsaRex.Activites.LoginActivity;
import com.jalsaRex.Activites.MainActivity;
import com.jalsaRex.Activites.WebDescActivity;
import com.jalsaRex.Controllers.DataController;
import com.jalsaRex.Data.CommunityData;
import com.jalsaRex.Pages.CityListPage;
import com.jalsaRex.Pages.DetailPage;
import com.jalsaRex.Pages.SystemPage;
import com.jalsaRex.widgets.ImageRelativeLayout;
import com.lib.widgets.waterfall.WaterFallAdapterView;

/** Browse nearby communities, filter and search, details, notice, help page. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BrowseJobsTest {
	/**
	 * Set by loginOn: main is the MainActivity reached, list its CityListPage, and dc the app's
	 * DataController.
	 */
	private MainActivity main;
	private CityListPage list;
	private DataController dc;

	/** Each test is a fresh app process: the notice flags are statics that would outlive the last test. */
	@Before
	public void newProcess() throws Exception {
		for (String f : new String[] { "isNoticeShowned", "isGettingNotice" }) {
			java.lang.reflect.Field field = MainActivity.class.getDeclaredField(f);
			field.setAccessible(true);
			field.setBoolean(null, false);
		}
	}

	/** Starts the app as StartApp does and logs in as tester01 on the login screen. */
	private void login() {
		Host.prepareDevice();
		// From Entry the app must reach LoginActivity within 1500 ms.
		Activity a = Host.follow(Robolectric.buildActivity(Entry.class).setup().get(), 1500);
		assertTrue(a instanceof LoginActivity);
		loginOn(a);
	}

	private void loginOn(Activity a) {
		((EditText) a.findViewById(R.id.uerEdit)).setText("tester01");
		((EditText) a.findViewById(R.id.passEdit)).setText("test123456");
		a.findViewById(R.id.btn_homepage_login).performClick();
		main = (MainActivity) Host.next();
		dc = (DataController) EvmeTraApplication.getEvmeTraApplication(main).controllers.getController(DataController.class);
		// The first CityListPage found in the decor tree is the list page the tests drive.
		list = find(main.getWindow().getDecorView(), CityListPage.class).get(0);
		// logged in and bound: the app starts locating and unlocks the title button
		until(() -> main.findViewById(R.id.titlebtn).getVisibility() == View.VISIBLE);
	}

	private void until(BooleanSupplier done) {
		assertTrue(Host.settleUntil(done, 20000));
	}

	/** Sends the fix and waits for the list the app asks for it. */
	private void fixAndList() {
		Host.sendFix();
		until(this::listed);
	}

	private boolean listed() {
		// A finished status means the last requested page has arrived; select and the scroll
		// checks wait on it.
		return dc.getCommListStatus() == DataController.CommListStatus_get_comm_finished;
	}

	@SuppressWarnings("unchecked")
	private static <T> List<T> find(View v, Class<T> c) {
		List<T> r = new ArrayList<T>();
		if (c.isInstance(v))
			r.add((T) v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				r.addAll(find(((ViewGroup) v).getChildAt(i), c));
		return r;
	}

	private String text(int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	/** The community cells on screen, column after column. */
	private List<ImageRelativeLayout> cells() {
		return find(list, ImageRelativeLayout.class);
	}

	/** The names of the communities the list holds, in its order. */
	private List<String> names() {
		List<String> r = new ArrayList<String>();
		CommunityData d = dc.getCommListData();
		// A null list yields no names.
		for (int i = 0; d != null && i < d.size(); i++)
			r.add(item(d, i).name);
		return r;
	}

	private static CommunityData.HaData item(CommunityData d, int i) {
		return (CommunityData.HaData) d.getData(i);
	}

	private void select(int spinner, int position) {
		((Spinner) list.findViewById(spinner)).setSelection(position);
		// Settling first lets the new selection's request start, so listed() does not pass on the
		// status left by the previous load.
		Host.settle(300);
		until(this::listed);
	}

	@Test
	public void browseNearbyCommunities() {
		login();
		Host.settle(2000);
		// no request before a fix: the list waits empty
		assertEquals(DataController.CommListStatus_get_gps, dc.getCommListStatus());
		assertEquals(0, dc.getCommListVersion());
		assertTrue(cells().isEmpty());
		assertEquals(main.getString(R.string.gettingCommData), text(R.id.subtitle));

		fixAndList();
		// a GPS fix is marked for the system geocoder, whose address starts at the city
		assertEquals(main.getString(R.string.currentPos) + " 青岛市市南区香港中路", text(R.id.subtitle));
		CommunityData d = dc.getCommListData();
		List<ImageRelativeLayout> cells = cells();
		assertEquals(d.size(), cells.size());
		assertTrue(d.size() >= 4);
		// two columns, nearest first
		assertNotSame(cells.get(0).getParent(), cells.get(cells.size() - 1).getParent());
		// Distances never decrease along the list, so the nearest community comes first.
		for (int i = 1; i < d.size(); i++)
			assertTrue(item(d, i - 1).distance <= item(d, i).distance);
		assertTrue(((TextView) cells.get(0).findViewById(R.id.titleText)).getText().toString().startsWith(item(d, 0).name));
		// the thumbnails are downloaded and drawn in place of the camera icon
		int withPicture = 0;
		for (int i = 0; i < d.size(); i++)
			if (item(d, i).imageUrl != null)
				withPicture++;
		assertTrue(withPicture > 0);
		final int pictures = withPicture;
		// Waits until every community with an imageUrl has a cell whose camera icon is hidden and
		// whose background is a bitmap.
		until(() -> {
			int drawn = 0;
			for (ImageRelativeLayout c : cells())
				if (c.findViewById(R.id.imageCamera).getVisibility() != View.VISIBLE && c.getBackground() instanceof BitmapDrawable)
					drawn++;
			return drawn == pictures;
		});

		// every type within 2 km fills more than one page; reaching the bottom appends the next
		select(R.id.spinerType, 0);
		select(R.id.spinerRange, 2);
		assertEquals(20, cells().size());
		final int total = dc.getCommListData().total;
		// Between 21 and 40 means exactly two pages make up the whole list.
		assertTrue(total > 20 && total <= 40);
		WaterFallAdapterView waterfall = (WaterFallAdapterView) list.findViewById(R.id.waterFallList);
		Host.settle(500);
		// Scrolling far down reaches the bottom, which asks for the next page; the wait ends when
		// every community is shown.
		waterfall.scrollTo(0, 100000);
		until(() -> listed() && cells().size() == total);
		List<String> all = names();
		// No duplicate names means the second page was appended without repeating the first.
		assertEquals(total, new java.util.HashSet<String>(all).size());
		// at the total the bottom asks for nothing more
		int version = dc.getCommListVersion();
		Host.settle(500);
		waterfall.scrollTo(0, 0);
		Host.settle(300);
		waterfall.scrollTo(0, 100000);
		Host.settle(1000);
		assertEquals(version, dc.getCommListVersion());

		// pulling the list down reloads the first page
		waterfall.scrollTo(0, 0);
		Host.settle(300);
		// Pull-down reloads, so the version grows and the list holds again the first 20 names in
		// the same order.
		pull(waterfall);
		until(() -> dc.getCommListVersion() > version && listed());
		assertEquals(all.subList(0, 20), names());

		// the title button locates again: the list waits for the next fix
		int before = dc.getCommListVersion();
		main.findViewById(R.id.titlebtn).performClick();
		Host.settle(3000);
		assertEquals(DataController.CommListStatus_get_gps, dc.getCommListStatus());
		assertEquals(before, dc.getCommListVersion());
		assertNull(dc.getCommListData());
		assertEquals(main.getString(R.string.gettingCommData), text(R.id.subtitle));
		fixAndList();
		assertEquals(all.subList(0, 20), names());
		assertEquals(20, cells().size());
	}

	private static void pull(View v) {
		long t = SystemClock.uptimeMillis();
		// DOWN at y=20, then moves to 60, 200 and 500 at 50 ms intervals, with UP at 300 ms, all
		// at x=100.
		float[] ys = { 20, 60, 200, 500 };
		for (int i = 0; i < ys.length; i++) {
			MotionEvent e = MotionEvent.obtain(t, t + i * 50, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 100, ys[i], 0);
			v.dispatchTouchEvent(e);
			e.recycle();
		}
		MotionEvent up = MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 100, 500, 0);
		v.dispatchTouchEvent(up);
		up.recycle();
	}

	/** The cell showing the community named name. */
	private View cell(String name) {
		for (ImageRelativeLayout c : cells())
			if (((TextView) c.findViewById(R.id.titleText)).getText().toString().startsWith(name + "\n"))
				return c;
		throw new AssertionError("no cell " + name);
	}

	/** Taps the community's cell and returns the detail page it opens. */
	private DetailPage open(String name) {
		cell(name).performClick();
		Host.settle(500);
		DetailPage detail = find(main.getWindow().getDecorView(), DetailPage.class).get(0);
		assertTrue(detail.isShown());
		return detail;
	}

	private void back(DetailPage detail) {
		detail.findViewById(R.id.backbtn).performClick();
		Host.settle(500);
		assertTrue(list.isShown());
	}

	/** The names on the cells, sorted. */
	private List<String> shown() {
		List<String> r = new ArrayList<String>();
		for (ImageRelativeLayout c : cells())
			r.add(((TextView) c.findViewById(R.id.titleText)).getText().toString().split("\n")[0]);
		java.util.Collections.sort(r);
		return r;
	}

	private static List<String> texts(ViewGroup g) {
		List<String> r = new ArrayList<String>();
		for (TextView t : find(g, TextView.class))
			r.add(t.getText().toString());
		return r;
	}

	@Test
	public void filterAndSearch() {
		login();
		fixAndList();
		select(R.id.spinerType, 2); // 商业
		assertEquals(Arrays.asList("佳世客商场"), shown());
		select(R.id.spinerRange, 2); // 2公里以内
		assertEquals(Arrays.asList("佳世客商场", "台东步行街"), shown());
		select(R.id.spinerPic, 1); // 无图小区: both have pictures
		assertTrue(cells().isEmpty());
		// With no cells left, the list shows its "more" button.
		assertEquals(View.VISIBLE, list.findViewById(R.id.dispMoreBtn).getVisibility());
		select(R.id.spinerPic, 0);
		assertEquals(2, cells().size());
		// keyword search, still within the chosen type
		main.findViewById(R.id.switchButton).performClick();
		((EditText) main.findViewById(R.id.searchText)).setText("台东");
		main.findViewById(R.id.searchBtn).performClick();
		Host.settle(300);
		until(this::listed);
		assertEquals(Arrays.asList("台东步行街"), shown());
	}

	@Test
	public void communityDetails() throws Exception {
		login();
		fixAndList();
		DetailPage detail = open("海韵花园");
		assertEquals("海韵花园", text(R.id.name));
		assertEquals("香港中路18号", text(R.id.address));
		// The expected waiting count is read from the back end's reply for that community and must
		// appear in unconfirmedText followed by its unit.
		String waiting = standIn("http://qd.estate-service.example/webservice/haimagestatus_sec.html?hacode=2%7Cqd%7C10001")
				.replaceAll(".*unconfirmed=\"(\\d+)\".*", "$1");
		until(() -> text(R.id.unconfirmedText).equals(waiting + "张"));
		// approved pictures grouped by month, newest first, downloaded and shown
		final Gallery images = (Gallery) detail.findViewById(R.id.galleryImage);
		// Waits for the five gallery entries and for the first image to be downloaded as a bitmap.
		until(() -> images.getCount() == 5 && ((ImageView) images.getChildAt(0).findViewById(R.id.img)).getDrawable() instanceof BitmapDrawable);
		assertEquals(Arrays.asList("2025-03", "2025-01", "2024-12"), texts((ViewGroup) detail.findViewById(R.id.galleryDate)));
		// a hidden image area comes back for the finished list
		detail.findViewById(R.id.imageLayout).setVisibility(View.GONE);
		// updateImageLayout shows the image area again when the list is already loaded.
		detail.updateImageLayout();
		assertEquals(View.VISIBLE, detail.findViewById(R.id.imageLayout).getVisibility());

		// a community without approved pictures
		back(detail);
		open("辽阳新村");
		until(() -> text(R.id.imageNoticeText).equals(main.getString(R.string.noPicture)));

		// a failed load, then a tap retries
		back(detail);
		// While the Outage is open, the image request for the community fails; the Outage is
		// closed before the retry, so the retry goes through.
		try (Outage o = new Outage("dealhaimages")) {
			open("台东小区");
			until(() -> text(R.id.imageNoticeText).startsWith(main.getString(R.string.commImageGetFailed)));
		}
		assertEquals(View.GONE, images.getVisibility());
		detail.findViewById(R.id.imageNoticeText).performClick();
		// The tap on the notice text requests the images again and shows the gallery with this
		// community's two entries.
		until(() -> images.getVisibility() == View.VISIBLE && images.getCount() == 2);
		assertEquals(Arrays.asList("2025-05", "2024-12"), texts((ViewGroup) detail.findViewById(R.id.galleryDate)));
	}

	@Test
	public void noticeOncePerId() throws Exception {
		login();
		Dialog notice = noticeDialog();
		assertEquals(main.getString(R.string.gonggao), ((TextView) notice.findViewById(R.id.title)).getText().toString());
		// The expected notice text and link are taken from the back end's notice reply by regex.
		String content = standIn("http://fyt.service.example:8081/fyt/webservice/fytnotice.php?client=5")
				.replaceAll(".*<content>(.*)</content>.*", "$1");
		assertEquals(content, ((TextView) notice.findViewById(R.id.text1)).getText().toString());
		notice.findViewById(R.id.btn_detail).performClick();
		WebDescActivity web = (WebDescActivity) Host.next();
		assertEquals(main.getString(R.string.gonggao), ((TextView) web.findViewById(R.id.title)).getText().toString());
		String link = standIn("http://fyt.service.example:8081/fyt/webservice/fytnotice.php?client=5")
				.replaceAll(".*<noticelink>(.*)</noticelink>.*", "$1");
		assertEquals(link, shadowOf((WebView) web.findViewById(R.id.webView1)).getLastLoadedUrl());
		assertFalse(notice.isShowing());

		// the next start of the app does not show the same notice again
		web.finish();
		// Only the statics are reset here; the shown notice is still remembered by the app, so
		// logging in again shows no notice dialog within 4 s.
		newProcess();
		loginOn(Robolectric.buildActivity(LoginActivity.class).setup().get());
		Host.settle(4000);
		assertNull(noticeDialog0());
	}

	private Dialog noticeDialog() {
		until(() -> noticeDialog0() != null);
		return noticeDialog0();
	}

	/**
	 * The notice dialog is recognised by its detail button.
	 */
	private static Dialog noticeDialog0() {
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d.isShowing() && d.findViewById(R.id.btn_detail) != null)
				return d;
		return null;
	}

	@Test
	public void helpPages() {
		login();
		fixAndList();
		DetailPage detail = open("海韵花园");
		detail.findViewById(R.id.helpBtn).performClick();
		// The detail page's help button and the system page's help button each open
		// WebDescActivity, but with different addresses.
		assertHelp("http://www.housephoto.example/ad/geren/help.html");
		main.findViewById(R.id.radiobtn_system).performClick();
		Host.settle(300);
		SystemPage system = find(main.getWindow().getDecorView(), SystemPage.class).get(0);
		assertTrue(system.isShown());
		system.findViewById(R.id.helpBtn).performClick();
		assertHelp("http://www.photoservice.example/ad/geren/help.html");
	}

	private void assertHelp(String url) {
		WebDescActivity web = (WebDescActivity) Host.next();
		assertEquals(main.getString(R.string.help), ((TextView) web.findViewById(R.id.title)).getText().toString());
		assertEquals(url, shadowOf((WebView) web.findViewById(R.id.webView1)).getLastLoadedUrl());
		web.finish();
	}

	/** Checks the list rests on: a failed first page offers "more", a failed next page is asked again. */
	@Test
	public void failedListLoads() throws Exception {
		login();
		// With list requests failing, the first load after the fix ends in the failed status and
		// leaves no cells.
		try (Outage o = new Outage("dealhalist")) {
			Host.sendFix();
			until(() -> dc.getCommListStatus() == DataController.CommListStatus_get_comm_failed);
		}
		assertTrue(cells().isEmpty());
		Button more = (Button) list.findViewById(R.id.dispMoreBtn);
		assertTrue(more.isShown());
		assertEquals(main.getString(R.string.clickDisplayMore), more.getText().toString());
		// The "more" button retries the first page, this time without the outage.
		more.performClick();
		Host.settle(300);
		until(this::listed);
		assertFalse(cells().isEmpty());

		select(R.id.spinerType, 0);
		select(R.id.spinerRange, 2);
		assertEquals(20, cells().size());
		WaterFallAdapterView waterfall = (WaterFallAdapterView) list.findViewById(R.id.waterFallList);
		Host.settle(500);
		// A failed next page keeps the 20 cells and leaves the search condition at page 1, so the
		// next trip to the bottom asks for page 2 again.
		try (Outage o = new Outage("dealhalist")) {
			waterfall.scrollTo(0, 100000);
			until(() -> dc.getCommListStatus() == DataController.CommListStatus_get_comm_failed);
		}
		assertEquals(20, cells().size());
		assertEquals(1, dc.getSearchCondition().page);
		waterfall.scrollTo(0, 0);
		Host.settle(300);
		waterfall.scrollTo(0, 100000);
		until(() -> listed() && cells().size() > 20);
		assertEquals(2, dc.getSearchCondition().page);
	}

	/**
	 * IOExceptions are turned into AssertionError, so callers inside lambdas need no checked
	 * exception.
	 */
	private static String standIn(String url) {
		try {
			java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
			try (java.io.InputStream in = c.getInputStream()) {
				return new String(in.readAllBytes(), "UTF-8");
			}
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	/** While open, requests whose URL contains a part get "503" from the gateway, as on a broken network. */
	private static class Outage implements AutoCloseable {
		/**
		 * The selector in place when the Outage is built; close() puts it back, and URIs that do
		 * not match are passed to it.
		 */
		private final ProxySelector saved = ProxySelector.getDefault();
		private final ServerSocket gateway;

		Outage(final String part) throws IOException {
			// Port 0 lets the system pick a free port, which the proxy below points to.
			gateway = new ServerSocket(0);
			Thread t = new Thread(() -> {
				while (true) {
					try (Socket s = gateway.accept()) {
						java.io.InputStream in = s.getInputStream();
						// Reads until the blank line that ends the request headers: m counts
						// matched characters of CR LF CR LF and drops back to 0 on any other byte.
						for (int m = 0, b; m < 4 && (b = in.read()) != -1;)
							m = (b == (m % 2 == 0 ? '\r' : '\n')) ? m + 1 : 0;
						// Every request gets an empty 503 reply, and the connection is closed
						// after it.
						s.getOutputStream().write("HTTP/1.1 503 Service Unavailable\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes());
					} catch (IOException e) {
						// Once close() shuts the server socket, accept throws and the thread ends.
						return;
					}
				}
			});
			// As a daemon thread, it does not keep the JVM alive if close() is never reached.
			t.setDaemon(true);
			t.start();
			final Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("localhost", gateway.getLocalPort()));
			ProxySelector.setDefault(new ProxySelector() {
				public List<Proxy> select(URI uri) {
					// Only URIs containing the part are routed through the gateway; all others get
					// the saved selector's answer.
					return uri.toString().contains(part) ? Arrays.asList(proxy) : saved.select(uri);
				}

				public void connectFailed(URI uri, SocketAddress sa, IOException e) {
				}
			});
		}

		public void close() throws IOException {
			// The selector is restored before the socket closes, so no new request is routed to a
			// gateway that is shutting down.
			ProxySelector.setDefault(saved);
			gateway.close();
		}
	}
}
