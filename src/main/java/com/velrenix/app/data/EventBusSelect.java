/*
 * Event wrapping a map from string keys to sparse arrays of sound-training results indexed by int.
 * Both the constructor and the setter store the map reference as given, without copying it.
 */
package com.velrenix.app.data;

import android.util.SparseArray;

import com.velrenix.app.bean.SoundTrainingBean;

import java.util.Map;

public class EventBusSelect {
    private Map<String, SparseArray<SoundTrainingBean.ResultBean>> selectMap;

    public Map<String, SparseArray<SoundTrainingBean.ResultBean>> getSelectMap() {
        return selectMap;
    }

    public void setSelectMap(Map<String, SparseArray<SoundTrainingBean.ResultBean>> selectMap) {
        this.selectMap = selectMap;
    }

    public EventBusSelect(Map<String, SparseArray<SoundTrainingBean.ResultBean>> selectMap) {
        this.selectMap = selectMap;
    }
}
