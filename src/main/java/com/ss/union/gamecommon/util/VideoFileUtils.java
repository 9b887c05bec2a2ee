/*
 * Checks whether files exist, deletes them, and reads or writes a whole file as UTF-8 text. Read
 * and write each open one stream and close it in finally through the shared close helper. I/O
 * errors become null or false instead of being thrown.
 */
package com.ss.union.gamecommon.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File checks and whole-file text reads and writes (UTF-8).
 */
public class VideoFileUtils {

    public static boolean exists(String path) {
        // A null or empty path counts as missing instead of resolving to the current directory.
        return path != null && path.length() > 0 && new File(path).exists();
    }

    public static boolean fileExists(String path) {
        // A directory exists but is not a file, so readFile returns null for it.
        return exists(path) && new File(path).isFile();
    }

    public static boolean deleteFile(String path) {
        // False when the path is missing or File.delete fails, as it does for a non-empty
        // directory.
        return exists(path) && new File(path).delete();
    }

    /**
     * The file's text, or null when it cannot be read.
     */
    public static String readFile(String path) {
        if (!fileExists(path)) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Copies the file in 4 KB chunks into memory, so the whole file is held in memory at
            // once.
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // The bytes are decoded only after the whole file is read, so a multi-byte char split
            // across two chunks still decodes correctly.
            return out.toString("UTF-8");
        } catch (IOException e) {
            return null;
        } finally {
            close(in);
        }
    }

    public static String readFileToString(String path) {
        return readFile(path);
    }

    /**
     * Writes the text to the file, creating its folder, and replacing what was there.
     */
    public static boolean writeFile(String content, String path) {
        if (content == null || path == null) {
            return false;
        }
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            // The result of mkdirs is not checked. If it fails, opening the stream below throws
            // and false is returned.
            parent.mkdirs();
        }
        OutputStream out = null;
        try {
            // Without append mode, FileOutputStream truncates an existing file.
            out = new FileOutputStream(file);
            out.write(content.getBytes("UTF-8"));
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            close(out);
        }
    }

    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                // Errors on close are ignored; the result has already been decided.
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
