/*
 * Thin static wrappers over android.util.Log with default tags, a stack-trace formatter and a
 * simple elapsed-time logger.
 */
package com.obraro.networks.goldenbluevips188.utill;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

public class AGLog {

	private static final String PE_COMMON_TAG = "APPGATE";
	private static final String PE_ERROR_TAG = "APPGATE_ERROR";
	/**
	 * Timestamp of the last p or resetP call, starting at class load.
	 */
	private static long mStartM = System.currentTimeMillis();

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void w(String tag, String msg) {
		Log.w(tag, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void resetP() {
		mStartM = System.currentTimeMillis();
	}

	public static void p(String msg) {
		long currentT = System.currentTimeMillis();

		// Logs the milliseconds since the previous mark under APPGATE_PERF, then moves the mark: a
		// mark at 1000 and a call at 1250 logs 250:msg.
		d(PE_COMMON_TAG + "_PERF", (currentT - mStartM) + ":" + msg);

		mStartM = currentT;
	}

	public static void d(String msg) {
		d(PE_COMMON_TAG, msg);
	}

	public static void i(String msg) {
		i(PE_COMMON_TAG, msg);
	}

	public static void w(String msg) {
		w(PE_COMMON_TAG, msg);
	}

	public static void w(Throwable cause) {
		// Routed through e, so the trace is logged at error priority under APPGATE.
		e(PE_COMMON_TAG, getExceptionMessage(cause));
	}

	public static void e(String msg) {
		e(PE_ERROR_TAG, msg);
	}

	public static void e(String tag, Throwable cause) {
		e(tag, getExceptionMessage(cause));
	}

	public static void e(Throwable cause) {
		e(PE_ERROR_TAG, getExceptionMessage(cause));
	}

	public static String getExceptionMessage(Throwable cause)

	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		PrintStream ps = new PrintStream(baos);

		// Writes the full trace into memory and returns it as text in the platform charset.
		cause.printStackTrace(ps);

		return baos.toString();
	}

}
