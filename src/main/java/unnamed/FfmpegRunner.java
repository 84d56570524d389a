package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs an ffmpeg command line (video compress) with the system's ffmpeg program, in the calling
 * thread, and gives its exit code. The command is the argument string without the program name;
 * single or double quotes group an argument that holds spaces.
 */
public class FfmpegRunner {
    /** The ffmpeg program (property "ffmpeg.path", default /usr/bin/ffmpeg). */
    public static String program() {
        return System.getProperty("ffmpeg.path", "/usr/bin/ffmpeg");
    }

    private static final List<Process> RUNNING = new ArrayList<>();

    /** Runs ffmpeg with the arguments of command until it ends. */
    public static Session execute(String command) {
        List<String> cmd = new ArrayList<>();
        cmd.add(program());
        cmd.add("-y");
        cmd.add("-nostdin");
        cmd.addAll(splitArguments(command));
        return new Session(run(cmd, null));
    }

    /** Stops every ffmpeg run still going; their sessions end with a failure code. */
    public static void cancel() {
        synchronized (RUNNING) {
            for (Process p : RUNNING) {
                p.destroy();
            }
        }
    }

    /** Runs cmd, keeps its standard output in out (when given) and returns its exit code (-1 when it cannot start). */
    static int run(List<String> cmd, StringBuilder out) {
        Process p;
        try {
            ProcessBuilder pb = new ProcessBuilder(cmd);
            if (out == null) {
                pb.redirectErrorStream(true);
            } else {
                pb.redirectError(ProcessBuilder.Redirect.DISCARD);
            }
            p = pb.start();
        } catch (Exception e) {
            LogUtil.error(cmd.get(0) + " cannot start: " + e);
            return -1;
        }
        synchronized (RUNNING) {
            RUNNING.add(p);
        }
        try (InputStream in = p.getInputStream()) {
            byte[] buf = new byte[8192];
            int n;
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            while ((n = in.read(buf)) != -1) {
                if (out != null) {
                    bytes.write(buf, 0, n);
                }
            }
            if (out != null) {
                out.append(bytes.toString("UTF-8"));
            }
            return p.waitFor();
        } catch (Exception e) {
            p.destroy();
            return -1;
        } finally {
            synchronized (RUNNING) {
                RUNNING.remove(p);
            }
        }
    }

    static List<String> splitArguments(String command) {
        List<String> args = new ArrayList<>();
        StringBuilder cur = new StringBuilder();
        char quote = 0;
        boolean inArg = false;
        for (char c : command.toCharArray()) {
            if (quote != 0) {
                if (c == quote) {
                    quote = 0;
                } else {
                    cur.append(c);
                }
            } else if (c == '"' || c == '\'') {
                quote = c;
                inArg = true;
            } else if (Character.isWhitespace(c)) {
                if (inArg) {
                    args.add(cur.toString());
                    cur.setLength(0);
                    inArg = false;
                }
            } else {
                cur.append(c);
                inArg = true;
            }
        }
        if (inArg) {
            args.add(cur.toString());
        }
        return args;
    }

    /** One finished run. */
    public static class Session {
        private final ReturnCode returnCode;

        Session(int code) {
            returnCode = new ReturnCode(code);
        }

        public ReturnCode getReturnCode() {
            return returnCode;
        }
    }

    /** Exit code of a run: 0 is success. */
    public static class ReturnCode {
        private final int value;

        ReturnCode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

}
