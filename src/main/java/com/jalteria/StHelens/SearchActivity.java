/*
 * Lists talk search results and lets the user load more pages, download a result, or play or
 * delete one that is already downloaded. The keyboard's search action builds a request according
 * to the talkformat resource and runs a SearchTask; the same search field and curPage are reused
 * when the row after the last result is tapped. A tap on a result first passes a
 * storage-permission check on Android M and later, and then progressClick branches on the result's
 * downloadStatus. A download starts a DownloadTalksTask and adds a row to the download table and
 * an entry to TalksActivity.downloaded; a delete removes the file under PATH, that row and that
 * entry.
 */
package com.jalteria.StHelens;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.SQLException;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

public class SearchActivity extends ListActivity {


    /**
     * Folder for talk files: the external storage root followed by /Android/data/<package>/talks/.
     * The trailing slash lets file names of the form m<id>.mp3 be appended directly.
     */
    private String PATH;
    DownloadHelper dbHelper;
    /**
     * Request code that onRequestPermissionsResult matches.
     */
    final int REQUEST_STORAGE = 1;
    protected Dialog mInfoDialog;
    /**
     * Result page number, starting at 1. It is reset to 1 by each new search and incremented
     * before each load-more request.
     */
    Integer curPage;
    /**
     * Current results. A tap at position search.size(), one past the last result, is treated as
     * the load-more row, so the list must be set before any row is tapped.
     */
    List<Download> search; 
	
@Override
public void onStart() {
        super.onStart();        
    }
@Override
public void onStop(){
    super.onStop();
}
@Override
public void onResume(){
	super.onResume();
	 // Logs the screen name through StHelensActivity's static analytics instance, which must
	 // already exist when this screen resumes.
	 StHelensActivity.mFirebaseAnalytics.setCurrentScreen(this, "Search", null /* class override */);

}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.PATH =  Environment.getExternalStorageDirectory()  + "/Android/data/" +
			getApplicationContext().getPackageName() + "/talks/";
		
		
		dbHelper = DownloadHelper.getInstance(this.getBaseContext());
		setContentView(R.layout.searchtab);

		EditText editText = (EditText) findViewById(R.id.searchEdit);
		// Only the keyboard's search action is handled and returns true; any other action returns
		// false, so the default handling still runs.
		editText.setOnEditorActionListener(new TextView.OnEditorActionListener() { 
            @Override 
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) { 
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                	// The offline check comes first. Its toast uses getParent() as the context,
                	// which assumes this screen is embedded in a parent activity.
                	if (NetworkUtil.getConnectivityStatus(SearchActivity.this.getApplicationContext()) == NetworkUtil.TYPE_NOT_CONNECTED)
                		Toast.makeText(SearchActivity.this.getParent(), "No internet connection", Toast.LENGTH_SHORT).show();
                	else
                	{
	                	URL url;
	                	Log.v("shb", "perform search");
	                	// A new search always restarts at page 1, so the next load-more asks for
	                	// page 2.
	                	SearchActivity.this.curPage = 1;
						InputMethodManager imm = (InputMethodManager) SearchActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);

	 		    	    Bundle bundle = new Bundle();
	 		    	    bundle.putString("search_term", editText.getText().toString());
	 		    	    // The raw search term is logged as an analytics event before the request
	 		    	    // is built.
	 		    	    StHelensActivity.mFirebaseAnalytics.logEvent("search", bundle);
	 		    	
					try {
	                	// With "json", the encoded term is appended to the feed URL, so "grace of
	                	// God" becomes "grace+of+God". With "xml", the bare feed URL is used and
	                	// "q=" plus the term is passed to SearchTask separately. Any other value
	                	// only logs the format and starts no search.
	                	if (getString(R.string.talkformat).equals("json"))
	                	{
							url = new URL(getString(R.string.searchtalkfeed) + 
									URLEncoder.encode(editText.getText().toString(), "UTF-8"));
							new SearchTask(SearchActivity.this, null, 1).execute(url);
	                	}
	                	else if (getString(R.string.talkformat).equals("xml"))
	                	{
							url = new URL(getString(R.string.searchtalkfeed));
							new SearchTask(SearchActivity.this, "q=" +
								URLEncoder.encode(editText.getText().toString(), "UTF-8"), 1).execute(url);
	                	}
	                	else
	                		Log.v("shb", getString(R.string.talkformat));
							
					} catch (Exception e) {
						// A malformed URL or any other failure is printed, and no search starts.
						e.printStackTrace();
					}

                	}
                    return true; 
                } 
                return false; 
            } 
        }); 

	}
	
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		setContentView(R.layout.searchtab);
	}


    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Only REQUEST_STORAGE is handled. A grant only shows a toast, so the user must tap the
        // row again to continue.
        switch (requestCode) {
            case REQUEST_STORAGE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length >= 1 &&
                    grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission was granted
                    Toast.makeText(this, "Permission granted", Toast.LENGTH_SHORT).show();

                } else {
                    // permission denied
                	Toast.makeText(this, "Permission denied", Toast.LENGTH_SHORT).show();
                	super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                }
                return;
            }
        }
    }
    @Override
    public void onListItemClick(ListView parent, View view, int position, long id) 
	{
        // From Android M, storage permission is checked at runtime. Without it, the request is
        // made through the parent activity and this tap is dropped; older versions go straight to
        // progressClick.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        	if (this.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {

                // Request the permission.

                ActivityCompat.requestPermissions(this.getParent(),
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        REQUEST_STORAGE);

            }
            else
            	progressClick(parent, view, position, id);
        }
        else
        	progressClick(parent, view, position, id);

    }
    public void progressClick(ListView parent, View view, int position, long id) 
	{
		// the row after the last result loads the next page
		if (position == this.search.size())
		{
			Log.v("shb", "load more");
			EditText editText = (EditText) findViewById(R.id.searchEdit);
			// curPage rises before the request, so the first load-more after a search asks for
			// page 2.
			curPage++;
        	try {
            	if (getString(R.string.talkformat).equals("json"))
            	{
            		// Same URL as the first json search with "&page=N" added, for example
            		// "&page=2" on the first load-more.
            		URL url = new URL(getString(R.string.searchtalkfeed) + 
    				URLEncoder.encode(editText.getText().toString(), "UTF-8") +
						"&page=" + this.curPage.toString());
    				new SearchTask(SearchActivity.this, null, this.curPage).execute(url);
            	}
            	else if (getString(R.string.talkformat).equals("xml"))
            	{
            		URL url = new URL(getString(R.string.searchtalkfeed));
    				// Same request as the first search, with the page number added.
    				new SearchTask(SearchActivity.this, "q=" + 
					URLEncoder.encode(editText.getText().toString(), "UTF-8") + "&page=" + this.curPage, this.curPage).execute(url);
            	}

        	} catch (Exception e) {
				e.printStackTrace();
			}
			// Returns here so that the load-more position is never used as an index into search,
			// where it would be one past the end.
			return;
		}
		// clicked is final so the dialog listeners can use it after this method returns; they
		// change its downloadStatus in place and redraw the list.
		final Download clicked = this.search.get(position);
		
		// 0 means not downloaded, 1 means a download is running, and 2 means the talk is on disk,
		// as the branches below treat them.
		switch (clicked.downloadStatus)
		{
			case 0:
			    int conn_status = NetworkUtil.getConnectivityStatus(this);
			    switch (conn_status)
			    {
				// Connectivity status 2 asks with a Wi-Fi warning, status 1 asks with the plain
				// download prompt, and any other value shows a no-connection toast.
				case 2:
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setMessage("You are not connected via Wi-Fi. Still download this talk?")
					       .setCancelable(false)
					       .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					           public void onClick(DialogInterface dialog, int id) {
								    // The row is marked 1 and redrawn before the task starts, so a
								    // second tap falls into the do-nothing case.
								    clicked.downloadStatus = 1;
									((DownloadsAdapter)SearchActivity.this.getListView().getAdapter()).notifyDataSetChanged();
						    	    Bundle bundle=new Bundle();
					    		    bundle.putString("name", clicked.title);
					    		    bundle.putString("audio_file", clicked.mp3FileName);
					    		    StHelensActivity.mFirebaseAnalytics.logEvent("download_talk", bundle);
									DownloadTalksTask task = new DownloadTalksTask(SearchActivity.this);
									task.execute(clicked);
								    // The insert binds id, bibleref, title, recorddate and speaker
								    // in column order and fixes downloadstatus at 1. A
								    // SQLException is only logged, and the steps after it still
								    // run.
								    Object[] args = new Object[] {clicked.id, clicked.bibleRef, clicked.title, clicked.recordDate, clicked.speaker};
									try {
										SearchActivity.this.dbHelper.getWritableDatabase().execSQL(
																	"INSERT INTO download (id, bibleref, title, " +
												"recorddate, speaker, downloadstatus) VALUES (?,          ?,     ?, ? , ?" +
												", 1)", args);
									}
									 catch (SQLException e) {
										Log.e("shb", e.toString());
										
									}
									// A separate copy marked 2 goes into the static
									// TalksActivity.downloaded list, while the result row here
									// stays at 1.
									Download added = new Download(); 
									added.id = clicked.id;
									added.title = clicked.title;
									added.bibleRef = clicked.bibleRef;
									added.recordDate = clicked.recordDate;
									added.speaker = clicked.speaker;
									added.downloadStatus = 2;
									TalksActivity.downloaded.add(added);
					           }
					       })
					       .setNegativeButton("No", new DialogInterface.OnClickListener() {
					           public void onClick(DialogInterface dialog, int id) {
					                dialog.cancel();
					           }
					       });
					AlertDialog alert = builder.create();					    	        	
					alert.show();

				    break;
						// Same download steps as the case above, but with the download string
						// resource as the prompt.
						case 1:
							builder = new AlertDialog.Builder(this);
							builder.setMessage(getString(R.string.download) + "?")
							       .setCancelable(false)
							       .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
							           public void onClick(DialogInterface dialog, int id) {
											clicked.downloadStatus = 1;
											((DownloadsAdapter)getListView().getAdapter()).notifyDataSetChanged();
							    		    Bundle bundle=new Bundle();
						    		    	bundle.putString("name", clicked.title);
						    		    	bundle.putString("audio_file", clicked.mp3FileName);
						    		    	StHelensActivity.mFirebaseAnalytics.logEvent("download_talk", bundle);
									DownloadTalksTask task = new DownloadTalksTask(SearchActivity.this);
											task.execute(clicked);
										    Object[] args = new Object[] {clicked.id, clicked.bibleRef, clicked.title, clicked.recordDate, clicked.speaker};
											try {
												SearchActivity.this.dbHelper.getWritableDatabase().execSQL(
																			"INSERT INTO download (id, bibleref, title, " +
														"recorddate, speaker, downloadstatus) VALUES (?,          ?,     ?, ? , ?" +
														", 1)", args);
											} catch (SQLException e) {
												Log.e("shb", e.toString());
												
											}
											Download added = new Download(); 
											added.id = clicked.id;
											added.title = clicked.title;
											added.bibleRef = clicked.bibleRef;
											added.recordDate = clicked.recordDate;
											added.speaker = clicked.speaker;
											added.downloadStatus = 2;
											TalksActivity.downloaded.add(added);
							           }
							       })
							       .setNegativeButton("No", new DialogInterface.OnClickListener() {
							           public void onClick(DialogInterface dialog, int id) {
							                dialog.cancel();
							           }
							       });
							alert = builder.create();					    	        	
							alert.show();
							break;

						// Any other connectivity status shows a no-connection toast and starts no
						// download.
						default:
							Toast.makeText(this, "No internet connection", Toast.LENGTH_SHORT).show();
							break;


			    	}
				
				
				break;
			case 1:
				// do nothing, it's downloading
				
				break;
			// A downloaded talk offers Play as the positive button and Delete as the negative one.
			case 2:
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage("Options:")
				       .setCancelable(false)
				       .setPositiveButton(getString(R.string.play), new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int id) {
				    		    Bundle bundle=new Bundle();
			    		    	bundle.putString("name", clicked.title);
			    		    	bundle.putString("audio_file", clicked.mp3FileName);
			    		    	StHelensActivity.mFirebaseAnalytics.logEvent("play_talk", bundle);
							Log.v("talks", "play");
							// The extras carry what ScreenSlidePagerActivity reads. The video path
							// is PATH + "m" + id + ".mp3", so id 42 gives m42.mp3, and code comes
							// from StHelensActivity.getCode applied to the record date.
							Intent intent = new Intent();
							Bundle pBundle = new Bundle(); 
							pBundle.putInt("talkid", clicked.id);
							pBundle.putString("title", clicked.title);
							pBundle.putString("speaker", clicked.speaker);
							pBundle.putString("recordDate", clicked.recordDate);
							pBundle.putString("bible", clicked.bibleRef);
							pBundle.putString("video", SearchActivity.this.PATH+ "m" + clicked.id + ".mp3");
							intent.setClass(SearchActivity.this, ScreenSlidePagerActivity.class);
							pBundle.putString("code", StHelensActivity.getCode(clicked.recordDate));
							
							intent.putExtras(pBundle);

							SearchActivity.this.startActivity(intent);

				           }
				       })
				       .setNegativeButton(getString(R.string.delete), new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int id) {
							// Delete asks for a second confirmation before anything is removed.
							AlertDialog.Builder builderDelete = new AlertDialog.Builder(SearchActivity.this);
							builderDelete.setMessage("Are you sure you want to delete?")
							.setCancelable(false)
							.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
						    	    Bundle bundle=new Bundle();
					    		    bundle.putString("name", clicked.title);
					    		    bundle.putString("audio_file", clicked.mp3FileName);
					    		    StHelensActivity.mFirebaseAnalytics.logEvent("delete_talk", bundle);


					    	    	// The result of File.delete is not checked, so a missing file
					    	    	// does not stop removal of the table row and the list entry.
					    	    	new File(PATH+ "m" + clicked.id + ".mp3").delete();
									String sql =
											String.format("DELETE FROM download WHERE id = %d",
													clicked.id);
									try {
											SearchActivity.this.dbHelper.getWritableDatabase().execSQL(sql);
									} catch (SQLException e) {
										Log.e("shb", e.toString());
									}
									// Status 0 makes the next tap on this row offer a download
									// again.
									clicked.downloadStatus = 0;
									// Stops at the first entry with a matching id. equals compares
									// the boxed Integer ids by value, whereas == would compare
									// object references.
									for (int i = 0; i < TalksActivity.downloaded.size(); i++)
									{
										if (TalksActivity.downloaded.get(i).id.equals(clicked.id))
										{
											TalksActivity.downloaded.remove(i);
											Log.v("delete", "removed at " + Integer.toString(i));
											break;
										}
									}
									((DownloadsAdapter)SearchActivity.this.getListView().getAdapter()).notifyDataSetChanged();
								}

							}).setNegativeButton("No", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									dialog.cancel();
								}
							});
							AlertDialog alertDelete = builderDelete.create();

							alertDelete.show();

				           }
				       });
				AlertDialog alert = builder.create();					    	        	
				alert.show();

				break;
		}
			
	}
}
