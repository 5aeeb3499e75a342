package com.rentarix.fxyyapp.ui.im;

import android.content.ContentValues;
import android.database.Cursor;

import com.rentarix.fxyyapp.sqlite.UserSettingInfoStorage.UserSettingInfoColumn;

/**
 * One row of the UserSettingInfo table: a contact's chat settings, keyed by username.
 */
public class UserSetting {
    public int id;
    public String username;
    public int newMsgNotification;
    public int onScreenName;
    public int stickyTop;

    /**
     * Holds ID and the three flags; username only when non-null.
     */
    public ContentValues buildContentValues() {
        ContentValues values = new ContentValues();
        // Unlike ImgInfo, the three flags are always written. A flag left at 0 is stored as 0, so
        // a partial update resets the flags that were not set.
        values.put("ID", id);
        if (username != null) {
            values.put(UserSettingInfoColumn.USERNAME, username);
        }
        values.put(UserSettingInfoColumn.NEW_MSG_NOTIFICATION, newMsgNotification);
        values.put(UserSettingInfoColumn.ON_SCREEN_NAME, onScreenName);
        values.put(UserSettingInfoColumn.STICKY_TOP, stickyTop);
        return values;
    }

    /**
     * Reads the current row of the cursor, by column name.
     */
    public void setCursor(Cursor cursor) {
        // The cursor must hold all five columns, because getColumnIndex gives -1 for a missing
        // one.
        id = cursor.getInt(cursor.getColumnIndex("ID"));
        username = cursor.getString(cursor.getColumnIndex(UserSettingInfoColumn.USERNAME));
        newMsgNotification = cursor.getInt(cursor.getColumnIndex(UserSettingInfoColumn.NEW_MSG_NOTIFICATION));
        onScreenName = cursor.getInt(cursor.getColumnIndex(UserSettingInfoColumn.ON_SCREEN_NAME));
        stickyTop = cursor.getInt(cursor.getColumnIndex(UserSettingInfoColumn.STICKY_TOP));
    }
}
