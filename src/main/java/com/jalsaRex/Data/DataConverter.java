/*
 * Turns community records into SimplePicListData rows for a picture list.
 * convertCommuListToSimpleList walks a CommunityData's records and builds one row per record with
 * convertHaDataToSimpleListData, while formatCommunityDataToSimpleListData fills a row the caller
 * already holds. Both show a positive distance in metres below 1000 and in kilometres from 1000
 * on. Both choose the price text, the background and the special-picture flag from a zero or
 * nonzero price and from whether the community has passed review.
 */
package com.jalsaRex.Data;

import com.evmeTra.R;
import com.lib.toolkit.StringToolkit;
import com.jalsaRex.Data.ui.SimplePicListData;
import com.jalsaRex.Toolkit.StringToolkit_Photo;

import java.util.Vector;

public class DataConverter 
{
	/**
	 * Returns an empty vector for a null argument. A null record in the source gives a null entry,
	 * because the per-record converter returns null for it.
	 */
	public static Vector<SimplePicListData> convertCommuListToSimpleList(CommunityData comms)
	{
		Vector<SimplePicListData> cur = new Vector<SimplePicListData>();

		if(comms != null)
		{
			Vector<CommunityData.HaData> datas = comms.getData();
			for(CommunityData.HaData data : datas)
			{
				cur.add(convertHaDataToSimpleListData(data));
			}
		}
		
		return cur;
	}
	
	public static void formatCommunityDataToSimpleListData(CommunityData.HaData data, SimplePicListData sd)
	{
		if(data == null || sd == null)
			return;
		
		//List data to list dataItem
		StringBuffer addressBuffer = new StringBuffer();
		
		String text_distance = "";
		// Example: 850.7 truncates to 850 and gives "850M "; 1500 hands 1.5 and the argument 1 to
		// the toolkit and appends "KM ". The background is reset to -1 only when a distance is
		// shown.
		if(data.distance > 0)
		{
			sd.subTitleBgRes = -1;

			try
			{
				int distance = (int)data.distance;
				if(distance < 1000)
				{
					text_distance = distance + "M ";
				}
				else
				{
					text_distance = StringToolkit.getLimitedPointFloatString(distance * 1f / 1000f, 1) + "KM ";
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		
		if(!(data.districtname == null || data.districtname.length() == 0))
			addressBuffer.append(data.districtname + " ");
		if(!(data.address == null || data.address.length() == 0))
			addressBuffer.append(data.address + " ");

		// A zero price blanks the price text. A passed community then shows a zero price on a gray
		// rectangle, and any other gets the pending tag.
		if(data.price == 0)
		{
			sd.subTitleText = "";
			sd.bUseSpecialPic = false;
			
			if(data.isPassedComm)
			{
				sd.subTitleText = "￥0.0";
				sd.additionText = "";
				sd.subTitleBgRes = R.drawable.bg_grayrect;
			}
			else
			{
				sd.additionText = "[待审核]";
			}
		}
		else
		{
			sd.subTitleText = "￥" + Float.toString(data.price);
			
			StringBuffer additonBuffer = new StringBuffer();
			
			// With pictures the tag carries the picture count. Without pictures the special
			// picture is used, and the tag depends on review status.
			if(data.imageCount != 0)
			{
				additonBuffer.append("[已有" + Integer.toString(data.imageCount) + "张]");
				sd.bUseSpecialPic = false;
			}
			else
			{
				sd.bUseSpecialPic = true;
				if(data.isPassedComm)
					additonBuffer.append("[无图片]");
				else
					additonBuffer.append("[待审核]");
			}
			
			sd.additionText = additonBuffer.toString();
		}

		sd.title = data.name;
		sd.subTitle = addressBuffer.toString();
		sd.text_extern = text_distance;
	}
	
	/**
	 * Builds a new row whose subtitle lists the positive sale and lease prices, one per line,
	 * where formatCommunityDataToSimpleListData shows the address. Returns null for a null record.
	 */
	public static SimplePicListData convertHaDataToSimpleListData(CommunityData.HaData data)
	{
		SimplePicListData sd = null;
		if(data != null)
		{
			//List data to list dataItem
			StringBuffer addressBuffer = new StringBuffer();
			
			String text_distance = "";
			if(data.distance > 0)
			{
				try
				{
					int distance = (int)data.distance;
					if(distance < 1000)
					{
						text_distance = distance + "m";
					}
					else
					{
						text_distance = StringToolkit.getLimitedPointFloatString(distance * 1f / 1000f, 1) + "km";
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
			
			if(data.salePrice > 0)
				addressBuffer.append("租金: " + StringToolkit_Photo.getFormatedSalePriceText(data.salePrice) + "万元");
			if(data.leasePrice > 0)
			{
				// The newline is added only after an existing sale line, so a lease price on its
				// own starts the subtitle.
				if(addressBuffer.length() > 0)
					addressBuffer.append("\n");
				addressBuffer.append("租金: " + StringToolkit.getFormateValueStr(data.leasePrice) + "元/月/㎡");
			}

			sd = new SimplePicListData
					(
							data.id, 
							data.name, 
							addressBuffer.toString(), 
							text_distance,
							null
					);
			
			// Set before the price branch, so only the zero-price, passed case ends with a
			// background resource.
			sd.subTitleBgRes = -1;

			if(data.price == 0)
			{
				sd.subTitleText = "";
				sd.bUseSpecialPic = false;
				
				if(data.isPassedComm)
				{
					sd.subTitleBgRes = R.drawable.bg_grayrect;
				}
				else
				{
					sd.additionText = "[待审核]";
				}
			}
			else
			{
				if(data.imageCount != 0)
					sd.bUseSpecialPic = false;
				else
					sd.bUseSpecialPic = true;
			}

			sd.useImageFile = true;
		}
		
		return sd;
	}
}
