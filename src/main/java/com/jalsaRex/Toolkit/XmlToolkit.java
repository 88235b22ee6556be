/*
 * Static helpers that write elements and attributes through an XmlSerializer, and that read DOM
 * nodes into strings or NodeInfo trees. The writers must be called where the serializer allows a
 * tag, and writeAttribute right after a startTag. The readers parse strings, files or streams with
 * a fresh DocumentBuilder. resolveNode flattens an element and its direct element children: the
 * first child of each name goes into childs and later ones into sameNodes.
 */
package com.jalsaRex.Toolkit;

import android.annotation.SuppressLint;

import com.lib.toolkit.NodeInfo;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlSerializer;

public class XmlToolkit 
{   
    /**
     * 写标签元素，以及文本内容
     * 示例-> "<tag> text </tag>"
     */
    public static void writeTag(XmlSerializer xml, String nameSpace, String tag, String text, boolean endTag) throws Exception
	{
    	// Writes nothing without a serializer or tag name, or when a closing tag is requested with
    	// no text. With endTag false the tag stays open, for the caller to fill and close.
    	if(xml == null || tag == null || tag.length() == 0 || ((text == null || text.length() == 0) && endTag == true))
    		return;
    	
		xml.startTag(nameSpace, tag);
		
		if(text != null)
			xml.text(text);
		
		if(endTag)
			xml.endTag(nameSpace, tag);
	}
    
    /**
     * 写标签元素，包含属性、文本内容
     * 示例-> "<tag attrName="attr"> text </tag>"
     */
    public static void writeTag(XmlSerializer xml, String tagName, String nameSpace, String attrName, String attr, String text) throws Exception
	{
		xml.startTag(nameSpace, tagName);
		// The attribute is written only when both its name and its value are non-empty, and it
		// goes in before the text, since the serializer takes no attributes after content.
		if(attrName != null && attrName.length() != 0 && attr != null && attr.length() != 0)
			xml.attribute(null, attrName, attr);
		if(text != null && text.length() != 0)
			xml.text(text);
		xml.endTag(nameSpace, tagName);
	}
    
	/**
	 * 无任何属性时,写开闭标签元素
	 * 示例-> "<tagName> text </tagName>"
	 */
	public static void writeTag(XmlSerializer xml,String tag, String attr) throws Exception
	{
		// Empty or null text writes nothing, because the delegate is told to close the tag.
		writeTag(xml, null, tag, attr, true);
	}

	/**
	 * 无任何属性时,写开闭标签元素
	 * 示例-> "<tagName> 100 </tagName>"
	 */
	public static void writeTag(XmlSerializer xml, String tag, short attr) throws Exception
	{
		xml.startTag(null, tag);
		xml.text(Short.toString(attr));
		xml.endTag(null, tag);
	}
	
	/**
	 * 无任何属性时,写开闭标签元素
	 * 示例-> "<tagName> 100 </tagName>"
	 */
	public static void writeTag(XmlSerializer xml, String tag, int attr) throws Exception
	{
		xml.startTag(null, tag);
		xml.text(Integer.toString(attr));
		xml.endTag(null, tag);
	}
	
	/**
	 * 无任何属性时,写开闭标签元素
	 * 示例-> "<tagName> 100.0 </tagName>"
	 */
	public static void writeTag(XmlSerializer xml, String tag, double attr) throws Exception
	{
		xml.startTag(null, tag);
		xml.text(Double.toString(attr));
		xml.endTag(null, tag);
	}
	
	/**
	 * 无任何属性时,写开闭标签元素,若属性值不大于minValue,则不保存
	 * 示例-> "<tagName> 100 </tagName>", "<tagName> 0X123 </tagName>"
	 */
	public static void writeTagBiggerThanDoubleNumber(XmlSerializer xml, String tag, double attr ,double minValue, boolean isHex) throws Exception
	{
		// Values not above minValue are skipped; in hex form 1.0 is written as "0x1.0p0".
		if(attr <= minValue)	return;
		xml.startTag(null, tag);
		if(isHex)
			xml.text(Double.toHexString(attr));
		else
			xml.text(Double.toString(attr));
		xml.endTag(null, tag);
	}
	
	/**
	 * 无任何属性时,写开闭标签元素,若属性值不大于minValue,则不保存
	 * 示例-> "<tagName> 100 </tagName>", "<tagName> 0X123 </tagName>"
	 */
	public static void writeTagBiggerThanNumber(XmlSerializer xml, String tag, int attr ,int minValue, int radix) throws Exception
	{
		if(attr <= minValue)
			return;
		
		xml.startTag(null, tag);
		// For example, 255 with radix 16 is written as "ff".
		xml.text(Integer.toString(attr, radix));
		xml.endTag(null, tag);
	}
	
	/**
	 * 在标签处，写属性
	 */
	public static void writeAttribute(XmlSerializer xml, String key, String value)throws Exception
	{
		// A null value is skipped, but an empty one is written.
		if(xml != null && key != null && key.length() != 0 && value != null) 
			xml.attribute(null, key, value);
	}
	
	/**
	 * 提取文档结点的文本内容
	 */
	@SuppressLint("NewApi")
	public static String getNodeValue(Node node)
	{
		if(node == null)
			return null;
		else 
			{
				// A node that is not an Element throws ClassCastException; getTextContent joins
				// the text of all descendants.
				Element ele = (Element) node;
				return ele.getTextContent();
			}
	}
		   
	/**
	 * 提取结点，包括结点名字、值、属性。结果作为结点内容
	 */
	public static NodeInfo resolveNode(Node node)
	{
		NodeInfo root = null;
		
		if(node != null)
		{
			String name = node.getNodeName();
			if(name != null)
			{
				root = new NodeInfo();
				
				root.node = node;
				root.name = node.getNodeName();
				
				// The value is the first child's text, so <a>x<b/></a> gives "x"; when the first
				// child is an element, the value is null.
				Node valueNode = node.getFirstChild();
				
				if(valueNode != null)
					root.value = valueNode.getNodeValue();
				
				NamedNodeMap map = node.getAttributes();
				
				if(map != null)
				{
					int len = map.getLength();
					
					// attrs stays null for a node without attributes.
					if(len > 0)
						root.attrs = new HashMap<String, String>();
					
					for(int i=0;i<len;i++)
					{
						Node tmp = map.item(i);
						root.attrs.put(tmp.getNodeName(), tmp.getNodeValue());
					}
				}
				
				NodeList childs = node.getChildNodes();
				
				if(childs != null)
				{
					int len = childs.getLength();
					for(int k=0;k<len;k++)
					{
						Node nd = childs.item(k);
						
						if(nd.getNodeType() == Node.ELEMENT_NODE)
						{
							// Children are read one level deep; their own children are not
							// resolved.
							NodeInfo child = resolveNodeLevel1(nd);
							
							if(root.childs == null)
								root.childs = new HashMap<String, NodeInfo>();
							
							if(child != null)
							{
								// The first child of a name lands in childs and later ones in
								// sameNodes, so three <item> children leave one in childs and two
								// under sameNodes["item"].
								if(root.childs.get(child.name) == null)
									root.childs.put(child.name, child);
								else
								{
									if(root.sameNodes == null)
										root.sameNodes = new HashMap<String, Vector<NodeInfo>>();
									
									Vector<NodeInfo> nodes = root.sameNodes.get(child.name);
									
									if(nodes == null)
									{
										nodes = new Vector<NodeInfo>();										
										root.sameNodes.put(child.name, nodes);
									}
									
									nodes.add(child);
								}
							}
						}
					}
				}
			}
		}
		
		return root;
	}
	
	/**
	 * 提取结点，包括结点名字、值、属性
	 */
	private static NodeInfo resolveNodeLevel1(Node node)
	{
		NodeInfo root = null;
		
		if(node != null)
		{
			String name = node.getNodeName();
			
			if(name != null)
			{
				root = new NodeInfo();
				
				root.node = node;
				root.name = node.getNodeName();
				Node valueNode = node.getFirstChild();
				
				if(valueNode != null)
					root.value = valueNode.getNodeValue();
								
				NamedNodeMap map = node.getAttributes();
				
				if(map != null)
				{
					int len = map.getLength();
					
					if(len > 0)
						root.attrs = new HashMap<String, String>();
					
					for(int i=0;i<len;i++)
					{
						Node tmp = map.item(i);
						root.attrs.put(tmp.getNodeName(), tmp.getNodeValue());
					}
				}
			}
		}
		
		return root;
	}
	
	/**
	 * 获取节点值
	 */
	public static String getNodeValue(NodeInfo node)
	{
		if(node == null)
			return null;
		return node.value;
	}
	
	/**
	 * 获取由名ChildTagName的子节点的内容
	 */
	public static String getNodeValueFromParent(Element parentElement, String ChildTagName)
	{
		if(parentElement == null || ChildTagName == null)
			return null;
		
		// The search covers all descendants in document order, so the first match may be nested
		// deeper than a direct child.
		NodeList nds = parentElement.getElementsByTagName(ChildTagName);
		if(nds == null || nds.getLength() == 0)	return null;
				
		Element element = (Element) nds.item(0);
		Node node = element.getFirstChild();
		
		String nodeValue = null;
		if(node != null)
			nodeValue = node.getNodeValue();
		
		return nodeValue;
	}
	
	
	/**
	 * 取属性值
	 */
	public static String getAttributeValue(NamedNodeMap nodeMap, String name)
	{
		if(nodeMap == null || name == null)	return null;

		Node valNode = nodeMap.getNamedItem(name);
		if(valNode != null)
			return valNode.getNodeValue();
		
		return null;
	}
	
	/**
	 * 取属性值
	 */
	public static String getAttributeValue(Element node, String name)
	{
		if(node == null || name == null)	return null;
		
		// DOM returns an empty string for a missing attribute, unlike the NamedNodeMap overload,
		// which returns null.
		return node.getAttribute(name);
	}
	
	/**
	 * 载文本内容载入Xml文档
	 */
	public static Document openDocumentFromString(String buffer) throws Exception
	{
		Document doc = null;
		
		// A null or empty buffer returns null without parsing; parse errors are thrown to the
		// caller.
		if(buffer != null && buffer.length() != 0)
		{
			ByteArrayInputStream inStream = new ByteArrayInputStream(buffer.getBytes());
			DocumentBuilderFactory docFact = DocumentBuilderFactory.newInstance();
	        DocumentBuilder builder = docFact.newDocumentBuilder();
			doc = builder.parse(inStream);
		}
		return doc;
	}
	
	/**
	 * 读文件块的内容，返回Dom对象。
	 */
	public static Document openFile(File file) throws Exception
	{
		DocumentBuilderFactory docFact = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder = docFact.newDocumentBuilder();
		
		return builder.parse(file);
	}
	
	/**
	 * 读流的内容，返回Dom对象。
	 */
	public static Document openStram(InputStream inStream) throws Exception
	{
		DocumentBuilderFactory docFact = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder = docFact.newDocumentBuilder();
		
		return builder.parse(inStream);
	}
}
