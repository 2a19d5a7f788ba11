/*
 * Reads packaged asset files, skips their 12-byte header, and either decodes the rest into RGB_565
 * bitmaps or copies it to the app's private files. init must run first, because bitmap loading and
 * media conversion read the static asset manager and decode options it sets. Read, decode and
 * write failures are reported through GoogleServiceManager.sendExcption and turned into fallback
 * values (null, a blank bitmap or false) instead of thrown exceptions.
 */
package com.jallania.utility;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

public class AssetLoader {
    private static final String tag = "AssetLoader";

    private static Context context;
    private static AssetManager assetManager;
    private static BitmapFactory.Options options;

    public static void init(Context context) {
        AssetLoader.context = context;

        options = new BitmapFactory.Options();
        // RGB_565 stores two bytes per pixel and no alpha, so decoded images lose any
        // transparency.
        options.inPreferredConfig = Bitmap.Config.RGB_565;

        assetManager = AssetLoader.context.getAssets();
    }

    public static Bitmap loadBitmap(String assetName, int width, int height) {
        Bitmap tempBitmap = loadBitmap(assetName);
        Bitmap bitmap;
        // Scales only when either side differs: a 200x100 decode asked for at 100x100 becomes a
        // new bitmap and the decoded one is recycled, while an exact match is returned as is. The
        // 15x15 fallback is scaled the same way.
        if ((tempBitmap.getWidth() != width) || (tempBitmap.getHeight() != height)) {
            bitmap = Bitmap.createScaledBitmap(tempBitmap, width, height, true);
            tempBitmap.recycle();
        } else
            bitmap = tempBitmap;
        return bitmap;
    }

    /**
     * When the asset cannot be read or decoded a blank 15x15 RGB_565 bitmap is returned in place
     * of the image.
     */
    public static Bitmap loadBitmap(String assetName) {
        Bitmap bitmap = null;
        try {
            // If getByte returned null, the ByteArrayInputStream constructor throws
            // NullPointerException, which lands in the catch below and yields the blank bitmap.
            InputStream is = new ByteArrayInputStream(getByte(assetName));
            bitmap = BitmapFactory.decodeStream(is, null, options);
            is.close();
            // decodeStream returns null for data it cannot decode; throwing here sends that case
            // through the same report-and-fallback path.
            if (bitmap == null)
                throw new IllegalArgumentException("Cannot decode " + assetName);
        } catch (Exception e) {
            GoogleServiceManager.sendExcption(e);
            bitmap = Bitmap.createBitmap(15, 15, Bitmap.Config.RGB_565);
        }
        return bitmap;
    }

    // Asset files carry a 12-byte header that is skipped
    private static byte[] getByte(String assetName) {
        byte[] buffer = null;
        DataInputStream is = null;
        try {
            is = new DataInputStream(assetManager.open(assetName));
            // The buffer size is what available() reports minus the header, e.g. 112 reported
            // bytes give a 100-byte buffer. A size under 12 makes the array allocation throw, and
            // the method returns null.
            buffer = new byte[is.available() - 12];

            is.readFully(new byte[12]);
            is.readFully(buffer);
            is.close();
        } catch (Exception e) {
            buffer = null;
            // The stream is closed before reporting, and callers get null.
            try { if (is != null) is.close(); } catch (Exception ignored) {}
            GoogleServiceManager.sendExcption(e);
        }
        return buffer;
    }

    /**
     * Writes asset name, without its header, to the private file name.extra. Unless isForce is
     * set, an existing file is kept and true is returned. Returns false if the write throws, and
     * then no file is left.
     */
    public static boolean convertMedia(Context context, String name, String extra, boolean isForce) {
        boolean isResult = true;

        // With isForce set, the existence check is skipped and the file is always rewritten.
        if (!isForce) {
            File file = new File(context.getFilesDir(), name + "." + extra);
            if (file.isFile()) {
                Log.d(tag,"isFile "+name);
                return isResult;
            }
        }

        FileOutputStream output = null;
        try {
            output = context.openFileOutput(name + "." + extra, Context.MODE_PRIVATE);
            // A null from getByte makes write throw, so an unreadable asset ends in the catch and
            // returns false.
            output.write(getByte(name));
            output.close();
        } catch (Exception e) {
            isResult = false;
            try { if (output != null) output.close(); } catch (Exception ignored) {}
            // Removes any partly written file so a later non-forced call does not mistake it for a
            // finished one.
            context.deleteFile(name + "." + extra);
            GoogleServiceManager.sendExcption(e);
        }
        return isResult;
    }

    /**
     * Returns null when the file cannot be opened, e.g. before convertMedia has written it. The
     * caller must close the stream it receives.
     */
    public static FileInputStream getMedia(Context context, String name, String extra) {
        FileInputStream input = null;
        try {
            input = context.openFileInput(name + "." + extra);
        } catch (Exception e) {
            GoogleServiceManager.sendExcption(e);
        }
        return input;
    }
}
