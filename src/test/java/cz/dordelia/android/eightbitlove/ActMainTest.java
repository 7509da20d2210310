package cz.dordelia.android.eightbitlove;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class ActMainTest {
	/** The phone's surface: each lockCanvas gives a Canvas on a new Bitmap, and the last one posted is kept. */
	static class Holder implements SurfaceHolder {
		Canvas mPosted;
		int mWidth, mHeight;
		
		public Canvas lockCanvas() { return new Canvas(Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888)); }
		public Canvas lockCanvas(Rect dirty) { return lockCanvas(); }
		public void unlockCanvasAndPost(Canvas canvas) { mPosted = canvas; }
		public void addCallback(Callback callback) {}
		public void removeCallback(Callback callback) {}
		public boolean isCreating() { return false; }
		public void setType(int type) {}
		public void setFixedSize(int width, int height) {}
		public void setSizeFromLayout() {}
		public void setFormat(int format) {}
		public void setKeepScreenOn(boolean screenOn) {}
		public Rect getSurfaceFrame() { return new Rect(0, 0, mWidth, mHeight); }
		public Surface getSurface() { return null; }
	}
	
	private ActMain mActivity;
	private VideoView mViewer;
	private Holder mHolder = new Holder();
	
	@Before
	public void setUp() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		mActivity = Robolectric.buildActivity(ActMain.class).setup().get();
		mViewer = mActivity.findViewById(R.id.main_viewer);
	}
	
	private String sizeSurface(int width, int height) {
		mHolder.mWidth = width;
		mHolder.mHeight = height;
		mViewer.surfaceChanged(mHolder, PixelFormat.RGBA_8888, width, height);
		return shadowOf(mHolder.mPosted).getDescription();
	}
	
	@Test
	public void startShowsOverlayAndSplashScaledAndCentred() {
		assertEquals(View.VISIBLE, mActivity.findViewById(R.id.main_overlay).getVisibility());
		assertTrue(sizeSurface(800, 420).endsWith("drawable/frame1 scaled to 590 x 420 at (105,0)"));
		assertTrue(sizeSurface(420, 800).endsWith("drawable/frame1 scaled to 420 x 298 at (0,251)"));
	}
}
