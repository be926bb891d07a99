// A plain stand-in for Baidu's map SDK (not the real SDK): keeps the map's status and overlays.
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
	private MapStatus mMapStatus = new MapStatus(null, 12f);
	private final List<Overlay> mOverlays = new ArrayList<Overlay>();

	public void setMapStatus(MapStatusUpdate update) {
		if (update != null) {
			mMapStatus = update.applyTo(mMapStatus);
		}
	}

	public MapStatus getMapStatus() {
		return mMapStatus;
	}

	public Overlay addOverlay(OverlayOptions options) {
		Overlay overlay = options.createOverlay();
		mOverlays.add(overlay);
		return overlay;
	}
}
