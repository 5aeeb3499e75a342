/*
 * The database is opened once, by the singleton's constructor, and AbstractSQL subclasses reach
 * the same handle through getDatabase. DBHelper creates every table, the TableManage tables
 * included, only when the database file is first made. Profiles and persons are kept as fastjson
 * JSON text, with the few fields that are filtered on copied into their own columns. Messages are
 * kept one row each with a read flag and are read back through readMessages, which maps columns by
 * position, so every message query must select its five columns in the same order.
 */
package com.rentarix.fxyyapp.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.alibaba.fastjson.JSON;
import com.rentarix.fxyyapp.SLDApplication;
import com.rentarix.fxyyapp.bean.ConsultInfo;
import com.rentarix.fxyyapp.pluge.model.ClientAuthInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's local database: the signed-in account and profile, the followed persons, the IM
 * messages, and the tables of TableManage.
 */
public class SQLManager {
    private static final String TABLE_AUTH = "auth_info";
    private static final String TABLE_ME = "consult_user";
    private static final String TABLE_ATTENTION = "attention_person";
    private static final String TABLE_MESSAGE = "im_message";
    /**
     * Created on first getInstance, which also opens or creates the database file.
     */
    public static SQLManager mInstance;
    private final SQLiteDatabase mDatabase;

    /**
     * An IM message; for a conversation, its last message with the contact's name and unread count.
     */
    public static class IMMessage {
        public String contact;
        public String name;
        public boolean fromMe;
        public String text;
        /**
         * In queryConversations this is the conversation's count of unread messages; in
         * queryMessages it is 1 when this message is unread and 0 when read.
         */
        public int unread;
    }

    /**
     * Version 1 with an empty onUpgrade: a change to the tables below reaches only installs whose
     * database file is created after it, because onCreate does not run on an existing file.
     */
    private static class DBHelper extends SQLiteOpenHelper {
        DBHelper(Context context) {
            super(context, "fxyyapp.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            TableManage.createTable(db);
            // Kept to at most one row by saveTableAfterAuth.
            db.execSQL("CREATE TABLE " + TABLE_AUTH + " (userid TEXT)");
            db.execSQL("CREATE TABLE " + TABLE_ME + " (json TEXT)");
            // userId is the primary key, so replace in insertOrUpdateAttentionPerson overwrites a
            // stored person instead of adding a second row.
            db.execSQL("CREATE TABLE " + TABLE_ATTENTION
                    + " (userId TEXT PRIMARY KEY, voipId TEXT, name TEXT, connection TEXT, json TEXT)");
            // AUTOINCREMENT IDs grow with each insert, so ordering by ID gives arrival order and
            // MAX(ID) gives a contact's latest message.
            db.execSQL("CREATE TABLE " + TABLE_MESSAGE + " (ID INTEGER PRIMARY KEY AUTOINCREMENT, contact TEXT,"
                    + " from_me INTEGER, text TEXT, read INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    private SQLManager() {
        // getWritableDatabase opens the file on the calling thread and runs DBHelper.onCreate the
        // first time.
        mDatabase = new DBHelper(SLDApplication.getInstance()).getWritableDatabase();
    }

    public static synchronized SQLManager getInstance() {
        if (mInstance == null) {
            mInstance = new SQLManager();
        }
        return mInstance;
    }

    public SQLiteDatabase getDatabase() {
        return mDatabase;
    }

    public void saveTableAfterAuth(ClientAuthInfo authInfo) {
        // Deleting first keeps a single row: the account stored last.
        mDatabase.delete(TABLE_AUTH, null, null);
        ContentValues values = new ContentValues();
        values.put("userid", authInfo.getUserid());
        mDatabase.insert(TABLE_AUTH, null, values);
    }

    /**
     * Stores the signed-in user's profile in place of the last one.
     */
    public void insterTableAfterAuth(ConsultInfo info) {
        mDatabase.delete(TABLE_ME, null, null);
        ContentValues values = new ContentValues();
        // The whole object is stored as JSON and restored by queryConsultUserInfo.
        values.put("json", JSON.toJSONString(info));
        mDatabase.insert(TABLE_ME, null, values);
    }

    public ConsultInfo queryConsultUserInfo() {
        Cursor cursor = mDatabase.query(TABLE_ME, new String[]{"json"}, null, null, null, null, null);
        try {
            // Only the first row is read; an empty table gives null.
            return cursor.moveToFirst() ? JSON.parseObject(cursor.getString(0), ConsultInfo.class) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Stores the person under its userId, with its connection (1 followed, 0 not).
     */
    public void insertOrUpdateAttentionPerson(ConsultInfo info) {
        ContentValues values = new ContentValues();
        values.put("userId", info.getUserId());
        values.put("voipId", info.getVoipId());
        values.put("name", info.getName());
        values.put("connection", info.getConnection());
        values.put("json", JSON.toJSONString(info));
        // On a clash with an existing userId, replace deletes the old row and inserts this one.
        mDatabase.replace(TABLE_ATTENTION, null, values);
    }

    public List<ConsultInfo> queryAttentionPersons() {
        List<ConsultInfo> persons = new ArrayList<ConsultInfo>();
        // Only rows whose connection equals "1" are returned, sorted by name.
        Cursor cursor = mDatabase.query(TABLE_ATTENTION, new String[]{"json"}, "connection = ?",
                new String[]{"1"}, null, null, "name");
        while (cursor.moveToNext()) {
            persons.add(JSON.parseObject(cursor.getString(0), ConsultInfo.class));
        }
        cursor.close();
        return persons;
    }

    public void insertIMMessage(String contact, boolean fromMe, String text, boolean read) {
        ContentValues values = new ContentValues();
        values.put("contact", contact);
        values.put("from_me", fromMe ? 1 : 0);
        values.put("text", text);
        values.put("read", read ? 1 : 0);
        mDatabase.insert(TABLE_MESSAGE, null, values);
    }

    public int queryUnreadCount() {
        // Counts unread messages across all contacts.
        Cursor cursor = mDatabase.rawQuery("SELECT COUNT(*) FROM " + TABLE_MESSAGE + " WHERE read = 0", null);
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    /**
     * One row a contact, newest conversation first.
     */
    public List<IMMessage> queryConversations() {
        // The MAX(ID) subquery picks each contact's latest message, and the correlated COUNT gives
        // that contact's unread total. The LEFT JOIN supplies the name of a stored person whose
        // voipId matches the contact, and gives null for other contacts. Example: messages 1 (A,
        // unread), 2 (B, read) and 3 (A, read) give A with message 3's text and unread 1, then B
        // with message 2's text and unread 0.
        return readMessages(mDatabase.rawQuery("SELECT m.contact, a.name, m.from_me, m.text,"
                + " (SELECT COUNT(*) FROM " + TABLE_MESSAGE + " u WHERE u.contact = m.contact AND u.read = 0)"
                + " FROM " + TABLE_MESSAGE + " m LEFT JOIN " + TABLE_ATTENTION + " a ON a.voipId = m.contact"
                + " WHERE m.ID IN (SELECT MAX(ID) FROM " + TABLE_MESSAGE + " GROUP BY contact) ORDER BY m.ID DESC",
                null));
    }

    public List<IMMessage> queryMessages(String contact) {
        // NULL fills the name column so readMessages sees the same five columns. The rows come
        // oldest first.
        return readMessages(mDatabase.rawQuery("SELECT contact, NULL, from_me, text, 1 - read FROM "
                + TABLE_MESSAGE + " WHERE contact = ? ORDER BY ID", new String[]{contact}));
    }

    /**
     * Reads every row into an IMMessage and closes the cursor it is given.
     */
    private List<IMMessage> readMessages(Cursor cursor) {
        List<IMMessage> messages = new ArrayList<IMMessage>();
        while (cursor.moveToNext()) {
            IMMessage message = new IMMessage();
            message.contact = cursor.getString(0);
            message.name = cursor.getString(1);
            // from_me is stored as 1 or 0 by insertIMMessage.
            message.fromMe = cursor.getInt(2) == 1;
            message.text = cursor.getString(3);
            message.unread = cursor.getInt(4);
            messages.add(message);
        }
        cursor.close();
        return messages;
    }

    /**
     * Marks every message of the contact as read, whoever sent it.
     */
    public void markRead(String contact) {
        ContentValues values = new ContentValues();
        values.put("read", 1);
        mDatabase.update(TABLE_MESSAGE, values, "contact = ?", new String[]{contact});
    }

    /**
     * Forgets the last user's account, profile, followed persons and messages.
     */
    public void clearUserData() {
        // Tables created by TableManage are left as they are.
        mDatabase.delete(TABLE_AUTH, null, null);
        mDatabase.delete(TABLE_ME, null, null);
        mDatabase.delete(TABLE_ATTENTION, null, null);
        mDatabase.delete(TABLE_MESSAGE, null, null);
    }
}
