/*
 * Corrects a location through Baidu's coordinate conversion service on an AsyncTask. start records
 * a request id and runs once per instance, doInBackground fetches and decodes the converted point,
 * and onPostExecute hands the original and corrected locations to the GpsCorrectListener with that
 * id. On any failure, the corrected slot stays null.
 */
package com.lib.GPS;

import android.location.Location;
import android.os.AsyncTask;

import com.lib.Logger;
import com.lib.network.Network;
import com.lib.secure.Base64;

/**
 * 百度纠偏，通过百度坐标转换接口计算纠偏后的坐标
 *
 */
public class GpsLocationCorrectorBaidu extends AsyncTask<Location, Void, Location[]>{

	public interface GpsCorrectListener{
		/**
		 * 纠偏结束后回调该事件，用id来确认请求的事件
		 * @param reqId 请求id
		 * @param origin 原坐标
		 * @param corrected 纠偏坐标，失败时为null
		 */
		void onGpsLocationCorrected(int reqId,Location origin,Location corrected);
	}

	private boolean isStarted = false;
	private int id = 0;
	private GpsCorrectListener listener = null;

	public void setCorrectListener(GpsCorrectListener l){
		listener = l;
	}

	public synchronized void start(int id,Location l){
		// isStarted turns later start calls on this instance into no-ops, since an AsyncTask can
		// be executed only once.
		if(!isStarted){
			this.id = id;
			isStarted = true;
			this.execute(l);
		}
	}

	public void stop(){
		try {
			this.cancel(true);
		} catch (Exception e) {
				e.printStackTrace();
		}
	}

	@Override
	/**
	 * 与百度API交互，获得纠偏后的坐标
	 * @param	params
	 * @return [0]参数，[1]纠正结果
	 */
	protected Location[] doInBackground(Location... params) {
		Location[] l = new Location[2];
		l[0] = params[0];
		if(params==null){
			return l;
		}

		try {
			StringBuffer bu = new StringBuffer();
			bu.append("http://api.map.baidu.com/ag/coord/convert?from=0&to=4&x=");
			bu.append(l[0].getLongitude());
			bu.append("&y=");
			bu.append(l[0].getLatitude());
			bu.append("&callback=BMap.Convertor.cbk_7594");

			String text = Network.HttpGet(bu.toString());
			if(text==null || text.length()==0){
				Logger.v(this, "纠正百度坐标为正确坐标: "+bu+"\n回复: null");
				return l;
			}else{
				Logger.v(this, "纠正百度坐标为正确坐标: "+bu+"\n回复: "+text+"\n");
			}
			// The offset of 5 skips the characters of the "x":" prefix to reach the quoted value;
			// y is found the same way below.
			int index = text.indexOf("\"x\":\"");
			int index2 = text.indexOf("\"", index+5);
			String x = null;
			String y = null;
			if(index !=-1 && index2 !=-1){
				x = text.substring(index+5, index2);
			}
			index =  text.indexOf("\"y\":\"");
			index2 = text.indexOf("\"", index+5);
			if(index !=-1 && index2 !=-1){
				y = text.substring(index+5, index2);
			}
			if(x!=null && x.length()!=0 && y!=null && y.length()!=0){
				// The x and y values are Base64 text, and their decoded UTF-8 form is parsed below
				// as decimal degrees.
				x = new String(Base64.decode(x, Base64.DEFAULT),"UTF-8");
				y = new String(Base64.decode(y, Base64.DEFAULT),"UTF-8");
			}else{
				return l;
			}

			l[1] = new Location(l[0]);
			double xLo = Double.parseDouble(x);
			double yLo = Double.parseDouble(y);
			// The offset the service added is subtracted from the original, mirroring the point:
			// an original longitude of 116.40 and a converted one of 116.41 give an offset of 0.01
			// and a corrected value of 116.39.
			double xpiange = xLo-l[0].getLongitude();
			double ypiange = yLo-l[0].getLatitude();
			l[1].setLatitude(l[0].getLatitude()-ypiange);
			l[1].setLongitude(l[0].getLongitude()-xpiange);

			Logger.v(this, "纠偏信息: \n原坐标: "+l[0].getLatitude()+" ,"+l[0].getLongitude()+"\n纠偏坐标: "+l[1].getLatitude()+" , "+l[1].getLongitude());

		} catch (Exception e) {
			e.printStackTrace();
			Logger.v(this, "百度坐标纠偏出错，跳过纠偏!");
		}
		return l;
	}

	@Override
	protected void onPostExecute(Location[] result) {
		if(listener!=null)
		listener.onGpsLocationCorrected(id,result[0], result[1]);
		super.onPostExecute(result);
	}

}
