// A plain stand-in for Baidu's map SDK (not the real SDK): an icon, named by its resource id.
package com.baidu.mapapi.map;

public final class BitmapDescriptor {
	private final int mResourceId;

	BitmapDescriptor(int resourceId) {
		mResourceId = resourceId;
	}
}
