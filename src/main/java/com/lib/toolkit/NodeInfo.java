/*
 * Plain result holder for one parsed XML element: its DOM node, name, text value, attributes and
 * child elements keyed by string.
 */
package com.lib.toolkit;

import org.w3c.dom.Node;

import java.util.HashMap;
import java.util.Vector;

/**
 * XML节点的解析结果：名称、值、属性、子节点（同名子节点放在sameNodes中）
 */
public class NodeInfo
{
	public Node node = null;
	public String name = null;
	public String value = null;
	public HashMap<String, String> attrs = null;
	public HashMap<String, NodeInfo> childs = null;
	public HashMap<String, Vector<NodeInfo>> sameNodes = null;
}
