/*
 * Runs the main menu for the course stored under "pref_course", defaulting to 1. onCreate shows
 * that course's logo and starts two background threads. One sends a HEAD request to a license URL
 * and sets the static LICENSE to "Invalid" on a 200 reply; the other copies raw hole videos to
 * external storage and then feeds the numbered point files to HoleManager. Most button handlers
 * check LICENSE before opening a page in JumbaBrowserActivity or starting another activity, and
 * show an expiry toast otherwise. Because the check runs concurrently, a tap made before it
 * finishes still sees "Valid".
 */
package com.torrivik.pinehills;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TabWidget;
import android.widget.Toast;

import com.torrivik.lib.ScoringActivity;
import com.torrivik.lib.helpers.HoleManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class MenuActivity extends Activity {
	/**
	 * Name of the preferences file shared with ContactActivity; it holds "pref_course" and the
	 * installed video version.
	 */
	public static final String PREFS = "MenuActivity";
	private static final String TAG = "MenuActivity";
	/**
	 * Key under which the last copied video_version value is stored, so the videos are copied only
	 * when it changes.
	 */
	private static final String PREF_VIDEO_VERSION = "video_version";
	/**
	 * Static, so it lasts for the whole process. The check thread writes it and the handlers read
	 * it with ==, which matches because every value it takes here is a string literal.
	 */
	public static String LICENSE = "Valid";

	private TabWidget mTabWidget;
	private boolean copyingFiles = false;
	private String mTeeTimePage;
	private Handler mUIHandler = new Handler();

	/**
	 * Read once in onCreate; handlers branch on 1 and 2 only.
	 */
	private int mCourseNumber;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView, so this call comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Load layout
		setContentView(R.layout.activity_menu);

		// Current course number
		mCourseNumber = getSharedPreferences(PREFS, MODE_PRIVATE).getInt("pref_course", 1);
		// Only courses 1 and 2 swap the logo; any other stored number keeps the layout image.
		if (mCourseNumber == 1) {
			ImageView logo = (ImageView) findViewById(R.id.logo);
			logo.setImageResource(R.drawable.logo_1);
		}

		if (mCourseNumber == 2) {
			ImageView logo = (ImageView) findViewById(R.id.logo);
			logo.setImageResource(R.drawable.logo_2);
		}

		// The license is invalid when the marker file exists on the server
		Thread checkExpThread = new Thread() {
			@Override
			public void run() {
				try {
					// This setting is static and affects every HttpURLConnection in the process;
					// here it makes a redirect count as a non-200 reply, so only a direct 200
					// marks the license invalid.
					HttpURLConnection.setFollowRedirects(false);
					String URLName = "http://license.example/app/expired_license.txt";
					HttpURLConnection con = (HttpURLConnection) new URL(URLName).openConnection();
					// HEAD asks only for the status line and headers, so the file body is never
					// downloaded.
					con.setRequestMethod("HEAD");
					// Any other status, such as 404, leaves LICENSE unchanged. So does any
					// exception, such as having no network, which is only logged.
					if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
						Log.d("Menu FILE_EXISTS", "true");
						LICENSE = "Invalid";
					} else {
						Log.d("Menu FILE_EXISTS", "false");

					}
				} catch (Exception e) {
					e.printStackTrace();
					Log.d("Menu FILE_EXISTS", "false");

				}
			}
		};
		// Nothing waits on this thread; handlers run against whatever LICENSE holds at the moment
		// of the tap.
		checkExpThread.start();

		// Copy resources out of Raw and write to SD card
		Thread holesThread = new Thread() {
			@Override
			public void run() {
				// The videos are copied before any point file is loaded, because both steps run in
				// order on this one thread.
				try {
					// A failed copy is only printed, so the points still load
					try {
						checkAndCopyResources();
					} catch (IOException e) {
						e.printStackTrace();
					}
					// reads the numbered pointsX files stored in raw
					for (int i = 1; i < 5; i++) {
						// getIdentifier returns 0 when no raw resource has that name, which is
						// what the check below tests.
						int rId = getResources().getIdentifier(String.format("points%d", i),
								"raw", getPackageName());
						if (rId == 0) {
							// File does not exist
							return;
						}

						Log.d(TAG, "Loading point file " + i);
						// Each point file's resource id is handed to HoleManager together with
						// this activity as the context.
						HoleManager.loadHoles(MenuActivity.this, rId);
					}
				} catch (IOException e) {
					// An IOException from HoleManager ends the loop, so the remaining point files
					// are skipped.
					e.printStackTrace();
				}
			}
		};
		holesThread.start();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clear preferences
		SharedPreferences prefs = getSharedPreferences(PREFS, MODE_PRIVATE);
		// commit writes synchronously, so the course falls back to the default of 1 the next time
		// this activity is created, unless it is set again first.
		prefs.edit()
				.remove("pref_course")
				.commit();
		ScoringActivity.erasePreferences(this);

	}

	private Drawable buildStateDrawableFromResource(int drawableRes) {
		StateListDrawable result = new StateListDrawable();
		BitmapDrawable bmd = (BitmapDrawable)getResources().getDrawable(drawableRes);
		Bitmap bm = bmd.getBitmap();
		Drawable blued = tintBitmap(bm, 0xffb2e2ff, 0xff65c5ff);
		result.addState(new int[]{android.R.attr.state_selected}, blued);
		result.addState(new int[]{android.R.attr.state_focused}, blued);
		result.addState(new int[]{android.R.attr.state_pressed}, blued);
		result.addState(new int[]{}, tintBitmap(bm, 0xffdddddd));
		return result;
	}

	public Drawable tintBitmap(Bitmap bm, int color) {
		return tintBitmap(getResources(), bm, color);
	}

	public static Drawable tintBitmap(Resources res, Bitmap bm, int color) {
		// The one-colour overload uses a fixed start colour, so the given colour becomes the outer
		// end of the gradient.
		return tintBitmap(res, bm, 0xffdddddd, color);
	}

	public Drawable tintBitmap(Bitmap bm, int color1, int color2) {
		return tintBitmap(getResources(), bm, color1, color2);
	}

	/**
	 * Copies the bitmap into a new ARGB_8888 bitmap, then fills its bounds with a radial gradient
	 * in SRC_ATOP mode. That paints colour only where the source has alpha, so transparent areas
	 * stay transparent. The gradient is centred on the top-left corner with a radius equal to the
	 * height: for a 100x100 image, pixel (0,0) gets color1, (50,0) gets the midpoint and (100,0)
	 * gets color2, and CLAMP keeps color2 beyond that radius.
	 */
	public static Drawable tintBitmap(Resources res, Bitmap bm, int color1, int color2) {
		Bitmap result = Bitmap.createBitmap(bm.getWidth(), bm.getHeight(), Bitmap.Config.ARGB_8888);
		Rect r = new Rect(0, 0, bm.getWidth(), bm.getHeight());
		Canvas c = new Canvas(result);
		Paint paint = new Paint();
		c.drawBitmap(bm, r, r, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
		RadialGradient grad = new RadialGradient(0,0, bm.getHeight(),color1,color2, Shader.TileMode.CLAMP);
		paint.setShader(grad);
		paint.setDither(true);
		c.drawRect(r, paint);
		return new BitmapDrawable(res, result);
	}

	private Drawable brightenDrawable(int drawableResource) {
		BitmapDrawable bmd = (BitmapDrawable)getResources().getDrawable(drawableResource);
		Bitmap bm = bmd.getBitmap();
		Bitmap result = Bitmap.createBitmap(bm.getWidth(), bm.getHeight(), Bitmap.Config.ARGB_8888);
		Rect r = new Rect(0, 0, bm.getWidth(), bm.getHeight());
		Canvas c = new Canvas(result);
		Paint paint = new Paint();
		c.drawBitmap(bm, r, r, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
		paint.setColor(0xffdddddd);
		c.drawRect(r, paint);
		return new BitmapDrawable(getResources(), result);
	}

	/**
	 * Builds the path string only and creates no directory. For this package it yields <external
	 * root>/Android/data/com.torrivik.pinehills/files/, with a trailing slash.
	 */
	public static final String getExternalPath(Context c) {
		return Environment.getExternalStorageDirectory().getAbsolutePath() +
						"/Android/data/" +
						c.getPackageName() +
						"/files/";
	}

	/**
	 * Check if movies have been copied to external memory.  If not then do so.
	 * @throws IOException 
	 */
	private void checkAndCopyResources() throws IOException {
		Log.d(TAG, "Checking if movies have been copied");

		String state = Environment.getExternalStorageState();
		// The default of -1 means no copy has been recorded yet, so it differs from any version
		// parsed below.
		int currentVersion = getSharedPreferences(PREFS, MODE_PRIVATE).getInt(PREF_VIDEO_VERSION, -1);
		int videoVersion = 0;
		try {
			// If video_version is not a number, the version stays 0 and is compared and stored as
			// 0.
			videoVersion = Integer.parseInt(getString(R.string.video_version));
		}
		catch (NumberFormatException nfe) {
			// Ignore
		}
		Log.d(TAG, String.format("Video: Installed version %d Package version %d", currentVersion, videoVersion));

		// When storage is not mounted, nothing is copied and no version is stored, so the check
		// runs again on the next launch.
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			String EXTERNAL_FILES_PATH = getExternalPath(this);

			File appPath = new File(EXTERNAL_FILES_PATH);
			Log.d(TAG, "Path points to: " + appPath.getPath());
			Log.d(TAG, "Good for writing: " + appPath.canWrite());

			// A directory that does not exist yet reports canWrite false, which forces the first
			// copy. Otherwise a version change triggers it: installed 3 against package 4 copies
			// everything again.
			if (!appPath.canWrite() || videoVersion != currentVersion) {
				copyingFiles = true;
				appPath.mkdirs();

				// Buffer for reading bytes in and writing them out to the destination
				byte[] data = new byte[4096];
				InputStream is;
				String output, curFile;
				int rId, c, course, i;
				FileOutputStream fos;

				// Now copy files
				int courseEnd = 4;
				// Tries up to 4 courses of 18 holes each, 72 names in all. %02d pads the hole
				// number, so hole 7 of course 2 is read from hole07_2 and written to hole07_2.mp4.
				for (course = 1; course <= courseEnd; course++) {
					for (i = 1; i <= 18; i++) {
						curFile = String.format("hole%02d_%d", i, course);
						rId = getResources().getIdentifier(curFile, "raw", getPackageName());
						// A missing raw resource is skipped and the loop moves to the next hole,
						// so partial courses copy only the files that exist.
						if (rId == 0) {
							// File does not exist
							// Possible this is a placeholder course. For now ignore
							copyingFiles = false;
							continue;
						}
						output = appPath.getAbsolutePath() + File.separator + curFile + ".mp4";
						Log.d(TAG, "Reading in: " + String.format("%s (%d)", curFile, rId) + " Writing out: " + output);

						// Open output stream first, so a failed open leaves no input open
						fos = new FileOutputStream(output);
						is = getResources().openRawResource(rId);
						// The finally block closes both streams even when a read or write throws.
						// The exception then propagates, skipping the version update, so the copy
						// is retried on the next launch.
						try {
							while ((c = is.read(data, 0, 4096)) != -1) { // Read bytes from stream
								fos.write(data, 0, c); // And write out
							}
						} finally {
							is.close();
							fos.close();
						}
					} // loop holes
				} // loop courses

				// Update version
				getSharedPreferences(PREFS, MODE_PRIVATE)
					.edit()
					.putInt(PREF_VIDEO_VERSION, videoVersion)
					.commit();
			} // if need to write files
		} // if external mounted
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig){
		super.onConfigurationChanged(newConfig);
	}

	public void onTeeTimes(View v) {
// On a valid license, the course number picks a tee time page; course numbers other than 1 and 2
// do nothing.
if (LICENSE == "Valid") {


	if (mCourseNumber == 1) {
		String page = getResources().getString(R.string.teetimes_url_1);
		// An empty URL resource means there is no booking page, so the handler dials the tee time
		// phone shared by both courses, with a toast if no app can handle tel URIs.
		if ("".equals(page)) {
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("tel: %s", getResources()
					.getString(R.string.tee_time_phone))));
			try {
				startActivity(i);
			} catch (ActivityNotFoundException anfe) {
				Toast.makeText(this, "Sorry no phone application found.", Toast.LENGTH_SHORT).show();
			}
		} else {
			Intent i = new Intent(this, JumbaBrowserActivity.class);
			i.putExtra("jpath", page);
			startActivity(i);
		}
	}
	if (mCourseNumber == 2) {
		String page = getResources().getString(R.string.teetimes_url_2);
		if ("".equals(page)) {
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("tel: %s", getResources()
					.getString(R.string.tee_time_phone))));
			try {
				startActivity(i);
			} catch (ActivityNotFoundException anfe) {
				Toast.makeText(this, "Sorry no phone application found.", Toast.LENGTH_SHORT).show();
			}
		} else {
			Intent i = new Intent(this, JumbaBrowserActivity.class);
			i.putExtra("jpath", page);
			startActivity(i);
		}
	}
}
else {
	Toast.makeText(getApplicationContext(),"License Expired.  Please contact the course for details.", 5000).show();
}

	}

	public void onHandicap(View v) {
		if (LICENSE == "Valid") {

		// Uses one fixed address for every course, so the course number is not consulted.
		String page = "http://golfapp.example/ghin";
		Intent i = new Intent(this, JumbaBrowserActivity.class);
		i.putExtra("jpath", page);
		startActivity(i);
	}
		else {
			Toast.makeText(getApplicationContext(),"License Expired.  Please contact the course for details.", 5000).show();
		}

	}

	public void onContest(View v) {
		if (LICENSE == "Valid") {


		String page = getResources().getString(R.string.contest_url);
		// With no contest page configured, a toast is shown and the contact screen opens.
		// onContactUs makes its own license check, and that check passes here.
		if ("".equals(page)) {
			Toast.makeText(this, R.string.tee_time_phone_toast, Toast.LENGTH_LONG).show();
			onContactUs(null);
		} else {
			// A configured contest page opens in an external viewer through ACTION_VIEW, not in
			// the in-app browser.
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(page));
			startActivity(i);
		}
	}
		else {
			Toast.makeText(getApplicationContext(),"License Expired.  Please contact the course for details.", 5000).show();
		}

	}

		public void onYardageGuide(View v) {
			Log.i(TAG, "Yardage Guide button pressed. Checking location permission.");
			// Granted permission goes straight to launchGuide. Otherwise the system is asked, and
			// the answer arrives later in onRequestPermissionsResult.
			if (ActivityCompat.checkSelfPermission(this,
					Manifest.permission.ACCESS_FINE_LOCATION)
					!= PackageManager.PERMISSION_GRANTED) {
				// Permission is not granted
				requestLocationPermission();
			} else {
				// Permission has already been granted
				Log.i(TAG, "Location permission has already been granted. Displaying camera preview.");
				launchGuide();
			}
	}

	private void launchGuide() {
		// The license check lives here rather than in onYardageGuide, so both the already-granted
		// path and the newly-granted path pass through it.
		if (LICENSE == "Valid") {
		Intent i = new Intent(this, YardageGuideActivity.class);
		startActivity(i);
	}
		else {
			Toast.makeText(getApplicationContext(),"License Expired.  Please contact the course for details.", 5000).show();
		}

	}

	public void onLocation(View v) {
		// Unlike most menu handlers, this one opens the map without checking LICENSE.
		if (mCourseNumber == 1)
		{
			try {
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.google_maps_locate_query_1)));
				startActivity(i);
			} catch (ActivityNotFoundException anfe) {
				Toast.makeText(this, "Sorry no mapping application found.", Toast.LENGTH_SHORT).show();
			}
		}
		if (mCourseNumber == 2)
		{
			try {
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.google_maps_locate_query_2)));
				startActivity(i);
			} catch (ActivityNotFoundException anfe) {
				Toast.makeText(this, "Sorry no mapping application found.", Toast.LENGTH_SHORT).show();
			}
		}
	}

	public void onContactUs(View v) {
		if (LICENSE == "Valid") {
		Intent i = new Intent(this, ContactActivity.class);
		startActivity(i);
	}
		else {
			Toast.makeText(getApplicationContext(),"License Expired.  Please contact the course for details.", 5000).show();
		}

	}

	public void onGolfShop(View v) {
		if (LICENSE == "Valid") {
		// Like the events, info and weather handlers below, this one picks a numbered URL resource
		// by course and opens it in the in-app browser through the "jpath" extra.
		if (mCourseNumber == 1) {
			String page = getResources().getString(R.string.promos_url_1);
			Intent i = new Intent(this, JumbaBrowserActivity.class);
			i.putExtra("jpath", page);
			startActivity(i);
		}
		if (mCourseNumber == 2) {
			String page = getResources().getString(R.string.promos_url_2);
			Intent i = new Intent(this, JumbaBrowserActivity.class);
			i.putExtra("jpath", page);
			startActivity(i);
		}
	}
		else {
			Toast.makeText(getApplicationContext(),"License Expired.  Please contact the course for details.", 5000).show();
		}

	}

	public void onFoodAndBev(View v) {
		if (LICENSE == "Valid") {
		if (mCourseNumber ==1) {
			String page = getResources().getString(R.string.menu_url_1);
			Intent i = new Intent(this, JumbaBrowserActivity.class);
			i.putExtra("jpath", page);
			startActivity(i);
		}
		if (mCourseNumber ==2) {
			String page = getResources().getString(R.string.menu_url_2);
			Intent i = new Intent(this, JumbaBrowserActivity.class);
			i.putExtra("jpath", page);
			startActivity(i);
		}
	}
		else {
			Toast.makeText(getApplicationContext(),"License Expired.  Please contact the course for details.", 5000).show();
		}

	}

	public void onPhotos(View v) {
		if (LICENSE == "Valid") {
		if (mCourseNumber ==1) {
			String page = getResources().getString(R.string.photos_url_1);
			Intent i = new Intent(this, JumbaBrowserActivity.class);
			i.putExtra("jpath", page);
			startActivity(i);
		}
		if (mCourseNumber ==2) {
			String page = getResources().getString(R.string.photos_url_2);
			Intent i = new Intent(this, JumbaBrowserActivity.class);
			i.putExtra("jpath", page);
			startActivity(i);
		}
	}
		else {
			Toast.makeText(getApplicationContext(),"License Expired.  Please contact the course for details.", 5000).show();
		}

}

	public void onEvents(View v) {
		if (LICENSE == "Valid") {
		if (mCourseNumber ==1) {
			String page = getResources().getString(R.string.events_url_1);
			Intent i = new Intent(this, JumbaBrowserActivity.class);
			i.putExtra("jpath", page);
			startActivity(i);
		}
		if (mCourseNumber ==2) {
			String page = getResources().getString(R.string.events_url_2);
			Intent i = new Intent(this, JumbaBrowserActivity.class);
			i.putExtra("jpath", page);
			startActivity(i);
		}
	}
		else {
			Toast.makeText(getApplicationContext(),"License Expired.  Please contact the course for details.", 5000).show();
		}

	}

	public void onCourseInfo(View v) {
		if (LICENSE == "Valid") {
		// Unlike ContactActivity's handler of the same name, this opens the course info web page
		// instead of InfoActivity.
		if (mCourseNumber ==1) {
			String page = getResources().getString(R.string.info_url_1);
			Intent i = new Intent(this, JumbaBrowserActivity.class);
			i.putExtra("jpath", page);
			startActivity(i);
		}
		if (mCourseNumber ==2) {
			String page = getResources().getString(R.string.info_url_2);
			Intent i = new Intent(this, JumbaBrowserActivity.class);
			i.putExtra("jpath", page);
			startActivity(i);
		}
	}
		else {
			Toast.makeText(getApplicationContext(),"License Expired.  Please contact the course for details.", 5000).show();
		}

	}

	public void onWeather(View v) {
		if (LICENSE == "Valid") {
		if (mCourseNumber ==1) {
			String page = getResources().getString(R.string.weather_url_1);
			Intent i = new Intent(this, JumbaBrowserActivity.class);
			i.putExtra("jpath", page);
			startActivity(i);
		}
		if (mCourseNumber ==2) {
			String page = getResources().getString(R.string.weather_url_2);
			Intent i = new Intent(this, JumbaBrowserActivity.class);
			i.putExtra("jpath", page);
			startActivity(i);
		}
	}
		else {
			Toast.makeText(getApplicationContext(),"License Expired.  Please contact the course for details.", 5000).show();
		}

	}

	public void onScoring(View v) {
		if (LICENSE == "Valid") {
		Intent i = new Intent(this, ScoringActivity.class);
		startActivity(i);
	}
		else {
			Toast.makeText(getApplicationContext(),"License Expired.  Please contact the course for details.", 5000).show();
		}

	}

	public void onSelectCourse(View v) {

		if (LICENSE == "Valid") {
			Intent i = new Intent(this, SelectCourseActivity.class);
			startActivity(i);
			// Finishing takes the menu off the back stack, so the course selection screen replaces
			// it.
			finish();
		}
			else {
				Toast.makeText(getApplicationContext(), "License Expired.  Please contact the course for details.", 5000).show();
			}


	}

	/**
	 * Request code sent with the location permission request and matched in
	 * onRequestPermissionsResult to recognise its answer.
	 */
	private static final int REQUEST_LOCATION = 0;

	/**
	 * Requests the {@link android.Manifest.permission#ACCESS_FINE_LOCATION}
	 * permission.
	 */
	private void requestLocationPermission() {
		// Permission has not been granted and must be requested.
		Log.i(TAG, "Location permission has NOT been granted. Requesting permission.");

		// When a rationale should be shown, it is only logged and the permission
		// is requested the same way.
		if (ActivityCompat.shouldShowRequestPermissionRationale(this,
				Manifest.permission.ACCESS_FINE_LOCATION)) {

			Log.i(TAG, "Displaying location permission rationale to provide additional context.");

			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission
					.ACCESS_FINE_LOCATION}, REQUEST_LOCATION);

		} else {

			// Location permission has not been granted yet. Request it directly.
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission
					.ACCESS_FINE_LOCATION}, REQUEST_LOCATION);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
										   @NonNull int[] grantResults) {
		// Answers to any other request code are passed on to the superclass.
		if (requestCode == REQUEST_LOCATION) {
			Log.i(TAG, "Received response for Location permissions request.");
			// Check if the only required permission has been granted
			if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				// Location permission has been granted, the guide can be launched
				Log.i(TAG, "Location permission has now been granted. Showing preview.");
				launchGuide();
			} else {
				// A denial is only logged; the guide does not open, and the next tap runs the
				// permission check again.
				Log.i(TAG, "Storage permission was NOT granted.");
			}

		} else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

}
