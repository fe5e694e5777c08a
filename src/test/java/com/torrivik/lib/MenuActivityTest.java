/*
 * Robolectric tests of the library menu and contact screens. Each button is tapped and the intent
 * it starts is checked, either as an ACTION_VIEW with a given URI or as a named activity. Other
 * tests check that starting the menu copies a bundled flyover video to external storage once per
 * video version and loads course points into HoleManager, and that destroying the menu removes the
 * stored course and quick scoring page. With activity checking on, a map intent nothing can handle
 * must give a toast instead.
 */
package com.torrivik.lib;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Environment;
import android.view.View;

import com.torrivik.lib.helpers.HoleManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import static com.torrivik.Screens.assertStarts;
import static com.torrivik.Screens.awaitCourse;
import static com.torrivik.Screens.assertViews;
import static com.torrivik.Screens.tap;
import static com.torrivik.Screens.tapAndNext;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MenuActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void menuButtonsOpenTheirScreensAndPages() {
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        assertViews(menu, R.string.tee_times, app.getString(R.string.tee_time_webpage));
        assertViews(menu, R.string.handicap, "http://www.course-app.example/ghin");
        // The contest button sits inside this frame, and visibleButtons skips hidden subtrees, so
        // the frame must be visible for the next tap to find it.
        assertEquals(View.VISIBLE, menu.findViewById(R.id.contest_frame).getVisibility());
        assertViews(menu, R.string.contest, app.getString(R.string.contest_url));
        assertViews(menu, R.string.location, app.getString(R.string.google_maps_locate_query));
        assertStarts(YardageGuideActivity.class, tapAndNext(menu, R.string.yardage_guide));
        assertStarts(ContactActivity.class, tapAndNext(menu, R.string.contact_us));
        assertStarts(GalleryActivity.class, tapAndNext(menu, R.string.photos));
        assertStarts(InfoActivity.class, tapAndNext(menu, R.string.course_info));
        assertStarts(WeatherActivity.class, tapAndNext(menu, R.string.weather));
        assertStarts(ScoringActivity.class, tapAndNext(menu, R.string.scoring));
        // Select course records no started activity here, so the next started intent is null.
        assertNull(tapAndNext(menu, R.string.select_course));

        // checkActivities(true) makes startActivity throw ActivityNotFoundException when no
        // installed app resolves the intent; the menu must answer with its toast and no intent is
        // recorded.
        shadowOf(app).checkActivities(true);
        assertNull(tapAndNext(menu, R.string.location));
        assertEquals("Sorry no mapping application found.", ShadowToast.getTextOfLatestToast());
    }

    /** The library menu where a raw resource hole03 exists (no flyover video ships with the app). */
    public static class MenuWithVideo extends MenuActivity {
        /**
         * Wraps the real Resources so that a lookup of the name hole03 returns the id of the
         * points raw resource, letting the menu find a flyover for hole 3; every other lookup
         * falls through to the real table.
         */
        @Override
        public Resources getResources() {
            Resources real = super.getResources();
            return new Resources(real.getAssets(), real.getDisplayMetrics(), real.getConfiguration()) {
                @Override
                public int getIdentifier(String name, String type, String pkg) {
                    return "hole03".equals(name) ? R.raw.points : super.getIdentifier(name, type, pkg);
                }
            };
        }
    }

    @Test
    public void startCopiesNewVideosAndLoadsPoints() throws Exception {
        SharedPreferences prefs = app.getSharedPreferences(MenuActivity.PREFS, 0);
        File video = new File(MenuActivity.getExternalPath(app), "hole03.mp4");
        // Reports external storage as mounted before the menu starts.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.buildActivity(MenuWithVideo.class).setup();
        // The copy runs on the menu's background thread, so this polls up to 100 times, 100 ms
        // apart, until video_version reads 1; the assertion after the loop reports a timeout.
        for (int tries = 0; tries < 100 && prefs.getInt("video_version", -1) != 1; tries++) {
            Thread.sleep(100);
        }
        assertEquals(1, prefs.getInt("video_version", -1));
        // Because hole03 maps to R.raw.points, the copied file must match that resource byte for
        // byte.
        try (InputStream points = app.getResources().openRawResource(R.raw.points)) {
            assertArrayEquals(points.readAllBytes(), Files.readAllBytes(video.toPath()));
        }
        // awaitCourse(0) returns once HoleManager can give hole 18 of course 0, and that hole must
        // report its own number.
        awaitCourse(0);
        assertEquals(18, HoleManager.getHole(0, 18).getHole());

        // The same version again copies nothing
        video.delete();
        Robolectric.buildActivity(MenuWithVideo.class).setup();
        // Waiting on course 0 again would return at once, since the first menu already loaded it.
        awaitCourse(1); // the thread loads the points after its copy check
        assertFalse(video.exists());
    }

    @Test
    public void destroyClearsCourseAndScoring() {
        SharedPreferences prefs = app.getSharedPreferences(MenuActivity.PREFS, 0);
        // Seeds a course and a quick scoring page so that their removal can be seen.
        prefs.edit().putInt("pref_course", 7).putString(ScoringActivity.PREF_QUICK_URL, "http://x.example/").commit();
        // setup() runs create through resume; destroy() then runs the menu's teardown, which must
        // delete both keys.
        Robolectric.buildActivity(MenuActivity.class).setup().destroy();
        assertFalse(prefs.contains("pref_course"));
        assertFalse(prefs.contains(ScoringActivity.PREF_QUICK_URL));
    }

    @Test
    public void contactShowsItsFramesAndReachesTheCourse() {
        ContactActivity contact = Robolectric.buildActivity(ContactActivity.class).setup().get();
        // Each optional frame must be visible, or visibleButtons would miss the buttons inside it.
        for (int frame : new int[] {R.id.email_frame, R.id.facebook_frame, R.id.twitter_frame}) {
            assertEquals(View.VISIBLE, contact.findViewById(frame).getVisibility());
        }
        // Email is an ACTION_SEND rather than a view, so it is checked by hand: the recipient
        // array must hold just the contact_email address.
        Intent email = tapAndNext(contact, R.string.email);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertArrayEquals(new String[] {app.getString(R.string.contact_email)}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
        // The phone URI keeps a space after tel:, exactly as the screen builds it.
        assertViews(contact, R.string.phone, "tel: " + app.getString(R.string.contact_phone));
        assertViews(contact, R.string.website, app.getString(R.string.contact_website));
        assertViews(contact, R.string.location, app.getString(R.string.google_maps_locate_query));
        assertViews(contact, R.string.twitter, app.getString(R.string.twitter_url));
        assertViews(contact, R.string.facebook, app.getString(R.string.facebook_url));
        assertStarts(InfoActivity.class, tapAndNext(contact, R.string.course_info));

        shadowOf(app).checkActivities(true);
        assertNull(tapAndNext(contact, R.string.location));
        assertEquals("Sorry no mapping application found.", ShadowToast.getTextOfLatestToast());
        // Back closes the contact screen instead of starting another.
        tap(contact, R.string.back);
        assertTrue(contact.isFinishing());
    }
}
