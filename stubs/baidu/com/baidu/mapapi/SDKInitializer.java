// A plain stand-in for Baidu's map SDK (not the real SDK, which needs native code and a key checked online).
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
	private static Context sContext;

	public static void initialize(Context context) {
		sContext = context.getApplicationContext();
	}
}
