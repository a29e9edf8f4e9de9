/*
 * Drives one screen between two states: a live preview with record and gallery buttons, and a
 * looping clip with send and delete buttons. onResume opens camera 0 and onPause releases it,
 * while PreviewSurfaceCallback sets surfaceCreated, so startPreview succeeds on whichever of the
 * two arrives second. A record tap captures one preview frame; startRecording then writes a
 * thumbnail from it and starts MediaRecorder, and onProgressFinished ends the take by handing
 * videoFile to showClip. Clips picked in the gallery also enter through showClip, and sending or
 * deleting returns to showCamera.
 */
package com.selvomex.gifyformessenger;

import android.app.Activity;
import android.content.Intent;
import android.graphics.ImageFormat;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;
import android.widget.VideoView;

import com.selvomex.gifyformessenger.task.FrameExtractTask;
import com.selvomex.gifyformessenger.task.YuvConvertTask;
import com.selvomex.gifyformessenger.util.CameraRotation;
import com.selvomex.gifyformessenger.util.MediaFiles;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The camera screen. It records a clip from camera 0, then plays it muted in a loop and offers to
 * send or delete it.
 */
public class GifyActivity extends Activity {
    /**
     * Filled while a take runs and reset to 0 by showCamera. The record test reads 360 at the end
     * of a take.
     */
    ProgressBar progressBar;
    VideoView videoView;
    SurfaceView surfaceView;
    private View recordButton;
    private View galleryButton;
    private View sendButton;
    private View deleteButton;

    /**
     * Open only between onResume and onPause and null otherwise, which is why startPreview and the
     * surface callback check it.
     */
    Camera camera;
    /**
     * Kept by PreviewSurfaceCallback. startPreview waits for it, because the preview display needs
     * the surface to exist.
     */
    boolean surfaceCreated;
    /**
     * Non-null only while a take is running, so onPause can tell a take in progress from a shown
     * clip.
     */
    MediaRecorder mediaRecorder;
    private GifyProgressTimer progressTimer;
    /**
     * The clip being recorded or shown. Its name ends in _1X.mp4, so the _3X copy is found by
     * swapping that suffix.
     */
    File videoFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gify);

        progressBar = findViewById(R.id.progressBar);
        videoView = findViewById(R.id.videoView);
        surfaceView = findViewById(R.id.preview);
        // This callback may fire before or after onResume opens the camera, hence the two-sided
        // check in startPreview.
        surfaceView.getHolder().addCallback(new PreviewSurfaceCallback(this));

        recordButton = findViewById(R.id.record);
        recordButton.setOnClickListener(new RecordClickListener(this));
        galleryButton = findViewById(R.id.gallery);
        galleryButton.setOnClickListener(new GalleryClickListener(this));
        sendButton = findViewById(R.id.send);
        sendButton.setOnClickListener(new SendClickListener(this));
        deleteButton = findViewById(R.id.delete);
        deleteButton.setOnClickListener(new DeleteClickListener(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reopened on every resume because onPause releases it. The preview only starts once the
        // surface exists too.
        camera = Camera.open(0);
        // The same rotation for camera 0 is reused as the recorder's orientation hint. For a back
        // camera at 90 with display rotation 0, the result is 90.
        camera.setDisplayOrientation(CameraRotation.getCameraDisplayOrientation(this, 0));
        startPreview();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A recording cut short is dropped, so the gallery keeps no broken clip
        if (mediaRecorder != null) {
            // The timer is stopped before the recorder is dropped, because onProgressFinished
            // dereferences mediaRecorder.
            progressTimer.cancel();
            // Released without stop, so the partial file is abandoned and then removed along with
            // its companion files.
            mediaRecorder.release();
            mediaRecorder = null;
            MediaFiles.deleteAll(videoFile.getAbsolutePath());
            // Resets the buttons and progress so the next resume shows the preview state.
            showCamera();
        }
        // Released whether or not a take was running, so camera stays null until the next
        // onResume.
        camera.release();
        camera = null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A gallery closed without a pick leaves the screen unchanged. A pick carries its path
        // under "selected_video".
        if (resultCode == RESULT_OK) {
            showClip(new File(data.getStringExtra("selected_video")));
        }
    }

    // Starts the preview once both the camera and the surface are there
    void startPreview() {
        if (camera != null && surfaceCreated) {
            try {
                camera.setPreviewDisplay(surfaceView.getHolder());
                camera.startPreview();
            } catch (IOException e) {
            }
        }
    }

    // Saves the preview frame as the thumbnail and records into a new DCIM/Gify/<name>_1X.mp4
    void startRecording(byte[] frame) {
        // The same public DCIM/Gify folder is listed by MediaFiles.listGifyFiles. mkdirs is
        // harmless when the folder already exists.
        final File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Gify");
        folder.mkdirs();
        // Names sort in time order
        videoFile = new File(folder, new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + "_1X.mp4");

        // The frame has the preview size, which YuvImage needs to read the NV21 bytes. The frame
        // holds width*height*3/2 bytes, so 640x480 gives 460800.
        final Camera.Size size = camera.getParameters().getPreviewSize();
        // Started with execute() and not awaited, so recording begins while the thumbnail is still
        // being written.
        new YuvConvertTask(this, new YuvImage(frame, ImageFormat.NV21, size.width, size.height, null), videoFile, size.width, size.height, 0).execute();

        // MediaRecorder can only use the camera after unlock. The error path below calls lock to
        // take it back.
        camera.unlock();
        mediaRecorder = new MediaRecorder();
        // The MediaRecorder setters must keep this order: camera and source, then output format,
        // then encoder and file, all before prepare.
        mediaRecorder.setCamera(camera);
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        mediaRecorder.setOutputFile(videoFile.getAbsolutePath());
        // Keeps the preview drawing on the same surface during the take.
        mediaRecorder.setPreviewDisplay(surfaceView.getHolder().getSurface());
        // Stored as a rotation hint in the MP4 container; the frames themselves are not rotated.
        mediaRecorder.setOrientationHint(CameraRotation.getCameraDisplayOrientation(this, 0));
        try {
            mediaRecorder.prepare();
        } catch (IOException e) {
            // Relocking the camera keeps the preview usable. Leaving mediaRecorder null makes
            // onPause skip its take cleanup.
            mediaRecorder.release();
            mediaRecorder = null;
            camera.lock();
            Toast.makeText(this, R.string.gify_error, Toast.LENGTH_SHORT).show();
            return;
        }
        mediaRecorder.start();

        // Hidden so no second take or gallery trip can start mid-record. Send and delete are
        // already hidden in the preview state.
        recordButton.setVisibility(View.GONE);
        galleryButton.setVisibility(View.GONE);
        progressTimer = new GifyProgressTimer(this);
        progressTimer.start();
    }

    /**
     * stop comes before release so the MP4 is finalised and playable before showClip opens it.
     */
    static void onProgressFinished(GifyActivity activity) {
        activity.mediaRecorder.stop();
        activity.mediaRecorder.release();
        activity.mediaRecorder = null;
        activity.showClip(activity.videoFile);
    }

    // Plays the clip muted in a loop, in place of the preview
    void showClip(File file) {
        // Replaced here so that send and delete act on whichever clip is shown, recorded or
        // picked.
        videoFile = file;
        surfaceView.setVisibility(View.GONE);
        videoView.setVisibility(View.VISIBLE);
        // Both listeners are set before setVideoPath, so they are in place when preparation
        // begins.
        videoView.setOnPreparedListener(new MuteOnPreparedListener(this));
        videoView.setOnCompletionListener(new ReplayOnCompletionListener(this));
        videoView.setVideoPath(file.getAbsolutePath());
        videoView.start();
        // The record test relies on this task to produce the _IMG.jpg thumbnail from the clip's
        // first frame.
        new FrameExtractTask(file).execute();
        showButtons(true);
    }

    void showCamera() {
        // Making surfaceView visible again recreates its surface, and the surface callback then
        // restarts the preview.
        videoView.stopPlayback();
        videoView.setVisibility(View.GONE);
        surfaceView.setVisibility(View.VISIBLE);
        progressBar.setProgress(0);
        showButtons(false);
    }

    /**
     * true shows send and delete for a clip, and false shows record and gallery. Either way
     * exactly two buttons are visible.
     */
    private void showButtons(boolean clip) {
        recordButton.setVisibility(clip ? View.GONE : View.VISIBLE);
        galleryButton.setVisibility(clip ? View.GONE : View.VISIBLE);
        sendButton.setVisibility(clip ? View.VISIBLE : View.GONE);
        deleteButton.setVisibility(clip ? View.VISIBLE : View.GONE);
    }

    // Shares the _3X.mp4 that VideoTripleTask wrote beside the file
    public void onVideoTripled(File file) {
        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("video/mp4");
        // Swaps the suffix, so .../a_1X.mp4 is shared as .../a_3X.mp4.
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(file.getAbsolutePath().replace("_1X.mp4", "_3X.mp4"))));
        startActivity(Intent.createChooser(intent, getString(R.string.send)));
        // Returns to the preview right after launching the chooser. Both clip files stay on disk,
        // as sendsTheClipTripled checks.
        showCamera();
    }
}
