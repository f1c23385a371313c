/*
 * A LinearLayout that inflates a heading and a vertical RecyclerView of search results. getData
 * fills the heading and the list, and a tapped row opens ClassDetailsActivity. The layout is its
 * adapter's click listener. onItemClick looks up the row in serchdata and starts the activity from
 * the Activity stored by getData, so getData must run before any row can be tapped.
 */
package com.velrenix.app.flow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velrenix.app.ClassDetailsActivity;
import com.velrenix.app.R;
import com.velrenix.app.bean.SerchBean;

import java.util.ArrayList;
import java.util.List;

public class SearchResultLayout extends LinearLayout implements SearchResultAdapter.OnItemClickListener {


    private LayoutInflater mInflater;
    private TextView titleText;
    private RecyclerView recyclerView;
    private SearchResultAdapter recyAdapter = null;

    private List<SerchBean.ResultBean> serchdata = new ArrayList<>();

    private String query;
    private Activity activity;

    public SearchResultLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        mInflater = LayoutInflater.from(context);
        // Inflates search_result straight into this layout, which is why the findViewById calls
        // below find its views.
        mInflater.inflate(R.layout.search_result, this);

        titleText = findViewById(R.id.result_title_view);
        recyclerView = findViewById(R.id.result_list);

        LinearLayoutManager mLayoutManager=new LinearLayoutManager(context,LinearLayoutManager.VERTICAL,false);

        recyAdapter = new SearchResultAdapter(context);
        recyAdapter.setOnItemClickListener(this);

        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(recyAdapter);


    }

    public void getData(List<SerchBean.ResultBean> dataList, String queryStr, Activity activity) {
        query = queryStr;
        this.activity = activity;
        // Holds the same list reference the adapter binds, so click positions index the rows
        // shown.
        serchdata = dataList;
        // For query "java" with 3 results the heading reads "java(3)"; a null dataList throws
        // here.
        titleText.setText(queryStr + "(" + dataList.size() + ")");
        recyAdapter.setData(dataList);
    }

    @Override
    public void onItemClick(View view, int position) {
        // Uses the Activity from the last getData call to build and start the intent.
        Intent intent = new Intent(activity, ClassDetailsActivity.class);
        // The id travels as a String extra, in ASCII digits whatever the device language.
        intent.putExtra("webcast_id","" + serchdata.get(position).getId());
        activity.startActivity(intent);
    }
}
