/*
 * Writes a byte array to a named file inside a directory, creating any missing directories first,
 * and overwrites a file of that name; a failure to create the directory or to write returns null.
 */
package com.valdemex.android.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {

    /**
     * Writes bytes to dirPath/fileName, creating the directory; null when writing fails.
     */
    public static File getFile(byte[] bytes, String dirPath, String fileName) {
        File dir = new File(dirPath);
        // isDirectory is checked first because mkdirs returns false when the directory already
        // exists.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return null;
        }
        File file = new File(dir, fileName);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return file;
    }
}
