// Stand-in for the Zego Express SDK (1.x API): a plain replacement with only the members this app calls; no media.
package im.zego.zegoexpress.entity;

public class ZegoBarrageMessageInfo {
    public String message;
    public String messageID;
    public ZegoUser fromUser;
    public long sendTime;
}
