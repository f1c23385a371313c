/*
 * Runs the app's main screen. A bottom bar of five tab containers decides which fragment fills
 * home_linear, and a center button either opens a publish popup or rechecks the user's identity
 * status. MyRadioGroup keeps one active MyRadioItem and, whenever the selection changes, calls the
 * activity's listener. That listener replaces the fragment and stores it in mFragment, so back
 * presses reach it first. The stored user type string decides how the center button looks and
 * acts. Identity-status requests rewrite that string and post message 2 to mHandler, which redraws
 * the button.
 */
package com.velrenix.app;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.example.zhouwei.library.CustomPopWindow;
import com.velrenix.app.activity.ChoosePublishClassActivity;
import com.velrenix.app.activity.LoginLiveActivity;
import com.velrenix.app.bean.GetattestationStatus;
import com.velrenix.app.bean.HttpResultCommBean;
import com.velrenix.app.data.GlobalData;
import com.velrenix.app.fragment.FaXianFragment;
import com.velrenix.app.fragment.KeyControlFragment;
import com.velrenix.app.fragment.SchoolListFragment;
import com.velrenix.app.fragment.WoDeFragment;
import com.velrenix.app.services.JYMHttpService;
import com.velrenix.app.utils.ClickUtils;
import com.velrenix.app.utils.OkHttpUtils;
import com.velrenix.app.utils.SharedPreferencesUtil;
import com.velrenix.app.utils.ToastHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

public class HomeActivity extends AutoSizeAppCompatActivity implements OnClickListener {
    private final String TAG = "__my__";
    /**
     * Time of the last back press that showed the exit warning. It starts at 0, so the first press
     * always falls outside the two-second window.
     */
    private long mExitTime; //控制按钮时间
    /**
     * Fragment last placed in home_linear by the tab listener or gotoWoDe. onKeyDown asks it first
     * whether to handle back.
     */
    private KeyControlFragment mFragment;//当前主布局
    private int mMyStatus = 0; //用来记录主页面上的按钮状态

    /**
     * Created while the activity is constructed, so it handles messages on that thread. Posting a
     * message, rather than calling directly, moves button updates there from network callbacks.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 1 is received but does nothing. Only message 2 has an effect.
            if (msg.what == 1) {

            } else if (msg.what == 2) {
                // Message 2 is posted from onCreate and from both identity-status responses
                // whenever the user type may have changed.
                updateCenterButtonStatus();
                Log.d(TAG, "handleMessage: 更新讲师UI");
            }
        }
    };
    private FragmentManager supportFragmentManager;
    /**
     * Image of the center button, looked up in onCreate after setContentView. It is null until
     * then, which the null check in updateCenterButtonStatus covers.
     */
    private ImageView mCenterControlImg;

    private void updateCenterButtonStatus() {
        // User type "2" shows the center item's label and the home_zhibo background. Any other
        // value hides the label as INVISIBLE, which keeps its layout space, and uses home_zhibo1.
        if (SharedPreferencesUtil.getUserType().equals("2")) {
            if (mRadioGroup != null) {
                MyRadioItem radioItem = mRadioGroup.getItem(R.id.menu_home_center_control_item);
                if (radioItem != null) {
                    if (radioItem.mTextView != null) {
                        // The visibility is compared first, so setVisibility runs only when the
                        // state actually differs.
                        if (radioItem.mTextView.getVisibility() != View.VISIBLE) {
                            radioItem.mTextView.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }

            if (mCenterControlImg != null) {
                mCenterControlImg.setBackgroundResource(R.drawable.home_zhibo);
            }
        } else {
            if (mRadioGroup != null) {
                MyRadioItem radioItem = mRadioGroup.getItem(R.id.menu_home_center_control_item);
                if (radioItem != null) {
                    if (radioItem.mTextView != null) {
                        if (radioItem.mTextView.getVisibility() != View.INVISIBLE) {
                            radioItem.mTextView.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            }

            if (mCenterControlImg != null) {
                mCenterControlImg.setBackgroundResource(R.drawable.home_zhibo1);
            }
        }
    }
    /**
     * Kept as a field so the click listeners built in onClickZhiBoButton can dismiss the popup
     * they belong to. Each tap on the center button replaces it.
     */
    private CustomPopWindow customPopWindow;
    /**
     * Built by initRadioGroup in onCreate. Every tab selection, from layout clicks or from code,
     * goes through it.
     */
    MyRadioGroup mRadioGroup;

    /**
     * 布局中
     * 点击各个按钮时回调
     */
    public void onClickRadioButton(View view) {
        // The view id is widened to long to match MyRadioGroup's lookup. An id with no matching
        // container is only logged inside setSelected.
        long viewId = view.getId();
        // The message tab returns here after a toast, before setSelected, so it never becomes the
        // active item through a click.
        if (viewId == R.id.menu_home_message_item) {
            // 暂未开通此功能
            ToastHelper.showToast(this, "暂未开通此功能", Toast.LENGTH_SHORT);
            return;
        }

        Log.d(TAG, "onClickRadioButton: 点击了按钮");
        if (mRadioGroup != null) {
            mRadioGroup.setSelected(viewId);
        }
    }

    /**
     * Keeps the tab items in insertion order and tracks which one is active, so that only one item
     * is shown as selected at a time.
     */
    class MyRadioGroup {
        //存储按钮的集合
        private List<MyRadioItem> mRadioList = new ArrayList<>();
        //当前激活的item引用
        private MyRadioItem mActiveItem = null;
        //事件监听类
        private MyRadioGroupEventListener mMyRadioGroupEventListener = null;

        public void setMyRadioGroupEventListener(MyRadioGroupEventListener listener) {
            this.mMyRadioGroupEventListener = listener;
        }

        public void addRadioItem(MyRadioItem item) {
            mRadioList.add(item); //把Item存到集合里
        }

        //返回RadioItem的个数
        public int size() {
            return mRadioList.size();
        }

        //根据对应LinearLayout的id来获取这个MyRadioItem对象
        public MyRadioItem getItem(long id) {
            // A linear search compares each container's int id with the long id, and the first
            // match wins. It returns null when nothing matches.
            for (MyRadioItem item : mRadioList) {
                if (item.mContainer.getId() == id)
                    return item;
            }
            return null;
        }

        //设置当前选中的RadioButton
        public void setSelected(long id) {
            // Three cases. With no active item yet, it selects and notifies. With a different
            // item, it deselects the old one, selects the new one and notifies. With the same
            // item, nothing happens, so repeated taps never rebuild the fragment. Example:
            // selecting the school tab after the home tab notifies once; selecting school again
            // does nothing.
            MyRadioItem radioItem = getItem(id); //根据控件id获取对应MyRadioItem对象
            if (radioItem != null) {
                if (mActiveItem == null) {  //为空，说明是第一次点击
                    mActiveItem = radioItem; //赋值
                    mActiveItem.setSelected(true); //调该RadioItem的setSelected方法
                    Log.d(TAG, "setSelected: 第一次调用");
                    if (mMyRadioGroupEventListener != null)
                        mMyRadioGroupEventListener.onRadioButtonClick(id, mActiveItem);
                } else if (mActiveItem.mContainer.getId() != radioItem.mContainer.getId()) { //根据控件控件id判断是否已经点击过
                    Log.d(TAG, "setSelected: 处理点击");
                    mActiveItem.setSelected(false); //取消上一个被点击过的item
                    mActiveItem = radioItem;
                    mActiveItem.setSelected(true);
                    if (mMyRadioGroupEventListener != null)
                        mMyRadioGroupEventListener.onRadioButtonClick(mActiveItem.mContainer.getId(), mActiveItem);

                } else {
                    Log.d(TAG, "onClick: 重复点击，不处理");
                }
            } else {
                Log.d(TAG, "onClick: 没有需要处理的id");
            }
        }
    }

    //点击回调方法
    public interface MyRadioGroupEventListener {
        /**
         * changeId is the id of the newly active container, and item is that container's
         * MyRadioItem.
         */
        void onRadioButtonClick(long changeId, MyRadioItem item);
    }

    //线性布局类（可根据此类设计选中样式）
    class MyRadioItem {
        /**
         * These three views are filled in by initRadioGroup. setSelected uses both the image and
         * the text view, so both must be set before any selection.
         */
        public LinearLayout mContainer; //线性布局
        public ImageView mImageView; //imageview控件
        public TextView mTextView; //TextView控件
        private boolean mSelected; //boolean类型的数据，用来控制是否被选择

        //构造方法
        public MyRadioItem() {
            mSelected = false;
        }

        //设置被选中的设置方法
        public void setSelected(boolean select) {
            // The selected state is pushed to both child views, so their selector drawables and
            // colors follow the group.
            mSelected = select;
            mImageView.setSelected(mSelected); //imageview设置
            mTextView.setSelected(mSelected); // TextView设置
        }

        public boolean isSelected() {
            return mSelected;
        }

    }

    //监听该布局时的事件处理
    private MyRadioGroupEventListener mMyRadioGroupEventListener = new MyRadioGroupEventListener() {
        @Override
        public void onRadioButtonClick(long changeId, MyRadioItem item) {
            // Only the home, school and "my" ids swap fragments. Each branch builds a new
            // fragment, so switching back never reuses the old instance. The center and message
            // ids fall through without any change to home_linear.
            if (changeId == R.id.menu_home_page_item) // 0
            { //通过item对应的id判断 切换不同的fragment片段
                mFragment = new FaXianFragment();
                supportFragmentManager.beginTransaction().replace(R.id.home_linear, mFragment).commit();
            } else if (changeId == R.id.menu_home_school_item) //1
            {
                mFragment = new SchoolListFragment();
                supportFragmentManager.beginTransaction().replace(R.id.home_linear, mFragment).commit();
            } else if (changeId == R.id.menu_home_message_item) //3
            {
                // 暂未实现
            } else if (changeId == R.id.menu_home_my_item) //4
            {
                mFragment = new WoDeFragment();
                supportFragmentManager.beginTransaction().replace(R.id.home_linear, mFragment).commit();
            }
        }
    };


    /**
     * The order matters. setContentView must come before any findViewById. supportFragmentManager
     * must be assigned before the first setSelected, because that call fires the listener, which
     * commits a fragment transaction.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        mCenterControlImg = findViewById(R.id.btCenterControlImg);

        supportFragmentManager = getSupportFragmentManager();
        initRadioGroup();
        initView();

        /**
         * 获取当前用户是否是主播身份
         * */
        mHandler.sendEmptyMessage(2);
        /**
         * 判断是否是用户
         * 如果是用户进入看课程，设置点击
         */
        if (mRadioGroup != null) {
            // The "my" tab opens only when the launching intent carries user_type 1 and the stored
            // type is also "1". Any other combination, including a missing extra, which defaults
            // to 0, opens the home tab.
            Intent m_intent = getIntent();
            if (m_intent != null && m_intent.getIntExtra("user_type", 0) == 1 && SharedPreferencesUtil.getUserType().equals("1")) {
                // setSelected already commits a WoDeFragment through the listener. gotoWoDe then
                // replaces it with one that receives the identity status as its argument.
                mRadioGroup.setSelected(R.id.menu_home_my_item);
                //添加点击跳到正确的位置
                gotoWoDe(false);
            } else {
                mRadioGroup.setSelected(R.id.menu_home_page_item);
            }
        }
        /**
         * 获取点击身份状态
         * */
        JYMHttpService.userapi_getattestationstatus(new OkHttpUtils.HttpCallBack() {
            @Override
            public void onSuccess(Request request, String result) {
                GetattestationStatus identityStatus;
                identityStatus = GetattestationStatus.objectFromData( result );
                if( identityStatus != null ) {
                    GlobalData.getInstance().setIdentityStatus( identityStatus.getResult().getStatus() );
                    int status = GlobalData.getInstance().getIdentityStatus();
                    if( status == 2 || status == 0) {//说明是普通用户
                        SharedPreferencesUtil.setUserType("1");
                    } else if( status == 1) {//说明是主播
                        SharedPreferencesUtil.setUserType( "2" );
                        mHandler.sendEmptyMessage(2);
                    }
                }
            }

            @Override
            public void onError(Request request, IOException exception) {

            }
        } );

        // This sets the lowest bit of the stored first-run state and keeps the other bits. For
        // example, 0 becomes 1, 2 becomes 3, and 1 stays 1.
        int first_run_state = SharedPreferencesUtil.getFirstRunState() | 1;
        SharedPreferencesUtil.setFirstRunState(first_run_state);
    }

    /**
     * Replaces home_linear with a fresh WoDeFragment. When isAppInit is false, the fragment also
     * gets the current identity status from GlobalData under JUMP_ADDR. When it is true, the
     * fragment gets no arguments.
     */
    void gotoWoDe(boolean isAppInit) {
        FragmentTransaction fragmentTransaction = supportFragmentManager.beginTransaction();
        mFragment = new WoDeFragment();
        if (!isAppInit) {
            Bundle bundle = new Bundle();
            bundle.putInt(WoDeFragment.JUMP_ADDR, GlobalData.getInstance().getIdentityStatus());
            mFragment.setArguments(bundle);
        }
        fragmentTransaction.replace(R.id.home_linear, mFragment).commit();
    }

    /**
     * Registers the five tabs in the same pattern: home, school, center, message and "my". The
     * listener is attached before any item is selected, so the first selection already reaches it.
     */
    private void initRadioGroup() {
        mRadioGroup = new MyRadioGroup();
        mRadioGroup.setMyRadioGroupEventListener(mMyRadioGroupEventListener);
        MyRadioItem radioItem = new MyRadioItem();
        radioItem.mContainer = findViewById(R.id.menu_home_page_item);
        radioItem.mImageView = radioItem.mContainer.findViewById(R.id.menu_home_page_item_imageview);
        radioItem.mTextView = radioItem.mContainer.findViewById(R.id.menu_home_page_item_textview);
        mRadioGroup.addRadioItem(radioItem);

        radioItem = new MyRadioItem();
        radioItem.mContainer = findViewById(R.id.menu_home_school_item);
        radioItem.mImageView = radioItem.mContainer.findViewById(R.id.menu_home_school_item_imageview);
        radioItem.mTextView = radioItem.mContainer.findViewById(R.id.menu_home_school_item_textview);
        mRadioGroup.addRadioItem(radioItem);

        radioItem = new MyRadioItem();
        radioItem.mContainer = findViewById(R.id.menu_home_center_control_item);
        radioItem.mImageView = radioItem.mContainer.findViewById(R.id.menu_home_center_control_item_imageview);
        radioItem.mTextView = radioItem.mContainer.findViewById(R.id.menu_home_center_control_item_textview);
        mRadioGroup.addRadioItem(radioItem);

        radioItem = new MyRadioItem();
        radioItem.mContainer = findViewById(R.id.menu_home_message_item);
        radioItem.mImageView = radioItem.mContainer.findViewById(R.id.menu_home_message_item_imageview);
        radioItem.mTextView = radioItem.mContainer.findViewById(R.id.menu_home_message_item_textview);
        mRadioGroup.addRadioItem(radioItem);

        radioItem = new MyRadioItem();
        radioItem.mContainer = findViewById(R.id.menu_home_my_item);
        radioItem.mImageView = radioItem.mContainer.findViewById(R.id.menu_home_my_item_imageview);
        radioItem.mTextView = radioItem.mContainer.findViewById(R.id.menu_home_my_item_textview);
        mRadioGroup.addRadioItem(radioItem);
    }


    /**
     * Back presses go to the current fragment first. If its onKeyBack returns false, this method
     * returns false and skips both the exit logic and super. Otherwise, only the first, non-repeat
     * down event runs exit() and is consumed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) // 按键事件
    {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (mFragment != null) {
                if (mFragment.onKeyBack() == false) // 判断当前界面是否需要返回之前的界面
                    return false;
            }

            if (event.getRepeatCount() == 0) {
                exit();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * A double-press exit. Example: a press at t=10000 ms is more than 2000 ms after mExitTime, so
     * it shows the warning and stores 10000. A second press at 11500 ms is only 1500 ms later, so
     * it finishes the activity and ends the process with System.exit(0).
     */
    public void exit() {
        if ((System.currentTimeMillis() - mExitTime) > 2000) {
            Toast.makeText(this, getText(R.string.exitwarron), Toast.LENGTH_SHORT).show();
            mExitTime = System.currentTimeMillis();
        } else {
            finish();
            System.exit(0);
        }
    }

    @Override
    public void onClick(View arg0) {



    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void initView() {

    }

    /**
     * Type "2" users get a bottom popup with three actions. Other users trigger a fresh
     * identity-status request instead. Its result either sends them to the "my" tab or promotes
     * them to type "2", so their next tap opens the popup.
     */
    public void onClickZhiBoButton(View v) {
        if (SharedPreferencesUtil.getUserType().equals("2")) {
            //如果是主播进入直播
            View contentView = LayoutInflater.from(this).inflate(R.layout.creat_dialog, null);
            //拍摄
            View zhubo_direct = contentView.findViewById(R.id.zhubo_direct);
            //选择视频
            View zhubo_choose = contentView.findViewById(R.id.zhubo_choose);
            //取消
            View zhubo_cancel = contentView.findViewById(R.id.zhubo_cancel);
            customPopWindow = new CustomPopWindow.PopupWindowBuilder(this)
                    .setView(contentView)
                    .setBgDarkAlpha(1.0f)
                    .enableBackgroundDark(true)
                    .size(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    .create()
                    .showAtLocation(v, Gravity.BOTTOM, 0, 0);
            // Each of the popup's three actions first checks ClickUtils.isFastDoubleClick against
            // the tapped view's id, so a fast repeat tap is ignored rather than opening two
            // screens.
            zhubo_cancel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ClickUtils.isFastDoubleClick(v.getId())) {
                        return;
                    }
                    customPopWindow.dissmiss();
                }
            });
            zhubo_direct.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ClickUtils.isFastDoubleClick(v.getId())) {
                        return;
                    }
                    Intent intent = new Intent(HomeActivity.this, LoginLiveActivity.class);
                    startActivity(intent);
                    customPopWindow.dissmiss();
                }
            });
            zhubo_choose.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ClickUtils.isFastDoubleClick(v.getId())) {
                        return;
                    }
                    Intent intent = new Intent(HomeActivity.this, ChoosePublishClassActivity.class);
                    startActivity(intent);
                    customPopWindow.dissmiss();
                }
            });
        } else {
            JYMHttpService.userapi_getattestationstatus( new OkHttpUtils.HttpCallBack() {
                @Override
                public void onSuccess(Request request, String result) {
                    HttpResultCommBean resultBean = HttpResultCommBean.objectFromData( result );
                    // Only response code 0 goes on to parse the status. Any other code, or a
                    // network error, shows the net_error toast and leaves the tab and stored type
                    // as they were.
                    if( resultBean.getCode() ==0 ) {
                        Log.d(TAG, "onSuccess: " + result);
                        GetattestationStatus identityStatus;
                        identityStatus = GetattestationStatus.objectFromData(result);
                        if( identityStatus != null ) {
                            GlobalData.getInstance().setIdentityStatus( identityStatus.getResult().getStatus() );

                            int currentStatus = GlobalData.getInstance().getIdentityStatus();

                            // Status 0 or 2 selects the "my" tab and opens it with that status
                            // passed in JUMP_ADDR.
                            if( currentStatus == 2 || currentStatus == 0)//2 审核不通过，0未认证
                            {
                                // If the "my" tab is not already active, setSelected commits one
                                // WoDeFragment before gotoWoDe replaces it with one carrying the
                                // status.
                                mRadioGroup.setSelected(R.id.menu_home_my_item);
                                gotoWoDe(false);
                                mHandler.sendEmptyMessage(2);
                            } else if( currentStatus == 1) {//成为直播和主播身份
                                SharedPreferencesUtil.setUserType("2");
                                mHandler.sendEmptyMessage(2);
                            }
                        }
                    } else {
                        ToastHelper.showToast(HomeActivity.this, getString(R.string.net_error),Toast.LENGTH_SHORT);
                    }
                }

                @Override
                public void onError(Request request, IOException exception) {
                    ToastHelper.showToast(HomeActivity.this, getString(R.string.net_error),Toast.LENGTH_SHORT);
                }
            } );
        }
    }
}
