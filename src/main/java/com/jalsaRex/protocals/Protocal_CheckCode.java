/*
 * Downloads a verification-code image for a city and saves it to a temporary file. excute uses
 * "qd" when the city code is null. doBackGround fetches the getpin URL, reads the first line of
 * the body as the code id and writes the rest of the bytes to check.jpg in the temporary picture
 * folder. postResult reports a CheckCode that carries the id and the file path, or reports failure
 * when doBackGround returned null. Every request writes to the same path, and FileOutputStream
 * replaces the earlier image.
 */
package com.jalsaRex.protocals;

import android.content.Context;

import com.lib.Data.CheckCode;
import com.lib.Logger;
import com.lib.framework_controller.protocal.Protocal;
import com.lib.network.Network;
import com.lib.toolkit.GeneralToolkit;
import com.lib.toolkit.StringToolkit;
import com.lib.toolkit.TemporaryFlodersOperator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/** 
 * 校验码获取协议 
 * @see Protocal_CheckCode.OnCheckedResultListener 校验码获取结果回调
 * @see excute 提交校验码获取请求
 * */
public class Protocal_CheckCode extends Protocal
{
	private OnCheckedResultListener listener = null;
	
	public interface OnCheckedResultListener
	{
		public void OnCheckFaild();
		public void OnCheckSuccess(CheckCode check);
	}
	
	public void setOnCheckResultLisener(OnCheckedResultListener listener)
	{
		this.listener = listener;
	}
	
	public synchronized void excute(Context context, String cityCode)
	{
		if(cityCode != null)
			super.excute(context, cityCode);
		else
			super.excute(context, "qd");
	}

	@Override
	protected Object doBackGround(Object param)
	{
		String cityCode = (String) param;
		
		CheckCode code = new CheckCode();
		
		InputStream is = null;
		FileOutputStream fos = null;
		
		try
		{
			
			HttpClient client = new DefaultHttpClient();
			String url = "http://" + cityCode + ".estate-service.example/webservice/getpin_sec.html" + "?" 
				+ StringToolkit.getRandomHtmlParam();
			
			String picPath = TemporaryFlodersOperator.tmpPicFloder;
			// A slash is added only when the folder path lacks a trailing one, so "/tmp/pics" and
			// "/tmp/pics/" both become "/tmp/pics/check.jpg".
			if(picPath.lastIndexOf("/") != picPath.length() - 1)
				picPath += "/check.jpg";
			else
				picPath += "check.jpg";
			
			url += "&key=YOUR_API_KEY";
			url = Network.convertToHttpUrlString(url);
			
			Logger.v(Protocal_CheckCode.class, "download check code: " + url);
			
			HttpGet get = new HttpGet(url);
			
			HttpResponse response = client.execute(get);
			
			HttpEntity entity = response.getEntity();
			
			is = entity.getContent();
			
			//首行为校验码id，其后为图片数据
			StringBuffer sb = new StringBuffer();
			// Bytes are read one at a time and cast to char, so only single-byte characters in the
			// id line come through intact. A read() result of -1 becomes 65535 after the cast,
			// which is why that value also ends this loop.
			while(true)
			{
				char c = (char) is.read();
				if(c == -1)
					break;
				else if(c == '\n' || c == 65535)
				{
					code.id = StringToolkit.trimBomFromUTF8(sb.toString());
					break;
				}
				else
					sb.append(c);
			}
			
			// Everything after the first newline is copied to the file in chunks of up to 512
			// bytes until the stream ends.
			byte[] data = new byte[512];
			File file = GeneralToolkit.createFile(picPath, false, true);
			fos = new FileOutputStream(file);
			
			while(true)
			{
				int len = is.read(data);
				if(len != -1)
				{
					fos.write(data, 0, len);
					fos.flush();
				}
				else
				{
					fos.close();
					break;
				}
			}
			
			
			code.codeFilePath = picPath;
			return code;
		}
		catch (Exception e)
		{
			if(code.codeFilePath != null)
				GeneralToolkit.deleteFiles(code.codeFilePath);
			// On any exception the method returns null, which postResult reports through
			// OnCheckFaild.
			code = null;
			e.printStackTrace();
		}
		
		return code;
	}

	@Override
	protected void postResult(Object param, Object result)
	{
		CheckCode code = (CheckCode) result;
		
		if(listener != null)
		{
			if(code == null)
				listener.OnCheckFaild();
			else
				listener.OnCheckSuccess(code);
		}
	}

}
