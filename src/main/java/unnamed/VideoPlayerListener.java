/*
 * Gathers the seven ijkplayer callback interfaces into one type, so a single object can be handed
 * to the player for every event; each method redeclares its parent's signature, so an implementer
 * writes each one once.
 */
package unnamed;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/** What a video screen hears from its ijkplayer (VideoPlayerIJK.setListener): every player callback in one listener. */
public interface VideoPlayerListener extends IMediaPlayer.OnPreparedListener, IMediaPlayer.OnCompletionListener,
        IMediaPlayer.OnErrorListener, IMediaPlayer.OnSeekCompleteListener, IMediaPlayer.OnInfoListener,
        IMediaPlayer.OnBufferingUpdateListener, IMediaPlayer.OnVideoSizeChangedListener {
    void onPrepared(IMediaPlayer player);

    void onCompletion(IMediaPlayer player);

    boolean onError(IMediaPlayer player, int what, int extra);

    void onSeekComplete(IMediaPlayer player);

    boolean onInfo(IMediaPlayer player, int what, int extra);

    void onBufferingUpdate(IMediaPlayer player, int percent);

    /**
     * sarNum and sarDen give the sample aspect ratio as a numerator and a denominator.
     */
    void onVideoSizeChanged(IMediaPlayer player, int width, int height, int sarNum, int sarDen);
}
