package com.cyvarex.www.timestamper;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSurfaceView;

/** The whiteboard draws the arena on its surface, and again when the surface comes back. */
public class WhiteboardTest extends AppTest {

	/** The device's surface: a bitmap that the drawing thread locks, draws on and posts. */
	static class Surface extends ShadowSurfaceView.FakeSurfaceHolder {
		final Bitmap screen = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888);
		final AtomicInteger posts = new AtomicInteger();

		@Override
		public Canvas lockCanvas(Rect dirty) {
			return new Canvas(screen);
		}

		@Override
		public void unlockCanvasAndPost(Canvas canvas) {
			posts.incrementAndGet();
		}
	}

	@Test
	public void theArenaIsDrawnAgainWhenTheSurfaceComesBack() {
		DrawView board = Robolectric.setupActivity(draw.class).theBar;
		Surface surface = new Surface();
		board.surfaceCreated(surface);
		waitFor(() -> surface.posts.get() > 0);
		board.surfaceDestroyed(surface);
		assertEquals(0xFF407040, surface.screen.getPixel(100, 80));

		int posted = surface.posts.get();
		board.surfaceCreated(surface);
		waitFor(() -> surface.posts.get() > posted);
		board.surfaceDestroyed(surface);
	}
}
