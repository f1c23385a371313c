/*
 * RecyclerView adapter that lists courseware items by name. The row whose ID equals the play ID
 * shows a play button, and that button's selected state follows the playing flag. The owner
 * supplies the list, play ID and playing flag through setters and must call notifyDataSetChanged
 * itself, since none of the setters refreshes the view. A click on a title is forwarded, with its
 * row position, to the registered listener.
 */
package com.velrenix.app.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velrenix.app.R;
import com.velrenix.app.bean.GetWebCastCourseWaresBean;

import java.util.List;

public class CursorWareListAdapter extends RecyclerView.Adapter<CursorWareListAdapter.ViewHolder> {
    static final String TAG= "__my__";
    private  OnClickListener  mOnClickListener ;
    private List<GetWebCastCourseWaresBean.ResultBean>  mList   ;
    private  Context mContext ;
    /**
     * Starts at -1, so no row shows the button until a play ID is set, unless an item itself has
     * ID -1.
     */
    private  int   mPlayID = -1 ;
    /**
     * Read only for the matching row, where it sets the button's selected state.
     */
    private  boolean mPlaying = true ;

    public int getPlayID() {
        return mPlayID;
    }

    public void setPlayID(int playID) {
        this.mPlayID = playID;
    }

    public CursorWareListAdapter(Context mContext) {
        this.mContext = mContext;
    }

    public boolean isPlaying() {
        return mPlaying;
    }

    public void setPlaying(boolean mPlaying) {
        this.mPlaying = mPlaying;
    }

    public void setOnClickListener(OnClickListener mOnClickListener) {
        this.mOnClickListener = mOnClickListener;
    }

    public void setList(List<GetWebCastCourseWaresBean.ResultBean> mList) {
        this.mList = mList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.dialog_coursewarelist_layout_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        GetWebCastCourseWaresBean.ResultBean resultBean = mList.get(position);
        // A null entry is skipped, so the row keeps whatever an earlier bind gave it.
        if(null == resultBean) return;

        holder.mTitle.setText(resultBean.getName());
        holder.mTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is read at click time, so one set after binding still receives
                // clicks. The position passed on is the one captured at bind time.
                if (mOnClickListener != null) {
                    mOnClickListener.OnClickItem(view, position);
                }
            }
        });

        if (resultBean.getId() == mPlayID) {
            holder.mPlay.setVisibility(View.VISIBLE);
            holder.mPlay.setSelected(mPlaying);
        }else {
            // INVISIBLE rather than GONE keeps the button's space, so titles stay aligned across
            // rows.
            holder.mPlay.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        // Zero before setList is called, so an unset list draws no rows instead of failing.
        return mList == null ? 0 : mList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder   {
        private TextView mTitle;
        private ImageButton        mPlay   ;
        public ViewHolder(View itemView) {
            super(itemView);
            mTitle = itemView.findViewById(R.id.mTitle);
            mPlay = itemView.findViewById(R.id.imageViewAudio);
        }
    }

    public   interface OnClickListener {
        void OnClickItem(View view, int position);
    }
}
