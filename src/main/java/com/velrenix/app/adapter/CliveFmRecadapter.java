/*
 * Shows one image per result, loaded with Glide and a placeholder, with a marker on the row whose
 * id is currently selected. Selection starts at the first item's id and moves to the id of
 * whichever row is tapped. The tapped row's position and that id are then passed to the listener
 * registered through setOnItemClickListener.
 */
package com.velrenix.app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.velrenix.app.R;
import com.velrenix.app.activity.LoginLiveActivity;
import com.velrenix.app.bean.CliveScPupBean;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

public class CliveFmRecadapter extends RecyclerView.Adapter<CliveFmRecadapter.ViewHolder> {
   List<CliveScPupBean.ResultBean> list=new ArrayList<>();
   LoginLiveActivity loginLiveActivity;
   /**
    * Id of the selected item, or -1 when the list given at construction is empty.
    */
   int mSelectID=-1;

    /**
     * Keeps the caller's list object in place of the initial empty one; the list must not be null
     * because isEmpty is called on it.
     */
    public CliveFmRecadapter(LoginLiveActivity loginLiveActivity, List<CliveScPupBean.ResultBean> list) {
        this.list = list;
        this.loginLiveActivity = loginLiveActivity;
        if (!list.isEmpty()) {
            mSelectID=this.list.get(0).getId();
        }
    }
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view=LayoutInflater.from(loginLiveActivity).inflate(R.layout.clive_fm_recimg,parent,false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final  int position) {
        final CliveScPupBean.ResultBean sel = list.get(position);
        Glide.with(loginLiveActivity).load(list.get(position).getUrl())
                .placeholder(R.mipmap.banner_zhanwei)
                .into(holder.clive_fm_rec_img);
        // Visibility is set in both branches because a recycled holder may still show the marker
        // from an earlier row.
        if (sel.getId() == mSelectID) {
            holder.clive_fm_rec_xzimg.setVisibility(View.VISIBLE);
        } else {
            holder.clive_fm_rec_xzimg.setVisibility(View.GONE);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records the tapped id, which later binds compare against, then reports it only
                // if a listener is set.
                mSelectID = sel.getId();
                if(onItemClickListener!=null){
                    onItemClickListener.onItemClick(v,position,mSelectID);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        RoundedImageView clive_fm_rec_img;
        ImageView clive_fm_rec_xzimg;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            clive_fm_rec_img = itemView.findViewById(R.id.clive_fm_rec_img);
            clive_fm_rec_xzimg = itemView.findViewById(R.id.clive_fm_rec_xzimg);
        }
    }
    public void setOnItemClickListener(onItemClickListener listener){
        this.onItemClickListener=listener;
    }

    onItemClickListener onItemClickListener;
    /**
     * id is the id of the tapped item, the same value now stored as the selection.
     */
    public interface onItemClickListener{
        abstract void onItemClick(View view, int position, int id);
    }
}
