/*
 * Adapts Download items for a paged list, using the listdownloads layout and a view holder cached
 * in each row's tag. While page is below pageCnt, the row at the last position reads "[Load more]"
 * with its other fields hidden, and that item's own data is not shown. Other rows show title,
 * reference, record date and speaker, plus a status icon chosen from downloadStatus. That status
 * is first raised to 2 whenever m<id>.mp3 exists under PATH.
 */
package com.jalteria.StHelens;

import android.app.Activity;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.io.File;
import java.util.List;

public class DownloadsAdapter extends ArrayAdapter<Download> {
    private final Activity activity;
    private final List<Download> downloads;
    private Integer page;
    private Integer pageCnt;
    private String PATH;

    public DownloadsAdapter(Activity activity, List<Download> downloads, int tpage, int tpageCnt) {
        super(activity, R.layout.listdownloads, downloads);
        page = tpage;
        pageCnt = tpageCnt;
        this.activity = activity;
        this.downloads = downloads;
        // The same folder DownloadTalksTask writes into; the two paths must stay in step.
        PATH = Environment.getExternalStorageDirectory() + "/Android/data/" + getContext().getPackageName() + "/talks/";
    }
    static protected class DownloadView {
        protected TextView title;
        protected IconTextView status;
        protected TextView bibleRef;
        protected TextView speaker;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View view = convertView;
        DownloadView holder;

        if (view == null) {
            view = activity.getLayoutInflater().inflate(R.layout.listdownloads, null );
            holder = new DownloadView();
            holder.title = (TextView) view.findViewById(R.id.title_text);
            holder.status = (IconTextView) view.findViewById(R.id.status_text);
            holder.bibleRef = (TextView) view.findViewById(R.id.bible_ref);
            holder.speaker = (TextView) view.findViewById(R.id.speaker);
            view.setTag(holder);
        }

        else
            holder = (DownloadView) view.getTag();

        // For example, page 1, pageCnt 3 and ten items make position 9 the "[Load more]" row. With
        // page equal to pageCnt, every row is a normal entry.
        if (page < pageCnt && position == (downloads.size() - 1) )  { // last one.
            holder.title.setText("[Load more]");
            holder.bibleRef.setVisibility(View.INVISIBLE);
            holder.speaker.setVisibility(View.INVISIBLE);
            holder.status.setVisibility(View.INVISIBLE);

        } else {

            // Visibility is reset because a recycled view may come from a hidden "[Load more]"
            // row.
            holder.bibleRef.setVisibility(View.VISIBLE);
            holder.speaker.setVisibility(View.VISIBLE);
            holder.status.setVisibility(View.VISIBLE);

            holder.title.setText(downloads.get(position).title);
            holder.bibleRef.setText(downloads.get(position).bibleRef);
            holder.speaker.setText(downloads.get(position).recordDate + " | " + downloads.get(position).speaker);
            File file = new File(PATH + "m" + Integer.toString(downloads.get(position).id) + ".mp3");
            // Only ever raises the status; a file that disappears later does not set it back to 0.
            if (file.exists()) {
                downloads.get(position).downloadStatus = 2;
            }
            switch (downloads.get(position).downloadStatus) {
                case 0: // not started
                    holder.status.setText("\uf0ab");
                    break;
                case 1: // in progress
                    holder.status.setText("\uf110");
                    break;
                case 2: // downloaded
                    holder.status.setText("\uf04b");
                    break;
                // Any other status leaves the glyph the recycled view already had.
                default:
                    break;
            }
            holder.status.setTextColor(Color.rgb(74, 74, 74));
            holder.status.setBackgroundResource(R.drawable.backblack);
        }

        return view;
    }

}
