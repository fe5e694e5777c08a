/*
 * Tests the yardage guide as reached from the menu, with GPS fixes fed in by hand. Each guide is
 * opened through guide(). It stores the course, sets the GPS provider on or off and grants
 * location permission. It then waits for course data and builds the guide from the very intent the
 * menu's button produced. Assertions cover the distance texts, the GPS icon's drawable state and
 * the hole picture's shade, which tells holes apart.
 */
package com.torrivik.pinehills;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.torrivik.Screens.assertInfoAndFlyover;
import static com.torrivik.Screens.assertResumesScoring;
import static com.torrivik.Screens.awaitCourse;
import static com.torrivik.Screens.fix;
import static com.torrivik.Screens.shade;
import static com.torrivik.Screens.tap;
import static com.torrivik.Screens.tapAndNext;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class YardageGuideActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Opens the guide from the Pine Hills menu, as a user does, for a course and with GPS on or off. */
    private YardageGuideActivity guide(int course, boolean gps) throws Exception {
        MenuActivityTest.chooseCourse(course);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Set before the guide starts; the disabled-message check in the first test relies on it
        // being off.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, gps);
        // Granted so the menu's button opens the guide directly instead of asking for permission.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        // Waits for the course data so the guide has holes to show.
        awaitCourse(1);
        Intent open = tapAndNext(menu, R.string.yardage_guide);
        return Robolectric.buildActivity(YardageGuideActivity.class, open).setup().get();
    }

    private static String text(YardageGuideActivity guide, int id) {
        return ((TextView) guide.findViewById(id)).getText().toString();
    }

    /**
     * The icon's drawable state array; the tests expect a single value from 1 to 3.
     */
    private static int[] gpsIcon(YardageGuideActivity guide) {
        return ((ImageView) guide.findViewById(R.id.gps_status_icon)).getDrawable().getState();
    }

    @Test
    public void gpsFixesGiveDistancesToTheCourseGreen() throws Exception {
        YardageGuideActivity guide = guide(2, true);
        assertEquals(0xff9ccc65, shade((ImageView) guide.findViewById(R.id.course_image)), 0x030303);
        assertEquals(guide.getString(R.string.gps_locking), text(guide, R.id.front_distance));

        // Standing on the middle of course 2's first green; its front and back are 12 m away
        fix(guide, 44.074224, -121.293675, 20);
        // After a first fix with 20 as its last argument, the text still reads locking, and the
        // icon state below is 1.
        assertEquals(guide.getString(R.string.gps_locking), text(guide, R.id.front_distance));
        assertArrayEquals(new int[] {1}, gpsIcon(guide));
        // With 10, the icon state becomes 2 and distances appear. The front and back are 12 m
        // away, and 12 × 1.0936 ≈ 13.1 shows as 13 yards, with 0 to the middle.
        fix(guide, 44.074224, -121.293675, 10);
        assertArrayEquals(new int[] {2}, gpsIcon(guide));
        assertEquals("13 0 13", text(guide, R.id.front_distance) + " " + text(guide, R.id.middle_distance)
                + " " + text(guide, R.id.back_distance));

        // Course 1's first green is over a mile away
        fix(guide, 44.060243, -121.306426, 5);
        assertArrayEquals(new int[] {3}, gpsIcon(guide));
        // When the player is too far away, the message takes the front field and the middle is
        // left empty.
        assertEquals(guide.getString(R.string.gps_too_far_away), text(guide, R.id.front_distance));
        assertEquals("", text(guide, R.id.middle_distance));

        // With GPS off from the start, a new guide shows the disabled message.
        assertEquals(guide.getString(R.string.gps_disabled), text(guide(1, false), R.id.front_distance));
    }

    @Test
    public void prevAndNextStayWithinTheCourseAndSaveTheHole() throws Exception {
        YardageGuideActivity guide = guide(1, false);
        ImageView picture = (ImageView) guide.findViewById(R.id.course_image);
        assertEquals(0xff2e7d32, shade(picture), 0x030303);
        // Prev on hole 1 keeps hole 1, and the current hole is saved under pref_hole.
        guide.findViewById(R.id.prev).performClick();
        assertEquals(1, app.getSharedPreferences(MenuActivity.PREFS, 0).getInt("pref_hole", 0));
        Set<Integer> shades = new HashSet<>(Collections.singleton(shade(picture)));
        // 17 taps walk holes 2 to 18. Each picture shade must be new, so every hole shows its own
        // picture.
        for (int hole = 2; hole <= 18; hole++) {
            assertTrue(guide.findViewById(R.id.next).isEnabled());
            guide.findViewById(R.id.next).performClick();
            assertTrue(shades.add(shade(picture)));
        }
        // Next is disabled on hole 18, and 18 is the saved hole.
        assertFalse(guide.findViewById(R.id.next).isEnabled());
        assertEquals(18, app.getSharedPreferences(MenuActivity.PREFS, 0).getInt("pref_hole", 0));

        // A new guide for course 1 opens at the saved hole 18, so Next is off right away.
        assertFalse(guide(1, false).findViewById(R.id.next).isEnabled());
    }

    @Test
    public void infoScoringHomeAndFlyover() throws Exception {
        YardageGuideActivity guide = guide(1, false);
        assertInfoAndFlyover(guide);

        assertResumesScoring(guide);

        YardageGuideActivity other = guide(2, false);
        // Back finishes the guide.
        tap(other, R.string.back);
        assertTrue(other.isFinishing());
    }
}
