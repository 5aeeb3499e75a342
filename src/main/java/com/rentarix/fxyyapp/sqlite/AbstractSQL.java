package com.rentarix.fxyyapp.sqlite;

import android.database.sqlite.SQLiteDatabase;

import com.rentarix.fxyyapp.util.LogUtil;

/**
 * Base of the table classes on SQLManager's database; each makes its table on construction.
 */
public abstract class AbstractSQL {
    protected String TAG = LogUtil.getLogUtilsTag(getClass());

    /**
     * Subclasses get onCreateTable before their own constructor body runs, so their fields are not
     * yet set there.
     */
    public AbstractSQL() {
        onCreateTable(sqliteDB());
    }

    protected SQLiteDatabase sqliteDB() {
        return SQLManager.getInstance().getDatabase();
    }

    protected abstract void onCreateTable(SQLiteDatabase db);
}
