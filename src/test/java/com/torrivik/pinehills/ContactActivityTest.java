/*
 * Checks the contact screen and the in-app browser. For each course number, the course is first
 * stored in the menu preferences and then a fresh ContactActivity is built. Its logo and every
 * button are expected to use that course's resources.
 */
package com.torrivik.pinehills;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ImageView;

import com.torrivik.lib.InfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.torrivik.Screens.assertBrowses;
import static com.torrivik.Screens.assertStarts;
import static com.torrivik.Screens.assertViews;
import static com.torrivik.Screens.tap;
import static com.torrivik.Screens.tapAndNext;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ContactActivityTest {
    @Test
    public void contactScreenServesTheChosenCourse() {
        // One row per course, indexed by number - 1. The columns are the logo, then the targets of
        // Email, Website, Twitter, Facebook, Phone and Location, in that order.
        int[][] course = {
                {R.drawable.logo_1, R.string.directory_url_1, R.string.website_url_1, R.string.twitter_url_1,
                        R.string.facebook_url_1, R.string.contact_phone_1, R.string.google_maps_locate_query_1},
                {R.drawable.logo_2, R.string.directory_url_2, R.string.website_url_2, R.string.twitter_url_2,
                        R.string.facebook_url_2, R.string.contact_phone_2, R.string.google_maps_locate_query_2}};
        for (int number = 1; number <= 2; number++) {
            int[] c = course[number - 1];
            MenuActivityTest.chooseCourse(number);
            ContactActivity contact = Robolectric.buildActivity(ContactActivity.class).setup().get();
            ImageView logo = (ImageView) contact.findViewById(R.id.logo);
            assertEquals(c[0], shadowOf(logo.getDrawable()).getCreatedFromResId());
            // The Email button leads to the directory page, not to a mail address.
            assertBrowses(contact, R.string.email, c[1]);
            assertBrowses(contact, R.string.website, c[2]);
            assertBrowses(contact, R.string.twitter, c[3]);
            assertBrowses(contact, R.string.facebook, c[4]);
            // The phone number is prefixed with "tel: ", space included.
            assertViews(contact, R.string.phone, "tel: " + contact.getString(c[5]));
            assertViews(contact, R.string.location, contact.getString(c[6]));
            // Course Info opens InfoActivity, and Back only finishes the contact screen.
            assertStarts(InfoActivity.class, tapAndNext(contact, R.string.course_info));
            tap(contact, R.string.back);
            assertTrue(contact.isFinishing());
        }
    }

    @Test
    public void browserShowsTheGivenPage() {
        // The page to show travels in the "jpath" extra, and the web view must load it unchanged.
        Intent page = new Intent().putExtra("jpath", "http://www.pinehills.example/north/menu");
        JumbaBrowserActivity browser = Robolectric.buildActivity(JumbaBrowserActivity.class, page).setup().get();
        WebView webView = (WebView) browser.findViewById(R.id.webview);
        assertEquals("http://www.pinehills.example/north/menu", shadowOf(webView).getLastLoadedUrl());
    }
}
