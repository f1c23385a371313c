/*
 * Backs a list of live-room comments. getView reuses a recycled row when one is offered and builds
 * "name：message" text. It colours only the name and separator, with one colour for host lines and
 * another for the rest.
 */
package com.velrenix.app.danmaku;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velrenix.app.R;

import im.zego.zegoexpress.entity.ZegoBarrageMessageInfo;

import java.util.List;

/**
 * Comment lines of the live room as "nickname: text". The sender's name is coloured, in a
 * stronger colour when the host wrote the line.
 */
public class DanmakuListAdapter extends BaseAdapter {

    private List<DanmakuListItemInfo> list;
    private Context context;

    public DanmakuListAdapter(List<DanmakuListItemInfo> list, Context context) {
        this.list = list;
        this.context = context;
    }

    /**
     * Swaps the backing list only; the caller must still call notifyDataSetChanged for the list to
     * redraw.
     */
    public void setDanmuList(List<DanmakuListItemInfo> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.danmaku_list_item, parent, false);
        }
        DanmakuListItemInfo item = list.get(position);
        ZegoBarrageMessageInfo info = item.getMessageInfo();
        // A message without a sender gets an empty name, so the row shows only the separator and
        // the text.
        String name = info.fromUser != null ? info.fromUser.userName : "";
        SpannableString text = new SpannableString(name + "：" + info.message);
        // The span covers the name plus the one-character full-width colon: for name "Amy" it
        // colours indices 0 to 4 exclusive, i.e. "Amy：", leaving the message plain.
        text.setSpan(new ForegroundColorSpan(item.isAnchor() ? Color.parseColor("#FFD700") : Color.parseColor("#8FD3FF")),
                0, name.length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ((TextView) convertView.findViewById(R.id.danmaku_item_text)).setText(text);
        return convertView;
    }
}
