/*
 * Checks two utility rules: which files MediaFiles.listGifyFiles returns from DCIM/Gify, and how
 * ThumbnailLoader's two caches hold bitmaps. The listing must be null when storage is unmounted or
 * the folder cannot be listed, empty for an empty folder, and otherwise only _1X.mp4 clips in name
 * order, ignoring case. The memory cache keeps ten bitmaps and moves the eldest into a static soft
 * map, and both caches empty ten seconds after the last display call.
 */
package com.selvomex.gifyformessenger.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class GalleryRulesTest {
    @Test
    public void listsOnlyClipsSortedAndNothingWhenUnmountedOrUnlistable() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        assertNull(MediaFiles.listGifyFiles());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Gify");
        folder.getParentFile().mkdirs();
        // A plain file in the folder's place exists but cannot be listed
        folder.createNewFile();
        // File.listFiles returns null for a non-directory, and listGifyFiles passes that null on.
        assertNull(MediaFiles.listGifyFiles());
        folder.delete();
        // An existing but empty folder lists as a zero-length array, not null.
        assertEquals(0, MediaFiles.listGifyFiles().length);
        // Only names ending in _1X.mp4, in either case, count. a_1x.MP4 is kept, while the _3X
        // copy, the _IMG thumbnail and d.mp4 are left out.
        for (String name : new String[] {"c_1X.mp4", "a_1x.MP4", "b_1X.mp4", "b_3X.mp4", "b_IMG.jpg", "d.mp4"}) {
            new File(folder, name).createNewFile();
        }
        // In name order a, b, c, whatever the order of creation.
        assertArrayEquals(new File[] {new File(folder, "a_1x.MP4"), new File(folder, "b_1X.mp4"), new File(folder, "c_1X.mp4")},
                MediaFiles.listGifyFiles());
    }

    @Test
    public void memoryCacheKeepsTenAndMovesTheEldestToTheSoftCache() {
        // memoryCache is package-visible, so the test fills it directly and bypasses display.
        ThumbnailLoader loader = new ThumbnailLoader();
        Bitmap[] bitmaps = new Bitmap[11];
        for (int i = 0; i < 11; i++) {
            bitmaps[i] = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
            // p0 goes in first, so putting p10 evicts it.
            loader.memoryCache.put("p" + i, bitmaps[i]);
        }
        assertEquals(10, loader.memoryCache.size());
        assertFalse(loader.memoryCache.containsKey("p0"));
        // The evicted bitmap survives as a SoftReference under the same key. softCache is static
        // and shared by all loaders.
        assertSame(bitmaps[0], ThumbnailLoader.softCache.get("p0").get());
    }

    @Test
    public void bothCachesEmptyTenSecondsAfterTheLastDisplay() {
        ThumbnailLoader loader = new ThumbnailLoader();
        Bitmap bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        loader.memoryCache.put("kept", bitmap);
        // Cleared here because, being static, it may still hold entries from the earlier test.
        ThumbnailLoader.softCache.clear();
        ThumbnailLoader.softCache.put("soft", new SoftReference<Bitmap>(bitmap));
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());

        // Each display call restarts the ten-second clear.
        loader.display("kept", view);
        shadowOf(Looper.getMainLooper()).idleFor(9, TimeUnit.SECONDS);
        loader.display("kept", view);
        // The second display at 9 s moves the clear to 19 s, so at 18 s both caches still hold
        // their entry.
        shadowOf(Looper.getMainLooper()).idleFor(9, TimeUnit.SECONDS);
        assertEquals(1, loader.memoryCache.size());
        assertEquals(1, ThumbnailLoader.softCache.size());

        // At 19 s, ten seconds after the last display call, both caches are empty.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertEquals(0, loader.memoryCache.size());
        assertEquals(0, ThumbnailLoader.softCache.size());
    }
}
