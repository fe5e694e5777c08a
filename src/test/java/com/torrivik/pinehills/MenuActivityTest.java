/*
 * Tests the Pine Hills main menu: which logo it shows and where each button leads, for both
 * courses. The chosen course lives in the PREFS shared preferences under pref_course. chooseCourse
 * writes it and every freshly built MenuActivity reads it, so a test sets the course before
 * building the menu. Course numbers in preferences are 1 and 2, while HoleManager indexes courses
 * from 0. The contact and yardage guide tests reuse chooseCourse.
 */
package com.torrivik.pinehills;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.widget.ImageView;

import com.torrivik.lib.ScoringActivity;
import com.torrivik.lib.helpers.HoleManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static com.torrivik.Screens.assertBrowses;
import static com.torrivik.Screens.assertStarts;
import static com.torrivik.Screens.awaitCourse;
import static com.torrivik.Screens.assertViews;
import static com.torrivik.Screens.tapAndNext;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MenuActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * commit writes synchronously, so an activity built right afterwards sees the value.
     */
    static void chooseCourse(int course) {
        RuntimeEnvironment.getApplication().getSharedPreferences(MenuActivity.PREFS, Context.MODE_PRIVATE)
                .edit().putInt("pref_course", course).commit();
    }

    private MenuActivity menu(int course) {
        chooseCourse(course);
        return Robolectric.buildActivity(MenuActivity.class).setup().get();
    }

    /**
     * Returns the resource id the logo drawable was created from, read through the Robolectric
     * shadow.
     */
    private static int logoOf(Activity a) {
        return shadowOf(((ImageView) a.findViewById(R.id.logo)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void logoAndPagesFollowTheChosenCourse() {
        // One row per course. Column 0 is the logo, and columns 1 to 6 are the pages for buttons 0
        // to 5 below, hence b + 1.
        int[][] pages = {
                {R.drawable.logo_1, R.string.promos_url_1, R.string.menu_url_1, R.string.photos_url_1,
                        R.string.events_url_1, R.string.info_url_1, R.string.weather_url_1},
                {R.drawable.logo_2, R.string.promos_url_2, R.string.menu_url_2, R.string.photos_url_2,
                        R.string.events_url_2, R.string.info_url_2, R.string.weather_url_2}};
        int[] buttons = {R.string.golf_shop, R.string.food_and_bev, R.string.photos, R.string.events,
                R.string.course_info, R.string.weather};
        for (int course = 1; course <= 2; course++) {
            MenuActivity menu = menu(course);
            assertEquals(pages[course - 1][0], logoOf(menu));
            for (int b = 0; b < buttons.length; b++) {
                assertBrowses(menu, buttons[b], pages[course - 1][b + 1]);
            }
            // Handicap opens the same page in the in-app browser for both courses, passed in its
            // jpath extra.
            assertEquals("http://golfapp.example/ghin",
                    tapAndNext(menu, R.string.handicap).getStringExtra("jpath"));
        }
    }

    @Test
    public void teeTimesOpenCourse1PageAndDialForCourse2() {
        // Tee times differ by course: course 1 browses its booking page, while course 2 dials one
        // shared number.
        assertBrowses(menu(1), R.string.tee_times, R.string.teetimes_url_1);
        assertViews(menu(2), R.string.tee_times, "tel: " + app.getString(R.string.tee_time_phone));
    }

    @Test
    public void contestLocationContactAndScoring() {
        MenuActivity menu = menu(2);
        assertViews(menu, R.string.contest, app.getString(R.string.contest_url));
        assertViews(menu, R.string.location, app.getString(R.string.google_maps_locate_query_2));
        assertStarts(ContactActivity.class, tapAndNext(menu, R.string.contact_us));
        assertStarts(ScoringActivity.class, tapAndNext(menu, R.string.scoring));

        // From here on, Robolectric resolves only intents that some activity handles, so the map
        // view intent finds none.
        shadowOf(app).checkActivities(true);
        assertNull(tapAndNext(menu, R.string.location));
        // With no handler, the menu shows this toast and starts nothing.
        assertEquals("Sorry no mapping application found.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void selectCourseBringsMenuBackForTheChosenCourse() {
        chooseCourse(1);
        ActivityController<MenuActivity> first = Robolectric.buildActivity(MenuActivity.class).setup();
        assertStarts(SelectCourseActivity.class, tapAndNext(first.get(), R.string.select_course));
        // Choosing to select a course finishes this menu, which is then torn down completely.
        assertTrue(first.get().isFinishing());
        first.pause().stop().destroy();

        // Built fresh, so the stored preference is the only link to the old menu.
        SelectCourseActivity select = Robolectric.buildActivity(SelectCourseActivity.class).setup().get();
        assertStarts(MenuActivity.class, tapAndNext(select, R.string.course_2));
        assertTrue(select.isFinishing());

        // Picking course 2 must persist, so this new menu shows course 2's logo and pages.
        MenuActivity second = Robolectric.buildActivity(MenuActivity.class).setup().get();
        assertEquals(R.drawable.logo_2, logoOf(second));
        assertBrowses(second, R.string.golf_shop, R.string.promos_url_2);
    }

    @Test
    public void turningToLandscapeKeepsTheChosenCourse() {
        chooseCourse(2);
        ActivityController<MenuActivity> controller = Robolectric.buildActivity(MenuActivity.class).setup();
        MenuActivity menu = controller.get();
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        // The same instance after the change means the menu handles rotation itself instead of
        // being recreated, and it must keep course 2.
        assertSame(menu, controller.get());
        assertEquals(R.drawable.logo_2, logoOf(menu));
        assertBrowses(menu, R.string.golf_shop, R.string.promos_url_2);
    }

    @Test
    public void yardageGuideAsksForLocationFirst() {
        MenuActivity menu = menu(1);
        String[] location = {Manifest.permission.ACCESS_FINE_LOCATION};
        // Without the location permission, the button yields a permission request rather than the
        // guide.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, tapAndNext(menu, R.string.yardage_guide).getAction());
        assertArrayEquals(location, shadowOf(menu).getLastRequestedPermission().requestedPermissions);

        // A refusal starts nothing, while a grant starts the guide straight from the callback.
        menu.onRequestPermissionsResult(0, location, new int[] {PackageManager.PERMISSION_DENIED});
        assertNull(shadowOf(app).getNextStartedActivity());
        menu.onRequestPermissionsResult(0, location, new int[] {PackageManager.PERMISSION_GRANTED});
        assertStarts(YardageGuideActivity.class, shadowOf(app).getNextStartedActivity());

        // Once the permission is held, the tap opens the guide directly.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        assertStarts(YardageGuideActivity.class, tapAndNext(menu, R.string.yardage_guide));
    }

    @Test
    public void startLoadsBothCoursesInOrder() throws Exception {
        menu(1);
        // Only course index 1 is awaited, yet both indexes are read. Hole 1 of index 1 is course
        // 2's first green, and hole 18 of index 0 is course 1's last.
        awaitCourse(1);
        assertEquals(44.074224, HoleManager.getHole(1, 1).getMiddle().getLatatude(), 1e-9);
        assertEquals(44.058000, HoleManager.getHole(0, 18).getMiddle().getLatatude(), 1e-9);
    }
}
