package database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

/**
 * Where a database picked for import is copied, and whether that copy is this app's database.
 */
public final class DatabaseImportPaths {

    public DatabaseImportPaths(Context context) {
    }

    public String tempPath(Context context) {
        return new File(context.getCacheDir(), "import.db").getAbsolutePath();
    }

    /**
     * True only when the file opens as an SQLite database that holds both tb_cart and
     * tb_buying_item.
     */
    public boolean isValid(String path) {
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
             Cursor c = db.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type = 'table' AND name IN (?, ?)",
                     new String[]{"tb_cart", "tb_buying_item"})) {
            return c.moveToFirst() && c.getInt(0) == 2;
        } catch (Exception e) {
            return false;
        }
    }
}
