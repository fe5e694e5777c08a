/*
 * Launches the app the way a launcher would. It asks the package manager for the launch intent,
 * loads the activity class that intent names and builds it with that intent. With no course
 * stored, the first screen must be the menu for course 1, with 14 button labels including tee
 * times and course selection.
 */
package com.torrivik.pinehills;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.ImageView;

import com.torrivik.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Starts the app as a launcher does, and prints what its first screen shows. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void launcherOpensPineHillsMenu() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // asSubclass makes the test fail at once if the launch target is not an Activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity screen = Robolectric.buildActivity(launcher, launch).setup().get();
        List<String> labels = Screens.labels(screen);

        // Printed for whoever reads the test log; the assertions below do not depend on it.
        System.out.println("Started " + screen.getClass().getName() + ", showing the buttons:");
        for (String label : labels) {
            System.out.println("  [" + label + "]");
        }

        assertEquals(MenuActivity.class, screen.getClass());
        ImageView logo = (ImageView) screen.findViewById(R.id.logo);
        assertEquals(R.drawable.logo_1, shadowOf(logo.getDrawable()).getCreatedFromResId());
        assertTrue(labels.contains(screen.getString(R.string.tee_times)));
        assertTrue(labels.contains(screen.getString(R.string.select_course)));
        assertEquals(14, labels.size());
    }
}
