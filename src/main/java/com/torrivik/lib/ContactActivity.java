/*
 * Shows a contact screen whose optional frames depend on whether matching string resources are
 * empty. Each button tap becomes an intent for mail, dialing, a web page, maps or the course info
 * screen. onCreate must run first, because it sets the layout whose frames it then hides or
 * reveals. Handlers read their targets from resources at tap time.
 */
package com.torrivik.lib;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

public class ContactActivity extends Activity {
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);
        
        
        if ("".equals(getString(R.string.contact_email)))
        {
            // INVISIBLE keeps the frame's space in the layout, so the other frames do not shift
            // when no email address is set.
            findViewById(R.id.email_frame).setVisibility(View.INVISIBLE);        	
        }
        if (!"".equals(getString(R.string.facebook_url)))
        {
        	View facebookFrame = findViewById(R.id.facebook_frame);
        	facebookFrame.setVisibility(View.VISIBLE);
        }
        
        if (!"".equals(getString(R.string.twitter_url)))
        {
        	View twiterFrame = findViewById(R.id.twitter_frame);
        	twiterFrame.setVisibility(View.VISIBLE);        	
        }
        
    }
	

	public void onEmail(View v)
	{
	    Intent i = new Intent(Intent.ACTION_SEND);
	    i.setType("text/plain");
	    // EXTRA_EMAIL takes an array of recipients, so the single configured address is wrapped in
	    // a one-element array.
	    i.putExtra(Intent.EXTRA_EMAIL, new String[]{
	    		getResources().getString(R.string.contact_email)
	    	});
	    startActivity(i);
	}
	
	public void onPhone(View v)
	{		
	    Intent i = new Intent(Intent.ACTION_VIEW, 
        		Uri.parse(String.format("tel: %s", getResources().getString(R.string.contact_phone))));
        startActivity(i);		
	}
	
	public void onWebsite(View v)
	{		
	    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.contact_website)));
	    startActivity(i);		
	}
	
	public void onLocation(View v)
	{
		try {
		    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.google_maps_locate_query)));
		    startActivity(i);
		} catch (ActivityNotFoundException e) {
			// Without this catch, a device with no app for the maps query would crash on this tap;
			// the toast reports it instead.
			Toast.makeText(this, "Sorry no mapping application found.", Toast.LENGTH_SHORT).show();
		}
	}
	
	// Click on the twitter icon
	public void onTwitter(View v)
	{
	    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.twitter_url)));
	    startActivity(i);
	}

	// Click on the facebook icon
	public void onFacebook(View v)
	{
	    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.facebook_url)));
	    startActivity(i);
	}
    
    public void onCourseInfo(View v)
    {
    	Intent i = new Intent(this, InfoActivity.class);
    	startActivity(i);
    }
    
    public void onHome(View v)
    {
    	// Finishing returns to whichever activity started this one rather than opening a new menu.
    	finish();
    }
}
