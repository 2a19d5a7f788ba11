/*
 * Checks AssetLoader after init with the application. loadBitmap gives title at its own 120×30 or
 * at a requested size, and a 15-pixel RGB_565 blank for a missing name or data that won't decode.
 * convertMedia copies a media asset into private files only when the file is absent or a copy is
 * forced, and it fails for an unknown asset.
 */
package com.jallania.utility;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AssetLoaderTest {
    @Test
    public void bitmapsSkipTheHeaderScaleToTheAskedSizeAndFallBackToABlank() {
        AssetLoader.init(RuntimeEnvironment.getApplication());
        Bitmap title = AssetLoader.loadBitmap("title");
        assertEquals(120, title.getWidth());
        assertEquals(30, title.getHeight());
        Bitmap scaled = AssetLoader.loadBitmap("title", 240, 60);
        assertEquals(240, scaled.getWidth());
        assertEquals(60, scaled.getHeight());

        Bitmap missing = AssetLoader.loadBitmap("missing");
        assertEquals(15, missing.getWidth());
        assertEquals(Bitmap.Config.RGB_565, missing.getConfig());
        // Once invalid image data is refused, the MIDI asset m_brahms can't decode as an image and
        // also comes back as the 15-pixel blank.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        assertEquals(15, AssetLoader.loadBitmap("m_brahms").getWidth());
    }

    @Test
    public void convertKeepsAnExistingFileUnlessForcedAndFailsOnAMissingAsset() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        AssetLoader.init(context);
        File mid = new File(context.getFilesDir(), "m_brahms.mid");
        // The three known bytes show whether convertMedia overwrote the file.
        Files.write(mid.toPath(), new byte[]{1, 2, 3});

        // Unforced, the copy reports success but keeps the existing bytes; forced, it rewrites the
        // file with the asset, whose header is MThd.
        assertTrue(AssetLoader.convertMedia(context, "m_brahms", "mid", false));
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(mid.toPath()));
        assertTrue(AssetLoader.convertMedia(context, "m_brahms", "mid", true));
        assertArrayEquals("MThd".getBytes(), Arrays.copyOf(Files.readAllBytes(mid.toPath()), 4));

        // An unknown asset makes convertMedia return false, and getMedia returns null for a name
        // that was never copied.
        assertFalse(AssetLoader.convertMedia(context, "m_missing", "mid", false));
        assertNull(AssetLoader.getMedia(context, "m_never", "mid"));
    }
}
