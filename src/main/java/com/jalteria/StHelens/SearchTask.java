/*
 * Fetches one page of talk search results in the background, parses it as JSON or XML, and shows
 * the combined results in the SearchActivity list. The constructor shows the progress bar.
 * doInBackground downloads and parses the page into activity.search, replacing it for page 1 and
 * appending for later pages, and sets pageCnt. onPostExecute then builds the adapter from that
 * list and hides the bar. The Long result is the only success signal: 1 when every step finished,
 * 0 after any exception.
 */
package com.jalteria.StHelens;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class SearchTask extends AsyncTask<URL, Integer, Long> {
	private SearchActivity activity;
	/**
	 * Request body; when non-null the page is sent with POST, when null it is fetched with GET.
	 */
	private String postparams;
	/**
	 * page is the 1-based page this task loads. pageCnt stays null until a total is parsed, and
	 * onPostExecute reads it only when the result is positive, which guarantees it was set.
	 */
	private Integer page, pageCnt;
	
	public SearchTask(SearchActivity activity, String postparams, int page) {
    	this.activity = activity;
    	this.page = page;
    	this.postparams = postparams;
    	// The bar appears as soon as the task is constructed, even before execute; onPostExecute
    	// hides it again.
    	ProgressBar pb = (ProgressBar)activity.findViewById(R.id.marker_progress);
		pb.setVisibility(View.VISIBLE);
    }
	protected Long doInBackground(URL... urls) {
		String result1 = new String();
        // Stays 1 unless one of the catch blocks resets it to 0.
        long totalSize = 1;
        	try {
            	// Only urls[0] is used; wrapping the connection with Firebase Performance lets the
            	// request be measured.
            	HttpURLConnection conn = (HttpURLConnection)FirebasePerfUrlConnection.instrument(urls[0].openConnection());
            	if (postparams != null) {
        			conn.setRequestMethod("POST");
        			conn.setDoOutput(true);
	                DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
		            // writeBytes keeps only the low byte of each char, so postparams must already
		            // be an ASCII-encoded form body.
		            wr.writeBytes(postparams);
		            wr.flush();
		            wr.close();  
            	} else {
            		conn.setRequestMethod("GET"); 
            	}
                InputStream in = conn.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                String line = null;
                StringBuilder sbuf = new StringBuilder();
                // readLine drops line terminators, so the body is joined into a single line with
                // no separators before either parser sees it.
                while ((line = reader.readLine()) != null) {
                	sbuf.append(line);
                }
                reader.close();
                conn.disconnect();
                result1 = sbuf.toString();
                
                // The talkformat string resource picks the parser: exactly "json" selects
                // JsonHandler, and any other value takes the SAX XML path.
                if (activity.getResources().getString(R.string.talkformat).equals("json")) {
                	JsonHandler jsonHandler = new JsonHandler(result1);
                	ArrayList<Download> download = new ArrayList<>(jsonHandler.getData());
                	// Page 1 replaces the shared result list so a new search starts fresh; later
                	// pages append to it.
                	if (page == 1) {
	                	activity.search = download;
	                } else {
	                	activity.search.addAll(download);
	                }
                	
                	int tot = jsonHandler.getTot();
                	
                	// Pages hold 20 results, so this rounds up: a total of 45 gives 45/20 = 2,
                	// plus 1 for the remainder 5, so 3 pages; a total of 40 gives exactly 2.
                	pageCnt = tot / 20;
                	if(tot % 20 != 0) {
            			pageCnt++;
            		}
                } else {
		            SAXParserFactory spf = SAXParserFactory.newInstance();
		            SAXParser sp;
		            try {
		            	sp = spf.newSAXParser();
		
		            	XMLReader xr = sp.getXMLReader();
		                	TalksHandler talksHandler = new TalksHandler();
		                	xr.setContentHandler(talksHandler);
		                	// external entities are never loaded
		                	xr.setEntityResolver(new EntityResolver() {
		                		public InputSource resolveEntity(String publicId, String systemId) {
		                			return new InputSource(new StringReader(""));
		                		}
		                	});
		                	// The joined body is parsed from memory; TalksHandler gathers the
		                	// items and the total as it parses.
		                	xr.parse(new InputSource(new StringReader(result1)));
		                	
		                if (page == 1) {
		                	activity.search = talksHandler.getData();
		                } else {
		                	activity.search.addAll(talksHandler.getData());
		                }
		            	int tot = talksHandler.getTot();
	                	
	                	pageCnt = tot / 20;
	                	if(tot % 20 != 0) {
	            			pageCnt++;
	            		}
		            	
		            } catch (ParserConfigurationException e) {
		                    totalSize = 0;
		                    e.printStackTrace();
		            } catch (SAXException e) {
		                    totalSize = 0;
		                    e.printStackTrace();
		            } catch (IOException e) {
		                    totalSize = 0;
		                    e.printStackTrace();
		            }
                }
            } catch (IOException e) {	
            	// The outer catches cover the network read and the JSON path; any failure returns
            	// 0 and leaves activity.search and pageCnt untouched by this call.
            	totalSize = 0;
            	e.printStackTrace();
            } catch (Exception e) {
            	totalSize = 0;
            	e.printStackTrace();
            }
        return totalSize;
    }

	protected void onProgressUpdate(Integer... progress) {
    }

    protected void onPostExecute(Long result) {
    	Log.v("ps", "onPostExecute");
    	if (result > 0) {
            Log.v("ps", " > 0");
            // The adapter gets a new list, so the extra row added below never enters
            // activity.search and is not repeated when the next page is appended.
            List<Download> list = new ArrayList<Download>(activity.search);
            
            if (page < pageCnt) {
				// An empty Download is added as the last row only while more pages remain: page 2
				// of 3 gets it, page 3 of 3 does not.
				list.add(new Download());
	        }
            activity.setListAdapter(new DownloadsAdapter(activity, list, page, pageCnt));
            if (list.size() == 0) {
	  				Toast.makeText(activity, "None yet.", Toast.LENGTH_SHORT).show();
	  		} else {
	  			Log.v("cp", "church size: " + list.size() + " page" + page);
	  			// Scrolls to the first row of the page just loaded, e.g. page 3 selects position
	  			// (3-1)*20 = 40 if the list holds at least 40 rows; page 1 selects position 0.
	  			if (list.size() >= (page - 1) * 20) {
	  				activity.setSelection((page - 1) * 20);
	  			}
	  		}
        } else {
        	Log.v("ps", " = 0");
        	Toast.makeText(activity, "Error fetching talks feed. Check internet connection.", Toast.LENGTH_SHORT).show();
        }
    	// Reached on both success and failure, so the bar shown by the constructor is hidden
    	// either way.
    	ProgressBar pb = (ProgressBar)activity.findViewById(R.id.marker_progress);
		pb.setVisibility(View.INVISIBLE);
    }
}
