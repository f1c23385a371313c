// Stand-in for the Zego Express SDK (1.x API): a plain replacement with only the members this app calls; no media.
package im.zego.zegoexpress.constants;

public enum ZegoMediaPlayerState {
    NO_PLAY, PLAYING, PAUSING, PLAY_ENDED;

    public int value() {
        return ordinal();
    }
}
