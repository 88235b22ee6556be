/*
 * Describes one captured picture and moves it between three forms: an XML element written by
 * saveToXml, a compact binary block built by getVariableData and parsed by resolveVariable, and
 * that same block stored inside a JPG through JpgDataAdder. Each field in the block is tagged by
 * one of the ID_ constants, so the constants must stay fixed for stored blocks to read back into
 * the right fields. File checks use path for the capture and exif_src.path for the source picture.
 */
package com.lib.camera;

import android.util.Log;

import com.lib.lang.Variable;
import com.lib.toolkit.JpgDataAdder;
import com.lib.toolkit.StringToolkit;
import com.lib.toolkit.XmlToolkit;
import com.lib.toolkit.exif.PictureInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.Serializable;

import org.w3c.dom.Node;
import org.xmlpull.v1.XmlSerializer;

public class CaptureInfo implements Serializable {

	public final static short ID_ID = 0;
	public final static short ID_NAME = 1;
	public final static short ID_PATH = 2;
	public final static short ID_EXIF = 3;
	public final static short ID_LAT = 4;
	public final static short ID_LOT = 5;
	public final static short ID_BT = 6;
	public final static short ID_BTNAME = 7;
	public final static short ID_STATUS = 8;
	public final static short ID_FLEN = 9;
	public final static short ID_CITYCODE = 10;
	public final static short ID_USER = 11;
	public final static short ID_PWD = 12;
	public final static short ID_PROV = 13;
	public final static short ID_CITYNAME = 14;
	public final static short ID_DIST = 15;
	public final static short ID_STREET = 16;
	public final static short ID_BUILDNO = 17;
	public final static short ID_RECO = 18;
	/**
	 * 未上传
	 */
	public final static byte Status_unUpload = 1;
	/**
	 * 尚未处理
	 */
	public final static byte Status_unPassed = 3;
	/**
	 * 已上传
	 */
	public final static byte Status_uploaded = 0;
	/**
	 * 处理通过
	 */
	public final static byte Status_passed = 2;
	/**
	 * 上传中
	 */
	public final static byte Status_uploadding = 4;

	public String id = "";
	public String name = "";
	public String path = "";
	/**
	 * Info of the source photo, nested inside both the XML and the binary block; null when none is
	 * attached or its block fails to decode.
	 */
	public PictureInfo exif_src = null;
	public float latitude = 0;
	public float longitude = 0;
	public String belongTo = "";
	public String belongToName = "";
	/**
	 * Status codes are not in workflow order: uploaded is 0 and unUpload, the default, is 1; the
	 * binary block stores them as shorts.
	 */
	public byte status = Status_unUpload;
	public long fileLength = 0;
	public String cityCode = "";
	public String userName = "";
	public String password = "";
	/**
	 * Stored under ID_RECO as 1 for true and 0 for false.
	 */
	public boolean isUnrecoredCity = false;
	public String province = "";
	public String cityName = "";
	public String district = "";
	public String street = "";
	public String builddingNo = "";

	/**
	 * 是否可以取消上传
	 */
	public boolean couldCancelTransfer = true;

	public CaptureInfo() {
		// path is still empty here, so this only sets fileLength to 0; initFileSize has to be
		// called again once path is set.
		initFileSize();
	}

	/**
	 * 判断保存的照片文件是不是还存在
	 * 
	 * @return
	 */
	public boolean isCaptureFileExist() {
		if (path != null) {
			File file = new File(path);
			// Only an existing regular file counts; a directory at path gives false.
			if (file != null && file.exists() && file.isFile())
				return true;
		}
		return false;
	}

	/**
	 * 判断保存的图片原始照片还存在不存在
	 * 
	 * @return
	 */
	public boolean isSourceFileExist() {
		if (exif_src != null) {
			if (exif_src.path != null) {
				File file = new File(exif_src.path);
				if (file != null && file.exists() && file.isFile())
					return true;
			}
		}
		return false;
	}

	public void initFileSize() {
		// A null, empty or non-file path gives 0 instead of an error.
		if (path == null || path.length() == 0)
			fileLength = 0;
		else {
			File file = new File(path);
			if (file != null && file.exists() && file.isFile())
				fileLength = file.length();
			else
				fileLength = 0;
		}
	}

	public void saveToXml(XmlSerializer xml) throws Exception {
		if (xml == null)
			return;
		xml.startTag(null, "pic");
		xml.attribute(null, "id", id);
		// cancelable is written twice, as this attribute and again as a child element further
		// down.
		xml.attribute(null, "cancelable", Boolean.toString(couldCancelTransfer));
		
		XmlToolkit.writeTag(xml, "crecorded", Boolean.toString(isUnrecoredCity));

		// The belong element needs both values non-null, but its id attribute and its text are
		// each written only when non-empty, so the element can be empty.
		if (belongTo != null && belongToName != null) {
			xml.startTag(null, "belong");

			if (belongTo != null && belongTo.length() != 0)
				xml.attribute(null, "id", belongTo);
			if (belongToName != null && belongToName.length() != 0)
				xml.text(belongToName);
			xml.endTag(null, "belong");
		}
		if (cityName != null) {
			XmlToolkit.writeTag(xml, "cname", cityName);
		}
		if (district != null) {
			XmlToolkit.writeTag(xml, "dist", district);
		}
		if (street != null) {
			XmlToolkit.writeTag(xml, "street", street);
		}
		if (builddingNo != null) {
			XmlToolkit.writeTag(xml, "sno", builddingNo);
		}

		if (name != null) {
			XmlToolkit.writeTag(xml, "name", name);
		}
		if (belongToName != null) {
			XmlToolkit.writeTag(xml, "pname", belongToName);
		}
		if (path != null) {
			XmlToolkit.writeTag(xml, "path", path);
		}
		XmlToolkit.writeTag(xml, "lot", Float.toString(longitude));
		XmlToolkit.writeTag(xml, "lat", Float.toString(latitude));
		XmlToolkit.writeTag(xml, "status", Byte.toString(status));
		// Length is left out when zero, which is also its value when the file was missing at
		// initFileSize.
		if (fileLength > 0) {
			XmlToolkit.writeTag(xml, "len", Long.toString(fileLength));
		}
		if (province != null) {
			XmlToolkit.writeTag(xml, "prov", province);
		}
		if (cityCode != null) {
			XmlToolkit.writeTag(xml, "ccode", cityCode);
		}
		if (userName != null) {
			XmlToolkit.writeTag(xml, "usr", userName);
		}
		if (password != null) {
			XmlToolkit.writeTag(xml, "pwd", password);
		}
		xml.startTag(null, "cancelable");
		xml.text(Boolean.toString(couldCancelTransfer));
		xml.endTag(null, "cancelable");
		if (exif_src != null) {
			// The source picture info is written inside pic, before its end tag.
			exif_src.saveToXml(xml);
		}
		xml.endTag(null, "pic");
	}

	/**
	 * Decodes the data block of the JPG at path into the fields, as readFromJpg does. Returns false
	 * when the JPG cannot be read or parsed, or decoding throws.
	 */
	public boolean resolveInfoFromJPGFile(JpgDataAdder reader) {
		if (reader != null) {
			try {
				// Reads from this object's own path, so path must be set before the call.
				byte[] data = reader.getData(path);
				if (data == null)
					return false;
				resolveVariable(data, 0);
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * Writes the encoded fields into the JPG at path. Nothing is written, and false is returned,
	 * when encoding returns null or writing fails.
	 */
	public boolean saveToJPGFile(JpgDataAdder adder) {
		try {
			byte[] val = getVariableData();
			if (val != null) {
				// A null adder throws inside the try and ends as false.
				return adder.setData(path, val);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public static CaptureInfo readFromJpg(String path) {
		if (path == null || path.length() == 0)
			return null;
		// Returns null for an empty path, a JPG without a data block or any decoding error; fields
		// absent from the block keep their defaults.
		CaptureInfo ci = null;
		JpgDataAdder adder = new JpgDataAdder();
		try {
			byte[] data = adder.getData(path);
			if (data != null) {
				ci = new CaptureInfo();
				ci.resolveVariable(data, 0);
			}
		} catch (Exception e) {
			e.printStackTrace();
			ci = null;
		}
		return ci;
	}

	public byte[] getVariableData() {
		try {
			Variable val = new Variable();

			ByteArrayOutputStream outbuf = new ByteArrayOutputStream();
			Variable.writeString(outbuf, val, ID_ID, id);
			Variable.writeString(outbuf, val, ID_NAME, name);
			Variable.writeString(outbuf, val, ID_PATH, path);
			Variable.writeFloat(outbuf, val, ID_LAT, latitude, 0);
			Variable.writeFloat(outbuf, val, ID_LOT, longitude, 0);
			Variable.writeString(outbuf, val, ID_BT, belongTo);
			Variable.writeString(outbuf, val, ID_BTNAME, belongToName);
			Variable.writeShort(outbuf, val, ID_STATUS, status);
			Variable.writeLong(outbuf, val, ID_FLEN, fileLength, 0);
			// userName and password are not encoded, though resolveVariable accepts ID_USER and
			// ID_PWD, so a round trip through the block leaves them at their defaults.
			Variable.writeString(outbuf, val, ID_CITYCODE, cityCode);
			Variable.writeString(outbuf, val, ID_CITYNAME, cityName);
			if (isUnrecoredCity)
				Variable.writeShort(outbuf, val, ID_RECO, (short) 1);
			else
				Variable.writeShort(outbuf, val, ID_RECO, (short) 0);
			Variable.writeString(outbuf, val, ID_PROV, province);
			Variable.writeString(outbuf, val, ID_DIST, district);
			Variable.writeString(outbuf, val, ID_STREET, street);
			Variable.writeString(outbuf, val, ID_BUILDNO, builddingNo);
			// The source info is encoded into its own block first, then wrapped under ID_EXIF and
			// appended; when it encodes to null it is left out.
			if (exif_src != null) {
				byte[] data = exif_src.getVariableData();
				if (data != null) {
					val.setBytes(ID_EXIF, data);
					outbuf.write(val.toByteArray());
				}
			}
			// Any exception while encoding returns null, which saveToJPGFile treats as nothing to
			// write.
			return outbuf.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public void resolveVariable(byte[] data, int offset) throws Exception {
		// Fields are read in whatever order they appear, from offset to the end of data; reading
		// stops early when a field cannot be parsed, and tags without a case are skipped. Fields
		// absent from data keep their current values.
		int length = data.length;
		int i = offset;
		while (i < length) {
			Variable val = Variable.getVariable(data, i);
			if (val == null)
				break;
			Log.v("var", "name: " + Integer.toHexString(val.name));
			switch (val.name) {
			case ID_ID:
				id = StringToolkit.createString(val.data, "UTF-8");
				break;
			case ID_NAME:
				name = StringToolkit.createString(val.data, "UTF-8");
				break;
			case ID_PATH:
				path = StringToolkit.createString(val.data, "UTF-8");
				break;
			case ID_EXIF:
				PictureInfo pic_info = new PictureInfo();
				if (pic_info.resolveFromVariableData(val.data))
					exif_src = pic_info;
				else 
					exif_src = null;
				break;
			case ID_LAT:
				latitude = Variable.getFloat(val.data, 0, 0);
				break;
			case ID_LOT:
				longitude = Variable.getFloat(val.data, 0, 0);
				break;
			case ID_BT:
				belongTo = StringToolkit.createString(val.data, "UTF-8");
				break;
			case ID_BTNAME:
				belongToName = StringToolkit.createString(val.data, "UTF-8");
				break;
			case ID_STATUS:
				// Status travels as a short and is narrowed back to a byte here.
				status = (byte) Variable.getShort(val.data, (short) 1, 0);
				break;
			case ID_FLEN:
				fileLength = Variable.getLong(val.data, 0, 0);
				break;
			case ID_CITYCODE:
				cityCode = StringToolkit.createString(val.data, "UTF-8");
				break;
			case ID_CITYNAME:
				cityName = StringToolkit.createString(val.data, "UTF-8");
				break;
			case ID_USER:
				userName = StringToolkit.createString(val.data, "UTF-8");
				break;
			case ID_PWD:
				password = StringToolkit.createString(val.data, "UTF-8");
				break;
			case ID_PROV:
				province = StringToolkit.createString(val.data, "UTF-8");
				break;
			case ID_DIST:
				district = StringToolkit.createString(val.data, "UTF-8");
				break;
			case ID_STREET:
				street = StringToolkit.createString(val.data, "UTF-8");
				break;
			case ID_BUILDNO:
				builddingNo = StringToolkit.createString(val.data, "UTF-8");
				break;
			case ID_RECO:
				// Only a stored 1 sets the flag; any other value clears it.
				if (Variable.getShort(val.data, (short) 0, 0) == 1)
					isUnrecoredCity = true;
				else
					isUnrecoredCity = false;
				break;
			}
			// Advances by the field's size so the next tag is read from its start.
			i += val.size();
		}
	}

	public void resolveFromXml(Node xml) throws Exception {

	}
}
