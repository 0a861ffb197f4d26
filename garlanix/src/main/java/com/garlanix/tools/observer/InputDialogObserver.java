/*
 * Callback through which an input dialog hands back its entered text.
 */
package com.garlanix.tools.observer;

public interface InputDialogObserver {
	void inputCompleted(String ret);
}
