/*
 * Generic base adapter for list views. It holds a context, a list of items and one row layout id.
 * getView builds each row through ViewHolder.get and then passes the holder and the item to the
 * subclass's convert, which fills the row. fresh, load and loadOne replace or grow the list and
 * then call notifyDataSetChanged, so the attached view redraws from mDatas.
 */
package com.velrenix.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

@SuppressWarnings("rawtypes")
public abstract class MyAdapter<T> extends BaseAdapter {
    protected Context mContext;
    protected List<T> mDatas;
    protected LayoutInflater mInflater;
    protected int layoutId;

    public MyAdapter(Context mContext, List<T> mDatas, int layoutId) {
        super();
        try {
            this.mContext = mContext;
            mInflater = LayoutInflater.from(mContext);
            this.mDatas = mDatas;
            this.layoutId = layoutId;
        } catch (Exception e) {

        }
    }

    @Override
    public int getCount() {
        // A null list reports zero rows, so the view shows nothing instead of failing on size().
        if (mDatas != null) {
            return mDatas.size();
        } else {
            return 0;
        }

    }

    @Override
    public T getItem(int position) {
        // Reads mDatas directly, so callers must pass a position below getCount and a non-null
        // list.
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position, so an item's id changes when items before it are added
        // or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // ViewHolder.get inflates layoutId into a new row on each call, and convert then fills
        // that row.
        ViewHolder holder = ViewHolder.get(mContext, convertView, parent, layoutId, position);
        convert(holder, getItem(position));
        return holder.getConvertView();
    }

    /**
     * Subclasses bind one item into the holder's views, and getView calls this once per row it
     * builds.
     */
    public abstract void convert(ViewHolder holder, T t);


    public void fresh(List<T> list) {
        // This keeps the caller's list reference, so later load() and loadOne() calls add to that
        // same list object.
        this.mDatas = list;
        notifyDataSetChanged();
    }

    /**
     * Only signals a redraw, for when the caller has already changed the shared list in place.
     */
    public void fresh() {
        notifyDataSetChanged();
    }

    public void load(List<T> list) {
        // When mDatas is null the new items are dropped, but the view is still told to refresh.
        if (mDatas != null) {
            this.mDatas.addAll(list);
        }

        notifyDataSetChanged();

    }

    public void loadOne(T t) {
        if (mDatas != null) {
            this.mDatas.add(t);
        }
        notifyDataSetChanged();
    }


    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;

        // Adding 0.5 before the int cast rounds positive values to the nearest pixel: 10 dp at
        // density 2.75 gives 27.5 + 0.5 = 28.0, so 28 px.
        return (int) (dpValue * scale + 0.5f);
    }


}
