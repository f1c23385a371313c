// Stand-in for the Zego Express SDK (1.x API): a plain replacement with only the members this app calls; no media.
package im.zego.zegoexpress.constants;

public enum ZegoPlayerMediaEvent {
    AUDIO_BREAK_OCCUR, AUDIO_BREAK_RESUME, VIDEO_BREAK_OCCUR, VIDEO_BREAK_RESUME;

    public int value() {
        return ordinal();
    }
}
