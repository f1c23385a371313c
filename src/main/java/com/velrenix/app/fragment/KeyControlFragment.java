package com.velrenix.app.fragment;

import androidx.fragment.app.Fragment;

/**
 * 拦截返回键 fragment基类
 */
public class KeyControlFragment  extends Fragment {

    /**
     * 拦截返回键
     * @return false 需要退出, true 拦截
     */
    public boolean onKeyBack(){
        // The default is true, so a subclass that does not override this always intercepts back.
        return true;
    }

}
