package com.jalteria.StHelens;

import android.app.ListActivity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The maker's other apps, from the recommended_apps array ("id|title|sub" each), shown inside the
 * More tab. A tap opens the app's store page when a store app is there.
 */
public class RecommendedActivity extends ListActivity {
    List<App> apps;

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        apps = new ArrayList<App>();
        for (String entry : getResources().getStringArray(R.array.recommended_apps)) {
            String[] parts = entry.split("\\|");
            App app = new App();
            app.id = parts[0];
            app.title = parts[1];
            app.sub = parts[2];
            apps.add(app);
        }
        setListAdapter(new ArrayAdapter<App>(this, android.R.layout.simple_list_item_2, android.R.id.text1, apps) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                ((TextView) v.findViewById(android.R.id.text1)).setText(apps.get(position).title);
                ((TextView) v.findViewById(android.R.id.text2)).setText(apps.get(position).sub);
                return v;
            }
        });
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + apps.get(position).id));
        // As in MoreActivity.rate, nothing happens when no app handles market: links.
        if (getPackageManager().queryIntentActivities(intent, 0).size() > 0) {
            startActivity(intent);
        }
    }

    /**
     * Finishing hands back to MoreActivityGroup, which shows More again.
     */
    @Override
    public void onBackPressed() {
        finish();
    }
}
