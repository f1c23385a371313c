/*
 * Rebuilds all its children from a TagAdapter each time the adapter reports a change. It wires
 * each tag view to pass its tap and position to the listener. The boolean the listener returns is
 * ignored.
 */
package com.velrenix.app.flow;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * FlowLayout whose children are the views of a TagAdapter; a tap on a tag is reported with its
 * position.
 */
public class TagFlowLayout extends FlowLayout implements TagAdapter.OnDataChangedListener {

    public interface OnTagClickListener {
        boolean onTagClick(View view, int position, FlowLayout parent);
    }

    private TagAdapter mTagAdapter;
    private OnTagClickListener mOnTagClickListener;

    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        mOnTagClickListener = listener;
    }

    /**
     * Registers for change callbacks and builds the tags at once; a null adapter throws here.
     */
    public void setAdapter(TagAdapter adapter) {
        mTagAdapter = adapter;
        mTagAdapter.setOnDataChangedListener(this);
        onChanged();
    }

    @Override
    public void onChanged() {
        removeAllViews();
        for (int i = 0; i < mTagAdapter.getCount(); i++) {
            // Each click closure captures its own position, and the listener field is read at
            // click time, so setting it after setAdapter still works.
            final int position = i;
            final View tagView = mTagAdapter.getView(this, i, mTagAdapter.getItem(i));
            tagView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnTagClickListener != null) {
                        mOnTagClickListener.onTagClick(tagView, position, TagFlowLayout.this);
                    }
                }
            });
            addView(tagView);
        }
    }
}
