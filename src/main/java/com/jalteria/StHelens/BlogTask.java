/*
 * Runs the blog feed fetch off the UI thread for BlogActivity. The constructor shows the
 * activity's progress bar. doInBackground downloads the whole body as one string, parses it with
 * BlogHandler, and writes the resulting list straight into activity.posts. onPostExecute installs
 * a PostsAdapter over activity.posts when the count is zero or more, otherwise shows a toast, and
 * hides the progress bar in both cases.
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

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Downloads the blog feed, parses it into the activity's posts and fills the list. The result is
 * the number of posts, or -1 when the feed could not be fetched or parsed.
 */
public class  BlogTask extends AsyncTask<URL, Integer, Integer> {
    private final BlogActivity activity;

    public BlogTask(BlogActivity activ) {
        activity = activ;
        // Needs the activity's content view to be set already, since the progress bar is looked up
        // by id in that layout.
        ProgressBar mProgressBar = (ProgressBar) activity.findViewById(R.id.marker_progress);
        mProgressBar.setVisibility(View.VISIBLE);
    }

    @Override
    protected Integer doInBackground(URL... url) {
        // If reading fails, this stays empty, the parse below throws, and the result stays -1.
        String ps = new String();
        // -1 is returned for a failed download or parse, 0 for an empty feed.
        Integer result = -1;

        try {

            HttpURLConnection urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url[0].openConnection());
            InputStream in = urlConnection.getInputStream();

            // With no charset given, InputStreamReader decodes with the platform default charset.
            BufferedReader r = new BufferedReader(new InputStreamReader(in));
            StringBuilder total = new StringBuilder();
            String line;
            // readLine drops line terminators and nothing is put back, so for example "a\nb"
            // arrives as "ab". Element structure survives, but text that spans lines loses its
            // break.
            while ((line = r.readLine()) != null) {
                total.append(line);
            }
            r.close();
            urlConnection.disconnect();
            ps = total.toString();
        } catch (IOException e) {
            e.printStackTrace();
        }
        Log.v("ps", ps);
        SAXParserFactory saxPF = SAXParserFactory.newInstance();
        SAXParser saxP = null;
        XMLReader xmlR = null;
        try {
            saxP = saxPF.newSAXParser();
            xmlR = saxP.getXMLReader();
            // Never load external entities referenced by the feed
            xmlR.setEntityResolver(new EntityResolver() {
                @Override
                public InputSource resolveEntity(String publicId, String systemId) {
                    // Each external reference resolves to empty text, so the parse reads nothing
                    // beyond the string already in memory.
                    return new InputSource(new StringReader(""));
                }
            });

            // Create Handler to handle XML Tags ( extends DefaultHandler )
            BlogHandler bHandler = new BlogHandler();
            xmlR.setContentHandler(bHandler);
            xmlR.parse(new InputSource(new StringReader(ps)));

            // Assigned on the background thread; onPostExecute reads it on the UI thread only
            // after AsyncTask hands over the result.
            activity.posts = bHandler.getData();
            // An empty feed gives 0, which still installs an empty adapter below rather than the
            // error toast.
            result = activity.posts.size();

        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        Log.v("ps", "on prog upage");
    }

    @Override
    protected void onPostExecute(Integer result) {
        Log.v("ps", "onPostExecute");
        ProgressBar mProgressBar = (ProgressBar) activity.findViewById(R.id.marker_progress);
        // These branches only log: a result of 0 and a result of -1 both log " = 0".
        if (result > 0) {
            Log.v("ps", " > 0");
        } else {
            Log.v("ps", " = 0");
        }

        // Only -1 shows the toast; 0 installs an empty list.
        if (result >= 0) {

            activity.setListAdapter(new PostsAdapter(activity, activity.posts));
        } else
            Toast.makeText(activity, "Error fetching blog. Check internet connection.", Toast.LENGTH_SHORT).show();
        // Hidden on both paths, including the error path.
        mProgressBar.setVisibility(View.INVISIBLE);

    }
}
