package com.jalteria.StHelens;

import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Downloads the outline feed and parses it into activity.outlines off the main thread. The list
 * gets two rows per outline, its service name as a header and its Bible reference as an entry.
 * The result is the outline count, or -1 on failure.
 */
public class OutlinesTask extends AsyncTask<URL, Integer, Integer> {
    private OutlinesActivity activity;

    public OutlinesTask(OutlinesActivity act) {
        activity = act;
        ProgressBar pr = (ProgressBar) activity.findViewById(R.id.marker_progress);
        pr.setVisibility(View.VISIBLE);
    }

    @Override
    protected Integer doInBackground(URL... args) {
        try {
            HttpURLConnection con = (HttpURLConnection) FirebasePerfUrlConnection.instrument(args[0].openConnection());
            BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream()));
            StringBuilder builder = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
            SAXParser sp = SAXParserFactory.newInstance().newSAXParser();
            XMLReader xr = sp.getXMLReader();
            OutlineHandler handler = new OutlineHandler();
            xr.setContentHandler(handler);
            xr.parse(new InputSource(new StringReader(builder.toString())));
            activity.outlines = handler.getData();
            return activity.outlines.size();
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    @Override
    protected void onPostExecute(Integer result) {
        if (result > 0) {
            // Two rows per outline, which is why onListItemClick halves the position.
            List<Item> items = new ArrayList<Item>();
            for (Outline outline : activity.outlines) {
                items.add(new SectionItem(outline.servicename));
                items.add(new EntryItem(outline.bible_ref));
            }
            activity.setListAdapter(new EntryAdapter(activity, items));
        } else {
            Toast.makeText(activity, "Error fetching outlines feed. Check internet connection.", Toast.LENGTH_SHORT).show();
        }
        ProgressBar pr = (ProgressBar) activity.findViewById(R.id.marker_progress);
        pr.setVisibility(View.INVISIBLE);
    }
}
