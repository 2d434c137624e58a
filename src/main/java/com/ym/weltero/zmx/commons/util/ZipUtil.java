/*
 * Writes files and folder trees into one zip archive. Folders are walked recursively, so each
 * entry keeps its path below the top-level name.
 */
package com.ym.weltero.zmx.commons.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtil {

    /**
     * Zips each file, and each folder with its name as the entries' prefix, into zipPath.
     */
    public static void zipFolders(List<File> files, String zipPath) throws IOException {
        // FileOutputStream replaces any existing file at zipPath. The stream is closed even when a
        // copy fails.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipPath))) {
            for (File file : files) {
                // Two inputs with the same name give a duplicate entry, which ZipOutputStream
                // rejects with a ZipException.
                add(out, file, file.getName());
            }
        }
    }

    private static void add(ZipOutputStream out, File file, String name) throws IOException {
        if (file.isDirectory()) {
            // listFiles returns null when the folder can't be read; its entry is still written,
            // but it is empty.
            File[] children = file.listFiles();
            // The trailing slash marks a folder entry, so empty folders are kept.
            out.putNextEntry(new ZipEntry(name + "/"));
            out.closeEntry();
            if (children != null) {
                for (File child : children) {
                    add(out, child, name + "/" + child.getName());
                }
            }
            return;
        }
        // A path that is neither a folder nor an existing file is skipped without an entry.
        if (!file.exists()) {
            return;
        }
        out.putNextEntry(new ZipEntry(name));
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        }
        out.closeEntry();
    }
}
