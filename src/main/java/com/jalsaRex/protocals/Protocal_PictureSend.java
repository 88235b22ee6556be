/*
 * Uploads one captured photo as a multipart/form-data POST and reports progress as a percentage,
 * then the server's result. sendPic only stores the parameters, and excute() passes the stored
 * CaptureInfo to the base class's excute. doBackGround expects that CaptureInfo as its param. It
 * builds the URL from the stored credentials and streams the header, the file and the trailer. It
 * returns a NetResult, turning every failure into an error code instead of throwing. Progress goes
 * through publishProgress to onProgressUpdate, and postResult turns the NetResult into exactly one
 * success or failure call.
 */
package com.jalsaRex.protocals;

import android.content.Context;

import com.lib.Logger;
import com.lib.camera.CaptureInfo;
import com.lib.framework_controller.protocal.Protocal;
import com.lib.network.Network;
import com.lib.toolkit.StringToolkit;
import com.jalsaRex.Data.NetResult;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/** 
 * 照片上传协议：以multipart/form-data方式POST照片文件，并报告发送进度（百分比）
 * @see Protocal_PictureSend.OnPicSendResultListener 发送结果回调
 * @see sendPic 设置发送参数
 * @see excute 开始发送
 * */
public class Protocal_PictureSend extends Protocal {
	/**
	 * The same constant feeds the Content-Type header, the opening delimiter and the closing
	 * delimiter, so they always match.
	 */
	private static final String BOUNDARY = "----jalsaRexPicSend7d8a3b2c";
	private static final String CRLF = "\r\n";
	
	private OnPicSendResultListener listener = null;
	
	private String cityCode = null;
	private String userName = null;
	private String password = null;
	private CaptureInfo ci = null;
	private String netType = null;
	private boolean sendBig = false;
	
	public interface OnPicSendResultListener {
		/**
		 * 发送成功
		 * @param info 服务器返回的信息
		 */
		void onPicSendSuccess(CaptureInfo ci, String info);
		/**
		 * 发送失败
		 * @param errCode 服务器返回的错误代码，网络错误时为Protocal.ERR_NET_ERROR
		 * @param info 失败原因
		 */
		void onPicSendFailed(CaptureInfo ci, int errCode, String info);
		/**
		 * 发送进度
		 * @param progress 0~100
		 */
		void onPicSendProgressChanged(CaptureInfo ci, int progress);
	}
	
	public void setOnPicSendResultListener(OnPicSendResultListener listener) {
		this.listener = listener;
	}
	
	/**
	 * 保存发送参数，不开始发送；调用excute()开始
	 * @param cityCode 城市代码，为空时用"qd"
	 * @param password 密码（MD5）
	 * @param netType "wifi"、"gsm"或null
	 * @param sendBig 是否发送原始大图（原图不存在时发送压缩后的图）
	 */
	public void sendPic(Context context, String cityCode, String userName, String password, 
			CaptureInfo ci, String netType, boolean sendBig) {
		// context is the base class's field, and excute() reads it again.
		this.context = context;
		this.cityCode = cityCode;
		this.userName = userName;
		this.password = password;
		this.ci = ci;
		this.netType = netType;
		this.sendBig = sendBig;
	}
	
	/**
	 * 按sendPic保存的参数开始发送
	 */
	public void excute() {
		super.excute(context, ci);
	}
	
	/**
	 * Returns null for null, empty or unencodable input, and that null is what reaches
	 * getHtmlGetParam.
	 */
	private static String encode(String value) {
		if(value == null || value.length() == 0)
			return null;
		try{
			return URLEncoder.encode(value, "UTF-8");
		}catch(Exception e){
			return null;
		}
	}
	
	private String createUrl(CaptureInfo info, boolean big) {
		StringBuffer sb = new StringBuffer();
		sb.append("http://");
		if(cityCode == null || cityCode.length() == 0)
			sb.append("qd");
		else
			sb.append(cityCode);
		sb.append(".house-data.example/webservice/uploadimage_sec.html?");
		sb.append(StringToolkit.getRandomHtmlParam());
		sb.append(StringToolkit.getHtmlGetParam("uid", encode(userName)));
		// The password goes into the URL exactly as the caller gave it, without encoding.
		sb.append(StringToolkit.getHtmlGetParam("pwd", password));
		sb.append(StringToolkit.getHtmlGetParam("ha_code", encode(info.belongTo)));
		sb.append(StringToolkit.getHtmlGetParam("ha_name", encode(info.belongToName)));
		// Coordinates are written as (longitude,latitude) and not encoded here. The whole URL goes
		// through convertToHttpUrlString at the end.
		sb.append(StringToolkit.getHtmlGetParam("gps", "(" + info.longitude + "," + info.latitude + ")"));
		sb.append(big ? "&size=big" : "&size=small");
		
		// 未录入城市，附带所在地区信息
		if(info.isUnrecoredCity){
			sb.append("&op_flag=1");
			sb.append(StringToolkit.getHtmlGetParam("re_province", encode(info.province)));
			String city = info.cityName;
			// The city name is cut at the first 市, and a name without it is sent whole. Example: a
			// name shaped X市Y is sent as X.
			if(city != null && city.indexOf("市") != -1)
				city = city.substring(0, city.indexOf("市"));
			sb.append(StringToolkit.getHtmlGetParam("re_city", encode(city)));
			sb.append(StringToolkit.getHtmlGetParam("re_district", encode(info.district)));
			sb.append(StringToolkit.getHtmlGetParam("re_street", encode(info.street)));
			sb.append(StringToolkit.getHtmlGetParam("re_street_no", encode(info.builddingNo)));
		}
		
		sb.append("&key=YOUR_API_KEY");
		return Network.convertToHttpUrlString(sb.toString());
	}
	
	private static NetResult error(int code, String desc) {
		NetResult r = new NetResult();
		r.code = code;
		r.desc = desc;
		return r;
	}

	@Override
	protected Object doBackGround(Object param) {
		CaptureInfo info = (CaptureInfo) param;
		if(info == null)
			return error(ERR_UNKNOWN, "没有要发送的照片");
		
		// 发送大图时优先用原始照片，不存在则用压缩后的照片
		boolean big = sendBig && info.isSourceFileExist();
		File file = new File(big ? info.exif_src.path : info.path);
		// Also fails when the path is a directory.
		if(!file.isFile())
			return error(ERR_UNKNOWN, "照片文件不存在");
		
		String url = createUrl(info, big);
		// Only the logged copy is masked, and only when the URL contains &pwd= followed by the
		// password. The request still uses url.
		String logUrl = password == null || password.length() == 0 ? url : url.replace("&pwd=" + password, "&pwd=***");
		Logger.v(this, "send picture (" + netType + "): " + logUrl + "\n" + file.getPath());
		
		HttpURLConnection conn = null;
		InputStream fis = null;
		try{
			StringBuffer head = new StringBuffer();
			head.append("--").append(BOUNDARY).append(CRLF);
			head.append("Content-Disposition: form-data; name=\"file\"; filename=\"").append(info.id).append(".jpg\"").append(CRLF);
			head.append("Content-Type: image/jpeg").append(CRLF);
			head.append(CRLF);
			byte[] headBytes = head.toString().getBytes("UTF-8");
			byte[] tailBytes = (CRLF + "--" + BOUNDARY + "--" + CRLF).getBytes("UTF-8");
			long fileLen = file.length();
			// The exact body length allows fixed-length streaming. Example: a 120-byte header, a
			// 1,000,000-byte file and a 50-byte trailer give 1,000,170.
			long total = headBytes.length + fileLen + tailBytes.length;
			
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(60000);
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
			// Fixed-length mode streams without buffering the whole body in memory. A length the
			// int overload cannot hold falls back to chunked mode.
			if(total <= Integer.MAX_VALUE)
				conn.setFixedLengthStreamingMode((int) total);
			else
				conn.setChunkedStreamingMode(8192);
			
			// This is sent before getOutputStream connects, so the listener sees 0 even if
			// connecting then fails.
			publishProgress(Integer.valueOf(0));
			OutputStream os = conn.getOutputStream();
			os.write(headBytes);
			
			fis = new FileInputStream(file);
			byte[] buf = new byte[8192];
			long sent = 0;
			int lastPercent = 0;
			int len;
			while((len = fis.read(buf)) != -1){
				// Interrupting the worker thread stops the upload between buffers. The exception
				// is caught below and reported as a network error.
				if(Thread.currentThread().isInterrupted())
					throw new InterruptedIOException("picture send cancelled");
				os.write(buf, 0, len);
				sent += len;
				// Progress counts only file bytes, not the header or trailer. Example: 409,600 of
				// 1,024,000 bytes gives 409600*100/1024000 = 40. The zero check only guards the
				// division, because an empty file never enters the loop.
				int percent = fileLen == 0 ? 100 : (int) (sent * 100 / fileLen);
				// An update is sent only when the whole percent changes, so at most about 100
				// updates reach the UI.
				if(percent != lastPercent){
					lastPercent = percent;
					publishProgress(Integer.valueOf(percent));
				}
			}
			// Nulled after closing so the finally block does not close it a second time.
			fis.close();
			fis = null;
			
			os.write(tailBytes);
			os.flush();
			os.close();
			// Makes sure a final 100 is sent exactly once, including for an empty file.
			if(lastPercent != 100)
				publishProgress(Integer.valueOf(100));
			
			int status = conn.getResponseCode();
			// For 4xx and 5xx the body comes from the error stream, which is null when the server
			// sent no body.
			InputStream is = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
			String text = null;
			if(is != null){
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				while((len = is.read(buf)) != -1)
					bos.write(buf, 0, len);
				is.close();
				text = StringToolkit.trimBomFromUTF8(new String(bos.toByteArray(), "UTF-8"));
			}
			Logger.v(this, "send picture result: " + status + "\n" + text);
			
			// Any non-2xx ends as ERR_NET_ERROR whatever the body says, and the body is only
			// logged.
			if(status < 200 || status >= 300)
				return error(ERR_NET_ERROR, "服务器错误(HTTP " + status + ")，请稍后重试");
			
			// A 2xx with no body passes null to createInstance. A null from there becomes
			// ERR_CANNOT_RESOLVEDATA.
			NetResult result = NetResult.createInstance(text == null ? null : text.trim());
			if(result == null)
				return error(ERR_CANNOT_RESOLVEDATA, "无法解析服务器返回的信息");
			return result;
		}catch(Exception e){
			e.printStackTrace();
			return error(ERR_NET_ERROR, "网络错误，无法连接到服务器，请检查网络连接");
		}finally{
			if(fis != null){
				try{
					fis.close();
				}catch(Exception e){
				}
			}
			// Disconnecting here covers success and failure alike.
			if(conn != null)
				conn.disconnect();
		}
	}
	
	@Override
	protected void onProgressUpdate(Object... progress) {
		OnPicSendResultListener l = listener;
		// Only Integers are published, so anything else is ignored.
		if(l != null && progress != null && progress.length != 0 && progress[0] instanceof Integer)
			l.onPicSendProgressChanged(ci, ((Integer) progress[0]).intValue());
	}

	@Override
	protected void postResult(Object param, Object result) {
		OnPicSendResultListener l = listener;
		if(l == null)
			return;
		
		// 回调后控制器会取消本对象并清除监听器，此后不再使用listener
		CaptureInfo info = (CaptureInfo) param;
		NetResult r = (NetResult) result;
		// A null result is reported as a network error. Code 0 is success and carries desc as the
		// message, and any other code is passed on with its description.
		if(r == null)
			l.onPicSendFailed(info, ERR_NET_ERROR, "网络错误，照片发送失败");
		else if(r.code == 0)
			l.onPicSendSuccess(info, r.desc);
		else
			l.onPicSendFailed(info, r.code, r.desc);
	}
}
