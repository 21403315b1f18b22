/*
 * Defines the SQLite schema for carts and buying items at version 2. tb_cart holds each cart's
 * state, dates, item count and three cached price columns, and tb_buying_item holds items linked
 * to a cart by cart_id. Android's helper calls onCreate for a new file and onUpgrade when the
 * stored version is older, so a version 1 file gains the discount price column. The constructor
 * also records the database file's absolute path.
 */
package app.cart;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;

public final class CartSqliteHelper extends SQLiteOpenHelper {

    public static final Companion companion = new Companion();

    private SQLiteDatabase database;

    private String databasePath;

    public static final class Companion {

        public final File getDatabaseFile(Context context, String name) {
            return context.getDatabasePath(name);
        }

        public final String getDatabasePathName(Context context, String name) {
            File file = getDatabaseFile(context, name);
            if (file != null) {
                return file.getAbsolutePath();
            }

            return null;
        }

        private Companion() {
        }
    }

    public CartSqliteHelper(Context context) {
        super(context, "CartBabara.db", null, 2);

        // Looks up the same file name passed to super; the field stays null when the path is null
        // or empty.
        String path = companion.getDatabasePathName(context, "CartBabara.db");

        if (path != null && path.length() != 0) {
            databasePath = path;
        }
    }

    /**
     * Clears only the locally held handle; super.close closes whatever handle the base helper
     * opened.
     */
    @Override
    public synchronized void close() {
        SQLiteDatabase db = database;
        if (db != null && db.isOpen()) {
            db.close();

            database = null;
        }
        super.close();
    }

    /**
     * IF NOT EXISTS makes each statement a no-op for an existing table. tb_buying_item.cart_id
     * carries no foreign key, so item rows rely on CartDatabase's deletes, and the count and price
     * columns are kept by CartDatabase, not by constraints.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS tb_cart (" +
                "\tcart_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "\tcart_name TEXT NOT NULL, " +
                "\tcart_state INTEGER NOT NULL DEFAULT 0, " +
                "\tcart_created_date TIMESTAMP NOT NULL DEFAULT '0000-00-00 00:00:00', " +
                "\tcart_completed_date TIMESTAMP NULL, " +
                "\tcart_item_count INTEGER NOT NULL DEFAULT 0,  " +
                "\tcart_total_price REAL NULL,  " +
                "\tcart_buying_price REAL NULL,  " +
                "\tcart_buying_discount_price REAL NULL);");

        db.execSQL("CREATE TABLE IF NOT EXISTS tb_buying_item (" +
                "\titem_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "\tcart_id INTEGER, " +
                "\titem_name TEXT NOT NULL, " +
                "\titem_state INTEGER NOT NULL DEFAULT 0, " +
                "\titem_count INTEGER NOT NULL DEFAULT 1, " +
                "\titem_price REAL NOT NULL DEFAULT 0, " +
                "\titem_desc TEXT NULL, " +
                "\titem_created_date TIMESTAMP NOT NULL DEFAULT '0000-00-00 00:00:00', " +
                "\titem_completed_date TIMESTAMP NOT NULL DEFAULT '0000-00-00 00:00:00', " +
                "\titem_category INTEGER NOT NULL DEFAULT 0 );");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // onCreate includes cart_buying_discount_price, so files at version 1 or below get it
        // here. Only IllegalStateException is caught, so any other exception propagates out of the
        // upgrade.
        if (oldVersion <= 1) {
            try {
                db.beginTransaction();

                db.execSQL("ALTER TABLE tb_cart ADD COLUMN cart_buying_discount_price REAL NULL");

                db.setTransactionSuccessful();

            } catch (IllegalStateException isex) {
                // upgrade failure is ignored
            } finally {
                db.endTransaction();
            }
        }
    }

}
