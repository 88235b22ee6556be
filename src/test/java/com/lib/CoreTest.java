package com.lib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.evmeTra.R;
import com.jalsaRex.Toolkit.ImageLoadAndDownloader;
import com.jalsaRex.zip.GZip;
import com.jalsaRex.zip.Zip;
import com.lib.Data.AccountConfigure;
import com.lib.Data.ResourceId;
import com.lib.camera.CaptureInfo;
import com.lib.network.Network;
import com.lib.toolkit.JpgDataAdder;
import com.lib.toolkit.StringToolkit;
import com.lib.widgets.MyCheckBox;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The com.lib core classes the app's callers rest on, and its zip and picture download helpers.
 */
@RunWith(RobolectricTestRunner.class)
public class CoreTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The data block CaptureInfo appends after the JPEG end marker reads back field by field, and
	 * a JPEG without a block reads as a default record.
	 */
	@Test
	public void captureInfoRoundTripsThroughJpg() throws Exception
	{
		File jpg = tmp.newFile("p1.jpg");
		ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB), "jpg", jpg);
		long plainLength = jpg.length();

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
		// Removing the block leaves the picture exactly as it was.
		assertEquals(plainLength, new JpgDataAdder().deleteData(jpg.getPath()));
	}

	/**
	 * HttpGet hands back the body (UTF-8 by default, BOM dropped) and null for an error status, a
	 * refused connection or a bad URL.
	 */
	@Test
	public void httpGetGivesBodyOrNull() throws Exception
	{
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/ok", ex -> {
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
			assertEquals("0=登录成功", Network.HttpGet(base + "/ok?uid=tester01", 5000));
			assertNull(Network.HttpGet(base + "/missing"));
		}
		finally
		{
			server.stop(0);
		}
		assertNull(Network.HttpGet("http://127.0.0.1:1/", 5000));
		assertNull(Network.HttpGet("not a url"));
	}

	/**
	 * Empty files compress without looping forever, and Zip.zipFileToStream writes an
	 * archive whose entry reads back.
	 */
	@Test
	public void emptyInputsCompressAndZipStreamHoldsItsEntry() throws Exception
	{
		File empty = tmp.newFile("empty.txt");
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
		ImageLoadAndDownloader d = new ImageLoadAndDownloader(tmp.getRoot().getPath(), 1, -1, -1);
		String a = d.getImage("http://127.0.0.1:1/qd/p1.jpg").path;
		String b = d.getImage("http://127.0.0.1:1/jn/p1.jpg").path;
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
		AccountConfigure account = new AccountConfigure();
		assertEquals("", account.getPassword(true));
		assertEquals("", account.getPassword(false));

		account.userName = "tester01";
		account.setPassWord("test123456");
		account.save(context, "account_test");
		AccountConfigure loaded = new AccountConfigure().load(context, "account_test");
		assertEquals("tester01", loaded.userName);
		assertEquals("test123456", loaded.getPassword(false));
		assertEquals(StringToolkit.getMD5String("test123456"), loaded.getPassword(true));

		loaded.clear();
		assertEquals("", loaded.getPassword(true));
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
		assertArrayEquals(R.styleable.MyCheckBox, res.getIntArray("R.styleable.MyCheckBox"));
		assertEquals(3, res.getId("R.styleable.MyCheckBox_checked"));
		assertEquals(0, res.getId("R.styleable.MyCheckBox_radiusX"));
		assertEquals(R.string.app_name, res.getId(context, "R.string.app_name"));
		assertEquals(0, res.getId("R.string.noSuchString"));
		assertNull(res.getIntArray("R.styleable.NoSuchView"));

		MyCheckBox box = new MyCheckBox(context,
				Robolectric.buildAttributeSet().addAttribute(R.attr.checked, "true").build());
		assertTrue(box.isChecked());
	}
}
