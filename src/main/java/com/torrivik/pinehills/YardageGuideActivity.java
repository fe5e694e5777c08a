/*
 * Shows one golf hole at a time as an image loaded from the app's assets, along with the player's
 * distance in yards to the front, middle and back of that hole. The course and hole numbers are
 * read from the menu's shared preferences on create. Each hole change goes through
 * displayCurrentHole, which saves the hole number, reloads the image, updates the arrow buttons
 * and recomputes the distances. In onResume a location listener is registered, and it is removed
 * in onPause; on each fix it stores the position, tints the GPS status icon and calls
 * setDistances. An orientation listener opens the hole's flyover video when the device moves into
 * a narrow sideways angle after being armed.
 */
package com.torrivik.pinehills;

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

import com.torrivik.lib.ScoringActivity;
import com.torrivik.lib.VideoActivity;
import com.torrivik.lib.helpers.Hole;
import com.torrivik.lib.helpers.HoleManager;

import java.io.IOException;
import java.io.InputStream;

public class YardageGuideActivity extends Activity {
	private static final String TAG = "YargageGuideActivity";
	public static final String EXTRA_COURSE_NUMBER = "com.torrivik.lib.YardageGuideActivity.COURSE_NUMBER";

	public static final String PREF_COURSE = "pref_course";
	public static final String PREF_HOLE = "pref_hole";
	private int mCourseNumber = 1;
	private int mHoleNumber = 1;
	
	/**
	 * Yards per meter. setDistances multiplies each distanceTo result by it, so 100 becomes about
	 * 109.36 yards.
	 */
	public static final double METER_TO_YARD = 1.0936133;
	
	private ImageButton mPrevious;
	private ImageButton mNext;
	private ImageView mHoleView;
	private TextView mFrontView;
	private TextView mMiddleView;
	private TextView mBackView;

	private StateListDrawable mGPSState;

	private LocationManager mLocationManager;

	/**
	 * Armed by the orientation listener or onContinue, and cleared after a video launch so one
	 * tilt starts at most one video.
	 */
	private boolean mPlayable = false;
	/**
	 * Set true in onResume when the GPS provider is enabled. While it is false, setDistances shows
	 * the GPS-disabled message.
	 */
	private boolean mHasGPS = false;
	/**
	 * Starts true, so the locking message shows until the first fix that is accurate to under 14.
	 */
	private boolean mLockingGPS = true;

	private double mCurrentLat;
	private double mCurrentLong;
	
	private OrientationEventListener mOrientationListener;

	/**
	 * Custom state values used only as keys in the status icon's StateListDrawable. setState with
	 * one of the arrays below picks the matching tint.
	 */
	private final static int state_green = 3;
	private final static int state_yellow = 2;
	private final static int state_red = 1;
	private final static int[] STATE_ARRAY_GREEN = { state_green };
	private final static int[] STATE_ARRAY_YELLOW = { state_yellow };
	private final static int[] STATE_ARRAY_RED = { state_red };

	/**
	 * Tints one bitmap red, yellow and green and maps each tint to its state set. The empty set is
	 * added last and matches any state, so an unknown state shows red.
	 */
	private StateListDrawable buildStateDrawableFromResource(int drawable) {
		StateListDrawable result = new StateListDrawable();
		Resources res = getResources();
		BitmapDrawable bmd = (BitmapDrawable) res.getDrawable(drawable);
		Bitmap bm = bmd.getBitmap();

		Drawable red = MenuActivity.tintBitmap(res,bm,0xffff3333);
		Drawable yellow = MenuActivity.tintBitmap(res,bm,0xffffff33);
		Drawable green = MenuActivity.tintBitmap(res,bm,0xff33ff33);
		result.addState(STATE_ARRAY_GREEN, green);
		result.addState(STATE_ARRAY_YELLOW, yellow);
		result.addState(STATE_ARRAY_RED, red);
		result.addState(new int[] {}, red);

		return result;
	}

	/**
	 * Hole numbers are zero-padded to two digits. For example, course 2, hole 7 gives
	 * "hole07-2.jpg".
	 */
	private String getHolePath(int course, int hole) {
		return String.format("hole%02d-%d.jpg", hole, course);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// This is the same preferences file that saveHoleNumber writes, so the last hole viewed
		// comes back on the next launch.
		SharedPreferences preferences = getSharedPreferences(MenuActivity.class.getSimpleName(), MODE_PRIVATE);
		mCourseNumber = preferences.getInt(PREF_COURSE, 1);
		Log.d(TAG, "Course: " + mCourseNumber);
		mHoleNumber = preferences.getInt(PREF_HOLE, 1);
		mGPSState = buildStateDrawableFromResource( android.R.drawable.ic_menu_mylocation );
		// The icon starts red until a location fix arrives.
		mGPSState.setState(STATE_ARRAY_RED);
		
		mLocationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);

		setContentView(R.layout.activity_yardage_guide);

		ImageView GPSStatus = (ImageView) findViewById(R.id.gps_status_icon);
		GPSStatus.setImageDrawable(mGPSState);

		mPrevious = (ImageButton) findViewById(R.id.prev);
		mNext = (ImageButton) findViewById(R.id.next);		
		// The scoring button is shown only when the escoring_url string resource is not empty.
		if ( ! "".equals(getString(R.string.escoring_url))) {
			findViewById(R.id.scoring).setVisibility(View.VISIBLE);
		}
		
		mHoleView = (ImageView) findViewById(R.id.course_image);
		/* remove top padding when ads are disabled */
        if ( ! "true".equals(getString(R.string.admob))) {
    		mHoleView.setPadding(mHoleView.getPaddingLeft(), 0, mHoleView.getPaddingRight(), mHoleView.getPaddingBottom());
        }
		

		mFrontView = (TextView) findViewById(R.id.front_distance);
		mMiddleView = (TextView) findViewById(R.id.middle_distance);
		mBackView = (TextView) findViewById(R.id.back_distance);

		displayCurrentHole();
		setDistances();

		// The flyover hint appears only when a video exists for hole 1.
		if ( VideoActivity.videoExists(this,1)) {
			 Toast.makeText(this,R.string.flyover_toast, Toast.LENGTH_LONG).show();
		}

	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// A new listener is built on every resume and disabled in onPause.
		mOrientationListener = new OrientationEventListener(this) {

			@Override
			public void onOrientationChanged(int orientation) {
				// Readings below 45 or above 280 degrees arm the trigger.
				if ((orientation < 45) || (orientation > 280)) {
					mPlayable = true;
				}
				// Once armed, a reading between 265 and 275 opens the video. onHoleClick ignores
				// its view argument, so passing null works.
				if (mPlayable && (orientation > 265) && (orientation < 275)){
					onHoleClick(null);
					mPlayable = false;
				}
			}
		};

		mOrientationListener.enable();

		mOrientationListener.enable();

		// Recomputing here replaces the disabled message with the locking message as soon as the
		// provider is found enabled.
		if (mLocationManager
				.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			mHasGPS = true;
			mLockingGPS = true;
			setDistances();
		}
		// A zero minimum time and distance asks for every fix the provider produces.
		mLocationManager.requestLocationUpdates(
				LocationManager.GPS_PROVIDER, 0, 0, mLocationListener);
	}

	@Override
	protected void onPause() {
		super.onPause();

		mOrientationListener.disable();
		mLocationManager.removeUpdates(mLocationListener);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	private final LocationListener mLocationListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			Log.d(TAG,
					String.format("New GPS Location %f, %f",
							location.getLatitude(), location.getLongitude()));

			// Accuracy is the fix's radius in meters. Under 7 gives green, 7 up to 14 gives
			// yellow, and anything else gives red. For example, a 10 m fix turns yellow and
			// updates the distances. A 20 m fix only turns red: position and text are left as they
			// were until setDistances next runs.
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
				mLockingGPS = true;
				mGPSState.setState(STATE_ARRAY_RED);
			}
		}

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			Log.d(TAG, "Provider " + provider + " changed to " + status);
		}
	};

	/**
	 * The message depends on two flags: disabled when there is no GPS, locking while waiting for a
	 * good fix, otherwise rounded yardages.
	 */
	public void setDistances() {
		if (mHasGPS) {
			if (mLockingGPS) {
				mFrontView.setText(R.string.gps_locking);
				mMiddleView.setText("");
				mBackView.setText("");
			} else {
				try {
					// The stored course number is reduced by one before the lookup, while the hole
					// number is passed unchanged.
					Hole h = HoleManager.getHole(mCourseNumber - 1, mHoleNumber);
					double frontYards = h.getFront().distanceTo(mCurrentLat, mCurrentLong) * METER_TO_YARD;
					double middleYards = h.getMiddle().distanceTo(mCurrentLat, mCurrentLong) * METER_TO_YARD;
					double backYards = h.getBack().distanceTo(mCurrentLat, mCurrentLong) * METER_TO_YARD;
					/* more than 1000 yards away counts as too far */
					if ( frontYards > 1000 ) {
						mFrontView.setText(R.string.gps_too_far_away);
						mMiddleView.setText("");
						mBackView.setText("");
					} else {
						// Distances are rounded to whole yards, so 152.6 shows as 153.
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
	 * Previous stays enabled even on hole 1; onNavigate keeps the number from going below 1. Next
	 * is disabled when no image exists for the following hole.
	 */
	public void displayCurrentHole() {
		if (!hasNextHole()) {
			mPrevious.setEnabled(true);
			mNext.setEnabled(false);
		} else {
			mPrevious.setEnabled(true);
			mNext.setEnabled(true);
		}

		// The hole is saved before the image loads, so the preference updates even when the image
		// is missing.
		saveHoleNumber();
		String filename = getHolePath(mCourseNumber, mHoleNumber);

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
	 * Checks whether the next hole exists by trying to open its image asset.
	 */
	private boolean hasNextHole() {
		String filename = getHolePath(mCourseNumber, mHoleNumber + 1);
		boolean hasNext = false;
		try {
			getAssets().open(filename).close();
			hasNext = true;
		} catch (IOException e) {
		}

		return hasNext;
	}

	/**
	 * Arms the video trigger right away, without waiting for the upright position.
	 */
	public void onContinue(View v) {
		mPlayable = true;
		mOrientationListener.enable();
	}

	public void onHoleClick(View v) {
		// The video is looked up by the current hole number.
		if ( VideoActivity.videoExists( this,mHoleNumber)){
			Intent i = new Intent(this,VideoActivity.class);
			i.putExtra(VideoActivity.EXTRA_HOLE_NUMBER,mHoleNumber);
			startActivity(i);
		} else Log.d(TAG,"No Video");
	}

	public void onHome(View v) {
		finish();
	}

	public void onInfo(View v) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle(R.string.yardage_guide);
		if ( ! VideoActivity.videoExists(this, 1) ) {
			builder.setMessage(R.string.yardage_guide_text_no_flyover);
		} else {
			builder.setMessage(R.string.yardage_guide_text);
		}
		builder.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Starts scoring in resume mode and closes this screen.
	 */
	public void onScoring(View v) {
		Intent i = new Intent(this, ScoringActivity.class);
		i.putExtra(ScoringActivity.EXTRA_RESUME, true);
		startActivity(i);
		this.finish();
	}


	public void onNavigate(View v) {
		if (v.getId() == R.id.prev) {
			if (mHoleNumber != 1) {
				mHoleNumber--;
			}
		} else if (v.getId() == R.id.next) {
			// Next is capped at 18: from hole 18, the number becomes 19 and is set back to 18.
			mHoleNumber++;
			if (mHoleNumber >= 19)
				mHoleNumber = 18;
		}
		displayCurrentHole();
	}

	/**
	 * commit writes the value synchronously, before displayCurrentHole goes on to load the image.
	 */
	private void saveHoleNumber() {
		getSharedPreferences(MenuActivity.class.getSimpleName(),
				MODE_PRIVATE).edit().putInt(PREF_HOLE, mHoleNumber).commit();
	}

}
