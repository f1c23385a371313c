/*
 * Offers a bottom sheet for choosing a navigation app to route between two points. The constructor
 * builds a CustomPopWindow and hides each map option whose bit is missing from mapSupport. show
 * stores the start and end coordinates and names before displaying the sheet. A tap on an option
 * hands those stored values to the matching MapUtil call. Every tap then closes the sheet, and the
 * dismissal is forwarded to MapShareDismissListener.
 */
package com.velrenix.app.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.zhouwei.library.CustomPopWindow;
import com.velrenix.app.R;
import com.velrenix.app.utils.MapUtil;

public class MapSelectPopWindow implements View.OnClickListener, PopupWindow.OnDismissListener {
    /**
     * Bit flags tested with AND against mapSupport, e.g. mapSupport 5 (MAP_BAIDU | MAP_TENCENT)
     * keeps Baidu and Tencent and hides Gaode; 0 hides all three.
     */
    public static final int MAP_BAIDU = 1;
    public static final int MAP_GAODE = 2;
    public static final int MAP_TENCENT = 4;
    private Context mContext;
    private View mInflate;
    private CustomPopWindow mWindow;
    private LinearLayout mivBaiduMap;
    private LinearLayout mivGaodeMap ;
    private LinearLayout mivTencentMap;
    private TextView cancelText;
    /**
     * Set by the most recent show call and passed to MapUtil unchanged when an option is tapped.
     */
    private double mdSlat;
    private double mdSlon;
    private double mdDlat;
    private double mdDlon;
    private String mstrSName = "";
    private String mstrDName = "";
    private MapShareDismissListener mapShareDismissListener;

    /**
     * Takes this class's own listener type; it is called from onDismiss whenever the underlying
     * popup closes.
     */
    public void setOnDismissListener(MapShareDismissListener listener) {
        this.mapShareDismissListener = listener;
    }

    public MapSelectPopWindow(Context context, int mapSupport){
        mContext = context;
        mInflate = LayoutInflater.from(mContext).inflate(R.layout.map_select_popwindow, null);
        mWindow = new CustomPopWindow.PopupWindowBuilder(mContext)
                .setView(mInflate)
                .enableBackgroundDark(false) //弹出popWindow时，背景是否变暗
                .setBgDarkAlpha(0.7f) //控制亮度
                .size(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).create();

        // 百度地图
        mivBaiduMap = mInflate.findViewById(R.id.ll_baidu_map);
        // 高德地图
        mivGaodeMap  = mInflate.findViewById(R.id.ll_gaode_map);
        // 腾讯地图
        mivTencentMap = mInflate.findViewById(R.id.ll_tencent_map);
        cancelText = mInflate.findViewById(R.id.wx_share_cancel_bnt);

        mivBaiduMap.setOnClickListener(this);
        mivGaodeMap.setOnClickListener(this);
        mivTencentMap.setOnClickListener(this);
        cancelText.setOnClickListener(this);

        if ((mapSupport & MAP_BAIDU) == 0) {
            mivBaiduMap.setVisibility(View.GONE);
        }
        if ((mapSupport & MAP_GAODE) == 0) {
            mivGaodeMap.setVisibility(View.GONE);
        }
        if ((mapSupport & MAP_TENCENT) == 0) {
            mivTencentMap.setVisibility(View.GONE);
        }

        // The listener goes on the underlying PopupWindow, so every way of closing the sheet
        // reaches onDismiss, including option taps, cancel and touches outside it.
        mWindow.getPopupWindow().setOnDismissListener(this);
    }

    @Override
    public void onDismiss() {
        if (mapShareDismissListener != null) {
            mapShareDismissListener.onDismiss();
        }
    }

    public void show(View view,
                     double slat,
                     double slon,
                     String sName,
                     double dlat,
                     double dlon,
                     String dName){
        mdSlat = slat;
        mdSlon = slon;
        mdDlat = dlat;
        mdDlon = dlon;
        mstrSName = sName;
        mstrDName = dName;

        // The coordinates are stored before this check, so they are kept even if nothing is shown.
        if(mWindow != null && mInflate != null){
            mWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.ll_baidu_map:
                MapUtil.openBaiDuNavi(mContext, mdSlat, mdSlon, mstrSName, mdDlat, mdDlon, mstrDName);
                break;
            case R.id.ll_gaode_map:
                MapUtil.openGaoDeNavi(mContext, mdSlat, mdSlon, mstrSName, mdDlat, mdDlon, mstrDName);
                break;
            case R.id.ll_tencent_map:
                MapUtil.openTencentMap(mContext, mdSlat, mdSlon, mstrSName, mdDlat, mdDlon, mstrDName);
                break;
            default:
                break;
        }
        // Runs for every click, including cancel, and the dismissal then reaches
        // MapShareDismissListener through onDismiss.
        if (mWindow != null) {
            mWindow.dissmiss();
        }
    }

    public interface MapShareDismissListener {
        public void onDismiss();
    }
}
