package com.example.yinleme.zhuanzhuandashi.manager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import unnamed.VideoPlayerListener;

/**
 * Video view of the preview and compress screens: it adds the caller's SurfaceView to itself and plays the file
 * through an IjkMediaPlayer shown on that surface. The listener gets the player's events (prepared, completion,
 * error, seek, info, buffering, size).
 */
public class VideoPlayerIJK extends FrameLayout {

    private IMediaPlayer mediaPlayer;
    private String path;
    private SurfaceView surfaceView;
    private Object listener;

    public VideoPlayerIJK(Context context) {
        this(context, null);
    }

    public VideoPlayerIJK(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The listener hears every player callback (VideoPlayerListener extends IMediaPlayer's seven On*Listener interfaces). */
    public void setListener(VideoPlayerListener listener) {
        this.listener = listener;
        if (mediaPlayer != null) {
            bindListener(mediaPlayer);
        }
    }

    public void setVideoPath(String path, SurfaceView surfaceView) {
        this.path = path;
        if (this.surfaceView != surfaceView) {
            if (this.surfaceView != null) {
                removeView(this.surfaceView);
            }
            this.surfaceView = surfaceView;
            if (surfaceView.getParent() == null) {
                addView(surfaceView);
            }
        }
    }

    private void bindListener(IMediaPlayer player) {
        // Playback starts once prepared (ijkplayer's start-on-prepared default), then the listener hears of it.
        player.setOnPreparedListener(mp -> {
            mp.start();
            if (listener != null) {
                ((IMediaPlayer.OnPreparedListener) listener).onPrepared(mp);
            }
        });
        if (listener == null) {
            return;
        }
        player.setOnCompletionListener((IMediaPlayer.OnCompletionListener) listener);
        player.setOnErrorListener((IMediaPlayer.OnErrorListener) listener);
        player.setOnSeekCompleteListener((IMediaPlayer.OnSeekCompleteListener) listener);
        player.setOnInfoListener((IMediaPlayer.OnInfoListener) listener);
        player.setOnBufferingUpdateListener((IMediaPlayer.OnBufferingUpdateListener) listener);
        player.setOnVideoSizeChangedListener((IMediaPlayer.OnVideoSizeChangedListener) listener);
    }

    /** Makes a fresh player for the path, shows it on the surface and prepares it; playback starts when prepared. */
    public void load() {
        if (path == null) {
            return;
        }
        release();
        IMediaPlayer player = new IjkMediaPlayer();
        bindListener(player);
        try {
            player.setDataSource(path);
        } catch (Exception e) {
            if (listener != null) {
                // what 1: ijkplayer's MEDIA_ERROR_UNKNOWN
                ((IMediaPlayer.OnErrorListener) listener).onError(player, 1, 0);
            }
            player.release();
            return;
        }
        if (surfaceView != null) {
            SurfaceHolder holder = surfaceView.getHolder();
            player.setDisplay(holder);
        }
        mediaPlayer = player;
        player.prepareAsync();
    }

    /** Plays the file from the start. */
    public void play() {
        load();
    }

    public void start() {
        if (mediaPlayer != null) {
            mediaPlayer.start();
        }
    }

    public void pause() {
        if (mediaPlayer != null) {
            mediaPlayer.pause();
        }
    }

    public void resume() {
        start();
    }

    public void stop() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
        }
    }

    public void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    public void seekTo(long position) {
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(position);
        }
    }

    /** True while playing. */
    public boolean getStatus() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    public long getDuration() {
        return mediaPlayer == null ? 0 : mediaPlayer.getDuration();
    }

    public long getCurrentPosition() {
        return mediaPlayer == null ? 0 : mediaPlayer.getCurrentPosition();
    }
}
