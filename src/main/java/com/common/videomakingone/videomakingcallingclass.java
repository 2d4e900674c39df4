/*
 * Loads the native library vidcommonone and exposes its variadic entry point.
 */
package com.common.videomakingone;

public class videomakingcallingclass {


	
	static
	{
		System.loadLibrary("vidcommonone");
	}
	public static native int videomakingfunc(String... params);
}
