/*
 * Binds a list of recipient beans to the rows of an AdapterView. Each row is inflated from
 * teacher_list_item only when no recycled row is offered, then filled with the bean's avatar,
 * loaded by Glide, and its nickname.
 */
package com.velrenix.app.reward;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.velrenix.app.R;

import java.util.List;

/**
 * The gift recipients (the anchor) shown with avatar and nickname in the gift sheet.
 */
public class TeacherListAdapter extends BaseAdapter {

	/**
	 * Kept by reference, not copied, so later changes to the caller's list show only after the
	 * adapter is told to refresh.
	 */
	private List<TeacherResult.ResultBean> list;
	private Context context;

	public TeacherListAdapter(Context context, List<TeacherResult.ResultBean> list) {
		this.context = context;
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
		// The position doubles as the id, so ids do not stay with a bean when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// attachToRoot is false because the AdapterView adds the returned row itself.
			convertView = LayoutInflater.from(context).inflate(R.layout.teacher_list_item, parent, false);
		}
		TeacherResult.ResultBean bean = list.get(position);
		// Glide replaces any earlier load on a reused ImageView, so a recycled row does not end up
		// with the previous bean's avatar.
		Glide.with(context).load(bean.getHeadimgurl()).into((ImageView) convertView.findViewById(R.id.teacher_item_avatar));
		((TextView) convertView.findViewById(R.id.teacher_item_name)).setText(bean.getNickname());
		return convertView;
	}
}
