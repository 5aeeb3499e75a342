package com.rentarix.fxyyapp.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

public class FileOperation {
    private static final String TAG = LogUtil.getLogUtilsTag(FileOperation.class);

    /**
     * True when path names an existing regular file.
     */
    public static boolean checkFile(String path) {
        if (path == null || path.length() == 0) {
            return false;
        }
        File file = new File(path);
        // A directory by that name counts as missing.
        return file.exists() && file.isFile();
    }

    /**
     * The file's length in bytes, or 0 when it does not exist.
     */
    public static int decodeFileLength(String path) {
        if (!checkFile(path)) {
            return 0;
        }
        // Only meaningful for files under 2 GiB, the range of int.
        return (int) new File(path).length();
    }

    /**
     * Reads len bytes starting at offset, or returns null when the file is missing or too short.
     */
    public static byte[] readFlieToByte(String path, int offset, int len) {
        // A negative offset or length gives null. A length of 0 gives an empty array.
        if (!checkFile(path) || offset < 0 || len < 0) {
            return null;
        }
        RandomAccessFile file = null;
        try {
            file = new RandomAccessFile(path, "r");
            byte[] bytes = new byte[len];
            file.seek(offset);
            // readFully throws when fewer than len bytes remain, so a short file gives null, never
            // partial data.
            file.readFully(bytes);
            return bytes;
        } catch (IOException e) {
            LogUtil.e(TAG, "read file error = " + e.getMessage());
            return null;
        } finally {
            if (file != null) {
                try {
                    file.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
    }

    /**
     * Writes bytes to dir/name+ext, replacing that file and making dir when missing.
     */
    public static void copyFile(String dir, String name, String ext, byte[] bytes) {
        if (bytes == null) {
            return;
        }
        File folder = new File(dir);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        FileOutputStream out = null;
        try {
            // Opened without append, so an existing file is truncated first.
            out = new FileOutputStream(new File(folder, name + ext));
            out.write(bytes);
        } catch (IOException e) {
            // The caller gets no sign of failure; errors are only logged.
            LogUtil.e(TAG, "copy file error = " + e.getMessage());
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

    /**
     * The folder under root that holds name: root/ab/cd for a name starting "abcd". Names shorter
     * than four characters live in root itself. A name and the same name plus an extension share
     * the folder.
     */
    public static String getMD5FileDir(String root, String name) {
        // A null name, or one shorter than four characters, maps to root itself.
        if (name == null || name.length() < 4) {
            return root;
        }
        // Only the first four characters count. With root "/r", both "abcdef" and "abcdef.jpg" go
        // to "/r/ab/cd".
        return root + File.separator + name.substring(0, 2) + File.separator + name.substring(2, 4);
    }

    /**
     * The full path of name under root, in the folder given by getMD5FileDir.
     */
    public static String getFileUrlByFileName(String root, String name) {
        // Example: root "/r" and name "abcdef.jpg" give "/r/ab/cd/abcdef.jpg".
        return getMD5FileDir(root, name) + File.separator + name;
    }
}
