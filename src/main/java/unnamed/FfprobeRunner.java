package unnamed;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Reads the streams and format of a media file with the system's ffprobe program (property
 * "ffprobe.path", default /usr/bin/ffprobe), as ffprobe's JSON.
 */
public class FfprobeRunner {

    public static Session getMediaInformation(String path) {
        List<String> cmd = new ArrayList<>(Arrays.asList(System.getProperty("ffprobe.path", "/usr/bin/ffprobe"),
                "-v", "quiet", "-print_format", "json", "-show_format", "-show_streams", path));
        StringBuilder out = new StringBuilder();
        int code = FfmpegRunner.run(cmd, out);
        JSONObject json;
        try {
            json = new JSONObject(code == 0 ? out.toString() : "{}");
        } catch (Exception e) {
            json = new JSONObject();
        }
        return new Session(new MediaInformation(json));
    }

    public static class Session {
        private final MediaInformation info;

        Session(MediaInformation info) {
            this.info = info;
        }

        public MediaInformation getMediaInformation() {
            return info;
        }
    }

    public static class MediaInformation {
        private final JSONObject all;

        MediaInformation(JSONObject all) {
            this.all = all;
        }

        /** The whole ffprobe answer: "streams" (an array) and "format"; empty when the file could not be read. */
        public JSONObject getAllProperties() {
            return all;
        }
    }
}
