/*
 * Static helpers for locations: two reverse geocoders built on Android's Geocoder, a converter
 * from Baidu address components into AddressInfo, and numeric helpers for microdegrees, rounding,
 * truncation and distance. Both address builders finish with formatAddress, which expects cityName
 * to be cut at "市" already.
 */
package com.lib.GPS;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import com.baidu.mapapi.MKGeocoderAddressComponent;
import com.lib.Logger;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;

/**
 * GPS工具，提供一些方法，包括根据地理位置获取城市等
 *
 */
public class GPSToolkit {

	/**
	 * Returns "" for a null location, or when the lookup finds nothing or throws. Otherwise it
	 * returns the locality of the first Geocoder match, which can be null.
	 */
	public static String getCityName(Context context,Location location){
		String city = "";
		if(location == null){
			return "";
		}

		double latitude = location.getLatitude();
		double longitude =  location.getLongitude();

		Geocoder gc = new Geocoder(context);
		List<Address> address;
		try {
			address = gc.getFromLocation(latitude, longitude, 1);
			if (address.size() > 0) {
				Address addr = address.get(0);
				city = addr.getLocality();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return city;
	}

	/**
	 * Builds an AddressInfo from the first Geocoder match and returns null when context is null or
	 * there is no match. Example: locality "北京市", admin area "北京市", sub-locality "朝阳区" and
	 * thoroughfare "建国路" give address "北京市朝阳区建国路", cityName "北京", districtName "朝阳区" and street
	 * "建国路". formatAddress then trims the address to "朝阳区建国路".
	 */
	public static AddressInfo getAddress(Context context,Location location){
		if(context == null){
			return null;
		}
		AddressInfo ret = null;
		StringBuffer addr = new StringBuffer();
		Geocoder gc = new Geocoder(context);
		List<Address> address;
		String temp = null;
		double latitude = location.getLatitude();
		double longitude =  location.getLongitude();
		try {
			address = gc.getFromLocation(latitude, longitude, 1);
			if (address.size() > 0) {
				Address addr2 = address.get(0);
				ret = new AddressInfo();
				ret.province = addr2.getAdminArea();

				temp = addr2.getLocality();
				// When there is no locality, an admin area that contains "市" is used as the city.
				if(temp == null && ret.province!=null && ret.province.indexOf("市")!=-1){
					temp = ret.province;
				}

				if(temp !=null){
					addr.append(temp);
					ret.cityName = temp.replace("市", "");
				}

				temp = addr2.getSubLocality();
				if(temp !=null){
					// With no city yet, the sub-locality becomes the city; otherwise it is stored
					// as the district.
					if(ret.cityName == null){
						if(temp.indexOf("市")!=-1){
							ret.cityName = temp.replace("市", "");
						}else{
							ret.cityName = temp;
						}
					}
					else{
						ret.districtName = temp;
					}
					addr.append(temp);
				}

				temp = addr2.getThoroughfare();
				if(temp !=null){
					ret.street = temp;
					addr.append(temp);
				}else{
					temp = addr2.getFeatureName();
					if(temp != null){
						addr.append(temp);

						temp = addr2.getSubThoroughfare();
						if(temp != null){
							addr.append(temp);
						}
					}
				}
				//尝试使用FeatureName作为街道名
				if(ret.street==null)
					ret.street = addr2.getFeatureName();
				//可能为空
				ret.builddingNo = addr2.getSubThoroughfare();

				// Cuts at the first "市", so "北京市" becomes "北京"; formatAddress appends "市" back
				// when comparing.
				if(ret.cityName!=null){
					int index = ret.cityName.indexOf("市");
					if(index != -1)
						ret.cityName = ret.cityName.substring(0, index);
				}
				ret.address = addr.toString();
				formatAddress(ret);
			}

			Logger.v(GPSToolkit.class,ret.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ret;
	}


	/**
	 * Copies Baidu components field by field, using district when city is null. When strAddr is
	 * null, the address is province, city, district and street joined in that order, with null
	 * parts skipped.
	 */
	public static AddressInfo convertAddrFromBaiduAddr(MKGeocoderAddressComponent components,String strAddr){
		if(components == null)
			return null;
		AddressInfo ret = new AddressInfo();
		ret.province = components.province;
		ret.cityName = components.city;
		ret.districtName = components.district;
		if(ret.cityName == null){
			ret.cityName = components.district;
		}
		ret.street = components.street;
		ret.builddingNo = components.streetNumber;
		if(strAddr!=null){
			ret.address = strAddr;
		}else{
			StringBuffer addr = new StringBuffer();
			if(components.province!=null)
				addr.append(components.province);
			if(components.city != null)
				addr.append(components.city);
			if(components.district!=null)
				addr.append(components.district);
			if(components.street!=null)
				addr.append(components.street);
			ret.address = addr.toString();
		}

		if(ret.cityName!=null){
			int index = ret.cityName.indexOf("市");
			if(index != -1)
				ret.cityName = ret.cityName.substring(0, index);
		}
		formatAddress(ret);
		return ret;
	}

	/**
	 * Removes the leading city from address when province equals the city with "市" appended. The
	 * cut length uses province.length(), which equals the length of that city string because the
	 * two are equal.
	 */
	public static void formatAddress(AddressInfo addr){
		if(addr !=null && addr.cityName!=null){
			String city = addr.cityName;
			int index = city.indexOf("市");
			if(index==-1)
				city = city+"市";
			if(addr.province!=null && addr.province.equals(city) && addr.address!=null){
				//省份与城市相同时去掉地址中的城市前缀，如"北京市朝阳区"变为"朝阳区"
				index = addr.address.indexOf(city);
				if(index != -1){
					index = addr.province.length()+index;
					if(index <=addr.address.length())
						addr.address = addr.address.substring(index);
				}
			}
		}
	}

	/**
	 * Converts degrees to microdegrees; for example, 39.915 gives 39915000.0.
	 */
	public static double getMiniDegree(double degree){
		return degree * 1E6;
	}

	/**
	 * 根据百万分之一度单位的值获得真实坐标
	 * @param miniDegree
	 */
	public static double getDegreeFromMiniDegree(double miniDegree){
		return miniDegree / 1E6;
	}

	/**
	 * 获得格式化的值
	 * @param longitude
	 * @param latitude
	 */
	public static FromatedPoint getFormatedPointValue(double longitude, double latitude){
		FromatedPoint p = new FromatedPoint();
		// US symbols keep '.' as the decimal separator, so Float.parseFloat can read the text
		// under any default locale. The pattern "###.####" rounds to four decimals, so 116.404269
		// becomes 116.4043.
		DecimalFormat format = new DecimalFormat("###.####", DecimalFormatSymbols.getInstance(Locale.US));
		p.longitude = Float.parseFloat(format.format(longitude));
		p.latitude = Float.parseFloat(format.format(latitude));
		return p;
	}

	/**
	 * Returns the distance in meters, taken from distanceBetween's first result, or 0 when either
	 * point is null.
	 */
	public static float getGpsPointDistance(FromatedPoint src, FromatedPoint dest){
		if(src == null || dest == null){
			return 0;
		}

		float[] dista = new float[2];
		Location.distanceBetween(src.latitude, src.longitude, dest.latitude, dest.longitude, dista);
		return dista[0];

	}

	public static float getGpsPointDistance(double latitude1, double longitude1,double latitude2,double longitude2){
		float[] dista = new float[2];
		Location.distanceBetween(latitude1, longitude1, latitude2, longitude2, dista);
		return dista[0];
	}

	/**
	 * Truncates the decimal text rather than rounding it. For 116.404269 with precision 3, the dot
	 * is at index 3, so the method keeps substring(0, 7) = "116.404". When there are no more
	 * digits than precision, it returns co as a float.
	 */
	public static float getFormatedCoordination(double co,int precision){
		String coString = String.valueOf(co);
		float ret;
		int length = coString.length();
		int index = coString.indexOf(".");
		if(index == -1){
			ret = Float.parseFloat(coString);
		}
		else{
			if(precision + index < length){
				ret = Float.parseFloat(coString.substring(0, precision+index+1));
			}else{
				ret = (float)co;
			}
		}
		return ret;
	}


}
