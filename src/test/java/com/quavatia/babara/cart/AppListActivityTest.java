/*
 * Runs AppListActivity and AppListFetcher against a local CatalogServer that serves JSON files
 * from a temporary folder, with the app's https URLs rerouted to it over http. Each test writes
 * the file it needs, opens the list and reads rows or callbacks back, covering display, store
 * links, caching, per-language files and empty, broken or missing lists.
 */
package com.quavatia.babara.cart;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import app.ui.AppListFetcher;
import catalog.CatalogServer;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Locale;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppListActivityTest {
    /**
     * Two entries: rows show name over desc, and a tap uses package.
     */
    private static final String TWO = "{\"apps\":[{\"name\":\"Notes\",\"package\":\"p.notes\",\"icon\":\"n.png\",\"desc\":\"Write\"},"
            + "{\"name\":\"Timer\",\"package\":\"p.timer\",\"icon\":\"t.png\",\"desc\":\"Count\"}]}";
    @Rule public TemporaryFolder folder = new TemporaryFolder();
    private CatalogServer server;

    /** Sends the app's https requests to the stand-in; installed once per JVM, port read per request. */
    private void serve(String file, String body) throws IOException {
        // The property marks the factory as installed, because the JVM accepts only one URL stream
        // handler factory.
        if (System.getProperty("catalog.route") == null) {
            System.setProperty("catalog.route", "on");
            // setURLStreamHandlerFactory throws an Error when a factory is already set, for
            // instance by another test class in the same JVM; that Error is swallowed.
            try {
                // Returning null for other protocols keeps the JVM's default handlers; https
                // becomes an http URL on localhost with the same path.
                URL.setURLStreamHandlerFactory(p -> !"https".equals(p) ? null : new URLStreamHandler() {
                    @Override protected URLConnection openConnection(URL u) throws IOException {
                        return new URL("http", "localhost", Integer.getInteger("catalog.port"), u.getFile()).openConnection();
                    }
                });
            } catch (Error alreadySet) {
            }
        }
        Files.writeString(folder.getRoot().toPath().resolve(file), body);
        server = new CatalogServer(folder.getRoot().toPath());
        // The new server's port is published for the handler to read.
        System.setProperty("catalog.port", String.valueOf(server.getPort()));
    }

    @After public void stop() {
        if (server != null) server.close();
    }

    private RecyclerView openList() {
        AppListActivity a = Robolectric.buildActivity(AppListActivity.class).setup().get();
        RecyclerView list = a.findViewById(R.id.itemView);
        // The adapter appears only after the load finishes, so the test waits before measuring.
        TestSupport.waitUntil(() -> list.getAdapter() != null);
        list.measure(0, 0);
        // Without measure and layout the RecyclerView creates no child rows; 1080 × 1920 fits
        // both.
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    private static String row(RecyclerView list, int i) {
        View v = list.getChildAt(i);
        return ((TextView) v.findViewById(R.id.title)).getText() + "/" + ((TextView) v.findViewById(R.id.subtitle)).getText();
    }

    @Test public void showsTheCatalogApps() throws IOException {
        serve("apps.json", TWO);
        RecyclerView list = openList();
        assertEquals(2, list.getChildCount());
        assertEquals("Notes/Write", row(list, 0));
        assertEquals("Timer/Count", row(list, 1));
    }

    @Test public void tapOpensStorePage() throws IOException {
        serve("apps.json", TWO);
        RecyclerView list = openList();
        list.getChildAt(1).performClick();
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("market://details?id=p.timer", i.getDataString());
    }

    @Test public void secondLoadSameDayComesFromCache() throws IOException {
        serve("apps.json", TWO);
        openList();
        // With the server closed, the second open can only show rows kept from the first load.
        server.close();
        server = null;
        assertEquals("Notes/Write", row(openList(), 0));
    }

    @Test public void otherLanguageAsksForItsOwnList() throws IOException {
        Locale before = Locale.getDefault();
        Locale.setDefault(Locale.CANADA_FRENCH);
        try {
            // Only apps-fr.json exists, so a row appears only if the French locale asks for that
            // file.
            serve("apps-fr.json", TWO.replace("Write", "Écrire"));
            assertEquals("Notes/Écrire", row(openList(), 0));
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test public void emptyOrBrokenListEndsInOnEmpty() throws IOException {
        serve("apps.json", "{\"apps\":[]}");
        assertEquals("empty", load());
        // Truncated JSON must end the same way as an empty list.
        Files.writeString(folder.getRoot().toPath().resolve("apps.json"), "{\"apps\":[{");
        assertEquals("empty", load());
    }

    private String load() {
        // A one-element array lets the anonymous callback set the result.
        String[] end = {null};
        new AppListFetcher(RuntimeEnvironment.getApplication()).load(new AppListFetcher.LoadCallback() {
            @Override public void onLoaded(ArrayList<AppListFetcher.AppInfo> apps) { end[0] = "loaded"; }
            @Override public void onEmpty() { end[0] = "empty"; }
            @Override public void onLoadStarted() { }
        }, null);
        TestSupport.waitUntil(() -> end[0] != null);
        return end[0];
    }

    @Test public void failedLoadStopsTheProgressBar() throws IOException {
        // apps.json is absent, so the load fails; the test passes once the progress view is gone.
        serve("other.json", "");
        AppListActivity a = Robolectric.buildActivity(AppListActivity.class).setup().get();
        View progress = a.findViewById(R.id.progress);
        TestSupport.waitUntil(() -> progress.getVisibility() == View.GONE);
    }
}
