/*
 * Tests the library yardage guide, opened from the library menu once its course loads: hole paging
 * with wrap-around, distances to the front, middle and back of the green from simulated GPS fixes,
 * and the shared Info, flyover and Scoring checks from Screens. GPS is switched on or off on
 * Robolectric's LocationManager before the menu is built.
 */
package com.torrivik.lib;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.widget.ImageView;
import android.widget.TextView;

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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class YardageGuideActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Opens the library guide from the library menu, once the menu has loaded its course. */
    private YardageGuideActivity guide(boolean gps) throws Exception {
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // The provider state is set before the guide exists, so the guide's first GPS check sees
        // it.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, gps);
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        // Waits for course 0 so the guide has holes to show.
        awaitCourse(0);
        // The guide is built from the very intent the menu started, keeping any extras the menu
        // adds.
        Intent open = tapAndNext(menu, R.string.yardage_guide);
        return Robolectric.buildActivity(YardageGuideActivity.class, open).setup().get();
    }

    /**
     * Joins the three distance labels with spaces; when only a status message shows, the other two
     * are empty, giving the message plus two spaces.
     */
    private static String distances(YardageGuideActivity guide) {
        return ((TextView) guide.findViewById(R.id.front_distance)).getText() + " "
                + ((TextView) guide.findViewById(R.id.middle_distance)).getText() + " "
                + ((TextView) guide.findViewById(R.id.back_distance)).getText();
    }

    /**
     * Reads the state array the guide set on the GPS icon's drawable.
     */
    private static int[] gpsIcon(YardageGuideActivity guide) {
        return ((ImageView) guide.findViewById(R.id.gps_status_icon)).getDrawable().getState();
    }

    @Test
    public void holesWrapAroundAndKeepTheirNumber() throws Exception {
        YardageGuideActivity guide = guide(false);
        // The picture's centre pixel is compared with the expected colour within a numeric
        // tolerance, showing hole 1's image loaded.
        assertEquals(0xff558b2f, shade((ImageView) guide.findViewById(R.id.course_image)), 0x030303);
        // Prev from hole 1 wraps to 18, which the guide stores under pref_course in the
        // MenuActivity preferences.
        guide.findViewById(R.id.prev).performClick();
        assertEquals(18, app.getSharedPreferences("MenuActivity", 0).getInt("pref_course", 0));
        // Two nexts go 18 to 1, then 1 to 2.
        guide.findViewById(R.id.next).performClick();
        guide.findViewById(R.id.next).performClick();
        assertEquals(2, app.getSharedPreferences("MenuActivity", 0).getInt("pref_course", 0));
        // With GPS off, the front label shows gps_disabled and the other two are empty.
        assertEquals(guide.getString(R.string.gps_disabled) + "  ", distances(guide));
    }

    @Test
    public void gpsFixesGiveDistancesToTheGreen() throws Exception {
        YardageGuideActivity guide = guide(true);
        // Before any fix the guide shows gps_locking.
        assertEquals(guide.getString(R.string.gps_locking) + "  ", distances(guide));
        // The middle of the first green; its front and back are 12 m away
        fix(guide, 45.524015, -122.672447, 20);
        // At 20 m accuracy the fix is not used: the icon state becomes 1 but the labels still read
        // locking.
        assertArrayEquals(new int[] {1}, gpsIcon(guide));
        assertEquals(guide.getString(R.string.gps_locking) + "  ", distances(guide));
        // At 5 m the fix is used: icon state 3, the middle reads 0 and the edges 12 m away read
        // 13.
        fix(guide, 45.524015, -122.672447, 5);
        assertArrayEquals(new int[] {3}, gpsIcon(guide));
        assertEquals("13 0 13", distances(guide));
        // 0.01 degree further north is about 1.1 km from the green, so the guide reports
        // gps_too_far_away with icon state 2.
        fix(guide, 45.534015, -122.672447, 10);
        assertArrayEquals(new int[] {2}, gpsIcon(guide));
        assertEquals(guide.getString(R.string.gps_too_far_away) + "  ", distances(guide));
    }

    @Test
    public void infoScoringHomeAndFlyover() throws Exception {
        YardageGuideActivity guide = guide(false);
        // Checks the Info dialog, then that tapping the picture plays a flyover only after
        // hole01.mp4 exists.
        assertInfoAndFlyover(guide);

        // Runs last on this guide because it leaves the guide finishing.
        assertResumesScoring(guide);

        // A fresh guide, since the first is already finishing.
        YardageGuideActivity other = guide(false);
        tap(other, R.string.back);
        assertTrue(other.isFinishing());
    }
}
