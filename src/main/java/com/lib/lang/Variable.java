/*
 * Encodes and decodes tag-length-value entries in a byte array. toByteArray writes a 6-byte
 * big-endian head followed by the payload, getVariable reads one entry back from an offset, and
 * size gives the step to the next entry. The static write helpers reuse one caller-supplied
 * Variable as scratch: they turn a short, float or long into big-endian payload bytes through
 * toBytes and append the entry to a stream. The get helpers turn a payload back through readNumber
 * and fall back to a default when it is too short.
 */
package com.lib.lang;

import java.io.IOException;
import java.io.OutputStream;

/**
 * 自定界的带标签数据项：[int16 name][int32 len][len字节数据]，数值均为大端序。
 * 多个数据项首尾相连组成一个数据块，读取时按size()跳过整个数据项，未知标签因此可以跳过。
 */
public class Variable
{
	/**
	 * Two bytes of tag plus four bytes of length, so even an empty payload takes 6 bytes.
	 */
	private static final int HEAD_SIZE = 6;
	
	/**
	 * Read back as a signed short, so a stored FF FF comes back as -1.
	 */
	public short name = 0;
	/**
	 * Payload only, without the head.
	 */
	public byte[] data = null;
	
	public Variable()
	{
	}
	
	/**
	 * Bytes the whole entry takes, head included.
	 */
	public int size()
	{
		// For a 2-byte payload this is 8, the same length toByteArray produces and the step a
		// reader uses to reach the next entry.
		return HEAD_SIZE + (data == null ? 0 : data.length);
	}
	
	/**
	 * Keeps the array itself, not a copy, so the payload must not change until the entry is
	 * written.
	 */
	public void setBytes(short name, byte[] data)
	{
		this.name = name;
		this.data = data;
	}
	
	public byte[] toByteArray()
	{
		int len = data == null ? 0 : data.length;
		byte[] res = new byte[HEAD_SIZE + len];
		// Example: name 3 with payload "ab" gives 00 03 00 00 00 02 61 62.
		res[0] = (byte) (name >> 8);
		res[1] = (byte) name;
		res[2] = (byte) (len >> 24);
		res[3] = (byte) (len >> 16);
		res[4] = (byte) (len >> 8);
		res[5] = (byte) len;
		// A null payload skips the copy, and the result is just the 6-byte head with length 0.
		if (len > 0)
			System.arraycopy(data, 0, res, HEAD_SIZE, len);
		return res;
	}
	
	/**
	 * The entry starting at off, or null when the head or the payload is cut short.
	 */
	public static Variable getVariable(byte[] buf, int off)
	{
		// The whole head must fit before the length field can be read.
		if (buf == null || off < 0 || off + HEAD_SIZE > buf.length)
			return null;
		// Read unsigned into a long, so FF FF FF FF is 4294967295 and the bounds test below
		// rejects it. The sum is done in long, so it cannot wrap.
		long len = readNumber(buf, off + 2, 4);
		if (len < 0 || off + HEAD_SIZE + len > buf.length)
			return null;
		Variable val = new Variable();
		val.name = (short) readNumber(buf, off, 2);
		// Copies the payload, so the entry does not share the source buffer.
		val.data = new byte[(int) len];
		System.arraycopy(buf, off + HEAD_SIZE, val.data, 0, (int) len);
		return val;
	}
	
	/**
	 * UTF-8 text. A null value writes nothing.
	 */
	public static void writeString(OutputStream out, Variable val, short name, String value) throws IOException
	{
		if (value == null)
			return;
		// The scratch val is overwritten on every call, so one instance can serve a whole sequence
		// of writes.
		val.setBytes(name, value.getBytes("UTF-8"));
		out.write(val.toByteArray());
	}
	
	public static void writeShort(OutputStream out, Variable val, short name, short value) throws IOException
	{
		val.setBytes(name, toBytes(value, 2));
		out.write(val.toByteArray());
	}
	
	/**
	 * Always written; def is the value a reader gets back when the entry is absent.
	 */
	public static void writeFloat(OutputStream out, Variable val, short name, float value, float def) throws IOException
	{
		// Stores the raw IEEE bit pattern in 4 bytes, which getFloat turns back into the same
		// float.
		val.setBytes(name, toBytes(Float.floatToIntBits(value), 4));
		out.write(val.toByteArray());
	}
	
	/**
	 * Always written; def is the value a reader gets back when the entry is absent.
	 */
	public static void writeLong(OutputStream out, Variable val, short name, long value, long def) throws IOException
	{
		// An int widened to a long keeps its sign, so -1 is written as eight FF bytes.
		val.setBytes(name, toBytes(value, 8));
		out.write(val.toByteArray());
	}
	
	/**
	 * Null or short data gives def.
	 */
	public static short getShort(byte[] data, short def, int off)
	{
		if (data == null || off < 0 || off + 2 > data.length)
			return def;
		// Only the two bytes at off are read; longer data is accepted.
		return (short) readNumber(data, off, 2);
	}
	
	public static float getFloat(byte[] data, float def, int off)
	{
		if (data == null || off < 0 || off + 4 > data.length)
			return def;
		// The 4-byte read comes back unsigned; the int cast restores the original bit pattern
		// before conversion.
		return Float.intBitsToFloat((int) readNumber(data, off, 4));
	}
	
	public static long getLong(byte[] data, long def, int off)
	{
		if (data == null || off < 0 || off + 8 > data.length)
			return def;
		// Eight bytes fill the long exactly, so the top byte supplies the sign without an extra
		// cast.
		return readNumber(data, off, 8);
	}
	
	private static byte[] toBytes(long value, int count)
	{
		byte[] res = new byte[count];
		// Fills from the last byte backwards, taking the low 8 bits each time, which gives
		// big-endian order. For count 2 and value 0x1234 the result is 12 34, and bits beyond
		// count bytes are dropped.
		for (int i = count - 1; i >= 0; i--)
		{
			res[i] = (byte) value;
			value >>= 8;
		}
		return res;
	}
	
	/**
	 * Big-endian; a 4-byte length is read unsigned.
	 */
	private static long readNumber(byte[] buf, int off, int count)
	{
		long res = 0;
		for (int i = 0; i < count; i++)
			res = (res << 8) | (buf[off + i] & 0xff);
		// Only 2-byte reads are sign-extended, so FF FE gives -2. 4-byte reads stay within
		// 0..4294967295, and 8-byte reads take their sign from the long itself.
		if (count == 2)
			return (short) res;
		return res;
	}
}
