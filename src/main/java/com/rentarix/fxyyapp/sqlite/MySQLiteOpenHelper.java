/*
 * Keeps a searchable list of hospitals, each with a name and its pinyin form, in a hospital table.
 * getDataBase opens the writable database and stores it in the field that add, query and queryAll
 * use, so it must be called before any of them. cursorList turns a query cursor into HospitalItem
 * objects.
 */
package com.rentarix.fxyyapp.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.rentarix.fxyyapp.bean.HospitalItem;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MySQLiteOpenHelper extends SQLiteOpenHelper {
	private SQLiteDatabase database;
	public MySQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.v("TAG", "SQLiteDatabase --> onCreate");
		String CREATE_TABLE = "create table hospital (id integer primary key autoincrement, name text, namePin text)";
		// 创建表
		db.execSQL(CREATE_TABLE);
	}

	/**
	 * Only logs; tables are left unchanged on a version change.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.v("TAG", "SQLiteDatabase --> onUpgrade");
	}

	public SQLiteDatabase getDataBase() {
		database = getWritableDatabase();
		return database;
	}

	public long add(String name, String namePin) {
		ContentValues cv = new ContentValues();
		cv.put("name", name);
		cv.put("namePin", namePin);
		// 添加数据
		
		return database.insert("hospital", null, cv);
	}

	/**
	 * Picks the column from the characters in filterStr. All letters search namePin, and any
	 * Chinese character searches name. A string of only digits also searches name. So "bj"
	 * searches namePin and "120" searches name. "a1", an empty string, or anything with spaces or
	 * punctuation matches no branch and returns null.
	 */
	public Cursor query(String filterStr) {
		Cursor cursor=null;
		if (isLetterDigitOrChinese(filterStr)) {
			if (isLetter(filterStr)) {
				// 如果是字母，按pinyin匹配
				cursor = database.rawQuery("select id,name,namePin from hospital where namePin like '%"+ filterStr +"%' order by namePin desc "
						, null);
			}else if (isContainChinese(filterStr)) {
				// 如果有中文，按name匹配
				cursor = database.rawQuery("select id,name,namePin from hospital where name like '%"+ filterStr +"%' order by name desc "
						, null);
			}else if (isDigit(filterStr)) {
				// 如果有数字，按name匹配
				cursor = database.rawQuery("select id,name,namePin from hospital where name like '%"+ filterStr +"%'  order by name desc"
						, null);
			}
			
		}
		return cursor;
	}
	
	public Cursor queryAll() {
		return database.rawQuery("select id,name,namePin from hospital", null);
	}
	
	/**
	 * Returns an empty list for a null cursor. Otherwise it reads name and namePin from every
	 * remaining row (the id column is not copied) and closes the cursor, so the cursor cannot be
	 * reused afterwards.
	 */
	public ArrayList<HospitalItem> cursorList(Cursor cursor) {
		ArrayList<HospitalItem> hospitals=new ArrayList<HospitalItem>();
		if (cursor == null) return hospitals;
		while(cursor.moveToNext()){	
			HospitalItem hospital=new HospitalItem();
			int nameIndex=cursor.getColumnIndex("name");
			String name=cursor.getString(nameIndex);
			hospital.setName(name);
			int namePinIndex=cursor.getColumnIndex("namePin");
			String namePin=cursor.getString(namePinIndex);
			hospital.setPinyinName(namePin);
			hospitals.add(hospital);
		}
		cursor.close();
		return hospitals;
	}

	// 验证是否匹配 字母，汉子，数字
	public static boolean isLetterDigitOrChinese(String str) {
		String regex = "^[a-z0-9A-Z\u4e00-\u9fa5]+$";
		return str.matches(regex);
	}

	//	是否都是字母
	public static boolean isLetter(String str) {
		String regex = "^[a-zA-Z]+$";
		return str.matches(regex);
	}

	//	是否都是数字或汉字
	public static boolean isDigit(String str) {
		String regex = "^[0-9\u4e00-\u9fa5]+$";
		return str.matches(regex);
	}

	// 判断是否包含汉字
	public static boolean isContainChinese(String str) {
		Pattern p = Pattern.compile("[\u4e00-\u9fa5]");
		Matcher m = p.matcher(str);
		if (m.find()) {
			return true;
		}
		return false;
	}

}
