// A plain stand-in for Baidu's map SDK (not the real SDK): an overlay on the map.
package com.baidu.mapapi.map;

public abstract class Overlay {
}
