/*
 * Plain record for one talk, filled by callers. downloadStatus starts at 0, and both
 * DownloadTalksTask and DownloadsAdapter raise it to 2.
 */
package com.jalteria.StHelens;

public class Download {

    public Integer id;
    public String  title;
    public String  bibleRef;
    public String  mp3FileName;
    public String  recordDate;
    public String  speaker;
    public Integer type;
    public Integer playStatus;
    public Integer downloadStatus = 0; //0 = not started, 1 = downloading, 2= downloaded
    public Integer expectedSize;
    public Integer downloadDate;
}
