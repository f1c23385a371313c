/*
 * Supplies the banner carousel's pages: each page is a rounded image view built in code rather
 * than inflated, and onBindView loads the item's cover into it with Glide. Items come from the
 * list passed to the superclass constructor.
 */
package com.velrenix.app.adapter;

import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.velrenix.app.bean.ShouYeBean;
import com.makeramen.roundedimageview.RoundedImageView;
import com.youth.banner.adapter.BannerAdapter;

import java.util.List;

public class ImageAdapter extends BannerAdapter<ShouYeBean.ResultBean.AllBean, ImageAdapter.BannerViewHolder> {
    FragmentActivity activity;
    public ImageAdapter(FragmentActivity activity, List<ShouYeBean.ResultBean.AllBean> mDatas) {
        super(mDatas);
        this.activity=activity;
    }
   // 重写onCreateHolder方法，返回ViewHolder类型
   @Override
   public BannerViewHolder onCreateHolder(ViewGroup parent, int viewType) {
       // 初始化ImageView，以及配置样式
       RoundedImageView imageView = new RoundedImageView(activity);

       imageView.setCornerRadius(10f);
       ViewGroup.MarginLayoutParams layoutParams=new ViewGroup.MarginLayoutParams(ViewGroup.MarginLayoutParams.MATCH_PARENT,
               ViewGroup.MarginLayoutParams.MATCH_PARENT);
       // Margins are in pixels, not dp, so the gap varies with screen density; FIT_XY then
       // stretches the image over the remaining area without keeping its aspect ratio.
       layoutParams.topMargin=30;
       layoutParams.bottomMargin=70;
       imageView.setLayoutParams(layoutParams);
       imageView.setScaleType(ImageView.ScaleType.FIT_XY);


       return new BannerViewHolder(imageView);
   }

    @Override
    public void onBindView(BannerViewHolder holder, ShouYeBean.ResultBean.AllBean data, int position, int size) {
        // 图片加载自己实现
        Glide.with(activity).load(data.getCover()).into(holder.roundimage);
    }



    /**
     * The image view is the holder's entire item view, so no lookup is needed.
     */
    class BannerViewHolder extends  RecyclerView.ViewHolder{
        RoundedImageView roundimage;
        public BannerViewHolder(@NonNull RoundedImageView view) {
            super(view);
            this.roundimage = view;
        }
    }
}
