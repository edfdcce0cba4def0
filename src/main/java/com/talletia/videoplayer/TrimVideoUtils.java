/*
 * Trims an MP4/3GP file with mp4parser by keeping a range of samples from each track and writing
 * them to a new file. startTrim first takes the start time from the first track that has sync
 * samples, through syncTimeBefore, and then crops every track to that range. The result is
 * reported through the shared flag VideoUtils.TRIM_SUCCESS, which is cleared on entry and set only
 * after the output is written.
 */
package com.talletia.videoplayer;

import com.coremedia.iso.boxes.Container;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultFragmenterImpl;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.CroppedTrack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

/**
 * Cuts an MP4/3GP file between two times without re-encoding. The start moves back to the key
 * frame at or before it, so the clip can be decoded from its first frame.
 */
public class TrimVideoUtils {

    public static void startTrim(File src, File dst, int startMs, int endMs) throws IOException {
        VideoUtils.TRIM_SUCCESS = false;
        Movie movie = MovieCreator.build(src.getAbsolutePath());
        List<Track> tracks = movie.getTracks();
        // The movie is emptied so that only the cropped tracks get written. The original list is
        // kept for cropping and for closing in the finally block.
        movie.setTracks(new LinkedList<Track>());
        long start = startMs;
        for (Track track : tracks) {
            if (track.getSyncSamples() != null && track.getSyncSamples().length > 0) {
                start = syncTimeBefore(track, start);
                break;
            }
        }
        try {
            for (Track track : tracks) {
                long[] durations = track.getSampleDurations();
                long scale = track.getTrackMetaData().getTimescale();
                long startTicks = start * scale / 1000;
                // endMs is widened to long before the multiply, so a large timescale cannot
                // overflow an int.
                long endTicks = (long) endMs * scale / 1000;
                long time = 0;
                long first = -1;
                long last = durations.length;
                // first is the first sample that starts at or after the start. last is the first
                // sample that starts at or after the end, which makes it exclusive, or the sample
                // count if the end lies past the track. With timescale 1000, 40 ms samples, start
                // 1000 and end 2000, first is 25 and last is 50.
                for (int i = 0; i < durations.length; i++) {
                    if (first < 0 && time >= startTicks) {
                        first = i;
                    }
                    if (time >= endTicks) {
                        last = i;
                        break;
                    }
                    time += durations[i];
                }
                // Tracks with no sample in the range are left out. If none remain, nothing is
                // written and TRIM_SUCCESS stays false.
                if (first >= 0 && last > first) {
                    movie.addTrack(new CroppedTrack(track, first, last));
                }
            }
            if (movie.getTracks().isEmpty()) {
                return;
            }
            // The default fragmenter gives no chunks for a cut with a single key frame.
            DefaultMp4Builder builder = new DefaultMp4Builder();
            builder.setFragmenter(new DefaultFragmenterImpl(2));
            Container out = builder.build(movie);
            FileOutputStream fos = new FileOutputStream(dst);
            try {
                out.writeContainer(fos.getChannel());
            } finally {
                fos.close();
            }
            VideoUtils.TRIM_SUCCESS = true;
        } finally {
            for (Track track : tracks) {
                track.close();
            }
        }
    }

    /** Time in ms of the last sync sample at or before the given time in ms. */
    private static long syncTimeBefore(Track track, long timeMs) {
        long[] durations = track.getSampleDurations();
        long[] syncSamples = track.getSyncSamples();
        long time = timeMs * track.getTrackMetaData().getTimescale() / 1000;
        long t = 0;
        long result = 0;
        int s = 0;
        // With timescale 1000, 100 ms samples, sync samples 1, 11 and 21, and a request of 1500
        // ms: the sync times 0 and 1000 are kept, 2000 stops the loop, and the result is 1000 ms.
        for (int i = 0; i < durations.length && s < syncSamples.length; i++) {
            // sync sample numbers are 1-based
            if (syncSamples[s] == i + 1) {
                if (t > time) {
                    break;
                }
                result = t;
                s++;
            }
            t += durations[i];
        }
        return result * 1000 / track.getTrackMetaData().getTimescale();
    }
}
