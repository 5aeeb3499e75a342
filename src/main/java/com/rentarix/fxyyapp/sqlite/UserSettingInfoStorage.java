/*
 * Reads and writes per-user chat settings in the UserSettingInfo table through a lazily built
 * single instance. TableManage creates the table, so onCreateTable here does nothing.
 * getNewUserSetting hands out ids from the static counter column_index, which the constructor
 * seeds from the highest stored ID. Settings are then saved with insertUserSettingInfo or
 * updateUserSettingInfo and read back either one by username or all at once.
 */
package com.rentarix.fxyyapp.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.rentarix.fxyyapp.ui.im.UserSetting;
import com.rentarix.fxyyapp.util.LogUtil;

import java.util.HashMap;

public class UserSettingInfoStorage extends AbstractSQL {
    public static UserSettingInfoStorage mInstance;
    private static int column_index = 1;
    static final String TABLES_NAME_USERSETTING_INFO = "UserSettingInfo";

    public class UserSettingInfoColumn extends BaseColumn {
        public static final String USERNAME = "username";
        public static final String NEW_MSG_NOTIFICATION = "new_msg_notification";
        public static final String ON_SCREEN_NAME = "on_screen_name";
        public static final String STICKY_TOP = "sticky_top";
    }
    
    public static UserSettingInfoStorage getInstance() {
        if (mInstance == null) {
            mInstance = new UserSettingInfoStorage();
        }
        return mInstance;
    }

    private UserSettingInfoStorage() {
        /**
         * 加载数据库中前一次存储的索引
         */
        Cursor cursor = sqliteDB().query(TABLES_NAME_USERSETTING_INFO, null, null, null, null, null, "ID ASC ");
        if (cursor.getCount() > 0) {
            if (cursor.moveToLast()) {
                column_index = cursor.getInt(cursor.getColumnIndex("ID")) + 1;
            }
        }
        cursor.close();
        LogUtil.d(LogUtil.getLogUtilsTag(getClass()), "loading new setting id:" + column_index);
    }
    
    @Override
    protected void onCreateTable(SQLiteDatabase db) {
        //已在TableManage中定义！
    }

    /**
     * Returns the new row id, or -1 for null input, empty values, or a failed or throwing insert.
     * A username already stored is replaced because of the table's unique constraint.
     */
    public long insertUserSettingInfo(UserSetting userSetting) {
        long retid = -1;
        if (userSetting == null) {
            return retid;
        }
        ContentValues values = userSetting.buildContentValues();
        if (values.size() == 0) {
            return retid;
        }
        try {
            retid = sqliteDB().insert(TABLES_NAME_USERSETTING_INFO, null, values);
        } catch (Exception e) {
            LogUtil.e(TAG, "insert setting error = " + e.getMessage());
        }
        return retid;
    }

    public long updateUserSettingInfo(UserSetting userSetting) {
        long retid = -1;
        if (userSetting == null) {
            return retid;
        }
        ContentValues values = userSetting.buildContentValues();
        if (values.size() == 0) {
            return retid;
        }
        try {
            // Matches the row by userSetting.id. Returns the count of updated rows, or -1 on null
            // input, empty values or an exception.
            String whereClause = "ID" + " = " + userSetting.id;
            retid = sqliteDB().update(TABLES_NAME_USERSETTING_INFO, values, whereClause, null);
        } catch (Exception e) {
            LogUtil.e(TAG, "insert setting error = " + e.getMessage());
        }
        return retid;
    }
    
    /**
     * Only reserves an id in memory; nothing is written until the setting is inserted.
     */
    public UserSetting getNewUserSetting() {
        UserSetting userSetting = new UserSetting();
        column_index++;
        userSetting.id = column_index;
        return userSetting;
    }

    /**
     * Never returns null: when no row has this username the setting stays freshly constructed.
     */
    public UserSetting getUserSetting(String username) {
        UserSetting userSetting = new UserSetting();
        String whereClause = UserSettingInfoColumn.USERNAME + "=?";
        Cursor cursor = sqliteDB().query(TABLES_NAME_USERSETTING_INFO, null, whereClause, new String[]{String.valueOf(username)}, null, null, null);
        if (cursor.getCount() != 0) {
            cursor.moveToFirst();
            userSetting.setCursor(cursor);
        }
        cursor.close();
        return userSetting;
    }
    
    /**
     * Returns null when the table is empty or the query throws; otherwise returns a map from
     * username to setting. The cursor is closed in every case.
     */
    public HashMap<String, UserSetting> getAllUserSetting() {
        HashMap<String, UserSetting> settingMap = null;
        Cursor cursor = null;
        try{
            cursor = sqliteDB().query(TABLES_NAME_USERSETTING_INFO, null, null, null, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                settingMap = new HashMap<String, UserSetting>();
                while (cursor.moveToNext()) {
                    UserSetting userSetting = new UserSetting();
                    userSetting.setCursor(cursor);
                    settingMap.put(userSetting.username, userSetting);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if(cursor != null) {
                cursor.close();
            }
        }
        return settingMap;
    }
}
