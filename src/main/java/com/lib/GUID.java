/*
 * Produces random UUID strings, either in the standard hyphenated form or hyphen-free.
 */
package com.lib;

import java.util.UUID;

public class GUID {
	public static String getGUIDString(){
		UUID uuid = UUID.randomUUID();
		return uuid.toString();
	}

	public static String getGUIDStringNoLine(){
		UUID uuid = UUID.randomUUID();
		String str = uuid.toString();
		return str.replaceAll("-", "");
	}
}
