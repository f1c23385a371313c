/*
 * Binds a grid of live session cards: cover image, title, expected start text, a status icon and a
 * price label. The status icon comes from which timestamps are present, and the price label from
 * the charge type. Each card stores its position as the view's tag, so the click handler can pass
 * it to the listener registered through setOnItemClickListener. The list is held as given, not
 * copied.
 */
package com.velrenix.app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.velrenix.app.R;
import com.velrenix.app.bean.ShouYeBean;
import com.velrenix.app.imageloader.GlideImageLoader;
import com.makeramen.roundedimageview.RoundedImageView;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.List;

class FXRecrecadapter extends RecyclerView.Adapter<FXRecrecadapter.ViewHolder> {
     /**
      * Items in grid order; getItemCount reads its size, so it must not be null.
      */
     List<ShouYeBean.ResultBean.AllBean> hotdata;

    FragmentActivity activity;
    public FXRecrecadapter(FragmentActivity activity, List<ShouYeBean.ResultBean.AllBean> hotdata) {
        this.activity = activity;
        this.hotdata = hotdata;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(activity).inflate(R.layout.faxian_recview_gridview_item,parent,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ShouYeBean.ResultBean.AllBean allBean=hotdata.get(position);
        // A null item leaves the holder as it was and sets no click listener.
        if (allBean==null){
            return;
        }else {
            // No start time means not yet started, a start without a finish means running, and
            // both mean ended.
            if(allBean.getStarted_at()==null){
                holder.faxian_recview_item_title2.setImageResource(R.mipmap.zhibo_wait);
            }else if (allBean.getFinished_at()==null) {
                holder.faxian_recview_item_title2.setImageResource(R.mipmap.zhibo_now);
            }else {
                holder.faxian_recview_item_title2.setImageResource(R.mipmap.zhibo_end);
            }
            int charge_type=hotdata.get(position).getCharge_type();
            // Type 1 shows the free label, type 2 the formatted price, type 3 another fixed label;
            // title3 is visible only in the priced case.
            if (charge_type==1){
                holder.faxian_recview_item_title4.setText(R.string.zhibo_mianfei);
                holder.faxian_recview_item_title3.setVisibility(View.GONE);
                holder.faxian_recview_item_title4.setTextColor(activity.getResources().getColor(R.color.zhibo_mianfei));
            }else if (charge_type==2){
                // Always two decimals: a price of 12.5 reads 12.50 and 3 reads 3.00.
                DecimalFormat decimalFormat = new DecimalFormat("0.00");
                String format=decimalFormat.format(new BigDecimal(hotdata.get(position).getCharge_price()));
                holder.faxian_recview_item_title4.setText(format);
                holder.faxian_recview_item_title3.setVisibility(View.VISIBLE);
                holder.faxian_recview_item_title4.setTextColor(activity.getResources().getColor(R.color.zhibo_fufei));
            }else if (charge_type==3){
                holder.faxian_recview_item_title4.setText(R.string.zhibo_jiami);
                holder.faxian_recview_item_title3.setVisibility(View.GONE);
                holder.faxian_recview_item_title4.setTextColor(activity.getResources().getColor(R.color.zhibo_jiami));
            }
            holder.faxian_recview_item_title.setText(hotdata.get(position).getTitle());
            holder.faxian_recview_item_title1.setText(hotdata.get(position).getExpected_started_at());
            new GlideImageLoader().displayImage(activity,hotdata.get(position).getCover(),holder.image);
            // The tag is read back on click, so the listener gets the position from this view's
            // most recent bind.
            holder.itemView.setTag(position);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicks are dropped while no listener is set.
                    if (onItemClickListener!=null){
                        onItemClickListener.onItemClick(v, (Integer)v.getTag());
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return hotdata.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        RoundedImageView image;
        TextView faxian_recview_item_title,faxian_recview_item_title1,faxian_recview_item_title3,faxian_recview_item_title4;
        ImageView faxian_recview_item_title2;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.faxian_recview_item_image);
            faxian_recview_item_title = itemView.findViewById(R.id.faxian_recview_item_title);
            faxian_recview_item_title1 = itemView.findViewById(R.id.faxian_recview_item_title1);
            faxian_recview_item_title2 = itemView.findViewById(R.id.faxian_recview_item_title2);
            faxian_recview_item_title3 = itemView.findViewById(R.id.faxian_recview_item_title3);
            faxian_recview_item_title4 = itemView.findViewById(R.id.faxian_recview_item_title4);

        }
    }
    public void setOnItemClickListener(onItemClickListener listener){
        this.onItemClickListener=listener;
    }

    onItemClickListener onItemClickListener;
    public interface onItemClickListener{
        /**
         * position is the index into hotdata of the tapped card.
         */
        abstract void onItemClick(View view, int position);
    }
}
