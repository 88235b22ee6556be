/*
 * Writes a text-only XML element through an XmlSerializer, with no namespace.
 */
package com.lib.toolkit;

import org.xmlpull.v1.XmlSerializer;

/**
 * XML写入工具
 */
public class XmlToolkit
{
	/**
	 * Writes &lt;tag&gt;text&lt;/tag&gt;; empty or null text gives an empty tag.
	 */
	public static void writeTag(XmlSerializer xml, String tag, String text) throws Exception
	{
		xml.startTag(null, tag);
		if (text != null)
			xml.text(text);
		xml.endTag(null, tag);
	}
}
