/*
 * Downloads the events feed in the background, parses it with EventHandler and hands the result to
 * CalendarActivity. The constructor shows the progress bar. doInBackground fetches and parses the
 * first URL, stores the list in activity.events and returns its size, or -1 on failure.
 * onPostExecute then runs on the UI thread, either refreshing the calendar or showing an error
 * toast, and hides the bar again.
 */
package com.jalteria.StHelens;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class EventsTask extends AsyncTask<URL,Integer,Integer> {
    private CalendarActivity activity;

    /**
     * Touches a view, so the task must be created on the UI thread.
     */
    public EventsTask(CalendarActivity act) {
        activity = act;
        ProgressBar pr = (ProgressBar)activity.findViewById(R.id.marker_progress);
        pr.setVisibility(View.VISIBLE);
    }

    @Override
    protected Integer doInBackground(URL... args) {
        Integer eventCount = -1;

        InputStream is;
        String ret=new String();
        try {
            // The connection is wrapped by Firebase Performance so its timing is recorded.
            HttpURLConnection con = (HttpURLConnection) FirebasePerfUrlConnection.instrument(args[0].openConnection());
            is = con.getInputStream();
            BufferedReader reader=new BufferedReader(new InputStreamReader(is));
            StringBuilder builder=new StringBuilder();
            String line = null;
            // readLine drops line breaks, so lines are joined with nothing between them: a value
            // split as "foo" and "bar" over two lines becomes "foobar".
            while ((line=reader.readLine())!=null) {
                builder.append(line);
            }
            ret=builder.toString();
        } catch (IOException e) {
            e.printStackTrace();
        }

        SAXParserFactory spf = SAXParserFactory.newInstance();
        try {
            SAXParser sp = spf.newSAXParser();
            XMLReader xr = sp.getXMLReader();
            // Do not resolve external entities from the downloaded feed
            try {
                xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
                xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (SAXException e) {
                // parser does not support these features
            }
            EventHandler handler = new EventHandler();
            xr.setContentHandler(handler);
            xr.parse(new InputSource(new StringReader(ret)));
            activity.events = handler.getData();
            eventCount = activity.events.size();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return eventCount;
    }

    @Override
    protected void onProgressUpdate(Integer... v) {
        Log.v("ps","on prog upage");
    }

    @Override
    protected void onPostExecute(Integer result) {
        // A feed that parses with zero events is treated like a failure and also shows the toast.
        if (result > 0) {
            activity.processForMonth();
            // getYear gives the year minus 1900 and this Date constructor takes the same form, so
            // the selected day is rebuilt at midnight with its time dropped.
            Date d = new Date(activity.calendarView.getDate());
            activity.showEvents(new Date(d.getYear(),d.getMonth(),d.getDate()));
        } else {
            Toast toast = Toast.makeText(activity, "Error fetching events feed. Check internet connection.", Toast.LENGTH_SHORT);
            toast.show();
        }
        ProgressBar pr = (ProgressBar)activity.findViewById(R.id.marker_progress);
        pr.setVisibility(View.INVISIBLE);
    }
}
