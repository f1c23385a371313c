/*
 * Shows one school's details. onCreate binds the views, reads the school ID from the launching
 * intent and requests the detail record. The success callback fills the cover, name, address,
 * consulting hours, phone and a strip of content images. The parsed record is kept in
 * mSchoolDetailBean, which the address row and the share button read, so both do nothing until a
 * response has been stored. Sharing builds a query-string link from that record and dims the
 * window while the share popup is open, restoring it when the popup is dismissed.
 */
package com.velrenix.app;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.velrenix.app.activity.TencentMapActivity;
import com.velrenix.app.bean.HttpResultCommBean;
import com.velrenix.app.bean.SchoolDetailBean;
import com.velrenix.app.data.GlobalData;
import com.velrenix.app.dialog.WXSharePopWindow;
import com.velrenix.app.http.HttpConst;
import com.velrenix.app.imageloader.GlideImageLoader;
import com.velrenix.app.services.JYMHttpService;
import com.velrenix.app.utils.OkHttpUtils;
import com.velrenix.app.utils.ToastHelper;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import okhttp3.Request;

public class SchoolDetailsActivity extends AutoSizeAppCompatActivity {
    private static final String TAG = "__my__";
    /**
     * Set only after a successful parse whose code is not 1001, and null until then; the click
     * handlers check for null before using it.
     */
    private SchoolDetailBean mSchoolDetailBean;
    private ImageView mivCover;
    private TextView mtvName;
    private TextView mtvAddress;
    private TextView mtvClock;
    private TextView mtvPhone;
    private RelativeLayout mrlSchoolAddress;
    private NestedScrollView mNestedScrollView;
    private LinearLayout mllImageWrap;
    /**
     * Overwritten by the intent extra, which is null when the extra is absent; loadData then sends
     * nothing.
     */
    private String mstrSchoolID = "";

    private View mvFenxiang;
    private WXSharePopWindow wxSharePopWindow;
    private LinearLayout zhibo_fanhui_imag_lin;

    /**
     * Extra names shared with other screens: callers pass the school ID under the first key, and
     * the detail result goes to the map screen under the second.
     */
    public static final String KEY_SCHOOL_ITEM_ID = "school_id";
    public static final String KEY_SCHOOL_ITEM_BEAN = "school_bean";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        Log.d(TAG, "onReq:onCreate: ");
        setContentView(R.layout.activity_school_details);


        initView();

        // Clears a value held in the app-wide GlobalData singleton each time this screen is
        // created.
        GlobalData.getInstance().setmLastZhiboInfo(null);

        Intent intent = getIntent();
        if (intent != null) {
            mstrSchoolID = intent.getStringExtra(KEY_SCHOOL_ITEM_ID);
        }

        // Runs after initView, so the callback finds every view already bound.
        loadData();
    }


    /**
     * 根据ID加载学校详细信息
     */
    private void loadData() {
        // Only a null ID stops the request; an empty string is still sent.
        if (mstrSchoolID == null)
            return;

        // The same response text is parsed twice in the callback: first as the common envelope to
        // read its code, then as the full detail type.
        JYMHttpService.schoolapi_getschooldetail(mstrSchoolID, new OkHttpUtils.HttpCallBack() {

            @Override
            public void onError(Request request, IOException e) {
                // A network failure is only logged, and the views keep whatever the layout shows.
                Log.e(TAG, "onError: " + e.getMessage());
            }

            @Override
            public void onSuccess(Request request, String response) {
                HttpResultCommBean commonBean = HttpResultCommBean.objectFromData(response);
                // The do/while(false) lets each failed check break out and skip the view update. A
                // non-zero common code other than 1001 returns, which has the same effect.
                do {
                    if (commonBean == null)
                        break;
                    if (commonBean.getCode() != 0 && commonBean.getCode() != 1001) {
                        return;
                    }

                    Log.d(TAG, "onSuccess: " + response);

                    // A code of 0 has passed the envelope check and goes on to fill the views
                    // below.
                    Gson gson = new Gson();
                    SchoolDetailBean jsonBean = gson.fromJson(response, SchoolDetailBean.class);
                    if (jsonBean == null) {
                        Log.e(TAG, "onSuccess: " + response);
                        break;
                    }

                    // Code 1001 passes the envelope check but goes to gotoLoginIn instead of
                    // filling the views, and mSchoolDetailBean keeps its previous value.
                    if (jsonBean.getCode() == 1001) {
                        gotoLoginIn();
                        break;
                    }

                    mSchoolDetailBean = jsonBean;

                    // Any exception while binding, for example a null result object, is logged and
                    // skips the remaining steps, so some views may already be filled while others
                    // are not.
                    try {
                        Glide.with(SchoolDetailsActivity.this)
                                .load(mSchoolDetailBean.getResult().getCoverImgUrl())
                                .into(mivCover);

                        mtvName.setText(mSchoolDetailBean.getResult().getName());
                        mtvAddress.setText(mSchoolDetailBean.getResult().getAddress());
                        // Morning and afternoon hours are joined with Chinese labels and four
                        // spaces. For example, 9:00-11:30 and 14:00-17:00 give "上午9:00-11:30
                        // 下午14:00-17:00", and a null value shows as the text null.
                        String time = "上午" + mSchoolDetailBean.getResult().getConsultAm()
                                + "    下午" + mSchoolDetailBean.getResult().getConsultPm();
                        mtvClock.setText(time);
                        mtvPhone.setText(mSchoolDetailBean.getResult().getPhone());

                        // Up to five content image URLs are collected in order, skipping any that
                        // equal "". TextUtils.equals(null, "") is false, so a null URL is still
                        // added to the list.
                        List<String> list = new ArrayList<>();
                        if (!TextUtils.equals(mSchoolDetailBean.getResult().getContentImg1Url(), "")) {
                            list.add(mSchoolDetailBean.getResult().getContentImg1Url());
                        }
                        if (!TextUtils.equals(mSchoolDetailBean.getResult().getContentImg2Url(), "")) {
                            list.add(mSchoolDetailBean.getResult().getContentImg2Url());
                        }
                        if (!TextUtils.equals(mSchoolDetailBean.getResult().getContentImg3Url(), "")) {
                            list.add(mSchoolDetailBean.getResult().getContentImg3Url());
                        }
                        if (!TextUtils.equals(mSchoolDetailBean.getResult().getContentImg4Url(), "")) {
                            list.add(mSchoolDetailBean.getResult().getContentImg4Url());
                        }
                        if (!TextUtils.equals(mSchoolDetailBean.getResult().getContentImg5Url(), "")) {
                            list.add(mSchoolDetailBean.getResult().getContentImg5Url());
                        }

                        // When the list is empty the strip is not touched; otherwise its existing
                        // children are removed first, so a repeated load replaces the images
                        // instead of appending to them.
                        if( list.size()>0) {
                            if (mllImageWrap!=null) {
                                if (mllImageWrap.getChildCount() > 0) {
                                    mllImageWrap.removeAllViews();
                                } // if
                                for (int n = 0; n < list.size(); n++) {
                                    // Each image is as wide as the strip, and adjustViewBounds
                                    // with a wrap_content height lets the picture's aspect ratio
                                    // set the height.
                                    ImageView imageView = new ImageView(SchoolDetailsActivity.this);
                                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                                    imageView.setAdjustViewBounds(true);
                                    imageView.setLayoutParams(new ViewGroup.LayoutParams(
                                            ViewGroup.LayoutParams.MATCH_PARENT,
                                            ViewGroup.LayoutParams.WRAP_CONTENT));
                                    // Images are loaded by URL into views that are added in the
                                    // order collected above.
                                    new GlideImageLoader().displayImage(SchoolDetailsActivity.this, list.get(n), imageView);

                                    mllImageWrap.addView(imageView);
                                } // for
                            } // if
                        } // if
                    } catch (Exception ex) {
                        Log.e(TAG, "onSuccess: error" + ex.getMessage());
                    } // try

                } while (false);
            }
        });
    }

    @Override
    protected void onRestart() {
        super.onRestart();

    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    /**
     * Must run after setContentView, because every lookup reads the inflated layout; it binds the
     * views and wires the click and scroll listeners.
     */
    private void initView() {
        mivCover = findViewById(R.id.iv_school_detail_cover);
        mtvName = findViewById(R.id.tv_school_name);
        mtvAddress = findViewById(R.id.tv_school_address);
        mtvClock = findViewById(R.id.tv_school_clock);
        mtvPhone = findViewById(R.id.tv_school_phone);
        mvFenxiang = findViewById(R.id.zhibo_fenxiang_img_lin);
        mrlSchoolAddress = findViewById(R.id.rl_school_address);
        mllImageWrap = findViewById(R.id.mImageWrap);
        mNestedScrollView = findViewById(R.id.nsv_school_detail);

        // One popup instance is created here and reused for every share tap.
        wxSharePopWindow = new WXSharePopWindow(this, this);

        mvFenxiang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showShareDialog(v);
            }
        });

        zhibo_fanhui_imag_lin = findViewById(R.id.zhibo_fanhui_imag_lin);
        // The back row always starts the home screen and closes this one, instead of returning to
        // whichever screen opened it.
        zhibo_fanhui_imag_lin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(SchoolDetailsActivity.this, HomeActivity.class));
                finish();
            }
        });
        mrlSchoolAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps are ignored until a detail response has been stored, since there is no
                // result yet to hand to the map screen.
                if (mSchoolDetailBean == null)
                    return;
                Intent intent = new Intent(SchoolDetailsActivity.this, TencentMapActivity.class);
                // The result object is passed as an Intent extra, so its type has to be one that
                // an Intent can carry.
                intent.putExtra(KEY_SCHOOL_ITEM_BEAN, mSchoolDetailBean.getResult());
                startActivity(intent);
            }
        });

        mNestedScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // The bottom is reached when scrollY equals the child's height minus the
                // viewport's height. For example, 3000 px of content in an 1800 px view is at the
                // bottom at scrollY 1200. The test uses exact equality and shows the toast on
                // every scroll event that lands there.
                View contentView = v.getChildAt(0);
                if (scrollY == (contentView.getMeasuredHeight() - v.getMeasuredHeight())) {

                    Log.i(TAG, "BOTTOM SCROLL");

                    ToastHelper.showToast(SchoolDetailsActivity.this, "已加载全部内容!", Toast.LENGTH_SHORT);

                }

            }
        });

    }

    /**
     * Opens the share popup anchored to the tapped view. With no record loaded yet it returns
     * before any dimming happens.
     */
    public void showShareDialog(View v) {

        try {
            if (mSchoolDetailBean == null)
                return;

            String strShareUrl = HttpConst.getBaseUrl() + "/app/schoolshare";

            // Each value is URL-encoded as UTF-8, so spaces become "+". A name of "A B" gives
            // "schoolname=A+B". Appending "" to the name and ID turns a null into the text "null"
            // before encoding; a missing cover or address is sent empty.
            String query = "?" +
                    "schoolname=" + URLEncoder.encode(mSchoolDetailBean.getResult().getName() + "", "utf-8") +
                    "&" +
                    "cover=" + URLEncoder.encode(Objects.toString(mSchoolDetailBean.getResult().getCoverImgUrl(), ""), "utf-8") +
                    "&" +
                    "address=" + URLEncoder.encode(Objects.toString(mSchoolDetailBean.getResult().getAddress(), ""), "utf-8") +
                    "&" +
                    "schoolid=" + URLEncoder.encode(mSchoolDetailBean.getResult().getId() + "", "utf-8");

            strShareUrl = strShareUrl +
                    query;

            Log.d("shareurl1", strShareUrl);

            // The school name is passed as both title and description, and the last argument is
            // built by JYMHttpService.ecodeUrl_schooldetail from the same base path and fields.
            wxSharePopWindow.show(v, mSchoolDetailBean.getResult().getName(),
                    mSchoolDetailBean.getResult().getName(),
                    strShareUrl,
                    mSchoolDetailBean.getResult().getCoverImgUrl(),
                    JYMHttpService.ecodeUrl_schooldetail(HttpConst.getBaseUrl() + "/app/schoolshare",
                            mSchoolDetailBean.getResult().getName(),
                            mSchoolDetailBean.getResult().getCoverImgUrl(),
                            mSchoolDetailBean.getResult().getAddress(),
                            mSchoolDetailBean.getResult().getId() + ""));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // The window dims after show is called, and the dismiss listener registered just below
        // restores full opacity.
        backgroundAlpha(0.5f);
        wxSharePopWindow.setOnDismissListener(new WXSharePopWindow.WXShareDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });

    }

    /**
     * 设置添加屏幕的背景透明度
     *
     * @param alpha 屏幕透明度0.0-1.0 1表示完全不透明
     */
    public void backgroundAlpha(float alpha) {
        // Changes the alpha of the whole activity window through its layout attributes, which must
        // be written back for the change to take effect; 0.5 dims the screen to half while the
        // popup is open.
        WindowManager.LayoutParams lp = getWindow()
                .getAttributes();
        lp.alpha = alpha;
        getWindow().setAttributes(lp);
    }

    /**
     * RecyclerView adapter for content images given as URLs. Each item inflates the content-item
     * layout, and Glide loads the URL for that position.
     */
    public class ViewPagerAdapter extends RecyclerView.Adapter<ViewPagerAdapter.ViewHolder> {

        private List<String> mUrlList;

        ViewPagerAdapter(List<String> mUrlList) {
            this.mUrlList = mUrlList;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {

            LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
            View view = inflater.inflate(R.layout.item_school_content, viewGroup, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, int position) {

            Log.i(TAG, "onBindViewHolder: " + position);

            // Out-of-range positions wrap around: below zero maps to the last index and past the
            // end maps to the first. For example, with three URLs, position 3 shows index 0.
            if (position < 0) {
                position = mUrlList.size() - 1;
            }

            if (position >= mUrlList.size()) {
                position = 0;
            }

            // With an empty list both remaps still fall outside the range, so this check skips the
            // load.
            if (position >= 0 && position < mUrlList.size())
                Glide.with(viewHolder.container).load(mUrlList.get(position)).into(viewHolder.ivSchoolContentImg);
        }

        @Override
        public int getItemCount() {
            // The count comes from the list passed in at construction; the adapter keeps that
            // reference and does not copy the list.
            return mUrlList.size();
        }

        /**
         * Holds the item's container, which serves as Glide's lifecycle target, and the image view
         * that receives the picture.
         */
        class ViewHolder extends RecyclerView.ViewHolder {

            ImageView ivSchoolContentImg;
            RelativeLayout container;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);

                container = itemView.findViewById(R.id.rl_school_content);
                ivSchoolContentImg = itemView.findViewById(R.id.iv_school_content_img);

            }
        }
    }
}
