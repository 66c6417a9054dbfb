package com.cyvarex.www.timestamper;

import android.graphics.Canvas;
import android.view.SurfaceHolder;

/**
 * Repeatedly locks the surface, has the view draw on it, and posts the result until
 * setRunning(false) is called.
 */
public class LetterThread extends Thread{

	private DrawView letter_bar;
	private SurfaceHolder _surfaceHolder;
	private volatile boolean _run = false ;	
	
	public LetterThread(SurfaceHolder surfaceHolder, DrawView bar){
		_surfaceHolder = surfaceHolder;
		letter_bar = bar;
	}

	public void setRunning(boolean run) {
		_run = run;
	}
	
	@Override
	public void run(){
		Canvas c;
		while (_run) {
			c = null;
			try {
				// lockCanvas can return null when the surface is not ready, so only a non-null
				// canvas is unlocked in the finally block.
				c = _surfaceHolder.lockCanvas(null);
				synchronized (_surfaceHolder) {
					letter_bar.onDraw(c);
				}
			} finally {
				// do this in a finally so that if an exception is thrown
				// during the above, we don't leave the Surface in an
				// inconsistent state
				if (c != null) {
					_surfaceHolder.unlockCanvasAndPost(c);
				}
			}
		}
	}
	
}
