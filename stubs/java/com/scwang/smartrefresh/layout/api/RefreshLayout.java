// Stand-in for SmartRefreshLayout 1.0.x's RefreshLayout: a small working replacement with only the members this app calls.
package com.scwang.smartrefresh.layout.api;

import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;

public interface RefreshLayout {
    void setEnableRefresh(boolean enable);

    void setEnableLoadmore(boolean enable);

    void setOnLoadmoreListener(OnLoadmoreListener listener);

    void finishLoadmore();
}
