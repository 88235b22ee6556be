/*
 * Plain holder for one wrapped line of text with its measured width and height.
 */
package com.lib.toolkit;

/**
 * 折行后的一行文字及其绘制宽高
 */
public class BrokedTextInfo
{
	public String text = null;
	public int width = 0;
	public int height = 0;
}
