// Stand-in for the video library's media probe (VideoUitls is the library's own spelling): asks the system's ffprobe for a file's duration.
package Jni;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

public class VideoUitls {

    private VideoUitls() {
    }

    /** Returns the duration of the media file at path in microseconds, or 0 if it can't be read. */
    public static long getDuration(String path) {
        try {
            ProcessBuilder builder = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries",
                    "format=duration", "-of", "default=nw=1:nk=1", path);
            builder.redirectError(new File("/dev/null"));
            Process process = builder.start();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line = reader.readLine();
            // Read to the end so ffprobe never blocks on a full pipe.
            while (reader.readLine() != null) {
            }
            reader.close();
            if (process.waitFor() != 0 || line == null) {
                return 0;
            }
            return (long) (Double.parseDouble(line.trim()) * 1000 * 1000);
        } catch (Exception e) {
            return 0;
        }
    }
}
