/*
 * Uses the view-holder pattern. The first time a row is needed, it inflates listpost and caches
 * the title and description TextViews in a PostView set as the row's tag. A recycled row reuses
 * that tag, so findViewById runs once per inflated row, not once per bind.
 */
package com.jalteria.StHelens;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Binds each Post to a listpost row showing its title and description, in the list's order.
 */
public class PostsAdapter extends ArrayAdapter<Post> {

    protected static class PostView {
        protected TextView title;
        protected TextView description;
    }

    private final List<Post> posts;
    private final Activity activity;

    public PostsAdapter(Activity a, List<Post> list) {
        super(a, R.layout.listpost, list);
        activity = a;
        posts = list;
    }

    public View getView(int position, View view, ViewGroup parent) {
        View v = view;
        PostView holder;
        if (v == null) {
            v = activity.getLayoutInflater().inflate(R.layout.listpost, null);
            holder = new PostView();
            holder.title = (TextView) v.findViewById(R.id.title);
            holder.description = (TextView) v.findViewById(R.id.description);
            v.setTag(holder);
        } else {
            // A recycled view was inflated by the branch above, so its tag is the PostView set
            // there.
            holder = (PostView) v.getTag();
        }
        Post p = posts.get(position);
        holder.title.setText(p.title);
        holder.description.setText(p.description);
        return v;
    }
}
