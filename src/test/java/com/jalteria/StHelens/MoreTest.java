/*
 * Robolectric tests of the More tab, a MoreActivityGroup that shows MoreActivity and can stack
 * RecommendedActivity inside the same tab. setUp launches the app and switches to the more tab.
 * tap finds a row by the end of its text, clicks it, and returns the intent the app recorded, or
 * null when the row starts nothing. The tests cover hidden social links, link intents, the credits
 * toast, the share and feedback choosers, rating, and the back stack.
 */
package com.jalteria.StHelens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MoreTest {
    /**
     * Both fields are set fresh by setUp before each test.
     */
    StHelensActivity app;
    MoreActivityGroup group;

    @Before
    public void setUp() throws Exception {
        Host.prepare();
        app = Host.launch();
        group = Host.tab(app, "more");
    }

    /** Taps the More row whose text ends with word; returns the intent it started. */
    Intent tap(String word) {
        // The clickable rows are children of the first child of the first child of the content
        // view, so a change to the nesting of MoreActivity's layout breaks this lookup.
        ViewGroup rows = (ViewGroup) ((ViewGroup) group.getCurrentActivity().findViewById(android.R.id.content)).getChildAt(0);
        rows = (ViewGroup) rows.getChildAt(0);
        for (int i = 0; i < rows.getChildCount(); i++) {
            // endsWith lets a row match by its final words, whatever text comes before them.
            if (((TextView) rows.getChildAt(i)).getText().toString().endsWith(word)) {
                rows.getChildAt(i).performClick();
                Host.settle();
                // Returns null when the click started no activity.
                return shadowOf((Activity) app).getNextStartedActivity();
            }
        }
        throw new AssertionError("no row " + word);
    }

    @Test
    public void undefinedSocialLinksAreHidden() {
        MoreActivity more = (MoreActivity) group.getCurrentActivity();
        assertEquals(View.INVISIBLE, more.findViewById(R.id.vimeo).getVisibility());
        assertEquals(View.INVISIBLE, more.findViewById(R.id.instagram).getVisibility());
        for (int id : new int[] {R.id.facebook, R.id.twitter, R.id.youtube}) {
            assertEquals(View.VISIBLE, more.findViewById(id).getVisibility());
        }
    }

    @Test
    public void linksOpenTheirPages() {
        Intent website = tap("Website");
        assertEquals(Intent.ACTION_VIEW, website.getAction());
        assertEquals("https://church.example/", website.getDataString());
        assertEquals("https://www.youtube.com/user/churchexample", tap("YouTube").getDataString());
    }

    @Test
    public void creditsSharingFeedbackAndRate() {
        // Credits starts nothing and only shows a toast beginning with (c).
        assertNull(tap("Credits"));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("(c)"));

        Intent share = tap("Tell a friend");
        // Share and feedback are wrapped in a chooser; the actual send intent is carried as its
        // EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent mail = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", mail.getType());
        assertEquals("Church Talks for Android", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        mail = tap("Give us feedback").getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", mail.getType());
        assertEquals("Feedback on Church Talks for Android", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        // Rating starts nothing, because no activity under Robolectric answers market: links, so
        // the availability check finds none.
        assertNull(tap("Rate this app"));
    }

    @Test
    public void recommendedAppsOpenInTheTabAndBackReturns() {
        // Recommended apps opens inside the tab rather than through a recorded startActivity, so
        // no intent is returned and the group's stack grows to two.
        assertNull(tap("Recommended apps"));
        RecommendedActivity recommended = (RecommendedActivity) group.getCurrentActivity();
        assertEquals(2, group.getStackSize().intValue());
        List<View> rows = Host.rows(recommended);
        assertEquals("Bible Reading Plan", ((TextView) rows.get(0).findViewById(android.R.id.text1)).getText().toString());
        assertEquals("Read the whole Bible in a year", ((TextView) rows.get(0).findViewById(android.R.id.text2)).getText().toString());

        // The first back finishes RecommendedActivity, and the group shows More again. The second
        // back, on More, leaves the tab and lands on tab 0.
        Host.back(app);
        assertTrue(group.getCurrentActivity() instanceof MoreActivity);
        assertEquals(1, group.getStackSize().intValue());
        Host.back(app);
        assertEquals(0, app.getTabHost().getCurrentTab());
    }
}
