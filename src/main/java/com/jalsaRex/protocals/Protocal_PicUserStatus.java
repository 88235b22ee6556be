/*
 * Fetches a user's picture counts and payment figures and writes them into a NetPicStatus.
 * getPicStatus packs the caller's status object, credentials and a city code into an array.
 * doBackGround fills that same object, or a new one when it is null, from the XML reply.
 * postResult hands the object to OnPicUserStatusResultListener. The object is cleared before
 * parsing and returned on every path, so a failed request yields the cleared object rather than
 * null.
 */
package com.jalsaRex.protocals;

import android.content.Context;

import com.lib.Logger;
import com.lib.framework_controller.protocal.Protocal;
import com.lib.network.Network;
import com.lib.toolkit.StringToolkit;
import com.jalsaRex.Data.NetPicStatus;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class Protocal_PicUserStatus
extends Protocal
{
	public interface OnPicUserStatusResultListener{
		public void onPicStatucResult(NetPicStatus pic);
	}
	private OnPicUserStatusResultListener listener = null;
	
	public void setOnPicUserResultListener(OnPicUserStatusResultListener listen){
		listener = listen;
	}

	public void getPicStatus(Context cnt, String cityCode, NetPicStatus status, String userName,
			String password){
		Object [] param = new Object[4];
		// The object passed in is not replaced: doBackGround clears and fills this very instance,
		// so the caller's reference sees the new values.
		param[0] = status;
		param[1] = userName;
		param[2] = password;
		// A null or empty city code becomes qd, which doBackGround uses as the subdomain.
		if (cityCode != null && cityCode.length() != 0)
			param[3] = cityCode;
		else param[3] = "qd";
		excute(cnt, param);
	}
	
	@Override
	protected Object doBackGround(Object param) {
		Object [] p = (Object [])param;
		NetPicStatus ps = (NetPicStatus)p[0];
		if (ps == null) ps = new NetPicStatus();
		
		StringBuffer sb = new StringBuffer();
		sb.append("http://" + p[3]);
		sb.append(".service.example/webservice/mystatus_sec.html");
		sb.append("?");
		sb.append(StringToolkit.getRandomHtmlParam());
		sb.append(StringToolkit.getHtmlGetParam("uid", (String)p[1]));
		sb.append(StringToolkit.getHtmlGetParam("pwd", (String)p[2]));
		sb.append("&key=YOUR_API_KEY");
		
		String str = Network.HttpGet(sb.toString(), 15000);
		str = StringToolkit.trimBomFromUTF8(str);
		Logger.v(this, "=====\nget pic status: " + p[1] + "\nresult: \n" + str);
		// no response: treat as empty
		if (str == null) str = "";
		InputStream is = new ByteArrayInputStream(str.getBytes());
		ps.clear();
		int length = str.length();
		try{
			if ( length != 0){
				DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
				// do not load external entities from the response
				db.setEntityResolver(new EntityResolver(){
					public InputSource resolveEntity(String publicId, String systemId){
						return new InputSource(new StringReader(""));
					}
				});
				Document doc = db.parse(is);
				// Only the first resultlist element is walked, and a missing one throws into the
				// catch.
				NodeList nl = doc.getElementsByTagName("resultlist");
				
				Node n = ((Element)nl.item(0)).getFirstChild();
				// Siblings are scanned until the first element named result, whose children carry
				// the values.
				while(n != null){
					if (n.getNodeType() == Node.ELEMENT_NODE){
						Element ee = (Element)n;
						String name = ee.getNodeName();
						// The value here is discarded. An element with no child node throws at
						// this call, ending the parse with ps as filled so far.
						ee.getFirstChild().getNodeValue();
						if (name.equals("result")){
							NodeList r = n.getChildNodes();
							if (r != null){
								int len = r.getLength();
								for (int i = 0; i < len; i++){
									// Text nodes between elements are skipped.
									if (r.item(i).getNodeType() != Node.ELEMENT_NODE) continue;
									Element node = (Element)r.item(i);
									name = node.getNodeName();
									String value = node.getFirstChild().getNodeValue();
									// Each known tag maps to one NetPicStatus type; for example,
									// <uploaded>12</uploaded> stores 12 under Type_uploaded. Tags
									// ending in ha go to the Type_comm_ counterparts. Matching
									// ignores case except for uncheckout and uncheckoutha, which
									// must be lowercase, and unknown tags are ignored.
									if (name.equalsIgnoreCase("uploaded")){
										ps.setData(NetPicStatus.Type_uploaded, StringToolkit.getIntegerFromString(value, 10));
									}else if (name.equalsIgnoreCase("unconfirmed")){
										ps.setData(NetPicStatus.Type_waitForConfirm, StringToolkit.getIntegerFromString(value, 10));
									}else if (name.equalsIgnoreCase("confirmed")){
										ps.setData(NetPicStatus.Type_passed, StringToolkit.getIntegerFromString(value, 10));
									}else if (name.equalsIgnoreCase("refused")){
										ps.setData(NetPicStatus.Type_refused, StringToolkit.getIntegerFromString(value, 10));
									}else if (name.equalsIgnoreCase("checkouted")){
										ps.setData(NetPicStatus.Type_charged, StringToolkit.getIntegerFromString(value, 10));
									}else if (name.equalsIgnoreCase("uploadedha")){
										ps.setData(NetPicStatus.Type_comm_uploaded, StringToolkit.getIntegerFromString(value, 10));
									}else if (name.equalsIgnoreCase("confirmedha")){
										ps.setData(NetPicStatus.Type_comm_passed, StringToolkit.getIntegerFromString(value, 10));
									}else if (name.equalsIgnoreCase("unconfirmedha")){
										ps.setData(NetPicStatus.Type_comm_waitForConfirm, StringToolkit.getIntegerFromString(value, 10));
									}else if (name.equalsIgnoreCase("refusedha")){
										ps.setData(NetPicStatus.Type_comm_refused, StringToolkit.getIntegerFromString(value, 10));
									}else if (name.equals("uncheckout")){
										ps.setData(NetPicStatus.Type_unCharged, StringToolkit.getIntegerFromString(value, 10));
									}else if (name.equals("uncheckoutha")){
										ps.setData(NetPicStatus.Type_comm_unCharged, StringToolkit.getIntegerFromString(value, 10));
									}else if (name.equalsIgnoreCase("checkoutedha")){
										ps.setData(NetPicStatus.Type_comm_charged, StringToolkit.getIntegerFromString(value, 10));
									}else if (name.equalsIgnoreCase("payment"))
										ps.payment = StringToolkit.getFloatFromString(value);
									else if (name.equalsIgnoreCase("balance"))
										ps.balance = StringToolkit.getFloatFromString(value);
									else if (name.equalsIgnoreCase("paymentha"))
										ps.paymentha = StringToolkit.getFloatFromString(value);
									else if (name.equalsIgnoreCase("balanceha"))
										ps.balanceha = StringToolkit.getFloatFromString(value);
								}
							}
							// Returns after the first result element, so later siblings are never
							// read.
							return ps;
						}
					}
					n = n.getNextSibling();
				}
			}
		}catch (Exception e){
			// Parse errors are only printed, and the partly filled object is still returned below.
			e.printStackTrace();
		}
		return ps;
	}

	@Override
	protected void postResult(Object param, Object result) {
		NetPicStatus data = (NetPicStatus)result;
		// The status object from doBackGround is non-null on every return path there and goes
		// straight to the listener.
		if (listener != null) listener.onPicStatucResult(data);
	}

}
