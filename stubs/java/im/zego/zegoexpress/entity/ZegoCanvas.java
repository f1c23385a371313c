// Stand-in for the Zego Express SDK (1.x API): a plain replacement with only the members this app calls; no media.
package im.zego.zegoexpress.entity;

import android.view.View;

import im.zego.zegoexpress.constants.ZegoViewMode;

public class ZegoCanvas {
    public View view;
    public ZegoViewMode viewMode = ZegoViewMode.ASPECT_FIT;

    public ZegoCanvas(View view) {
        this.view = view;
    }
}
