/*
 * Holds process-wide mutable flags and values as public statics, read and written directly without
 * synchronization.
 */
package com.yunos.tv.kernel;

public class Global {

	public static boolean enableTTSSaveToFile = false;
	public static String sDaSessionId;
	public static boolean enableX1 = true;
	public static int cid = -1;
	public static boolean enableAsrTextOutput = false;
	public static void setDaSessionId(String sessionId){
		sDaSessionId = sessionId;
	}
}
