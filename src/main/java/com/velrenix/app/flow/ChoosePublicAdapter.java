/*
 * Shows SerchBean.ResultBean items as RecyclerView rows. Each row has a title, an expected start
 * time, a cover image and a charge label chosen by charge type, and row taps go to one
 * OnItemClickListener. setData replaces the whole list and redraws; before that the item count is
 * 0. Each bind stores the row's position as the itemView tag, and the adapter is every row's click
 * listener, so onClick reads the tag back to report the position.
 */
package com.velrenix.app.flow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velrenix.app.R;
import com.velrenix.app.bean.SerchBean;
import com.velrenix.app.imageloader.GlideImageLoader;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

public class ChoosePublicAdapter extends RecyclerView.Adapter<ChoosePublicAdapter.RecyViewHolder> implements View.OnClickListener{

    private Context mContext = null;


    /**
     * Holds the caller's list reference, so changes to that list appear only after setData or
     * another notify call.
     */
    private List<SerchBean.ResultBean> mList = null;

    private OnItemClickListener mOnItemClickListener = null;

    public ChoosePublicAdapter(Context context){
        mContext = context;
    }

    public class  RecyViewHolder extends RecyclerView.ViewHolder{

        TextView searchLiveTitle;

        TextView money_icon;
        RoundedImageView live_cover;
        TextView search_live_time;

        TextView searchLiveMoney;

        public RecyViewHolder(View view){
            super(view);

            searchLiveTitle = view.findViewById(R.id.search_live_title);

            money_icon = view.findViewById(R.id.money_icon);
            live_cover = view.findViewById(R.id.live_cover);
            search_live_time = view.findViewById(R.id.search_live_time);

            searchLiveMoney = view.findViewById(R.id.search_live_money);
        }


    }

    @Override
    public RecyViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        View view = LayoutInflater.from(mContext).inflate(R.layout.choose_publish_item, viewGroup, false);

        RecyViewHolder viewHolder = new RecyViewHolder(view);

        // One listener serves all rows; the row is identified by the position tag set in
        // onBindViewHolder.
        view.setOnClickListener(this);


        return viewHolder;
    }

    public void setData(List<SerchBean.ResultBean> dataList) {
        mList = dataList;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyViewHolder recyViewHolder, int position) {
        recyViewHolder.searchLiveTitle.setText(mList.get(position).getTitle());
        recyViewHolder.search_live_time.setText(mList.get(position).getExpected_started_at());

        // A new loader object is created on every bind.
        new GlideImageLoader().displayImage(mContext, mList.get(position).getCover_img_url(), recyViewHolder.live_cover);

        // Types 1 and 3 show a fixed string and hide the money icon, and type 2 shows the price
        // with the icon. Any other value leaves the label, colour and icon from the holder's
        // previous bind.
        switch (mList.get(position).getCharge_type()) {
            case 1:
                recyViewHolder.searchLiveMoney.setText(R.string.zhibo_mianfei);
                recyViewHolder.money_icon.setVisibility(View.GONE);
                recyViewHolder.searchLiveMoney.setTextColor(mContext.getResources().getColor(R.color.zhibo_mianfei));
                break;
            case 2:
                recyViewHolder.searchLiveMoney.setText(mList.get(position).getCharge_price());
                // a recycled holder may have the icon hidden by a free or encrypted item
                recyViewHolder.money_icon.setVisibility(View.VISIBLE);
                recyViewHolder.searchLiveMoney.setTextColor(mContext.getResources().getColor(R.color.zhibo_fufei));
                break;
            case 3:
                recyViewHolder.searchLiveMoney.setText(R.string.zhibo_jiami);
                recyViewHolder.money_icon.setVisibility(View.GONE);
                recyViewHolder.searchLiveMoney.setTextColor(mContext.getResources().getColor(R.color.zhibo_jiami));
                break;
        }

        // Records the position at this bind; items moved without a rebind keep their old tag.
        recyViewHolder.itemView.setTag(position);
    }

    @Override
    public int getItemCount() {
        // A null list, before the first setData, counts as empty.
        return mList == null? 0 : mList.size();
    }

    @Override
    public void onClick(View view) {
        if (mOnItemClickListener != null) {
            // Unboxes the Integer tag; view is the row's itemView, since that is where the
            // listener was attached.
            mOnItemClickListener.onItemClick(view, (int) view.getTag());
        }
    }


    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public interface OnItemClickListener{
        void onItemClick(View view, int position);
    }
}
