/*
 * Loads the discover page's list from the server and shows it in a vertical RecyclerView.
 * onCreateView finds the list view and starts initData, which calls
 * JYMHttpService.webcastapi_getindex. A reply is only used when the common wrapper parses to a
 * non-null bean with code 0. The same JSON is then parsed with Gson into ShouYeBean, its result
 * list is stored in arrayList, and init builds the adapter. An error reply is only logged.
 */
package com.velrenix.app.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.velrenix.app.R;
import com.velrenix.app.adapter.FaXianRecViewadapter;
import com.velrenix.app.bean.HttpResultCommBean;
import com.velrenix.app.bean.ShouYeBean;
import com.velrenix.app.services.JYMHttpService;
import com.velrenix.app.utils.OkHttpUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import okhttp3.Request;

/**
 * 发现的nav Fragment
 */
public class FaXianFragment extends KeyControlFragment {

    private RecyclerView faxian_recview;

    /**
     * Stays null until a successful reply; init hands this exact list to the adapter.
     */
    private List<ShouYeBean.ResultBean> arrayList = null;

    public FaXianFragment() {
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflate=inflater.inflate(R.layout.fragment_faxian,container,false);
        faxian_recview=inflate.findViewById(R.id.faxian_recview);
        // The request is sent from onCreateView, so every time the view is created a new request
        // goes out and a new adapter is built.
        initData();
        return inflate;
    }

    /**
     * Must run only after faxian_recview is found and arrayList is set, because the adapter is
     * built over whatever arrayList holds at that moment; each call replaces the previous adapter.
     */
    private void init(){
        LinearLayoutManager linearLayoutManager=new LinearLayoutManager(getActivity(),LinearLayoutManager.VERTICAL,false);
        faxian_recview.setLayoutManager(linearLayoutManager);
        FaXianRecViewadapter faXianRecViewadapter = new FaXianRecViewadapter(getActivity(),arrayList);
        faxian_recview.setAdapter(faXianRecViewadapter);
    }

    public void initData() {
        try {
            JYMHttpService.webcastapi_getindex(new OkHttpUtils.HttpCallBack() {
                @Override
                public void onError(Request request, IOException e) {
                    Log.d("FaXianFragmentEorr",request.toString());
                }
                @Override
                public void onSuccess(Request request, String json) {
                    Log.d("FaXianFragmentRequest",json);
                    // The JSON is parsed twice: first into the common wrapper to check the code,
                    // then whole into ShouYeBean. A null wrapper or a non-zero code leaves the
                    // list empty with no adapter set.
                    HttpResultCommBean resultBean = HttpResultCommBean.objectFromData(json);
                    if (resultBean != null && resultBean.getCode() == 0) {
                        ShouYeBean shouYeBean= new Gson().fromJson(json,ShouYeBean.class);
                        arrayList = shouYeBean.getResult();
                        init();
                    }
                }
            });
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }
}
