/*
 * Shows a list of blog posts fetched from a feed whose URL is read from a string resource.
 * onCreate sets the layout and calls refresh, which checks connectivity and hands the URL to a
 * BlogTask. That task fills posts and then sets the list adapter. Tapping a row opens that post's
 * link with an ACTION_VIEW intent. Back switches the parent tab host to its first tab.
 */
package com.jalteria.StHelens;

import android.app.ListActivity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

public class BlogActivity extends ListActivity {
    /**
     * Set by BlogTask just before it installs the adapter, so list rows exist only once this is
     * filled.
     */
    List<Post> posts;
    /**
     * Name of the string resource that holds the feed URL.
     */
    String feedName = "blogfeed";

    public void onStart() {
        super.onStart();

    }

    @Override
    public void onStop() {
        super.onStop();

    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.blogtab);

        refresh();
    }
    /**
     * When offline it only shows a toast. Otherwise it starts a BlogTask on the URL in the string
     * resource named by feedName.
     */
    private void refresh() {
        if (NetworkUtil.getConnectivityStatus(this) == NetworkUtil.TYPE_NOT_CONNECTED) {
            Toast.makeText(this, "No internet connection", Toast.LENGTH_SHORT).show();
        } else {
            try {
                int resid = getResources().getIdentifier(feedName, "string", getPackageName());
                URL url = new URL(getString(resid));
                new BlogTask(this).execute(url);
            } catch (MalformedURLException e) {
            }
        }
    }

    public void onListItemClick(ListView l, View v, int position, long id) {
        //get selected item
        Uri uri = Uri.parse(posts.get(position).url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
         startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        StHelensActivity parentActivity;
        // Needs this activity to run inside a StHelensActivity tab host, or the cast throws
        // ClassCastException.
        parentActivity = (StHelensActivity)this.getParent();
        parentActivity.getTabHost().setCurrentTab(0);
    }

}
