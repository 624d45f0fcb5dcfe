/*
 * Binds a list of Event objects to rows inflated from the listevent layout, showing each event's
 * date, title and description. New rows get an EventView holder that keeps their three TextViews
 * in the view's tag. Recycled rows reuse that holder instead of searching the view tree again.
 */
package com.jalteria.StHelens;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class EventsAdapter extends ArrayAdapter<Event> {

    protected static class EventView {
        protected TextView pubDate;
        protected TextView title;
        protected TextView description;
    }

    private final List<Event> events;
    private final Activity activity;

    public EventsAdapter (Activity a, List<Event> list) {
        super(a,R.layout.listevent,list);
        activity = a;
        events = list;
    }

    public View getView(int position, View view, ViewGroup parent) {
        View v = view;
        EventView holder;
        // A null view means there is nothing to recycle; any view passed in must have been made
        // here, since its tag is cast to EventView.
        if (v == null) {
            LayoutInflater inflator= activity.getLayoutInflater();
            v = inflator.inflate(R.layout.listevent,null);
            holder = new EventView();
            holder.pubDate = (TextView) v.findViewById(R.id.pubDate);
            holder.title = (TextView) v.findViewById(R.id.title);
            holder.description = (TextView) v.findViewById(R.id.description);
            v.setTag(holder);
        } else {
            holder = (EventView) v.getTag();
        }
        Event e = events.get(position);
        holder.pubDate.setText(e.pubDate);
        holder.title.setText(e.title);
        holder.description.setText(e.description);
        return v;
    }

}
