/*
 * Gates logging by a static level: each method logs only when level is at or below its own
 * threshold, and every one writes through Log.d.
 */
package com.dalredex.healtindex.utils;

import android.util.Log;

public class LogUtils {
	
	private static final int VERBOSE=1; 
	private static final int DEBUG=2;
	private static final int INFO=3;
	private static final int WARN=4;
	private static final int ERROR=5;
	private static final int NOTHING=6;
	
	/**
	 * At VERBOSE (1) every check passes; raising it to 6 silences all but n.
	 */
	private static int level=VERBOSE;
	private static String TAG="appdevtag";
	public static void v(String TAG,String msg){
		if (level<=VERBOSE) Log.d(TAG, msg);
	}
	public static void d(String TAG,String msg){
		if (level<=DEBUG) Log.d(TAG, msg);
	}
	
	/**
	 * Uses the class's default tag.
	 */
	public static void d(String msg){
		if (level<=DEBUG) Log.d(TAG, msg);
	}
	public static void i(String TAG,String msg){
		if (level<=INFO) Log.d(TAG, msg);
	}
	public static void w(String TAG,String msg){
		if (level<=WARN) Log.d(TAG, msg);
	}
	public static void e(String TAG,String msg){
		if (level<=ERROR) Log.d(TAG, msg);
	}
	public static void n(String TAG,String msg){
		if (level<=NOTHING) Log.d(TAG, msg);
	}
	
}
