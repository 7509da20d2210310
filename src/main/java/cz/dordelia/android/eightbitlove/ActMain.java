/*
 * Runs the single screen. It wires button handlers to the animation view for play/pause, stop,
 * mute and a privacy dialog, and hides or shows an overlay on taps. mRunning and mSound mirror the
 * view's state, and each handler that changes one also swaps the matching button icon.
 */
package cz.dordelia.android.eightbitlove;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import cz.dordelia.android.library.privacy.PrivacyHelper;

public class ActMain extends Activity {
	/**
	 * The activity keeps this flag itself and never reads it back from the view, so play/pause,
	 * stop and onStop must each keep it and the icon in step.
	 */
	private boolean mRunning = false;
	private boolean mSound = true;
	
	private View mOverlayView;
	private VideoView mVideoView;
	private ImageView mBtnSound;
	private ImageView mBtnPlayPause;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.main);
		mOverlayView = findViewById(R.id.main_overlay);
		mVideoView = findViewById(R.id.main_viewer);
		mBtnSound = findViewById(R.id.main_btn_sound);
		mBtnPlayPause = findViewById(R.id.main_btn_playpause);
	}
	
	/**
	 * The surface goes with the screen, and the view stops with it.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		mRunning = false;
		mBtnPlayPause.setImageResource(R.drawable.play);
	}
	
	public void onOverlayClick(View v) {
		mOverlayView.setVisibility(View.INVISIBLE);
	}
	
	public void onVideoClick(View v) {
		mOverlayView.setVisibility(View.VISIBLE);
	}
	
	public void onPlayPauseClick(View v) {
		if(mRunning) {
			mVideoView.pause();
		} else {
			mVideoView.start();
		}
		
		// The flag is flipped after the view call: false leads to start(), then becomes true, and
		// the pause icon shows so the next tap pauses.
		mRunning = !mRunning;
		mBtnPlayPause.setImageResource(mRunning ? R.drawable.pause : R.drawable.play);
	}
	
	public void onStopClick(View v) {
		mVideoView.stop();
		mRunning = false;
		mBtnPlayPause.setImageResource(R.drawable.play);
	}
	
	public void onSoundClick(View v) {
		mSound = !mSound;
		mVideoView.setSound(mSound);
		mBtnSound.setImageResource(mSound ? R.drawable.sound_on : R.drawable.sound_off);
	}
	
	public void onPrivacyClick(View v) {
		PrivacyHelper.showPolicyDialog(this);
	}
}
