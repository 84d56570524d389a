/*
 * Holds a media-information session: its arguments, an optional completion callback and the
 * MediaInformation result once stored through the setter. It reports itself as not an FFmpeg
 * session and builds its text form from fields inherited from AbstractSession.
 */
package unnamed;

import com.arthenica.ffmpegkit.FFmpegKitConfig;
import com.arthenica.ffmpegkit.LogRedirectionStrategy;

public class MediaInformationSession extends AbstractSession {
    /**
     * Stays null until setMediaInformation is called, because the constructor never assigns it.
     */
    public MediaInformation mediaInformation;
    private final MediaInformationCallback completeCallback;

    public MediaInformationSession(final String[] arguments, final MediaInformationCallback completeCallback, final SessionCallback sessionCallback) {
        // Every instance uses NEVER_PRINT_LOGS as its log redirection strategy.
        super(arguments, sessionCallback, LogRedirectionStrategy.NEVER_PRINT_LOGS);
        this.completeCallback = completeCallback;
    }

    public MediaInformationCallback getCompleteCallback() {
        return completeCallback;
    }

    public static MediaInformationSession create(final String[] arguments) {
        // Both callbacks are null here.
        return new MediaInformationSession(arguments, null, null);
    }

    @Override
    public boolean isFFmpeg() {
        return false;
    }

    public MediaInformation getMediaInformation() {
        return mediaInformation;
    }

    public void setMediaInformation(final MediaInformation mediaInformation) {
        this.mediaInformation = mediaInformation;
    }

    public String toString() {
        // Arguments are joined through FFmpegKitConfig, and all logs are rendered as one string.
        return "MediaInformationSession{" +
                "sessionId=" + sessionId +
                ", createTime=" + createTime +
                ", startTime=" + startTime +
                ", endTime=" + endTime +
                ", arguments=" + FFmpegKitConfig.argumentsArrayToString(arguments) +
                ", logs=" + getAllLogsAsString() +
                ", state=" + state +
                ", returnCode=" + returnCode +
                ", failStackTrace='" + failStackTrace + '\'' +
                '}';
    }
}
