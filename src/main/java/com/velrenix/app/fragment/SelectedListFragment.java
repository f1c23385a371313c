/*
 * Lists the items currently selected in the host SelectTrackListActivity. The values of the host's
 * SparseArray are copied into mList, and mList feeds the adapter. Releasing a touch on a row
 * removes that item from the host's array by its id, rebuilds mList, refreshes the list and asks
 * the host to update its count. initData builds the adapter on its first call; later calls only
 * re-read the selection and refresh.
 */
package com.velrenix.app.fragment;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velrenix.app.R;
import com.velrenix.app.SelectTrackListActivity;
import com.velrenix.app.bean.SoundTrainingBean;
import com.velrenix.app.utils.LogUtil;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 已选 列表
 */
public class SelectedListFragment extends KeyControlFragment {

    private String TAG = "_SelectedListFragment_";
    private RecyclerView mRecyclerView;
    /**
     * The adapter's backing list. getList clears and refills it in place, so the adapter always
     * sees the current selection.
     */
    private List<SoundTrainingBean.ResultBean> mList = new ArrayList<>();
    private CommonAdapter myAdapter;

    public SelectedListFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Any exception is swallowed and null is returned, for example when the host is not a
     * SelectTrackListActivity. The touch handler removes items through the array returned here.
     */
    public SparseArray<SoundTrainingBean.ResultBean> getActivityResArray(){
        SparseArray<SoundTrainingBean.ResultBean> selResArr = null;
        try{
            selResArr = ((SelectTrackListActivity)getActivity()).getSelectResArr();
        }catch (Exception e){

        }
        return selResArr;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.fragment_selected_list, container, false);
        mRecyclerView = inflate.findViewById(R.id.frag_sound_train_search_recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL,false);
        mRecyclerView.setLayoutManager(layoutManager);
        initData();

        return inflate;
    }

    /**
     * SparseArray.valueAt walks the entries in ascending key order, so the rows follow the key
     * order. A null array gives an empty list.
     */
    private List<SoundTrainingBean.ResultBean> getList(){
        mList.clear();
        SparseArray<SoundTrainingBean.ResultBean> lst = getActivityResArray();
        if(lst!=null){
            for (int i = 0; i < lst.size(); i++) {
                mList.add(lst.valueAt(i));
            }
        }
        return mList;
    }

    /**
     * On the first call this builds the adapter over mList. Later calls only re-read the host's
     * selection and notify the adapter.
     */
    public void initData(){
        if (myAdapter == null){
            getList();
            for (int i = 0; i < mList.size(); i++) {
                LogUtil.e("888",mList.get(i).toString());
            }
            myAdapter = new CommonAdapter<SoundTrainingBean.ResultBean>(getActivity(),R.layout.item_frag_sound_train,mList) {
                @Override
                protected void convert(ViewHolder holder, final SoundTrainingBean.ResultBean resultBean, int position) {
                    TextView name = holder.getView(R.id.item_frag_sound_train_tv);
                    name.setText(resultBean.getName());

                    RelativeLayout relativeLayout = holder.getView(R.id.item_frag_sound_train_parent_rl);
                    final ImageView imageView = holder.getView(R.id.item_frag_sound_train_img);

                    LinearLayout linearLayout = holder.getView(R.id.item_frag_sound_train_ll);
                    // On ACTION_DOWN the icon switches to the close image as press feedback. On
                    // ACTION_UP the item is removed by resultBean.getId(), so the host's array
                    // must be keyed by item id. Returning false lets the click listener still
                    // receive the events.
                    linearLayout.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            switch (event.getAction()){
                                case MotionEvent.ACTION_DOWN:
                                    imageView.setImageResource(R.mipmap.item_frag_sound_close);
                                    break;
                                case MotionEvent.ACTION_UP:
                                    //移出这个
                                    getActivityResArray().remove(resultBean.getId());
                                    getList();
                                    notifyDataSetChanged();
                                    refreshNum();
                                    break;
                            }
                            return false;
                        }
                    });

                    linearLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            LogUtil.e(TAG,"==========linearLayout.setOnClickListener");
                        }
                    });

                    ImageView img = holder.getView(R.id.item_frag_sound_train_img);
                    // Every bind resets the icon to its normal image, which undoes the pressed
                    // image from ACTION_DOWN once the rows are rebound after a refresh.
                    img.setImageResource(R.mipmap.item_frag_sound_close_normal);
                }
            };
            mRecyclerView.setAdapter(myAdapter);
        }else{
            getList();
            myAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Asks the host to update its selected-count display. Any exception is ignored, for example
     * when the fragment is hosted by another activity.
     */
    private void refreshNum(){
        try{
            ((SelectTrackListActivity)getActivity()).refreshCountNumber();
        }catch (Exception e){

        }
    }
}
