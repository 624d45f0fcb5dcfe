package com.jalteria.StHelens;

/**
 * The Prayer tab: the posts of the prayer feed, shown as the blog's.
 */
public class PrayerActivity extends BlogActivity {
    public PrayerActivity() {
        feedName = "prayerfeed";
    }
}
