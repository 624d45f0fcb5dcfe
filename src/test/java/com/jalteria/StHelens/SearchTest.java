/*
 * Robolectric tests of the search tab and JsonHandler. searchFor launches the app, opens the
 * search tab, types a term and fires the IME search action, then settles so the search task's
 * results reach the list. The tests cover paged results with a load-more row, the toasts for no
 * match and for no connection, downloading a result as on the Talks tab, and how JsonHandler reads
 * one talk.
 */
package com.jalteria.StHelens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    SearchActivity search;

    @Before
    public void setUp() throws Exception {
        Host.prepare();
        TalksTest.grantStorage();
    }

    void searchFor(String term) {
        search = Host.tab(Host.launch(), "search");
        EditText edit = (EditText) search.findViewById(R.id.searchEdit);
        edit.setText(term);
        // IME_ACTION_SEARCH is what the keyboard's search key sends, so this runs the activity's
        // editor-action handling.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Host.settle();
    }

    @Test
    public void searchShowsMatchesAndLoadsMorePages() {
        searchFor("Mark");
        List<View> rows = Host.rows(search);
        // The first page gives 20 talks plus a trailing [Load more] row, so there are 21 rows with
        // the button at index 20.
        assertEquals(21, rows.size());
        assertEquals("The last supper", Host.text(rows.get(0), R.id.title_text));
        assertEquals("Mark 14:1-31", Host.text(rows.get(0), R.id.bible_ref));
        assertEquals("[Load more]", Host.text(rows.get(20), R.id.title_text));

        // Tapping [Load more] fetches the next page: 20 talks plus 2 new ones make 22 rows, and no
        // [Load more] row remains.
        Host.tap(search, 20);
        rows = Host.rows(search);
        assertEquals(22, rows.size());
        assertEquals("Authority to heal", Host.text(rows.get(20), R.id.title_text));
        assertEquals("The beginning of the good news", Host.text(rows.get(21), R.id.title_text));
    }

    @Test
    public void noMatchSaysNoneYet() {
        searchFor("zebra");
        assertEquals(0, Host.rows(search).size());
        assertEquals("None yet.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void offlineSaysNoConnection() {
        // With no connection, the search shows a toast and sets no list adapter.
        TalksTest.network(-1);
        searchFor("Mark");
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
        assertNull(search.getListAdapter());
    }

    @Test
    public void aResultDownloadsLikeATalk() {
        // On Wi-Fi, tapping a result and confirming the dialog downloads talk 4126. The file then
        // exists, the row shows the play status, and the talk heads TalksActivity.downloaded.
        TalksTest.network(ConnectivityManager.TYPE_WIFI);
        searchFor("weary");
        Host.tap(search, 0);
        TalksTest.click(AlertDialog.BUTTON_POSITIVE);
        assertTrue(TalksTest.talkFile(4126).exists());
        assertEquals(TalksTest.PLAY, Host.text(Host.rows(search).get(0), R.id.status_text));
        assertEquals(Integer.valueOf(4126), TalksActivity.downloaded.get(0).id);
    }

    @Test
    public void jsonHandlerKeepsFirstRefNoNullSpeakerAndTheMp3() {
        // total becomes getTot. Only the first of the two bible_refs is kept, a null speaker name
        // becomes an empty string, and the .mp3 location is chosen over the .pdf.
        JsonHandler handler = new JsonHandler("{\"total\":41,\"talkslist\":[{\"talk\":{\"id\":5,\"title\":\"T\",\"date\":\"d\","
                + "\"bible_refs\":[{\"bible_ref\":\"John 1\"},{\"bible_ref\":\"John 2\"}],\"speaker\":[{\"name\":null}],"
                + "\"downloads\":[{\"id\":6,\"location\":\"a.mp3\"},{\"id\":2,\"location\":\"a.pdf\"}]}}]}");
        Download talk = handler.getData().get(0);
        assertEquals(Integer.valueOf(41), handler.getTot());
        assertEquals("John 1", talk.bibleRef);
        assertEquals("", talk.speaker);
        assertEquals("a.mp3", talk.mp3FileName);
    }
}
