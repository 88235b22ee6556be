/*
 * Drives the real app screens under Robolectric to check the charge tab: the account figures on
 * its page, the settlement history list, and the picture and community upload history with its
 * tabs, paging and detail screen, plus an account with no payouts and a history load that fails.
 * Every test starts from chargeTab, which logs in through Entry and LoginActivity, waits for the
 * queries that follow a login, and returns the visible ChargePage. The open helper then clicks one
 * of that page's buttons and checks which activity comes next. The other helpers read views, post
 * an upload to the server directly, or reroute every connection so a load fails.
 */
package com.jalsaRex.jobs;

import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import com.evmeTra.R;
import com.jalsaRex.EvmeTraApplication;
import com.jalsaRex.Host;
import com.jalsaRex.Activites.ChargeInfoListActivity;
import com.jalsaRex.Activites.Entry;
import com.jalsaRex.Activites.LoginActivity;
import com.jalsaRex.Activites.MainActivity;
import com.jalsaRex.Activites.UploadInfoActivity;
import com.jalsaRex.Activites.UploadInfoDetail;
import com.jalsaRex.Controllers.CaptureDataController;
import com.jalsaRex.Controllers.DataController;
import com.jalsaRex.Pages.ChargePage;
import com.jalsaRex.widgets.UploadInfoList;
import com.lib.toolkit.StringToolkit;

/** Account overview, settlement history, upload history by review status. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChargeJobsTest {

	/** Launches from Entry, logs in on the login screen, opens the charge tab and returns its page. */
	private static ChargePage chargeTab(String user) {
		Host.prepareDevice();
		Activity a = Robolectric.buildActivity(Entry.class).setup().get();
		// Each pass hands the current activity to Host.follow with 500 and keeps what it returns,
		// stopping at a LoginActivity or after 20 passes; the assertion then names the class
		// reached if it is not the login screen.
		for (int i = 0; i < 20 && !(a instanceof LoginActivity); i++)
			a = Host.follow(a, 500);
		assertTrue(a.getClass().getName(), a instanceof LoginActivity);
		((EditText) a.findViewById(R.id.uerEdit)).setText(user);
		((EditText) a.findViewById(R.id.passEdit)).setText("test123456");
		a.findViewById(R.id.btn_homepage_login).performClick();
		// The same bounded loop, at most 20 passes, waits for the login click to lead to
		// MainActivity.
		for (int i = 0; i < 20 && !(a instanceof MainActivity); i++)
			a = Host.follow(a, 500);
		assertTrue(a.getClass().getName(), a instanceof MainActivity);
		// the status and settlement queries that follow a login have been answered
		EvmeTraApplication app = EvmeTraApplication.getEvmeTraApplication(a);
		DataController dc = (DataController) app.controllers.getController(DataController.class);
		CaptureDataController cdc = (CaptureDataController) app.controllers.getController(CaptureDataController.class);
		// Both conditions are needed: the picture status must be non-null and the charge info must
		// no longer be updating, or the figures the tests read could still change; after 10000 the
		// wait gives up and the assertion fails.
		assertTrue(Host.settleUntil(() -> cdc.getUserPicStatus() != null && !dc.isUpdattingChargeInfo(), 10000));
		a.findViewById(R.id.radiobtn_charge).performClick();
		Host.settle(500);
		// contentView holds several pages, and only a child that is a ChargePage and is shown is
		// returned, so a ChargePage child that is not shown is skipped.
		ViewGroup pages = (ViewGroup) a.findViewById(R.id.contentView);
		for (int i = 0; i < pages.getChildCount(); i++)
			if (pages.getChildAt(i) instanceof ChargePage && pages.getChildAt(i).isShown())
				return (ChargePage) pages.getChildAt(i);
		// Reached only when no shown ChargePage child exists; throwing AssertionError fails the
		// test the same way a failed assert does.
		throw new AssertionError("no charge page shown");
	}

	/**
	 * Both overloads cast to TextView, so an id of a non-text view throws ClassCastException; this
	 * form searches the activity's whole window, the View form below only that view's subtree, as
	 * used for list rows.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Opens the activity a button of the charge page starts. */
	private static Activity open(View main, int button, Class<? extends Activity> expected) {
		// Host.next supplies the activity the click started; comparing classes exactly rejects a
		// subclass as well as a wrong screen.
		main.findViewById(button).performClick();
		Activity a = Host.next();
		assertNotNull(a);
		assertEquals(expected, a.getClass());
		return a;
	}

	/** The count in a tab label such as "未通过(23)". */
	private static int tabCount(Activity a, int id) {
		// Takes the first run of digits in parentheses, so a label ending in (23) gives 23; a
		// label with no such run fails the assertion, which shows the label.
		Matcher m = Pattern.compile("\\((\\d+)\\)").matcher(text(a, id));
		assertTrue(text(a, id), m.find());
		return Integer.parseInt(m.group(1));
	}

	private static int pictures(ExpandableListView list) {
		// The adapter is asked directly, so children are counted whether or not their group is
		// expanded; groups of 12 and 8 pictures give 20.
		ExpandableListAdapter ad = list.getExpandableListAdapter();
		int n = 0;
		for (int g = 0; g < ad.getGroupCount(); g++)
			n += ad.getChildrenCount(g);
		return n;
	}

	private static byte[] read(InputStream in) throws IOException {
		// Copies the stream in 8192-byte chunks until read stops returning a positive count, then
		// closes it.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;)
			out.write(buf, 0, n);
		in.close();
		return out.toByteArray();
	}

	/** Another client of tester01 uploads a photo of community 10024 (multipart POST). */
	private static void uploadPhotoAsAnotherClient() throws IOException {
		// An image already on the server serves as the upload body, so the request carries a real
		// JPEG.
		byte[] jpeg = read(new URL("http://qd.house-data.example/pic/p30_b.jpg").openStream());
		// Signs in as tester01 with the MD5 of the password, not the password itself, and names
		// community 10024 and a GPS point; this upload happens outside the app under test, which
		// learns of it only by refreshing.
		HttpURLConnection c = (HttpURLConnection) new URL("http://qd.house-data.example/webservice/uploadimage_sec.html"
				+ "?matchrand=a0b92382&uid=tester01&pwd=" + StringToolkit.getMD5String("test123456")
				+ "&ha_code=10024&gps=(120.371487,36.055422)&size=small&key=YOUR_API_KEY").openConnection();
		// With output enabled, HttpURLConnection sends the request as a POST with a body.
		c.setDoOutput(true);
		// The boundary b14 declared here must match the delimiters written below: the part opens
		// with --b14 and the body ends with --b14--.
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=b14");
		OutputStream out = c.getOutputStream();
		out.write(("--b14\r\nContent-Disposition: form-data; name=\"file\"; filename=\"o14.jpg\"\r\n"
				+ "Content-Type: image/jpeg\r\n\r\n").getBytes("UTF-8"));
		out.write(jpeg);
		out.write("\r\n--b14--\r\n".getBytes("UTF-8"));
		// Closing the output completes the body; reading the input sends the request, and the
		// reply must start with 0=.
		out.close();
		assertTrue(new String(read(c.getInputStream()), "UTF-8").startsWith("0="));
	}

	/** The network goes down: every connection is refused until the returned selector is put back. */
	private static ProxySelector networkDown() {
		// The saved default is returned so the caller can put it back in a finally block; without
		// that, later tests in the same JVM would stay offline.
		ProxySelector saved = ProxySelector.getDefault();
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				// Every URI is routed through an HTTP proxy at localhost port 1, so connections
				// are refused instead of reaching the server.
				return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("localhost", 1)));
			}

			// Does nothing, so a failed connection does not change what select returns.
			@Override
			public void connectFailed(URI uri, SocketAddress sa, IOException e) {
			}
		});
		return saved;
	}

	@Test
	public void overviewShowsAccountFiguresAndRefreshCountsANewUpload() throws Exception {
		ChargePage main = chargeTab("tester01");
		assertEquals("tester01", text(main, R.id.subtitle));
		assertEquals("13800000001", text(main, R.id.numberText));
		// unsettled: 3 passed pictures (2.0) + 1 passed community (2.0); settled: 6 pictures (3.0) + 1 community (2.0)
		assertEquals("4.0", text(main, R.id.valueTitle));
		assertEquals("5.0", text(main, R.id.checkText));
		// The counts are read rather than fixed and checked only as lower bounds, because each run
		// of this test adds one more upload to tester01; the refresh check below is relative to
		// them.
		int pics = Integer.parseInt(text(main, R.id.valuePic));
		int comms = Integer.parseInt(text(main, R.id.valueComm));
		assertTrue(pics + " pictures", pics >= 33); // seeded: 9 passed, 1 waiting, 23 refused
		assertTrue(comms + " communities", comms >= 4);

		// The upload comes before the refresh, so the refreshed figures must include it: pictures
		// rise by one while the community count and the value stay the same.
		uploadPhotoAsAnotherClient();
		main.findViewById(R.id.refreshBtn).performClick();
		assertEquals(View.GONE, main.findViewById(R.id.scrollContent).getVisibility()); // querying notice
		// Waits up to 5000 for both conditions at once: the content is visible again and the
		// picture count is the old one plus one, e.g. 33 becomes 34.
		assertTrue(Host.settleUntil(() -> main.findViewById(R.id.scrollContent).getVisibility() == View.VISIBLE
				&& text(main, R.id.valuePic).equals(Integer.toString(pics + 1)), 5000));
		assertEquals(Integer.toString(comms), text(main, R.id.valueComm));
		assertEquals("4.0", text(main, R.id.valueTitle));
	}

	@Test
	public void settlementHistoryListsEachPayoutWithTheTotal() {
		ChargePage main = chargeTab("tester01");
		Activity list = open(main, R.id.btnCharged, ChargeInfoListActivity.class);
		// The list must become visible before any row is read.
		assertTrue(Host.settleUntil(() -> list.findViewById(R.id.list).getVisibility() == View.VISIBLE, 5000));
		assertEquals("13800000001", text(list, R.id.subtitle));
		// The settled total matches the three payouts below: 1.5 + 2.0 + 1.5 = 5.
		assertEquals("5", text(list, R.id.valueTitle));
		ListView rows = (ListView) list.findViewById(R.id.list);
		assertEquals(3, rows.getAdapter().getCount());
		// Rows are expected in this order, latest payout first.
		String[][] want = { { "1.5", "2025-03-10 09:45" }, { "2.0", "2025-02-20 15:30" }, { "1.5", "2025-01-25 10:00" } };
		for (int i = 0; i < 3; i++) {
			// Passing a null convertView builds a fresh row for each position, so rows can be
			// checked without the list laying them out.
			View row = rows.getAdapter().getView(i, null, rows);
			assertEquals(want[i][0], text(row, R.id.valueText));
			assertEquals(want[i][1], text(row, R.id.dateTime));
			// endsWith lets the phone field carry a prefix before the number.
			assertTrue(text(row, R.id.chargedPhone).endsWith("13800000001"));
		}
	}

	@Test
	public void uploadHistoryTabsPagingAndPictureDetail() {
		ChargePage main = chargeTab("tester01");
		// The same UploadInfoActivity serves both community and picture history, and its title
		// shows which mode the button opened.
		Activity comm = open(main, R.id.commHisBtn, UploadInfoActivity.class);
		assertEquals(main.getContext().getString(R.string.commHistory), text(comm, R.id.title));
		ExpandableListView passedComm = (ExpandableListView) comm.findViewById(R.id.listPassed);
		assertTrue(Host.settleUntil(() -> passedComm.getExpandableListAdapter().getGroupCount() > 0, 5000));
		// For communities the passed tab's count must equal the number of groups, while the
		// picture tab below is compared with the count of children.
		assertEquals(tabCount(comm, R.id.btn_sb_passed), passedComm.getExpandableListAdapter().getGroupCount());
		assertTrue(tabCount(comm, R.id.btn_sb_passed) >= 2);
		comm.findViewById(R.id.backbtn).performClick();

		Activity hist = open(main, R.id.picHisBtn, UploadInfoActivity.class);
		assertEquals(main.getContext().getString(R.string.picHistory), text(hist, R.id.title));
		ExpandableListView passed = (ExpandableListView) hist.findViewById(R.id.listPassed);
		assertTrue(Host.settleUntil(() -> pictures(passed) > 0, 5000));
		// 9 passed pictures matches the seeded figure of the overview test, and with all of them
		// loaded the passed list's footer is gone.
		assertEquals(9, tabCount(hist, R.id.btn_sb_passed));
		assertEquals(9, pictures(passed));
		ExpandableListView refused = (ExpandableListView) hist.findViewById(R.id.listUnPassed);
		// The refused list is cast to UploadInfoList to reach its footer, which holds the
		// dispMoreBtn used for paging.
		View footer = ((UploadInfoList) refused).getFooter();
		assertEquals(View.GONE, ((UploadInfoList) passed).getFooter().getVisibility());

		hist.findViewById(R.id.btn_sb_refused).performClick();
		assertTrue(Host.settleUntil(() -> pictures(refused) > 0, 5000));
		// The tab reports 23 but only 20 pictures arrive at first, so the footer stays visible;
		// after dispMoreBtn the other 3 arrive (20 + 3 = 23) and the footer hides.
		assertEquals(23, tabCount(hist, R.id.btn_sb_refused));
		assertEquals(20, pictures(refused));
		assertEquals(View.VISIBLE, footer.getVisibility());
		footer.findViewById(R.id.dispMoreBtn).performClick();
		assertTrue(Host.settleUntil(() -> pictures(refused) == 23, 5000));
		assertEquals(View.GONE, footer.getVisibility());

		// The group must be expanded before its child has a flat position; getFlatListPosition
		// maps group 0, child 0 to the row index that performItemClick expects.
		refused.expandGroup(0);
		int flat = refused.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0));
		refused.performItemClick(null, flat, 0);
		Activity detail = Host.next();
		assertTrue(String.valueOf(detail), detail instanceof UploadInfoDetail);
		String sub = text(detail, R.id.subText1);
		// The subtitle must start with the community name and a space and end with a line break
		// and the refusal reason.
		assertTrue(sub, sub.startsWith("延吉路美食城 ") && sub.endsWith("\n非本小区照片"));
		ImageView image = (ImageView) detail.findViewById(R.id.image);
		assertTrue(Host.settleUntil(() -> image.getDrawable() != null, 5000));
		assertEquals(600, image.getDrawable().getIntrinsicWidth()); // the stand-in's 600 px copy
		assertEquals(View.GONE, detail.findViewById(R.id.noticeView).getVisibility());
	}

	@Test
	public void newAccountWithoutPayoutsAndFailedHistoryLoad() {
		ChargePage main = chargeTab("newbie03");
		Activity list = open(main, R.id.btnCharged, ChargeInfoListActivity.class);
		// For an account with no payouts the list stays gone, the notice text takes its place, and
		// the total is 0.
		assertEquals(View.GONE, list.findViewById(R.id.list).getVisibility());
		assertEquals(main.getContext().getString(R.string.noChargeHistroy), text(list, R.id.notice_text));
		assertEquals("0", text(list, R.id.valueTitle));
		list.findViewById(R.id.backbtn).performClick();

		String failed = main.getContext().getString(R.string.getFailedPleaseRefreshManual);
		Activity hist;
		// The network is cut only while the picture history opens, and the finally block restores
		// the selector even if the wait fails, so later steps and tests keep their connections.
		ProxySelector saved = networkDown();
		try {
			// hist is assigned once, so the lambda below can capture it.
			hist = open(main, R.id.picHisBtn, UploadInfoActivity.class);
			assertTrue(Host.settleUntil(() -> text(hist, R.id.notice_text).equals(failed), 5000));
		} finally {
			ProxySelector.setDefault(saved);
		}
		assertEquals(View.VISIBLE, hist.findViewById(R.id.notice).getVisibility());
		// With the selector restored, the refresh loads again; the account has no uploads, so the
		// notice changes to the noData text and the passed tab shows a count of 0.
		hist.findViewById(R.id.refreshBtn).performClick();
		assertTrue(Host.settleUntil(() -> text(hist, R.id.notice_text).equals(main.getContext().getString(R.string.noData)), 5000));
		assertEquals("已通过(0)", text(hist, R.id.btn_sb_passed));
	}
}
