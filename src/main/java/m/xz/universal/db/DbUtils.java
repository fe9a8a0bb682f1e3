/*
 * Runs inserts, deletes and raw queries against the database that AppDatabaseHelper.getDatabase
 * returns. insert and delete report through DbCallback as text: the new row id or the count of
 * deleted rows. query builds one new object of the given class per result row by matching column
 * names to declared field names, then hands the whole list to QueryCallback.
 */
package m.xz.universal.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Database access over AppDatabaseHelper.getDatabase. Callbacks run on the caller's thread;
 * errors go to onMessage.
 */
public class DbUtils {

    public static void insert(Context context, TranslateBean bean, DbCallback callback) {
        try {
            SQLiteDatabase db = AppDatabaseHelper.getDatabase(context);
            ContentValues values = new ContentValues();
            values.put("strOrigin", bean.getStrOrigin());
            values.put("strResult", bean.getStrResult());
            values.put("originLan", bean.getOriginLan());
            long id = db.insert("translate", null, values);
            // SQLiteDatabase.insert returns -1 instead of throwing when the row cannot be
            // inserted, so that case is reported separately from exceptions.
            if (id == -1) {
                callback.onMessage("insert failed");
            } else {
                callback.onSuccess(String.valueOf(id));
            }
        } catch (Exception e) {
            callback.onMessage(e.getMessage());
        }
    }

    public static void delete(Context context, String table, String column, String[] args, DbCallback callback) {
        try {
            SQLiteDatabase db = AppDatabaseHelper.getDatabase(context);
            // The selection becomes column plus "=?" and args fill the placeholder: column "id"
            // with args {"3"} deletes rows where id = 3.
            int count = db.delete(table, column + "=?", args);
            // Reports the number of rows removed; "0", when nothing matched, still counts as
            // success.
            callback.onSuccess(String.valueOf(count));
        } catch (Exception e) {
            callback.onMessage(e.getMessage());
        }
    }

    /**
     * Each row becomes a new cls object; columns are set onto the declared fields of the same
     * name (int and String fields).
     */
    public static void query(Context context, String sql, String[] args, Class cls, QueryCallback callback) {
        List<Object> list = new ArrayList<>();
        try {
            SQLiteDatabase db = AppDatabaseHelper.getDatabase(context);
            Cursor cursor = db.rawQuery(sql, args);
            try {
                // Only fields declared on cls itself are mapped, not inherited ones.
                Field[] fields = cls.getDeclaredFields();
                while (cursor.moveToNext()) {
                    // cls needs an accessible no-argument constructor; otherwise newInstance
                    // throws and the whole query goes to onMessage.
                    Object item = cls.newInstance();
                    for (Field field : fields) {
                        int index = cursor.getColumnIndex(field.getName());
                        // A field with no column of the same name, or whose value is SQL NULL,
                        // keeps the value it was constructed with.
                        if (index == -1 || cursor.isNull(index)) {
                            continue;
                        }
                        field.setAccessible(true);
                        Class<?> type = field.getType();
                        // Only int, Integer and String fields are filled; fields of any other type
                        // keep their constructed value.
                        if (type == int.class || type == Integer.class) {
                            field.set(item, cursor.getInt(index));
                        } else if (type == String.class) {
                            field.set(item, cursor.getString(index));
                        }
                    }
                    list.add(item);
                }
            } finally {
                // Closes the cursor even when mapping throws, before the outer catch reports the
                // error.
                cursor.close();
            }
        } catch (Exception e) {
            callback.onMessage(e.getMessage());
            return;
        }
        // Sits outside the try, so an exception thrown by the callback itself is not routed to
        // onMessage; on error the return above keeps onSuccess from running.
        callback.onSuccess(list);
    }
}
