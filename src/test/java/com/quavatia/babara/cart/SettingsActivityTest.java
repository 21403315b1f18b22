/*
 * Covers the settings screen: storing and reapplying the dark theme, importing a database file
 * through the document picker, sharing a copy of the database and showing the version. Import
 * tests build files directly with SQLite, feed their URIs back as the picker's result and read the
 * message dialog; a good file swaps the database singleton and the main screen reloads its carts,
 * while a rejected one leaves the stored carts as they were. The database singleton is released
 * after each test.
 */
package com.quavatia.babara.cart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.FileProvider;

import app.cart.CartDatabase;
import app.cart.CartSqliteHelper;
import app.ui.AppUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    /**
     * Application context used for files, preferences and strings throughout.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @After
    public void releaseDatabase() {
        CartDatabase.companion.release();
    }

    private static String cartNames(File file) {
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY)) {
            // group_concat joins every cart name with commas, so a single cart gives just its
            // name.
            return DatabaseUtils.stringForQuery(db, "SELECT group_concat(cart_name) FROM tb_cart", null);
        }
    }

    private CartDatabase dbWith(String cart) {
        // Opens the shared database and seeds one cart into it.
        CartDatabase db = CartDatabase.companion.getInstance();
        db.open(app);
        db.insertCart(cart);
        return db;
    }

    /** A file in the app's schema, made by its own helper. */
    private Uri cartFile(String cart) {
        File file = new File(app.getFilesDir(), "picked.db");
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        // Running the app's own onCreate on the empty file gives it the tables an import expects.
        new CartSqliteHelper(app).onCreate(db);
        // Adds one cart with the current date text, so the imported list has a known name.
        db.execSQL("INSERT INTO tb_cart (cart_name, cart_created_date) VALUES (?, ?)",
                new Object[]{cart, AppUtils.instance.currentDateTimeText()});
        // Closed before the import reads the file.
        db.close();
        return Uri.fromFile(file);
    }

    /** Imports through the document picker's result and returns the dialog's message. */
    private static String importFile(SettingsActivity settings, Uri uri) {
        settings.findViewById(R.id.btn_import_db).performClick();
        Intent pick = shadowOf(settings).getNextStartedActivityForResult().intent;
        // Import must go through the document picker's open action.
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.getAction());
        // The picker's answer is fed back by hand, with the file URI as its data.
        shadowOf(settings).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        // The outcome dialog may show later, so the test polls until it appears.
        TestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        // Clearing the shadow's dialogs makes the next call's wait see only its own dialog.
        ShadowDialog.reset();
        return message.getText().toString();
    }

    @Test
    public void darkThemeIsStoredAppliedAndReappliedOnStart() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Not idled: the recreate it posts also hits earlier tests' activities in this sandbox.
        settings.findViewById(R.id.radio_dark).performClick();
        // Dark is stored as 2 under theme in the Settings preferences and applied at once.
        assertEquals(2, app.getSharedPreferences("Settings", 0).getInt("theme", -1));
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());

        // Resetting the mode and rerunning the application's onCreate shows the stored choice is
        // read back at start.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        ((CartBabara) app).onCreate();
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
    }

    @Test
    public void importedDatabaseReplacesTheCartsMainShows() {
        // Keeps the handle in use before import, to compare with the one after.
        CartDatabase before = dbWith("Old");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(List.of("Old"), MainActivityTest.names(main));
        // Settings are opened from the main menu for a result, so the import's outcome goes back
        // to main.
        shadowOf(main).clickMenuItem(R.id.action_settings);
        var toSettings = shadowOf(main).getNextStartedActivityForResult();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, toSettings.intent).setup().get();

        assertEquals(app.getString(R.string.db_import_success), importFile(settings, cartFile("Imported")));
        // A successful import sets RESULT_OK, and its result intent is passed to main unchanged.
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        shadowOf(main).receiveResult(toSettings.intent, Activity.RESULT_OK, shadowOf(settings).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();

        // Import replaces the singleton rather than refilling it, and main's reload shows only the
        // imported cart.
        assertNotSame(before, CartDatabase.companion.getInstance());
        assertEquals(List.of("Imported"), MainActivityTest.names(main));
    }

    @Test
    public void importingAnythingElseFailsAndKeepsTheCarts() throws Exception {
        dbWith("Kept");
        File text = new File(app.getFilesDir(), "notes.txt");
        // Plain text is not a database at all.
        Files.writeString(text.toPath(), "milk, eggs, bread");
        File noItems = new File(app.getFilesDir(), "other.db");
        SQLiteDatabase other = SQLiteDatabase.openOrCreateDatabase(noItems, null);
        // A database with a tb_cart table and nothing else, which the import refuses as well.
        other.execSQL("CREATE TABLE tb_cart (cart_id INTEGER PRIMARY KEY, cart_name TEXT)");
        other.close();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();

        for (File file : new File[]{text, noItems}) {
            assertEquals(app.getString(R.string.db_import_failed), importFile(settings, Uri.fromFile(file)));
        }
        // Neither failure sets RESULT_OK.
        assertNotEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        // The app's own database file still holds only the cart seeded before.
        assertEquals("Kept", cartNames(app.getDatabasePath("CartBabara.db")));
    }

    @Test
    public void shareOffersAContentUriOfTheDatabaseCopy() {
        dbWith("Shared");
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.btn_share_db).performClick();
        // Sharing starts its chooser later, so the test waits until an activity is started.
        TestSupport.waitUntil(() -> shadowOf(settings).peekNextStartedActivity() != null);

        Intent chooser = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class);
        // The shared file is a copy in the cache directory with the database's file name.
        File copy = new File(app.getCacheDir(), "CartBabara.db");
        // It is offered as a content URI of the app's file provider, not a file URI.
        assertEquals(FileProvider.getUriForFile(app, "com.quavatia.babara.cart.provider", copy), uri);
        // The copy holds the cart stored when sharing began.
        assertEquals("Shared", cartNames(copy));
    }

    @Test
    public void versionTextShowsTheManifestVersion() {
        TextView version = Robolectric.buildActivity(SettingsActivity.class).setup().get().findViewById(R.id.txt_version);
        // The label shows the app's version name.
        assertEquals("1.0.0", version.getText().toString());
    }
}
