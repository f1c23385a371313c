/*
 * Lists items fetched by one server call and opens the chosen one in LiveRoomActivity. initView
 * wires the back row, adapter and layout manager, then starts the request. Its callback fills
 * mListData and the adapter, shows an empty-state background when the list is empty, or sends the
 * user to StartLogin on code 1001. onItemClick reads mListData by position, so taps only act once
 * a non-empty reply has filled it.
 */
package com.velrenix.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.velrenix.app.LiveRoomActivity;
import com.velrenix.app.R;
import com.velrenix.app.StartLogin;
import com.velrenix.app.bean.HttpResultCommBean;
import com.velrenix.app.bean.SerchBean;
import com.velrenix.app.flow.ChoosePublicAdapter;
import com.velrenix.app.services.JYMHttpService;
import com.velrenix.app.utils.ClickUtils;
import com.velrenix.app.utils.OkHttpUtils;
import com.velrenix.app.utils.ToastHelper;

import java.io.IOException;
import java.util.List;

import okhttp3.Request;

public class ChoosePublishClassActivity extends AppCompatActivity implements ChoosePublicAdapter.OnItemClickListener {
    private static final String TAG = "__my__";
    /**
     * Set only from a non-empty reply, and it is the same list handed to the adapter, so adapter
     * positions index straight into it.
     */
    private List<SerchBean.ResultBean> mListData;
@Override
protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_choose_publish_class);
    initView();

}

    private RecyclerView mRecyclerView;
    private LinearLayout xuanze_fanhui_imag_lin;
    private ChoosePublicAdapter mAdapter;
    private ConstraintLayout choose_publish_bg;
private void initView (){
    mRecyclerView=findViewById(R.id.mRecyclerView);
    xuanze_fanhui_imag_lin=findViewById(R.id.xuanze_fanhui_imag_lin);
    choose_publish_bg=findViewById(R.id.choose_publish_bg);


      xuanze_fanhui_imag_lin.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    });
    // The activity itself receives item taps through onItemClick, registered just below.
    mAdapter = new ChoosePublicAdapter(this);
            LinearLayoutManager manager = new LinearLayoutManager(this);

    mRecyclerView.setAdapter(mAdapter);

    mAdapter.setOnItemClickListener(this);
    //设置布局管理器
    mRecyclerView.setLayoutManager(manager);
    // The screen's content arrives only through onSuccess; an IO error shows the network-error
    // toast and closes the activity.
    JYMHttpService.webcastapi_getwaitwebcastteacher(new OkHttpUtils.HttpCallBack() {
        @Override
        public void onSuccess(Request request, String result) {
            Log.d(TAG, "onSuccess: "+result);
            final HttpResultCommBean ret = HttpResultCommBean.objectFromData(result);
            // A reply that cannot be parsed is treated like a network failure: toast, then the
            // screen closes.
            if (ret == null) {
                ToastHelper.showToast(ChoosePublishClassActivity.this, getString(R.string.net_error), Toast.LENGTH_LONG);
                finish();
            } else {
                // Code 1001 leads to the login screen and closes this one; every other code,
                // including non-zero ones, goes on to be parsed as a SerchBean list.
                if (ret.getCode() == 1001) {
                    Intent intent = new Intent(ChoosePublishClassActivity.this, StartLogin.class);
                    startActivity(intent);
                    finish();
                } else {
                    // The same reply text is parsed a second time, now into SerchBean, whose
                    // result list feeds the adapter.
                    SerchBean serchBean = new Gson().fromJson(result, SerchBean.class);
                    if(serchBean.getResult().size()!=0){
                        mListData = serchBean.getResult();
                        mAdapter.setData(mListData);
                    }else {
                        // With an empty result the RecyclerView is hidden and choose_publish_bg is
                        // shown in its place.
                        mRecyclerView.setVisibility(View.GONE);
                        choose_publish_bg.setVisibility(View.VISIBLE);
                    }

                }
            }

        }

        @Override
        public void onError(Request request, IOException e) {
            ToastHelper.showToast(ChoosePublishClassActivity.this, getString(R.string.net_error), Toast.LENGTH_LONG);
            finish();
        }
    });

}

    @Override
    public void onItemClick(View view, int position) {
        // Repeated taps on the same view id within ClickUtils' window are dropped, so one tap
        // opens one room.
        if(ClickUtils.isFastDoubleClick(view.getId())){
            return;
        }
        // Positions past the end of mListData are ignored instead of indexing out of range.
        if (mListData.size()>position){
            SerchBean.ResultBean bean = mListData.get(position);
            bean.getId();
            // The id is turned into a string by concatenation with "", and the screen closes after
            // the jump, so going back skips it.
            LiveRoomActivity.JumpToLiveRoom(this,""+bean.getId(),bean.getTitle(),false);
            finish();
        }
    }
}
