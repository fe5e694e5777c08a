/*
 * Shows one golf hole at a time from a course's image assets and keeps front, middle and back
 * distances to that hole's green updated from GPS fixes. The hole number is persisted through
 * shared preferences on every display, so the guide reopens on the last viewed hole. Location
 * updates are requested in onResume and removed in onPause; each accepted fix stores the position
 * and calls setDistances, which looks up the hole's points in HoleManager. Turning the device from
 * upright to sideways starts the hole's flyover video when one exists.
 */
package com.torrivik.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.torrivik.lib.helpers.Hole;
import com.torrivik.lib.helpers.HoleManager;

import java.io.IOException;
import java.io.InputStream;

public class YardageGuideActivity extends Activity {
	private static final String TAG = "YargageGuideActivity";
	
	public static final String EXTRA_COURSE_NUMBER = "com.torrivik.lib.YardageGuideActivity.COURSE_NUMBER";
	
	/**
	 * Key under which the current hole number (not a course) is saved; there is one key, so the
	 * saved hole is shared by every course.
	 */
	public static final String PREF_COURSE = "pref_course";
	/**
	 * Location.distanceBetween returns metres, so multiplying by this gives yards, e.g. 100 m
	 * becomes about 109.4 yd.
	 */
	public static final double METER_TO_YARD = 1.0936133;
	
	/**
	 * Custom state values used only as keys into mGPSState; they are never combined with platform
	 * view states.
	 */
	private static final int state_green = 3;
	private static final int state_red = 1;
	private static final int state_yellow = 2;
	
	private static final int[] STATE_ARRAY_GREEN = new int[] { state_green }; 
	private static final int[] STATE_ARRAY_YELLOW = new int[] { state_yellow }; 
	private static final int[] STATE_ARRAY_RED = new int[] { state_red }; 
		
	/**
	 * One-based course number; setDistances passes mCourseNumber-1 to HoleManager, whose course
	 * list is zero-based.
	 */
	private int mCourseNumber = 1;
	/**
	 * Either empty (assets read from the root) or the course number followed by a slash, used as a
	 * prefix for hole image names.
	 */
	private String mAssetPath = "";
	
	private int mHoleNumber = 1;
	
	private ImageView mHoleView;
	private TextView mFrontView;
	private TextView mMiddleView;
	private TextView mBackView;
	
	private ImageButton mPrevious;
	private ImageButton mNext;
	/**
	 * Armed when the device is held near upright and cleared after a sideways tilt launches a
	 * video, so one rotation starts at most one video.
	 */
	private boolean mPlayable = false;
	private OrientationEventListener mOrientationListener;
	
	private LocationManager mLocationManager;
	private StateListDrawable mGPSState;
	
	// are we getting the location from the GPS?
	private boolean mHasGPS = false;
	
	// Are we doing a GPS lock?
	private boolean mLockingGPS = true;
	
	/**
	 * Last accepted fix; only written when accuracy is under 14, so a poor fix leaves the previous
	 * position in place.
	 */
	private double mCurrentLat;
	private double mCurrentLong;

	// Define a listener that responds to location updates
	private final LocationListener mLocationListener = new LocationListener() {
	    // Fix accuracy picks the icon colour: under 7 is green, 7 up to under 14 is yellow, both
	    // update the distances; anything else is red. For example, accuracy 10 gives yellow and
	    // fresh distances.
	    public void onLocationChanged(Location location) {
	    	Log.d(TAG, String.format("New GPS Location %f, %f", location.getLatitude(), location.getLongitude()));
	    	
	    	if (location.getAccuracy() < 7) {
	    		mLockingGPS = false;
	    		mGPSState.setState(STATE_ARRAY_GREEN);
	    		mCurrentLat = location.getLatitude();
	    		mCurrentLong = location.getLongitude();
	    		setDistances();
	    	} else if (location.getAccuracy() < 14) {
	    		mLockingGPS = false;
	    		mGPSState.setState(STATE_ARRAY_YELLOW);
	    		mCurrentLat = location.getLatitude();
	    		mCurrentLong = location.getLongitude();
	    		setDistances();
	    	} else {
	    		// A poor fix only flags locking; the distance text is not redrawn here, so the old
	    		// numbers stay until setDistances next runs.
	    		mLockingGPS = true;
	    		mGPSState.setState(STATE_ARRAY_RED);
	    	}
	    }
	    public void onStatusChanged(String provider, int status, Bundle extras) {
	    	Log.d(TAG, "Provider " + provider + " changed to " + status);
	    }

	    public void onProviderEnabled(String provider) {
	    }

	    public void onProviderDisabled(String provider) {
	    }
	  };
	
	/**
	 * Builds a single drawable whose shown image follows setState: each custom state maps to the
	 * same bitmap passed to tintBitmap with a different ARGB colour.
	 */
	private StateListDrawable buildStateDrawableFromResource(int drawableRes) {
		StateListDrawable result = new StateListDrawable();
		Resources res = getResources();
		BitmapDrawable bmd = (BitmapDrawable)res.getDrawable(drawableRes);
		Bitmap bm = bmd.getBitmap();
		
		Drawable red = MenuActivity.tintBitmap(res, bm, 0xFFFF3333);
		Drawable yellow = MenuActivity.tintBitmap(res, bm, 0xFFFFFF33);
		Drawable green = MenuActivity.tintBitmap(res, bm, 0xFF33FF33);
		
		// A StateListDrawable uses the first entry whose state set matches, so the specific states
		// are added before the catch-all.
		result.addState(STATE_ARRAY_GREEN, green);
		result.addState(STATE_ARRAY_YELLOW, yellow);
		result.addState(STATE_ARRAY_RED, red);
		// The empty state set matches any state, so it must stay last; it makes red the default
		// before any state is set.
		result.addState(new int[] {}, red);
		
		return result;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle extras = getIntent().getExtras();
		
		// Are we given a course number?
        if (extras != null && extras.containsKey(EXTRA_COURSE_NUMBER)) {
        	mCourseNumber = extras.getInt(EXTRA_COURSE_NUMBER);
        	// For course 2 this yields "2/", so hole images are read from a per-course asset
        	// folder.
        	mAssetPath = String.valueOf(mCourseNumber) + "/";
        }
        
        // Retreive the last used hole.
        SharedPreferences settings = getSharedPreferences(MenuActivity.PREFS, MODE_PRIVATE);
        // Defaults to hole 1 when nothing has been saved yet.
        mHoleNumber = settings.getInt(PREF_COURSE, 1);
  
        mGPSState = buildStateDrawableFromResource(android.R.drawable.ic_menu_mylocation);
        // Starts red until a fix with accuracy under 14 arrives.
        mGPSState.setState(STATE_ARRAY_RED);
        
        mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		
		setContentView(R.layout.activity_yardage_guide);
		
		ImageView GPSStatus = (ImageView)findViewById(R.id.gps_status_icon);
		GPSStatus.setImageDrawable(mGPSState);
		
		mPrevious = (ImageButton)findViewById(R.id.prev);
		mNext = (ImageButton)findViewById(R.id.next);
		
		// The scoring button stays in its layout visibility unless the escoring_url string
		// resource is non-empty.
		if (!"".equals(getString(R.string.escoring_url))) {
			findViewById(R.id.scoring).setVisibility(View.VISIBLE);
		}
		
		mHoleView = (ImageView)findViewById(R.id.course_image);
		if (!"true".equals(getString(R.string.admob))) {
			mHoleView.setPadding(
					mHoleView.getPaddingLeft(), 
					0, 
					mHoleView.getPaddingRight(),
					mHoleView.getPaddingBottom());
		}
		
		mFrontView = (TextView)findViewById(R.id.front_distance);
		mMiddleView = (TextView)findViewById(R.id.middle_distance);
		mBackView = (TextView)findViewById(R.id.back_distance);
		
		// Display the saved hole.
		displayCurrentHole();
		setDistances();
		
		// The hint is shown only when hole 1 has a video, which is used here as the test for the
		// course having flyovers.
		if (VideoActivity.videoExists(this, 1)) {
			Toast.makeText(this, R.string.flyover_toast, Toast.LENGTH_LONG).show();
		}
	}
	
	@Override
	public void onStart()
	{
	    super.onStart();
	}
	
	@Override
    protected void onResume() {
        super.onResume();
        
		mOrientationListener = new OrientationEventListener(this) {
			@Override
			public void onOrientationChanged(int orientation) {
				// Readings under 45 or over 280 degrees count as upright and arm the trigger.
				if (orientation < 45 || orientation > 280) {
					mPlayable = true;
				}
				
				// A reading between 265 and 275 while armed opens the video for the current hole,
				// then disarms until the device is upright again.
				if (mPlayable && orientation > 265 && orientation < 275) {
					onHoleClick(null);
					mPlayable = false;
				}
			}};
			
		mOrientationListener.enable();
		mOrientationListener.enable();
		
   		// mHasGPS is only set here, so with the provider off setDistances keeps showing the
   		// disabled text.
   		if (mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
   			mHasGPS = true;
   			mLockingGPS = true;
   			setDistances();
    	}
   		// Register the listener with the Location Manager to receive location updates
    	mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, mLocationListener);
    }
	
	@Override
	protected void onPause() {
	    super.onPause();
	    
	    // Stops sensor and GPS callbacks while paused; onResume creates a new listener and
	    // registers again.
	    mOrientationListener.disable();
	    mLocationManager.removeUpdates(mLocationListener);
	}
	
	@Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);   
    }
	
	/**
	 * Picks one of four outputs: GPS disabled, still locking, too far, or three rounded yard
	 * values. When the hole lookup throws, for example because no data is loaded, the stack trace
	 * is printed and the views keep their text.
	 */
	public void setDistances() {
		if (mHasGPS) {
			if (mLockingGPS) {
				mFrontView.setText(R.string.gps_locking);
				mMiddleView.setText("");
				mBackView.setText("");
			} else {
				try {
					// Course index is zero-based and hole number one-based, matching
					// HoleManager.getHole.
					Hole h = HoleManager.getHole(mCourseNumber-1, mHoleNumber);
					
					double frontYards = h.getFront().distanceTo(mCurrentLat, mCurrentLong) * METER_TO_YARD;
					double middleYards = h.getMiddle().distanceTo(mCurrentLat, mCurrentLong) * METER_TO_YARD;
					double backYards = h.getBack().distanceTo(mCurrentLat, mCurrentLong) * METER_TO_YARD;
					
					// Only the front distance is tested; for example, 950 m is about 1039 yd, so
					// the too-far message is shown instead of numbers.
					if (frontYards > 1000) {
						mFrontView.setText(R.string.gps_too_far_away);
						mMiddleView.setText("");
						mBackView.setText("");
					} else {
						mFrontView.setText(String.format("%.0f", frontYards));
						mMiddleView.setText(String.format("%.0f", middleYards));
						mBackView.setText(String.format("%.0f", backYards));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			mFrontView.setText(R.string.gps_disabled);
			mMiddleView.setText("");
			mBackView.setText("");
		}
	}
	
	/**
	 * Saves the hole first, then loads its image. For example, course 3, hole 7 reads
	 * "3/hole07.jpg", and with no course extra it reads "hole07.jpg". If the asset cannot be
	 * opened the previous image stays.
	 */
	public void displayCurrentHole() {
		saveHoleNumber();
		
		String filename = String.format("%shole%02d.jpg", mAssetPath, mHoleNumber);
		
		try {
			InputStream is = getAssets().open(filename);
			Drawable d = Drawable.createFromStream(is, filename);
			is.close();
			mHoleView.setImageDrawable(d);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		setDistances();
	}
	
	/**
	 * Returns true only when the image asset for the following hole number can be opened.
	 */
	private boolean hasNextHole() {
		boolean result = false;
		String filename = String.format("%shole%02d.jpg", mAssetPath, mHoleNumber + 1);
		
		try {
			getAssets().open(filename).close();
			result = true;
		} catch (IOException e) {
			// The file could not be opened, so there is no next hole.
		}
		
		return result;
	}
	
    /**
     * Re-arms the flyover trigger without waiting for an upright reading.
     */
    public void onContinue(View v) {
    	mPlayable = true;
    	mOrientationListener.enable();
	}
    
    /**
     * Does nothing when the current hole has no video; also called from the orientation listener
     * with a null view.
     */
    public void onHoleClick(View v) {
    	if (VideoActivity.videoExists(this, mHoleNumber)) {
    		Intent i = new Intent(this, VideoActivity.class);
    		i.putExtra(VideoActivity.EXTRA_HOLE_NUMBER, mHoleNumber);
    		startActivity(i);
    	}
    }

    public void onHome(View v) {
    	finish();
	}
	
    public void onInfo(View v) {
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		builder.setTitle(R.string.yardage_guide);

		if (!VideoActivity.videoExists(this, 1)) {
			builder.setMessage(R.string.yardage_guide_text_no_flyover);
		} else {
			builder.setMessage(R.string.yardage_guide_text);
		}
		
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		
		builder.create().show();
    }
    
    public void onScoring(View v) {
		Intent i = new Intent(this, ScoringActivity.class);
		i.putExtra(ScoringActivity.EXTRA_RESUME, true);
		startActivity(i);
		// Finishing here keeps this guide off the back stack once scoring is opened.
		finish();
    }

    public void onNavigate(View v) {
    	if (v.getId() == R.id.prev) {
    		// Holes wrap within 1 to 18: previous from 1 goes to 18 and next from 18 goes to 1.
    		// Other view ids only redisplay the current hole.
    		if (mHoleNumber == 1) {
    			mHoleNumber = 18;
    		} else {
    			mHoleNumber--;
    		}
    	} else if (v.getId() == R.id.next) {
    		if (mHoleNumber == 18) {
    			mHoleNumber = 1;
    		} else {
    			mHoleNumber++;
    		}
    	}
    	
    	displayCurrentHole();
    }

	/**
	 * commit writes synchronously, so the hole is stored before the image is loaded.
	 */
	private void saveHoleNumber()
	{
		SharedPreferences settings = getSharedPreferences(MenuActivity.PREFS, MODE_PRIVATE);
		settings.edit().putInt(PREF_COURSE, mHoleNumber).commit();
	}
}
