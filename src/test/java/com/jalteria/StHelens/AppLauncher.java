package com.jalteria.StHelens;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as the launcher does (README: mvn -q test -Dtest=AppLauncher) with the stand-in
 * server running, and prints what is on screen: the tabs and the rows of the Talks list. Not part
 * of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
    @Test
    public void start() throws Exception {
        Host.prepare();
        StHelensActivity app = Host.launch();
        System.out.println("Tabs: " + String.join(" | ", Host.tabLabels(app)));
        System.out.println("Current tab: " + Host.tabLabels(app).get(app.getTabHost().getCurrentTab()));
        for (View row : Host.rows((TalksActivity) app.getCurrentActivity())) {
            String status = Host.text(row, R.id.status_text);
            status = status.equals("\uf04b") ? "play" : status.equals("\uf110") ? "downloading" : "download";
            System.out.println(String.format("  [%s] %-34s %-16s %s", status,
                    Host.text(row, R.id.title_text), Host.text(row, R.id.bible_ref), Host.text(row, R.id.speaker)));
        }
    }
}
