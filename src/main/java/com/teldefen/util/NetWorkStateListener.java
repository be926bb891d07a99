/*
 * Callback for network changes; Subject.notifyNetChange passes its flag to each registered one.
 */
package com.teldefen.util;

public interface NetWorkStateListener {
	void netState(int flag);
}
