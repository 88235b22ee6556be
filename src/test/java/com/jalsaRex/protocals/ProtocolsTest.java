/*
 * Exercises the app's protocol classes and the data lists they fill by starting each asynchronous
 * call and then checking what its listener recorded. Listeners are anonymous classes, so they
 * write outcomes into final one-element arrays or lists. waitFor then idles the Robolectric main
 * looper until that value leaves its sentinel. The helpers fetchPinId and firstCommunityId fetch
 * live inputs that the registration and upload tests need, so those tests depend on the back end
 * answering. The remaining tests build CommunityData, ImageList, UploadInfoDataList and CityList
 * objects directly and check their removal, grouping, appending, serialization and lookups.
 */
package com.jalsaRex.protocals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.util.Xml;

import com.belvetra.general.Data.ImageList;

import com.jalsaRex.Data.CommunityData;
import com.jalsaRex.Data.UploadInfo;
import com.jalsaRex.Data.UploadInfoDataList;
import com.jalsaRex.Data.UploadInfoManager;
import com.jalsaRex.Data.UploadInfoPicGroup;
import com.jalsaRex.conditions.RegistCondition;
import com.jalsaRex.Toolkit.XmlToolkit;
import com.jalsaRex.conditions.SearchCondition;
import com.lib.Data.CityList;
import com.lib.camera.CaptureInfo;
import com.lib.toolkit.StringToolkit;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.xmlpull.v1.XmlSerializer;

/**
 * Registration, update check, picture upload, upload history paging and the city list against the
 * back-end stand-in (run with -Djdk.net.hosts.file mapping the hosts to 127.0.0.1), and the
 * community, upload history and photo lists they fill. AsyncTasks and
 * the city list's worker threads run on real background threads; results reach the main looper,
 * which the tests idle until the callback arrived.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ProtocolsTest {

	private static final String USER = "tester01";
	/**
	 * The upload and history calls are given this MD5 digest in their password argument, never the
	 * plain text.
	 */
	private static final String PWD_MD5 = StringToolkit.getMD5String("test123456");

	private Application app;

	@Before
	public void setUp() {
		// The application is the one named in @Config, and it is fetched anew before each test. It
		// serves as the Context for the protocols and as the owner of the files directory used for
		// the upload image.
		app = RuntimeEnvironment.getApplication();
	}

	/** Idles the main looper until cond holds, failing after 30 s. */
	private static void waitFor(String what, Callable<Boolean> cond) throws Exception {
		// The deadline is fixed once, and the condition is tested before the deadline, so a
		// callback delivered by the last idle still counts as success.
		long deadline = System.currentTimeMillis() + 30000;
		while (true) {
			// Background work posts its results to the main looper, and this idle runs what is
			// queued there; without it the callbacks would not run while the test thread waits.
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.call())
				return;
			if (System.currentTimeMillis() > deadline)
				fail("timed out waiting for " + what);
			// The short sleep gives worker threads time between idles instead of spinning, so the
			// loop makes at most about 1500 rounds before it fails.
			Thread.sleep(20);
		}
	}

	/** A pin id from the check-code endpoint: the bytes before the first '\n'. */
	private static String fetchPinId() throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(
				"http://qd.estate-service.example/webservice/getpin_sec.html?matchrand=a0b92382&key=YOUR_API_KEY").openConnection();
		InputStream is = c.getInputStream();
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		int b;
		// Reading stops at end of stream or at the first newline, so a body without a newline is
		// taken whole.
		while ((b = is.read()) != -1 && b != '\n')
			bos.write(b);
		is.close();
		c.disconnect();
		// Trimming removes a trailing carriage return or spaces left before the newline.
		return bos.toString("UTF-8").trim();
	}

	// ------------------------------------------------------------------ registration, update

	@Test
	public void registrationWithWrongCheckCodeIsRefused() throws Exception {
		final RegistCondition rc = new RegistCondition();
		// The user name takes the last eight digits of the clock, so runs get different names. For
		// example, 1700000123456 % 100000000 = 123456 gives "t123456".
		rc.user = "t" + (System.currentTimeMillis() % 100000000L);
		rc.password = "abc123456";
		rc.realName = "测试员";
		rc.email = rc.user + "@mail.example";
		rc.phoneNumber = "13800000009";
		// The pin id is fetched live, so the id is valid and only the code below fails to match.
		rc.checkCodeId = fetchPinId();
		rc.checkCode = "zzzz"; // the stand-in's codes are digits, so this never matches
		rc.version = "10";
		// An empty id means the endpoint sent nothing before its first newline.
		assertFalse(rc.checkCodeId.length() == 0);

		// Integer.MIN_VALUE marks "no callback yet", which keeps it apart from success (0) and
		// from any error code.
		final int[] code = {Integer.MIN_VALUE};
		final String[] msg = {null};
		new Protocal_Regist().regist(app, rc, "qd", new Protocal_Regist.OnRegestResultListener() {
			@Override
			public void onRegistSuccess(RegistCondition r) {
				// Success is recorded as 0, so an accepted registration fails the error-code
				// assertion below.
				code[0] = 0;
			}

			@Override
			public void onRegistFailed(int errCode, String erromsg) {
				code[0] = errCode;
				msg[0] = erromsg;
			}
		});
		waitFor("registration result", new Callable<Boolean>() {
			public Boolean call() {
				return code[0] != Integer.MIN_VALUE;
			}
		});
		assertEquals(3045, code[0]);
		assertNotNull(msg[0]);
	}

	@Test
	public void updateCheckFindsNewerBuild() throws Exception {
		// The slots hold hasNew, show, desc and url. On failure, slot 0 gets a String instead, so
		// the Boolean assertion below fails and prints the error code and text.
		final Object[] r = new Object[4];
		Protocal_Update p = new Protocal_Update();
		p.setOnUpdateCheckListener(new Protocal_Update.OnUpdateCheckListener() {
			@Override
			public void OnCheckResult(boolean hasNew, boolean show, String desc, String url) {
				r[0] = hasNew;
				r[1] = show;
				r[2] = desc;
				r[3] = url;
			}

			@Override
			public void OnCheckFailed(boolean show, int code, String desc) {
				r[0] = "failed " + code + ": " + desc;
			}
		});
		p.checkUpdate(app, true);
		waitFor("update check", new Callable<Boolean>() {
			public Boolean call() {
				return r[0] != null;
			}
		});
		assertEquals(Boolean.TRUE, r[0]); // manifest versionCode 10 < stand-in build 11
		assertEquals(Boolean.TRUE, r[1]);
		// These casts assume the success callback filled slots 2 and 3.
		assertTrue(((String) r[3]).startsWith("http://") && ((String) r[3]).endsWith(".apk"));
		assertTrue(((String) r[2]).length() != 0);
	}

	// ------------------------------------------------------------------ picture upload

	private String firstCommunityId() throws Exception {
		SearchCondition sc = new SearchCondition();
		sc.cityCode = "qd";
		sc.cityName = "青岛";
		sc.latitude = 36.0671f;
		sc.longitude = 120.3826f;
		sc.distance = SearchCondition.DistanceCondition_twoKM;
		sc.haclcode = SearchCondition.HaclCode_nolimit;
		// done is set on both success and failure, so the wait always ends, and assertNotNull then
		// reports a failed download.
		final CommunityData[] data = {null};
		final boolean[] done = {false};
		Protocal_CommunityList p = new Protocal_CommunityList();
		p.setDownloadResultListener(new Protocal_CommunityList.CommunityDownloadListener() {
			@Override
			public void onCommunityDownloadFailed(boolean isAdditive) {
				done[0] = true;
			}

			@Override
			public void onCommunityDownload(CommunityData d, boolean isAdditive) {
				data[0] = d;
				done[0] = true;
			}
		});
		p.downloadComminuteList(sc, false);
		waitFor("community list", new Callable<Boolean>() {
			public Boolean call() {
				return done[0];
			}
		});
		assertNotNull("community list", data[0]);
		assertFalse(data[0].getData().isEmpty());
		// The first community's id becomes belongTo for the uploaded picture.
		return ((CommunityData.HaData) data[0].getData(0)).id;
	}

	@Test
	public void pictureUploadReportsProgressAndSucceeds() throws Exception {
		String haId = firstCommunityId();

		// A noisy photo-sized JPEG, large enough for several progress steps.
		BufferedImage image = new BufferedImage(480, 640, BufferedImage.TYPE_INT_RGB);
		// The fixed seed makes the image the same on every run. Random pixels resist JPEG
		// compression, so the file stays large.
		Random random = new Random(7);
		for (int y = 0; y < image.getHeight(); y++)
			for (int x = 0; x < image.getWidth(); x++)
				image.setRGB(x, y, random.nextInt());
		File file = new File(app.getFilesDir(), "upload_test.jpg");
		ImageIO.write(image, "jpg", file);

		CaptureInfo ci = new CaptureInfo();
		ci.id = "t" + System.currentTimeMillis();
		ci.name = file.getName();
		ci.path = file.getAbsolutePath();
		ci.belongTo = haId;
		ci.belongToName = "测试小区";
		ci.cityCode = "qd";
		ci.cityName = "青岛";
		ci.latitude = 36.0671f;
		ci.longitude = 120.3826f;
		// This is called only after ImageIO.write, so the file already exists on disk.
		ci.initFileSize();

		final List<Integer> progress = new ArrayList<Integer>();
		final Object[] result = {null};
		Protocal_PictureSend p = new Protocal_PictureSend();
		p.setOnPicSendResultListener(new Protocal_PictureSend.OnPicSendResultListener() {
			@Override
			public void onPicSendSuccess(CaptureInfo c, String info) {
				result[0] = "ok:" + info;
			}

			@Override
			public void onPicSendFailed(CaptureInfo c, int errCode, String info) {
				result[0] = "failed " + errCode + ": " + info;
			}

			@Override
			public void onPicSendProgressChanged(CaptureInfo c, int percent) {
				progress.add(percent);
			}
		});
		p.sendPic(app, "qd", USER, PWD_MD5, ci, "wifi", false);
		assertFalse("sendPic only stores its arguments", p.isRunning());
		// Both the listener and sendPic's stored arguments are in place before this call starts
		// the transfer.
		p.excute();
		waitFor("picture upload", new Callable<Boolean>() {
			public Boolean call() {
				return result[0] != null;
			}
		});

		// The result string is also the assertion message, so a failure shows errCode and info.
		assertTrue(String.valueOf(result[0]), ((String) result[0]).startsWith("ok:"));
		assertTrue(((String) result[0]).length() > 3); // 0=<picId>
		assertFalse(progress.isEmpty());
		assertEquals(100, progress.get(progress.size() - 1).intValue());
		// The loop checks that every value is within 0 to 100, that values never drop, and that at
		// least one lies strictly between. For example, [0, 35, 70, 100] passes, but [0, 100]
		// fails on between.
		boolean between = false;
		for (int i = 0; i < progress.size(); i++) {
			int v = progress.get(i);
			assertTrue(v >= 0 && v <= 100);
			if (i > 0)
				assertTrue("progress never goes back", v >= progress.get(i - 1));
			between |= v > 0 && v < 100;
		}
		assertTrue("intermediate progress " + progress, between);
	}

	@Test
	public void communityRemovedByIdLeavesTheList() {
		CommunityData d = new CommunityData();
		CommunityData.HaData a = d.new HaData(), b = d.new HaData();
		a.id = "10001";
		a.name = "海韵花园";
		b.id = "10002";
		b.name = "台东小区";
		d.addData(a);
		d.addData(b);
		// Removal matches by id string, so b shifts to index 0 and the size falls to 1.
		d.removeData("10001");
		assertEquals(1, d.size());
		assertEquals(b, d.getData(0));
	}

	/** A community's photos: 3 of May and 2 of April, grouped by month, then written back. */
	@Test
	public void imageListGroupsSerializesAndWritesBack() throws Exception {
		// Five items are listed newest first, with three in one month and two in the month before.
		StringBuilder x = new StringBuilder("<images imagecount=\"5\">");
		for (String t : new String[] { "2024-05-03", "2024-05-02", "2024-05-01", "2024-04-02", "2024-04-01" })
			x.append("<items><phototime>").append(t).append("</phototime></items>");
		ImageList list = new ImageList();
		// The XML is parsed into a DOM, and only its root element is handed to resolveXml.
		list.resolveXml(DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(x.append("</images>").toString().getBytes("UTF-8"))).getDocumentElement());
		// These checks probe the group boundary. Index 2, the last item of the first month, and
		// index 3, the first item of the second, must map to different groups.
		assertEquals("2024-05", list.getSortedGroup(2).dateTime);
		assertEquals("2024-04", list.getSortedGroup(3).dateTime);
		assertEquals("2024-04", list.getSortedGroup(4).dateTime);
		// writeObject throws NotSerializableException if the list or anything it holds is not
		// Serializable. The bytes are discarded, because only the absence of an exception matters.
		new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(list);
		XmlSerializer xml = Xml.newSerializer();
		StringWriter w = new StringWriter();
		xml.setOutput(w);
		XmlToolkit.writeTag(xml, null, "images", null, false);
		// The caller opens and closes the enclosing element, and writeXml fills in between. The
		// expected prefix shows the first item still comes out first.
		list.writeXml(xml);
		xml.endTag(null, "images");
		// Flushing pushes buffered output into the StringWriter before it is read.
		xml.flush();
		assertTrue(w.toString(), w.toString().startsWith("<images imagecount=\"5\"><items><phototime>2024-05-03</phototime>"));
	}

	// ------------------------------------------------------------------ upload history paging

	private static int pictureCount(UploadInfoDataList list) {
		int n = 0;
		for (UploadInfoPicGroup g : list.getGroup()) {
			List<UploadInfo> pics = list.getPicInfoFromGroup(g.id);
			// A group can be added with no pictures (see appendTakesAGroupAddedWithoutPictures),
			// so a null list counts as zero.
			n += pics == null ? 0 : pics.size();
		}
		return n;
	}

	@Test
	public void uploadHistorySecondPageIsAppendedKeepingTheTotal() throws Exception {
		// The manager keeps one list per type and status pair, and every call below uses this same
		// key.
		final byte type = UploadInfoDataList.Type_pic;
		final byte status = UploadInfoDataList.CheckStatus_passed;
		final UploadInfoManager m = new UploadInfoManager();
		m.setUserInfo(USER, PWD_MD5, true);
		final List<String> events = new ArrayList<String>();
		m.setOnDownloadResultListener(new UploadInfoManager.OnLoadResultListener() {
			@Override
			public void onAboutToRefresh(byte t, byte s, boolean isAppend) {
				// the activity re-enters here: the key must already be requested and loading
				assertFalse(m.isFirstGet(t, s));
				assertTrue(m.isInfoLoadding(t, s));
				events.add("about" + isAppend);
			}

			@Override
			public void onDownloadSuccess(byte t, byte s, UploadInfoDataList list, UploadInfoDataList appendList, boolean isAppend) {
				assertFalse(m.isInfoLoadding(t, s));
				events.add("ok" + isAppend);
			}

			@Override
			public void onDownloadFailed(byte t, byte s, UploadInfoDataList data, boolean isAppend) {
				events.add("failed" + isAppend);
			}
		});

		// Before any request, the key counts as a first get and holds no list.
		assertTrue(m.isFirstGet(type, status));
		assertNull(m.get(type, status));
		m.refreshList(type, status, false);
		// This event is read right after refreshList, without idling, so onAboutToRefresh must
		// fire synchronously inside the call.
		assertEquals("aboutfalse", events.get(0));
		waitFor("first page", new Callable<Boolean>() {
			public Boolean call() {
				// Either success or failure adds the second event, so the wait ends in both cases.
				return events.size() == 2;
			}
		});
		assertEquals("okfalse", events.get(1));
		UploadInfoDataList list = m.get(type, status);
		assertEquals(1, list.getPage());
		int total = list.getTotalCount();
		assertTrue("the seeded account has passed pictures", total > 0);
		// The first page holds at most 20 pictures. For a total of 35, it holds 20 here and 35 =
		// min(35, 40) after the second page.
		assertEquals(Math.min(total, 20), pictureCount(list));

		m.refreshList(type, status, true);
		assertEquals("abouttrue", events.get(2));
		waitFor("second page", new Callable<Boolean>() {
			public Boolean call() {
				return events.size() == 4;
			}
		});
		assertEquals("oktrue", events.get(3));
		// Reference equality shows the second page was merged into the existing list object, not
		// swapped for a new one.
		assertTrue(list == m.get(type, status)); // appended in place
		assertEquals(2, list.getPage());
		assertEquals(total, list.getTotalCount());
		assertEquals(Math.min(total, 40), pictureCount(list));
	}

	@Test
	public void appendTakesAGroupAddedWithoutPictures() {
		UploadInfoDataList list = new UploadInfoDataList(UploadInfoDataList.Type_pic, UploadInfoDataList.CheckStatus_passed);
		UploadInfoDataList next = new UploadInfoDataList(UploadInfoDataList.Type_pic, UploadInfoDataList.CheckStatus_passed);
		UploadInfoPicGroup g = new UploadInfoPicGroup();
		g.id = "10001";
		next.addGroup(g, null);
		// append accepts a group whose picture list is null and makes it findable by id in the
		// receiving list.
		assertTrue(list.append(next));
		assertEquals(g, list.getGroupInfo("10001"));
	}

	// ------------------------------------------------------------------ city list

	@Test
	public void cityLookupsAfterRefresh() throws Exception {
		CityList cities = new CityList();
		cities.Init(app);
		// Lookups already work right after Init, before any refresh.
		assertEquals("qd", cities.getCityCode("青岛"));
		assertEquals("青岛", cities.getCityName("qd"));

		final int[] refreshed = {0};
		CityList.onRefreshResultListener l = new CityList.onRefreshResultListener() {
			@Override
			public void onCityListRefreshed(CityList list) {
				// The callback has to come through the main looper that waitFor idles; a call from
				// a worker thread fails here.
				assertTrue(Looper.myLooper() == Looper.getMainLooper());
				refreshed[0] = 1;
			}

			@Override
			public void onCityListRefreshFailed() {
				refreshed[0] = -1;
			}
		};
		cities.updateCityList(app, l);
		waitFor("city list", new Callable<Boolean>() {
			public Boolean call() {
				return refreshed[0] != 0;
			}
		});
		assertEquals(1, refreshed[0]);
		assertEquals("jn", cities.getCityCode("济南"));
		// A name with the trailing 市 still resolves to the same code.
		assertEquals("qd", cities.getCityCode("青岛市"));
		assertEquals("济南", cities.getCityName("jn"));
		// A name that matches no city yields null, not an exception.
		assertNull(cities.getCityCode("火星"));
		assertTrue(cities.getAllCityName().contains("济南"));

		// The sentinel is reset so the same listener can signal the district download.
		refreshed[0] = 0;
		cities.downloadDistrictList(app, "qd", true, l);
		waitFor("district list", new Callable<Boolean>() {
			public Boolean call() {
				return refreshed[0] != 0;
			}
		});
		assertEquals(1, refreshed[0]);
		assertTrue(cities.hasDistricts("qd"));
		assertEquals("370202", cities.getDistrictCode("qd", "市南区"));
		// The refreshes above leave a positive last-update time.
		assertTrue(cities.getLastUpdateTime() > 0);

		// stored: a fresh list knows both without the network
		CityList again = new CityList();
		// A new instance that is only initialized finds both the city and the district, which
		// shows the refreshed data were stored locally.
		again.Init(app);
		assertEquals("jn", again.getCityCode("济南"));
		assertEquals("370202", again.getDistrictCode("qd", "市南区"));
	}
}
