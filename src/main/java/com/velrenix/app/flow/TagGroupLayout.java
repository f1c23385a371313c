/*
 * A titled group of tag views in a flow layout, backed by a list of strings that holds no
 * duplicates. Adding tags or tapping the delete icon changes the list and then posts message 1 to
 * a handler, which refreshes the adapter and shows the icon only while tags exist. Tapping a tag
 * submits its text to the bound SearchView. bindSearchView must be called before the delete icon
 * is tapped, since onClick uses mParent.
 */
package com.velrenix.app.flow;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;

import com.velrenix.app.CustomSearchView;
import com.velrenix.app.R;

import java.util.ArrayList;
import java.util.List;

public class TagGroupLayout extends LinearLayout implements View.OnClickListener, TagFlowLayout.OnTagClickListener {

    private ImageView delIcon;

    private TextView titleText;

    Boolean haveDelIcon = true;

    String groupTitle = "";

    private List<String> tagList;

    private TagFlowLayout tagFlowLayout;

    private LayoutInflater mInflater;

    private TextView tagView;

    private TagAdapter<String> listAdapter = null;

    private CustomSearchView mParent;

    private SearchView mSearchView;

    public TagGroupLayout(Context context, AttributeSet attr){
        super(context, attr);

        mInflater = LayoutInflater.from(context);
        mInflater.inflate(R.layout.tag_group, this);

        TypedArray typedArray = context.obtainStyledAttributes(attr, R.styleable.TagGroupLayout);

        // styleable index 1: whether the delete icon is shown
        haveDelIcon = typedArray.getBoolean(R.styleable.TagGroupLayout_haveDelIcon, true);

        // styleable index 0: group title
        groupTitle = typedArray.getString(R.styleable.TagGroupLayout_groupTitle);
        typedArray.recycle();

        titleText = findViewById(R.id.tag_title_view);
        delIcon   = findViewById(R.id.tag_del_icon);
        tagFlowLayout = findViewById(R.id.tag_flow_layout);

        // This sets only the starting state; the refresh posted below hides the icon again while
        // the list is empty.
        delIcon.setVisibility(haveDelIcon ? VISIBLE : INVISIBLE);

        if(haveDelIcon) {
            delIcon.setOnClickListener(this);
        }

        titleText.setText(groupTitle);

        tagList = new ArrayList<String>();

        // The adapter reads tagList directly, so changes to the list show only after
        // notifyDataChanged runs in the handler.
        listAdapter = new TagAdapter<String>(tagList) {
            @Override
            public View getView(FlowLayout parent, int position, String s) {

                // The view is inflated with attachToRoot false so that the flow layout adds it
                // itself; tagView keeps only the last view built.
                tagView = (TextView)mInflater.inflate(R.layout.tag_item, tagFlowLayout, false);
                tagView.setText(s);

                return tagView;
            }
        };

        tagFlowLayout.setAdapter(listAdapter);
        listHandler.sendEmptyMessage(1);

        tagFlowLayout.setOnTagClickListener(this);

    }

    public void bindSearchView(CustomSearchView parent, SearchView searchView){
        this.mParent = parent;
        this.mSearchView = searchView;
    }

    public void addItem(String tag){
        // Null, empty and duplicate tags are dropped; adding "a" twice keeps one entry and posts
        // one refresh.
        if(tag != null && !"".equals(tag)) {
            if (tagList.contains(tag) == false) {
                tagList.add(tag);
                listHandler.sendEmptyMessage(1);
            }
        }
    }

    /**
     * Unlike the single-tag version, this does not skip null or empty strings, and it posts a
     * refresh even when nothing was added.
     */
    public void addItem(List<String> tags){
        for (int i = 0;i < tags.size();i++){

            if (tagList.contains(tags.get(i)) == false){
                tagList.add(tags.get(i));
            }

        }
        listHandler.sendEmptyMessage(1);
    }


    @Override
    public void onClick(View view) {
        // This listener is only registered when haveDelIcon is true.
        tagList.clear();
        listHandler.sendEmptyMessage(1);
        mParent.setVisibility();

    }

    /**
     * With no Looper given, the handler runs on the thread that built the view, so each refresh
     * happens on a later turn of its message loop.
     */
    private Handler listHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);
            if(msg.what == 1) {
                listAdapter.notifyDataChanged();
                // When haveDelIcon is false the icon stays invisible whatever the list holds.
                if(haveDelIcon) {
                    delIcon.setVisibility(tagList.size() > 0 ? View.VISIBLE : View.INVISIBLE);
                }
            }
        }
    };

    @Override
    public boolean onTagClick(View view, int position, FlowLayout parent) {

        Log.d("TagGroupLayout",tagList.get(position));

        // Without a bound SearchView, a tap only logs the tag; passing true to setQuery also
        // submits the query.
        if (mSearchView != null){
            mSearchView.setQuery(tagList.get(position),true);
        }
        return false;
    }
}
