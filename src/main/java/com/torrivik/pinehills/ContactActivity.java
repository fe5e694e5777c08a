/*
 * Shows the contact screen for the course number stored under "pref_course" in the MenuActivity
 * preferences, defaulting to 1 when none is stored. onCreate reads that number once and picks the
 * logo, and each handler except onCourseInfo and onHome branches on it to choose a numbered string
 * resource. Web pages open in JumbaBrowserActivity with the address in the "jpath" extra, while
 * phone and map links are sent as ACTION_VIEW intents to whatever app handles them. A stored value
 * other than 1 or 2 leaves the logo unchanged and makes those branching handlers do nothing.
 */
package com.torrivik.pinehills;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.torrivik.lib.InfoActivity;

public class ContactActivity extends Activity {

    /**
     * Set once in onCreate and read by every course-specific handler; only the values 1 and 2 have
     * branches.
     */
    private int mCourseNumber;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_contact);
        // Current course number
        mCourseNumber = getSharedPreferences(MenuActivity.PREFS, MODE_PRIVATE).getInt(
                "pref_course", 1);
        // Each supported course swaps in its own logo; for any other number the logo view keeps
        // its layout image.
        if (mCourseNumber == 1) {
            ImageView logo = (ImageView) findViewById(R.id.logo);
            logo.setImageResource(R.drawable.logo_1);
        }
        if (mCourseNumber == 2) {
            ImageView logo = (ImageView) findViewById(R.id.logo);
            logo.setImageResource(R.drawable.logo_2);
        }
    }

    /**
     * Opens the course directory page in the in-app browser rather than starting an email app.
     */
    public void onEmail(View v) {
        if (mCourseNumber == 1) {
            String page = getResources().getString(R.string.directory_url_1);
            Intent i = new Intent(this, JumbaBrowserActivity.class);
            i.putExtra("jpath", page);
            startActivity(i);
        }
        if (mCourseNumber == 2) {
            String page = getResources().getString(R.string.directory_url_2);
            Intent i = new Intent(this, JumbaBrowserActivity.class);
            i.putExtra("jpath", page);
            startActivity(i);
        }
    }

    public void onPhone(View v) {
        if (mCourseNumber == 1) {
            // Formats the course phone string into a tel URI, so a stored 555-0100 becomes "tel:
            // 555-0100", and asks the system to view it.
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("tel: %s", getResources()
                    .getString(R.string.contact_phone_1))));
            startActivity(i);
        }
        if (mCourseNumber == 2) {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("tel: %s", getResources()
                    .getString(R.string.contact_phone_2))));
            startActivity(i);
        }
    }

    public void onWebsite(View v) {
        if (mCourseNumber == 1) {
            String page = getResources().getString(R.string.website_url_1);
            Intent i = new Intent(this, JumbaBrowserActivity.class);
            i.putExtra("jpath", page);
            startActivity(i);
        }
        if (mCourseNumber == 2) {
            String page = getResources().getString(R.string.website_url_2);
            Intent i = new Intent(this, JumbaBrowserActivity.class);
            i.putExtra("jpath", page);
            startActivity(i);
        }
    }

    public void onLocation(View v) {
        if (mCourseNumber == 1) {
            // A device with no app for the map URI makes startActivity throw
            // ActivityNotFoundException, which is caught here and shown as a short toast.
            try {
                // The string resource holds the complete URI to view, not just an address.
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.google_maps_locate_query_1)));
                startActivity(i);
            }
            catch (ActivityNotFoundException anfe) {
                Toast.makeText(this, "Sorry no mapping application found.", Toast.LENGTH_SHORT).show();
            }
        }
        if (mCourseNumber == 2) {
            try {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.google_maps_locate_query_2)));
                startActivity(i);
            }
            catch (ActivityNotFoundException anfe) {
                Toast.makeText(this, "Sorry no mapping application found.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Same pattern as onWebsite: the course picks the address, and the in-app browser receives it
     * through the "jpath" extra.
     */
    public void onTwitter(View v) {
        if (mCourseNumber == 1) {
            String page = getResources().getString(R.string.twitter_url_1);
            Intent i = new Intent(this, JumbaBrowserActivity.class);
            i.putExtra("jpath", page);
            startActivity(i);
        }
        if (mCourseNumber == 2) {
            String page = getResources().getString(R.string.twitter_url_2);
            Intent i = new Intent(this, JumbaBrowserActivity.class);
            i.putExtra("jpath", page);
            startActivity(i);
        }
    }

    public void onFacebook(View v) {
        if (mCourseNumber == 1) {
            String page = getResources().getString(R.string.facebook_url_1);
            Intent i = new Intent(this, JumbaBrowserActivity.class);
            i.putExtra("jpath", page);
            startActivity(i);
        }
        if (mCourseNumber == 2) {
            String page = getResources().getString(R.string.facebook_url_2);
            Intent i = new Intent(this, JumbaBrowserActivity.class);
            i.putExtra("jpath", page);
            startActivity(i);
        }
    }

    /**
     * Ignores the course number and always opens the shared library's InfoActivity.
     */
    public void onCourseInfo(View v) {
        Intent i = new Intent(this, InfoActivity.class);
        startActivity(i);
    }

    public void onHome(View v) {
        // Closing this activity returns the user to the previous screen on the back stack.
        finish();
    }
}
