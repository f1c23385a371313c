package com.velrenix.app.keyboard;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Watches the visible part of the parent's window. The soft keyboard counts as open when it
 * covers more than a quarter of the window. Only changes are reported, starting from "closed", so
 * the first report is the keyboard opening.
 */
public class DanmakuEditGlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

	private final View parent;
	private final OnKeyboardChangedListener listener;
	private boolean isOpen = false;

	public DanmakuEditGlobalLayoutListener(View parent, OnKeyboardChangedListener listener) {
		this.parent = parent;
		this.listener = listener;
	}

	@Override
	public void onGlobalLayout() {
		Rect visible = new Rect();
		parent.getWindowVisibleDisplayFrame(visible);
		int windowHeight = parent.getRootView().getHeight();
		int keyboardHeight = windowHeight - visible.bottom;
		boolean open = keyboardHeight > windowHeight / 4;
		if (open != isOpen) {
			isOpen = open;
			listener.onChange(open, keyboardHeight, visible.height(), windowHeight);
		}
	}
}
