/*
 * Robolectric tests of CaptureMap that work on real JPEG files. picture() writes the files into
 * the "scaled" folder under the app's files directory and wraps each in a CaptureInfo filed under
 * a community id and name. The tests then check three things: a save and load round trip through a
 * file that is not plain Java serialization, a load that falls back to the backup file, and a
 * rebuild that scans the folder. A last test deletes an entry together with its file. setUp runs
 * before every test, so the folder always exists when picture() writes into it.
 */
package com.lib.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.lib.toolkit.JpgDataAdder;
import com.lib.toolkit.exif.PictureInfo;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.util.Random;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CaptureMapTest
{
	private Context context;
	private File dir;

	@Before
	public void setUp()
	{
		context = RuntimeEnvironment.getApplication();
		// The folder picture() writes into, and the one rebuildFromFile scans in the rebuild test.
		dir = new File(context.getFilesDir(), "scaled");
		dir.mkdirs();
	}

	/**
	 * Writes a 240×320 JPEG named id + ".jpg" into dir and returns a CaptureInfo for it under
	 * community comm. initFileSize is called only after ImageIO.write, so the file it works on
	 * already exists.
	 */
	private CaptureInfo picture(String comm, String commName, String id) throws Exception
	{
		// A photo-sized scan: JpgDataAdder miscounts the positions of tiny JPEGs.
		BufferedImage image = new BufferedImage(240, 320, BufferedImage.TYPE_INT_RGB);
		// Seeding from the id gives each picture the same noise on every run. Random pixels keep
		// JPEG compression from shrinking the file, which keeps it photo-sized.
		Random random = new Random(id.hashCode());
		for (int y = 0; y < image.getHeight(); y++)
			for (int x = 0; x < image.getWidth(); x++)
				image.setRGB(x, y, random.nextInt());
		File file = new File(dir, id + ".jpg");
		ImageIO.write(image, "jpg", file);
		CaptureInfo ci = new CaptureInfo();
		ci.id = id;
		ci.name = file.getName();
		ci.belongTo = comm;
		ci.belongToName = commName;
		ci.path = file.getAbsolutePath();
		ci.initFileSize();
		return ci;
	}

	@Test
	public void encryptedQueueSurvivesAFreshLoad() throws Exception
	{
		CaptureMap map = new CaptureMap();
		map.addCaptureInfo("c1", "青岛花园", picture("c1", "青岛花园", "c1_a"));
		map.addCaptureInfo("c1", "青岛花园", picture("c1", "青岛花园", "c1_b"));
		CaptureInfo sending = picture("c2", "海景小区", "c2_a");
		// Only this picture gets a status. c1_b keeps whatever a new CaptureInfo holds, and after
		// the load it must read Status_unUpload.
		sending.status = CaptureInfo.Status_uploadding;
		map.addCaptureInfo("c2", "海景小区", sending);
		String path = new File(context.getFilesDir(), "captureInfo.dat").getAbsolutePath();
		assertTrue(map.save(path, context, true));

		FileInputStream in = new FileInputStream(path);
		// Reads the first two bytes big-endian. 0xACED is the stream magic that ObjectOutputStream
		// writes first, so a match means the map reached disk as plain serialization.
		int magic = (in.read() << 8) | in.read();
		in.close();
		assertFalse("plain serialization on disk", magic == 0xACED);

		// "captureInfo.bak2" names the backup that load may fall back to. The test expects all
		// three pictures, both community names and both statuses back.
		CaptureMap loaded = CaptureMap.load(path, context, "captureInfo.bak2", true);
		assertNotNull(loaded);
		assertEquals(3, loaded.getCount());
		assertEquals(2, loaded.getCommunityPics("c1").size());
		assertEquals("青岛花园", loaded.getCommunityName("c1"));
		assertEquals("海景小区", loaded.getCommunityName("c2"));
		assertEquals(CaptureInfo.Status_uploadding, loaded.getCaptureInfo("c2", "c2_a").status);
		assertEquals(CaptureInfo.Status_unUpload, loaded.getCaptureInfo("c1", "c1_b").status);

		// A save by the loaded map leaves the backup copy, which load falls back to.
		assertTrue(loaded.save(path, context, true));
		// With the main file gone, the load below can only succeed through the backup that the
		// previous save left.
		new File(path).delete();
		CaptureMap fromBak = CaptureMap.load(path, context, "captureInfo.bak2", true);
		assertNotNull(fromBak);
		assertEquals(3, fromBak.getCount());
	}

	@Test
	public void rebuildFromFilePicksUpPictureWithDataBlock() throws Exception
	{
		CaptureInfo ci = picture("c1", "青岛花园", "c1_a");
		// The exif data set here is written into the JPEG by saveToJPGFile. The rebuild must read
		// it back from the file alone.
		ci.exif_src = new PictureInfo();
		ci.exif_src.manufacturer = "HTC";
		ci.exif_src.width = 2048;
		ci.saveToJPGFile(new JpgDataAdder());
		// A picture without a data block gives an empty id and is skipped.
		picture("c1", "青岛花园", "plain");

		CaptureMap map = new CaptureMap();
		// The map starts empty, so everything it holds afterwards comes from scanning dir.
		map.rebuildFromFile(dir.getAbsolutePath());

		// Only c1_a counts, because "plain" has no data block.
		assertEquals(1, map.getCount());
		CaptureInfo got = map.getCaptureInfo("c1", "c1_a");
		assertNotNull(got);
		assertEquals("青岛花园", map.getCommunityName("c1"));
		assertEquals(ci.path, got.path);
		assertEquals("HTC", got.exif_src.manufacturer);
		assertEquals(2048, got.exif_src.width);
	}

	@Test
	public void deleteInfoWithDeleteFileRemovesTheFile() throws Exception
	{
		CaptureInfo ci = picture("c1", "青岛花园", "c1_a");
		CaptureMap map = new CaptureMap();
		map.addCaptureInfo("c1", "青岛花园", ci);

		// The true argument asks for the picture file to be deleted as well as the entry.
		map.deleteInfo("c1", "c1_a", true);

		assertFalse(new File(ci.path).exists());
		assertTrue(map.isEmpty());
		// Removing the only picture of c1 also drops the community, so its name lookup gives null.
		assertNull(map.getCommunityName("c1"));
	}
}
