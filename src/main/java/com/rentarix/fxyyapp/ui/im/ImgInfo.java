/*
 * Carries one image record between the database and the code: setCursor fills every field from a
 * query row, and buildContentValues turns the set fields back into column values.
 */
package com.rentarix.fxyyapp.ui.im;

import android.content.ContentValues;
import android.database.Cursor;

import com.rentarix.fxyyapp.sqlite.ImgInfoStorage.ImgInfoColumn;

/**
 * One row of the imginfo table: a stored big image and its thumbnail.
 */
public class ImgInfo {
    /**
     * Maps to the ID column, which is read and written under that literal name rather than through
     * an ImgInfoColumn constant.
     */
    private int id;
    private String bigImgPath;
    private String thumbImgPath;
    private int createtime;
    private int totalLen;
    private String msglocalid;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setBigImgPath(String bigImgPath) {
        this.bigImgPath = bigImgPath;
    }

    public String getThumbImgPath() {
        return thumbImgPath;
    }

    public void setThumbImgPath(String thumbImgPath) {
        this.thumbImgPath = thumbImgPath;
    }

    public void setCreatetime(int createtime) {
        this.createtime = createtime;
    }

    public int getTotalLen() {
        return totalLen;
    }

    public void setTotalLen(int totalLen) {
        this.totalLen = totalLen;
    }

    public void setMsglocalid(String msglocalid) {
        this.msglocalid = msglocalid;
    }

    /**
     * Always holds ID; the other columns only when set (strings non-null, ints non-zero).
     */
    public ContentValues buildContentValues() {
        ContentValues values = new ContentValues();
        // ID is put even when it is 0, the default of a new object.
        values.put("ID", id);
        if (bigImgPath != null) {
            values.put(ImgInfoColumn.BIG_IMGPATH, bigImgPath);
        }
        if (thumbImgPath != null) {
            values.put(ImgInfoColumn.THUMBIMG_PATH, thumbImgPath);
        }
        // A createtime or totalLen of 0 counts as unset, so the value 0 itself can never be
        // written through these values.
        if (createtime != 0) {
            values.put(ImgInfoColumn.CREATE_TIME, createtime);
        }
        if (totalLen != 0) {
            values.put(ImgInfoColumn.TOTALLEN, totalLen);
        }
        if (msglocalid != null) {
            values.put(ImgInfoColumn.MSG_LOCAL_ID, msglocalid);
        }
        return values;
    }

    /**
     * Reads the current row of the cursor, by column name.
     */
    public void setCursor(Cursor cursor) {
        // The cursor must sit on a row and carry all six columns; getColumnIndex gives -1 for a
        // missing column.
        id = cursor.getInt(cursor.getColumnIndex("ID"));
        bigImgPath = cursor.getString(cursor.getColumnIndex(ImgInfoColumn.BIG_IMGPATH));
        thumbImgPath = cursor.getString(cursor.getColumnIndex(ImgInfoColumn.THUMBIMG_PATH));
        createtime = cursor.getInt(cursor.getColumnIndex(ImgInfoColumn.CREATE_TIME));
        totalLen = cursor.getInt(cursor.getColumnIndex(ImgInfoColumn.TOTALLEN));
        // Every field is overwritten, so values given earlier through the setters are lost.
        msglocalid = cursor.getString(cursor.getColumnIndex(ImgInfoColumn.MSG_LOCAL_ID));
    }
}
