/*
 * Hosts a two-page ViewPager for a single talk. Page 0 is the player and passage page
 * (ScreenSlidePageFragment), and page 1 is an OutlineFragment given the talk code and media path.
 * The talk's fields arrive as intent extras in onCreate and are copied into fields that the
 * adapter reads each time it builds a page. The shared mcontroller field is created and used by
 * the player page, not here, and Back steps to the previous page before it leaves the activity.
 */
package com.jalteria.StHelens;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.MediaController;

public class ScreenSlidePagerActivity extends FragmentActivity  {

	private ViewPager mPager;
	int num_pages;
	/**
	 * Shared media controller. ScreenSlidePageFragment creates it and reads it; it stays null
	 * until that page has set up a media file.
	 */
	MediaController mcontroller;
	String bible;
	String title; 
	String speaker; 
	String recordDate;
	String video;
	Integer talkid;
	String code;
	/**
	 * Set each time the adapter builds page 0.
	 */
	ScreenSlidePageFragment frag;
	@Override
	public void onStart() {
		super.onStart();
		
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		setContentView(R.layout.activity_screen_slide);
		
		// Instantiate a ViewPager and a PagerAdapter.
		mPager = (ViewPager) findViewById(R.id.pager);
		PagerAdapter mPagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());
		mPager.setAdapter(mPagerAdapter);
		Intent callingIntent = getIntent();
		Bundle extras = callingIntent.getExtras();
		// extras must be non-null. A missing talkid reads as 0, because Bundle.getInt defaults to
		// 0.
		this.talkid = extras.getInt("talkid");
		this.video = extras.getString("video");
		this.title = extras.getString("title");
		this.speaker = extras.getString("speaker");
		this.recordDate = extras.getString("recordDate");
		this.bible = extras.getString("bible");
		this.code = extras.getString("code");
		// A missing Bible reference becomes an empty string, which the player page compares with
		// equals to pick the layout without a passage.
		if (this.bible == null)
			this.bible = "";
	}

	@Override
	public void onBackPressed() {
		if (mPager.getCurrentItem() == 0) {
			// If the user is currently looking at the first step, allow the system to handle the
			// Back button. This calls finish() on this activity and pops the back stack.
			super.onBackPressed();
		} else {
			// Otherwise, select the previous step.
			mPager.setCurrentItem(mPager.getCurrentItem() - 1);
		}
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * FragmentStatePagerAdapter builds pages on demand and may drop and rebuild them. For that
	 * reason getItem creates a new fragment with new arguments on every call, and the activity
	 * fields must already be set when it runs.
	 */
	private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
		public ScreenSlidePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			Bundle pBundle = new Bundle(); 
			// Position 0 is the player page; every other position gets an outline page.
			if (position == 0)
			{
				frag = new ScreenSlidePageFragment();
				pBundle.putString("bible", ScreenSlidePagerActivity.this.bible);
				pBundle.putString("title", ScreenSlidePagerActivity.this.title);
				pBundle.putString("speaker", ScreenSlidePagerActivity.this.speaker);
				pBundle.putString("recordDate", ScreenSlidePagerActivity.this.recordDate);
				pBundle.putString("video", ScreenSlidePagerActivity.this.video);
				pBundle.putInt("talkid", ScreenSlidePagerActivity.this.talkid);
				frag.setArguments(pBundle);
				return frag;
			}
			else
			{
				Fragment outline = new OutlineFragment();
				pBundle.putString("code", ScreenSlidePagerActivity.this.code);
				pBundle.putString("video", ScreenSlidePagerActivity.this.video);
				outline.setArguments(pBundle);
				return outline;
			}

		}

		@Override
		public int getCount() {
			// Exactly two pages, matching the 0-versus-else split in getItem.
			return 2;
		}
	}

}
