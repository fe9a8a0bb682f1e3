/*
 * Opens a SQLite database named application.db at schema version 2 and shares one writable
 * connection through a static field. Creation and upgrades both go through one migration switch. A
 * new database runs the schema step, and an upgrade runs each step numbered above the old version,
 * up to the new one.
 */
package m.xz.universal.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class AppDatabaseHelper extends SQLiteOpenHelper {

    private static SQLiteDatabase database;

    public AppDatabaseHelper(Context context) {
        super(context, "application.db", null, 2);
    }

    /**
     * The first call opens the writable database and caches it. Later calls return the cached
     * connection, whichever Context they pass.
     */
    public static SQLiteDatabase getDatabase(Context ctx) {
        SQLiteOpenHelper helper = new AppDatabaseHelper(ctx);
        if (database == null)
        database = helper.getWritableDatabase();
        return database;
    }


    /**
     * Version -1 creates the schema; other versions apply the upgrade step for that version.
     */
    private void applyMigration(SQLiteDatabase db, int oldVersion) {
        switch (oldVersion) {
            case -1: {
                db.execSQL("CREATE TABLE [translate] (\n" +
                        "  [id] integer NOT NULL PRIMARY KEY AUTOINCREMENT, \n" +
                        "  [originLan] nvarchar,\n" +
                        "  [strResult] nvarchar,\n" +
                        "  [strOrigin] nvarchar)");
                break;
            }
            case 2: {
                db.execSQL("alter table translate add column originLan nvarchar");
                break;
            }
        }
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        applyMigration(sqLiteDatabase, -1);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Upgrading from version 1 to 2 runs only step 2. A step with no matching case does
        // nothing.
        for (int i = oldVersion + 1; i <= newVersion; i++) {
            applyMigration(sqLiteDatabase, i);
        }
    }
}
