/*
 * Shows a month calendar and, under it, the events for the day the user picks. onCreate sets the
 * layout, wires the date listener and starts an EventsTask on the calendarfeed URL. onStart
 * replaces events with an empty list. processForMonth groups events by the calendar day of their
 * pubDate in a map keyed by local midnight, and sets the earliest selectable date from the first
 * event. showEvents looks the map up with a Date built the same way, so both key shapes must
 * agree.
 */
package com.jalteria.StHelens;

import android.app.ListActivity;
import android.os.Bundle;
import android.widget.CalendarView;
import android.widget.Toast;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CalendarActivity extends ListActivity  {
    List <Event> events;
    Map<Date, List <Event> > mapevents;
    CalendarView calendarView;

 @Override
    public void onStart() {
        super.onStart();
         // onStart runs after onCreate and again on each return to the foreground, and each run
         // drops any earlier list.
         events = new ArrayList<>();

     }

    @Override
    public void onStop() {
        super.onStop();

    }

    @Override
    public void onResume() {

        super.onResume();
        // mFirebaseAnalytics is a static field on StHelensActivity and must already be set when
        // this tab resumes.
        StHelensActivity.mFirebaseAnalytics.setCurrentScreen(this, "Calendar", null );
    }
    public void processForMonth() {

         mapevents = new LinkedHashMap<>();
        for (int x = 0; x < events.size(); x++) {
            // new Date(String) parses the text with Date.parse rules. Text in a format it cannot
            // read throws IllegalArgumentException.
            Date eDate = new Date(events.get(x).pubDate);
            if (x == 0) { //set first date as min selectable
                    calendarView.setMinDate(eDate.getTime());
            }
            // Drops the time of day. Events at 09:00 and at 14:30 on the same day both map to that
            // day's local midnight and share one list. getYear already counts from 1900, so no
            // offset is needed here.
            Date dKey =new Date(eDate.getYear(), eDate.getMonth(), eDate.getDate());
            List <Event> dEvents;
            // LinkedHashMap keeps days in the order they were first seen.
            if (mapevents.get(dKey) != null) {
                dEvents = mapevents.get(dKey);
            } else {
                dEvents = new ArrayList<>();
            }
            dEvents.add(events.get(x));
            mapevents.put(dKey, dEvents);
        }
    }
    public void showEvents(Date dt) {
         // Before the map exists, or for a day with no events, an empty adapter clears the list.
         if (mapevents != null && mapevents.get(dt) != null)
             setListAdapter(new EventsAdapter(this,  mapevents.get(dt)));
         else
             setListAdapter(new EventsAdapter(this,  new ArrayList<>()));
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.calendartab);
        calendarView = (CalendarView) findViewById(R.id.calendarView);
        calendarView.setFirstDayOfWeek(Calendar.MONDAY);

        calendarView.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
            @Override
            public void onSelectedDayChange(CalendarView view, int year, int month, int dayOfMonth) {
                // The listener gives a full year and a 0-based month. Date's constructor wants the
                // year minus 1900 and the same 0-based month, so this key matches those built in
                // processForMonth.
                Date dt = new Date(year-1900, month, dayOfMonth);
                showEvents(dt);
            }
        });
        refresh();

    }

    private void refresh() {
        if (NetworkUtil.getConnectivityStatus(this) == NetworkUtil.TYPE_NOT_CONNECTED) {
            Toast.makeText(this, "No internet connection", Toast.LENGTH_SHORT).show();
        } else {
            try {
                int resid = getResources().getIdentifier("calendarfeed", "string", getPackageName());
                URL url = new URL(getString(resid));
                new EventsTask(this).execute(url);
            } catch (MalformedURLException e) {
            }
        }
    }

    @Override
    public void onBackPressed() {
        StHelensActivity parentActivity;
        parentActivity = (StHelensActivity)this.getParent();
        parentActivity.getTabHost().setCurrentTab(0);
    }
}
