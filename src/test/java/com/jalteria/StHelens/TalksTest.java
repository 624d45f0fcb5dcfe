package com.jalteria.StHelens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.net.URL;
import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class TalksTest {
    static final int STORED = 4122;
    static final String DOWNLOAD = "\uf0ab", PLAY = "\uf04b";

    @Before
    public void setUp() throws Exception {
        Host.prepare();
    }

    static File talkFile(int id) {
        return new File(Environment.getExternalStorageDirectory() + "/Android/data/com.jalteria.StHelens/talks/m" + id + ".mp3");
    }

    static void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null
                : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** A talk stored by an earlier run of the app: its row in downloads.db and its file. */
    static void store(int id, boolean withFile) throws Exception {
        SQLiteDatabase db = DownloadHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase();
        db.execSQL("INSERT INTO download (id, bibleref, title, recorddate, speaker, downloadstatus) VALUES (?, ?, ?, ?, ?, 1)",
                new Object[] {id, "Mark 14:1-31", "The last supper", "2026-12-13 10:30", "Ruth Ellis"});
        if (withFile) {
            talkFile(id).getParentFile().mkdirs();
            talkFile(id).createNewFile();
        }
    }

    static int position(List<View> rows, String title) {
        for (int i = 0; i < rows.size(); i++) {
            if (Host.text(rows.get(i), R.id.title_text).equals(title)) {
                return i;
            }
        }
        return -1;
    }

    static void click(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        Host.settle();
    }

    static String message() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void listShowsTheFeedsTalks() {
        TalksActivity talks = (TalksActivity) Host.launch().getCurrentActivity();
        List<View> rows = Host.rows(talks);
        assertEquals(26, rows.size());
        View first = rows.get(0);
        assertEquals("Psalms for the weary", Host.text(first, R.id.title_text));
        assertEquals("Psalm 42", Host.text(first, R.id.bible_ref));
        assertEquals("2026-12-13 18:00 | Daniel Moore", Host.text(first, R.id.speaker));
        assertEquals(DOWNLOAD, Host.text(first, R.id.status_text));
        assertEquals(View.INVISIBLE, talks.findViewById(R.id.marker_progress).getVisibility());
    }

    @Test
    public void offlineAndFeedErrorsAreToasted() throws Exception {
        network(-1);
        TalksActivity talks = (TalksActivity) Host.launch().getCurrentActivity();
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
        assertNull(talks.getListAdapter());

        new TalksTask(talks).execute(new URL("http://127.0.0.1:8642/missing.json"));
        Host.settle();
        assertEquals("Error fetching talks feed. Check internet connection.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void downloadedShowsOnlyStoredTalks() throws Exception {
        store(STORED, true);
        store(4121, false);
        TalksActivity talks = (TalksActivity) Host.launch().getCurrentActivity();
        talks.showDownloaded(null);
        List<View> rows = Host.rows(talks);
        assertEquals(1, rows.size());
        assertEquals("The last supper", Host.text(rows.get(0), R.id.title_text));
        assertEquals(PLAY, Host.text(rows.get(0), R.id.status_text));
        assertEquals(1, DownloadHelper.getInstance(talks).getDownloads().getCount());
        talks.showRecent(null);
        assertEquals(26, Host.rows(talks).size());
    }

    @Test
    public void aTapWithoutStorageAsksForIt() {
        StHelensActivity app = Host.launch();
        Host.tap((TalksActivity) app.getCurrentActivity(), 0);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf((Activity) app).getLastRequestedPermission().requestedPermissions[0]);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void downloadWritesTheFileAndStoresTheRow() {
        grantStorage();
        network(ConnectivityManager.TYPE_WIFI);
        TalksActivity talks = (TalksActivity) Host.launch().getCurrentActivity();
        int pos = position(Host.rows(talks), "The last supper");
        Host.tap(talks, pos);
        assertEquals("Download?", message());
        click(AlertDialog.BUTTON_POSITIVE);

        assertTrue(talkFile(STORED).length() > 0);
        assertEquals(1, DownloadHelper.getInstance(talks).getDownload(STORED).getCount());
        assertEquals(PLAY, Host.text(Host.rows(talks).get(pos), R.id.status_text));
        talks.showDownloaded(null);
        assertEquals("The last supper", Host.text(Host.rows(talks).get(0), R.id.title_text));
    }

    @Test
    public void aCancelledOrFailedDownloadLeavesNoFileAndAFailureIsToasted() throws Exception {
        grantStorage();
        TalksActivity talks = (TalksActivity) Host.launch().getCurrentActivity();
        Download talk = talks.talks.get(position(Host.rows(talks), "The last supper"));
        DownloadTalksTask task = new DownloadTalksTask(talks);
        task.onPreExecute();
        ShadowDialog.getLatestDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        task.doInBackground(talk);
        assertFalse(talkFile(STORED).exists());
        assertEquals(DOWNLOAD, Host.text(Host.rows(talks).get(position(Host.rows(talks), "The last supper")), R.id.status_text));

        talk.mp3FileName = "http://127.0.0.1:8642/audio/missing.mp3";
        new DownloadTalksTask(talks).execute(talk);
        Host.settle();
        assertEquals("Error downloading talk. Check internet connection.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void mobileDataWarnsAndNoDownloadsNothing() {
        grantStorage();
        network(ConnectivityManager.TYPE_MOBILE);
        TalksActivity talks = (TalksActivity) Host.launch().getCurrentActivity();
        Host.tap(talks, 0);
        assertEquals("You are not connected via Wi-Fi. Still download this talk?", message());
        click(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(0, DownloadHelper.getInstance(talks).getDownloads().getCount());
        assertEquals(DOWNLOAD, Host.text(Host.rows(talks).get(0), R.id.status_text));
    }

    /** Options: Play on a stored talk; returns the pager it starts, playing. */
    static ActivityController<ScreenSlidePagerActivity> play(StHelensActivity app, TalksActivity talks, int pos) {
        Host.tap(talks, pos);
        assertEquals("Options:", message());
        click(AlertDialog.BUTTON_POSITIVE);
        Intent intent = shadowOf((Activity) app).getNextStartedActivity();
        assertEquals(ScreenSlidePagerActivity.class.getName(), intent.getComponent().getClassName());
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(intent.getStringExtra("video")), new ShadowMediaPlayer.MediaInfo(600000, 0));
        ActivityController<ScreenSlidePagerActivity> pager = Robolectric.buildActivity(ScreenSlidePagerActivity.class, intent).setup();
        Host.settle();
        return pager;
    }

    @Test
    public void playShowsPassageAndOutlineAndResumes() throws Exception {
        grantStorage();
        store(STORED, true);
        StHelensActivity app = Host.launch();
        TalksActivity talks = (TalksActivity) app.getCurrentActivity();
        int pos = position(Host.rows(talks), "The last supper");

        ActivityController<ScreenSlidePagerActivity> controller = play(app, talks, pos);
        ScreenSlidePagerActivity pager = controller.get();
        assertTrue(pager.frag.isPlaying());
        assertEquals("https://www.biblegateway.com/passage/?search=Mark+14%3A1-31&version=ESV&interface=print", Host.pageUrl(pager, 0));
        assertEquals("https://www.appmaker.example/outlines/SM26-050/SM26-050.html", Host.pageUrl(pager, 1));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(42));
        controller.pause().stop().destroy();

        ScreenSlidePagerActivity again = play(app, talks, pos).get();
        assertEquals(42, again.frag.getCurrentPosition() / 1000);
    }

    @Test
    public void deleteFromDownloadedOffersTheDownloadAgain() throws Exception {
        grantStorage();
        store(STORED, true);
        TalksActivity talks = (TalksActivity) Host.launch().getCurrentActivity();
        int pos = position(Host.rows(talks), "The last supper");
        assertEquals(PLAY, Host.text(Host.rows(talks).get(pos), R.id.status_text));

        talks.showDownloaded(null);
        Host.tap(talks, 0);
        click(AlertDialog.BUTTON_NEGATIVE);
        assertEquals("Are you sure you want to delete?", message());
        click(AlertDialog.BUTTON_POSITIVE);

        assertFalse(talkFile(STORED).exists());
        assertEquals(0, DownloadHelper.getInstance(talks).getDownload(STORED).getCount());
        assertEquals(0, Host.rows(talks).size());
        talks.showRecent(null);
        assertEquals(DOWNLOAD, Host.text(Host.rows(talks).get(pos), R.id.status_text));
    }

    @Test
    public void talksHandlerReadsTheXmlFeed() throws Exception {
        String xml = "<talklist total=\"2\"><page>1</page><pagecnt>1</pagecnt>"
                + "<talk id=\"7\"><title>Talk one</title><series><title>Series name</title></series>"
                + "<bible_ref>John 1</bible_ref><date>2026-01-04 10:30</date><speaker><name>A Speaker</name></speaker>"
                + "<downloads id=\"3\"><size>99</size><location>http://x/a.wav</location></downloads>"
                + "<downloads id=\"6\"><size></size><location>http://x/a.mp3</location></downloads></talk>"
                + "<talk id=\"8\"><title>Talk two</title></talk></talklist>";
        TalksHandler handler = new TalksHandler();
        Host.parse(handler, xml);

        assertEquals(Integer.valueOf(2), handler.getTot());
        assertEquals(Integer.valueOf(1), handler.getPageCnt());
        Download first = handler.getData().get(0);
        assertEquals(Integer.valueOf(7), first.id);
        assertEquals("Talk one", first.title);
        assertEquals("John 1", first.bibleRef);
        assertEquals("A Speaker", first.speaker);
        assertEquals("http://x/a.mp3", first.mp3FileName);
        assertEquals(Integer.valueOf(0), first.expectedSize);
        assertEquals("Talk two", handler.getData().get(1).title);
    }

    @Test
    public void codeComesFromServiceTimeAndTheWeekBefore() {
        assertEquals("SM26-050", StHelensActivity.getCode("2026-12-13 10:30"));
        assertEquals("SA26-049", StHelensActivity.getCode("2026-12-06 16:00"));
        assertEquals("26-049", StHelensActivity.getCode("2026-12-06 09:00"));
        assertEquals("SE", StHelensActivity.getCode("18:00 soon"));
        assertEquals("", StHelensActivity.getCode(null));
    }
}
