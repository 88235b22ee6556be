/*
 * Opens a GET with equal connect and read timeouts and returns the body wrapped so that closing it
 * also disconnects. Each failure path disconnects before throwing, so a connection stays open only
 * while its stream is held.
 */
package com.jalsaRex.network;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 图片下载用的HTTP连接
 */
public class Network {

	/**
	 * In milliseconds, used for both the connect timeout and the read timeout.
	 */
	public static final int TIMEOUT = 15000;

	/**
	 * The body of a GET. Throws on a failure or a status outside 200-299, so no error page is
	 * saved as data. Closing the stream releases the connection.
	 */
	public static InputStream openHttpGetStream(String url) throws IOException {
		final HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		con.setConnectTimeout(TIMEOUT);
		con.setReadTimeout(TIMEOUT);
		int code;
		try {
			code = con.getResponseCode();
		} catch (IOException e) {
			con.disconnect();
			throw e;
		}
		// Example: a 404, or a 3xx the client did not follow, throws, while 200 and 206 both
		// return the body.
		if (code < 200 || code > 299) {
			con.disconnect();
			throw new IOException("HTTP " + code + " " + url);
		}
		return new FilterInputStream(con.getInputStream()) {
			@Override
			public void close() throws IOException {
				try {
					super.close();
				} finally {
					con.disconnect();
				}
			}
		};
	}
}
