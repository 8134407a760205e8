/*
 * Logging helper whose one-letter methods have empty bodies and so discard their arguments; only
 * show writes to Logcat. getFunctionName builds a description of the caller from the current
 * thread's stack trace.
 */
package com.garnovo.yqp.utils;

import android.util.Log;

public class MyLogger {

	private static final int logLevel = Log.VERBOSE;

	private String name;
	public static String tag = "yiqipei";

	private MyLogger(String name) {
		this.name = name;
	}

	/**
	 * Appends the thread name, file, line and method of the first stack frame whose file name, up
	 * to its first dot, equals className; if no frame matches, only className is returned.
	 */
	public static String getFunctionName(String className) {
		StringBuffer returnStr = new StringBuffer(className);
		StackTraceElement[] sts = Thread.currentThread().getStackTrace();
		if (sts == null) {
			return null;
		}
		for (StackTraceElement st : sts) {
			String[] tempName = st.getFileName().split("\\.");
			if (className.equals(tempName[0])) {
				returnStr.append(
						"[currentThreadName:" + Thread.currentThread()
								.getName()).append(",FileName:")
						.append(st.getFileName()).append(",LineNum:")
						.append(st.getLineNumber())
						.append(",MethodName:")
						.append(st.getMethodName()).append("]");
				break;
			}
		}
		return returnStr.toString();
	}

	public static void e(String className, Object str) {

	}

	public static void v(String className, Object str) {

	}

	public static void i(String className, Object str) {

	}

	public static void d(String className, Object str) {
	
	}

	public static void w(String className, Object str) {
	
	}
	public static void e(Exception ex) {

	}

	public static void e(String str) {
		
	}

	public void e(String className, String msg, Throwable e) {

	}


	/**
	 * Splits the trimmed text into 4000-character chunks and logs each under the tag devlog,
	 * because Logcat truncates long entries; 9000 characters give chunks of 4000, 4000 and 1000.
	 */
	public static void show(String str) {
		String s = str.trim();

		int index = 0;
		int maxLength = 4000;
		String sub;
		while (index < s.length()) {
			// java的字符不允许指定超过总的长度end
			if (s.length() <= index + maxLength) {
				sub = s.substring(index);
			} else {
				sub = s.substring(index, index + maxLength);
			}

			index += maxLength;
			Log.e("devlog", sub);
		}
	}
}
