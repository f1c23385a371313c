// Stand-in for the Zego Express SDK (1.x API): a plain replacement with only the members this app calls; no media.
package im.zego.zegoexpress.entity;

public class ZegoVideoConfig {
    public int captureWidth, captureHeight, encodeWidth, encodeHeight, fps, bitrate;

    public void setCaptureResolution(int width, int height) {
        captureWidth = width;
        captureHeight = height;
    }

    public void setEncodeResolution(int width, int height) {
        encodeWidth = width;
        encodeHeight = height;
    }

    public void setVideoFPS(int fps) {
        this.fps = fps;
    }

    public void setVideoBitrate(int bitrate) {
        this.bitrate = bitrate;
    }
}
