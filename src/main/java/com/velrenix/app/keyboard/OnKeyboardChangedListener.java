/*
 * Callback that reports whether the keyboard is open, with the keyboard, visible and window
 * heights.
 */
package com.velrenix.app.keyboard;

public interface OnKeyboardChangedListener {
	void onChange(boolean isOpen, int keyboardHeight, int visibleHeight,
                  int windowHeight);
}
