/*
 * Inflates a fixed course-information layout; its only behaviour is onHome, a click handler that
 * closes the screen with finish().
 */
package com.torrivik.lib;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

/**
 * Shows the course name and description.
 */
public class InfoActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info);
	}

	public void onHome(View v) {
		finish();
	}
}
