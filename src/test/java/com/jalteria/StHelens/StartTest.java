package com.jalteria.StHelens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Before
    public void setUp() throws Exception {
        Host.prepare();
    }

    @Test
    public void startShowsSplashThenTabsWithTalksCurrent() {
        StHelensActivity app = Host.launch();
        Dialog splash = ShadowDialog.getLatestDialog();
        assertTrue(splash.isShowing());
        assertEquals(Arrays.asList("Talks", "Search", "Blog", "Prayer", "Calendar", "Outlines", "More"), Host.tabLabels(app));
        assertEquals(0, app.getTabHost().getCurrentTab());
        assertTrue(app.getCurrentActivity() instanceof TalksActivity);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(splash.isShowing());
    }

    @Test
    public void backOnATabReturnsToTalks() {
        StHelensActivity app = Host.launch();
        for (String tab : new String[] {"blog", "prayer", "calendar", "outlines"}) {
            Host.tab(app, tab);
            Host.back(app);
            assertEquals(tab, 0, app.getTabHost().getCurrentTab());
        }
        assertFalse(app.isFinishing());
    }
}
