// Stand-in for LogRedirectionStrategy of ffmpeg-kit (com.arthenica), a native library no registry serves any more.
// Holds the one strategy the app names.
package com.arthenica.ffmpegkit;

public enum LogRedirectionStrategy {
    /** A session's logs are never printed. */
    NEVER_PRINT_LOGS
}
