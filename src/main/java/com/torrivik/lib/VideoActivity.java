/*
 * Plays the video for one golf hole full-screen, taking the hole number from the launching intent
 * and loading a file named hole plus two digits with the .mp4 extension from MenuActivity's
 * external path. Playback starts once the VideoView's surface exists. The first touch attaches and
 * briefly shows the media controls. An orientation listener, active between onStart and onStop,
 * ends the video early only after the device has first been turned into the 250 to 280 degree band
 * and then back toward upright. Reaching the end of the video also closes the activity.
 */
package com.torrivik.lib;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.VideoView;

import java.io.File;

/**
 * Video Activity plays the video for a golf hole from the external files path
 * 
 */
public class VideoActivity extends Activity implements SurfaceHolder.Callback {
	private static final String TAG = "VideoActvity";

	public static final String EXTRA_HOLE_NUMBER = "com.torrivik.extra.hole";
	
	private VideoView mVideoView;
	private MediaController mController;
	private OrientationEventListener mOrientationListener;
	private boolean mDisplayed = false;
	private int mHole;
	private boolean mCancelable;

	/**
	 * Determines if there is an accompanying video
	 * @param ctx context
	 * @param hole hole number
	 * @return true if the video file exists for this hole
	 */
	public static boolean videoExists( Context ctx, int hole ) {
		String EXTERNAL_FILES_PATH = MenuActivity.getExternalPath(ctx);
        // %02d pads the hole number to two digits: hole 7 becomes hole07.mp4 and hole 12 becomes
        // hole12.mp4, matching the path onCreate plays.
        String path  = String.format("%s/hole%02d.mp4", EXTERNAL_FILES_PATH, hole );
        File file = new File(path);
        return file.exists();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature( Window.FEATURE_NO_TITLE );
		getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN );
		setContentView(R.layout.activity_video);
		
		getWindow().getDecorView().setBackgroundColor(Color.BLACK);
		
		mVideoView = (VideoView) findViewById(R.id.video_view);
		mController = new MediaController( this );
		mController.setAnchorView( mVideoView );
        
		// Only the first touch attaches the controller and shows it for 3000 ms, then removes this
		// listener. Returning true consumes the event.
		mVideoView.setOnTouchListener( new View.OnTouchListener() {
			public boolean onTouch( View view, MotionEvent event ) {
				if (!mDisplayed) {
		        	mVideoView.setMediaController( mController );
		        	mController.show(3000);
					mDisplayed = true;
					mVideoView.setOnTouchListener( null );
				}
				return true;
			}
		});
		
		// Registering for surface callbacks is what starts playback, in surfaceCreated.
		mVideoView.getHolder().addCallback( this );
		
		// With no extra the hole is -1, so the path ends in hole-1.mp4.
		mHole = getIntent().getIntExtra(EXTRA_HOLE_NUMBER, -1 );
		String EXTERNAL_FILES_PATH = MenuActivity.getExternalPath(this);
        String path  = String.format("%s/hole%02d.mp4", EXTERNAL_FILES_PATH, mHole );
        Log.d(TAG, "Playing: " + path );
		mVideoView.setVideoPath( path );
		
		mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
	        public void onCompletion(MediaPlayer mp) {
	        	Log.d(TAG, "Finished" );
	        	finish();
	        }
	    });
		
		// Playback cannot be cancelled by rotation until the listener has seen an angle strictly
		// between 250 and 280.
		mCancelable = false;
	}
	
	@Override
    public void onStart() {
        super.onStart();
        mOrientationListener = new OrientationEventListener( this ) {
			@Override
			public void onOrientationChanged(int orientation) {
				// The cancel check runs before the arming check. One reading at 260 only arms. A
				// later reading below 45 or above 280 stops playback and closes. Exactly 280 does
				// neither.
				if (mCancelable) {
					if (orientation != ORIENTATION_UNKNOWN && (orientation < 45 || orientation > 280) ) {
						mVideoView.stopPlayback();
						finish();
					}
				}

				if (orientation > 250 && orientation < 280 ) {
					mCancelable = true;
				}
			}      	
        };
        
        // A new listener is built and enabled on every onStart, and onStop disables it.
        mOrientationListener.enable();
    }
	
	@Override
	public void onStop() {
		super.onStop();
		mOrientationListener.disable();
	}

	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Playback waits for the surface. The controller is hidden so it appears only after a
		// touch.
		mVideoView.start();
		mController.hide();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {}
}
