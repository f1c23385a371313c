/*
 * Grid adapter that shows items of a home-list response. The constructor points hotdata at one
 * entry's data list, and every count, bind and click reads from hotdata. getView inflates the row
 * layout only when no recycled view is given and caches the child views in the inner ViewHolder
 * through the view's tag. It then fills the title, the expected start time, the cover image and a
 * price label chosen by charge type. Tapping a row opens ClassDetailsActivity for that item.
 */
package com.velrenix.app.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.velrenix.app.ClassDetailsActivity;
import com.velrenix.app.R;
import com.velrenix.app.bean.ShouYeBean;
import com.velrenix.app.imageloader.GlideImageLoader;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

class NoGridviewadapter extends BaseAdapter {

  /**
   * Serves both as the inflater context and as the starter of the details activity.
   */
  FragmentActivity activity;
  List<ShouYeBean.ResultBean> arrayList;
  /**
   * Starts as an empty list, so getCount returns 0 when arrayList has no entries.
   */
  List<ShouYeBean.ResultBean.AllBean> hotdata = new ArrayList<>();

  public NoGridviewadapter(FragmentActivity activity, List<ShouYeBean.ResultBean> arrayList) {
    this.activity = activity;
    this.arrayList = arrayList;
    getData();

  }

  private void getData() {
    // Each pass overwrites hotdata, so only the last entry's getData() list is kept. An empty
    // arrayList leaves hotdata empty.
    for (int i = 0; i < arrayList.size(); i++) {
      hotdata = arrayList.get(i).getData();
    }
  }

  @Override public int getCount() {
    // The row count comes from hotdata, not from the number of result entries.
    return hotdata.size();
  }

  @Override public Object getItem(int position) {
    return null;
  }

  @Override public long getItemId(int position) {
    return position;
  }

  // 创建View方法
  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    ViewHolder holder;
    // A null convertView means no recycled row is available, so the layout is inflated and its
    // views are looked up once. Otherwise the cached holder is read back from the tag.
    if (convertView == null) {
      // 找到item图局文件
      convertView = LayoutInflater.from(activity).inflate(R.layout.faxian_recview_gridview_item, parent, false);
      //使用ViewHolder加快加载
      holder = new ViewHolder();

      holder.image = convertView.findViewById(R.id.faxian_recview_item_image);
      holder.faxian_recview_item_title = convertView.findViewById(R.id.faxian_recview_item_title);
      holder.faxian_recview_item_title1 = convertView.findViewById(R.id.faxian_recview_item_title1);
      holder.faxian_recview_item_title2 = convertView.findViewById(R.id.faxian_recview_item_title2);
      holder.faxian_recview_item_title3 = convertView.findViewById(R.id.faxian_recview_item_title3);
      holder.faxian_recview_item_title4 = convertView.findViewById(R.id.faxian_recview_item_title4);

      // Storing the holder as the tag lets a recycled view skip the findViewById calls on later
      // binds.
      convertView.setTag(holder);
    } else {
      //取出holder
      holder = (ViewHolder) convertView.getTag();
    }

    // 每次绑定时设置点击事件，使复用的View打开当前位置的条目
    convertView.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        Intent intent = new Intent(activity, ClassDetailsActivity.class);
        // The id is passed as an ASCII decimal string under the key webcast_id.
        intent.putExtra("webcast_id", "" + hotdata.get(position).getId());
        activity.startActivity(intent);
      }
    });

    int charge_type = hotdata.get(position).getCharge_type();
    // Only charge types 1, 2 and 3 set the price label. For any other value, a recycled row keeps
    // the text and colour from its earlier item. Types 1 and 3 hide title3, and type 2 shows it
    // again.
    switch (charge_type) {
    case 1:
      holder.faxian_recview_item_title4.setText(R.string.zhibo_mianfei);
      holder.faxian_recview_item_title3.setVisibility(View.GONE);
      holder.faxian_recview_item_title4.setTextColor(activity.getResources().getColor(R.color.zhibo_mianfei));
      break;
    case 2:
      // The price string is shown exactly as it arrives, with no number formatting.
      holder.faxian_recview_item_title4.setText(hotdata.get(position).getCharge_price());
      holder.faxian_recview_item_title3.setVisibility(View.VISIBLE);
      holder.faxian_recview_item_title4.setTextColor(activity.getResources().getColor(R.color.zhibo_fufei));
      break;
    case 3:
      holder.faxian_recview_item_title4.setText(R.string.zhibo_jiami);
      holder.faxian_recview_item_title3.setVisibility(View.GONE);
      holder.faxian_recview_item_title4.setTextColor(activity.getResources().getColor(R.color.zhibo_jiami));
      break;

    }

    // The title and start time are set on every bind, so a recycled row always shows the current
    // item's text.
    holder.faxian_recview_item_title.setText(hotdata.get(position).getTitle());
    holder.faxian_recview_item_title1.setText(hotdata.get(position).getExpected_started_at());

    // A new loader is created on each bind, and the cover URL is passed to it together with the
    // rounded image view.
    new GlideImageLoader().displayImage(activity, hotdata.get(position).getCover(), holder.image);

    return convertView;
  }

  // ViewHolder用于复用控件，避免重复加载
  class ViewHolder {

    /**
     * Filled once per inflated view and then reused for every later bind of that view.
     */
    RoundedImageView image;
    TextView faxian_recview_item_title;
    TextView faxian_recview_item_title1;
    ImageView faxian_recview_item_title2;
    TextView faxian_recview_item_title3;
    TextView faxian_recview_item_title4;

  }
}
