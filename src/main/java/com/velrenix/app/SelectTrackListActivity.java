/*
 * Lets the user choose tracks across three ViewPager2 pages. All choices live in one SparseArray
 * owned by the activity, keyed by track ID and exposed through getSelectResArr. A previous
 * selection arrives as a JSON array in the "selectData" extra and is saved the same way when the
 * activity is recreated. Leaving through the return row or the back button posts the selection as
 * an EventBus event and finishes the activity.
 */
package com.velrenix.app;

import android.content.Context;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.google.gson.Gson;
import com.velrenix.app.bean.SoundTrainingBean;
import com.velrenix.app.data.EventBusSelect;
import com.velrenix.app.fragment.SelectedListFragment;
import com.velrenix.app.fragment.SoundListFragment;
import com.velrenix.app.fragment.SoundTrainingFragment;
import com.velrenix.app.utils.LogUtil;
import com.velrenix.app.view.BadgeView;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class SelectTrackListActivity extends AutoSizeAppCompatActivity implements View.OnClickListener{
    private RelativeLayout rlReturn;
    private Context mContext;

    private TabLayout tabLayout;
    private ViewPager2 viewPager;

    /**
     * Keying by track ID means choosing the same track twice keeps a single entry. Its size drives
     * the badge count, and its values feed both the saved JSON and the posted event.
     */
    private SparseArray<SoundTrainingBean.ResultBean> selectResArr = new SparseArray<>();
    public SparseArray<SoundTrainingBean.ResultBean> getSelectResArr() {
        return selectResArr;
    }
    /**
     * Holds only the selection under one key as the event payload; it stores the live SparseArray
     * itself, not a copy.
     */
    private Map<String,SparseArray<SoundTrainingBean.ResultBean>> selectMap = new HashMap<>();

    TextView tabTv;
    BadgeView badgeView;
    /**
     * These references are set both in createFragment and in onAttachFragment, so the page-change
     * callback can reach pages that were built fresh as well as pages that were restored.
     */
    SoundTrainingFragment soundTrainingFragment;
    SoundListFragment soundListFragment;
    SelectedListFragment selectedListFragment;
    private SoundTrainingFragment mSoundTrainingFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_track_list);
        mContext = this;
        // A recreated screen starts from the selection it had, not the one it was opened with.
        if (savedInstanceState != null)
            getIntent().putExtra("selectData", savedInstanceState.getString("selectData"));
        initView();
        initData();
        initListener();

    }

    /**
     * Pages that the fragment manager restores after a recreation never pass through
     * createFragment, so their references are taken here as they attach.
     */
    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        if (fragment instanceof SoundTrainingFragment)
            soundTrainingFragment = (SoundTrainingFragment) fragment;
        else if (fragment instanceof SoundListFragment)
            soundListFragment = (SoundListFragment) fragment;
        else if (fragment instanceof SelectedListFragment)
            selectedListFragment = (SelectedListFragment) fragment;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Values are copied out in key order into a plain array, which Gson writes as JSON and
        // initData reads back with the same element type.
        SoundTrainingBean.ResultBean[] selectArr = new SoundTrainingBean.ResultBean[selectResArr.size()];
        for (int i = 0; i < selectArr.length; i++) {
            selectArr[i] = selectResArr.valueAt(i);
        }
        outState.putString("selectData", new Gson().toJson(selectArr));
    }

    private void initView() {
        rlReturn = findViewById(R.id.ac_select_track_list_return_rl);
        viewPager = findViewById(R.id.view_pager_msg);
        tabLayout = findViewById(R.id.tab_layout_msg);
    }

    private void initData() {
        // 获取先前选中的
        String selectData = getIntent().getStringExtra("selectData");
        // A blank or absent value leaves the selection empty. If the array holds the same ID
        // twice, the last entry wins.
        if (selectData != null && !selectData.trim().equals("")) {
            LogUtil.e("__my__",  ">>>>>" + selectData);
            SoundTrainingBean.ResultBean[] selectArr = new Gson().fromJson(selectData, SoundTrainingBean.ResultBean[].class);
            for (int i = 0; i < selectArr.length; i++) {
                selectResArr.put(selectArr[i].getId(), selectArr[i]);
            }
        }

        // 配置ViewPager2
        viewPager.setAdapter(new FragmentStateAdapter(this) {

            private int count = 3;

            @Override
            public Fragment createFragment(int position) {
                switch (position){
                    case  0:
                        soundTrainingFragment = new SoundTrainingFragment();
                        return soundTrainingFragment;
                    case 1:
                        soundListFragment = new SoundListFragment();
                        return soundListFragment;
                    case 2:
                        selectedListFragment = new SelectedListFragment();
                        return selectedListFragment;
                    default:
                        soundTrainingFragment = new SoundTrainingFragment();
                        return soundTrainingFragment;
                }
            }

            @Override
            public int getItemCount() {
                return count;
            }
        });

        // 配置Tab
        String[] tabs= {"练声曲","歌曲伴奏","已选"};
        // Only the third tab gets a custom view with a badge. tabTv and badgeView point at that
        // tab's views, and refreshCountNumber sets the badge at once from any restored selection.
        TabLayoutMediator mediator = new TabLayoutMediator(tabLayout, viewPager,(tab,position) ->{
            LogUtil.e("tab", "--attach , pos=" + position +" , " + viewPager.getCurrentItem());
            if (position==2) {
                View view = LayoutInflater.from(mContext).inflate(R.layout.tab_item_badge, null);
                tabTv = view.findViewById(R.id.textview);
                tabTv.setText(tabs[position]);
                View targetView = view.findViewById(R.id.badgeview_target);
                badgeView = new BadgeView(mContext);
                badgeView.setTargetView(targetView);
                badgeView.setBadgeMargin(0, 10, 10, 0);
                badgeView.setTextSize(14f);
                badgeView.setText("0");
                refreshCountNumber();
                tab.setCustomView(view);
            } else {
                tab.setText(tabs[position]);
            }
        });
        mediator.attach();
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // Each page switch recolours the third tab's label, highlighting it only when that
                // tab is selected. It also asks the page now shown to refresh, so it reflects
                // choices made on the other pages.
                switch (position){
                    case 0:
                        if (tabTv != null) {
                            tabTv.setTextColor(mContext.getResources().getColor(R.color.frag_search_hint_height));
                        }

                        if (soundTrainingFragment != null){
                            soundTrainingFragment.refreshList();
                        }
                        break;
                    case 1:
                        if (tabTv != null) {
                            tabTv.setTextColor(mContext.getResources().getColor(R.color.frag_search_hint_height));
                        }

                        if (soundListFragment != null){
                            soundListFragment.refreshList();
                        }
                        break;
                    case 2:
                        if (tabTv != null) {
                            tabTv.setTextColor(mContext.getResources().getColor(R.color.banner_indicator_select_color));
                        }
                        if (selectedListFragment != null){
                            selectedListFragment.initData();
                        }
                        break;
                }
            }
        });
    }

    private void initListener() {
        rlReturn.setOnClickListener(this);
    }

    /**
     * Does nothing until the badge tab exists; after that it shows the selection size, for example
     * "2" for two chosen tracks.
     */
    public void refreshCountNumber() {
        if (badgeView != null){
            badgeView.setText(selectResArr.size()+"");
        }
    }
    /**
     * Joins the selected IDs in key order with commas and no trailing comma, so IDs 5 and 9 give
     * "5,9"; an empty selection gives an empty string.
     */
    private String getUploadListId() {
        int n = selectResArr.size();
        StringBuffer idList = new StringBuffer("");
        if (n > 0) {
            for (int i = 0; i < n; i++) {
                idList.append(selectResArr.valueAt(i).getId());
                if (i != n - 1) {
                    idList.append(",");
                }
            }
        }
        return idList.toString();
    }

    /**
     * The system back button or gesture leaves the way the return row does, posting the selection.
     */
    @Override
    public void onBackPressed() {
        onClick(rlReturn);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ac_select_track_list_return_rl:
                getUploadListId();
                // The event carries the live selection under the courseware_ids key, and it is
                // posted before finish closes this screen.
                selectMap.put("courseware_ids",selectResArr);
                EventBus.getDefault().post(new EventBusSelect(selectMap));
                finish();
                break;
        }
    }
}
