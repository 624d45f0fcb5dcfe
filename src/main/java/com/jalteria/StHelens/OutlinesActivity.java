/*
 * Lists the outlines feed in a tab. onCreate starts OutlinesTask when the device is online. A row
 * click opens ScreenSlidePagerActivity for that outline's code and Bible reference.
 */
package com.jalteria.StHelens;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

public class OutlinesActivity extends ListActivity {

    /**
     * Read on click but not assigned in this class, so it must be filled before any row is
     * clicked.
     */
    List<Outline> outlines;
    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    public void onResume() {
        super.onResume();
        StHelensActivity.mFirebaseAnalytics.setCurrentScreen(this, "Outlines", null /* class override */);
    }
    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        setContentView(R.layout.outlinestab);
        refresh();
    }

    private void refresh() {
        // When offline, only a short toast is shown and no task starts.
        if (NetworkUtil.getConnectivityStatus(this) == NetworkUtil.TYPE_NOT_CONNECTED) {
            Toast toast = Toast.makeText(this, "No internet connection", Toast.LENGTH_SHORT);
            toast.show();
        } else {
            try {
                // The outline feed's URL comes from the outlinefeed string resource.
                URL url = new URL(getString(R.string.outlinefeed));

                OutlinesTask task = new OutlinesTask(this);
                task.execute(url);
            } catch (MalformedURLException e) {
            }
        }

    }

    @Override
    public void onListItemClick(ListView l, View v, int p, long id) {

        // Two list positions map to each outline: positions 4 and 5 both give outlines.get(2).
        Outline outline = outlines.get(p/2);
        // Rows whose outline has an empty code open nothing.
        if (!"".equals(outline.code)) {

            Intent i = new Intent();
            Bundle args = new Bundle();
            // Only bible and code carry outline data; the other keys are empty and video is null.
            args.putString("bible", outline.bible_ref);
            args.putString("title", "");
            args.putString("speaker", "");
            args.putString("recordDate", "");
            args.putString("video", null);
            i.setClass(this, ScreenSlidePagerActivity.class);
            args.putString("code", outline.code);

            i.putExtras(args);
            startActivity(i);
        }
    }
    /**
     * Back switches the parent StHelensActivity's tab host to the first tab instead of finishing.
     */
    public void onBackPressed() {
        ((StHelensActivity)getParent()).getTabHost().setCurrentTab(0);
    }
}
