/*
 * Draws an eight-frame animation on a surface and plays two sound tracks alongside it.
 * surfaceChanged fits the frames to the surface and draws the first as a splash. start schedules a
 * Timer task every 60 ms that only posts a drawing Runnable to a Handler made on the thread that
 * built the view, so drawing happens there and the Timer thread just keeps time. Sound plays the
 * intro track once, then switches to the looping track on completion. stop rewinds both tracks and
 * the frame counter, while pause keeps them where they are.
 */
package cz.dordelia.android.eightbitlove;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.Timer;
import java.util.TimerTask;

public class VideoView extends SurfaceView implements SurfaceHolder.Callback {
	
	private SurfaceHolder mHolder;
	
	private int mOffsetX;
	private int mOffsetY;
	/**
	 * The frames are scaled to the surface size, replaced on every surfaceChanged, and recycled
	 * and nulled on surfaceDestroyed.
	 */
	private Bitmap[] mFrames = new Bitmap[8];
	private static final int[] frame_drawables = {
		R.drawable.frame1, R.drawable.frame2,
		R.drawable.frame3, R.drawable.frame4,
		R.drawable.frame5, R.drawable.frame6,
		R.drawable.frame7, R.drawable.frame8
	};
	
	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getHolder().addCallback(this);
		
		mpIntro = MediaPlayer.create(context, R.raw.intro);
		mpIntro.setLooping(false);
		
		mpLoop = MediaPlayer.create(context, R.raw.loop);
		mpLoop.setLooping(true);
		
		mpCurrent = mpIntro;
		mpCurrent.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// mStarted keeps a completion that arrives after stop from starting the loop
				// track.
				if(mStarted) switchToLoop();
			}
        });
	}
	
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		mHolder = holder;
		
		// 1) get the aspect ratio and frame size
		int vw, vh;
		// Frames keep a 59:42 ratio and fill the height of a surface wider than that, else its
		// width. For example, 800x420 gives 590x420 at X offset 105.
		if(width * 42 >= height * 59) {
			vh = height;
			vw = (int)(vh / 42f * 59f);
		} else {
			vw = width;
			vh = (int)(vw / 59f * 42f);
		}
		
		// 2) compute the X/Y offsets
		mOffsetX = (width - vw) / 2;
		mOffsetY = (height - vh) / 2;
		
		// 3) scale the frames
		BitmapFactory.Options options = new BitmapFactory.Options();
		// With inScaled false the resource decodes at its source pixel size, so the only scaling
		// is the one to vw by vh below.
		options.inScaled = false;
		for(int i=0; i<8; ++i) {
			// Bitmaps from an earlier surface size are freed before they are replaced.
			if(mFrames[i] != null) mFrames[i].recycle();
			mFrames[i] = BitmapFactory.decodeResource(getResources(), frame_drawables[i], options);
			mFrames[i] = Bitmap.createScaledBitmap(mFrames[i], vw, vh, false);
		}
		
		// 4) show splash screen
		showSplash();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		stop();
		
		for(int i=0; i<8; ++i) {
			if(mFrames[i] != null) {
				mFrames[i].recycle();
				mFrames[i] = null;
			}
		}
	}
	
	@Override
	protected void onDetachedFromWindow() {
		// The surface goes first, and stops playback; then the players and the Timer's thread are freed.
		super.onDetachedFromWindow();
		mTimer.cancel();
		mpIntro.release();
		mpLoop.release();
	}
	
	private void showSplash() {
		Canvas cvs = mHolder.lockCanvas();
		if(cvs == null) return;
		
		cvs.drawColor(Color.BLACK);
		cvs.drawBitmap(mFrames[0], mOffsetX, mOffsetY, null);
		
		mHolder.unlockCanvasAndPost(cvs);
	}
	
	private int mCurFrame = 0;
	private boolean mStarted = false;
	
	private Timer mTimer = new Timer();
	private TimerTask mTimerTask;
	
	private Handler mTimerHandler = new Handler();
	private Runnable mTimerRunnable = new Runnable() {
		@Override
		public void run() {
			Canvas cvs = mHolder.lockCanvas();
			if(cvs == null) return;
			
			cvs.drawColor(Color.BLACK);
			cvs.drawBitmap(mFrames[mCurFrame], mOffsetX, mOffsetY, null);
			// The counter wraps after the eighth frame, so frame index 7 goes back to 0.
			mCurFrame = (mCurFrame + 1) % 8;
			
			mHolder.unlockCanvasAndPost(cvs);
		}
	};
	
	public synchronized void start() {
		// A task that is already scheduled means playback is running, so a second start is ignored
		// and neither the timer nor the sound restarts.
		if(mTimerTask != null) return;
		
		mTimerTask = new TimerTask() {
			@Override
			public void run() {
				mTimerHandler.post(mTimerRunnable);
			}
		};
		
		// The task runs with no delay, then every 60 ms, which is about 16 frames a second.
		mTimer.scheduleAtFixedRate(mTimerTask, 0, 60);
		
		startSound();
	}
	
	public synchronized void stop() {
		stopSound();
		
		mTimer.purge();
		if(mTimerTask != null) mTimerTask.cancel();
		mTimerTask = null;
		// Cancelling stops future runs, and removeCallbacks drops a draw already posted but not
		// yet run, so no frame lands over the splash.
		mTimerHandler.removeCallbacks(mTimerRunnable);
		mCurFrame = 0;
		showSplash();
	}
	
	/**
	 * This is the same teardown as stop, but it keeps mCurFrame and the track positions, so start
	 * resumes from there.
	 */
	public synchronized void pause() {
		pauseSound();
		
		mTimer.purge();
		if(mTimerTask != null) mTimerTask.cancel();
		mTimerTask = null;
		mTimerHandler.removeCallbacks(mTimerRunnable);
	}
	
	private MediaPlayer mpIntro;
	private MediaPlayer mpLoop;
	private MediaPlayer mpCurrent;
	
	public void setSound(boolean enable) {
		float volume = enable ? 1.0f : 0.0f;
		mpIntro.setVolume(volume, volume);
		mpLoop.setVolume(volume, volume);
	}
	
	private synchronized void switchToLoop() {
		// From here mpCurrent stays the loop track until stopSound sets it back to the intro.
		mpCurrent = mpLoop;
		mpCurrent.start();
	}
	
	private void startSound() {
		mStarted = true;
		mpCurrent.start();
	}
	private void stopSound() {
		mStarted = false;
		// A player that never started can't be paused.
		if(mpCurrent.isPlaying()) mpCurrent.pause();
		// Both tracks are rewound so the next start begins with the intro from its start.
		mpIntro.seekTo(0);
		mpLoop.seekTo(0);
		mpCurrent = mpIntro;
	}
	private void pauseSound() {
		mpCurrent.pause();
	}
}
