/*
 * Performs blocking HTTP GET and form POST requests over HttpURLConnection and returns the body as
 * a string, or null when anything fails. Both request methods go through open, which sets the
 * shared timeouts and turns caching off. They then call readBody, which rejects non-2xx statuses,
 * reads the whole body and decodes it with the charset getCharset picks. The connection is
 * disconnected in finally on every path. convertToHttpUrlString prepares a raw URL string for such
 * calls, and getActiveNetworkInfo reports the device's current network.
 */
package com.lib.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * HTTP请求工具。请求失败（地址错误、网络错误、超时、非2xx应答）时返回null
 */
public class Network
{
	/**
	 * Milliseconds, used for both the connect and the read timeout.
	 */
	public static final int DEFAULT_TIMEOUT = 15000;
	
	public static String HttpGet(String url)
	{
		return HttpGet(url, DEFAULT_TIMEOUT);
	}
	
	/**
	 * The body decoded with the charset of the Content-Type header, else UTF-8, without a leading
	 * BOM. timeout applies to connecting and to each read.
	 */
	public static String HttpGet(String url, int timeout)
	{
		HttpURLConnection con = null;
		try
		{
			// open only builds the connection; the request goes out when readBody asks for the
			// response code.
			con = open(url, timeout);
			con.setRequestMethod("GET");
			return readBody(con);
		}
		catch (Exception e)
		{
			// Every failure lands here and is reported only as null, including the IOException
			// readBody throws for a bad status.
			e.printStackTrace();
			return null;
		}
		finally
		{
			if (con != null)
				con.disconnect();
		}
	}
	
	/**
	 * Posts params form-encoded in UTF-8 and returns the body as HttpGet does, or null on failure.
	 */
	public static String MultiHttpPost(String url, List<NameValuePair> params)
	{
		HttpURLConnection con = null;
		try
		{
			StringBuilder sb = new StringBuilder();
			// Builds name=value pairs joined by '&'. Null pairs and null names are skipped, and a
			// null value gives just "name=", so [(a,1),(b,null)] becomes a=1&b=.
			if (params != null)
			{
				for (NameValuePair p : params)
				{
					if (p == null || p.getName() == null)
						continue;
					if (sb.length() > 0)
						sb.append('&');
					sb.append(URLEncoder.encode(p.getName(), "UTF-8"));
					sb.append('=');
					if (p.getValue() != null)
						sb.append(URLEncoder.encode(p.getValue(), "UTF-8"));
				}
			}
			// Encoded before connecting, so the exact byte count is known for fixed-length mode.
			byte[] body = sb.toString().getBytes("UTF-8");
			con = open(url, DEFAULT_TIMEOUT);
			con.setRequestMethod("POST");
			con.setDoOutput(true);
			con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			// Sends a Content-Length of body.length instead of buffering the body. This must be
			// set before getOutputStream.
			con.setFixedLengthStreamingMode(body.length);
			OutputStream out = con.getOutputStream();
			out.write(body);
			// Closing the stream completes the request body before the response is read.
			out.close();
			return readBody(con);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
		finally
		{
			if (con != null)
				con.disconnect();
		}
	}
	
	/**
	 * Percent-encodes (UTF-8) every character a URL may not hold: spaces, non-ASCII, '|' and the
	 * like. Reserved characters and existing %xx escapes stay as they are, so an encoded URL is
	 * not encoded twice.
	 */
	public static String convertToHttpUrlString(String url)
	{
		if (url == null)
			return null;
		StringBuilder sb = new StringBuilder(url.length() + 16);
		int len = url.length();
		for (int i = 0; i < len; i++)
		{
			char c = url.charAt(i);
			// An existing escape such as %2F is kept: its '%' is appended here and the two hex
			// digits pass the ASCII test on the next iterations. A '%' without two hex digits
			// after it falls to the else branch and becomes %25.
			if (c == '%' && i + 2 < len && isHex(url.charAt(i + 1)) && isHex(url.charAt(i + 2)))
			{
				sb.append(c);
			}
			else if (c < 0x80 && c != '%' && (Character.isLetterOrDigit(c) || "-._~:/?#[]@!$&'()*+,;=".indexOf(c) != -1))
			{
				sb.append(c);
			}
			else
			{
				// A surrogate pair is encoded as one code point.
				int end = i + 1;
				if (Character.isHighSurrogate(c) && end < len && Character.isLowSurrogate(url.charAt(end)))
					end++;
				try
				{
					// Example: 'é' gives the UTF-8 bytes C3 A9 and is written as %C3%A9, and a
					// space gives %20.
					byte[] bytes = url.substring(i, end).getBytes("UTF-8");
					for (byte b : bytes)
					{
						sb.append('%');
						// Masking after the shift keeps each digit of a negative byte within
						// 0..15.
						sb.append(Character.toUpperCase(Character.forDigit((b >> 4) & 0xf, 16)));
						sb.append(Character.toUpperCase(Character.forDigit(b & 0xf, 16)));
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				// Points i at the last consumed char, so the loop increment lands after a
				// surrogate pair.
				i = end - 1;
			}
		}
		return sb.toString();
	}
	
	/**
	 * The active network, or null when there is none.
	 */
	public static NetworkInfo getActiveNetworkInfo(Context context)
	{
		try
		{
			// A null context or a failing service lookup is caught and reported as null.
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			return cm == null ? null : cm.getActiveNetworkInfo();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}
	
	private static boolean isHex(char c)
	{
		return (c >= '0' && c <= '9') || (c >= 'a' && c <= 'f') || (c >= 'A' && c <= 'F');
	}
	
	private static HttpURLConnection open(String url, int timeout) throws Exception
	{
		// A malformed URL, or a scheme that does not give an HttpURLConnection, throws here, and
		// the callers turn that into null.
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		con.setConnectTimeout(timeout);
		con.setReadTimeout(timeout);
		con.setUseCaches(false);
		return con;
	}
	
	/**
	 * Throws on a status outside 200-299.
	 */
	private static String readBody(HttpURLConnection con) throws Exception
	{
		int code = con.getResponseCode();
		// The body of a failed response is not read; only the status and URL go into the exception
		// text.
		if (code < 200 || code > 299)
			throw new IOException("HTTP " + code + " " + con.getURL());
		InputStream in = con.getInputStream();
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		try
		{
			byte[] b = new byte[4096];
			int n;
			// Reads to end of stream in 4 KB chunks.
			while ((n = in.read(b)) != -1)
				buf.write(b, 0, n);
		}
		finally
		{
			in.close();
		}
		// Decoding once the whole body is collected keeps multi-byte characters from being split
		// across chunks.
		String text = buf.toString(getCharset(con.getContentType()));
		// Drops the U+FEFF left at the start when the server sends a byte order mark.
		if (text.length() > 0 && text.charAt(0) == '\uFEFF')
			text = text.substring(1);
		return text;
	}
	
	/**
	 * The charset parameter of a Content-Type value, else UTF-8.
	 */
	private static String getCharset(String contentType)
	{
		if (contentType != null)
		{
			// Example: text/html; charset="GBK" yields GBK when the platform supports it. A
			// missing, empty or unsupported name falls back to UTF-8.
			for (String part : contentType.split(";"))
			{
				part = part.trim();
				if (part.regionMatches(true, 0, "charset=", 0, 8))
				{
					String cs = part.substring(8).trim().replace("\"", "");
					try
					{
						// Charset.isSupported throws for an illegal name; that exception is
						// swallowed, so the next part or the UTF-8 default is used.
						if (cs.length() > 0 && Charset.isSupported(cs))
							return cs;
					}
					catch (Exception e)
					{
					}
				}
			}
		}
		return "UTF-8";
	}
}
