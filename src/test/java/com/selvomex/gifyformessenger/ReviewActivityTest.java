/*
 * Checks ReviewActivity against shadow storage. Unmounted storage gives an empty grid, and a
 * folder of two clips gives two thumbnails whose tap returns a path that GifyActivity then plays.
 * The second test covers both thumbnail sources: a saved _IMG.jpg for one clip and a frame decoded
 * from the video for the other. AsyncTasks run inline, so loading settles after one main-looper
 * idle.
 */
package com.selvomex.gifyformessenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReviewActivityTest {
    private static GridView grid(ReviewActivity review) {
        // ReviewActivity sets the grid as its content view, so it is the only child of the content
        // frame.
        return (GridView) ((ViewGroup) review.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void showsAnEmptyGalleryWhenStorageIsNotMounted() {
        // listGifyFiles returns null on unmounted storage, and onCreate turns that into an empty
        // array.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        assertEquals(0, grid(Robolectric.buildActivity(ReviewActivity.class).setup().get()).getCount());
    }

    @Test
    public void picksAClipThatGifyActivityPlays() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Thumbnail tasks then run inline, leaving only their posted results for the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Gify");
        folder.mkdirs();
        File saved = new File(folder, "a_1X.mp4");
        // Clip b has no _IMG.jpg, so its thumbnail must come from the frame registered below.
        File decoded = new File(folder, "b_1X.mp4");
        saved.createNewFile();
        decoded.createNewFile();
        // Clip a's thumbnail is a real 8x8 JPEG on disk.
        try (FileOutputStream out = new FileOutputStream(new File(folder, "a_IMG.jpg"))) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        // ShadowMediaMetadataRetriever returns this 8x8 bitmap for b's path at time 0.
        ShadowMediaMetadataRetriever.addFrame(decoded.getAbsolutePath(), 0, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));

        ReviewActivity review = Robolectric.buildActivity(ReviewActivity.class).setup().get();
        // Delivers the posted thumbnail results, so both ImageViews hold bitmaps.
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = grid(review);
        assertEquals(2, grid.getCount());
        // Both cells are laid out, so each child can be checked for a bitmap.
        assertEquals(2, grid.getChildCount());
        for (int i = 0; i < 2; i++) {
            assertNotNull(((BitmapDrawable) ((ImageView) grid.getChildAt(i)).getDrawable()).getBitmap());
        }

        // Position 1 is b because the list is in name order. The tap sets that path as the result.
        grid.performItemClick(grid.getChildAt(1), 1, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(review).getResultCode());
        Intent result = shadowOf(review).getResultIntent();
        assertEquals(decoded.getAbsolutePath(), result.getStringExtra("selected_video"));

        // GifyActivity needs camera 0 to resume. The result then arrives through its own gallery
        // request.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        GifyActivity gify = Robolectric.buildActivity(GifyActivity.class).setup().get();
        gify.findViewById(R.id.gallery).performClick();
        shadowOf(gify).receiveResult(shadowOf(gify).getNextStartedActivity(), Activity.RESULT_OK, result);
        // The returned path is the one showClip plays, which links the two screens.
        assertEquals(decoded.getAbsolutePath(), shadowOf(gify.videoView).getVideoPath());
    }
}
