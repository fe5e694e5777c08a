/*
 * Robolectric tests of the scoring screen. Choosing quick or tournament scoring flips its
 * ViewSwitcher to the WebView, loads the matching page and shows a warning toast. After a
 * quick-scoring screen stops, a later screen started with EXTRA_RESUME, or a later quick-scoring
 * tap, reloads the last quick page, until erasePreferences clears it. The other buttons open the
 * handicap page, hand off to the yardage guide, or close the screen.
 */
package com.torrivik.lib;

import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ViewSwitcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static com.torrivik.Screens.assertStarts;
import static com.torrivik.Screens.assertViews;
import static com.torrivik.Screens.tap;
import static com.torrivik.Screens.tapAndNext;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScoringActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Asserts that the switcher shows its second child, the web page, then returns the URL that
     * WebView last loaded; child 0 is the choice of scoring type.
     */
    private static String page(ScoringActivity scoring) {
        assertEquals(1, ((ViewSwitcher) scoring.findViewById(R.id.view_switcher)).getDisplayedChild());
        return shadowOf((WebView) scoring.findViewById(R.id.webview)).getLastLoadedUrl();
    }

    @Test
    public void scoringPagesOpenWithWarningAndResumeWhereLeft() {
        ActivityController<ScoringActivity> quick = Robolectric.buildActivity(ScoringActivity.class).setup();
        tap(quick.get(), R.string.quick_scoring);
        assertEquals(app.getString(R.string.scoring_url), page(quick.get()));
        assertEquals(app.getString(R.string.scoring_warning), ShadowToast.getTextOfLatestToast());
        ((WebView) quick.get().findViewById(R.id.webview)).loadUrl("http://scoring.pinehills.example/quick/card7");
        // Pausing and stopping gives the screen its chance to store the page its WebView now
        // shows.
        quick.pause().stop();

        // Quick scoring, used last, resumes at its stored page, with no warning
        ShadowToast.reset();
        // This resume intent is reused at the end, after the stored page is erased.
        Intent resume = new Intent(app, ScoringActivity.class).putExtra(ScoringActivity.EXTRA_RESUME, true);
        assertEquals("http://scoring.pinehills.example/quick/card7",
                page(Robolectric.buildActivity(ScoringActivity.class, resume).setup().get()));
        assertEquals(0, ShadowToast.shownToastCount());

        ActivityController<ScoringActivity> tourney = Robolectric.buildActivity(ScoringActivity.class).setup();
        tap(tourney.get(), R.string.tournament_scoring);
        assertEquals(app.getString(R.string.escoring_url), page(tourney.get()));
        assertEquals(app.getString(R.string.scoring_warning), ShadowToast.getTextOfLatestToast());
        tourney.pause().stop();

        // Tournament scoring in a later session leaves the stored quick page as it was
        ScoringActivity later = Robolectric.buildActivity(ScoringActivity.class).setup().get();
        tap(later, R.string.quick_scoring);
        assertEquals("http://scoring.pinehills.example/quick/card7", page(later));

        // With the stored page erased, a resume has nothing to restore, so the screen stays on
        // child 0 and quick scoring starts again from scoring_url.
        ScoringActivity.erasePreferences(app);
        ScoringActivity fresh = Robolectric.buildActivity(ScoringActivity.class, resume).setup().get();
        assertEquals(0, ((ViewSwitcher) fresh.findViewById(R.id.view_switcher)).getDisplayedChild());
        tap(fresh, R.string.quick_scoring);
        assertEquals(app.getString(R.string.scoring_url), page(fresh));
    }

    @Test
    public void handicapYardageGuideAndHome() {
        ScoringActivity scoring = Robolectric.buildActivity(ScoringActivity.class).setup().get();
        assertViews(scoring, R.string.handicap, "http://www.golfscoring.example/ghin");
        assertStarts(YardageGuideActivity.class, tapAndNext(scoring, R.string.yardage_guide));
        // Opening the yardage guide also closes the scoring screen.
        assertTrue(scoring.isFinishing());

        // A second screen is needed because the first is already finishing.
        ScoringActivity other = Robolectric.buildActivity(ScoringActivity.class).setup().get();
        tap(other, R.string.back);
        assertTrue(other.isFinishing());
    }
}
