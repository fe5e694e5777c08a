package com.torrivik;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.ImageView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.torrivik.lib.MenuActivity;
import com.torrivik.lib.helpers.HoleManager;

import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Finds what a person sees on a screen: its visible buttons, by their labels. */
public final class Screens {
    private Screens() {
    }

    public static List<Button> visibleButtons(View view) {
        List<Button> buttons = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return buttons;
        }
        if (view instanceof Button) {
            buttons.add((Button) view);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                buttons.addAll(visibleButtons(group.getChildAt(i)));
            }
        }
        return buttons;
    }

    public static List<String> labels(Activity activity) {
        List<String> labels = new ArrayList<>();
        for (Button b : visibleButtons(activity.getWindow().getDecorView())) {
            labels.add(b.getText().toString());
        }
        return labels;
    }

    /** Taps the visible button whose label is the string labelRes. */
    public static void tap(Activity activity, int labelRes) {
        String label = activity.getString(labelRes);
        for (Button b : visibleButtons(activity.getWindow().getDecorView())) {
            if (label.contentEquals(b.getText())) {
                b.performClick();
                return;
            }
        }
        assertNotNull("no visible button " + label, null);
    }

    /** Taps the button labelled labelRes, and returns the intent that it started, or null. */
    public static Intent tapAndNext(Activity activity, int labelRes) {
        tap(activity, labelRes);
        return shadowOf(activity.getApplication()).getNextStartedActivity();
    }

    public static void assertStarts(Class<?> screen, Intent started) {
        assertNotNull("nothing started", started);
        assertEquals(screen.getName(), started.getComponent().getClassName());
    }

    /**
     * Asserts that a yardage guide's Info button explains it, with no flyover shipped, and that a tap
     * on the picture of hole 1 plays its flyover only once the video is there.
     */
    public static void assertInfoAndFlyover(Activity guide) throws IOException {
        tap(guide, com.torrivik.lib.R.string.instructions);
        assertEquals(guide.getString(com.torrivik.lib.R.string.yardage_guide_text_no_flyover),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        View picture = guide.findViewById(com.torrivik.lib.R.id.course_image);
        picture.performClick();
        assertNull(shadowOf(guide.getApplication()).getNextStartedActivity());
        placeVideo(guide, 1);
        picture.performClick();
        Intent video = shadowOf(guide.getApplication()).getNextStartedActivity();
        assertStarts(com.torrivik.lib.VideoActivity.class, video);
        assertEquals(1, video.getIntExtra(com.torrivik.lib.VideoActivity.EXTRA_HOLE_NUMBER, 0));
    }

    /** Asserts that a yardage guide's Scoring button resumes the scoring screen and closes the guide. */
    public static void assertResumesScoring(Activity guide) {
        Intent scoring = tapAndNext(guide, com.torrivik.lib.R.string.scoring);
        assertStarts(com.torrivik.lib.ScoringActivity.class, scoring);
        assertTrue(scoring.getBooleanExtra(com.torrivik.lib.ScoringActivity.EXTRA_RESUME, false));
        assertTrue(guide.isFinishing());
    }

    /** Asserts that the button labelled labelRes opens the page urlRes in the in-app browser. */
    public static void assertBrowses(Activity activity, int labelRes, int urlRes) {
        Intent started = tapAndNext(activity, labelRes);
        assertStarts(com.torrivik.pinehills.JumbaBrowserActivity.class, started);
        assertEquals(activity.getString(urlRes), started.getStringExtra("jpath"));
    }

    /** Asserts that the button labelled labelRes sends an ACTION_VIEW intent for uri. */
    public static void assertViews(Activity activity, int labelRes, String uri) {
        Intent started = tapAndNext(activity, labelRes);
        assertNotNull("nothing started", started);
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(uri, started.getDataString());
    }

    /** Waits for a menu's background thread to load the course with this index into HoleManager. */
    public static void awaitCourse(int course) throws InterruptedException {
        for (int tries = 0; tries < 100; tries++) {
            try {
                HoleManager.getHole(course, 18);
                return;
            } catch (Exception notYet) {
                Thread.sleep(100);
            }
        }
        throw new AssertionError("the menu did not load course " + course);
    }

    /** Puts a flyover video of the hole where the app keeps them. */
    public static File placeVideo(Context context, int hole) throws IOException {
        File videos = new File(MenuActivity.getExternalPath(context));
        videos.mkdirs();
        File video = new File(videos, String.format("hole%02d.mp4", hole));
        video.createNewFile();
        return video;
    }

    /** The colour in the middle of the picture that an ImageView shows. */
    public static int shade(ImageView view) {
        BitmapDrawable picture = (BitmapDrawable) view.getDrawable();
        return picture.getBitmap().getPixel(picture.getBitmap().getWidth() / 2, picture.getBitmap().getHeight() / 2);
    }

    /** Sends a GPS fix through Robolectric's LocationManager to the listening screen. */
    public static void fix(Activity activity, double lat, double lon, float accuracy) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        fix.setAccuracy(accuracy);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) activity.getSystemService(Activity.LOCATION_SERVICE)).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
