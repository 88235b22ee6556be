/*
 * Builds a query URL for one user's upload records from uid, password, record type, check status,
 * page size and page number, fetches it with a single HTTP GET, and parses the XML reply into an
 * UploadInfoDataList. download drives the whole path: it reads the attributes of the top-level
 * resultlist and then hands that node to resolvePic when the reply's type is image, which builds
 * one group per ha element, or otherwise to resolveComm, which appends a flat list of records.
 * getAttrValueInt serves both for numeric attributes, and any network or parse failure makes
 * download return null.
 */
package com.jalsaRex.protocals;

import com.lib.Logger;
import com.lib.network.Network;
import com.lib.toolkit.StringToolkit;
import com.jalsaRex.Data.UploadInfo;
import com.jalsaRex.Data.UploadInfoComm;
import com.jalsaRex.Data.UploadInfoDataList;
import com.jalsaRex.Data.UploadInfoPic;
import com.jalsaRex.Data.UploadInfoPicGroup;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 获取上传记录的信息列表
 */
public class Protocal_UploadInfoList {

	 /**
     * 返回null表示下载失败
     * @param perCount 如果参数不大于0, 则不传递该属性,忽略
     * @param page  如果参数不大于0, 则不传递该属性,忽略
     */
	public UploadInfoDataList download(String uid, String pwd, final byte type, final byte status, final int perCount, final int page){
		StringBuffer path = new StringBuffer("http://qd.house-data.example/webservice/mylist_sec.html?matchrand=a0b92382");
		
		if(uid != null){
			path.append("&uid=");
			path.append(StringToolkit.UrlEncode(uid));
		}
		if(pwd != null){
			path.append("&pwd=");
			path.append(StringToolkit.UrlEncode(pwd));
		}
		
		path.append("&type=");
		// A type other than the two known constants leaves the type parameter with an empty value.
		if(type == UploadInfoDataList.Type_comm){
			path.append("ha");
			
		} else if(type == UploadInfoDataList.Type_pic){
			path.append("image");
		}
		
		path.append("&range=self");
		
		// CheckStatus_undefined omits con_flag entirely; each other known status maps to its own
		// flag string, and an unknown status leaves con_flag empty.
		if(status != UploadInfoDataList.CheckStatus_undefined){
			path.append("&con_flag=");
			if(status == UploadInfoDataList.CheckStatus_passed){
				path.append("100");
				
			} else if(status == UploadInfoDataList.CheckStatus_refused){
				path.append("010");
				
			} else if(status == UploadInfoDataList.CheckStatus_unpassed){
				path.append("001");
			}
		}
		
		if(perCount > 0){
			path.append("&percount=");
			path.append(perCount);
		}
		
		if(page > 0){
			path.append("&page=");
			path.append(page);
		}
		
		path.append("&ob=tm2");
		
		path.append("&key=");
		path.append("YOUR_API_KEY");
		
		String result = Network.HttpGet(path.toString());
		// 日志中不输出密码
		String logPath = path.toString();
		// The masking matches the exact encoded pwd text appended above, so only that parameter is
		// replaced in the logged URL; an empty pwd is skipped.
		if(pwd != null && pwd.length() != 0){
			logPath = logPath.replace("&pwd=" + StringToolkit.UrlEncode(pwd), "&pwd=***");
		}
		if(result != null){
			Logger.v(this, "download upload info: " + logPath + "\n" + result + "\n==========");
			
		}else{
			Logger.v(this, "download upload info: " + logPath + "\nnull");
		}
		
		// dataList stays null until the XML has parsed, so the catch knows whether a partial list
		// must be cleared; a null reply makes result.getBytes() throw and lands in that catch,
		// returning null.
		UploadInfoDataList dataList = null;
		try{ 
			/** 创建DOM解析工厂  **/
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance(); 
			/** 创建DOM分析器 **/
			DocumentBuilder db = dbf.newDocumentBuilder();
			/**获取需要解析的xml文档  **/
			ByteArrayInputStream bin = new ByteArrayInputStream(result.getBytes());
			Document document = db.parse(bin);
			
			// The requested type and status seed the list, but the type may be overwritten below
			// from the reply's own type attribute.
			dataList = new UploadInfoDataList(type, status);
			
			/** 得到xml对象的根节点  **/
			Node rootNode = document.getFirstChild();
			boolean isPic = false;
			int countAll = 0;
			/** 遍历根节点下的所有子节点  **/
			for(; rootNode != null; rootNode = rootNode.getNextSibling()){
				if(rootNode.getNodeType() == Node.ELEMENT_NODE){
					String nodeName = rootNode.getNodeName();
					if(nodeName != null && nodeName.equals("resultlist")){
						// Both values are reset per resultlist so nothing carries over from an
						// earlier one; with several, the last one's total and page win.
						isPic = false;
						countAll = 0;
	                	NamedNodeMap attrsMaps = rootNode.getAttributes();                   
	                	// A resultlist with no attributes is skipped along with all its children.
	                	if(attrsMaps == null || attrsMaps.getLength() == 0){
	                		continue;
	                	}
	                	Node attr = attrsMaps.getNamedItem("type");
	    				if(attr != null){ 
	    					String value = attr.getNodeValue();
	    					if(value != null){
	    						if(value.equals("image")){
	    							isPic = true;
	    							dataList.setType(UploadInfoDataList.Type_pic);
	    							
	    						}else if(value.equals("ha")){
	    							dataList.setType(UploadInfoDataList.Type_comm);
	    						}
	    					} 
	    				}
	    				
	    				attr = attrsMaps.getNamedItem("page");
	    				if(attr != null){ 
	    					dataList.setPage(getAttrValueInt(attr));
	    				} 
	    				
	    				attr = attrsMaps.getNamedItem("count");
	    				if(attr != null){ 
	    					countAll = getAttrValueInt(attr);
	    				} 
	    				
	    				attr = attrsMaps.getNamedItem("imagecount");
	    				if(attr != null){ 
	    					getAttrValueInt(attr);
	    				}
	    				
	    				attr = attrsMaps.getNamedItem("hacount");
	    				if(attr != null){ 
	    					getAttrValueInt(attr);
	    				}

    					dataList.setTotalCount(countAll);
	    				
	    				// The branch follows the reply's type attribute, not the requested type:
	    				// requesting Type_comm but receiving type="image" still goes through
	    				// resolvePic.
	    				if(isPic){
	    					resolvePic(rootNode, dataList);
	    					
	    				}else{
	    					resolveComm(rootNode, dataList);
	    				}
	                 } 
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception, including a non-numeric count, page or flag, discards what was
			// already appended and returns null, so callers never get a half-filled list.
			if(dataList != null){
				dataList.clear();
			}
			dataList = null;
		}
		return dataList;
	}
	
	/**
	 * Turns each result child into one record appended directly to dataList, picking the class
	 * from dataList's current type: UploadInfoComm for Type_comm, UploadInfoPic for Type_pic,
	 * otherwise a plain UploadInfo.
	 */
	private void resolveComm(Node resultlist, UploadInfoDataList dataList){
		if(resultlist == null || dataList == null){
			return;
		}
		
		HashMap<String, String> resultMap = null;
		
		/** 获取resultlist所有子节点 **/
		NodeList nodeList = resultlist.getChildNodes();
		if(nodeList == null){
			return;
		}
		
		int len = nodeList.getLength();
		/** 遍历resultlist所有子节点  **/
		for(int j = 0;j < len; j++){
			Node infoNode = nodeList.item(j);
			if(infoNode.getNodeType() == Node.ELEMENT_NODE){
				
				String nodeName = infoNode.getNodeName();
				byte rtype = dataList.getType();
				if(nodeName.equals("result")){
					resultMap = StringToolkit.getXmlAttributeValues(infoNode);
					// A result whose attribute map is null or empty produces no record.
					if(resultMap == null){
						continue;
					}
					
					if(resultMap.isEmpty() == false){
						UploadInfo info = null;
						// 小区相关信息
						if(UploadInfoDataList.Type_comm == rtype){
							UploadInfoComm infoComm = new UploadInfoComm();
							infoComm.street = resultMap.get("street");
							infoComm.remark = resultMap.get("re_mark");
							info = infoComm;
							
						}
						// 图片信息
						else if(rtype == UploadInfoDataList.Type_pic){
							UploadInfoPic infoPic = new UploadInfoPic();
							infoPic.imageUrl = resultMap.get("imageurl");
							info = infoPic;
						
						}else{
							info = new UploadInfo();
						}
						
						info.cityCode = resultMap.get("city_code");
						info.cityName = resultMap.get("city_name");
						info.commCode = resultMap.get("ha_code");
						info.commName = resultMap.get("ha_name");
						info.offer_time = resultMap.get("offer_time");
						info.check_time = resultMap.get("check_time");
						info.remark = resultMap.get("re_mark");
						info.street = resultMap.get("street");
						String codeStr = resultMap.get("flag");
						// flag is parsed only when present and non-empty; a non-numeric value
						// throws out to download and aborts the whole list.
						if(codeStr != null && codeStr.length() != 0){
							info.checkCode = Integer.parseInt(codeStr);
						}
						info.checkReason = resultMap.get("check_reason");
						dataList.append(info);
						
						resultMap.clear(); 
					}
				}
			}
		}
	}
	
	/**
	 * Builds one UploadInfoPicGroup per ha child of resultlist and registers it with its records
	 * through addGroup, so picture replies are grouped by ha rather than appended flat.
	 */
	private void resolvePic(Node resultlist, UploadInfoDataList dataList){
		if(resultlist == null || dataList == null){
			return;
		}
		
		
		/** 获取resultlist所有子节点 **/
		NodeList nodeList = resultlist.getChildNodes();
		
		int len = nodeList == null ? 0 : nodeList.getLength();
		/** 遍历resultlist所有子节点  **/
		for(int j = 0;j < len; j++){
			Node infoNode = nodeList.item(j);
			if(infoNode.getNodeType() == Node.ELEMENT_NODE){
				
				String nodeName = infoNode.getNodeName();
				byte rtype = dataList.getType();
				if(nodeName.equals("ha")){
					NamedNodeMap attrsMaps = infoNode.getAttributes();
					UploadInfoPicGroup pictrueGroup = new UploadInfoPicGroup();
					// The ha element's own ha_code attribute gives the group id when present;
					// otherwise the first result's ha_code fills it below.
					if(attrsMaps != null){
		                  Node node = attrsMaps.getNamedItem("ha_code");
		      				if(node != null){ 
		      					String id = node.getNodeValue();
		      					pictrueGroup.id = id;
		      				} 
					}
					
					// 获取在每个列表项目下的所有条目
					NodeList childNodes = infoNode.getChildNodes();
					if(childNodes != null){
						int len2 = childNodes.getLength();
						HashMap<String, String> resultMap = null;
						Vector<UploadInfo> pictures = new Vector<UploadInfo>();
						for(int i = 0; i < len2; i++){
							Node resultNode = childNodes.item(i);
							if(resultNode.getNodeType() == Node.ELEMENT_NODE){
								nodeName = resultNode.getNodeName();
								if(nodeName.equals("result")){
									resultMap = StringToolkit.getXmlAttributeValues(resultNode);
									if(resultMap == null || resultMap.isEmpty()){
										continue;
									}
									
									UploadInfo info;  
									// 小区相关信息
									if(UploadInfoDataList.Type_comm == rtype){
										UploadInfoComm infoComm = new UploadInfoComm();
										infoComm.street = resultMap.get("street");
										info = infoComm;
										
									}
									// 图片信息
									else if(rtype == UploadInfoDataList.Type_pic){
										UploadInfoPic infoPic = new UploadInfoPic();
										infoPic.imageUrl = resultMap.get("imageurl");
										info = infoPic;
									
									}else{
										info = new UploadInfo();
									}
									
									info.cityCode = resultMap.get("city_code");
									info.cityName = resultMap.get("city_name");
									info.commCode = resultMap.get("ha_code");
									info.commName = resultMap.get("ha_name");
									info.offer_time = resultMap.get("offer_time");
									info.check_time = resultMap.get("check_time");
									info.remark = resultMap.get("re_mark");
									info.street = resultMap.get("street");
									// Group id, name and city come from the first result that
									// supplies each and are never overwritten by later results.
									if(pictrueGroup.id == null){
										pictrueGroup.id = info.commCode;
									} 
									if(pictrueGroup.name == null){
										pictrueGroup.name = info.commName;
									}
									if(pictrueGroup.cityName == null){
										pictrueGroup.cityName = info.cityName;
									}
									
									String codeStr = resultMap.get("flag");
									if(codeStr != null && codeStr.length() != 0){
										info.checkCode = Integer.parseInt(codeStr);
									} 
									info.checkReason = resultMap.get("check_reason");
									 
									pictures.add(info);
									 
									resultMap.clear(); 
								}
							}
						}// end items of "ha"
						
						// imageCount counts kept records only: an ha with three result children,
						// one without attributes, gets 2; an ha with no results is still added
						// with 0.
						pictrueGroup.imageCount = pictures.size();
						dataList.addGroup(pictrueGroup, pictures);
						
					}// end items of "ha" >>>not null
					
				}// end Element node name ==== "ha"
				
			}// end Element node type == Node.ELEMENT_NODE
			
		}// end childs of resultlist
		
		Logger.v(this, "group size: " + dataList.getGroup().size());
		
	}
	
	 
	/**
	 * Returns 0 when the attribute or its value is null; a value that is not a decimal integer
	 * throws NumberFormatException, which aborts download.
	 */
	private int getAttrValueInt(Node attr)throws Exception{
		if(attr != null){ 
			String value = attr.getNodeValue();
			if(value != null){
				return Integer.parseInt(value);
			}
		}
		return 0;
	}
}
