/*
 * Shows one talk page. It reads the talk's fields from its arguments and looks up a saved playback
 * position for the talk id. When a media path is given, it prepares a MediaPlayer and puts a new
 * MediaController in the hosting ScreenSlidePagerActivity's shared mcontroller field. The fragment
 * acts as that controller's MediaPlayerControl, so the controller's buttons reach the player
 * through the guarded start, pause, seekTo and query methods below. onPrepared resumes and starts
 * playback, onDestroy writes the position back in whole seconds before releasing the player, and
 * completion finishes the activity.
 */
package com.jalteria.StHelens;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Must be hosted by ScreenSlidePagerActivity, because several methods cast getActivity() to that
 * class to reach its mcontroller field.
 */
public class ScreenSlidePageFragment extends Fragment implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaController.MediaPlayerControl{
	WebView mWebView;
	/**
	 * Resume point in seconds. It stays 0 unless one download row supplies it, and onPrepared
	 * seeks only when it is above 0.
	 */
	int starttime;
	DownloadHelper dbHelper;
	/**
	 * Talk id, used both to read the saved position here and as the row key of the update in
	 * onDestroy.
	 */
	Integer talkid;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ViewGroup rootView = (ViewGroup) inflater.inflate(
				R.layout.fragment_screen_slide_page, container, false);

		// bible is tested with equals further down, so it must not be null;
		// ScreenSlidePagerActivity replaces a missing reference with an empty string.
		String bibleref = getArguments().getString("bible");
		String title = getArguments().getString("title");
        String speaker = getArguments().getString("speaker");
        String recordDate = getArguments().getString("recordDate");
        String videofile = getArguments().getString("video");
        talkid = getArguments().getInt("talkid");
        dbHelper = DownloadHelper.getInstance(getActivity().getBaseContext());
		DownloadsCursor download = dbHelper.getDownload(talkid);
		// saved playback position in seconds
		this.starttime = 0;
		// Only exactly one matching row supplies the start time; zero rows or several rows leave
		// it at 0.
		if(download.getCount() == 1) {
			this.starttime = download.getColPlayStatus();
		}
		// The cursor is closed as soon as the single value has been read, since nothing else here
		// uses it.
		download.close();

		if (videofile != null) {
    		// The touch listener is attached only when there is media. A finger lift shows the
    		// shared controller with timeout 0, which keeps it on screen until it is hidden.
    		// Returning true consumes every touch event on the page.
    		rootView.setOnTouchListener(new View.OnTouchListener() {

    		    @Override
    		    public boolean onTouch(View arg0, MotionEvent event) {
    		        if(event.getAction() == MotionEvent.ACTION_UP){
    		        	
    		            try{
    		            	// mcontroller can still be null at touch time if the player setup
    		            	// below threw before the controller was created.
    		            	if (((ScreenSlidePagerActivity)getActivity()).mcontroller != null)
    		            		((ScreenSlidePagerActivity)getActivity()).mcontroller.show(0);
    		            }catch(Exception e){
    		                e.printStackTrace();
    		            }

    		        }
    		        return true;
    		    }
    		});    		
		}
        try {
        	if (videofile != null) {
        		// prepare() blocks until the file is ready. Any exception from here on skips the
        		// rest of the block, including creation of the controller, and is only printed.
        		mMediaPlayer = new MediaPlayer();
        		mMediaPlayer.setDataSource(videofile);
        		mMediaPlayer.prepare();
		        mMediaPlayer.setOnCompletionListener(this);
		        mMediaPlayer.setOnPreparedListener(this);
		        mMediaPlayer.setScreenOnWhilePlaying(true);
		        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
    			((ScreenSlidePagerActivity)this.getActivity()).mcontroller = 
    					new MediaController(getActivity())
    				{
    				};
        	}
        	
        } catch (Exception e) {
            e.printStackTrace();
        }
		// URLEncoder always supports UTF-8, so the catch below is not expected to run.
		String url = "";
		if (!bibleref.equals(""))
		{
			try {
				// The reference is form-encoded, so for example "John 3:16" becomes "John+3%3A16".
				// The version comes from a string resource.
				url = String.format("https://www.biblegateway.com/passage/?search=%s&version=%s&interface=print",
					URLEncoder.encode(bibleref, "UTF-8"), getString(R.string.bibleversion));
				
				
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			mWebView = (WebView) rootView.findViewById(R.id.webview);
			if (mWebView != null) {
				mWebView.getSettings().setJavaScriptEnabled(true);
				// HelloWebViewClient keeps link navigation inside this WebView.
				mWebView.setWebViewClient(new HelloWebViewClient());
				mWebView.loadUrl(url);
			}
			else
				Log.v("ab", "webview is null");
		}
		else
		{
			Log.v("ab", "no bible");
			// Without a reference, the title, speaker and date views are shown only when the
			// app_name resource equals "OCMS"; otherwise the layout's own visibility is kept.
			if (getString(R.string.app_name).equals("OCMS"))
			{
				Log.v("ab", "ocms");
				ImageView image = (ImageView) rootView.findViewById(R.id.imageView1);
				image.setVisibility(View.VISIBLE);
				TextView text = (TextView) rootView.findViewById(R.id.textView);
				text.setVisibility(View.VISIBLE);
				text.setText(title);
				TextView text2= (TextView) rootView.findViewById(R.id.textView2);
				text2.setVisibility(View.VISIBLE);
				// At most the first 10 characters of recordDate are shown.
				text2.setText(speaker + " \t\t " + recordDate.substring(0, Math.min(10, recordDate.length())));
				text = (TextView) rootView.findViewById(R.id.textView3);
				text.setVisibility(View.VISIBLE);
			}
			else
				Log.v("ab", "not ocms");
		}
		return rootView;
	}
	/**
	 * Null when no media path was given. If setup fails after construction, the player is non-null
	 * but unprepared, which is why each control method also catches IllegalStateException.
	 */
	private MediaPlayer mMediaPlayer;
	/**
	 * Used to post the controller's enable-and-show step so that it runs after onPrepared returns.
	 */
	private Handler handler = new Handler();
	@Override
	public void onPrepared(MediaPlayer mediaPlayer) {
		// resume from the saved position unless it is within the last 10 seconds
		int duration = mMediaPlayer.getDuration();
		// Example: for a 600000 ms talk saved at 595 s, 595000 exceeds 590000, so playback starts
		// at 0; if it was saved at 300 s, it seeks to 300000 ms.
		if (this.starttime > 0 && this.starttime * 1000 <=  duration - 10000)
			mMediaPlayer.seekTo(this.starttime * 1000);
		mMediaPlayer.start();
		((ScreenSlidePagerActivity)this.getActivity()).
			mcontroller.setMediaPlayer(this);
		
		((ScreenSlidePagerActivity)this.getActivity()).
			mcontroller.setAnchorView(getView().findViewById(R.id.surface_view)); 
		// Enabling and showing the controller is posted, so it runs only after the player and the
		// anchor view have been attached above.
		handler.post(new Runnable() {

			@Override
			public void run() {
				((ScreenSlidePagerActivity)ScreenSlidePageFragment.this.getActivity()).
					mcontroller.setEnabled(true);
				((ScreenSlidePagerActivity)ScreenSlidePageFragment.this.getActivity()).
					mcontroller.show(0);				
			}

		});
	}
	
	@Override
	public void onDestroy()
	{	
		// Only a page that created a player saves a position.
		if (mMediaPlayer != null)
		{
			
			// Milliseconds are truncated to whole seconds, so 125999 ms is stored as 125, the same
			// unit onCreateView reads back into starttime.
			Integer newlength = (int)(0.001f * getCurrentPosition());

			Log.v("shm", "stopped at " + newlength);
		    String sql =
		            String.format("Update download set playstatus = '%d' WHERE id = '%d'",
		            		newlength, talkid);
		    
		    // A failed write is ignored so that the player is still released.
		    try
		    {
		    	SQLiteDatabase db = dbHelper.getWritableDatabase();
		    	db.execSQL(sql);
			}
		    catch (SQLException e) {}

			
			// Released only after the position has been read, because a released player can no
			// longer report it.
			mMediaPlayer.release();
		}
		super.onDestroy();
	}

	/**
	 * Loads every followed link in the same WebView; returning true tells the WebView that the
	 * load has been handled here.
	 */
	private class HelloWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}

	} 

    /**
     * Each MediaPlayerControl method from here on forwards to the player. Each tolerates a null
     * player and swallows IllegalStateException from a player in the wrong state, and the queries
     * then fall back to 0 or false.
     */
    @Override
    public void start() {
    	if (mMediaPlayer != null)
    		try
    		{
    			mMediaPlayer.start();
    		}
    	catch (IllegalStateException e)
    	{
    		
    	}
    }

    @Override
    public void pause() {
    	if (mMediaPlayer != null)
    		try 
    		{
    			mMediaPlayer.pause();
    		}
    	catch (IllegalStateException e)
    	{
    		    	}
    }

    @Override
    public int getDuration() {
    	if (mMediaPlayer != null)
    		try
    		{
    			return mMediaPlayer.getDuration();
    		}
    	catch (IllegalStateException e)
    	{	    		
    	}
    	return 0;
    }

    @Override
    public int getCurrentPosition() {
    	if (mMediaPlayer != null)
    		try
		{
    			return mMediaPlayer.getCurrentPosition();
		}
	catch (IllegalStateException e)
	{
	}
    	return 0;
    }

    @Override
    public void seekTo(int pos) {
    	if (mMediaPlayer != null)
    		try
    		{
    			mMediaPlayer.seekTo(pos);
    		}
    	
    	catch (IllegalStateException e)
    	{
	    		
	    	}
    }

    @Override
    public boolean isPlaying() {
    	if (mMediaPlayer != null)
    		try
    		{
    			return mMediaPlayer.isPlaying();
    		}
    	catch (IllegalStateException e)
    	{
	  		
	    	}
    	return false;
    }

    @Override
    public int getBufferPercentage() {
        return 0;
    }

    /**
     * All three capability flags return true, so the controller offers pause and both seek
     * directions.
     */
    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    @Override
    public int getAudioSessionId() {
        return 0;
    }
    @Override
	public void onCompletion(MediaPlayer arg0)
	{
		// Reaching the end of the media closes the whole pager activity, including the outline
		// page.
		ScreenSlidePageFragment.this.getActivity().finish();	
	}

}
