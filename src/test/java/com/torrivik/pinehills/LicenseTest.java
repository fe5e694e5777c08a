/*
 * Drives the menu against a local HTTP server that answers every request with 200, reached by
 * pointing Java's http proxy at it. The menu's background licence check sets the static
 * MenuActivity.LICENSE, which the test polls before tapping anything. Every licence-gated button
 * must then show the expiry toast and start nothing.
 */
package com.torrivik.pinehills;

import android.Manifest;
import android.app.Application;

import com.torrivik.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static com.torrivik.Screens.tapAndNext;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The licence check against the licence server's stand-in, which always refuses. Surefire runs
 * each test class in a JVM of its own, so the expired licence, a static field, stays here.
 */
@RunWith(RobolectricTestRunner.class)
public class LicenseTest {
    @Test
    public void expiredLicenceBlocksEveryGatedButton() throws Exception {
        // The same port goes both to the server script as its argument and to the proxy settings,
        // so the two agree.
        int port = StandIn.freePort();
        try (StandIn server = new StandIn(port, "stubs/LicenseServer.java", String.valueOf(port))) {
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(port));
            Application app = RuntimeEnvironment.getApplication();
            // Granted up front so the yardage guide tap cannot be answered with a permission
            // request instead of the licence toast.
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
            MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
            // The check runs in the background, so this waits up to 100 × 100 ms = 10 s for
            // LICENSE to leave "Valid".
            for (int tries = 0; tries < 100 && "Valid".equals(MenuActivity.LICENSE); tries++) {
                Thread.sleep(100);
            }
            assertEquals("Invalid", MenuActivity.LICENSE);

            int[] gated = {R.string.tee_times, R.string.handicap, R.string.contest, R.string.yardage_guide,
                    R.string.contact_us, R.string.golf_shop, R.string.food_and_bev, R.string.photos,
                    R.string.events, R.string.course_info, R.string.weather, R.string.scoring, R.string.select_course};
            for (int button : gated) {
                // Cleared for each button so the toast read below comes from this tap.
                ShadowToast.reset();
                assertNull(tapAndNext(menu, button));
                assertEquals("License Expired.  Please contact the course for details.", ShadowToast.getTextOfLatestToast());
            }
        } finally {
            // Proxy settings are JVM-wide, so they are cleared even when an assertion fails.
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
    }
}
