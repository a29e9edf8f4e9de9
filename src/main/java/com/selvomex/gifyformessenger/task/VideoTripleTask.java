/*
 * Builds a _3X.mp4 copy of a _1X.mp4 video whose video track plays three times back to back,
 * working on an AsyncTask background thread. The mp4parser library reads the source, an
 * AppendTrack joins three references to each video track, and DefaultMp4Builder writes the result
 * through a file channel. If a _3X.mp4 already exists, the work is skipped and success is
 * reported. On the UI thread, onPostExecute then calls onVideoTripled on the GifyActivity passed
 * as context, or shows the gify_error toast.
 */
package com.selvomex.gifyformessenger.task;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.coremedia.iso.boxes.Container;
import com.selvomex.gifyformessenger.GifyActivity;
import com.selvomex.gifyformessenger.R;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.AppendTrack;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.util.LinkedList;
import java.util.List;

public final class VideoTripleTask extends AsyncTask {
    private Context context;
    private File file;

    public VideoTripleTask(Context c, File f) {
        context = c;
        file = f;
    }

    private Boolean tripleVideo() {
        if (file == null) {
            return false;
        } else {
            // A name without _1X.mp4 is left unchanged by replace, so the target is the source
            // itself; because that file exists, the task reports success without writing anything.
            String tripledFilePath = file.getAbsolutePath().replace("_1X.mp4", "_3X.mp4");
            if (new File(tripledFilePath).exists()) {
                tripledFilePath = null;
            }

            if (tripledFilePath == null) {
                return true;
            } else {
                RandomAccessFile ram = null;
                try {
                    Movie inputMovie = MovieCreator.build(file.getAbsolutePath());
                    List<Track> tracks = new LinkedList<Track>();

                    for (Track track : inputMovie.getTracks()) {
                        // Only tracks with handler "vide" are kept, so the output has no sound;
                        // one video track v yields the list [v, v, v], and two yield [v1, v1, v1,
                        // v2, v2, v2].
                        if (track.getHandler().equals("vide")) {
                            for (int i = 0; i < 3; ++i) {
                                tracks.add(track);
                            }
                        }
                    }

                    Movie outputMovie = new Movie();

                    // With no video track, an empty movie is still built, written and reported as
                    // success.
                    if (tracks.size() > 0) {
                        outputMovie.addTrack(new AppendTrack(tracks.toArray(new Track[tracks.size()])));
                    }

                    Container out = new DefaultMp4Builder().build(outputMovie);

                    // Mode "rw" creates the file if it is missing.
                    ram = new RandomAccessFile(tripledFilePath, "rw");
                    FileChannel outChannel = ram.getChannel();
                    out.writeContainer(outChannel);
                    outChannel.close();
                    ram.close();
                    return true;
                } catch (Exception e) {
                    // A partly written _3X.mp4 is closed and deleted, so that the next run does
                    // not take it for a finished one.
                    if (ram != null) {
                        try {
                            ram.close();
                        } catch (Exception ex) {
                        }
                        new File(tripledFilePath).delete();
                    }
                }
            }
        }

        // Reached only when reading, building or writing threw.
        return false;
    }

    @Override
    protected final Object doInBackground(Object... params) {
        return tripleVideo();
    }

    @Override
    protected final void onPostExecute(Object result) {
        // The cast relies on doInBackground returning a Boolean, and the success call needs
        // context to be a GifyActivity.
        if ((Boolean) result) {
            ((GifyActivity) context).onVideoTripled(file);
        } else {
            Toast.makeText(context, R.string.gify_error, Toast.LENGTH_SHORT).show();
        }
    }
}
