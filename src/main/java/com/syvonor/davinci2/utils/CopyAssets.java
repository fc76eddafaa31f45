/*
 * Copies an asset out of the APK into a "shared" folder of the app's cache and returns the
 * resulting file; clearCache empties that same folder. Both methods pick the folder through
 * folder(), which prefers the external cache and falls back to the internal one, so they agree
 * only while external storage availability stays the same.
 */
package com.syvonor.davinci2.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies assets to cache files that another app can read, e.g. a picture to share.
 */
public class CopyAssets {
    private static final String FOLDER = "shared";
    private final Context context;

    public CopyAssets(Context context) {
        this.context = context;
    }

    private File folder() {
        File cache = context.getExternalCacheDir();
        // getExternalCacheDir returns null when shared storage is unavailable.
        return new File(cache != null ? cache : context.getCacheDir(), FOLDER);
    }

    /**
     * Returns the copy of the asset, or null when it cannot be read or written.
     */
    public File copyAsset(String assetPath) {
        File folder = folder();
        folder.mkdirs();
        // Only the last path segment names the copy, so "images/logic1.png" becomes
        // shared/logic1.png, and assets with the same file name in different folders overwrite
        // each other's copy.
        File file = new File(folder, new File(assetPath).getName());
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getAssets().open(assetPath);
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            // ownerOnly false gives read access to every user, not only the owner, which another
            // app needs to read the file.
            file.setReadable(true, false);
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Deletes every copy made.
     */
    public void clearCache() {
        // listFiles returns null when the folder is missing; only files directly inside it are
        // deleted.
        File[] files = folder().listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }
}
