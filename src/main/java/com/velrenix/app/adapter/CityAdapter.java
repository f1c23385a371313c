/*
 * Flattens a list of letter groups, each holding city names, into one scrolling list where every
 * group gives a header row followed by one row per city. getItemCount, getItemViewType,
 * onBindViewHolder and getPosition each walk the groups in the same order to map a flat position
 * to a header or a city, so they must agree on that layout. Tapping a city hands its name back to
 * the hosting CityListActivity as the result and closes it. The host is also used to reach its
 * RecyclerView's context when rows are inflated.
 */
package com.velrenix.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velrenix.app.R;
import com.velrenix.app.activity.CityListActivity;
import com.velrenix.app.bean.SchoolCityListBean;

import java.util.ArrayList;
import java.util.List;

public class CityAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The constructor copies the given groups into this list, while changeData replaces it with
     * the caller's own list object.
     */
    private List<SchoolCityListBean.ResultBean> mListBeans = new ArrayList<>();
    /**
     * View types shared by getItemViewType and onCreateViewHolder: headers are 0 and cities are 1.
     */
    private final int CITY_LETTER = 0, CITY_NAME = 1;
    private Context mContext;

    public CityAdapter(CityListActivity context, List<SchoolCityListBean.ResultBean> data) {
        this.mContext = context;
        mListBeans.clear();
        mListBeans.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == CITY_LETTER) {
            // Inflating this way requires mContext to be a CityListActivity, which the
            // constructor's parameter type ensures.
            View view = LayoutInflater.from(((CityListActivity) mContext).mRecyclerView.getContext()).inflate(R.layout.item_city_letter, parent, false);
            return new LetterViewHolder(view);
        } else {
            View view = LayoutInflater.from(((CityListActivity) mContext).mRecyclerView.getContext()).inflate(R.layout.item_city_name, parent, false);
            return new CityNameViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // temp is incremented before each comparison, so the first header takes position 0 and its
        // cities the next positions; with group A holding 2 cities and B holding 1, position 3 is
        // B's header and position 4 is B's only city.
        int temp = -1;
        for (int i = 0; i < mListBeans.size(); i++) {
            if (position == ++temp) {
                Log.i("TAG", "onBindViewHolder: Letter: pos = " + position);
                ((LetterViewHolder) holder).mTvLetter.setText(mListBeans.get(i).getLetter());
            } else {
                List<String> cities = mListBeans.get(i).getCity();
                for (int j = 0; j < cities.size(); j++) {
                    if (position == ++temp) {
                        Log.i("TAG", "onBindViewHolder: City: pos = " + position);
                        final String city = cities.get(j);
                        ((CityNameViewHolder) holder).mTvCity.setText(city);
                        ((CityNameViewHolder) holder).mTvCity.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent=new Intent();
                                // Reads the name from the tapped view rather than from city,
                                // returns it under "result" with result code 0, and then finishes
                                // the host.
                                intent.putExtra("result",((TextView) v).getText().toString());
                                ((CityListActivity) mContext).setResult(0, intent);
                                ((CityListActivity) mContext).finish();
                            }
                        });
                    }
                }
            }
        }
    }

    public void changeData(List<SchoolCityListBean.ResultBean> result) {
        this.mListBeans = result;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null list, which only changeData(null) can set, counts as empty.
        if (mListBeans == null) return 0;
        // One header per group plus every group's cities: groups of 2 and 3 cities give 2 + 5 = 7
        // rows.
        int itemCount = mListBeans.size();
        for (int i = 0; i < mListBeans.size(); i++) {
            itemCount += mListBeans.get(i).getCity().size();
        }
        return itemCount;
    }

    @Override
    public int getItemViewType(int position) {
        int temp = 0;
        List<String> itemList;
        for (int i = 0; i < mListBeans.size(); i++) {
            if (position == temp) {
                return CITY_LETTER;
            }
            temp++;
            itemList = mListBeans.get(i).getCity();
            for (int j = 0; j < itemList.size(); j++) {
                if (position == temp) {
                    return CITY_NAME;
                }
                temp++;
            }
        }
        // Reached only for a position past the last row; the default view type is 0, the header
        // type.
        return super.getItemViewType(position);
    }

    /**
     * Returns the flat position of the header whose letter equals the argument, or -1 if no group
     * matches. With A holding 2 cities and B holding 3, the loop stops at 0 for A, passes A's two
     * cities to reach 2, then steps to 3 for B.
     */
    public int getPosition(String letter) {
        int position = -1;
        List<String> itemList;
        for (int i = 0; i < mListBeans.size(); i++) {
            position++;
            if (mListBeans.get(i).getLetter().equals(letter)) {
                return position;
            }
            itemList = mListBeans.get(i).getCity();
            for (int j = 0; j < itemList.size(); j++) {
                position++;
            }
        }
        return -1;
    }

    /**
     * *  设置字母
     */
    public static class LetterViewHolder extends RecyclerView.ViewHolder {
        TextView mTvLetter;

        public LetterViewHolder(View itemView) {
            super(itemView);
            mTvLetter = itemView.findViewById(R.id.tv_city_letter);
        }
    }

    /**
     * 设置城市
     */
    public static class CityNameViewHolder extends RecyclerView.ViewHolder {
        TextView mTvCity;

        public CityNameViewHolder(View itemView) {
            super(itemView);
            mTvCity = itemView.findViewById(R.id.tv_city_name);
        }
    }
}
