/*
 * Shows a place on a web map page. onCreate takes the SchoolDetailBean.ResultBean passed as
 * "school_bean", and initView builds a marker URL from its coordinates, name and address,
 * configures the WebView and loads it. Marker and nearby pages load in the same WebView, while a
 * route-plan link opens MapSelectPopWindow with the device location and the place's coordinates,
 * dimming the window until the pop-up closes. mnInstallMap collects a flag for each installed map
 * app and decides whether that pop-up or a toast appears.
 */
package com.velrenix.app.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.velrenix.app.AutoSizeAppCompatActivity;
import com.velrenix.app.DNCGApplication;
import com.velrenix.app.R;
import com.velrenix.app.bean.SchoolDetailBean;
import com.velrenix.app.dialog.MapSelectPopWindow;
import com.velrenix.app.utils.ClickUtils;
import com.velrenix.app.utils.LocationUtils;
import com.velrenix.app.utils.LogUtil;
import com.velrenix.app.utils.MapUtil;
import com.velrenix.app.utils.ToastHelper;

import java.net.URLDecoder;

public class TencentMapActivity extends AutoSizeAppCompatActivity {

    private static final String TAG = "TAG_TENCENTMAP_ACTIVITY";
    /**
     * Appended to the marker URL, and replaced with *** wherever it appears in the logged URL.
     */
    public static final String TENCENT_MAP_KEY = "YOUR_TENCENT_MAP_KEY";
    private WebView mMapView;
    /**
     * OR of MapSelectPopWindow's MAP_ flags for the map apps found at the end of initView; it
     * stays 0 when none is installed.
     */
    private int mnInstallMap = 0;
    private SchoolDetailBean.ResultBean mResultBean = null;

    private LinearLayout zhibo_fanhui_imag_lin;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tencentmap);
        // initView reads this bean at once, so the launching intent must carry "school_bean".
        mResultBean = getIntent().getParcelableExtra("school_bean");
        initView();
    }

    private void initView() {

        zhibo_fanhui_imag_lin=findViewById(R.id.zhibo_fanhui_imag_lin);
        mMapView = findViewById(R.id.mapview);
        // The marker goes at latitude,longitude, with the name as its title and the address as
        // addr; both are inserted into the URL unencoded.
        String strurl = "https://3gimg.qq.com/lightmap/v1/marker/?marker=coord:"+ mResultBean.getLatitude() + "," + mResultBean.getLongitude() + ";title:" + mResultBean.getName()+";addr:"+mResultBean.getAddress()+"&key="+TENCENT_MAP_KEY+"&referer=myapp";
        String decodedUrl = strurl;
        try{
            // The whole URL is decoded, so any %xx sequence or '+' in the name or address is
            // turned into characters; if decoding throws, the URL is loaded as built.
            decodedUrl = URLDecoder.decode(strurl, "utf-8");
        }catch (Exception ex){
            ex.printStackTrace();
        }
        // 日志中隐去地图 key
        LogUtil.i(TAG, decodedUrl.replace(TENCENT_MAP_KEY, "***"));

        WebSettings webSettings = mMapView.getSettings();
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setSupportMultipleWindows(true);
        webSettings.setDatabaseEnabled(true);
        // 设置定位的数据库路径
        String dir = getApplicationContext().getDir("database",	Context.MODE_PRIVATE).getPath();
        webSettings.setGeolocationDatabasePath(dir);
        webSettings.setGeolocationEnabled(true);

        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSavePassword(false);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // The minimum font size is set 8 above the WebView's current minimum.
        int fontSize = webSettings.getMinimumFontSize() + 8;
        webSettings.setMinimumFontSize(fontSize);
        webSettings.setAllowFileAccess(false);
        webSettings.setTextSize(WebSettings.TextSize.NORMAL);
        mMapView.setVerticalScrollbarOverlay(true);

        mMapView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onReceivedIcon(WebView view, Bitmap icon) {
                super.onReceivedIcon(view, icon);
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                // Every origin is granted location with retain set to false, so the grant is not
                // stored and is repeated on each request without prompting the user.
                callback.invoke(origin, true, false);
                super.onGeolocationPermissionsShowPrompt(origin, callback);
            }

        });

        mMapView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Only the marker and nearby prefixes are loaded into this view, and route-plan
                // links are handled natively. Because the method always returns true, any other
                // URL is not loaded at all.
                LogUtil.i(TAG, "shouldOverrideUrlLoading :" + url);
                if(url.startsWith("https://3gimg.qq.com/lightmap/v1/marker") || url.startsWith("https://map.qq.com/m/nearby")){
                    view.loadUrl(url);
                }else if (url.startsWith("qqmap://map/routeplan")) {
                    // The pop-up appears only if at least one map app was found; otherwise a toast
                    // is shown.
                    if(mnInstallMap != 0){
                        final MapSelectPopWindow pop = new MapSelectPopWindow(TencentMapActivity.this, mnInstallMap);
                        try {
                            // 显示弹窗
                            pop.show(view, LocationUtils.getInstance(DNCGApplication.getAppContext()).getLat(),
                                    LocationUtils.getInstance(DNCGApplication.getAppContext()).getLon(),
                                    "", Double.parseDouble(mResultBean.getLatitude()), Double.parseDouble(mResultBean.getLongitude()), mResultBean.getName());
                            //更改透明度
                            backgroundAlpha(0.5f);
                            //添加监听
                            pop.setOnDismissListener(new MapSelectPopWindow.MapShareDismissListener() {
                                @Override
                                public void onDismiss() {
                                    // Closing the pop-up restores full opacity, undoing the 0.5
                                    // dim.
                                    backgroundAlpha(1.0f);
                                }
                            });

                        } catch (Exception ex) {

                        }
                    }else{
                        ToastHelper.showToast(TencentMapActivity.this, "您尚未安装地图应用", Toast.LENGTH_SHORT);
                    }
                }

                return true;
            }
        });
        mMapView.loadUrl(decodedUrl);

        zhibo_fanhui_imag_lin.setOnClickListener(mOnClickListener);

        // These flags are set after loadUrl is issued. WebViewClient callbacks run on the UI
        // thread only after initView returns, so a route-plan link sees the final value.
        if(MapUtil.isBaiduMapInstalled())
            mnInstallMap = mnInstallMap | MapSelectPopWindow.MAP_BAIDU;
        if(MapUtil.isGdMapInstalled())
            mnInstallMap = mnInstallMap | MapSelectPopWindow.MAP_GAODE;
        if(MapUtil.isTencentMapInstalled())
            mnInstallMap = mnInstallMap | MapSelectPopWindow.MAP_TENCENT;
    }

    /**
     * 设置添加屏幕的背景透明度
     * @param bgAlpha
     */
    public void backgroundAlpha(float bgAlpha) {
        // Alpha on the window's attributes fades the whole window, WebView included.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        getWindow().setAttributes(lp);
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Fast repeated taps are dropped; only the back row's id finishes the activity.
            if(ClickUtils.isFastDoubleClick(v.getId())){
                return;
            }
            if (v.getId() == R.id.zhibo_fanhui_imag_lin) {
                finish();
            }
        }
    };
}
