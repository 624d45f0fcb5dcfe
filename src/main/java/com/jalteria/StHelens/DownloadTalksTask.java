/*
 * Downloads one talk's MP3 into a per-app folder on external storage while showing a cancelable
 * progress dialog. onPreExecute creates the dialog. doInBackground follows 301, 302 and 303
 * redirects and stores the content length on the Download as the dialog maximum. It then writes
 * the body in 4096-byte blocks to m<id>.mp3 and publishes the running byte count, which
 * onProgressUpdate shows. The volatile running flag links the dialog's cancel listener to the copy
 * loop. onCancelled and onPostExecute both refresh the list's DownloadsAdapter, which re-checks
 * the file on disk to pick each status.
 */
package com.jalteria.StHelens;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadTalksTask extends AsyncTask<Download, Integer, Long> {
    private ProgressDialog dialog;
    private ListActivity activity;
    /**
     * Written by the cancel listener on the UI thread and read by the copy loop on the background
     * thread; volatile makes the loop see the change.
     */
    private volatile boolean	running = true;

    public DownloadTalksTask(ListActivity activ) {
        activity = activ;
    }
    @Override
    protected void onCancelled() {
        running = false;
        Log.v("DownloadTalksTask", "onCancelled");
        BaseAdapter adapter;

        ListView listView = activity.getListView();
        // The list must be backed by a DownloadsAdapter, or this cast throws ClassCastException.
        adapter = (DownloadsAdapter) listView.getAdapter();

        adapter.notifyDataSetChanged();

    }

    @Override
    protected void onPreExecute() {

        dialog = new ProgressDialog(activity);
        dialog.setMessage(activity.getResources().getString(R.string.downloading));
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // Initial maximum only; doInBackground replaces it with the content length once that is
        // known.
        dialog.setMax(100);
        dialog.setCancelable(true);
        dialog.setOnCancelListener (
                new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Cancelling the dialog stops the download loop and cancels the task with
                        // interrupt, so onCancelled runs instead of onPostExecute.
                        running = false;
                        cancel(true);
                    }
                });


        dialog.show();
    }
    @Override
    protected Long doInBackground(Download... downloads) {
        long  total = 0;
        File file = null;

        try {
            // Only the first Download passed to execute is handled, and its mp3FileName holds the
            // full URL.
            URL url = new URL(downloads[0].mp3FileName);
            HttpURLConnection urlcon = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());

            boolean redirect = false;
            // normally, 3xx is redirect
            int status = urlcon.getResponseCode();
            // Only 301, 302 and 303 count as redirects. Any other status goes on to
            // getInputStream, which throws IOException for 4xx and 5xx codes, so the result
            // becomes -1.
            if (status != HttpURLConnection.HTTP_OK) {
                if (status == HttpURLConnection.HTTP_MOVED_TEMP
                        || status == HttpURLConnection.HTTP_MOVED_PERM
                        || status == HttpURLConnection.HTTP_SEE_OTHER)
                    redirect = true;
            }

            // Each pass opens the Location URL on a fresh connection and rechecks the status, so a
            // chain of redirects is followed one hop at a time.
            while (redirect) {

                // get redirect url from "location" header field
                String newUrl = urlcon.getHeaderField("Location");

                // open the new connnection again
                urlcon = (HttpURLConnection) FirebasePerfUrlConnection.instrument(new URL(newUrl).openConnection());
                System.out.println("Redirect to URL : " + newUrl);
                status = urlcon.getResponseCode();
                redirect = false;
                if (status != HttpURLConnection.HTTP_OK) {
                    if (status == HttpURLConnection.HTTP_MOVED_TEMP
                            || status == HttpURLConnection.HTTP_MOVED_PERM
                            || status == HttpURLConnection.HTTP_SEE_OTHER)
                        redirect = true;
                 }
            }
            InputStream input = urlcon.getInputStream();
            long upperbound;
            // getContentLength returns -1 when the server sends no length, and that value then
            // becomes expectedSize and the dialog maximum.
            upperbound =  urlcon.getContentLength();
            downloads[0].expectedSize = (int)upperbound;
            dialog.setMax(downloads[0].expectedSize);
            downloads[0].downloadStatus = 0; // not started yet.
            // Must match the path DownloadsAdapter builds, because that adapter treats a talk as
            // downloaded just by finding this file.
            String PATH = Environment.getExternalStorageDirectory() + "/Android/data/" + activity.getApplicationContext().getPackageName() + "/talks/";
            Log.v("doInBackground", "PATH:" + PATH);

            File dir = new File(PATH);
            // mkdirs also returns false when the folder already exists, so "failed" is logged on
            // every download after the first.
            if (dir.mkdirs()) {
                Log.v("doInBackground", "makedirs success");
            } else {
                Log.v("doInBackground", "makedirs failed");
            }
            // For example, id 42 gives m42.mp3.
            String filename = "m" + downloads[0].id + ".mp3";
            file = new File(dir, filename);
            OutputStream output = new FileOutputStream(file);
            byte data[] = new byte[4096 ];
            int count;

            try {
                // Stops at the next block once the dialog has been cancelled.
                while (running && (count = input.read(data)) > 0) {
                    total += count;
                    // Reports the running byte count on the same scale as the maximum; after three
                    // full blocks it reports 12288.
                    publishProgress((int) total);
                    output.write(data, 0, count);
                }
            } finally {
                // Runs even when a read or write throws, so the streams and connection are
                // released before the catch below deletes the file.
                output.close();
                input.close();
                urlcon.disconnect();
            }
            // A cancelled download leaves no file, since DownloadsAdapter takes any file at this
            // path for a downloaded talk.
            if (!running) {
                Log.v("ProgressDialog", "running = false");
                file.delete();
            } else {
                // Marks the Download object that was passed in.
                downloads[0].downloadStatus = 2; // 0 = not started, 1 = downloading, 2= downloaded
            }

        Log.v("doInBackground", "done");
        } catch (IOException e) {
            Log.d("err", "Error: " + e);
            // A partial file would pass for a downloaded talk.
            if (file != null) {
                file.delete();
            }
            // -1 is the signal onPostExecute checks. A cancelled run returns its byte count
            // instead, but onPostExecute does not run for it.
            total = -1;
        }

        // Bytes written; -1 if the download failed.
        return total;
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        dialog.setProgress(progress[0]);
    }

    @Override
    protected void onPostExecute(Long result) {
        BaseAdapter adapter;
        Log.v("DownloadTalksTask", "onPostExecute");
        dialog.dismiss();
        // The list is refreshed either way, so the row picks up whether the file is present.
        if (result < 0) {
            Toast.makeText(activity, "Error downloading talk. Check internet connection.", Toast.LENGTH_SHORT).show();
        }
        ListView listView = activity.getListView();
        adapter = (DownloadsAdapter) listView.getAdapter();

        adapter.notifyDataSetChanged();

    }
}
