// A plain stand-in for Baidu's map SDK (not the real SDK): describes an overlay to add.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
	abstract Overlay createOverlay();
}
