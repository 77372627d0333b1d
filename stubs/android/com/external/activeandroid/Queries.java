/* Stand-in for the ActiveAndroid ORM bundled with the framework: runs the queries of query.From. */
package com.external.activeandroid;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public final class Queries {
    private Queries() {
    }

    @SuppressWarnings("unchecked")
    public static <T extends Model> List<T> select(Class<? extends Model> type, String where, String[] args,
                                                   String orderBy, String limit) {
        SQLiteDatabase db = ActiveAndroid.getDatabase(type);
        List<T> rows = new ArrayList<T>();
        Cursor cursor = db.query(Model.tableName(type), null, where, args, null, null, orderBy, limit);
        try {
            while (cursor.moveToNext()) {
                // Each row becomes a new instance, unlike ActiveAndroid, which hands back its
                // cached instance for an id it has already loaded.
                Model row = type.newInstance();
                row.load(cursor);
                rows.add((T) row);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        } finally {
            cursor.close();
        }
        return rows;
    }

    public static int delete(Class<? extends Model> type, String where, String[] args) {
        return ActiveAndroid.getDatabase(type).delete(Model.tableName(type), where, args);
    }
}
