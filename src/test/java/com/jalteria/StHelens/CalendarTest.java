/*
 * Robolectric tests of the calendar tab and of EventHandler. The tab test loads the events feed
 * and checks that mapevents holds three day groups and that the calendar's minimum date is the
 * first event. It then simulates day taps through pick and reads the list of that day's events.
 * The handler test parses inline XML.
 */
package com.jalteria.StHelens;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.CalendarView;

import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CalendarTest {
    @Before
    public void setUp() throws Exception {
        Host.prepare();
    }

    /** What a tap on a day does: the calendar calls its date-change listener. */
    static void pick(CalendarActivity calendar, int year, int month, int day) {
        // CalendarView keeps its date-change listener inside a private delegate, so both fields
        // are reached by reflection on the platform's internal field names.
        Object delegate = ReflectionHelpers.getField(calendar.calendarView, "mDelegate");
        CalendarView.OnDateChangeListener listener = ReflectionHelpers.getField(delegate, "mOnDateChangeListener");
        // month is zero-based, as in CalendarView's callback, so the 11 used below means December.
        listener.onSelectedDayChange(calendar.calendarView, year, month, day);
    }

    @Test
    @SuppressWarnings("deprecation")
    public void eventsAreGroupedByDayAndAPickedDayListsThem() {
        CalendarActivity calendar = Host.tab(Host.launch(), "calendar");
        assertEquals(3, calendar.mapevents.size());
        // The minimum date must equal the earliest event, parsed by the deprecated Date(String)
        // constructor in the default time zone.
        assertEquals(new Date("Sun, 20 Dec 2026 18:00").getTime(), calendar.calendarView.getMinDate());

        // Picking 25 December lists that day's two events, with Christmas morning first.
        pick(calendar, 2026, 11, 25);
        List<View> rows = Host.rows(calendar);
        assertEquals(2, rows.size());
        assertEquals("Fri, 25 Dec 2026 10:30", Host.text(rows.get(0), R.id.pubDate));
        assertEquals("Christmas morning", Host.text(rows.get(0), R.id.title));
        assertEquals("A family service for Christmas Day.", Host.text(rows.get(0), R.id.description).trim());
        assertEquals("Prayer breakfast", Host.text(rows.get(1), R.id.title));

        // 21 December has no events, so the adapter yields no rows.
        pick(calendar, 2026, 11, 21);
        assertEquals(0, Host.rows(calendar).size());
    }

    @Test
    public void eventHandlerCutsDatesAndSkipsTheChannel() throws Exception {
        // The channel's title and description must not become events. The expected pubDate keeps
        // the first 22 characters, "Sun, 20 Dec 2026 18:00", dropping the seconds and zone, while
        // "short" is kept whole. The escaped markup in the description comes back with its tags
        // removed, leaving "Come & see".
        EventHandler handler = new EventHandler();
        Host.parse(handler, "<rss><channel><title>Calendar</title><description>All</description>"
                + "<item><title>E</title><pubDate>Sun, 20 Dec 2026 18:00:00 +0000</pubDate>"
                + "<description>&lt;b&gt;Come&lt;/b&gt; &amp; see</description></item>"
                + "<item><pubDate>short</pubDate></item></channel></rss>");
        List<Event> events = handler.getData();
        assertEquals(2, events.size());
        assertEquals("E", events.get(0).title);
        assertEquals("Sun, 20 Dec 2026 18:00", events.get(0).pubDate);
        assertEquals("Come & see", events.get(0).description);
        assertEquals("short", events.get(1).pubDate);
    }
}
