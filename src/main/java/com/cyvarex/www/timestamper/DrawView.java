/*
 * Shows a white "TEST" label and a bitmap from a drawable resource at the top-left corner of a
 * SurfaceView. A LetterThread does the drawing: it starts when the surface is created and stops
 * when the surface is destroyed. In between, it locks the holder's canvas over and over and calls
 * onDraw. surfaceDestroyed waits for that thread to finish before it returns.
 */
package com.cyvarex.www.timestamper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

public class DrawView  extends SurfaceView implements SurfaceHolder.Callback{

	private Paint paint,backgroundPaint;
	private LetterThread _thread;
	private int width,height;
	private Drawable myImage;
	private int toneWidth,toneHeight;
    private Bitmap b;
	
	public DrawView(Context context)throws IOException{
		super(context);
		getHolder().addCallback(this);	
		// A Thread can be started only once, so surfaceCreated starts a new one each time.
		_thread = new LetterThread(getHolder(), this);
		paint = new Paint();
		paint.setColor(0xFFFFFFFF);  
		backgroundPaint = new Paint();
		backgroundPaint.setARGB(255, 255, 255, 255);
		// The bitmap is decoded once here, so each frame redraws the same bitmap.
		b = BitmapFactory.decodeResource(context.getResources(),   R.drawable.arena);
		toneWidth = b.getWidth();  
		toneHeight = b.getHeight();  
	}

	@Override
	public void onDraw(Canvas canvas){
		canvas.drawText("TEST", 20, 20, paint);
		// The bitmap is drawn after the text, so where it overlaps (20,20) it covers the label.
		canvas.drawBitmap(b, 0,0, paint);
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2, int arg3) {
	
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// SurfaceView skips onDraw by default, and this turns drawing back on.
		setWillNotDraw(false);
		_thread = new LetterThread(holder, this);
		_thread.setRunning(true);
		_thread.start();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		boolean retry = true;
		_thread.setRunning(false);
		// join is retried after each interrupt, so the loop ends only once the drawing thread has
		// ended.
		while (retry) {
			try {
				_thread.join();
				retry = false;
			} catch (InterruptedException e) {
				// we will try it again and again...
			}

		}
	}

}
