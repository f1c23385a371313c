// Stand-in for the Zego Express SDK (1.x API): a plain replacement with only the members this app calls; no media.
package im.zego.zegoexpress;

import im.zego.zegoexpress.callback.IZegoMediaPlayerEventHandler;
import im.zego.zegoexpress.callback.IZegoMediaPlayerLoadResourceCallback;
import im.zego.zegoexpress.callback.IZegoMediaPlayerSeekToCallback;
import im.zego.zegoexpress.constants.ZegoMediaPlayerState;

/**
 * A media player that only keeps its state, volume and position: nothing is decoded, so the total
 * duration stays unknown (0) and no track ever reaches its end by itself. State changes, results
 * and the position (reported whenever playing starts or resumes) reach the handler on the main
 * thread until destroyMediaPlayer.
 */
public class ZegoMediaPlayer {
    /** Result of loading an empty path or seeking while nothing plays; any non-zero code is a failure. */
    private static final int ERROR = 1;

    private IZegoMediaPlayerEventHandler handler;
    private ZegoMediaPlayerState state = ZegoMediaPlayerState.NO_PLAY;
    private int volume = 100;
    private long position;
    private boolean destroyed;

    /** Null while no engine exists. */
    public static ZegoMediaPlayer createMediaPlayer() {
        return ZegoExpressEngine.ENGINES.isEmpty() ? null : new ZegoMediaPlayer();
    }

    public void setEventHandler(IZegoMediaPlayerEventHandler handler) {
        this.handler = handler;
    }

    public void loadResource(String path, final IZegoMediaPlayerLoadResourceCallback callback) {
        stop();
        final int error = path == null || path.isEmpty() ? ERROR : 0;
        if (callback != null) {
            reply(() -> callback.onLoadResourceCallback(error));
        }
    }

    public void start() {
        position = 0;
        setState(ZegoMediaPlayerState.PLAYING);
    }

    public void pause() {
        if (state == ZegoMediaPlayerState.PLAYING) {
            setState(ZegoMediaPlayerState.PAUSING);
        }
    }

    public void resume() {
        if (state == ZegoMediaPlayerState.PAUSING) {
            setState(ZegoMediaPlayerState.PLAYING);
        }
    }

    public void stop() {
        position = 0;
        setState(ZegoMediaPlayerState.NO_PLAY);
    }

    public void enableAux(boolean enable) {}

    /** Kept within 0..100. */
    public void setVolume(int volume) {
        this.volume = Math.max(0, Math.min(100, volume));
    }

    public int getVolume() {
        return volume;
    }

    public ZegoMediaPlayerState getCurrentState() {
        return state;
    }

    public long getTotalDuration() {
        return 0;
    }

    public void seekTo(long millisecond, final IZegoMediaPlayerSeekToCallback callback) {
        final boolean active = state == ZegoMediaPlayerState.PLAYING || state == ZegoMediaPlayerState.PAUSING;
        if (active) {
            position = millisecond;
        }
        if (callback != null) {
            reply(() -> callback.onSeekToTimeCallback(active ? 0 : ERROR));
        }
    }

    public void destroyMediaPlayer() {
        destroyed = true;
        handler = null;
        state = ZegoMediaPlayerState.NO_PLAY;
    }

    private void setState(final ZegoMediaPlayerState newState) {
        if (state != newState) {
            state = newState;
            final long at = position;
            reply(() -> {
                if (handler != null) {
                    handler.onMediaPlayerStateUpdate(this, newState, 0);
                    if (newState == ZegoMediaPlayerState.PLAYING) {
                        handler.onMediaPlayerPlayingProgress(this, at);
                    }
                }
            });
        }
    }

    private void reply(final Runnable runnable) {
        ZegoExpressEngine.post(() -> {
            if (!destroyed) {
                runnable.run();
            }
        });
    }
}
