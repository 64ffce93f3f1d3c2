/*
 * Zips the files directly inside the app's files/logs folder into cache/logs/logs.zip, replacing
 * any earlier zip, and returns that file.
 */
package com.bradalia.luna.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The app's log files (files/logs), zipped for sending.
 */
public class LogUtil {

    /** Zips every file in files/logs into cache/logs/logs.zip and returns it. */
    public static File getZippedLogs(Context context) {
        File dir = new File(context.getCacheDir(), "logs");
        dir.mkdirs();
        File zip = new File(dir, "logs.zip");
        // listFiles gives null when the folder is missing or unreadable; then the zip has no
        // entries.
        File[] logs = new File(context.getFilesDir(), "logs").listFiles();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (File log : logs == null ? new File[0] : logs) {
                out.putNextEntry(new ZipEntry(log.getName()));
                try (InputStream in = new FileInputStream(log)) {
                    byte[] buffer = new byte[8192];
                    // read gives -1 at end of file, ending the copy of 8 KB chunks.
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                }
                out.closeEntry();
            }
        } catch (IOException e) {
            // Failures surface unchecked, so callers need no throws clause and get no file.
            throw new UncheckedIOException(e);
        }
        return zip;
    }
}
