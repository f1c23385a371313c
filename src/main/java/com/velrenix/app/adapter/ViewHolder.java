/*
 * Wraps one inflated row. Each get call inflates layoutId into a new view and stores the holder as
 * that view's tag. getView looks up child views by id, and getConvertView returns the row for the
 * adapter to show.
 */
package com.velrenix.app.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

@SuppressWarnings({ "rawtypes" })
public class ViewHolder {
	private SparseArray<View> mViews;
	private int mPosition;
	private View mConvertView;

	public ViewHolder(Context context, ViewGroup parent, int layoutId,
					  int position) {
		this.mPosition = position;
		this.mViews = new SparseArray<View>();
		// Passing parent with false gives the row the parent's layout params without attaching it,
		// because the list view adds the row itself.
		mConvertView = LayoutInflater.from(context).inflate(layoutId, parent,
				false);
		mConvertView.setTag(this);
	}

	public static ViewHolder get(Context context, View convertView,
								 ViewGroup parent, int layoutId, int position) {
		return new ViewHolder(context, parent, layoutId, position);
	}

	public  <T extends View> T getView(int viewId) {
		return mConvertView.findViewById(viewId);
	}

	public View getConvertView() {
		return mConvertView;
	}

}
