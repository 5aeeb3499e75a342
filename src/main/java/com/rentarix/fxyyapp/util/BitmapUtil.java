/*
 * Image file helpers: reading the EXIF rotation, decoding bounds, writing a downscaled or rotated
 * copy, and rounding corners. The two writers decode, transform and recycle the intermediate
 * bitmap, then share saveBitmap, which creates the folder and reports success as a boolean.
 */
package com.rentarix.fxyyapp.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtil {
    private static final String TAG = LogUtil.getLogUtilsTag(BitmapUtil.class);

    /**
     * The clockwise rotation (0, 90, 180 or 270) that the file's EXIF orientation asks for.
     */
    public static int getBitmapDegrees(String path) {
        try {
            // The ExifInterface constructor reads the file, so a missing or unreadable one lands
            // in the catch and yields 0.
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                // Mirrored and transposed orientations also fall here and give 0.
                default:
                    return 0;
            }
        } catch (IOException e) {
            LogUtil.e(TAG, "read exif error = " + e.getMessage());
            return 0;
        }
    }

    /**
     * The image's bounds only (outWidth, outHeight), or null when the file cannot be decoded.
     */
    public static BitmapFactory.Options getBitmapOptions(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With bounds only, decodeFile returns null and allocates no pixels; only outWidth and
        // outHeight are filled.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        return options;
    }

    /**
     * Writes src scaled down to fit in maxWidth x maxHeight (aspect kept, never enlarged) to
     * dir/name. Returns false when src cannot be decoded or the file cannot be written.
     */
    public static boolean createThumbnailFromOrig(String src, int maxWidth, int maxHeight,
            Bitmap.CompressFormat format, int quality, String dir, String name) {
        BitmapFactory.Options options = getBitmapOptions(src);
        if (options == null) {
            return false;
        }
        int width = options.outWidth;
        int height = options.outHeight;
        // Example: 4000 x 3000 into 800 x 800 gives scale min(1, 0.2, 0.267) = 0.2 and a target of
        // 800 x 600; a smaller source keeps scale 1.
        float scale = Math.min(1f, Math.min((float) maxWidth / width, (float) maxHeight / height));
        int targetWidth = Math.max(1, Math.round(width * scale));
        int targetHeight = Math.max(1, Math.round(height * scale));
        int sampleSize = 1;
        // Doubles while one more halving still covers the target: for 4000 x 3000 to 800 x 600 the
        // sizes 2 and 4 pass, while 8 would give only 500 wide, so it stays 4 and the decode is
        // 1000 x 750.
        while (width / (sampleSize * 2) >= targetWidth && height / (sampleSize * 2) >= targetHeight) {
            sampleSize *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(src, options);
        if (bitmap == null) {
            return false;
        }
        // Brings the sampled decode to the exact target size, for example 1000 x 750 down to 800 x
        // 600.
        if (bitmap.getWidth() != targetWidth || bitmap.getHeight() != targetHeight) {
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, targetWidth, targetHeight, true);
            // createScaledBitmap may return its input unchanged, and recycling it then would break
            // the save.
            if (scaled != bitmap) {
                bitmap.recycle();
            }
            bitmap = scaled;
        }
        boolean saved = saveBitmap(bitmap, format, quality, dir, name);
        bitmap.recycle();
        return saved;
    }

    /**
     * Writes the image at path rotated clockwise by degree to dir/name, which may be path itself.
     */
    public static boolean rotateCreateBitmap(String path, int degree, Bitmap.CompressFormat format,
            String dir, String name) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            return false;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        // createBitmap can return the source itself, for example at degree 0, hence the identity
        // check before recycling.
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        if (rotated != bitmap) {
            bitmap.recycle();
        }
        // Quality is fixed at 100, and for PNG compress ignores the quality argument.
        boolean saved = saveBitmap(rotated, format, 100, dir, name);
        rotated.recycle();
        return saved;
    }

    /**
     * A copy of bitmap with its corners rounded by radius pixels.
     */
    public static Bitmap processBitmap(Bitmap bitmap, int radius) {
        // ARGB_8888 keeps the alpha channel needed for transparent corners.
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        canvas.drawRoundRect(rect, radius, radius, paint);
        // SRC_IN keeps the source's pixels only where the rounded rectangle was painted, which
        // clips the corners away.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        return output;
    }

    private static boolean saveBitmap(Bitmap bitmap, Bitmap.CompressFormat format, int quality, String dir,
            String name) {
        File folder = new File(dir);
        if (!folder.exists()) {
            // If the folder cannot be made, opening the stream below throws FileNotFoundException,
            // an IOException, so the call returns false.
            folder.mkdirs();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(new File(folder, name));
            // compress itself returns false when encoding or writing fails.
            return bitmap.compress(format, quality, out);
        } catch (IOException e) {
            LogUtil.e(TAG, "save bitmap error = " + e.getMessage());
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
    }
}
