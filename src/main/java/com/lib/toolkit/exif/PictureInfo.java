/*
 * Holds a picture's Exif values and turns them into two forms. saveToXml writes an exif XML
 * element, and getVariableData writes a compact block of Variable entries that
 * resolveFromVariableData reads back. Each field has a fixed tag number in the binary form and a
 * fixed element name in XML. Null strings are dropped in both forms and -1 ints in XML only, while
 * the floats and the file size are always written.
 */
package com.lib.toolkit.exif;

import com.lib.lang.Variable;
import com.lib.toolkit.StringToolkit;
import com.lib.toolkit.XmlToolkit;

import java.io.ByteArrayOutputStream;
import java.io.Serializable;

import org.xmlpull.v1.XmlSerializer;

/**
 * 图片的扩展信息(Exif)，由PictureInfoGotter填写。字符串为null、整数为-1表示没有读到该项
 */
public class PictureInfo implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * Tag numbers inside the block nested under CaptureInfo.ID_EXIF. Changing a value makes
	 * existing files decode into the wrong field. The int fields are stored as longs.
	 */
	private final static short ID_PATH = 0;
	private final static short ID_NAME = 1;
	private final static short ID_TITLE = 2;
	private final static short ID_MANUFACTURER = 3;
	private final static short ID_DEVICE = 4;
	private final static short ID_DATETIME = 5;
	private final static short ID_PROGRAM = 6;
	private final static short ID_EXIFVER = 7;
	private final static short ID_FNUMBER = 8;
	private final static short ID_ISO = 9;
	private final static short ID_EXPOSURE = 10;
	private final static short ID_FNUMBERMAX = 11;
	private final static short ID_ARTIST = 12;
	private final static short ID_WHITEBALANCE = 13;
	private final static short ID_RESUNIT = 14;
	private final static short ID_DPIH = 15;
	private final static short ID_DPIV = 16;
	private final static short ID_SAMPLERATE = 17;
	private final static short ID_BRIGHT = 18;
	private final static short ID_FOCUS = 19;
	private final static short ID_FOCUS35 = 20;
	private final static short ID_WIDTH = 21;
	private final static short ID_HEIGHT = 22;
	private final static short ID_LAT = 23;
	private final static short ID_LOT = 24;
	/**
	 * The file size is the only field stored with a 0 default rather than -1.
	 */
	private final static short ID_FSIZE = 25;

	public String path = null;
	public String name = null;
	public String title = null;
	public String manufacturer = null;
	public String device = null;
	public String dateTime = null;
	public String programName = null;
	public String exif_ver = null;
	public String fnumber = null;
	public String iso_speed = null;
	public String exposure_time = null;
	public String fnumber_max = null;
	public String artist = null;
	public String white_balanceDesc = null;

	/**
	 * -1 means not read. The binary form still writes it, as eight FF bytes, and it reads back as
	 * -1.
	 */
	public int ResolveUnit = -1;
	public int dpiHorizontal = -1;
	public int dpiVertical = -1;
	public int samplerate = -1;
	public int brightless = -1;
	public int focus_distance = -1;
	public int focusDistance35mm = -1;
	public int width = -1;
	public int height = -1;

	/**
	 * 0 is both the initial value and the reader default, and both forms always write these.
	 */
	public float latitude = 0;
	public float longitude = 0;
	/**
	 * 原始文件大小
	 */
	public long fileSize = 0;

	public PictureInfo()
	{
	}

	/**
	 * Writes one exif element; null strings and -1 ints are left out.
	 */
	public void saveToXml(XmlSerializer xml) throws Exception
	{
		// A null serializer writes nothing and throws nothing.
		if (xml == null)
			return;
		// Element names are short codes, such as make for manufacturer and lot for longitude, and
		// differ from the field names.
		xml.startTag(null, "exif");
		writeTag(xml, "path", path);
		writeTag(xml, "name", name);
		writeTag(xml, "title", title);
		writeTag(xml, "make", manufacturer);
		writeTag(xml, "model", device);
		writeTag(xml, "time", dateTime);
		writeTag(xml, "soft", programName);
		writeTag(xml, "ver", exif_ver);
		writeTag(xml, "fnum", fnumber);
		writeTag(xml, "iso", iso_speed);
		writeTag(xml, "expo", exposure_time);
		writeTag(xml, "fmax", fnumber_max);
		writeTag(xml, "artist", artist);
		writeTag(xml, "wb", white_balanceDesc);
		writeTag(xml, "unit", ResolveUnit);
		writeTag(xml, "dpih", dpiHorizontal);
		writeTag(xml, "dpiv", dpiVertical);
		writeTag(xml, "bits", samplerate);
		writeTag(xml, "bright", brightless);
		writeTag(xml, "focus", focus_distance);
		writeTag(xml, "focus35", focusDistance35mm);
		writeTag(xml, "w", width);
		writeTag(xml, "h", height);
		// Floats and size are passed as text, so they skip the -1 filter and are written even when
		// 0, e.g. <lat>0.0</lat>.
		writeTag(xml, "lot", Float.toString(longitude));
		writeTag(xml, "lat", Float.toString(latitude));
		writeTag(xml, "size", Long.toString(fileSize));
		xml.endTag(null, "exif");
	}

	private static void writeTag(XmlSerializer xml, String tag, String value) throws Exception
	{
		if (value != null)
			XmlToolkit.writeTag(xml, tag, value);
	}

	/**
	 * Int fields reach this overload. -1 is dropped, and any other value, 0 included, is written
	 * as decimal text.
	 */
	private static void writeTag(XmlSerializer xml, String tag, int value) throws Exception
	{
		if (value != -1)
			writeTag(xml, tag, Integer.toString(value));
	}

	/**
	 * Encodes the fields as Variable entries; returns null if a write throws.
	 */
	public byte[] getVariableData()
	{
		try
		{
			// One scratch Variable is rewritten for every entry, and the stream collects the
			// encoded bytes in call order.
			Variable val = new Variable();
			ByteArrayOutputStream outbuf = new ByteArrayOutputStream();
			Variable.writeString(outbuf, val, ID_PATH, path);
			Variable.writeString(outbuf, val, ID_NAME, name);
			Variable.writeString(outbuf, val, ID_TITLE, title);
			Variable.writeString(outbuf, val, ID_MANUFACTURER, manufacturer);
			Variable.writeString(outbuf, val, ID_DEVICE, device);
			Variable.writeString(outbuf, val, ID_DATETIME, dateTime);
			Variable.writeString(outbuf, val, ID_PROGRAM, programName);
			Variable.writeString(outbuf, val, ID_EXIFVER, exif_ver);
			Variable.writeString(outbuf, val, ID_FNUMBER, fnumber);
			Variable.writeString(outbuf, val, ID_ISO, iso_speed);
			Variable.writeString(outbuf, val, ID_EXPOSURE, exposure_time);
			Variable.writeString(outbuf, val, ID_FNUMBERMAX, fnumber_max);
			Variable.writeString(outbuf, val, ID_ARTIST, artist);
			Variable.writeString(outbuf, val, ID_WHITEBALANCE, white_balanceDesc);
			// Ints widen to long, so width 640 becomes the 14-byte entry 00 15 00 00 00 08 00 00
			// 00 00 00 00 02 80. The default argument takes no part in the encoding.
			Variable.writeLong(outbuf, val, ID_RESUNIT, ResolveUnit, -1);
			Variable.writeLong(outbuf, val, ID_DPIH, dpiHorizontal, -1);
			Variable.writeLong(outbuf, val, ID_DPIV, dpiVertical, -1);
			Variable.writeLong(outbuf, val, ID_SAMPLERATE, samplerate, -1);
			Variable.writeLong(outbuf, val, ID_BRIGHT, brightless, -1);
			Variable.writeLong(outbuf, val, ID_FOCUS, focus_distance, -1);
			Variable.writeLong(outbuf, val, ID_FOCUS35, focusDistance35mm, -1);
			Variable.writeLong(outbuf, val, ID_WIDTH, width, -1);
			Variable.writeLong(outbuf, val, ID_HEIGHT, height, -1);
			// Each float takes a 10-byte entry: the 6-byte head plus 4 bytes of bits.
			Variable.writeFloat(outbuf, val, ID_LAT, latitude, 0);
			Variable.writeFloat(outbuf, val, ID_LOT, longitude, 0);
			Variable.writeLong(outbuf, val, ID_FSIZE, fileSize, 0);
			return outbuf.toByteArray();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Fields missing from data keep their values and unknown tags are skipped. Returns false for
	 * null data or an entry that cannot be parsed.
	 */
	public boolean resolveFromVariableData(byte[] data)
	{
		if (data == null)
			return false;
		try
		{
			int i = 0;
			// Walks entries back to back from offset 0 until the data is used up.
			while (i < data.length)
			{
				Variable val = Variable.getVariable(data, i);
				// A truncated head or payload stops the walk, and fields decoded before it keep
				// their new values.
				if (val == null)
					return false;
				// There is no default case, so tags not listed change nothing and are stepped
				// over.
				switch (val.name)
				{
				case ID_PATH:
					path = StringToolkit.createString(val.data, "UTF-8");
					break;
				case ID_NAME:
					name = StringToolkit.createString(val.data, "UTF-8");
					break;
				case ID_TITLE:
					title = StringToolkit.createString(val.data, "UTF-8");
					break;
				case ID_MANUFACTURER:
					manufacturer = StringToolkit.createString(val.data, "UTF-8");
					break;
				case ID_DEVICE:
					device = StringToolkit.createString(val.data, "UTF-8");
					break;
				case ID_DATETIME:
					dateTime = StringToolkit.createString(val.data, "UTF-8");
					break;
				case ID_PROGRAM:
					programName = StringToolkit.createString(val.data, "UTF-8");
					break;
				case ID_EXIFVER:
					exif_ver = StringToolkit.createString(val.data, "UTF-8");
					break;
				case ID_FNUMBER:
					fnumber = StringToolkit.createString(val.data, "UTF-8");
					break;
				case ID_ISO:
					iso_speed = StringToolkit.createString(val.data, "UTF-8");
					break;
				case ID_EXPOSURE:
					exposure_time = StringToolkit.createString(val.data, "UTF-8");
					break;
				case ID_FNUMBERMAX:
					fnumber_max = StringToolkit.createString(val.data, "UTF-8");
					break;
				case ID_ARTIST:
					artist = StringToolkit.createString(val.data, "UTF-8");
					break;
				case ID_WHITEBALANCE:
					white_balanceDesc = StringToolkit.createString(val.data, "UTF-8");
					break;
				case ID_RESUNIT:
					// A payload shorter than 8 bytes gives -1. The int cast keeps the low 32 bits,
					// so a stored -1 comes back as -1.
					ResolveUnit = (int) Variable.getLong(val.data, -1, 0);
					break;
				case ID_DPIH:
					dpiHorizontal = (int) Variable.getLong(val.data, -1, 0);
					break;
				case ID_DPIV:
					dpiVertical = (int) Variable.getLong(val.data, -1, 0);
					break;
				case ID_SAMPLERATE:
					samplerate = (int) Variable.getLong(val.data, -1, 0);
					break;
				case ID_BRIGHT:
					brightless = (int) Variable.getLong(val.data, -1, 0);
					break;
				case ID_FOCUS:
					focus_distance = (int) Variable.getLong(val.data, -1, 0);
					break;
				case ID_FOCUS35:
					focusDistance35mm = (int) Variable.getLong(val.data, -1, 0);
					break;
				case ID_WIDTH:
					width = (int) Variable.getLong(val.data, -1, 0);
					break;
				case ID_HEIGHT:
					height = (int) Variable.getLong(val.data, -1, 0);
					break;
				case ID_LAT:
					// A payload shorter than 4 bytes gives 0.
					latitude = Variable.getFloat(val.data, 0, 0);
					break;
				case ID_LOT:
					longitude = Variable.getFloat(val.data, 0, 0);
					break;
				case ID_FSIZE:
					// Kept as a full long, with default 0.
					fileSize = Variable.getLong(val.data, 0, 0);
					break;
				}
				// size is the 6-byte head plus the payload, e.g. 14 for a long entry, which puts i
				// at the next head.
				i += val.size();
			}
			return true;
		}
		catch (Exception e)
		{
			// Any exception while decoding a string or number ends here and gives false; fields
			// set before it keep their values.
			e.printStackTrace();
		}
		return false;
	}
}
