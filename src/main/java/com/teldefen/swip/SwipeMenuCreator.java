/*
 * Single-method callback: create receives a SwipeMenu for the implementer to set up.
 */
package com.teldefen.swip;

public interface SwipeMenuCreator {

	void create(SwipeMenu menu);
}
