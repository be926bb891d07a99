/*
 * Callback that Subject.notifyMain invokes on each registered listener through refushUi.
 */
package com.teldefen.util;

public interface NotifyListener{
	void refushUi();
}
