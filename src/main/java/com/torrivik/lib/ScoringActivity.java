package com.torrivik.lib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;
import android.widget.ViewSwitcher;

/**
 * A class to display the scoring unit webpages.
 * 
 * This implementation will remember what scoring page a user was last on (quick or tourney).
 * To reopen that page right away, pass in the intent to this activity:
 * intent.putExtra(ScoringActivity.EXTRA_RESUME, true);
 * A warning toast appears when a scoring page is opened without that extra.
 * 
 * This class also sets a web view client and on touch listener to the webview.
 */
public class ScoringActivity extends Activity {
	
	public static final String PREF_IN_QUICK = "com.torrivik.lib.quick";
	public static final String PREF_IN_TOURNEY = "com.torrivik.lib.tourney";
	public static final String PREF_QUICK_URL = "com.torrivik.lib.quickurl";
	public static final String PREF_TOURNEY_URL = "com.torrivik.lib.tourneyurl";
	public static final String EXTRA_RESUME = "com.torrivik.lib.ScoringActivity.resume";
	
	private boolean mInQuick;
	private boolean mInTourny;
	private Bundle mExtras;
	private WebView mWebView;
	private ViewSwitcher mViewSwitcher;
	private SharedPreferences mPrefs;
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scoring);
		mPrefs = getSharedPreferences(MenuActivity.PREFS, MODE_PRIVATE);
		mViewSwitcher = (ViewSwitcher) findViewById(R.id.view_switcher);
		mWebView = (WebView) findViewById(R.id.webview);
		mWebView.setWebViewClient(new BAWebClient());
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.requestFocus(View.FOCUS_DOWN);
		mWebView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				//give the webview focus when it is touched
			    switch (event.getAction()) {
			        case MotionEvent.ACTION_DOWN:
			        case MotionEvent.ACTION_UP:
			        	if (!v.hasFocus()) {
			        		v.requestFocus();
			        	}
			        	break;
			    }
			    return false;
			}
		});
		boolean inQuick = mPrefs.getBoolean(PREF_IN_QUICK, false);
		boolean inTourny = mPrefs.getBoolean(PREF_IN_TOURNEY, false);
		
		mExtras = getIntent().getExtras(); //tells whether to reopen the last scoring page
		if(mExtras != null && mExtras.getBoolean(EXTRA_RESUME, false)) {
			if(inQuick) {
				onQuickScoring(null);
			}
			if(inTourny) {
				onTourneyScoring(null);
			}
		}
	}
	
	public void onTourneyScoring(View v) {
		mViewSwitcher.setDisplayedChild(1);
		mWebView.loadUrl(mPrefs.getString(PREF_TOURNEY_URL, getString(R.string.escoring_url)));
		mInTourny = true;
		if(mExtras == null || !mExtras.getBoolean(EXTRA_RESUME, false)) {
			Toast.makeText(this, R.string.scoring_warning, Toast.LENGTH_LONG).show();
		}
	}
	
	public void onQuickScoring(View v) {
		mViewSwitcher.setDisplayedChild(1);
		mWebView.loadUrl(mPrefs.getString(PREF_QUICK_URL, getString(R.string.scoring_url)));
		mInQuick = true;
		if(mExtras == null || !mExtras.getBoolean(EXTRA_RESUME, false)) {
			Toast.makeText(this, R.string.scoring_warning, Toast.LENGTH_LONG).show();
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		//store the last webpage that the user was on and which scoring mode the used were in
		if(mInQuick) {
			mPrefs.edit().putString(PREF_QUICK_URL, mWebView.getUrl()).putBoolean(PREF_IN_QUICK, mInQuick).putBoolean(PREF_IN_TOURNEY, mInTourny).commit();
		}
		if(mInTourny) {
			mPrefs.edit().putString(PREF_TOURNEY_URL, mWebView.getUrl()).putBoolean(PREF_IN_TOURNEY, mInTourny).putBoolean(PREF_IN_QUICK, mInQuick).commit();
		}
	}
	
	/**
	 * Clears any preference data this activity uses.
	 * Call this method when you want to ensure the next time the user opens scoring it will return them to the defaul value.
	 * 
	 * @param context Context used to reach the preferences.
	 */
	public static void erasePreferences(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(MenuActivity.PREFS, MODE_PRIVATE);
		prefs.edit()
			 .remove(ScoringActivity.PREF_IN_TOURNEY)
			 .remove(ScoringActivity.PREF_IN_QUICK)
			 .remove(ScoringActivity.PREF_TOURNEY_URL)
			 .remove(ScoringActivity.PREF_QUICK_URL)
			 .commit();
	}
	
	/**
	 * Go to the home page.
	 * 
	 * Requires onHome buttons call this OnClick method in the xml layout.
	 */
	public void onHome(View v) {
		finish();		
	}
	
	/**
	 * Go to the yardage guide.
	 * 
	 * Requires yardage guide buttons call this OnClick method in the xml layout.
	 */
	public void onYardageGuide(View v) {
    	Intent i = new Intent(this, YardageGuideActivity.class);
    	startActivity(i);
    	finish();
	}
	
	/**
	 * Open handicap calculator.
	 * 
	 * Requires handicap buttons call this OnClick method in the xml layout.
	 */
	public void onHandicap(View v) {
			String url = "http://www.golfscoring.example" + "/ghin";
    		Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			startActivity(browser);		
	}
	
	/**
	 * A basic web view client.
	 */
	public class BAWebClient extends WebViewClient {
	}
}
