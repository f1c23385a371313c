/*
 * RecyclerView adapter for the connect-mic list, showing each entry's rank, round-cropped avatar
 * and nickname. It tracks the currently connected entry in mLastLianMaiData. The row whose ID
 * matches it shows the in-progress label and an end button, and every other row shows an agree
 * button. Button clicks go to the listener with the row position. The owner decides what to do and
 * must refresh the adapter after changing the list or the connected entry, since neither setter
 * does so.
 */
package com.velrenix.app.dialog;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.velrenix.app.R;
import com.velrenix.app.bean.ConnectMicListBean;

import java.util.List;

public class LianMaiListAdapter extends RecyclerView.Adapter<LianMaiListAdapter.ViewHolder> {
    private OnClickListener mOnClickListener;
    private List<ConnectMicListBean.ResultBean> mList;
    private Context mContext;
    final String TAG = "__my__";

    /**
     * An ID of -1 stands for no connected entry; a row matches it only if a list item also has ID
     * -1.
     */
    ConnectMicListBean.ResultBean         mLastLianMaiData = new ConnectMicListBean.ResultBean();

    public ConnectMicListBean.ResultBean getLastLianMaiData() {
        return mLastLianMaiData;
    }

    /**
     * Passing null does not drop the held object; it sets that object's ID to -1 so no row
     * matches. A non-null bean is stored through its copy().
     */
    public void setLastLianMaiData(ConnectMicListBean.ResultBean mLianMaiListBean) {
        if (mLianMaiListBean == null) {
            this.mLastLianMaiData.setId(-1);
        } else {
            this.mLastLianMaiData = mLianMaiListBean.copy();
        }
    }

    public LianMaiListAdapter(Context context) {
        this.mContext = context;
        this.mLastLianMaiData.setId(-1);
    }

    public void setOnClickListener(OnClickListener mOnClickListener) {
        this.mOnClickListener = mOnClickListener;
    }

    public void setList(List<ConnectMicListBean.ResultBean> mList) {
        this.mList = mList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.dialog_lianmai_layout_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        ConnectMicListBean.ResultBean resultBean = mList.get(position);
        // A null entry is skipped, leaving the row as an earlier bind left it.
        if (null == resultBean) return;
        // Rank is position plus one, so position 0 shows "1.".
        holder.mTvIndex.setText((position + 1) + ".");
        // Glide centre-crops and then circle-crops the avatar into the image view.
        Glide.with(mContext)
                .load(resultBean.getHeadimgurl())
                .apply(new RequestOptions().centerCrop().circleCrop())
                .into(holder.mUserImg);
        holder.mNickName.setText(resultBean.getNickname());
        // Uses the same ID test as the branch below: the matching row shows the label, and the
        // others keep its space by using INVISIBLE.
        holder.mTvLianMaiZhong.setVisibility((mLastLianMaiData.getId() == resultBean.getId()) ? View.VISIBLE : View.INVISIBLE);
        Log.d(TAG, "onBindViewHolder: " + String.format("lianmai lianmaiID %d   data id %d ", mLastLianMaiData.getId(), resultBean.getId()));
        // Both branches set text, background and colour, because a recycled holder may still carry
        // the other state's styling.
        if (mLastLianMaiData.getId() != resultBean.getId()) {
            Log.d(TAG, "onBindViewHolder: ID不相等，显示同意 " + mLastLianMaiData.getId() + ":" + resultBean.getId());
            holder.mBtnAgree.setText(R.string.lianmaitongyi);
            holder.mBtnAgree.setBackgroundResource(R.drawable.lianmai_tongyi_bt_bk);
            holder.mBtnAgree.setTextColor(mContext.getResources().getColor(R.color.lianmai_tongyi_text_color));
        } else {
            Log.d(TAG, "onBindViewHolder: id相等，显示结束 " + mLastLianMaiData.getId() + ":" + resultBean.getId());
            holder.mBtnAgree.setText(R.string.lianmaijieshu);
            holder.mBtnAgree.setBackgroundResource(R.drawable.lianmai_jieshu_bt_bk);
            holder.mBtnAgree.setTextColor(mContext.getResources().getColor(R.color.lianmai_jieshu_text_color));
        }
        holder.mBtnAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnClickListener != null) {
                    // Sends the bind-time position. A click does not change the connected entry,
                    // so the owner must call setLastLianMaiData and refresh to swap agree for end.
                    mOnClickListener.OnClickItem(view, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Zero until setList supplies a list.
        return mList == null ? 0 : mList.size();
    }
    public interface OnClickListener {
        void OnClickItem(View view, int position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView mTvIndex;
        ImageView           mUserImg;
        TextView            mNickName;
        TextView            mTvLianMaiZhong;
        Button              mBtnAgree;

        public ViewHolder(View itemView) {
            super(itemView);
            mTvIndex = itemView.findViewById(R.id.tv_index);
            mUserImg = itemView.findViewById(R.id.imageView);
            mNickName = itemView.findViewById(R.id.tv_nickname);
            mTvLianMaiZhong = itemView.findViewById(R.id.tv_lianmaizhongs);
            mBtnAgree = itemView.findViewById(R.id.bt_agree_or_end);
            // Logs whether the index view was found in the item layout.
            Log.d(TAG, "ViewHolder: " + (mTvIndex != null));
        }
    }
}
