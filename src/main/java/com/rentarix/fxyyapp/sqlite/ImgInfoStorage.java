/*
 * Stores image message records in the imginfo SQLite table and prepares the image files they point
 * to. createImgInfo and getThumbImgInfo write JPEG files into folders named from MD5-style names:
 * a full-size copy and a 100×100 thumbnail, or only a thumbnail for getThumbImgInfo. Each returns
 * an unsaved ImgInfo whose id comes from the static counter column_index, which the constructor
 * seeds from the highest stored ID. Callers then persist it with insertImageInfo or
 * updateImageInfo. getImgInfo finds records by local message id, and getThumbBitmap uses it to
 * decode a thumbnail, keeping scaled bitmaps in imgThumbCache keyed by file path.
 */
package com.rentarix.fxyyapp.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.rentarix.fxyyapp.io.FileAccessor;
import com.rentarix.fxyyapp.ui.im.ImgInfo;
import com.rentarix.fxyyapp.util.BitmapUtil;
import com.rentarix.fxyyapp.util.DateUtil;
import com.rentarix.fxyyapp.util.FileOperation;
import com.rentarix.fxyyapp.util.LogUtil;

import java.io.File;
import java.util.HashMap;

public class ImgInfoStorage extends AbstractSQL {
    /**
     * Next id to hand out. Both factory methods increment it before using it, and because it is
     * static it is shared across the process.
     */
    private static int column_index = 1;
    public static ImgInfoStorage mInstance;
    static final String TABLES_NAME_IMGINFO = "imginfo";
    /**
     * Decoded, density-scaled thumbnails keyed by full file path. This class never removes
     * entries; a cached bitmap that has been recycled is decoded again and replaced.
     */
    public HashMap<String, Bitmap> imgThumbCache = new HashMap<String, Bitmap>(20);

    /**
     * Column names for the imginfo table; the primary key column is written as the literal "ID" in
     * queries.
     */
    public class ImgInfoColumn extends BaseColumn {
        public static final String MSGSVR_ID = "msgSvrId";
        public static final String OFFSET = "offset";
        public static final String TOTALLEN = "totalLen";
        public static final String BIG_IMGPATH = "bigImgPath";
        public static final String THUMBIMG_PATH = "thumbImgPath";
        public static final String CREATE_TIME = "createtime";
        public static final String MSG_LOCAL_ID = "msglocalid";
        public static final String STATUS = "status";
        public static final String NET_TIMES = "nettimes";
    }

    private ImgInfoStorage() {
        /**
         * 加载数据库中前一次存储的索引
         */
        Cursor cursor = sqliteDB().query(TABLES_NAME_IMGINFO, null, null, null, null, null, "ID ASC ");
        if (cursor.getCount() > 0) {
            if (cursor.moveToLast()) {
                column_index = cursor.getInt(cursor.getColumnIndex("ID")) + 1;
            }
        }
        cursor.close();
        LogUtil.d(LogUtil.getLogUtilsTag(getClass()), "loading new img id:" + column_index);
    }

    /**
     * Lazily creates the single instance on the first call; building it runs the database query in
     * the constructor.
     */
    public static ImgInfoStorage getInstance() {

        if (mInstance == null) {
            mInstance = new ImgInfoStorage();
        }
        return mInstance;
    }

    @Override
    protected void onCreateTable(SQLiteDatabase db) {
        // Must stay identical to TableManage.createImgInfoTable, since either of them may be the
        // one that creates the table.
        String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLES_NAME_IMGINFO + " ( " + "ID"
                + " INTEGER PRIMARY KEY AUTOINCREMENT, " + ImgInfoColumn.MSGSVR_ID + " TEXT, " + ImgInfoColumn.OFFSET
                + " INTEGER, " + ImgInfoColumn.TOTALLEN + " INTEGER, " + ImgInfoColumn.BIG_IMGPATH + " TEXT, "
                + ImgInfoColumn.THUMBIMG_PATH + " TEXT, " + ImgInfoColumn.CREATE_TIME + " TEXT, "
                + ImgInfoColumn.MSG_LOCAL_ID + " TEXT, " + ImgInfoColumn.STATUS + " INTEGER, "
                + ImgInfoColumn.NET_TIMES + " TEXT" + " )";
        LogUtil.v(TAG + ":" + CREATE_TABLE);
        db.execSQL(CREATE_TABLE);
    }

    /**
     * Returns the new row id, or -1 when imgInfo is null, builds no values, or the insert throws
     * or fails.
     */
    public long insertImageInfo(ImgInfo imgInfo) {
        long retid = -1;
        if (imgInfo == null) {
            return retid;
        }
        ContentValues values = imgInfo.buildContentValues();
        if (values.size() == 0) {
            return retid;
        }
        try {
            retid = sqliteDB().insert(TABLES_NAME_IMGINFO, null, values);
        } catch (Exception e) {
            LogUtil.e(TAG, "insert imgInfo error = " + e.getMessage());
        }
        return retid;
    }

    /**
     * Matches the row on the numeric id of imgInfo. Returns the number of rows changed, or -1 for
     * null input, empty values or an exception.
     */
    public long updateImageInfo(ImgInfo imgInfo) {
        long retid = -1;
        if (imgInfo == null) {
            return retid;
        }
        ContentValues values = imgInfo.buildContentValues();
        if (values.size() == 0) {
            return retid;
        }
        try {
            String whereClause = "ID" + " = " + imgInfo.getId();
            retid = sqliteDB().update(TABLES_NAME_IMGINFO, values, whereClause, null);
        } catch (Exception e) {
            LogUtil.e(TAG, "insert imgInfo error = " + e.getMessage());
        }
        return retid;
    }

    /**
     * 拷贝大图并创建相应缩略图。
     *
     * @param path 图片路径
     * @return 返回实体 null为 失败。
     */
    public ImgInfo createImgInfo(String path) {
        ImgInfo imgInfo = null;
        if (FileOperation.checkFile(path)) {
            /** 修复角度 **/
            int degree = BitmapUtil.getBitmapDegrees(path);
            // The current time is appended to the path before hashing, so two calls on the same
            // file in different milliseconds produce different names.
            String imgName = FileAccessor.getFileNameMD5(new StringBuilder(path).append(System.currentTimeMillis()).toString().getBytes());
            String bigName = imgName + ".jpg";
            LogUtil.d(LogUtil.getLogUtilsTag(getClass()), "original img path = " + path);
            /**
             * 如果 文件小于200K或原图宽、高都小于960像素，则直接拷贝不压缩
             */
            BitmapFactory.Options options = BitmapUtil.getBitmapOptions(path);
            String path_big = FileOperation.getMD5FileDir(FileAccessor.IMESSAGE_IMAGE, imgName);
            // The threshold is 200 * 1024 = 204800 bytes. A 150 KB 800×600 photo is copied
            // unchanged, while a 150 KB 1280×720 photo, or any file over 204800 bytes, goes to the
            // compression branch. Null options count as small enough.
            if (FileOperation.decodeFileLength(path) <= 200 * 1024 && (options == null || options.outHeight <= 960 && options.outWidth <= 960)) {
                byte[] srcBytes = FileOperation.readFlieToByte(path, 0, FileOperation.decodeFileLength(path));
                FileOperation.copyFile(path_big, imgName, ".jpg", srcBytes);
            } else {
                File mediaStorageDir = new File(path_big);
                if (!mediaStorageDir.exists()) {
                    mediaStorageDir.mkdirs();
                }
                /** 大图片要压缩 */
                if (!BitmapUtil.createThumbnailFromOrig(path, 960, 960,
                        Bitmap.CompressFormat.JPEG, 70, path_big, imgName)) {
                    return null;
                }
                // Renames the compressed output from imgName to bigName, so both branches leave
                // the full-size file named imgName + ".jpg".
                FileAccessor.renameTo(new StringBuilder(path_big).append(File.separator).toString(), imgName, bigName);
            }
            // Rotation works on the stored copy, not the source, and writes back under the same
            // directory and name. If rotation fails, the whole record is abandoned.
            if (degree != 0) {
                String desFilePath = new StringBuilder(path_big).append(File.separator).append(bigName).toString();
                if (!BitmapUtil.rotateCreateBitmap(desFilePath, degree, Bitmap.CompressFormat.JPEG, path_big, bigName)) {
                    return null;
                }
            }
            LogUtil.d(TAG, "insert: compressed bigImgPath = " + bigName);
            /**
             * 创建缩略图
             */
            imgName = FileAccessor.getFileNameMD5(new StringBuilder(imgName).append(System.currentTimeMillis()).toString().getBytes());
            String path_thumb = FileOperation.getMD5FileDir(FileAccessor.IMESSAGE_IMAGE, imgName);
            File mediaStorageDir = new File(path_thumb);
            if (!mediaStorageDir.exists()) {
                mediaStorageDir.mkdirs();
            }
            // The thumbnail is made from the stored full-size image, so any rotation above is
            // already applied.
            if (BitmapUtil.createThumbnailFromOrig(path_big + File.separator + bigName, 100, 100,
                    Bitmap.CompressFormat.JPEG, 60, path_thumb, imgName)) {
                LogUtil.d(TAG, "insert: thumbName = " + imgName);
                imgInfo = new ImgInfo();
                // The id is taken only after both files exist, so every earlier failure leaves the
                // counter unchanged.
                column_index++;
                imgInfo.setId(column_index);
                imgInfo.setBigImgPath(bigName);
                imgInfo.setThumbImgPath(imgName);
                imgInfo.setCreatetime((int) DateUtil.getCurrentTime());
                // totalLen records the size of the source file at path, not of the compressed
                // copy.
                imgInfo.setTotalLen(FileOperation.decodeFileLength(path));
                LogUtil.d(LogUtil.getLogUtilsTag(getClass()), "insert: compress img size = " + imgInfo.getTotalLen());
            }
        }
        return imgInfo;
    }

    /**
     * Builds a record for an image already stored elsewhere. Only a thumbnail is created,
     * bigImgPath keeps the bare file name of path, and msglocalid links the record to uuid.
     * Returns null for an empty or missing path or a failed thumbnail.
     */
    public ImgInfo getThumbImgInfo(String uuid, String path) {
        if (TextUtils.isEmpty(path) || !new File(path).exists()) {
            return null;
        }
        ImgInfo imgInfo = null;
        // Takes everything after the last "/"; a path without "/" is used whole because
        // lastIndexOf returns -1.
        String orgiName = path.substring(path.lastIndexOf("/") + 1);
        String imgName = FileAccessor.getFileNameMD5(new StringBuilder(orgiName).append(System.currentTimeMillis()).toString().getBytes());
        /**
         * 创建缩略图
         */
        String path_thumb = FileOperation.getMD5FileDir(FileAccessor.IMESSAGE_IMAGE, imgName);
        File mediaStorageDir = new File(path_thumb);
        if (!mediaStorageDir.exists()) {
            mediaStorageDir.mkdirs();
        }
        if (BitmapUtil.createThumbnailFromOrig(path, 100, 100, Bitmap.CompressFormat.JPEG, 60,
                path_thumb, imgName)) {
            LogUtil.d(TAG, "insert: thumbName = " + imgName);
            imgInfo = new ImgInfo();
            column_index++;
            imgInfo.setId(column_index);
            imgInfo.setBigImgPath(orgiName);
            imgInfo.setThumbImgPath(imgName);
            imgInfo.setMsglocalid(uuid);
            imgInfo.setCreatetime((int) DateUtil.getCurrentTime());
            imgInfo.setTotalLen(FileOperation.decodeFileLength(path));
            LogUtil.d(LogUtil.getLogUtilsTag(getClass()), "insert: compress img size = " + imgInfo.getTotalLen());
        }
        return imgInfo;

    }

    public Bitmap getThumbBitmap(String thumbUrl, float screenDensity) {
        //THUMBNAIL://
        Bitmap decodeBitmap = null;
        if (!TextUtils.isEmpty(thumbUrl) && thumbUrl.trim().startsWith("THUMBNAIL://")) {
            String uuid = thumbUrl.substring("THUMBNAIL://".length());
            String imgName = getImgInfo(uuid).getThumbImgPath();
            String filePath = FileOperation.getFileUrlByFileName(FileAccessor.IMESSAGE_IMAGE, imgName);
            decodeBitmap = imgThumbCache.get(filePath);
            if (decodeBitmap == null || decodeBitmap.isRecycled()) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inDensity = (int) (DisplayMetrics.DENSITY_DEFAULT * screenDensity);// scale 缩放比例
                decodeBitmap = BitmapFactory.decodeFile(filePath, options);
                if (decodeBitmap != null) {
                    decodeBitmap.setDensity((int) (DisplayMetrics.DENSITY_DEFAULT * screenDensity));
                    // Width and height are multiplied by screenDensity and truncated to int. At
                    // density 2.0 a 100×100 file becomes 200×200; at 1.5 it becomes 150×150.
                    decodeBitmap = Bitmap.createScaledBitmap(decodeBitmap, (int) (decodeBitmap.getWidth() * screenDensity),
                            (int) (decodeBitmap.getHeight() * screenDensity), true);
                    // The scaled bitmap is cached, so later calls for the same thumbnail skip
                    // decoding and scaling.
                    imgThumbCache.put(filePath, decodeBitmap);
                    LogUtil.d(TAG, "cached file " + thumbUrl);
                }
            }
            if (decodeBitmap != null) {
                // processBitmap runs on every call, cached or not, with width / 15 as its second
                // argument (13 for a 200-pixel bitmap). Its result is returned but not cached.
                decodeBitmap = BitmapUtil.processBitmap(decodeBitmap, decodeBitmap.getWidth() / 15);
            }
        }
        return decodeBitmap;
    }

    /**
     * Never returns null. When no row matches msglocalid the ImgInfo stays freshly constructed,
     * and when several match only the first is read. The cursor is closed before returning, so
     * setCursor must read everything it needs immediately.
     */
    public ImgInfo getImgInfo(String msgid) {
        ImgInfo imgInfo = new ImgInfo();
        String whereClause = ImgInfoColumn.MSG_LOCAL_ID + "=?";
        Cursor cursor = sqliteDB().query(TABLES_NAME_IMGINFO, null, whereClause, new String[]{String.valueOf(msgid)}, null, null, null);
        if (cursor.getCount() != 0) {
            cursor.moveToFirst();
            imgInfo.setCursor(cursor);
        }
        cursor.close();
        return imgInfo;
    }
}
