/*
 * Tests the weather screen against a local process launched by StandIn from a stubs source with a
 * readings file, checking the current conditions and three forecast days shown. A second test runs
 * with nothing listening and expects the no_internet toast, with the back button still working.
 * Results arrive asynchronously, so both tests poll and drain the main looper until the screen has
 * caught up.
 */
package com.torrivik.lib;

import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrivik.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.torrivik.Screens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The weather screen against the weather service's stand-in, on the port that weather_query names. */
@RunWith(RobolectricTestRunner.class)
public class WeatherActivityTest {
    /**
     * The day layouts reuse the same ids, so lookups go through a parent: the whole window for
     * current readings, one day's view for a forecast.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Lets the download, the parse and the icon loads finish, until done says so. */
    private static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Up to 200 rounds of 50 ms, about 10 seconds; each round idles the main looper so posted
        // UI updates run. A timeout returns quietly, leaving the assertions to fail.
        for (int tries = 0; tries < 200 && !done.getAsBoolean(); tries++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void showsTheReadingsOfTheStandIn() throws Exception {
        // The port is fixed, not taken from freePort, because the screen's query names it; the
        // server gets the readings file and then the port as arguments.
        try (StandIn server = new StandIn(8089, "stubs/weather/WeatherServer.java",
                "stubs/weather/readings.properties", "8089")) {
            WeatherActivity weather = Robolectric.buildActivity(WeatherActivity.class).setup().get();
            ImageView current = (ImageView) weather.findViewById(R.id.current_image);
            View day3 = weather.findViewById(R.id.weather_day3);
            // The last forecast day's icon serves as the sign that the whole forecast has been
            // drawn.
            await(() -> current.getDrawable() != null && ((ImageView) day3.findViewById(R.id.forcast_image)).getDrawable() != null);

            assertEquals("Sunny", text(weather.getWindow().getDecorView(), R.id.current_condition));
            assertEquals("72°", text(weather.getWindow().getDecorView(), R.id.current_temp));
            assertEquals("Humidity: 40%", text(weather.getWindow().getDecorView(), R.id.current_humidity));
            assertEquals("Wind: NW at 8 mph", text(weather.getWindow().getDecorView(), R.id.current_wind_condition));
            // High and low sit in separate views, joined here with a space.
            assertEquals("77° 54°", text(weather.getWindow().getDecorView(), R.id.current_hi) + " "
                    + text(weather.getWindow().getDecorView(), R.id.current_lo));
            // Expected day, high, low and condition, one row per day layout in order.
            String[][] days = {{"Sat", "70°", "51°", "Partly Cloudy"}, {"Sun", "63°", "47°", "Showers"},
                    {"Mon", "68°", "49°", "Clear"}};
            int[] layouts = {R.id.weather_day1, R.id.weather_day2, R.id.weather_day3};
            for (int d = 0; d < 3; d++) {
                View day = weather.findViewById(layouts[d]);
                assertEquals(days[d][0], text(day, R.id.day_of_week));
                assertEquals(days[d][1], text(day, R.id.forcast_hi));
                assertEquals(days[d][2], text(day, R.id.forcast_lo));
                assertEquals(days[d][3], text(day, R.id.forcast_condition));
            }
            // Checked again because await gives up silently on timeout.
            assertNotNull(current.getDrawable());
        }
    }

    @Test
    public void withNoServerTellsSoAndStaysUsable() throws Exception {
        // Nothing listens on the port, so the screen's request fails.
        WeatherActivity weather = Robolectric.buildActivity(WeatherActivity.class).setup().get();
        String noInternet = weather.getString(R.string.no_internet);
        await(() -> noInternet.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(noInternet, ShadowToast.getTextOfLatestToast());
        tap(weather, R.string.back);
        assertTrue(weather.isFinishing());
    }
}
