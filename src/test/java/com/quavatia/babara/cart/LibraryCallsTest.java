/*
 * Checks library classes the app uses as they behave under Robolectric: a file entry keeping what
 * it was made from, a topics provider that is not created, a consent manager that reports once per
 * instance and a review prompt that opens the store page only in its three-argument form.
 */
package com.quavatia.babara.cart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import app.files.FileEntry;
import app.review.ReviewPrompt;
import app.ui.ConsentManager;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import sources.FileSource;
import topics.TopicsProvider;

@RunWith(RobolectricTestRunner.class)
public class LibraryCallsTest {

    @Test public void fileEntryKeepsItsParts() {
        // The anonymous subclass overrides nothing, so any FileSource serves as the source.
        FileSource source = new FileSource() { };
        File file = new File("cart.db");
        FileEntry entry = FileEntry.create(source, "cart", file);
        // assertSame checks the entry holds the very objects passed in.
        assertSame(source, entry.getSource());
        assertEquals("cart", entry.getName());
        assertSame(file, entry.getFile());
    }

    @Test public void topicsProviderAbsentWithoutTopicsApi() {
        // create gives null in this environment rather than a provider.
        assertNull(TopicsProvider.create(RuntimeEnvironment.getApplication()));
    }

    @Test public void consentReportedOncePerManager() {
        Activity activity = Robolectric.buildActivity(CalcActivity.class).setup().get();
        List<String> reports = new ArrayList<>();
        ConsentManager.ConsentListener listener = new ConsentManager.ConsentListener() {
            // Each callback is stored as text, so the number and order of reports can be compared.
            @Override public void onResult(boolean canRequestAds, boolean wasFormShown) { reports.add("ads=" + canRequestAds); }
            @Override public void onError(int errorCode, String message) { reports.add("error " + errorCode); }
        };
        ConsentManager first = new ConsentManager();
        first.requestConsent(activity, listener);
        // A second request on the same manager adds no report.
        first.requestConsent(activity, listener);
        assertEquals(List.of("ads=true"), reports);
        // A new manager reports again, so the once-only rule is per instance.
        new ConsentManager().requestConsent(activity, listener);
        assertEquals(List.of("ads=true", "ads=true"), reports);
    }

    @Test public void reviewWithoutPlayStore() {
        Activity activity = Robolectric.buildActivity(CalcActivity.class).setup().get();
        new ReviewPrompt().show(activity, true);
        shadowOf(Looper.getMainLooper()).idle();
        // The two-argument form starts no activity here.
        assertNull(shadowOf(activity).getNextStartedActivity());

        new ReviewPrompt().show(activity, true, true);
        shadowOf(Looper.getMainLooper()).idle();
        // The three-argument form starts a view intent for the app's store page, built from its
        // package name.
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + activity.getPackageName(), store.getDataString());
    }
}
