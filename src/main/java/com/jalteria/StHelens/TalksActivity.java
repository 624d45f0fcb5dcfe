/*
 * Runs the talks tab: a list of recent talks from the talk feed and a list of talks already
 * downloaded, switched by showRecent and showDownloaded. onCreate rebuilds the static downloaded
 * list from the download table, keeps rows whose mp3 file exists under PATH and deletes the rest,
 * then starts TalksTask when a network is available. radio records which list is showing.
 * progressClick uses radio to map a tapped position to a Download and acts on its downloadStatus:
 * 0 offers a download, 1 ignores the tap, and 2 offers play or delete. Downloads and deletes
 * update the table, the file, both lists and the adapter together.
 */
package com.jalteria.StHelens;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class TalksActivity extends ListActivity {
	/**
	 * Only read in this class: progressClick uses it when radio is 0, and showRecent skips it
	 * while it is null.
	 */
	List<Download> talks;
	/**
	 * Static, so it outlives any one instance; each onCreate replaces it with a fresh list built
	 * from the table.
	 */
	static List<Download> downloaded;
	/**
	 * 0 while the recent list is shown, 1 for the downloaded list; tapped positions are looked up
	 * in the matching list.
	 */
	int radio;
	DownloadHelper dbHelper;
	final int REQUEST_STORAGE=1;
	protected Dialog mInfoDialog;
	/**
	 * Directory of downloaded talks, ending in a slash; each talk is stored there as m<id>.mp3.
	 */
	private String PATH;
	
	public TalksActivity() {
	}
	
	@Override
    public void onStart() {
         super.onStart();
    }
    
    @Override
    public void onStop() {
         super.onStop();
    }
    
    public void onResume () {
    	super.onResume();
	 	// Uses the static analytics instance set in StHelensActivity.onCreate, which must already
	 	// have run.
	 	StHelensActivity.mFirebaseAnalytics.setCurrentScreen(this, "Talks", null);
	 }
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	PATH=Environment.getExternalStorageDirectory()+"/Android/data/"+getApplicationContext().getPackageName()+"/talks/";
    	radio = 0;

    	dbHelper = DownloadHelper.getInstance(getBaseContext());
        DownloadsCursor cursor = dbHelper.getDownloads();
        downloaded = new ArrayList<Download>();
        // A row is kept only if its audio file is still on disk, so files removed outside the app
        // drop out of both the list and the table.
        for(int i = 0; i < cursor.getCount(); i ++) {
        	cursor.moveToPosition(i);
        	File file = new File(PATH + "m" + Integer.toString(cursor.getColID()) + ".mp3");
        	
        	if(file.exists()) {
        		Download d = new Download();
        		d.id = cursor.getColID();
        		d.title = cursor.getColTitle();
        		d.bibleRef = cursor.getColBibleRef();
        		d.recordDate = cursor.getColRecordDate();
        		d.speaker = cursor.getColSpeaker();
        		// Status 2 marks the entry as downloaded; the status stored in the row is not
        		// read.
        		d.downloadStatus = 2;
        		downloaded.add(d);
        		
        	} else {
        		// A row whose file is gone is deleted. A failing delete is ignored, and the next
        		// start finds the same missing file and tries again.
        		String sql = String.format("DELETE FROM download WHERE id = '%d'", cursor.getColID());
        		SQLiteDatabase db;
    			try {
    				db = dbHelper.getWritableDatabase();
    				db.execSQL(sql);
    				
    			} catch(SQLException e){
    				
    			}
        	}
        }
        cursor.close();
        Log.v("db", "finished");
        
        setContentView(R.layout.talkstab);
        refresh();
    }
    
    private void refresh() {
    	int networkStatus = NetworkUtil.getConnectivityStatus(this);
    	// Without a connection only a toast is shown and no feed request is made; a malformed
    	// talkfeed URL is skipped without any message.
    	if(networkStatus == NetworkUtil.TYPE_NOT_CONNECTED) {
    		Toast.makeText(this, "No internet connection", Toast.LENGTH_SHORT).show();
    	} else {
    		try {
	            URL url = new URL(getString(R.string.talkfeed));
	        	TalksTask downloadTask = new TalksTask(this);
		        downloadTask.execute(url);
        	} catch (MalformedURLException e) {
        		
        	} 
    	}
    }
    
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
        switch (requestCode) {
            case REQUEST_STORAGE : {
                // Granting only shows a toast; the tapped talk is not opened, so the user has to
                // tap it again.
                if (grantResults.length >= 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(TalksActivity.this, "Permission granted", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(TalksActivity.this, "Permission denied", Toast.LENGTH_SHORT).show();
                    super.onRequestPermissionsResult(requestCode,permissions,grantResults);
                }
            }
        }
    }
    
    @Override
	public void onListItemClick(ListView parent, View v, int position, long id) {
			// From Android 6.0 (API 23), storage access is a runtime permission, so it is checked
			// before any download, play or delete; older versions grant it at install.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
	            if(checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
	            	progressClick(parent, v, position, id);
	            } else {
	                // The request goes through the hosting tab activity returned by getParent.
	                ActivityCompat.requestPermissions(getParent(), new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE);
	            }
	        } else {
	        	progressClick(parent, v, position, id);
	        }
    }
    
	/**
	 * position must index the list on screen: talks when radio is 0, downloaded otherwise.
	 */
	public void progressClick (ListView parent, View v, int position, long id) {
		final Download download;
		if(radio == 0) {
			download = talks.get(position);
		} else {
			download = downloaded.get(position);
		}
		
		switch (download.downloadStatus) {
			case 0: {
				// 1: Wi-Fi, 2: mobile data
				int networkStatus = NetworkUtil.getConnectivityStatus(this);
		    	// Any status other than Wi-Fi or mobile data, including no connection, gets only a
		    	// toast.
		    	if(networkStatus != 1 && networkStatus != 2) {
		    		Toast.makeText(this, "No internet connection", Toast.LENGTH_SHORT).show();
		    	} else if(networkStatus == 1) {
		            AlertDialog.Builder builder = new AlertDialog.Builder(this);
		            builder.setMessage(getString(R.string.download)+"?")
		                   .setCancelable(false)
		                   .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
		                       public void onClick(DialogInterface dialog, int id) {
		                           // Status 1 is set and the adapter refreshed first, so the row
		                           // shows the download as in progress while DownloadTalksTask
		                           // runs.
		                           download.downloadStatus = 1;
		                           ((DownloadsAdapter) getListView().getAdapter()).notifyDataSetChanged();
		                           Bundle params = new Bundle();
		                           params.putString("name", download.title);
		                           params.putString("audio_file", download.mp3FileName);
		                           StHelensActivity.mFirebaseAnalytics.logEvent("download_talk", params);
		                           new DownloadTalksTask(TalksActivity.this).execute(download);
			                	   // args follows the column order id, bibleref, title,
			                	   // recorddate, speaker, and the row is stored with status 1. A
			                	   // failed insert is only logged, and the steps after it still
			                	   // run.
			                	   Object[] args = {download.id, download.bibleRef, download.title, download.recordDate, download.speaker};
			                	   SQLiteDatabase db=null;
			                	   try {
			          				db = dbHelper.getWritableDatabase();
			                 	    	db.execSQL("INSERT INTO download (id, bibleref, title, recorddate, speaker, downloadstatus) VALUES (?,          ?,     ?, ? , ?, 1)",args);
			          				} catch(SQLException e){
			          					  Log.e("shb", e.toString());
			          				}
			                 	    // A copy with status 2 joins the downloaded list at once,
			                 	    // before the download finishes; the next onCreate keeps it
			                 	    // only if the mp3 file exists by then.
			                 	    Download d = new Download();
				            		d.id = download.id;
				            		d.title = download.title;
				            		d.bibleRef = download.bibleRef;
				            		d.recordDate = download.recordDate;
				            		d.speaker = download.speaker;
				            		d.downloadStatus = 2;
				            		downloaded.add(d);
		                       }
		                   })
		                   .setNegativeButton("No", new DialogInterface.OnClickListener() {
		                       public void onClick(DialogInterface dialog, int id) {
		                            dialog.cancel();
		                       }
		                   });
		            AlertDialog alert = builder.create();
		            alert.show();
		    	} else if(networkStatus == 2) {
		    		// Same steps as the Wi-Fi branch; only the prompt differs, warning that the
		    		// download will use mobile data.
		    		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		            builder.setMessage("You are not connected via Wi-Fi. Still download this talk?")
		                   .setCancelable(false)
		                   .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
		                       public void onClick(DialogInterface dialog, int id) {
		                    	   download.downloadStatus = 1;
			                       ((DownloadsAdapter) getListView().getAdapter()).notifyDataSetChanged();
			                       Bundle params = new Bundle();
			                       params.putString("name", download.title);
			                       params.putString("audio_file", download.mp3FileName);
			                       StHelensActivity.mFirebaseAnalytics.logEvent("download_talk", params);
		                    	   new DownloadTalksTask(TalksActivity.this).execute(download);
			                	   Object[] args = {download.id, download.bibleRef, download.title, download.recordDate, download.speaker};
			                	   SQLiteDatabase db=null;
			                	   try {
			          				 db = dbHelper.getWritableDatabase();
			                 	    	db.execSQL("INSERT INTO download (id, bibleref, title, recorddate, speaker, downloadstatus) VALUES (?,          ?,     ?, ? , ?, 1)",args);
			          				} catch(SQLException e){
			          					  Log.e("shb", e.toString());
			          				}
			                 	    Download d = new Download();
				            		d.id = download.id;
				            		d.title = download.title;
				            		d.bibleRef = download.bibleRef;
				            		d.recordDate = download.recordDate;
				            		d.speaker = download.speaker;
				            		d.downloadStatus = 2;
				            		downloaded.add(d);
		                       }
		                   })
		                   .setNegativeButton("No", new DialogInterface.OnClickListener() {
		                       public void onClick(DialogInterface dialog, int id) {
		                            dialog.cancel();
		                       }
		                   });
		            AlertDialog alert = builder.create();
		            alert.show();
		    	}
				break;
			}
			case 1: {
				// Taps are ignored while the talk is downloading.
				break;
			}
			case 2: {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
	            builder.setMessage("Options:")
	                   .setCancelable(false)
	                   .setPositiveButton("Play", new DialogInterface.OnClickListener() {
	                       public void onClick(DialogInterface dialog, int id) {
	                    	   Bundle params2 = new Bundle();
		                       params2.putString("name", download.title);
		                       params2.putString("audio_file", download.mp3FileName);
		                       StHelensActivity.mFirebaseAnalytics.logEvent("play_talk", params2);
	                    	   Log.v("talks", "play");
	      					Intent intent = new Intent();
		                	Bundle b = new Bundle();
		                	b.putInt("talkid", download.id);
							b.putString("title", download.title);
							b.putString("speaker", download.speaker);
							b.putString("recordDate", download.recordDate);
		                	b.putString("bible", download.bibleRef);
		                	// The player is given the local file path, m<id>.mp3 under PATH.
		                	b.putString("video", PATH + "m" + download.id + ".mp3");
		                    intent.setClass(TalksActivity.this, ScreenSlidePagerActivity.class);
		                    
		                    // For a 10:30 talk this is SM followed by the year and week of the day
		                    // before the talk.
		                    String code = StHelensActivity.getCode(download.recordDate);
		                	
		                	b.putString("code", code);
		                	intent.putExtras(b);
		                	startActivity(intent);
	                       }
	                   })
	                   .setNegativeButton("Delete", new DialogInterface.OnClickListener() {
	                       public void onClick(DialogInterface dialog, int id1) {
	                    	   AlertDialog.Builder builder1 = new AlertDialog.Builder(TalksActivity.this);
	                    	   builder1.setMessage("Are you sure you want to delete?").setCancelable(false)
				                   .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				                       public void onClick(DialogInterface dialog, int id) {
				                    	   Bundle params = new Bundle();
					                       params.putString("name", download.title);
					                       params.putString("audio_file", download.mp3FileName);
					                       StHelensActivity.mFirebaseAnalytics.logEvent("delete_talk", params);
				                    	   // The file, the table row and the in-memory lists are
				                    	   // all cleared; a failed file or row delete does not
				                    	   // stop the list updates.
				                    	   File file = new File(PATH + "m" + download.id + ".mp3");
				                    	   file.delete();
				                    	   String sql = String.format("DELETE FROM download WHERE id = %d", download.id);
				                    	   SQLiteDatabase db = null;
				                    	   try {
				               				db = dbHelper.getWritableDatabase();
				               				db.execSQL(sql);
				               				
				               			} catch(SQLException e){
				               				Log.e("shb", e.toString());
				               			}
				                    	   
				                    	   // Recent list showing: the tapped talk itself is reset
				                    	   // to 0, and its copy in downloaded is found by id, with
				                    	   // only the first match removed.
				                    	   if(radio == 0) {
				                    		   download.downloadStatus = 0;
				                    		   for(int i = 0; i < downloaded.size(); i++) {
							            		   if(downloaded.get(i).id.equals(download.id)) {
							            			   downloaded.remove(i);
							            			   Log.v("delete", "removed at " + Integer.toString(i)); break;
							            		   }
							            	   }
				                    	   } else {
							            	   // Downloaded list showing: the recent talk with the
							            	   // same id is reset to 0, and the tapped object
							            	   // itself is removed from downloaded.
							            	   for(int i = 0; i < talks.size(); i++) {
							            		   if(talks.get(i).id.equals(download.id)) {
							            			   talks.get(i).downloadStatus = 0;
							            			   break;
							            		   }
							            	   }
							            	   downloaded.remove(download);
							               }
				                    	
				                    	   ((DownloadsAdapter) getListView().getAdapter()).notifyDataSetChanged();
				                       }
				                   })
				                   .setNegativeButton("No", new DialogInterface.OnClickListener() {
				                       public void onClick(DialogInterface dialog, int id) {
				                            dialog.cancel();
				                       }
				                   });
	                    	   AlertDialog alert = builder1.create();
		                        alert.show();
	                    	   
	                       }
	                   });
	            AlertDialog alert = builder.create();
	            alert.show();
				break;
			}
		}
	}
	
	public void showRecent(View v) {
		radio = 0;
		if(talks != null) {
			// Passed as page 1 of 1 because this list is not paged; nothing happens while talks is
			// still null.
			setListAdapter(new DownloadsAdapter(this, talks, 1, 1));
		}
	}
	
	public void showDownloaded(View v) {
		// Tapped positions now index downloaded, which is shown unpaged as page 1 of 1.
		radio = 1;
		if(downloaded != null) {
			setListAdapter(new DownloadsAdapter(this, downloaded, 1, 1));
		}
	}
	
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Re-inflates talkstab so the layout for the new configuration is used; the activity is
		// not recreated, so the lists and radio keep their values.
		setContentView(R.layout.talkstab);
	}
}
