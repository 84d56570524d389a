// Stand-in for FFmpegKitConfig of ffmpeg-kit (com.arthenica), a native library no registry serves any more.
// Holds the one helper the app calls.
package com.arthenica.ffmpegkit;

public final class FFmpegKitConfig {
    private FFmpegKitConfig() {
    }

    /** The arguments joined with spaces, as a command line reads ("null" for none). */
    public static String argumentsArrayToString(String[] arguments) {
        return arguments == null ? "null" : String.join(" ", arguments);
    }
}
