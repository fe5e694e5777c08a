/*
 * Robolectric tests of the smaller library screens, each built through its lifecycle and checked
 * for what it shows or starts: the splash's timed hand-off to the menu, flyover playback and its
 * controls, the info and gallery pages, and the More list's rows and targets. Main-looper time
 * moves only when a test idles it, so delayed posts run exactly when the test says.
 */
package com.torrivik.lib;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.torrivik.Screens.assertStarts;
import static com.torrivik.Screens.placeVideo;
import static com.torrivik.Screens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void splashOpensTheMenuAfterThreeSeconds() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // After 2900 ms the splash's delay has not run, so nothing has started; the next 100 ms
        // reaches 3000 ms and the menu starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(shadowOf(app).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertStarts(MenuActivity.class, shadowOf(app).getNextStartedActivity());
        assertTrue(splash.isFinishing());

        // A splash left before then opens nothing
        Robolectric.buildActivity(SplashActivity.class).setup().pause().stop();
        // The stopped splash must drop its pending start, so even a full 3000 ms later nothing
        // starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void videoPlaysTheHoleFileAndShowsControlsOnTouch() throws Exception {
        // placeVideo formats the name with %02d, so hole 3 becomes hole03.mp4 under the external
        // path, where videoExists must look.
        assertFalse(VideoActivity.videoExists(app, 3));
        File file = placeVideo(app, 3);
        assertTrue(VideoActivity.videoExists(app, 3));

        Intent hole = new Intent(app, VideoActivity.class).putExtra(VideoActivity.EXTRA_HOLE_NUMBER, 3);
        VideoActivity video = Robolectric.buildActivity(VideoActivity.class, hole).setup().get();
        VideoView view = (VideoView) video.findViewById(R.id.video_view);
        // The VideoView must be handed exactly that file's path.
        assertEquals(file, new File(shadowOf(view).getVideoPath()));

        // The activity's controller is read from its field mController by reflection.
        MediaController controller = ReflectionHelpers.getField(video, "mController");
        controller.setMediaPlayer(view); // as the VideoView does once its player is open on a device
        long now = SystemClock.uptimeMillis();
        // A down event at (10, 10) with matching uptime stamps; touching the view must show the
        // controller.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertTrue(controller.isShowing());
        // Completion is fired by hand with a null player, and the activity must finish once
        // playback ends.
        shadowOf(view).getOnCompletionListener().onCompletion(null);
        assertTrue(video.isFinishing());
    }

    @Test
    public void infoAndGalleryShowTheCourse() {
        InfoActivity info = Robolectric.buildActivity(InfoActivity.class).setup().get();
        for (int text : new int[] {R.string.course_name, R.string.course_description}) {
            ArrayList<View> shown = new ArrayList<>();
            // Each text must be found in exactly one view, so it is shown once and not missing.
            info.getWindow().getDecorView().findViewsWithText(shown, app.getString(text), View.FIND_VIEWS_WITH_TEXT);
            assertEquals(1, shown.size());
        }
        tap(info, R.string.back);
        assertTrue(info.isFinishing());

        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        assertEquals(app.getString(R.string.photos_url),
                shadowOf((WebView) gallery.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void moreListRowsReachTheirTargets() {
        // EXTRA_SHOW_CONTACT adds the Contact row; without it the list has five rows, as checked
        // at the end.
        Intent withContact = new Intent(app, MoreActivity.class).putExtra(MoreActivity.EXTRA_SHOW_CONTACT, true);
        MoreActivity more = Robolectric.buildActivity(MoreActivity.class, withContact).setup().get();
        ListView list = more.getListView();
        ListAdapter rows = list.getAdapter();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < rows.getCount(); i++) {
            // Each row is inflated through the adapter with no recycled view, and its label read
            // from the text view.
            texts.add(((TextView) rows.getView(i, null, list).findViewById(R.id.text)).getText().toString());
        }
        assertEquals(Arrays.asList("Location", "Photos", "Facebook", "Weather", "News", "Contact"), texts);
        ImageView icon = (ImageView) rows.getView(0, null, list).findViewById(R.id.icon);
        // getCreatedFromResId tells which drawable resource the first row's icon was built from.
        assertEquals(R.drawable.location, shadowOf(icon.getDrawable()).getCreatedFromResId());

        // Targets line up with the rows by index: screen rows are matched by class name, link rows
        // by their data URI.
        String[] targets = {app.getString(R.string.google_maps_locate_query), GalleryActivity.class.getName(),
                app.getString(R.string.facebook_url), WeatherActivity.class.getName(),
                app.getString(R.string.extra1_link), ContactActivity.class.getName()};
        for (int i = 0; i < rows.getCount(); i++) {
            // performItemClick acts as a tap on row i, calling the list's item-click listener.
            list.performItemClick(rows.getView(i, null, list), i, rows.getItemId(i));
            Intent started = shadowOf(app).getNextStartedActivity();
            // An intent with a component opens an in-app screen, so its class is compared;
            // otherwise its data string is.
            assertEquals(targets[i], started.getComponent() != null
                    ? started.getComponent().getClassName() : started.getDataString());
        }

        MoreActivity plain = Robolectric.buildActivity(MoreActivity.class).setup().get();
        assertEquals(5, plain.getListView().getAdapter().getCount());
    }
}
