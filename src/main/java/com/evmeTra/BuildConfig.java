package com.evmeTra;

public final class BuildConfig {
	final public static boolean DEBUG = true;
}
