/*
 * Creates the app's two tables, imginfo and UserSettingInfo, on a given database. createTable runs
 * both, and IF NOT EXISTS lets it run again on an existing database without error.
 */
package com.rentarix.fxyyapp.sqlite;

import android.database.sqlite.SQLiteDatabase;

import com.rentarix.fxyyapp.util.LogUtil;

/**
 *@brief 数据库管理类
 */
public class TableManage {
    public static final String TAG = LogUtil.getLogUtilsTag(TableManage.class);


    /**
     * Same schema as ImgInfoStorage.onCreateTable; the two must stay in step, because either may
     * be the one that creates the table.
     */
    public static void createImgInfoTable(SQLiteDatabase db) {
        String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + ImgInfoStorage.TABLES_NAME_IMGINFO + " ( " + "ID"
                + " INTEGER PRIMARY KEY AUTOINCREMENT, " + ImgInfoStorage.ImgInfoColumn.MSGSVR_ID + " TEXT, " + ImgInfoStorage.ImgInfoColumn.OFFSET
                + " INTEGER, " + ImgInfoStorage.ImgInfoColumn.TOTALLEN + " INTEGER, " + ImgInfoStorage.ImgInfoColumn.BIG_IMGPATH + " TEXT, "
                + ImgInfoStorage.ImgInfoColumn.THUMBIMG_PATH + " TEXT, " + ImgInfoStorage.ImgInfoColumn.CREATE_TIME + " TEXT, "
                + ImgInfoStorage.ImgInfoColumn.MSG_LOCAL_ID + " TEXT, " + ImgInfoStorage.ImgInfoColumn.STATUS + " INTEGER, "
                + ImgInfoStorage.ImgInfoColumn.NET_TIMES + " TEXT" + " )";
        LogUtil.v(TAG + ":" + CREATE_TABLE);
        db.execSQL(CREATE_TABLE);
    }
    public static void createUserSettingInfoTable(SQLiteDatabase db) {
        // UNIQUE ON CONFLICT REPLACE on username means that inserting a setting for a username
        // already stored deletes the old row before writing the new one, leaving one row per
        // username.
        String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + UserSettingInfoStorage.TABLES_NAME_USERSETTING_INFO + " ( "
                + "ID" + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + UserSettingInfoStorage.UserSettingInfoColumn.USERNAME + " TEXT UNIQUE ON CONFLICT REPLACE, "
                + UserSettingInfoStorage.UserSettingInfoColumn.NEW_MSG_NOTIFICATION + " INTEGER, "
                + UserSettingInfoStorage.UserSettingInfoColumn.ON_SCREEN_NAME + " INTEGER, "
                + UserSettingInfoStorage.UserSettingInfoColumn.STICKY_TOP + " INTEGER"
                + " )";
        LogUtil.v(TAG + ":" + CREATE_TABLE);
        db.execSQL(CREATE_TABLE);
    }

    public static void createTable(SQLiteDatabase db) {
        createImgInfoTable(db);
        createUserSettingInfoTable(db);
    }

}
