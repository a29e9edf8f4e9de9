/*
 * Drives GifyActivity under Robolectric through three flows: record a take, delete a shown clip,
 * and send a tripled copy, including failed triples. Each test registers camera 0, mounts shadow
 * storage and runs AsyncTasks inline. It then reaches the clip screen either by a real recording
 * or by a faked gallery result. Clips are real files in DCIM/Gify, and tripled MP4s are checked
 * with mp4parser's MovieCreator.
 */
package com.selvomex.gifyformessenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.SurfaceHolder;

import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GifyActivityTest {
    /**
     * DCIM/Gify in Robolectric's shadow external storage, the same folder startRecording writes
     * to.
     */
    private File folder;

    @Before
    public void setUp() {
        // A back camera mounted at 90, so at display rotation 0 the preview orientation is 90,
        // matching CameraRotationTest.
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        info.orientation = 90;
        ShadowCamera.addCameraInfo(0, info);
        // Unmounted storage would make MediaFiles.listGifyFiles return null, per GalleryRulesTest.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // AsyncTasks run at once; their onPostExecute waits for the main looper
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Gify");
        folder.mkdirs();
    }

    private static GifyActivity launch() {
        // setup() runs create, start and resume, so the camera is already open here.
        GifyActivity activity = Robolectric.buildActivity(GifyActivity.class).setup().get();
        // The fake holder never creates a surface itself. Each registered callback is told by
        // hand, which lets startPreview go ahead.
        for (SurfaceHolder.Callback callback : shadowOf(activity.surfaceView).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(activity.surfaceView.getHolder());
        }
        return activity;
    }

    // Shows a clip the way the gallery hands it back
    private static GifyActivity showing(File clip) {
        GifyActivity activity = launch();
        // Goes through the real gallery button, so the result answers the request GifyActivity
        // itself made.
        activity.findViewById(R.id.gallery).performClick();
        Intent request = shadowOf(activity).getNextStartedActivity();
        assertEquals(ReviewActivity.class.getName(), request.getComponent().getClassName());
        // Delivers the path the way ReviewActivity returns it, under "selected_video".
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("selected_video", clip.getAbsolutePath()));
        // Runs work posted to the main looper, including task results.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void assertShowsLooping(GifyActivity activity, File clip) {
        ShadowVideoView video = shadowOf(activity.videoView);
        assertEquals(clip.getAbsolutePath(), video.getVideoPath());
        // START is the state ShadowVideoView records after start(). The listener types show that
        // showClip wired muting and replay.
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        assertTrue(video.getOnPreparedListener() instanceof MuteOnPreparedListener);
        assertTrue(video.getOnCompletionListener() instanceof ReplayOnCompletionListener);
        assertTrue(activity.findViewById(R.id.send).isShown());
        assertFalse(activity.findViewById(R.id.record).isShown());
    }

    @Test
    public void recordsAClipAndShowsItLooping() {
        GifyActivity activity = launch();
        ShadowCamera camera = shadowOf(activity.camera);
        // Previewing only because launch reported the surface after resume had opened the camera.
        assertTrue(camera.isPreviewing());

        activity.findViewById(R.id.record).performClick();
        Camera.Size size = activity.camera.getParameters().getPreviewSize();
        // Plays the one-shot callback that RecordClickListener set. The frame is NV21 at
        // width*height*3/2 bytes, so 640x480 would give 460800.
        camera.invokePreviewCallback(new byte[size.width * size.height * 3 / 2]);

        // The recorder is still current, so its output path is the videoFile chosen by
        // startRecording.
        ShadowMediaRecorder recorder = shadowOf(activity.mediaRecorder);
        File clip = new File(recorder.getOutputPath());
        assertEquals(folder, clip.getParentFile());
        assertTrue(clip.getName().endsWith("_1X.mp4"));
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
        // The host's YuvImage encodes no JPEG, so the thumbnail comes from the clip's first frame
        ShadowMediaMetadataRetriever.addFrame(clip.getAbsolutePath(), 0, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));

        // 5800 ms of fake time lets the take run out, so onProgressFinished has run before the
        // asserts below.
        shadowOf(Looper.getMainLooper()).idleFor(5800, TimeUnit.MILLISECONDS);
        assertEquals(360, activity.progressBar.getProgress());
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());
        assertShowsLooping(activity, clip);
        // The thumbnail name swaps _1X.mp4 for _IMG.jpg, so a_1X.mp4 gives a_IMG.jpg. A non-empty
        // file shows it was written.
        assertTrue(new File(folder, clip.getName().replace("_1X.mp4", "_IMG.jpg")).length() > 0);
    }

    @Test
    public void deletesTheShownClipWithItsCopies() throws Exception {
        // Empty files are enough, because deletion goes by name. The three share the prefix a.
        File clip = new File(folder, "a_1X.mp4");
        File tripled = new File(folder, "a_3X.mp4");
        File thumbnail = new File(folder, "a_IMG.jpg");
        for (File f : new File[] {clip, tripled, thumbnail}) {
            f.createNewFile();
        }
        // The clip only reaches the shadow VideoView, so its empty content does not matter.
        GifyActivity activity = showing(clip);

        activity.findViewById(R.id.delete).performClick();

        assertFalse(clip.exists());
        assertFalse(tripled.exists());
        assertFalse(thumbnail.exists());
        // Record being visible again shows that showCamera ran after the files were deleted.
        assertTrue(activity.findViewById(R.id.record).isShown());
    }

    @Test
    public void sendsTheClipTripled() throws Exception {
        File clip = new File(folder, "a_1X.mp4");
        // A real MP4 from the test resources, because tripling reads its tracks.
        Files.copy(Paths.get("src/test/resources/clip_1X.mp4"), clip.toPath());
        GifyActivity activity = showing(clip);

        activity.findViewById(R.id.send).performClick();
        // Runs the task's onPostExecute, which the inline executor left posted on the main looper.
        shadowOf(Looper.getMainLooper()).idle();

        File tripled = new File(folder, "a_3X.mp4");
        // The source's video track, found by its vide handler, sets the duration to triple. A
        // track of 1000 units must come out as 3000.
        Track in = MovieCreator.build(clip.getAbsolutePath()).getTracks().stream().filter(t -> t.getHandler().equals("vide")).findFirst().get();
        Movie out = MovieCreator.build(tripled.getAbsolutePath());
        // The clip's audio track is dropped
        assertEquals(1, out.getTracks().size());
        assertEquals("vide", out.getTracks().get(0).getHandler());
        assertEquals(3 * in.getDuration(), out.getTracks().get(0).getDuration());

        // onVideoTripled wraps the send in a chooser, and the inner SEND intent is its
        // EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/mp4", send.getType());
        assertEquals(Uri.fromFile(tripled), send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(activity.findViewById(R.id.record).isShown());
        // Sending leaves the _1X original in place.
        assertTrue(clip.exists());
    }

    @Test
    public void tripleFailsOnANonMp4OrCutClipAndKeepsAnExistingCopy() throws Exception {
        File broken = new File(folder, "b_1X.mp4");
        // Empty: isoparser loops without end on a box that claims more bytes than the file holds
        broken.createNewFile();
        GifyActivity activity = showing(broken);
        activity.findViewById(R.id.send).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The error toast is the only result. No chooser was started.
        assertEquals(activity.getString(R.string.gify_error), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // A clip cut short in its video data fails while the copy is written; no part of it stays
        File cut = new File(folder, "d_1X.mp4");
        byte[] whole = Files.readAllBytes(Paths.get("src/test/resources/clip_1X.mp4"));
        // Dropping the last 2000 bytes keeps the start of the file and cuts off sample data, so a
        // 50000-byte clip is saved as 48000 bytes.
        Files.write(cut.toPath(), Arrays.copyOf(whole, whole.length - 2000));
        activity = showing(cut);
        activity.findViewById(R.id.send).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(new File(folder, "d_3X.mp4").exists());

        // Clip c is empty like b, yet a chooser starts. With c_3X.mp4 already present, that copy
        // is shared untouched.
        File clip = new File(folder, "c_1X.mp4");
        File tripled = new File(folder, "c_3X.mp4");
        clip.createNewFile();
        Files.write(tripled.toPath(), "kept".getBytes());
        activity = showing(clip);
        activity.findViewById(R.id.send).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("kept", new String(Files.readAllBytes(tripled.toPath())));
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.fromFile(tripled), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
