/*
 * Fetches the talks feed from the first URL on a background thread, fills activity.talks, then
 * binds the list to the activity on the UI thread. The constructor shows the progress bar, and
 * onPostExecute hides it again in either case. The response is read whole into a string, then
 * parsed as JSON or XML according to the talkformat string resource, with the XML path going
 * through TalksHandler. doInBackground returns 1 on success and 0 on any caught failure, and
 * onPostExecute uses that value to choose between setting a DownloadsAdapter and showing an error
 * toast.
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
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class TalksTask extends AsyncTask<URL,Integer,Long> {

	private TalksActivity activity;

	public TalksTask(TalksActivity activity)
	{
		super();
		this.activity=activity;
		// This runs on the constructing thread, so the task must be created on the UI thread, and
		// the activity's layout must contain marker_progress.
		ProgressBar bar = (ProgressBar) this.activity.findViewById(R.id.marker_progress);
		bar.setVisibility(View.VISIBLE);
	}
	@Override
	protected Long doInBackground(URL... urls) {
		long totalSize = 0;
		String rs = new String();
		Log.v("ps", "do in background2");
		try {
			HttpURLConnection connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(urls[0].openConnection());

            InputStream stream = connection.getInputStream();

            BufferedReader reader;
            reader = new BufferedReader(new InputStreamReader(stream));
            StringBuilder builder = new StringBuilder();
            String line;
            // readLine strips line terminators, so lines are concatenated directly with no newline
            // between them.
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
            reader.close();
            connection.disconnect();
            rs = builder.toString();
			Log.v("ps", rs);
            if(activity.getResources().getString(R.string.talkformat).equals("json")){

				JSONObject talklist = new JSONObject(rs);
				ArrayList<Download> downloadList = new ArrayList<Download>();
				// getInt throws JSONException if total is missing, which the outer catch turns
				// into a return of 0.
				Integer count = Integer.valueOf(talklist.getInt("total"));
				JSONArray talks = talklist.getJSONArray("talkslist");
				for(int i=0;i<talks.length();i++){
					Download talk=new Download();
					JSONObject item = talks.getJSONObject(i).getJSONObject("talk");
					talk.title=item.getString("title");
					Log.v("json","title is "+talk.title);
					JSONArray bible_refs = item.getJSONArray("bible_refs");
					if(bible_refs.length()>0){
						talk.bibleRef = bible_refs.getJSONObject(0).getString("bible_ref");
					}else{
						talk.bibleRef="";
					}
					talk.speaker="";
					JSONArray speakers = item.getJSONArray("speaker");
					if(speakers.length()>0){
						String speakers_name = speakers.getJSONObject(0).getString("name");
						// A JSON null read through getString comes back as the text null, so that
						// value leaves the speaker empty.
						if(!"null".equals(speakers_name)){
							talk.speaker=speakers_name;
						}
					}
					talk.id=item.getInt("id");
					talk.recordDate=item.getString("date");
					JSONArray downloads=item.getJSONArray("downloads");
					// If several downloads have id 6 the last one wins; if none does, mp3FileName
					// is left unset.
					for(int j=0;j<downloads.length();j++){
						JSONObject dl=downloads.getJSONObject(j);
						if(dl.getInt("id")==6){
							Log.v("dl","got mp3");
							talk.mp3FileName=dl.getString("location");

						}else{
							Log.v("dl","not mp3");
						}
					}
					talk.expectedSize=100;

					downloadList.add(talk);
				}
				// Written from the background thread; onPostExecute reads it afterwards on the UI
				// thread.
				activity.talks = downloadList;
			}
            else{
				SAXParserFactory spf = SAXParserFactory.newInstance();
				SAXParser sp;
				try {
					sp = spf.newSAXParser();
					XMLReader xr = sp.getXMLReader();
					// Feed data comes from the network, so external entities are not resolved
					xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
					xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        			/* Create a new ContentHandler and apply it to the XML-Reader*/
					TalksHandler talksHandler = new TalksHandler();
					xr.setContentHandler(talksHandler);

        			/* Parse the xml-data fetched from our URL. */
					xr.parse(new InputSource(new StringReader(rs)));
        			/* Parsing has finished. */

        			/* The handler now provides the parsed data to us. */
					activity.talks=talksHandler.getData();
				} catch (ParserConfigurationException e) {
					// XML errors return 0 too, so onPostExecute shows the error toast.
					e.printStackTrace();
					return totalSize;
				} catch (SAXException e) {
					e.printStackTrace();
					return totalSize;
				} catch (IOException e) {
					e.printStackTrace();
					return totalSize;
				}


			}


		}catch(IOException e2){
			e2.printStackTrace();

			return totalSize;
		}catch(Exception e3){
			Log.v("json","error");
			e3.printStackTrace();

			return totalSize;
		}
		// Reached only when no exception escaped parsing; any positive value counts as success in
		// onPostExecute.
		return 1L;
	}

	protected void onProgressUpdate(Integer... progress){
		Log.v("ps","on prog upage");
	}

	protected void onPostExecute(Long result){
		Log.v("ps", "onPostExecute");
		if(result>0){
			Log.v("ps"," > 0");
		}else{
			Log.v("ps"," = 0");
		}

		// On failure the existing list adapter is left in place and only the toast appears.
		if(result>0){
			activity.setListAdapter(new DownloadsAdapter(activity, activity.talks,1,1));
		}else{
			CharSequence text = "Error fetching talks feed. Check internet connection.";
			int duration = Toast.LENGTH_SHORT;

			Toast toast = Toast.makeText(activity, text, duration);
			toast.show();
		}
		// Hidden on both paths, pairing with the constructor that made it visible.
		ProgressBar bar = (ProgressBar) activity.findViewById(R.id.marker_progress);
		bar.setVisibility(View.INVISIBLE);
	}

}
