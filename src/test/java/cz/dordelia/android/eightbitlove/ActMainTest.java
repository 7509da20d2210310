/*
 * Robolectric tests that drive ActMain through its buttons and check what its VideoView draws,
 * what its two MediaPlayers do and how the overlay and privacy dialog respond. setUp builds the
 * activity, records the players in creation order and sizes the surface, which draws the first
 * frame. Holder records every canvas the view posts. Helpers read those canvases, the buttons'
 * images and VideoView's private fields. A real-time Timer and players on the main looper's clock
 * run side by side, so timing goes through pass().
 */
package cz.dordelia.android.eightbitlove;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ImageView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class ActMainTest {
	/** The phone's surface: each lockCanvas gives a Canvas on a new Bitmap; posted canvases are kept. */
	static class Holder implements SurfaceHolder {
		/**
		 * Index 0 is the splash drawn by the sizeSurface call in setUp; frame() and lastDrawn()
		 * read from this list.
		 */
		List<Canvas> mPosted = new ArrayList<>();
		int mWidth, mHeight;
		
		/**
		 * Each lock makes a new bitmap of the current mWidth by mHeight, so sizeSurface sets those
		 * before calling surfaceChanged.
		 */
		public Canvas lockCanvas() { return new Canvas(Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888)); }
		public Canvas lockCanvas(Rect dirty) { return lockCanvas(); }
		public void unlockCanvasAndPost(Canvas canvas) { mPosted.add(canvas); }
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
	
	private ActivityController<ActMain> mController;
	private ActMain mActivity;
	private VideoView mViewer;
	private Holder mHolder = new Holder();
	private List<MediaPlayer> mPlayers = new ArrayList<>();
	private MediaPlayer mIntro, mLoop;
	
	@Before
	public void setUp() {
		// Each track reports 3000 ms with no preparing delay, so pass(3100) outlasts the intro.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> mPlayers.add(player));
		mController = Robolectric.buildActivity(ActMain.class).setup();
		mActivity = mController.get();
		// Like a phone's, a player that is called in the wrong state goes into its error state.
		for(MediaPlayer player : mPlayers) shadowOf(player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
		mViewer = mActivity.findViewById(R.id.main_viewer);
		// The tests take the first player created as the intro and the second as the loop.
		mIntro = mPlayers.get(0);
		mLoop = mPlayers.get(1);
		// 800 x 420 is the landscape size that the splash assertions are worked against.
		sizeSurface(800, 420);
	}
	
	/** So that no Timer posts into the next test. */
	@After
	public void tearDown() {
		// surfaceChangesRescaleAndDestroyFreesFrames already destroys the activity, and it is not
		// destroyed twice.
		if(!mActivity.isDestroyed()) mController.destroy();
	}
	
	private String sizeSurface(int width, int height) {
		mHolder.mWidth = width;
		mHolder.mHeight = height;
		mViewer.surfaceChanged(mHolder, PixelFormat.RGBA_8888, width, height);
		return lastDrawn();
	}
	
	private String lastDrawn() {
		return shadowOf(mHolder.mPosted.get(mHolder.mPosted.size() - 1)).getDescription();
	}
	
	/** The number of the frame drawn on the i-th posted canvas. */
	private int frame(int i) {
		String drawn = shadowOf(mHolder.mPosted.get(i)).getDescription();
		// Reads only the one digit after the name, which is enough for frames 1 to 8.
		int at = drawn.indexOf("drawable/frame") + "drawable/frame".length();
		return drawn.charAt(at) - '0';
	}
	
	private void click(int id) {
		mActivity.findViewById(id).performClick();
	}
	
	/** A tap while the main thread is busy, so that a tick already posted waits behind it. */
	private void clickLate(int id) throws InterruptedException {
		// A Timer tick that fires during the sleep is queued on the main looper before the click,
		// and runs only when the looper is next idled.
		Thread.sleep(70);
		click(id);
	}
	
	private int image(int id) {
		return shadowOf(((ImageView)mActivity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}
	
	/** Lets ms pass in real time for the Timer, and on the main looper's clock for the players. */
	private void pass(long ms) throws InterruptedException {
		Thread.sleep(ms);
		// Sleeping alone would not run ticks the Timer posted, and idling alone would not advance
		// the Timer.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}
	
	private Object field(String name) throws Exception {
		Field field = VideoView.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(mViewer);
	}
	
	private Bitmap[] frames() throws Exception {
		// The clone keeps the old bitmaps even if the view later nulls or refills the slots of its
		// own array.
		return ((Bitmap[])field("mFrames")).clone();
	}
	
	@Test
	public void startShowsOverlayAndSplashScaledAndCentred() {
		assertEquals(View.VISIBLE, mActivity.findViewById(R.id.main_overlay).getVisibility());
		// 590 x 420 keeps the splash's aspect ratio at full height; (800 - 590) / 2 = 105 centres
		// it. Upright, 420 wide gives 298 high and (800 - 298) / 2 = 251.
		assertTrue(lastDrawn().endsWith("drawable/frame1 scaled to 590 x 420 at (105,0)"));
		assertTrue(sizeSurface(420, 800).endsWith("drawable/frame1 scaled to 420 x 298 at (0,251)"));
	}
	
	@Test
	public void playRunsFramesAndIntroAndPauseHoldsThem() throws Exception {
		click(R.id.main_btn_playpause);
		pass(300);
		assertTrue(mIntro.isPlaying());
		assertEquals(R.drawable.pause, image(R.id.main_btn_playpause));
		int drawn = mHolder.mPosted.size();
		assertTrue(drawn > 3);
		// Canvas 0 is the splash, so canvas i shows frame (i - 1) % 8 + 1: canvases 1 to 8 show
		// frames 1 to 8, and canvas 9 shows frame 1 again.
		for(int i = 1; i < drawn; ++i) assertEquals((i - 1) % 8 + 1, frame(i));
		
		// Ticks queued behind the pause must not draw, so the count taken right after it still
		// holds 300 ms later.
		clickLate(R.id.main_btn_playpause);
		drawn = mHolder.mPosted.size();
		int position = mIntro.getCurrentPosition();
		pass(300);
		assertFalse(mIntro.isPlaying());
		assertEquals(position, mIntro.getCurrentPosition());
		assertEquals(drawn, mHolder.mPosted.size());
		assertEquals(R.drawable.play, image(R.id.main_btn_playpause));
		
		click(R.id.main_btn_playpause);
		pass(300);
		assertTrue(mIntro.getCurrentPosition() > position);
		// Resuming continues from the frame after the last one drawn, not from frame 1.
		assertEquals(frame(drawn - 1) % 8 + 1, frame(drawn));
	}
	
	@Test
	public void introHandsOverToLoopOnlyDuringPlayback() throws Exception {
		click(R.id.main_btn_playpause);
		pass(3100);
		assertTrue(mLoop.isPlaying());
		
		click(R.id.main_btn_stop);
		// A completion arriving after stop must not start the loop.
		shadowOf(mIntro).invokeCompletionListener();
		assertFalse(mLoop.isPlaying());
	}
	
	@Test
	public void stopRewindsFramesAndTracks() throws Exception {
		// Stop while already stopped must leave play working.
		click(R.id.main_btn_stop);
		click(R.id.main_btn_playpause);
		pass(3500);
		clickLate(R.id.main_btn_stop);
		// Runs ticks queued before the stop, which must not overwrite the rewound splash.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(lastDrawn().endsWith("drawable/frame1 scaled to 590 x 420 at (105,0)"));
		assertFalse(mLoop.isPlaying());
		assertEquals(0, mIntro.getCurrentPosition());
		assertEquals(0, mLoop.getCurrentPosition());
		assertEquals(R.drawable.play, image(R.id.main_btn_playpause));
		
		int drawn = mHolder.mPosted.size();
		click(R.id.main_btn_playpause);
		pass(100);
		assertTrue(mIntro.isPlaying());
		assertFalse(mLoop.isPlaying());
		// After a stop, playback restarts at frame 1 with the intro, not with the loop.
		assertEquals(1, frame(drawn));
	}
	
	@Test
	public void soundMutesBothTracksWithoutStopping() {
		click(R.id.main_btn_playpause);
		click(R.id.main_btn_sound);
		// Muting sets both players to volume 0 while the intro keeps playing.
		for(MediaPlayer player : mPlayers) assertEquals(0f, shadowOf(player).getLeftVolume(), 0f);
		assertTrue(mIntro.isPlaying());
		assertEquals(R.drawable.sound_off, image(R.id.main_btn_sound));
		
		click(R.id.main_btn_sound);
		for(MediaPlayer player : mPlayers) assertEquals(1f, shadowOf(player).getRightVolume(), 0f);
		assertEquals(R.drawable.sound_on, image(R.id.main_btn_sound));
	}
	
	@Test
	public void tapsHideAndShowOverlay() {
		View overlay = mActivity.findViewById(R.id.main_overlay);
		click(R.id.main_overlay);
		assertEquals(View.INVISIBLE, overlay.getVisibility());
		click(R.id.main_viewer);
		assertEquals(View.VISIBLE, overlay.getVisibility());
	}
	
	@Test
	public void privacyDialogShowsPolicyAndCloses() {
		click(R.id.main_btn_privacy);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(mActivity.getString(R.string.privacy_title), shadowOf(dialog).getTitle());
		assertEquals(mActivity.getString(R.string.privacy_text), shadowOf(dialog).getMessage());
		assertEquals(mActivity.getString(R.string.btn_ok), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Lets anything the button queued on the main looper, such as the dismiss, run before the
		// check.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
	}
	
	@Test
	public void surfaceChangesRescaleAndDestroyFreesFrames() throws Exception {
		Bitmap[] old = frames();
		click(R.id.main_btn_playpause);
		// The resize happens during playback; the new canvas size draws frame 1 again, scaled as
		// in the upright case of the start test.
		assertTrue(sizeSurface(420, 800).endsWith("drawable/frame1 scaled to 420 x 298 at (0,251)"));
		for(Bitmap bitmap : old) assertTrue(bitmap.isRecycled());
		
		old = frames();
		mViewer.surfaceDestroyed(mHolder);
		assertFalse(mIntro.isPlaying());
		for(Bitmap bitmap : old) assertTrue(bitmap.isRecycled());
		// surfaceDestroyed pauses the intro, recycles the bitmaps and leaves every slot of mFrames
		// null.
		for(Bitmap bitmap : frames()) assertNull(bitmap);
		
		// Leaving the screen frees the players and the Timer's thread.
		Timer timer = (Timer)field("mTimer");
		mController.destroy();
		for(MediaPlayer player : mPlayers) assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
		// Timer.schedule throws IllegalStateException once the Timer is cancelled, which shows
		// destroy cancelled it.
		assertThrows(IllegalStateException.class, () -> timer.schedule(new TimerTask() { public void run() {} }, 0));
	}
}
