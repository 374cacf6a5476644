/*
 * Sums file lengths recursively; a folder counts only through the files beneath it, up to a depth
 * limit.
 */
package com.master.booster.clean.file;

import java.io.File;

/**
 * Size on storage of a file or a folder tree.
 */
public class FileSizeCalculator {

    /**
     * A file gives its length; a folder the sum of what it holds, going at most depth levels down.
     * A missing file gives 0.
     */
    public static long getSize(File file, int depth) {
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        // A depth of 0 stops at a folder without counting it, e.g. getSize(dir, 1) counts only the
        // files directly in dir; an unreadable folder or a missing path gives 0.
        if (children == null || depth <= 0) {
            return size;
        }
        for (File child : children) {
            size += getSize(child, depth - 1);
        }
        return size;
    }
}
