package cn.evdetec.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

/**
 * Static helper over the app's own SQLite database; openDatabase must run first. Tables hold text
 * columns, and every value is passed as a parameter.
 */
public class mysql {
    private static SQLiteDatabase db;

    public static void openDatabase(Context context) {
        // Reopening closes the earlier handle. Cursors from it stop working.
        if (db != null) db.close();
        db = context.openOrCreateDatabase("evdetec.db", Context.MODE_PRIVATE, null);
    }

    public static void createTable(String table, String... columns) {
        // Table and column names are concatenated, so they must be fixed identifiers. _id gives
        // the insertion order that query sorts by.
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + table + " (_id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (String column : columns) {
            sql.append(", ").append(column).append(" TEXT");
        }
        db.execSQL(sql.append(")").toString());
    }

    public static boolean tableExists(String table) {
        Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name=?", new String[]{table});
        boolean exists = c.getCount() > 0;
        c.close();
        return exists;
    }

    public static boolean insert(String table, List<listsql> row) {
        ContentValues values = new ContentValues();
        for (listsql cell : row) {
            values.put(cell.key, cell.value);
        }
        // SQLiteDatabase.insert returns -1 on failure.
        return db.insert(table, null, values) != -1;
    }

    /**
     * The rows whose column equals the value, in insertion order.
     */
    public static Cursor query(String table, listsql where) {
        // Null columns selects all of them. The caller must close the cursor.
        return db.query(table, null, where.key + "=?", new String[]{where.value}, null, null, "_id");
    }

    public static String getString(Cursor c, String column) {
        // Throws IllegalArgumentException when the cursor has no such column.
        return c.getString(c.getColumnIndexOrThrow(column));
    }

    /**
     * Deletes the rows that match every pair; true when at least one was deleted.
     */
    public static boolean delete(String table, List<listsql> where) {
        StringBuilder clause = new StringBuilder();
        String[] args = new String[where.size()];
        for (int i = 0; i < where.size(); i++) {
            // Two pairs give "name=? AND search=?". An empty list gives an empty clause, which
            // deletes every row.
            clause.append(i == 0 ? "" : " AND ").append(where.get(i).key).append("=?");
            args[i] = where.get(i).value;
        }
        return db.delete(table, clause.toString(), args) > 0;
    }
}
