/*
 * Lets the user pick a course: the tapped button's tag becomes the course number, saved under
 * pref_course in MenuActivity's preferences, then the menu opens and this screen closes.
 */
package com.torrivik.pinehills;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class SelectCourseActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_course);
	}

	// Each course button carries its course number as its tag
	public void onCourse(View v) {
		// A tag that is not a numeric String makes the cast or parseInt throw, and nothing is
		// saved.
		getSharedPreferences(MenuActivity.PREFS, MODE_PRIVATE).edit()
				.putInt("pref_course", Integer.parseInt((String) v.getTag()))
				.commit();
		startActivity(new Intent(this, MenuActivity.class));
		finish();
	}
}
