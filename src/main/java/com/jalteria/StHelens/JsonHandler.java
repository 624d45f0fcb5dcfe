/*
 * Parses a JSON talks listing into Download objects, with all the work done in the constructor. It
 * reads the total count first. Then, for each talkslist entry, it takes the nested talk object's
 * title, first Bible reference, first speaker name, id, date and the location of its mp3 download.
 * getData and getTot only return the results.
 */
package com.jalteria.StHelens;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonHandler {
    public ArrayList<Download> downloadList = new ArrayList<Download>();
    public Integer total = 0;
    public Integer getTot() {return total;}

    public JsonHandler(String json) {

        // A missing key or wrong type is thrown on to the caller as an IllegalStateException.
        try {
            JSONObject jsonObject = new JSONObject(json);
            total = jsonObject.getInt("total");
            JSONArray jsonArray = jsonObject.getJSONArray("talkslist");
            // Process each talk
            for (int i = 0; i < jsonArray.length(); i++) {
                Download talk = new Download();
                JSONObject item = jsonArray.getJSONObject(i).getJSONObject("talk");
                talk.title = item.getString("title");
                Log.v("json","title is " + talk.title);
                JSONArray refs = item.getJSONArray("bible_refs");
                // Only the first reference is kept; with none the field is the empty string.
                if (refs.length() > 0) {
                    talk.bibleRef = refs.getJSONObject(0).getString("bible_ref");
                } else {
                    talk.bibleRef = "";
                }
                talk.speaker = "";
                JSONArray speakers  = item.getJSONArray("speaker");
                if (speakers.length() > 0) {
                    String s = speakers.getJSONObject(0).getString("name");
                    // A name that is the text "null" leaves the speaker empty.
                    if (!s.equals("null")) {
                        talk.speaker = s;
                    }
                }
                talk.id = item.getInt("id");
                talk.recordDate = item.getString("date");
                JSONArray dloadArray = item.getJSONArray("downloads");
                for (int j = 0; j < dloadArray.length(); j++) {
                    JSONObject itemd = dloadArray.getJSONObject(j);
                    // If several downloads have id 6, the last one's location wins; with none,
                    // this loop leaves mp3FileName unset.
                    if (itemd.getInt("id") == 6) {
                        // mp3 type is id 6
                        Log.v("dl","got mp3");
                        talk.mp3FileName = itemd.getString("location");
                    } else {
                        Log.v("dl","not mp3");
                    }
                }
                // The expected size is not read from the JSON; each talk gets 100.
                talk.expectedSize = 100;
                downloadList.add(talk);
            }
        } catch (Exception e) {
            Log.v("json","error");
            e.printStackTrace();
            throw new IllegalStateException(e);
        }
    }

    public ArrayList<Download> getData() {
        return downloadList;
    }
}
