// Stand-in for the Zego Express SDK (1.x API): a plain replacement with only the members this app calls; no media.
package im.zego.zegoexpress.constants;

public enum ZegoBeautifyFeature {
    POLISH, WHITEN, SKIN_WHITEN, SHARPEN;

    public int value() {
        return 1 << ordinal();
    }
}
