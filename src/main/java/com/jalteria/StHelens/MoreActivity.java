/*
 * Shows the More tab, which offers links to the website and social profiles, app rating, sharing,
 * a feedback mail, credits and recommended apps. onCreate hides each social row whose string
 * resource is not defined in the app's package. Most handlers log a "more" analytics event under
 * their own name before opening a URL, a chooser or a toast. recommendedApps needs the parent to
 * be MoreActivityGroup, and onBackPressed needs the grandparent to be StHelensActivity.
 */
package com.jalteria.StHelens;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

public class MoreActivity extends Activity {

    public void onResume() {
        super.onResume();
        // Depends on StHelensActivity having set the shared mFirebaseAnalytics before this screen
        // resumes.
        StHelensActivity.mFirebaseAnalytics.setCurrentScreen(this, "More", null /* class override */);

    }
    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);

        setContentView(R.layout.moretab);
        IconTextView tv;

        // getIdentifier returns 0 when no string named facebook exists, and in that case the row
        // for it is hidden.
        int resid = getResources().getIdentifier("facebook","string",  getApplicationContext().getPackageName());
        if (resid == 0) {
            tv = (IconTextView) findViewById(R.id.facebook);
            tv.setVisibility(View.INVISIBLE);
            // INVISIBLE alone still reserves the row's space; setting the height to 0 removes the
            // gap as well.
            tv.setHeight(0);
        }
        resid = getResources().getIdentifier("twitter","string",  getApplicationContext().getPackageName());
        if (resid == 0) {
            tv = (IconTextView) findViewById(R.id.twitter);
            tv.setVisibility(View.INVISIBLE);
            tv.setHeight(0);
        }
        resid = getResources().getIdentifier("vimeo","string",  getApplicationContext().getPackageName());
        if (resid == 0) {
            tv = (IconTextView) findViewById(R.id.vimeo);
            tv.setVisibility(View.INVISIBLE);
            tv.setHeight(0);
        }
        resid = getResources().getIdentifier("instagram","string",  getApplicationContext().getPackageName());
        if (resid == 0) {
            tv = (IconTextView) findViewById(R.id.instagram);
            tv.setVisibility(View.INVISIBLE);
            tv.setHeight(0);
        }
        resid = getResources().getIdentifier("youtube","string",  getApplicationContext().getPackageName());
        if (resid == 0) {
            tv = (IconTextView) findViewById(R.id.youtube);
            tv.setVisibility(View.INVISIBLE);
            tv.setHeight(0);
        }
    }

    /**
     * The website URL is a fixed string resource, unlike the optional social links looked up by
     * name.
     */
    public void visitWebsite(View w) {
        Bundle params = new Bundle();
        params.putString("name", "website");
        StHelensActivity.mFirebaseAnalytics.logEvent("more", params);
        Uri uri = Uri.parse(getString(R.string.website));
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

    public void twitter(View w) {
        Bundle params = new Bundle();
        params.putString("name", "twitter");
        StHelensActivity.mFirebaseAnalytics.logEvent("more", params);
        // No presence check is made here; a missing twitter string gives id 0 and getString
        // throws, so this relies on onCreate having hidden the row.
        Uri uri = Uri.parse(getString(getResources().getIdentifier("twitter","string",  getApplicationContext().getPackageName())));
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }
    public void facebook(View w) {
        Bundle params = new Bundle();
        params.putString("name", "facebook");
        StHelensActivity.mFirebaseAnalytics.logEvent("more", params);
        Uri uri = Uri.parse(getString(getResources().getIdentifier("facebook","string",  getApplicationContext().getPackageName())));
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }
    public void instagram(View w) {
        // Checked again so that a click does nothing, and logs nothing, when the instagram string
        // is absent.
        int resid = getResources().getIdentifier("instagram","string",  getApplicationContext().getPackageName());
        if (resid != 0) {
            Bundle params = new Bundle();
            params.putString("name", "instagram");
            StHelensActivity.mFirebaseAnalytics.logEvent("more", params);
            Uri uri = Uri.parse(getString(getResources().getIdentifier("instagram", "string", getApplicationContext().getPackageName())));
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }
    public void vimeo(View w) {
        Bundle params = new Bundle();
        params.putString("name", "vimeo");
        StHelensActivity.mFirebaseAnalytics.logEvent("more", params);
        Uri uri = Uri.parse(getString(getResources().getIdentifier("vimeo","string",  getApplicationContext().getPackageName())));
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }
    public void youtube(View w) {
        Bundle params = new Bundle();
        params.putString("name", "youtube");
        StHelensActivity.mFirebaseAnalytics.logEvent("more", params);
        Uri uri = Uri.parse(getString(getResources().getIdentifier("youtube","string",  getApplicationContext().getPackageName())));
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }
    public void rate(View w) {
        Bundle params = new Bundle();
        params.putString("name", "rate");
        StHelensActivity.mFirebaseAnalytics.logEvent("more", params);
        // Builds a market URI from the package name so the store opens this app's own listing.
        Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        PackageManager pm = getPackageManager();
        // Starts the intent only if some installed app can handle it, since starting one with no
        // handler throws ActivityNotFoundException.
        int tot = pm.queryIntentActivities(intent, 0).size();
        if (tot>0) {
            startActivity(intent);
        }
    }
    public void credits(View w) {
        Bundle params = new Bundle();
        params.putString("name", "credits");
        StHelensActivity.mFirebaseAnalytics.logEvent("more", params);
        // Credits are shown as a long toast rather than on a separate screen.
        CharSequence text = "(c) Example Author\n@appmaker\ncontact@mail.example\nhttps://www.appmaker.example";
        int duration = Toast.LENGTH_LONG;

        Toast toast = Toast.makeText(this, text, duration);
        toast.show();
    }
    public void recommendedApps(View w) {
        Bundle params = new Bundle();
        params.putString("name", "recommended");
        StHelensActivity.mFirebaseAnalytics.logEvent("more", params);
        Intent intent = new Intent();
        // Pushes onto the parent MoreActivityGroup's stack so the recommended screen opens inside
        // this tab; the cast fails if this activity is hosted anywhere else.
        intent.setClass(this.getParent(), RecommendedActivity.class);
        ((MoreActivityGroup)getParent()).push("RecommendedActivity", intent);
    }

    public void tellAFriend(View w) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, this.getString(R.string.app_name) + " for Android");
        // The share text carries the iOS link from the itunes string resource and a Play Store
        // link built from the package name.
        intent.putExtra(Intent.EXTRA_TEXT, "Hi, Just wanted to recommend this app to you! iOS: " + getString(R.string.itunes) + " Android: https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName());
        // The chooser lets the user pick which app sends the text.
        startActivity(Intent.createChooser(intent, "Send mail..."));

    }

    public void giveUsFeedback(View w) {
        Log.v("shb", "give us feedback");
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // Unlike tellAFriend, this sets a fixed recipient and no body.
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@mail.example"});
        intent.putExtra(Intent.EXTRA_SUBJECT, "Feedback on " + this.getString(R.string.app_name) + " for Android");
        startActivity(Intent.createChooser(intent, "Send mail..."));

    }
    /**
     * Back does not finish the activity; it switches the tab host two parents up, the
     * StHelensActivity, to its first tab.
     */
    public void onBackPressed() {
        Log.v("Locations","back" );
        ((StHelensActivity)getParent().getParent()).getTabHost().setCurrentTab(0);
    }
}
