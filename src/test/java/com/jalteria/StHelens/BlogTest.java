/*
 * Robolectric tests of the blog and prayer tabs against the local feed server, and of BlogHandler.
 * Each test runs Host.prepare, launches the app, switches tab with Host.tab, and reads the rows
 * the list adapter draws. They check post fields, the ACTION_VIEW intent a tap starts, the toast
 * shown when fetching fails, and which elements the handler reads.
 */
package com.jalteria.StHelens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import java.net.URL;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BlogTest {
    @Before
    public void setUp() throws Exception {
        Host.prepare();
    }

    @Test
    public void blogListsPostsAndATapOpensTheLink() {
        StHelensActivity app = Host.launch();
        BlogActivity blog = Host.tab(app, "blog");
        List<View> rows = Host.rows(blog);
        // trim() allows for whitespace around the description text as drawn.
        assertEquals(3, rows.size());
        assertEquals("Christmas services", Host.text(rows.get(0), R.id.title));
        assertEquals("Join us for carols by candlelight & the Christmas morning service.",
                Host.text(rows.get(0), R.id.description).trim());

        // Row 1 is the second post, so its link is the one expected.
        Host.tap(blog, 1);
        // The started intent is read from the app activity that hosts the tab.
        Intent intent = shadowOf((Activity) app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://church.example/news/home-groups", intent.getDataString());
    }

    @Test
    public void aFeedErrorIsToasted() throws Exception {
        BlogActivity blog = Host.tab(Host.launch(), "blog");
        // Fetching a path the server does not serve sends BlogTask down its failure branch.
        new BlogTask(blog).execute(new URL("http://127.0.0.1:8642/missing.xml"));
        // settle waits for the task's thread and runs the onPostExecute it posts, so the toast
        // exists before the assertion.
        Host.settle();
        assertEquals("Error fetching blog. Check internet connection.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void prayerListsThePrayerFeed() {
        PrayerActivity prayer = Host.tab(Host.launch(), "prayer");
        List<View> rows = Host.rows(prayer);
        assertEquals(2, rows.size());
        assertEquals("Praying for our city", Host.text(rows.get(0), R.id.title));
        assertEquals("Mission partners", Host.text(rows.get(1), R.id.title));
    }

    @Test
    public void blogHandlerReadsChildrenOnlyInsidePosts() throws Exception {
        // The feed's own title and link sit outside any post element and must be ignored. The
        // first post gets only its own fields, with &amp; decoded to &. The second post has only a
        // description, so its title and url stay null.
        BlogHandler handler = new BlogHandler();
        Host.parse(handler, "<posts><title>Feed</title><link>http://feed</link>"
                + "<post><title>A &amp; B</title><link>http://a</link></post><post><description>D</description></post></posts>");
        List<Post> posts = handler.getData();
        assertEquals(2, posts.size());
        assertEquals("A & B", posts.get(0).title);
        assertEquals("http://a", posts.get(0).url);
        assertNull(posts.get(1).title);
        assertNull(posts.get(1).url);
        assertEquals("D", posts.get(1).description);
    }
}
