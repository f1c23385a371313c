/*
 * Feeds a grid of gift items to an AdapterView. Each row shows the gift's image, name and
 * yen-prefixed price, and only the row at the selected index gets the highlighted background. The
 * owner supplies the list and the selected index, then calls notifyDataSetChanged to redraw, as
 * GiftPopupWindow does.
 */
package com.velrenix.app.reward;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.velrenix.app.R;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

public class GiftListAdapter extends BaseAdapter {

	private List<GiftResult.ResultBean> list = null;
	private Context context;

	public GiftListAdapter(Context context, List<GiftResult.ResultBean> list) {
		this.context = context;
		this.list = list;
	}

	/**
	 * Only swaps the reference and does not refresh the view, so the caller must notify the
	 * adapter afterwards.
	 */
	public void setList(List<GiftResult.ResultBean> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * The value -1 matches no position, so no row is highlighted until setSelectPosition is
	 * called.
	 */
	private int selectPosition = -1;

	public void setSelectPosition(int position) {
		selectPosition = position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh holder is filled by findViewById on every call, whether the row is recycled or
		// newly inflated. The holder is never stored on the view.
		ViewHolder vHolder = new ViewHolder();
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.gift_item, null);
		}

		vHolder.holderRoot = convertView.findViewById(R.id.holder_root);
		vHolder.giftImg = convertView.findViewById(R.id.gift_img);
		vHolder.giftName = convertView.findViewById(R.id.gift_name);
		vHolder.giftPrice = convertView.findViewById(R.id.gift_price);

		Glide.with(this.context).load(this.list.get(position).getImg_url()).into(vHolder.giftImg);
		vHolder.giftName.setText(this.list.get(position).getName());
		vHolder.giftPrice.setText("￥" + this.list.get(position).getPrice());

		// Both branches set the background, so a recycled row does not keep the highlight from the
		// position it showed before.
		if (selectPosition == position) {
			vHolder.holderRoot.setBackgroundResource(R.drawable.live_gift_pop_item_click);
		} else {
			vHolder.holderRoot.setBackgroundResource(R.drawable.live_gift_pop_item_normal);
		}

		return convertView;
	}

	class ViewHolder {
		LinearLayout holderRoot;
		RoundedImageView giftImg;
		TextView giftName;
		TextView giftPrice;
	}
}
