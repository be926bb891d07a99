/*
 * Single-method callback interface; implementers decide what exitOneAct does.
 */
package com.teldefen.util;

public interface MenuListener {
	void exitOneAct();
}
