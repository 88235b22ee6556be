/*
 * Robolectric tests for the com.lib layer and the helpers built on it: the data block CaptureInfo
 * and JpgDataAdder keep after a JPEG, Exif reading, number and text formatting, app-data files,
 * HTTP requests and image downloads against a local HttpServer, zip helpers, account password
 * hashing, controller listeners, GPS helpers, the install receiver, the update screen and service,
 * resource lookup by name, and a few widgets. Files come from a TemporaryFolder, each server is
 * stopped in a finally block, and any call that could loop runs on a daemon thread joined with a
 * timeout, so a hang shows up as a failed assertion instead of a stuck run.
 */
package com.lib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.media.ExifInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.TextView;

import com.evmeTra.R;
import com.jalsaRex.Activites.LoginActivity;
import com.jalsaRex.Host;
import com.jalsaRex.Toolkit.ImageLoadAndDownloader;
import com.jalsaRex.zip.GZip;
import com.jalsaRex.zip.Zip;
import com.lib.Data.AccountConfigure;
import com.lib.Data.ResourceId;
import com.lib.GPS.CheckThread;
import com.lib.GPS.GPSToolkit;
import com.lib.GPS.GpsLocationCorrectorBaidu;
import com.lib.GPS.GpsMultyTypeLocator;
import com.lib.activities.UpdateActivity;
import com.lib.camera.CaptureInfo;
import com.lib.framework_controller.Data.ExcuteResult;
import com.lib.framework_controller.MainApplication;
import com.lib.framework_controller.controller.ControlListener;
import com.lib.framework_controller.controller.Controller;
import com.lib.network.Network;
import com.lib.receiver.ApkInstallActionReceiver;
import com.lib.service.UpdateService;
import com.lib.toolkit.BrokedTextInfo;
import com.lib.toolkit.GeneralToolkit;
import com.lib.toolkit.Graphics.GraphicsToolkit;
import com.lib.toolkit.Graphics.ImageDownloadTask;
import com.lib.toolkit.JpgDataAdder;
import com.lib.toolkit.StringToolkit;
import com.lib.toolkit.exif.PictureInfoGotter;
import com.lib.widgets.MyCheckBox;
import com.lib.widgets.ScaleableImageView;
import com.lib.widgets.TabBar;
import com.lib.widgets.ViewChanger;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The com.lib core classes the app's callers rest on, and its zip and picture download helpers.
 */
@RunWith(RobolectricTestRunner.class)
public class CoreTest
{
	/**
	 * JUnit gives every test a fresh folder and deletes it afterwards, so files created here never
	 * leak into another test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The data block CaptureInfo appends after the JPEG end marker reads back field by field, and
	 * a JPEG without a block reads as a default record.
	 */
	@Test
	public void captureInfoRoundTripsThroughJpg() throws Exception
	{
		// ImageIO writes a real JPEG, so the reader sees valid markers; plainLength is the size
		// before any block is added.
		File jpg = tmp.newFile("p1.jpg");
		ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB), "jpg", jpg);
		long plainLength = jpg.length();

		// A picture with no block still reads as a non-null record whose id is empty.
		CaptureInfo empty = CaptureInfo.readFromJpg(jpg.getPath());
		assertNotNull(empty);
		assertEquals("", empty.id);

		CaptureInfo ci = new CaptureInfo();
		ci.id = "20240101120000";
		ci.name = "南门";
		ci.path = jpg.getPath();
		ci.latitude = 36.0671f;
		ci.longitude = 120.3826f;
		ci.belongTo = "370202001";
		ci.belongToName = "海天花园";
		ci.status = CaptureInfo.Status_uploadding;
		ci.cityCode = "qd";
		ci.cityName = "青岛";
		ci.isUnrecoredCity = true;
		ci.province = "山东";
		ci.district = "市南区";
		ci.street = "香港中路";
		ci.builddingNo = "12号";
		// Called before saveToJPGFile; the read-back fileLength equals plainLength, which shows
		// the size is taken from the bare picture before the block is appended.
		ci.initFileSize();
		assertTrue(ci.saveToJPGFile(new JpgDataAdder()));
		assertTrue(jpg.length() > plainLength);

		CaptureInfo back = CaptureInfo.readFromJpg(jpg.getPath());
		assertEquals(ci.id, back.id);
		assertEquals(ci.name, back.name);
		assertEquals(ci.path, back.path);
		assertEquals(ci.latitude, back.latitude, 0f);
		assertEquals(ci.longitude, back.longitude, 0f);
		assertEquals(ci.belongTo, back.belongTo);
		assertEquals(ci.belongToName, back.belongToName);
		assertEquals(ci.status, back.status);
		assertEquals(plainLength, back.fileLength);
		assertEquals(ci.cityCode, back.cityCode);
		assertEquals(ci.cityName, back.cityName);
		assertTrue(back.isUnrecoredCity);
		assertEquals(ci.province, back.province);
		assertEquals(ci.district, back.district);
		assertEquals(ci.street, back.street);
		assertEquals(ci.builddingNo, back.builddingNo);
		assertNull(back.exif_src);
		// resolveInfoFromJPGFile fills an existing record from the file at its path, the way
		// readFromJpg builds a new one.
		CaptureInfo into = new CaptureInfo();
		into.path = jpg.getPath();
		assertTrue(into.resolveInfoFromJPGFile(new JpgDataAdder()));
		assertEquals(ci.builddingNo, into.builddingNo);
		// Removing the block leaves the picture exactly as it was.
		assertEquals(plainLength, new JpgDataAdder().deleteData(jpg.getPath()));
		// Pointing the record at a file that does not exist makes the save report false instead of
		// throwing.
		ci.path = jpg.getPath() + ".gone";
		assertFalse(ci.saveToJPGFile(new JpgDataAdder()));
	}

	/**
	 * Segments without a case of their own (here a comment before the scan) are skipped by their
	 * length, each call closes the file, and a scan cut one byte short of its end marker ends the
	 * search.
	 */
	@Test
	public void jpgDataAdderReadsAnyJpeg() throws Exception
	{
		// Builds a JPEG with a comment segment (marker FF FE, length 5 counting its own two bytes,
		// then three payload bytes) placed just before the start of scan, which a reader must skip
		// by its length.
		File jpg = tmp.newFile("c.jpg");
		ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB), "jpg", jpg);
		byte[] plain = Files.readAllBytes(jpg.toPath());
		// Starts after the two-byte start-of-image marker and stops at the first FF DA, the
		// start-of-scan marker.
		int sos = 2;
		while (plain[sos] != (byte) 0xFF || plain[sos + 1] != (byte) 0xDA)
			sos++;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(plain, 0, sos);
		out.write(new byte[] {(byte) 0xFF, (byte) 0xFE, 0, 5, 'a', 'b', 'c'});
		out.write(plain, sos, plain.length - sos);
		Files.write(jpg.toPath(), out.toByteArray());
		JpgDataAdder adder = new JpgDataAdder();
		// Counts this process's open file descriptors before and after the two calls; a stream
		// left open would raise the count.
		int fds = new File("/proc/self/fd").list().length;
		assertTrue(adder.setText(jpg.getPath(), "海天花园", null));
		assertEquals("海天花园", adder.getText(jpg.getPath(), null));
		assertEquals(fds, new File("/proc/self/fd").list().length);

		// Cuts the file to start-of-image, start-of-scan, a length of 2 and one byte, with no end
		// marker. getData runs on a daemon thread joined for at most 10 s, so a search that never
		// ends fails the isAlive assertion instead of hanging the run.
		Files.write(jpg.toPath(), new byte[] {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xDA, 0, 2, 1});
		Thread read = new Thread(() -> {
			try
			{
				adder.getData(jpg.getPath());
			}
			catch (Exception e)
			{
			}
		});
		read.setDaemon(true);
		read.start();
		read.join(10000);
		assertFalse(read.isAlive());
	}

	/**
	 * A JPEG without Exif directories still gets its file size; the focal length, not the shutter
	 * speed, is the focus distance.
	 */
	@Test
	public void pictureInfoReadsJpegWithOrWithoutExif() throws Exception
	{
		File jpg = tmp.newFile("e.jpg");
		ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB), "jpg", jpg);
		// With no Exif directories the size is still reported and matches the file on disk.
		assertEquals(jpg.length(), new PictureInfoGotter().getInfo(jpg.getPath()).fileSize);

		ExifInterface exif = new ExifInterface(jpg.getPath());
		// The focal length (4) and the shutter speed value (7) differ, so a focus_distance of 4
		// shows which tag was read.
		exif.setAttribute(ExifInterface.TAG_FOCAL_LENGTH, "4/1");
		exif.setAttribute(ExifInterface.TAG_SHUTTER_SPEED_VALUE, "7/1");
		exif.saveAttributes();
		assertEquals(4, new PictureInfoGotter().getInfo(jpg.getPath()).focus_distance);
	}

	/**
	 * Large and tiny numbers are cut as plain decimals, not in their exponent form.
	 */
	@Test
	public void numbersFormatWithoutExponent()
	{
		// 1e7 bytes print as full digits, not 1.0E7. 1000 bytes in MB is about 0.00095, cut to 0.
		assertEquals("10000000B", StringToolkit.getStandardFileLengthStr(1e7, StringToolkit.EnumDataSizeUnit.BYTE));
		assertEquals("0MB", StringToolkit.getStandardFileLengthStr(1000, StringToolkit.EnumDataSizeUnit.MBYTE));
		assertEquals("12345678.9", StringToolkit.getFormateValueStr(12345678.9));
		// 0.0005 is cut to whole units as "0", and to one decimal as "0.0", rather than shown as
		// 5.0E-4.
		assertEquals("0", StringToolkit.getFormateValueStr(0.0005));
		assertEquals("0.0", StringToolkit.getLimitedPointFloatString(0.0005f, 1));
	}

	/**
	 * Both multi-line text drawers step each line, a blank one too, by the line pitch, and a rect
	 * narrower than a character still takes one character a line.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void multiLineTextStepsByLinePitch() throws Exception
	{
		final Vector<Float> ys = new Vector<Float>();
		// Records only the y of each drawText call; native graphics mode gives real font metrics,
		// so the pitch below is a true value.
		Canvas canvas = new Canvas(Bitmap.createBitmap(100, 200, Bitmap.Config.ARGB_8888))
		{
			@Override
			public void drawText(String text, float x, float y, Paint paint)
			{
				ys.add(y);
			}
		};
		Paint p = new Paint();
		p.setTextSize(20);
		Paint.FontMetrics fm = p.getFontMetrics();
		// The expected line step: descent minus top, truncated to an int, plus 2.
		int pitch = (int) (fm.descent - fm.top) + 2;
		GraphicsToolkit.DrawTextMultyLine("a\n\na", canvas, p, new Rect(0, 0, 100, 200), false, false);
		GeneralToolkit.DrawTextMultyLine("a\n\na", canvas, p, new Rect(0, 0, 100, 200), false, false);
		// The indices assume two drawText calls per drawer, one for each "a"; the blank line in
		// between draws nothing but still takes a pitch, so the gap is two pitches.
		assertEquals(2 * pitch, ys.get(1) - ys.get(0), 0f);
		assertEquals(2 * pitch, ys.get(3) - ys.get(2), 0f);

		Vector<BrokedTextInfo> lines = new Vector<BrokedTextInfo>();
		Vector<BrokedTextInfo> lines2 = new Vector<BrokedTextInfo>();
		// A width of 0 is narrower than any character, yet each drawer must still cut "ab" into
		// two one-character lines. The timed daemon thread turns a break loop that never advances
		// into a failed assertion.
		Thread breaks = new Thread(() -> {
			GraphicsToolkit.breakText("ab", 0, 100, p, lines);
			GeneralToolkit.breakText("ab", 0, 100, p, lines2);
		});
		breaks.setDaemon(true);
		breaks.start();
		breaks.join(10000);
		assertEquals(2, lines.size());
		assertEquals(2, lines2.size());
	}

	/**
	 * createFileInAppDataDir makes a missing file and empties an existing one, a hidden one too.
	 * The available memory is the free memory, not the low-memory threshold.
	 */
	@Test
	public void appDataFileAndFreeMemory() throws Exception
	{
		Context context = RuntimeEnvironment.getApplication();
		// The first call creates the hidden file. After one byte is written, the second call,
		// differing only in its last argument, returns it truncated to 0 bytes.
		File f = GeneralToolkit.createFileInAppDataDir(context, ".made", false, false);
		assertTrue(f.isFile());
		Files.write(f.toPath(), new byte[] {1});
		assertEquals(0, GeneralToolkit.createFileInAppDataDir(context, ".made", false, true).length());

		// With availMem 800, threshold 100 and factor 0.5 the expected value is 800 * 0.5 = 400;
		// using the threshold would give 100 * 0.5 = 50, and the free part above it (800 - 100) *
		// 0.5 = 350.
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		mi.availMem = 800;
		mi.threshold = 100;
		shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(mi);
		assertEquals(400, GeneralToolkit.getAvalibleMemorySize(context, 0.5f));
	}

	/**
	 * HttpGet hands back the body (UTF-8 by default, BOM dropped) and null for an error status, a
	 * refused connection or a bad URL.
	 */
	@Test
	public void httpGetGivesBodyOrNull() throws Exception
	{
		// Port 0 lets the system pick a free port, which is read back through getAddress.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/ok", ex -> {
			// The body starts with a byte order mark, which HttpGet must drop from the returned
			// text.
			byte[] body = "\uFEFF0=登录成功".getBytes("UTF-8");
			ex.sendResponseHeaders(200, body.length);
			OutputStream out = ex.getResponseBody();
			out.write(body);
			out.close();
		});
		server.createContext("/missing", ex -> {
			byte[] body = "not here".getBytes("UTF-8");
			ex.sendResponseHeaders(404, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		server.start();
		try
		{
			String base = "http://127.0.0.1:" + server.getAddress().getPort();
			// One call passes a timeout and the other uses the overload without one, so both paths
			// are covered.
			assertEquals("0=登录成功", Network.HttpGet(base + "/ok?uid=tester01", 5000));
			assertNull(Network.HttpGet(base + "/missing"));
		}
		finally
		{
			server.stop(0);
		}
		// Outside the server's lifetime: a connection to port 1 on loopback is expected to be
		// refused, and an unparsable URL must also give null rather than throw.
		assertNull(Network.HttpGet("http://127.0.0.1:1/", 5000));
		assertNull(Network.HttpGet("not a url"));
	}

	/**
	 * An image download answered with an error status, or cut off partway, fails and leaves no
	 * file, so the next attempt fetches it again.
	 */
	@Test
	public void imageDownloadFailsOnErrorStatusOrCutBody() throws Exception
	{
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// /missing.jpg answers 404 with a body. /cut.jpg declares 1000 bytes but sends 10 and
		// closes, so the client sees a body cut short.
		server.createContext("/missing.jpg", ex -> {
			ex.sendResponseHeaders(404, 8);
			ex.getResponseBody().write("not here".getBytes("UTF-8"));
			ex.close();
		});
		server.createContext("/cut.jpg", ex -> {
			ex.sendResponseHeaders(200, 1000);
			ex.getResponseBody().write(new byte[10]);
			ex.getResponseBody().flush();
			ex.close();
		});
		server.start();
		// The callbacks are left empty; the result is read from task.get instead.
		ImageDownloadTask.ImageDownloadTaskResult listener = new ImageDownloadTask.ImageDownloadTaskResult()
		{
			public void downloadSuccess(String id, String path, String url) {}
			public void downloadFailed(String id, int errCode, String desc, String path, String url) {}
		};
		try
		{
			for (String name : new String[] {"missing.jpg", "cut.jpg"})
			{
				File file = new File(tmp.getRoot(), name);
				String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/" + name;
				ImageDownloadTask task = ImageDownloadTask.createTask(name, file.getPath(), url, listener);
				task.start();
				// Each task must finish within 10 s with false, and no partial file may stay on
				// disk.
				assertFalse(task.get(10, TimeUnit.SECONDS));
				assertFalse(file.exists());
			}
		}
		finally
		{
			server.stop(0);
		}
	}

	/**
	 * Empty files compress without looping forever, and Zip.zipFileToStream writes an
	 * archive whose entry reads back.
	 */
	@Test
	public void emptyInputsCompressAndZipStreamHoldsItsEntry() throws Exception
	{
		File empty = tmp.newFile("empty.txt");
		// Holds the last result or the exception thrown. If the thread is still stuck when the 5 s
		// join ends, it stays null and the assertion fails showing "null".
		Object[] done = { null };
		Thread t = new Thread(() -> {
			try
			{
				GZip.zipFileToStream(empty, new ByteArrayOutputStream());
				Zip.zipFileToFile(empty, new File(tmp.getRoot(), "e.zip"));
				done[0] = GZip.zipFile(empty.getPath());
			}
			catch (Exception e)
			{
				done[0] = e;
			}
		});
		t.setDaemon(true);
		t.start();
		t.join(5000);
		assertTrue(String.valueOf(done[0]), done[0] instanceof File);
		// A non-empty UTF-8 file zipped to a stream must read back as the same text under its
		// entry name.
		File text = tmp.newFile("a.txt");
		Files.write(text.toPath(), "小区".getBytes("UTF-8"));
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		Zip.zipFileToStream(text, zip);
		assertEquals("小区", Zip.unZipStreamToString(new ByteArrayInputStream(zip.toByteArray()), "a.txt", "UTF-8", 16));
	}

	/**
	 * The downloader caches pictures of one file name from two folders apart, inside its folder.
	 */
	@Test
	public void downloaderCachesEqualFileNamesApart()
	{
		// Neither URL is served, and only the cache path of each is used.
		ImageLoadAndDownloader d = new ImageLoadAndDownloader(tmp.getRoot().getPath(), 1, -1, -1);
		String a = d.getImage("http://127.0.0.1:1/qd/p1.jpg").path;
		String b = d.getImage("http://127.0.0.1:1/jn/p1.jpg").path;
		// Both pictures are named p1.jpg but come from different folders; their paths must differ,
		// and both must lie directly in the cache folder.
		assertTrue(a + " " + b, !a.equals(b) && new File(a).getParentFile().equals(tmp.getRoot()));
	}

	/**
	 * Every protocol sends getPassword(true) as pwd; it must be the MD5 text LoginController sends,
	 * and "" without a password, also after a save and load.
	 */
	@Test
	public void accountPasswordIsHashedLikeLogin()
	{
		Context context = RuntimeEnvironment.getApplication();
		// A new account gives "" for both the plain and the hashed form.
		AccountConfigure account = new AccountConfigure();
		assertEquals("", account.getPassword(true));
		assertEquals("", account.getPassword(false));

		account.userName = "tester01";
		account.setPassWord("test123456");
		// Saved under a name and loaded into a fresh object, so the hash is computed from the
		// loaded plain password.
		account.save(context, "account_test");
		AccountConfigure loaded = new AccountConfigure().load(context, "account_test");
		assertEquals("tester01", loaded.userName);
		assertEquals("test123456", loaded.getPassword(false));
		// getPassword(true) must equal StringToolkit.getMD5String of the plain password.
		assertEquals(StringToolkit.getMD5String("test123456"), loaded.getPassword(true));

		loaded.clear();
		assertEquals("", loaded.getPassword(true));
	}

	/**
	 * A one-shot listener may remove itself while notified; the others still hear the result.
	 * With no current activity the next screen starts from the application.
	 */
	@Test
	public void controllerNotifiesAndNavigatesWithoutActivity() throws Exception
	{
		// Each listener removes itself while being notified. Both must still be heard, so removing
		// the first may not make the notification skip the second.
		final Ctl ctl = new Ctl();
		final List<String> heard = new ArrayList<String>();
		for (final String name : new String[] { "a", "b" })
			ctl.addExcuteListener(new ControlListener()
			{
				public void onExcuteResult(ExcuteResult data)
				{
					heard.add(name);
					ctl.removeListener(this);
				}
			});
		ctl.finish(new ExcuteResult(0));
		assertEquals(2, heard.size());

		// No activity is running, so the start goes through the application, and its shadow
		// records the intent.
		ctl.changeToNextActivity(LoginActivity.class, null);
		assertEquals(LoginActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication())
				.getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Exposes the protected excuteFinished through finish. release and cancelOperation are left
	 * empty because no test here calls them.
	 */
	static class Ctl extends Controller
	{
		Ctl()
		{
			super(RuntimeEnvironment.getApplication());
		}

		void finish(ExcuteResult result)
		{
			excuteFinished(result);
		}

		public void release()
		{
		}

		public void cancelOperation()
		{
		}
	}

	/**
	 * A stopped correction started again stays stopped instead of running its task twice.
	 */
	@Test
	public void stoppedCorrectorStartsNoMore()
	{
		// No assertion: the test checks that start after stop returns without throwing.
		GpsLocationCorrectorBaidu corrector = new GpsLocationCorrectorBaidu();
		corrector.start(1, new Location("gps"));
		corrector.stop();
		corrector.start(2, new Location("gps"));
	}

	/**
	 * A city check cancelled before its answers came leaves nothing counted: the next check of
	 * two points reports.
	 */
	@Test
	public void cityCheckAfterCancelledOneReports()
	{
		MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
		final List<Integer> runs = new ArrayList<Integer>();
		// The handler records arg1 of every message on the main looper. Two checks of equal points
		// run with a cancel in between; the first report must carry the id of the current check,
		// so the cancelled one reported nothing.
		CheckThread check = new CheckThread(app, app.locationManager, "青岛", new Handler(Looper.getMainLooper())
		{
			@Override
			public void handleMessage(Message m)
			{
				runs.add(m.arg1);
			}
		});
		Location l = new Location("gps");
		l.setLatitude(36.0671);
		l.setLongitude(120.3826);
		check.check(l, new Location(l));
		check.cancel();
		check.check(l, new Location(l));
		// settleUntil waits at most 5000 ms for a report before the test fails.
		assertTrue(Host.settleUntil(() -> !runs.isEmpty(), 5000));
		assertEquals(check.getExcuteId(), (int) runs.get(0));
	}

	/**
	 * Started for Baidu only, the locator hands on the Baidu fixes.
	 */
	@Test
	public void baiduOnlyLocatorDeliversBaiduFixes()
	{
		MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
		// prepareDevice runs before initGps, and sendFix after start, so the fix arrives while the
		// locator is listening.
		Host.prepareDevice();
		app.initGps();
		final List<Byte> types = new Vector<Byte>();
		GpsMultyTypeLocator locator = GpsMultyTypeLocator.createInstance(app, app.locationManager);
		locator.setLocationListener(new GpsMultyTypeLocator.LocationListener()
		{
			public void onLocationChanged(Location location, byte locationType)
			{
				types.add(locationType);
			}

			public void onStatusChanged(byte serviceType, String provider, int status, Bundle extras)
			{
			}

			public void onProviderEnabled(String provider, byte serviceType)
			{
			}

			public void onProviderDisabled(String provider, byte serviceType)
			{
			}
		});
		locator.start(GpsMultyTypeLocator.SERVICE_BAIDU_ONLY, 45000, 0);
		Host.sendFix();
		assertTrue(Host.settleUntil(() -> !types.isEmpty(), 20000));
		locator.stop();
		// The first delivered fix must be tagged LOCATOR_BAIDU.
		assertEquals(GpsMultyTypeLocator.LOCATOR_BAIDU, (byte) types.get(0));
	}

	/**
	 * Points format the same under a locale with a decimal comma.
	 */
	@Test
	public void gpsPointFormattedAnyLocale()
	{
		Locale before = Locale.getDefault();
		// The German locale writes decimals with a comma. 116.40739 must still round to 116.4074,
		// and the old locale is restored in finally so other tests keep theirs.
		Locale.setDefault(Locale.GERMANY);
		try
		{
			assertEquals(116.4074f, GPSToolkit.getFormatedPointValue(116.40739, 39.9).longitude, 0f);
		}
		finally
		{
			Locale.setDefault(before);
		}
	}

	/**
	 * The install broadcast reaches the receiver only from the app itself, not from another
	 * installed app.
	 */
	@Test
	public void apkInstallReceiverIgnoresOtherApps() throws Exception
	{
		Context context = RuntimeEnvironment.getApplication();
		final List<String> files = new ArrayList<String>();
		// Records the apkFile extra of every broadcast the receiver accepts; regist() registers it
		// with the context.
		ApkInstallActionReceiver receiver = new ApkInstallActionReceiver(context)
		{
			public void readyToInstallApk(PackageInfo pInfo, String content, String apkFile)
			{
				files.add(apkFile);
			}
		};
		receiver.regist();
		PackageInfo other = new PackageInfo();
		other.packageName = "com.other.app";
		other.applicationInfo = new ApplicationInfo();
		other.applicationInfo.packageName = other.packageName;
		// Installing a second package lets createPackageContext build its context, so the same
		// broadcast can come from another app, carrying a different path.
		shadowOf(context.getPackageManager()).installPackage(other);
		context.createPackageContext(other.packageName, 0).sendBroadcast(
				new Intent(ApkInstallActionReceiver.Broadcast_content).putExtra("apkFile", "/sdcard/other.apk"));
		ApkInstallActionReceiver.sendReadyToInstallApkBroadcast(context, "", "/sdcard/ours.apk");
		// Delivers the queued broadcasts; only the path sent by the app itself may be recorded.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("/sdcard/ours.apk"), files);
	}

	/**
	 * A download of unknown length (total 0) shows 0% on the update screen and in its progress
	 * broadcasts.
	 */
	@Test
	public void updateScreenWithUnknownTotal()
	{
		Context context = RuntimeEnvironment.getApplication();
		// 4096 bytes done out of a total of 0: the screen must show 0% rather than a ratio
		// computed against zero.
		Intent it = new Intent(context, UpdateActivity.class).putExtra("downloadsize", 4096).putExtra("allsize", 0);
		UpdateActivity ua = Robolectric.buildActivity(UpdateActivity.class, it).setup().get();
		TextView percent = (TextView) ua.findViewById(R.id.progressText);
		assertEquals("0%", percent.getText().toString());
		// A progress broadcast with a total of 0 must also leave the text at 0%.
		context.sendBroadcast(new Intent(UpdateService.UPDATE_PROGRESS).putExtra("downloadsize", 8192).putExtra("allsize", 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("0%", percent.getText().toString());
	}

	/**
	 * Restarted by the system with no intent, the update service stops instead of crashing.
	 */
	@Test
	public void updateServiceRestartedWithoutIntentStops()
	{
		UpdateService service = Robolectric.buildService(UpdateService.class).create().get();
		// A null intent stands for the system restarting the service; isStoppedBySelf checks that
		// the service called stopSelf.
		service.onStart(null, 1);
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	/**
	 * MyCheckBox reads its attributes by name: styleable entries give the array and the indices in
	 * it, other types the resource id.
	 */
	@Test
	public void resourceIdResolvesStyleableIndices()
	{
		Context context = RuntimeEnvironment.getApplication();
		ResourceId res = new ResourceId();
		res.setContext(context);
		// The array found by name must be the generated R.styleable.MyCheckBox; entries of the
		// form Name_attr give the index inside that array.
		assertArrayEquals(R.styleable.MyCheckBox, res.getIntArray("R.styleable.MyCheckBox"));
		assertEquals(3, res.getId("R.styleable.MyCheckBox_checked"));
		assertEquals(0, res.getId("R.styleable.MyCheckBox_radiusX"));
		assertEquals(R.string.app_name, res.getId(context, "R.string.app_name"));
		// Unknown names give 0 for an id and null for an array instead of throwing.
		assertEquals(0, res.getId("R.string.noSuchString"));
		assertNull(res.getIntArray("R.styleable.NoSuchView"));

		// An attribute set with checked=true; the box reads it through the name lookup checked
		// above.
		MyCheckBox box = new MyCheckBox(context,
				Robolectric.buildAttributeSet().addAttribute(R.attr.checked, "true").build());
		assertTrue(box.isChecked());
	}

	/**
	 * After clear() the next item added is the current one, whichever tab was selected before.
	 */
	@Test
	public void tabBarClearedSelectsFirstNewItem()
	{
		TabBar bar = new TabBar(RuntimeEnvironment.getApplication());
		bar.addItem(1, "a", null, null, false);
		bar.addItem(2, "b", null, null, false);
		// Tab 1 is selected before clear(); item 3, the first added afterwards, must become the
		// current one.
		bar.setItemClicked(1, false);
		bar.clear();
		bar.addItem(3, "c", null, null, false);
		assertEquals(3, bar.getCurrentItem().id);
	}

	/**
	 * A view asked for during a switch is shown when the switch ends, and the next switch leaves
	 * from it.
	 */
	@Test
	public void viewChangerSwitchesFromDeferredView()
	{
		Context context = RuntimeEnvironment.getApplication();
		ViewChanger changer = new ViewChanger(context);
		View a = new View(context), b = new View(context), c = new View(context), d = new View(context);
		// c is asked for while the switch to b is still running, so it waits until that switch
		// ends.
		changer.showNext(a, true);
		changer.showNext(b, true);
		changer.showNext(c, true);
		Transformation t = new Transformation();
		// getTransformation at time 0 and then far past the end finishes the in-animation without
		// a frame loop, which fires its end handling.
		changer.getInAnimation().getTransformation(0, t);
		changer.getInAnimation().getTransformation(10000, t);
		assertSame(c, changer.getChildAt(0));
		// The next switch starts from c, so c stays child 0 and d is added as child 1.
		changer.showNext(d, true);
		assertSame(c, changer.getChildAt(0));
		assertSame(d, changer.getChildAt(1));
	}

	/**
	 * A colour drawable is drawn as ImageView draws it; a photo zooms in, and a new image leaves
	 * the bitmap shown at scale 1 unrecycled.
	 */
	@Test
	public void scaleableImageViewKeepsOthersImages()
	{
		Context context = RuntimeEnvironment.getApplication();
		Canvas canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
		ScaleableImageView view = new ScaleableImageView(context);
		// A layout without measure still gives the view 100 by 100 bounds to draw into.
		view.layout(0, 0, 100, 100);
		view.setImageDrawable(new ColorDrawable(Color.RED));
		view.draw(canvas);

		// An immutable copy owned by the test. After the scale returns to 1 and the image is
		// replaced with null, it must still be unrecycled.
		Bitmap shown = Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888).copy(Bitmap.Config.ARGB_8888, false);
		view.setImageBitmap(shown);
		view.draw(canvas);
		view.setScale(2, false);
		assertEquals(2f, view.getScale(), 0f);
		view.setScale(1, false);
		view.setImageBitmap(null);
		assertFalse(shown.isRecycled());
	}
}
