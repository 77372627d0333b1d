/* Stand-in for the ActiveAndroid ORM bundled with the framework: opens the app's SQLite database. */
package com.external.activeandroid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashSet;
import java.util.Set;

public final class ActiveAndroid {
    private static final String DATABASE_NAME = "ZalteZa.db";

    private static SQLiteOpenHelper sHelper;
    private static final Set<String> sTables = new HashSet<String>();

    private ActiveAndroid() {
    }

    public static synchronized void initialize(Context context) {
        if (sHelper != null) {
            sHelper.close();
        }
        sTables.clear();
        sHelper = new SQLiteOpenHelper(context.getApplicationContext(), DATABASE_NAME, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /**
     * The database, with the table of the given model created on first use.
     */
    static synchronized SQLiteDatabase getDatabase(Class<? extends Model> type) {
        SQLiteDatabase db = sHelper.getWritableDatabase();
        String table = Model.tableName(type);
        if (sTables.add(table)) {
            db.execSQL(Model.createTableSql(type));
        }
        return db;
    }
}
