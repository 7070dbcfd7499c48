// Stand-in for the LitePal library (org.litepal 1.x/2.x DataSupport API, not served by any registry): only the members this app calls.
package org.litepal;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Holds the app's LitePal database ({@value #DB_NAME}). The app must call
 * {@link #initialize(Context)} once, in Application.onCreate, before any model is used. Each model
 * class gets its own table, created (and given new columns) on first use.
 */
public final class LitePal {
    public static final String DB_NAME = "litepal.db";

    private static SQLiteOpenHelper helper;

    private LitePal() {
    }

    public static synchronized void initialize(Context context) {
        if (helper == null) {
            helper = new SQLiteOpenHelper(context.getApplicationContext(), DB_NAME, null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    // Tables are made per model class on first use.
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
        }
    }

    public static synchronized SQLiteDatabase getDatabase() {
        if (helper == null) {
            throw new IllegalStateException("LitePal is not initialized: call LitePal.initialize(context) in Application.onCreate");
        }
        return helper.getWritableDatabase();
    }
}
