/*
 * Stores string settings as files. put writes a key's UTF-8 value as the whole content of a file
 * named by the key, and get reads that file back. Each instance made by from also starts a
 * background FileScanTask over the folder. The task fills scanState with each file's modified
 * time, the file count and the total bytes.
 */
package com.wy.copy.huawei;

import android.content.Context;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Key-value settings kept as one file a key in the app's "settings" folder, so every instance
 * reads what another one wrote. A key never put reads as "".
 */
public class SettingsStore {
    final ScanState scanState;

    private SettingsStore(File directory) {
        // mkdirs makes put and get find an existing folder and does nothing when it is already
        // there.
        directory.mkdirs();
        scanState = new ScanState(directory);
        // Each new instance starts its own scan thread, so the counts fill in only after from has
        // returned.
        new Thread(new FileScanTask(scanState)).start();
    }

    public static SettingsStore from(Context context) {
        return new SettingsStore(new File(context.getFilesDir(), "settings"));
    }

    public void put(String key, String value) {
        File file = new File(scanState.directory, key);
        // FileOutputStream truncates the file, so a shorter value fully replaces a longer one; an
        // IOException is only printed and the value is lost.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(value.getBytes("UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public String get(String key) {
        File file = new File(scanState.directory, key);
        if (!file.exists()) {
            return "";
        }
        // The array is sized from the file length, e.g. "yes" reads as 3 bytes; a read error also
        // gives "".
        byte[] bytes = new byte[(int) file.length()];
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            in.readFully(bytes);
            return new String(bytes, "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * What FileScanTask finds in the store's folder: each file's modified time, and the count and
     * bytes of all the files.
     */
    static class ScanState {
        final File directory;
        /**
         * Concurrent map and atomics, because the scan thread writes these while other threads
         * read them.
         */
        final Map<File, Long> modifiedTimes = new ConcurrentHashMap<File, Long>();
        final AtomicLong totalSize = new AtomicLong();
        final AtomicInteger fileCount = new AtomicInteger();

        ScanState(File directory) {
            this.directory = directory;
        }

        static long sizeOf(ScanState scanState, File file) {
            return file.length();
        }
    }
}
