/*
 * Shows one lock view in a full-screen overlay window through the system WindowManager. attach
 * adds the view and hands this manager to it, so the view can call detach on unlock. detach pauses
 * and destroys the view, removes it and drops the reference, so the next attach needs a new view;
 * the attached flag guards both calls.
 */
package com.peltatec.lockscreenbase.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.WindowManager;

public class LockWindowManager {
	private WindowManager windowManager;
	private BaseLockView lockView;
	private boolean attached;
	private WindowManager.LayoutParams windowParams;

	public LockWindowManager(Context context) {
		initWindow(context);
	}

	private void initWindow(Context context) {
		this.attached = false;
		this.windowManager = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE));
		this.windowParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
		// Replaces the flags given to the constructor, so FLAG_NOT_FOCUSABLE is dropped and the
		// window can take focus.
		this.windowParams.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN |
				WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
	}

	public synchronized void attach(Context context, BaseLockView view) {
		if (!this.attached) {
			if (this.lockView == null) {
				this.lockView = view;
				this.lockView.setLockMgr(this);
			}
			this.windowManager.addView(this.lockView, this.windowParams);
		}
		this.attached = true;
	}

	public synchronized void detach() {
		if ((this.windowManager != null) && (this.attached)) {
			this.lockView.onPause();
			this.lockView.onDestroy();
			this.windowManager.removeView(this.lockView);
			this.lockView = null;
		}
		this.attached = false;
	}

	public void resume() {
		if (this.lockView != null)
			this.lockView.onResume();
	}

	public void pause() {
		if (this.lockView != null)
			this.lockView.onPause();
	}
}
