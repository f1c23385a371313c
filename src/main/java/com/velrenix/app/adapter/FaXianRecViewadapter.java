/*
 * Builds a page from a list of modules with one row per module, where the module type picks the
 * row: 1 is a banner carousel, 2 a titled two-column grid of sessions, 3 a search bar. The
 * constructor merges the items of every type 1 module into one banner list, so each banner row
 * shows all of them. Binding wires each row to a screen: the search bar opens SerchActivity,
 * banner taps open a class detail screen or a browser page by the item's goto type, and grid taps
 * open a class detail screen for the session's id. Banner and grid adapters are built anew on each
 * bind.
 */
package com.velrenix.app.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velrenix.app.ClassDetailsActivity;
import com.velrenix.app.R;
import com.velrenix.app.activity.BrowserActivity;
import com.velrenix.app.activity.SerchActivity;
import com.velrenix.app.bean.ShouYeBean;
import com.velrenix.app.utils.GridSpacingItemDecoration;
import com.youth.banner.Banner;
import com.youth.banner.config.IndicatorConfig;
import com.youth.banner.indicator.RectangleIndicator;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.util.BannerUtils;

import java.util.ArrayList;
import java.util.List;

public class FaXianRecViewadapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private FragmentActivity activity;
    private List<ShouYeBean.ResultBean> arrayList;
    private final int BANNER_IMAGE = 0;
    private final int HOT_LIVE = 1;
    private final int SERCH = 2;
    /**
     * After getOtherData, the data of the last module in the list, or null if the list is empty.
     */
    List<ShouYeBean.ResultBean.AllBean> hotdata;
    /**
     * Items of all type 1 modules, concatenated in list order; the banner and its click handler
     * both index this list.
     */
    private List<ShouYeBean.ResultBean.AllBean> imagesdata = new ArrayList<>();
    /**
     * Type 2 modules, in list order.
     */
    List<ShouYeBean.ResultBean> newarrayList = new ArrayList<>();


    public FaXianRecViewadapter(FragmentActivity activity, List<ShouYeBean.ResultBean> arrayList) {
        this.arrayList = arrayList;
        this.activity = activity;
        // Runs once, so the derived lists reflect arrayList only as it was at construction.
        getOtherData();
    }

    private void getOtherData() {
        // Each pass overwrites hotdata, leaving the last module's data.
        for (int i = 0; i < arrayList.size(); i++) {
                hotdata = arrayList.get(i).getData();

        }
        for (int i = 0; i < arrayList.size(); i++) {
            // A type 1 module with 3 items, a type 2 module and another type 1 module with 2 items
            // yield 5 banner items and 1 collected module.
            if (arrayList.get(i).getType() == 1) {
                for (int k = 0; k < arrayList.get(i).getData().size(); k++) {
                    imagesdata.add(arrayList.get(i).getData().get(k));
                }
            } else if (arrayList.get(i).getType() == 2) {
                newarrayList.add(arrayList.get(i));
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Each case must match a value from getItemViewType. Any other view type gets an empty
        // row, which no bind branch fills.
        switch (viewType) {
            case BANNER_IMAGE://banner轮播图
                View bannerView = LayoutInflater.from(activity).inflate(R.layout.faxian_recview_serch_item2, parent, false);
                return new MyViewHolder2(bannerView);
            case HOT_LIVE://热门直播
                View hotLiveView = LayoutInflater.from(activity).inflate(R.layout.faxian_recview_serch_item3, parent, false);
                return new MyViewHolder3(hotLiveView);
            case SERCH://搜索条
                View searchBarView = LayoutInflater.from(activity).inflate(R.layout.faxian_recview_serch_item1, parent, false);
                return new MyViewHolder1(searchBarView);

        }
        return new RecyclerView.ViewHolder(new View(activity)) {};
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof MyViewHolder1) {
            ((MyViewHolder1) holder).faxian_serch_linear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The search row only navigates; it shows no data from its module.
                    Intent intent = new Intent(activity, SerchActivity.class);
                    activity.startActivity(intent);
                }
            });
        } else if (holder instanceof MyViewHolder2) {
            // Each bind gets a new banner adapter over the merged items; the chain below allows
            // swipes, loops automatically and shows neighbouring pages beside the current one.
            ImageAdapter adapter = new ImageAdapter(activity, imagesdata);
            ((MyViewHolder2) holder).faxian_banner.setAdapter(adapter);
            ((MyViewHolder2) holder).faxian_banner.setUserInputEnabled(true)
                    .setIndicator(new RectangleIndicator(activity))
                    .setIndicatorSelectedColorRes(R.color.banner_indicator_select_color)
                    .setIndicatorNormalColorRes(R.color.banner_indicator_normal_color)
                    .setIndicatorGravity(IndicatorConfig.Direction.CENTER)
                    .setIndicatorSpace(BannerUtils.dp2px(12))
                    .setIndicatorMargins(new IndicatorConfig.Margins(BannerUtils.dp2px(10)))
                    .setIndicatorWidth(40, 40)
                    .setIndicatorHeight(10)
                    .setIndicatorRadius(5)
                    .isAutoLoop(true)
                    .setBannerGalleryEffect(25,15,1f)
                    .setOnBannerListener(new OnBannerListener() {
                        @Override
                        public void OnBannerClick(Object data, int position) {
                            // position indexes imagesdata; goto type "1" passes goto_value as
                            // webcast_id to the class detail screen, "2" passes it as PAGE_URL to
                            // the browser, and any other type does nothing. String.format("%s",
                            // ...) gives the value's string form, "null" for null.
                            if (imagesdata.get(position).getGoto_type().equals("1")) {
                                Intent intent = new Intent(activity, ClassDetailsActivity.class);
                                intent.putExtra("webcast_id", String.format("%s", imagesdata.get(position).getGoto_value()));
                                activity.startActivity(intent);
                            } else if (imagesdata.get(position).getGoto_type().equals("2")) {
                                Intent intent = new Intent(activity, BrowserActivity.class);
                                intent.putExtra("PAGE_URL", String.format("%s", imagesdata.get(position).getGoto_value()));
                                activity.startActivity(intent);
                            }
                        }
                    })
                    .start();
        } else if (holder instanceof MyViewHolder3) {
            ((MyViewHolder3) holder).faxian_recview_title0.setText(arrayList.get(position).getModule_title());
            ((MyViewHolder3) holder).faxian_recview_title1.setText(arrayList.get(position).getModule_describe());
            ((MyViewHolder3) holder).faxian_recview_rec.setLayoutManager(new GridLayoutManager(activity, 2));
            // The grid is filled from the data of the module at this position.
            final List<ShouYeBean.ResultBean.AllBean> griddata = arrayList.get(position).getData();
            // A new grid adapter is created on every bind of this row.
            FXRecrecadapter recAdapter=new FXRecrecadapter(activity,griddata);
            ((MyViewHolder3) holder).faxian_recview_rec.setAdapter(recAdapter);
            recAdapter.setOnItemClickListener(new FXRecrecadapter.onItemClickListener() {
                    @Override
                    public void onItemClick(View view,int position) {
                        Intent intent = new Intent(activity, ClassDetailsActivity.class);
                        // position is the grid's index into griddata, the same list the grid
                        // adapter binds from.
                        intent.putExtra("webcast_id",  "" + griddata.get(position).getId());
                        activity.startActivity(intent);
                    }
                });
        }
    }

    @Override
    public int getItemCount() {
        // Every module takes one row, whatever its type.
        return arrayList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Maps module types 1, 2 and 3 to view types 0, 1 and 2; any other type is returned
        // unchanged, so a type 4 module gets view type 4.
        if (arrayList.get(position).getType() == 1) {
            return BANNER_IMAGE;
        } else if (arrayList.get(position).getType() == 2) {
            return HOT_LIVE;
        } else if (arrayList.get(position).getType() == 3) {
            return SERCH;
        } else
            return arrayList.get(position).getType();
    }

    public static class MyViewHolder1 extends RecyclerView.ViewHolder {
        LinearLayout faxian_serch_linear;

        public MyViewHolder1(@NonNull View itemView) {
            super(itemView);
            faxian_serch_linear = itemView.findViewById(R.id.faxian_serch_linear);
        }
    }

    public static class MyViewHolder2 extends RecyclerView.ViewHolder {
        Banner faxian_banner;

        public MyViewHolder2(@NonNull View itemView) {
            super(itemView);
            faxian_banner = itemView.findViewById(R.id.faxian_banner);
        }
    }

    public static class MyViewHolder3 extends RecyclerView.ViewHolder {
        TextView faxian_recview_title0, faxian_recview_title1;
        RecyclerView faxian_recview_rec;

        public MyViewHolder3(@NonNull View itemView) {
            super(itemView);
            faxian_recview_title0 = itemView.findViewById(R.id.faxian_recview_title0);
            faxian_recview_title1 = itemView.findViewById(R.id.faxian_recview_title1);
            faxian_recview_rec = itemView.findViewById(R.id.faxian_recview_rec);
            // Added once per holder: a rebind of a recycled row keeps this one decoration.
            faxian_recview_rec.addItemDecoration(new GridSpacingItemDecoration(itemView.getContext()));
        }
    }

}
