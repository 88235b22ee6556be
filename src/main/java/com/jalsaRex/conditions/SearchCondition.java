/*
 * Holds search filters (category, picture filter, location and radius, address parts, keyword and
 * paging) and renders them as the query string for a search request. Static tables link category
 * codes 0 to 11 with display text in haclCodeDesc and with short request tokens. getDistanceInt
 * turns a distance code into metres for the location pair. checkRight always returns false. mirror
 * gives a field-by-field copy through clone, so a caller can change the copy's primitive fields
 * without touching the original.
 */
package com.jalsaRex.conditions;

import android.content.Context;
import android.net.Uri;

import com.lib.Logger;
import com.lib.toolkit.StringToolkit;

import java.net.URLEncoder;
import java.util.HashMap;

/**
 * The Class SearchCondition.
 */
public class SearchCondition extends Conditions implements Cloneable {

	/** The Constant HaclCode_nolimit. */
	public static final byte HaclCode_nolimit = 0;

	/** The Constant HaclCode_pa. */
	public static final byte HaclCode_pa = 1;

	/** The Constant HaclCode_sa. */
	public static final byte HaclCode_sa = 2;

	/** The Constant HaclCode_hp. */
	public static final byte HaclCode_hp = 3;

	/** The Constant HaclCode_ed. */
	public static final byte HaclCode_ed = 4;

	/** The Constant HaclCode_ht. */
	public static final byte HaclCode_ht = 5;

	/** The Constant HaclCode_rg. */
	public static final byte HaclCode_rg = 6;

	/** The Constant HaclCode_gz. */
	public static final byte HaclCode_gz = 7;

	/** The Constant HaclCode_cz. */
	public static final byte HaclCode_cz = 8;

	/** The Constant HaclCode_se. */
	public static final byte HaclCode_se = 9;

	/** The Constant HaclCode_dm. */
	public static final byte HaclCode_dm = 10;
	/** The Constant HaclCode_o. */
	public static final byte HaclCode_o = 11;

	/** The Constant PicCondition_nolimit. */
	public static final byte PicCondition_nolimit = 0;

	/** The Constant PicCondition_havePic. */
	public static final byte PicCondition_havePic = 1;

	/** The Constant PicCondition_noPic. */
	public static final byte PicCondition_noPic = 2;

	/** The Constant DistanceCondition_nolimit. */
	public static final byte DistanceCondition_nolimit = 3;

	/** The ha code. */
	public String haCode = "";

	/** The haclcode. */
	public byte haclcode = 1;

	/** The hapic. */
	public byte hapic = 0;

	// --------------search location start
	/** The longitude. */
	public float longitude = 0;

	/** The latitude. */
	public float latitude = 0;

	/** The distance. */
	public byte distance = DistanceCondition_nolimit;
	
	// --------------search location end
	
	public static final byte DistanceCondition_fiveHundredM=4;

	/**
	 * getDistanceInt maps distance codes 4, 5 and 6 to 500, 1000 and 2000 metres. Every other
	 * code, including DistanceCondition_nolimit (3), the default, also yields 500.
	 */
	public static final byte DistanceCondition_oneKM=5;
	
	public static final byte DistanceCondition_twoKM=6;
	
	/** The city code. */
	public String cityCode = "";

	/** The city name. */
	public String cityName = "";

	/** The page. */
	public int page = 1;

	/** The province. */
	public String province = null;

	/** The district. */
	public String district = null;

	/** The street. */
	public String street = null;

	/** The buildding no. */
	public String builddingNo = null;

	/** The keyword. */
	public String keyword = null;

	/**
	 * Sent as percount only when positive; zero or less leaves it out.
	 */
	public int maxCount = 20;

	@Override
	public boolean checkRight(Context context) {
		// Always reports failure and never sets errorCode, so getErrString stays empty for this
		// class.
		return false;
	}

	/** The Constant haclCodeDesc. */
	public static final String[] haclCodeDesc = {
			"\u4e0d\u9650\u7c7b\u522b",
			"\u697c\u76d8\u5c0f\u533a",
			"\u5546\u4e1a",
			"\u533b\u7597",
			"\u6559\u80b2",
			"\u5bbe\u9986",
			"\u9910\u996e\u5a31\u4e50",
			"\u516c\u5171\u573a\u6240",
			"\u7ad9\u573a\u7801\u5934",
			"\u670d\u52a1",
			"\u5730\u540d",
			"\u5176\u5b83" };

	/** The hal code map. */
	private static HashMap<String, Byte> halCodeMap = new HashMap<String, Byte>();

	static {
		// The size check keeps the map from being filled twice. The keys are the same strings as
		// haclCodeDesc, in the same order, so array index i and map value i name the same
		// category.
		if (0 == halCodeMap.size()) {
			halCodeMap.put("\u4e0d\u9650\u7c7b\u522b",
					HaclCode_nolimit);
			halCodeMap.put("\u697c\u76d8\u5c0f\u533a",
					HaclCode_pa);
			halCodeMap.put("\u5546\u4e1a",
					HaclCode_sa);
			halCodeMap.put("\u533b\u7597",
					HaclCode_hp);
			halCodeMap.put("\u6559\u80b2",
					HaclCode_ed);
			halCodeMap.put("\u5bbe\u9986",
					HaclCode_ht);
			halCodeMap.put("\u9910\u996e\u5a31\u4e50",
					HaclCode_rg);
			halCodeMap.put("\u516c\u5171\u573a\u6240",
					HaclCode_gz);
			halCodeMap.put("\u7ad9\u573a\u7801\u5934",
					HaclCode_cz);
			halCodeMap.put("\u670d\u52a1",
					HaclCode_se);
			halCodeMap.put("\u5730\u540d",
					HaclCode_dm);
			halCodeMap.put("\u5176\u5b83",
					HaclCode_o);
		}
	}

	/**
	 * Gets the hacl code by description.
	 * 
	 * @param des
	 *            the des
	 * @return the hacl code by description
	 */
	static public byte getHaclCodeByDescription(String des) {
		// An unknown or null description falls back to HaclCode_nolimit (0).
		Byte b = halCodeMap.get(des);
		if (null == b) {
			b = HaclCode_nolimit;
		}
		return b;
	}

	/**
	 * Gets the hacl desc by code.
	 * 
	 * @param code
	 *            the code
	 * @return the hacl desc by code
	 */
	public static String getHaclDescByCode(byte code) {
		String s = null;
		try {
			// The code is used directly as an array index. A negative code or one above 11 throws,
			// is caught, and gets entry 0 instead.
			s = haclCodeDesc[code];
		} catch (Exception e) {
			e.printStackTrace();
			s = haclCodeDesc[0];
		}
		return s;
	}

	/**
	 * Gets the html hal code param by code.
	 * 
	 * @param code
	 *            the code
	 * @return the html hal code param by code
	 */
	public static String getHtmlHalCodeParamByCode(byte code) {
		String s = null;
		// HaclCode_nolimit (0) and any code outside 1 to 11 leave s as null.
		switch (code) {
		case HaclCode_pa:
			s = "pa";
			break;
		case HaclCode_sa:
			s = "sa";
			break;
		case HaclCode_hp:
			s = "hp";
			break;
		case HaclCode_ed:
			s = "ed";
			break;

		case HaclCode_ht:
			s = "ht";
			break;
		case HaclCode_rg:
			s = "rg";
			break;
		case HaclCode_gz:
			s = "gz";
			break;
		case HaclCode_cz:
			s = "cz";
			break;
		case HaclCode_dm:
			s = "dm";
			break;

		case HaclCode_se:
			s = "se";
			break;
		case HaclCode_o:
			s = "o";
			break;
		default:
			break;
		}

		return s;
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		// Address parts are sent only when cityCode is null or empty. Any non-empty cityCode drops
		// op_flag and every re_ field, and cityCode itself is not appended.
		if (this.cityCode == null || this.cityCode.length() == 0) {
			sb.append("&op_flag=1");
			if (province != null && province.length() != 0) {
				// The one-argument URLEncoder.encode uses the platform default charset.
				sb.append("&re_province=" + URLEncoder.encode(province));
			}
			if (cityName != null && cityName.length() != 0) {
				sb.append("&re_city=" + URLEncoder.encode(cityName));
			}
			if (district != null && district.length() != 0) {
				sb.append("&re_district=" + URLEncoder.encode(district));
			}
			if (street != null && street.length() != 0) {
				sb.append("&re_street=" + URLEncoder.encode(street));
			}
			if (builddingNo != null && builddingNo.length() != 0) {
				sb.append("&re_street_no=" + URLEncoder.encode(builddingNo));
			}
		}
		// The '|' separator is percent-encoded, so location joins longitude, latitude and radius
		// in metres. With the defaults this gives 0.0%7C0.0%7C500, because distance starts at code
		// 3, which maps to 500.
		String seg = Uri.encode("|");

		// haclcode starts at 1 (HaclCode_pa), so a category is sent unless the caller sets it to
		// 0.
		if(this.haclcode!=HaclCode_nolimit){
			sb.append(StringToolkit.getHtmlGetParam("haclcode",
					getHtmlHalCodeParamByCode(this.haclcode)));
		}
		sb.append(StringToolkit.getHtmlGetParam(
				"location",
				new StringBuilder().append(longitude).append(seg)
						.append(latitude).append(seg)
						.append(getDistanceInt(distance)).toString()));
		// Only codes 1 and 2 add hapic; PicCondition_nolimit (0) and other values add nothing.
		if (this.hapic == PicCondition_havePic) {
			sb.append("&hapic=1");
		} else if (this.hapic == PicCondition_noPic) {
			sb.append("&hapic=2");
		}
		if (this.keyword != null && this.keyword.length() != 0) {
			sb.append("&keyword=" + URLEncoder.encode(keyword));
		}
		// 列表第几页
		if (page > 0) {
			// page starts at 1; zero or negative pages are left out.
			sb.append("&page=" + Integer.toString(page));
		}
		if (this.maxCount > 0) {
			sb.append("&percount=" + Integer.toString(this.maxCount));
		}
		// Always appended last, so every query ends with this ordering pair.
		sb.append("&ob=d1");
		// Logs the full query at verbose level each time toString runs.
		Logger.v(SearchCondition.class, "down commData: "+sb.toString());
		return sb.toString();
	}
	
	public static int getDistanceInt(byte p){
		int ret=500;
		switch (p) {
		case DistanceCondition_fiveHundredM:
			ret=500;
			break;
		case DistanceCondition_oneKM:
			ret=1000;
			break;
		case DistanceCondition_twoKM:
			ret=2000;
			break;

		default:
			break;
		}
		return ret;
	}

	/**
	 * Mirror.
	 * 
	 * @return the search condition
	 */
	public SearchCondition mirror() {
		// The copy comes from Object.clone, so it shares the original's String references while
		// its numeric fields can change independently.
		return (SearchCondition) this.clone();
	}

	@Override
	protected Object clone() {
		Object ret = null;
		try {
			// This works because the class implements Cloneable. A failure is printed and null is
			// returned.
			ret = super.clone();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
}
