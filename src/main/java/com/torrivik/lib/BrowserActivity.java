/*
 * Runs only the base activity setup, with no layout or content of its own.
 */
package com.torrivik.lib;

import android.app.Activity;
import android.os.Bundle;

public class BrowserActivity extends Activity {
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }
}
