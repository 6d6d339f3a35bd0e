/*
 * Opens the SQLite database under the given name and version. On first open it creates a
 * Contributions table with an autoincrement id, a required date text and an integer level.
 */
package app.contributions.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import kotlin.jvm.internal.Intrinsics;

public final class ContributionDbHelper extends SQLiteOpenHelper {
    public ContributionDbHelper(Context context, String name, SQLiteDatabase.CursorFactory cursorFactory, int version) {
        // The cursorFactory argument is dropped; null selects the default cursor.
        super(context, name, null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Intrinsics.checkNotNullParameter(db, "db");
        db.execSQL("create table Contributions ( _id integer primary key autoincrement, date text not null, level int);");
    }

    /**
     * Raising the version leaves the existing table untouched.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }



}
