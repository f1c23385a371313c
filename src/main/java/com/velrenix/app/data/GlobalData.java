/*
 * Process-wide singleton holding an identity status integer and the detail of the live room
 * currently being broadcast. It also offers two ways to turn a room's start and finish times into
 * a status code. The instance method reads the stored room, and the static method takes a result
 * bean directly. Both apply the same order: no data or no start time gives not-started, a finish
 * time gives ended, and anything else gives playing.
 */
package com.velrenix.app.data;

import com.velrenix.app.bean.WebCastDetailBean;
import com.velrenix.app.services.ConstData;

public class GlobalData {
    private int  mIdentityStatus = 0  ;
    public int getIdentityStatus() {
        return mIdentityStatus;
    }

    public void setIdentityStatus(int identityStatus) {
        this.mIdentityStatus = identityStatus;
    }
    //当前正在直播的直播间信息
    private       WebCastDetailBean           mLastZhiboInfo = null;
    private   static  GlobalData   instance ;
    /**
     * Created lazily under the class lock, so two threads making the first call still receive the
     * same instance.
     */
    public static synchronized GlobalData getInstance() {
        if (instance == null) {
            instance = new GlobalData();
        }
        return instance;
    }

    public WebCastDetailBean getmLastZhiboInfo() {
        return mLastZhiboInfo;
    }

    public void setmLastZhiboInfo(WebCastDetailBean mLastZhiboInfo) {
        this.mLastZhiboInfo = mLastZhiboInfo;
    }

    /**
     * 获取该直播间状态 ,1---代表这个直播间对象为空或未开始  2--代表直播间正在直播  3--代表已经结束了.
     */
    public int getZhiboStatus() {
        if (mLastZhiboInfo != null) {
            if (mLastZhiboInfo.getResult().getStarted_at() == null) {
                return ConstData.CLASS_PUBLISH_TYPE_NOT_START;
            }
            // Checked only after the start time, so a room with a finish time but no start time
            // still reports not-started.
            if (mLastZhiboInfo.getResult().getFinished_at() != null) {
                return ConstData.CLASS_PUBLISH_TYPE_END;
            }
            return ConstData.CLASS_PUBLISH_TYPE_PLAYING;
        }
        return ConstData.CLASS_PUBLISH_TYPE_NOT_START;
    }
    public  static int getZhiboStatus(WebCastDetailBean.ResultBean b) {
        if (b== null ) {
            return ConstData.CLASS_PUBLISH_TYPE_NOT_START;
        }

        if (b.getStarted_at() == null) {
            return ConstData.CLASS_PUBLISH_TYPE_NOT_START;
        }

        if (b.getFinished_at()!=null) {
            return ConstData.CLASS_PUBLISH_TYPE_END;
        }
        return ConstData.CLASS_PUBLISH_TYPE_PLAYING;
    }
}
