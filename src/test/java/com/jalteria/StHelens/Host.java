package com.jalteria.StHelens;

import static org.robolectric.Shadows.shadowOf;

import android.app.ListActivity;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.TabWidget;
import android.widget.TextView;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.xml.parsers.SAXParserFactory;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

import feedserver.FeedServer;

/**
 * What the tests share: the stand-in server, a fresh start of the app, and waiting for its
 * AsyncTasks, which run on real threads (their results are posted to the main looper).
 */
public class Host {
    private static final AtomicInteger running = new AtomicInteger();

    /** Call before each test: the server up, and no helper left from an earlier test. */
    public static void prepare() throws Exception {
        FeedServer.start();
        ReflectionHelpers.setStaticField(DownloadHelper.class, "mInstance", null);
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            running.incrementAndGet();
            AsyncTask.SERIAL_EXECUTOR.execute(() -> {
                try {
                    task.run();
                } finally {
                    running.decrementAndGet();
                }
            });
        });
    }

    public static StHelensActivity launch() {
        StHelensActivity activity = Robolectric.buildActivity(StHelensActivity.class).setup().get();
        settle();
        return activity;
    }

    /** Waits for the running tasks and runs what they posted, until nothing is left. */
    public static void settle() {
        for (int i = 0; i < 2000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (running.get() == 0 && shadowOf(Looper.getMainLooper()).isIdle()) {
                return;
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        throw new AssertionError("tasks still running");
    }

    @SuppressWarnings("unchecked")
    public static <T> T tab(StHelensActivity app, String tag) {
        app.getTabHost().setCurrentTabByTag(tag);
        settle();
        return (T) app.getLocalActivityManager().getActivity(tag);
    }

    public static List<String> tabLabels(StHelensActivity app) {
        TabWidget tabs = app.getTabWidget();
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            labels.add(text(tabs.getChildTabViewAt(i), android.R.id.title));
        }
        return labels;
    }

    /** The rows of the list as its adapter draws them. */
    public static List<View> rows(ListActivity activity) {
        List<View> rows = new ArrayList<>();
        ListAdapter adapter = activity.getListAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            rows.add(adapter.getView(i, null, activity.getListView()));
        }
        return rows;
    }

    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Parses xml with handler, through the parser that the app's tasks use. */
    public static void parse(DefaultHandler handler, String xml) throws Exception {
        XMLReader reader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
        reader.setContentHandler(handler);
        reader.parse(new InputSource(new StringReader(xml)));
    }

    /** The URL that page position of the talk pager loaded in its WebView. */
    public static String pageUrl(ScreenSlidePagerActivity pager, int position) {
        View page = pager.getSupportFragmentManager().getFragments().get(position).getView();
        return shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
    }

    /** The back key, pressed and released on the app's window. */
    public static void back(StHelensActivity app) {
        app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        settle();
    }

    /** Taps row position of the list, as the list view reports a tap. */
    public static void tap(ListActivity activity, int position) {
        activity.getListView().performItemClick(null, position, position);
        settle();
    }
}
