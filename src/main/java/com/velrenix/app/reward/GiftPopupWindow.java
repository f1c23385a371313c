/*
 * Bottom popup for sending a paid gift in a live room. The caller runs initPopWindow first, then
 * getInfoList to fetch gifts into the grid, setTeacherInfo to show the single recipient, and show
 * to display it. Picking a gift stores its price, limit, name and id in fields that the plus,
 * minus and send buttons read later. The count and the total live only as text in their labels.
 * Sending asks the server for a WeChat payment order and hands it to WXLoginUtil.
 */
package com.velrenix.app.reward;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.velrenix.app.R;
import com.velrenix.app.services.JYMHttpService;
import com.velrenix.app.utils.OkHttpUtils;
import com.velrenix.app.utils.ToastHelper;
import com.velrenix.app.utils.ToastUtils;
import com.velrenix.app.wxapi.WXLoginUtil;
import com.velrenix.app.wxapi.WXPayResult;
import com.makeramen.roundedimageview.RoundedImageView;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Request;

public class GiftPopupWindow extends PopupWindow implements View.OnClickListener,AdapterView.OnItemClickListener{
    private View popWindow;
    private TextView popNumberView;
    private TextView addNumberView;
    private TextView reduceNumberView;
    private GridView giftGrid;
    private GridView teacherGrid;
    private Context popContext;
    private GiftListAdapter giftListAdapter;
    private TeacherListAdapter teacherListAdapter;
    private TextView giftAllPrice;
    private DecimalFormat decimalFormat;
    private Double currentPrice;
    private TextView giftDSButton;
    private String currentGiftId;
    private RoundedImageView chooseImg;
    private String mWebCastID;

    private List<GiftResult.ResultBean> resultList;

    public List<GiftResult.ResultBean> getResultList() {
        return resultList;
    }

    private List<TeacherResult.ResultBean> teacherBeanList;
    /**
     * Must run before any other method, since every view field and popContext is assigned here. It
     * returns this so calls can be chained.
     */
    public GiftPopupWindow initPopWindow(Context context){
        this.popContext = context;
        decimalFormat = new DecimalFormat("0.00");
        LayoutInflater inflater = LayoutInflater.from(popContext);
        // 引入窗口配置文件
         popWindow = inflater.inflate(R.layout.gift_list_popwindow, null);
        //设置数量
        popNumberView = popWindow.findViewById(R.id.pop_gift_number);
        addNumberView = popWindow.findViewById(R.id.gift_number_add);
        reduceNumberView = popWindow.findViewById(R.id.gift_number_reduce);

        giftGrid = popWindow.findViewById(R.id.gift_grid_view);
        teacherGrid = popWindow.findViewById(R.id.teacher_grid_view);
        giftAllPrice = popWindow.findViewById(R.id.gift_all_price);
        giftDSButton = popWindow.findViewById(R.id.gift_ds_bnt);
        chooseImg = popWindow.findViewById(R.id.choose_gift_view) ;

        settingPopWindow();
        return this;
    }

    /**
     * Replaces the teacher grid with a one-entry list built from the given avatar URL and name.
     */
    public void setTeacherInfo(String url,String name){

        teacherBeanList = new ArrayList<>();
        TeacherResult.ResultBean teacher = new TeacherResult.ResultBean();
        teacher.setHeadimgurl(url);
        teacher.setNickname(name);
        teacherBeanList.add(teacher);
        teacherListAdapter = new TeacherListAdapter(popContext,teacherBeanList);
        teacherGrid.setAdapter(teacherListAdapter);

    }
    /**
     * Zero until a gift is picked, after which onItemClick sets it from that gift's max_num.
     */
    private int giftMaxNumber = 0;
    private void getGiftList(){
        try {
            // The grid and its click listener are attached only inside this callback. Until the
            // response arrives, resultList stays null and item clicks do nothing.
            JYMHttpService.webcastapi_getgiftlist(new OkHttpUtils.HttpCallBack() {
                @Override
                public void onSuccess(Request request, String result) {
                    Log.i("devtag",result);
                    Gson gson = new Gson();
                    GiftResult bean = gson.fromJson(result,GiftResult.class);
                    resultList = bean.getResult();
                    if (resultList!=null){
                        giftListAdapter = new GiftListAdapter(popContext,resultList);
                        giftGrid.setAdapter(giftListAdapter);
                        giftGrid.setOnItemClickListener(GiftPopupWindow.this);
                    }
                }

                @Override
                public void onError(Request request, IOException e) {
                    ToastHelper.showToast(popContext, popContext.getString(R.string.net_error), Toast.LENGTH_SHORT);
                }
            });
            

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

    }
    /**
     * The background drawable is set so the popup has a translucent dark backdrop. Together with
     * setFocusable(true), this lets the popup take focus and input while shown.
     */
    private void settingPopWindow(){
        setContentView(popWindow);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setAnimationStyle(R.style.gift_dialog_anim_style);
        setBackgroundDrawable(new ColorDrawable(0x6f000000));
        currentPrice = 0.00;

        //initListener
        addNumberView.setOnClickListener(this);
        reduceNumberView.setOnClickListener(this);
        giftDSButton.setOnClickListener(this);
    }
    /**
     * An unknown id, or any id before resultList is loaded, returns an empty map, not null.
     */
    public Map<String,String> getGiftDetail(String id){
        Map<String,String> map = new HashMap<>();
        for (int i = 0;resultList != null && i<resultList.size();i++){
            if (id.equals(String.valueOf(resultList.get(i).getId()))){
                map.put("name",resultList.get(i).getName());
                map.put("img",resultList.get(i).getImg_url());
                break;
            }
        }
        return  map;
    }
    public void show(View parent){
        this.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,0,0);
    }
    /**
     * Stores the room id that the send button later passes to the payment request, then starts the
     * gift fetch.
     */
    public void getInfoList(String mWebCastID){
        this.mWebCastID = mWebCastID;
        getGiftList();

    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.gift_number_add:
                // giftName is null until a gift is picked, so both count buttons do nothing before
                // a selection.
                if (giftName!= null){
                    // The toast warns at the limit, but the count below is still written, clamped
                    // to giftMaxNumber.
                    if (Integer.parseInt(popNumberView.getText().toString()) >= giftMaxNumber){
                        ToastUtils.show(popContext,"单次最多可送"+giftMaxNumber+"个"+giftName);
                    }
                    // Adds one only while under the limit. For example, with a limit of 3 the
                    // label goes 2 to 3, and a further press leaves it at 3.
                    popNumberView.setText(String.valueOf(Integer.parseInt(popNumberView.getText().toString())<giftMaxNumber?Integer.parseInt(popNumberView.getText().toString()) + 1:giftMaxNumber));
                    giftAllPrice.setText("￥"+decimalFormat.format(currentPrice*Integer.parseInt(popNumberView.getText().toString())));
                }
                break;
            case R.id.gift_number_reduce:
                if (giftName != null){
                    // Subtracts one but floors at zero. For example, 1 goes to 0, and a further
                    // press leaves it at 0.
                    popNumberView.setText(String.valueOf(Integer.parseInt(popNumberView.getText().toString())<=0?0:Integer.parseInt(popNumberView.getText().toString()) - 1));
                    giftAllPrice.setText("￥"+decimalFormat.format(currentPrice*Integer.parseInt(popNumberView.getText().toString())));
                }
                break;
            case R.id.gift_ds_bnt:
                // The total is read back from its label by stripping the yen sign. For example,
                // "￥19.80" becomes 19.8.
                Double allPrice = Double.parseDouble(giftAllPrice.getText().toString().replace("￥",""));

                // The boxed value is unboxed, so this is a numeric check for a zero total.
                if (allPrice==Double.parseDouble("00.00")){
                    ToastHelper.showToast(popContext,"不需要支付",1);
                }else {
                    ToastHelper.showToast(popContext,"需要支付"+allPrice+"元",1);
                    try {
                        // Sends the room id, the selected gift id, the count text and the total as
                        // strings. The server's answer decides whether payment starts.
                        JYMHttpService.payapi_payward("1", mWebCastID, currentGiftId, popNumberView.getText().toString(), String.valueOf(allPrice), new OkHttpUtils.HttpCallBack() {
                            @Override
                            public void onSuccess(Request request, String result) {
                                Log.d("wxpay",result);
                                Gson gson = new Gson();
                                WXPayResult bean = gson.fromJson(result,WXPayResult.class);
                                // Payment starts only when code is 0 and a result body is present;
                                // otherwise a retry toast is shown.
                                if (bean.getCode()==0 && bean.getResult()!= null){
                                    WXPayResult.ResultBean t =  bean.getResult();
                                    WXLoginUtil.getInstance().initUtil(popContext);
                                    WXLoginUtil.getInstance().sendWechatPayRequest(t,"liveRoomGiftPay");
                                    // The popup closes only after the WeChat request is handed
                                    // off, so on failure it stays open for another try.
                                    dismiss();
                                }else {
                                    ToastHelper.showToast(popContext, "获取支付信息失败!请重试", 1);
                                }
                            }

                            @Override
                            public void onError(Request request, IOException e) {

                            }
                        });
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    } catch (NoSuchAlgorithmException e) {
                        e.printStackTrace();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Also serves as the "a gift is selected" flag for the count buttons.
     */
    private  String giftName;
    @Override
    public void onItemClick(AdapterView< ?> parent, View view, int position, long id) {
        // Guards clicks that could arrive before the list is loaded.
        if (resultList != null) {
            giftListAdapter.setSelectPosition(position);
            giftListAdapter.notifyDataSetChanged();
            currentPrice = Double.parseDouble(resultList.get(position).getPrice());
            giftMaxNumber = resultList.get(position).getMax_num();
            giftName = resultList.get(position).getName();
            // Each new pick resets the count to 1, so the total below equals one unit's price.
            popNumberView.setText(String.valueOf(1));
            Glide.with(popContext).load(resultList.get(position).getImg_url()).into(chooseImg);
            currentGiftId = String.valueOf(resultList.get(position).getId());
            // For example, a price of "9.9" times count 1 is formatted with "0.00" as "￥9.90".
            giftAllPrice.setText("￥"+decimalFormat.format(currentPrice*Integer.parseInt(popNumberView.getText().toString())));
        }


    }

}
