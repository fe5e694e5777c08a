/*
 * Drives the main menu. On creation a background thread first copies hole videos from raw
 * resources to external storage when the saved version is stale. It then loads the points file and
 * up to three more pointN files through HoleManager. Shared preferences under PREFS keep the
 * installed video version across runs, and onDestroy clears the chosen course and scoring
 * preferences. Button handlers open other screens or fire view intents built from resource
 * strings.
 */
package com.torrivik.lib;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TabWidget;
import android.widget.Toast;

import com.torrivik.lib.helpers.HoleManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class MenuActivity extends Activity 
{
    /**
     * Name of the preferences file holding the video version and the selected course; it also
     * serves as the log tag when point files load.
     */
    public static final String PREFS = "MenuActivity";
	/**
	 * Key for the version of the last completed video copy, compared with the video_version
	 * resource to decide whether to copy again.
	 */
	private static final String PREF_VIDEO_VERSION = "video_version";
	
	private boolean copyingFiles = false;
	private TabWidget mTabWidget; 
	private static final String TAG = "MenuActivity";
	private Handler mUIHandler = new Handler(); 
	private String mTeeTimePage;

    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_menu);
        
        if (!"".equals(getString(R.string.contest_url)))
        {
            findViewById(R.id.contest_frame).setVisibility(View.VISIBLE);                	
        }
        
        
        // Copying and parsing run off the UI thread so the menu appears without waiting; onCreate
        // neither joins nor tracks this thread.
        Thread myThread = new Thread()
        {
			@Override
			public void run()
			{
				try {
                    // A failed copy is only printed, so the points still load; its version stays
                    // unsaved, so the copy runs again next time.
                    try {
                        checkAndCopyResources();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
					HoleManager.loadHoles(MenuActivity.this, R.raw.points);
					// Extra files are probed as point2, point3, point4 in order, and the first
					// missing one ends the search. For example, if only point2 and point3 exist,
					// three files load including points.
					for (int i = 2; i < 5; i++)
					{
						int rId = getResources().getIdentifier(String.format("point%d", i), "raw", getPackageName());

						if (rId == 0)
						{
							break;
						}
						
						Log.d(PREFS, "Loading point file " + i);
						HoleManager.loadHoles(MenuActivity.this, rId);
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}        	
        };
        myThread.start();
    }    

	@Override
	protected void onStart() 
	{
		super.onStart();	
	}


	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Removing the stored course means the next menu start begins with none chosen; commit
		// writes before the activity goes away.
		SharedPreferences settings = this.getSharedPreferences(PREFS, Activity.MODE_PRIVATE);
		settings.edit().remove("pref_course").commit();

		ScoringActivity.erasePreferences(this);		
	}		
	
	
	private Drawable buildStateDrawableFromResource(int drawableRes)
	{
		// States match in the order they are added, and the empty set matches everything, so it
		// must come last or it would hide the highlighted variants.
		StateListDrawable result = new StateListDrawable();
		BitmapDrawable bmd = (BitmapDrawable)getResources().getDrawable(drawableRes);
		Bitmap bm = bmd.getBitmap();
		Drawable blued = tintBitmap(bm, 0xffb2e2ff, 0xff65c5ff); 
		result.addState(new int[] { android.R.attr.state_selected }, blued);
		result.addState(new int[] { android.R.attr.state_focused }, blued);
		result.addState(new int[] { android.R.attr.state_pressed }, blued);
		result.addState(new int [] { }, tintBitmap(bm, 0xffdddddd));
		
		return result;
	}
	
	public Drawable tintBitmap(Bitmap bm, int color)
	{
		return tintBitmap(this.getResources(), bm, color);
	}
	
	/**
	 * Fixes the gradient's start colour and uses color as its end colour, so a one-colour tint is
	 * still a gradient.
	 */
	public static Drawable tintBitmap(Resources res, Bitmap bm, int color)
	{
		return tintBitmap(res, bm, 0xffdddddd, color);
	}
	
	public Drawable tintBitmap(Bitmap bm, int color1, int color2)
	{
		return tintBitmap(this.getResources(), bm, color1, color2);
	}
	
	/**
	 * Returns a copy of bm whose visible pixels are repainted with a radial gradient while shape
	 * and alpha are kept. The gradient is centred at the top-left corner, with a radius equal to
	 * the height, and is clamped beyond that. For a 100 by 50 bitmap, the corner gets color1 and
	 * every pixel 50 or more away gets color2.
	 */
	public static Drawable tintBitmap(Resources res, Bitmap bm, int color1, int color2)
	{
		Bitmap result = Bitmap.createBitmap(bm.getWidth(), bm.getHeight(), Bitmap.Config.ARGB_8888);
		Rect r = new Rect(0, 0, bm.getWidth(), bm.getHeight());
		Canvas c = new Canvas(result);

		Paint paint = new Paint();
		c.drawBitmap(bm, r, r, paint);
		// The bitmap was drawn before this mode was set, so that draw was a plain copy; SRC_ATOP
		// then paints only where copied pixels exist, weighted by their alpha.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
		RadialGradient grad = new RadialGradient(0, 0, bm.getHeight(), color1, color2, Shader.TileMode.CLAMP);
		paint.setShader(grad);
		paint.setDither(true);
		c.drawRect(r, paint);
		
		return new BitmapDrawable(res, result);		
	}	

	/**
	 * Uses the same shape-keeping technique as tintBitmap, but with one solid colour, so every
	 * visible pixel takes that colour at its own alpha.
	 */
	private Drawable brightenDrawable(int drawableResource)
	{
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
	 * Only builds the string, ending in a slash, and creates no folder; for package p the result
	 * is root/Android/data/p/files/.
	 */
	public static final String getExternalPath(Context c)
	{
		return Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/Android/data/" + c.getPackageName() + "/files/";
	}
	
	/**
	 * Copies raw resources hole01 to hole18 into holeNN.mp4 files when storage is mounted and
	 * either the folder is not writable or the saved version differs. Holes with no resource are
	 * skipped. If storage is unmounted nothing is copied or saved, so the check repeats on the
	 * next launch.
	 */
	private void checkAndCopyResources() throws IOException
	{
		Log.d(TAG, "Checking if movies have been copied");
		
		String state = Environment.getExternalStorageState();
		// The default of -1 means a first install never matches a packaged version of 0 or more,
		// and a video_version that is not a number counts as 0.
		int currentVersion = getSharedPreferences(PREFS, MODE_PRIVATE).getInt(PREF_VIDEO_VERSION, -1);
		int videoVersion = 0;
		try 
		{
			videoVersion = Integer.parseInt(getString(R.string.video_version));
		}
		catch (NumberFormatException e)
		{ }
		

		Log.d(TAG, String.format("Video: Installed version %d Package version %d", currentVersion, videoVersion));
		if (Environment.MEDIA_MOUNTED.equals(state)) 
		{
			String EXTERNAL_FILES_PATH = getExternalPath(this);
	
			File appPath = new File(EXTERNAL_FILES_PATH);
			Log.d(TAG, "Path points to: " + appPath.getPath());
			Log.d(TAG, "Good for writing: " + appPath.canWrite());
			// canWrite is false while the folder does not yet exist, so a missing folder also
			// forces a copy.
			if (!appPath.canWrite() || videoVersion != currentVersion)
			{		
				copyingFiles = true;
				
				// appPath.mkdirs() creates the directory tree as well if needed
				appPath.mkdirs();
				
				int read = 0;
				byte[] data = new byte[4096];
				for (int i = 1; i <= 18; i++)
				{
					// %02d pads the index, so hole 7 becomes hole07, which matches the resource
					// name and gives the output file hole07.mp4.
					String curFile = String.format("hole%02d", i);
					int rId = getResources().getIdentifier(curFile, "raw", getPackageName());
					if (rId != 0)
					{
						String output = appPath.getAbsolutePath() + File.separator + curFile + ".mp4";
						Log.d(TAG, "Reading in: " + String.format("%s (%d)", curFile, rId) + " Writing out: " + output);

						FileOutputStream fos = new FileOutputStream(output);
						InputStream fis = getResources().openRawResource(rId);
						// Streams 4096-byte chunks until read returns -1, writing only the bytes
						// actually read in each pass; both streams close even when a write fails.
						try
						{
							while((read = fis.read(data, 0, data.length)) != -1)
							{
								fos.write(data, 0, read);
							}
						}
						finally
						{
							fis.close();
							fos.close();
						}
					}
					else
					{
						copyingFiles = false;
					}
				}
				
				// The version is saved only after the whole loop, so an IOException partway
				// through leaves it unsaved and the copy runs again next time.
				getSharedPreferences(PREFS, MODE_PRIVATE).edit().putInt(PREF_VIDEO_VERSION, videoVersion).commit();
			}
		}
	}
	    
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }
    
    
    public void onTeeTimes(View v)
    {
		String page = getResources().getString(R.string.tee_time_webpage);
		
		// With no tee time web page configured, the handler dials the tee time phone number
		// instead.
		if ("".equals(page))
    	{
    		Intent i = new Intent(Intent.ACTION_VIEW, 
            		Uri.parse(String.format("tel: %s", getResources().getString(R.string.tee_time_phone))));
            try {
                startActivity(i);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(this, "Sorry no phone application found.", Toast.LENGTH_SHORT).show();
            }
    	}
    	else
    	{
    	    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(page));
    	    startActivity(i);
    	}
    }

    public void onHandicap(View v)
    {
    	String page = "http://www.course-app.example/ghin";
	    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(page));
	    startActivity(i);
    }    
    
    public void onContest(View v)
    {
		String page = getResources().getString(R.string.contest_url);
		
		if ("".equals(page))
    	{
    		Toast.makeText(this, R.string.tee_time_phone_toast, Toast.LENGTH_LONG).show();
    		// null is passed because onContactUs never reads its view argument.
    		onContactUs(null);
    	}
    	else
    	{
    	    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(page));
    	    startActivity(i);
    	}
    }
    
    
    public void onYardageGuide(View v)
    {
    	Intent i = new Intent(this, YardageGuideActivity.class);
    	startActivity(i);    	
    }
    
    public void onLocation(View v)
    {
		try {
		    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.google_maps_locate_query)));
		    startActivity(i);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, "Sorry no mapping application found.", Toast.LENGTH_SHORT).show();
		}    	
    }
    
    public void onContactUs(View v)
    {
    	Intent i = new Intent(this, ContactActivity.class);
    	startActivity(i);
    }
    
    public void onGolfShop(View v)
    {
    	
    }
    
    public void onFoodAndBev(View v)
    {
    	
    }
    
    public void onPhotos(View v)
    {
    	Intent i = new Intent(this, GalleryActivity.class);
    	startActivity(i);
    }
    
    public void onEvents(View v)
    {
    	
    }
    
    public void onSelectCourse(View v)
    {
    	
    }
    
    public void onCourseInfo(View v)
    {
    	Intent i = new Intent(this, InfoActivity.class);
    	startActivity(i);
    }
    
    public void onWeather(View v)
    {
    	Intent i = new Intent(this, WeatherActivity.class);
    	startActivity(i);
    }
    
    public void onScoring(View v)
    {
    	Intent i = new Intent(this, ScoringActivity.class);
    	startActivity(i);
    }
}
