/*
 * Sends the soft keyboard's height to the game: a global-layout listener on the decor view
 * measures how much of it lies below the visible frame and passes only changed values on.
 */
package com.talvevan.gamelib;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Watches an activity's window and tells the game each new height of the soft keyboard: its
 * height while it shows, 0 once it hides.
 */
public class SoftKeyBoardListener {
	private final View rootView;
	private int keyboardHeight = 0;

	/**
	 * The activity must be a GameActivity, or the cast below throws ClassCastException on the
	 * first height change.
	 */
	private SoftKeyBoardListener(final Activity activity) {
		rootView = activity.getWindow().getDecorView();
		rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// The part of the root view below the visible frame is covered by the keyboard.
				Rect r = new Rect();
				rootView.getWindowVisibleDisplayFrame(r);
				// Clamped at 0, so a frame reaching past the view's bottom counts as no keyboard;
				// a 1080-pixel view with the frame ending at 780 gives 300.
				int height = Math.max(0, rootView.getHeight() - r.bottom);
				// Layout passes come often, so two passes at 300 send one call.
				if (height != keyboardHeight) {
					keyboardHeight = height;
					((GameActivity) activity).nativeKeyBoardHide1(height);
				}
			}
		});
	}

	/**
	 * The listener is held only by the view tree observer and this class never removes it.
	 */
	public static void init(Activity activity) {
		new SoftKeyBoardListener(activity);
	}
}
