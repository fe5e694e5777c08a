/*
 * Shows a splash screen that opens MenuActivity three seconds after the activity becomes visible,
 * then finishes itself. Stopping before the delay ends cancels the pending launch, and the next
 * onStart schedules a fresh three-second wait.
 */
package com.torrivik.lib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import java.util.Stack;

public class SplashActivity extends Activity {
    public static int pushMessageID = 0;
    public static Stack<String>globalDataString = new Stack<String>() ;
    public static boolean notificationFlag=false;
	private Handler mHandler;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		//open the menu after 3 seconds
		mHandler = new Handler();
		final Activity myActivity = this;
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				Intent i = new Intent(myActivity, MenuActivity.class);
				startActivity(i);
				// Finishing here removes the splash from the back stack, so pressing back in the
				// menu does not return to it.
				finish();
			}
		}, 3000);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		//leaving the splash cancels the pending menu; onStart posts it again
		mHandler.removeCallbacksAndMessages(null);
	}
}
