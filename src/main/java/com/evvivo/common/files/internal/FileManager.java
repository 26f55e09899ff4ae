package com.evvivo.common.files.internal;

import android.content.Context;

import java.io.File;

/**
 * The SDK's folders: an internal one under the app's files and a cache one under the app's cache.
 */
public class FileManager {

    private static final String FOLDER = "ar";

    private final File internalDirectory;
    private final File cacheDirectory;

    public FileManager(Context context) {
        internalDirectory = new File(context.getFilesDir(), FOLDER);
        cacheDirectory = new File(context.getCacheDir(), FOLDER);
        internalDirectory.mkdirs();
        cacheDirectory.mkdirs();
    }

    public File getInternalDirectory() {
        return internalDirectory;
    }

    /**
     * Deletes everything in the cache folder and keeps the folder.
     */
    public void clearCache() {
        deleteContents(cacheDirectory);
    }

    /**
     * Starts the SDK's file system afresh: the whole cache folder is emptied.
     */
    public static void initialize(Context context) {
        File cache = new File(context.getCacheDir(), FOLDER);
        deleteContents(cache);
        cache.mkdirs();
    }

    /**
     * Used when external storage is not mounted.
     */
    public static File getFallbackDirectory(Context context) {
        return context.getFilesDir();
    }

    private static void deleteContents(File directory) {
        File[] files = directory.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                deleteContents(file);
            }
            file.delete();
        }
    }
}
