/*
 * Shows a screen whose WebView loads the page named by the photos_url string resource as soon as
 * the activity is created.
 */
package com.torrivik.lib;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * Shows the course's photo page.
 */
public class GalleryActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gallery);
		((WebView) findViewById(R.id.webview)).loadUrl(getString(R.string.photos_url));
	}
}
