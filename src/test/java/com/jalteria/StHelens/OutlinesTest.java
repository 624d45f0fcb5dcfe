/*
 * Robolectric tests of the outlines tab and OutlineHandler. The tab test checks the list
 * OutlinesTask builds. It checks that tapping an outline with no reference starts nothing, and
 * that tapping a reference opens the pager, whose two pages load the passage and the outline page.
 * The handler test parses inline XML.
 */
package com.jalteria.StHelens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OutlinesTest {
    @Before
    public void setUp() throws Exception {
        Host.prepare();
    }

    @Test
    public void outlinesListAndATapOpensPassageAndOutline() {
        StHelensActivity app = Host.launch();
        OutlinesActivity outlines = Host.tab(app, "outlines");
        List<View> rows = Host.rows(outlines);
        // Three outlines give six rows: even positions are service-name headers and odd ones are
        // Bible references.
        assertEquals(6, rows.size());
        assertEquals("Sunday morning, 13 December", Host.text(rows.get(0), R.id.list_item_section_text));
        assertEquals("Mark 14:1-31", Host.text(rows.get(1), R.id.list_item_entry_title));
        // Row 5 is the third outline's entry, whose empty reference shows as (unavailable).
        assertEquals("(unavailable)", Host.text(rows.get(5), R.id.list_item_entry_title));

        // Tapping that entry must start no activity.
        Host.tap(outlines, 5);
        assertNull(shadowOf((Activity) app).getNextStartedActivity());

        Host.tap(outlines, 1);
        Intent intent = shadowOf((Activity) app).getNextStartedActivity();
        // Robolectric only records the started intent, so the pager is built from it by hand.
        ScreenSlidePagerActivity pager = Robolectric.buildActivity(ScreenSlidePagerActivity.class, intent).setup().get();
        Host.settle();
        // Page 0 loads the passage for the reference, URL-encoded with the space as + and the
        // colon as %3A; page 1 loads the outline's own page.
        assertEquals("https://www.biblegateway.com/passage/?search=Mark+14%3A1-31&version=ESV&interface=print", Host.pageUrl(pager, 0));
        assertEquals("https://www.appmaker.example/outlines/SM26-049/SM26-049.html", Host.pageUrl(pager, 1));
    }

    @Test
    public void outlineHandlerBuildsOneOutlinePerReference() throws Exception {
        OutlineHandler handler = new OutlineHandler();
        // Each bible_ref closes one outline. Values are trimmed, the second outline has no code so
        // it stays null, and a blank reference becomes (unavailable).
        Host.parse(handler, "<o><servicename> Morning </servicename><code>SM1</code>"
                + "<bible_ref>John 3</bible_ref><servicename>Evening</servicename><bible_ref> </bible_ref></o>");
        List<Outline> list = handler.getData();
        assertEquals(2, list.size());
        assertEquals("Morning", list.get(0).servicename);
        assertEquals("SM1", list.get(0).code);
        assertEquals("John 3", list.get(0).bible_ref);
        assertNull(list.get(1).code);
        assertEquals("(unavailable)", list.get(1).bible_ref);
    }
}
