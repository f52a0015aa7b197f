// Stand-in for the video library's command runner: runs the system's ffmpeg with the given arguments.
package VideoHandle;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EpEditor {

    private EpEditor() {
    }

    /**
     * Runs "ffmpeg cmd" on a background thread. cmd is split on whitespace, so no argument may
     * contain a space. Progress is the encoded time over durationUs; then the callback gets onSuccess()
     * when ffmpeg exits with 0 and onFailure() otherwise. The callbacks run on that background thread.
     */
    public static void execCmd(final String cmd, final long durationUs, final OnEditorListener callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int exitCode;
                try {
                    List<String> args = new ArrayList<>();
                    args.add("ffmpeg");
                    args.add("-progress");
                    args.add("pipe:1");
                    args.add("-nostats");
                    args.addAll(Arrays.asList(cmd.trim().split("\\s+")));
                    Process process = new ProcessBuilder(args).start();
                    final StringBuilder errors = new StringBuilder();
                    Thread errorDrain = drain(process.getErrorStream(), errors);
                    BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                    String line;
                    boolean hasUsKey = false;
                    while ((line = reader.readLine()) != null) {
                        // Both keys carry microseconds; older ffmpeg writes only out_time_ms.
                        if (line.startsWith("out_time_us=")) {
                            hasUsKey = true;
                            reportProgress(line.substring(12), durationUs, callback);
                        } else if (line.startsWith("out_time_ms=") && !hasUsKey) {
                            reportProgress(line.substring(12), durationUs, callback);
                        }
                    }
                    exitCode = process.waitFor();
                    errorDrain.join();
                    if (exitCode != 0) {
                        Log.w("ffmpeg", "exit " + exitCode + ": " + errors);
                    }
                } catch (Exception ex) {
                    Log.w("ffmpeg", "could not run ffmpeg", ex);
                    exitCode = -1;
                }
                if (exitCode == 0) {
                    callback.onSuccess();
                } else {
                    callback.onFailure();
                }
            }
        }).start();
    }

    private static void reportProgress(String value, long durationUs, OnEditorListener callback) {
        if (durationUs <= 0) {
            return;
        }
        long timeUs;
        try {
            timeUs = Long.parseLong(value.trim());
        } catch (NumberFormatException ex) {
            // "N/A" before the first frame
            return;
        }
        callback.onProgress(Math.max(0f, Math.min(1f, (float) timeUs / durationUs)));
    }

    /** Reads the stream to its end on its own thread, keeping the last 4000 characters. */
    private static Thread drain(final InputStream stream, final StringBuilder tail) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        tail.append(line).append('\n');
                        if (tail.length() > 4000) {
                            tail.delete(0, tail.length() - 4000);
                        }
                    }
                } catch (Exception ignored) {
                }
            }
        });
        thread.start();
        return thread;
    }
}
