package com.rentarix.fxyyapp.io;

import com.rentarix.fxyyapp.SLDApplication;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * File names and paths for the stored IM images.
 */
public class FileAccessor {
    /**
     * The folder of the IM images, in the app's own storage.
     */
    public static String IMESSAGE_IMAGE = SLDApplication.getInstance().getFilesDir().getAbsolutePath() + "/image";

    /**
     * The lower-case hex MD5 of bytes.
     */
    public static String getFileNameMD5(byte[] bytes) {
        try {
            // MD5 always yields 16 bytes, so the name is 32 hex characters.
            byte[] digest = MessageDigest.getInstance("MD5").digest(bytes);
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // The 0xf masks drop the byte's sign, so 0xA5 becomes "a5" rather than a negative
                // digit.
                sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this is not expected to happen.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Renames dir+from to dir+to, replacing an existing target; dir ends with a separator.
     */
    public static boolean renameTo(String dir, String from, String to) {
        File src = new File(dir + from);
        if (!src.exists()) {
            return false;
        }
        File dest = new File(dir + to);
        if (dest.exists()) {
            // The target is deleted first because File.renameTo may fail when the target already
            // exists.
            dest.delete();
        }
        return src.renameTo(dest);
    }
}
