package com.velrenix.app.fragment;

import androidx.fragment.app.Fragment;

/**
 * 拦截返回键 fragment基类
 */
public class KeyControlFragment  extends Fragment {

    /**
     * 拦截返回键
     * @return false 拦截, true 需要退出
     */
    public boolean onKeyBack(){
        // The default is true, so with a subclass that does not override this, back goes on to
        // HomeActivity's press-twice exit.
        return true;
    }

}
