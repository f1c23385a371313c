/*
 * Receives the WeChat payment result and, for course purchases, polls the server for the order's
 * status until it settles. onCreate and onNewIntent pass the intent to the SDK, which calls
 * onResp. onResp reads the pay type and order number from extData, packed by
 * WXLoginUtil.sendWechatPayRequest as payType;orderNo. queryOrder asks the server and posts
 * messages to taskHandler, which updates the image, text and button on the thread that created the
 * activity and schedules another query while the order is pending. tradeNoNumber and reCount are
 * shared by onResp, queryOrder and the handler.
 */
package com.velrenix.app.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.velrenix.app.ClassDetailsActivity;
import com.velrenix.app.R;
import com.velrenix.app.services.JYMHttpService;
import com.velrenix.app.utils.OkHttpUtils;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.IOException;

import okhttp3.Request;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    private final String TAG = "WXPayActivity";
    /**
     * Created from the app id held by WXLoginUtil; if that id is not cached yet, getWxAppID needs
     * the singleton to have a context from an earlier initUtil call.
     */
    private IWXAPI api;

    private ImageView resultImg;
    private TextView resultSuccessBnt, resultText;
    /**
     * The order number taken from extData and reused by every query for this payment.
     */
    private String tradeNoNumber;
    /**
     * Counts the re-queries made through the handler; onResp resets it before the first query.
     */
    private int reCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_result_activity);

        resultImg = findViewById(R.id.result_img);
        resultSuccessBnt = findViewById(R.id.result_success_bnt);
        resultText = findViewById(R.id.result_text);

        api = WXAPIFactory.createWXAPI(this, WXLoginUtil.getInstance().getWxAppID());
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the newest intent, not the one that launched the
        // activity.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    protected void onDestroy() {
        // Drops a queued re-query, so polling ends with the screen.
        taskHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // The cast comes before the type check, so the code expects this handler to receive only
        // payment responses.
        PayResp payResp = (PayResp) resp;
        if (payResp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            Log.d(TAG, "code->" + resp.errCode + ",msg->" + payResp.errStr);
            if (payResp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                //用户取消操作
                finish();
            } else if (payResp.errCode == BaseResp.ErrCode.ERR_OK) {
                //用户成功支付
                String[] arr = payResp.extData.split(";");
                // Example: extData classDetailPay;T100 gives payType classDetailPay and order
                // number T100.
                String payType = arr[0];
                tradeNoNumber = arr[1];

                // A gift payment closes the screen with no order query; a course payment starts
                // polling.
                if ("liveRoomGiftPay".equals(payType)) {
                    //直播间送礼打赏成功
                    WXPayEntryActivity.this.finish();
                } else if ("classDetailPay".equals(payType)) {
                    //课程详情页面点击订阅并支付成功
                    reCount = 0;
                    queryOrder();
                }
            } else {
                //其他情况
                finish();
            }
        }
    }

    /**
     * The what code for a re-query; the handler also uses 1 for a paid order and 2 for a failure
     * with its text in obj.
     */
    private final static int QUERY_STATUS = 0;

    private Handler taskHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case QUERY_STATUS:
                    //查询订单状态
                    reCount++;
                    // The first query comes from onResp, and re-queries run at counts 1 to 3, so
                    // at most four queries are made. A fourth pending answer raises reCount to 4
                    // and shows the failure state.
                    if (reCount < 4) {
                        resultImg.setImageResource(R.drawable.pay_result_normal);
                        resultText.setText("订单处理中...\n请勿关闭此网页");
                        resultText.setTextColor(0xFF323133);
                        queryOrder();
                    } else {
                        resultImg.setImageResource(R.drawable.pay_result_fail);
                        resultText.setText("支付失败");
                        resultText.setTextColor(0xFFFF2E2E);
                        resultSuccessBnt.setVisibility(View.VISIBLE);
                        resultSuccessBnt.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                WXPayEntryActivity.this.finish();
                            }
                        });
                    }
                    break;
                // A paid order shows success, and the button opens the live room through
                // ClassDetailsActivity.jumpToLive.
                case 1:
                    resultImg.setImageResource(R.drawable.pay_result_success);
                    resultText.setText("支付成功，欢迎进入直播间！");
                    resultSuccessBnt.setVisibility(View.VISIBLE);
                    resultText.setTextColor(0xFF323133);
                    resultSuccessBnt.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ClassDetailsActivity.jumpToLive();
                            WXPayEntryActivity.this.finish();
                        }
                    });
                    break;
                // The failure text arrives in msg.obj from queryOrder.
                case 2:
                    resultImg.setImageResource(R.drawable.pay_result_fail);
                    resultText.setText((String) msg.obj);
                    resultText.setTextColor(0xFFFF2E2E);
                    resultSuccessBnt.setVisibility(View.VISIBLE);
                    resultSuccessBnt.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            WXPayEntryActivity.this.finish();
                        }
                    });
                    break;
            }
        }
    };

    private void queryOrder() {
        // A failed request schedules no retry: polling stops and the screen shows the network
        // error.
        JYMHttpService.payapi_getorder_f(tradeNoNumber, new OkHttpUtils.HttpCallBack() {
            @Override
            public void onSuccess(Request request, String response) {
                Log.d(TAG, "查询订单结果为：" + response);
                ClassPayQueryBean classPayQueryBean = new Gson().fromJson(response, ClassPayQueryBean.class);
                // A non-zero code, a null result or an unlisted status posts nothing, so the
                // screen stays as it was and polling stops.
                if (classPayQueryBean.getCode() == 0 && classPayQueryBean.getResult() != null) {
                    Message msg = new Message();
                    switch (classPayQueryBean.getResult().getStatus()) {
                        case 99:
                            // Status 99 is treated as still pending and is queried again after
                            // 2000 ms through QUERY_STATUS.
                            taskHandler.sendEmptyMessageDelayed(QUERY_STATUS, 2000);
                            break;
                        case 1:
                            taskHandler.sendEmptyMessage(1);
                            break;
                        // Statuses 88 and 3 share the same failure text about a full room and a
                        // refund.
                        case 88:
                        case 3:
                            msg.what = 2;
                            msg.obj = "直播间已满，支付的费用将原路退还！";
                            taskHandler.sendMessage(msg);
                            break;
                        // Statuses 5 and 6 share the failure text that points the user to customer
                        // service.
                        case 5:
                        case 6:
                            msg.what = 2;
                            msg.obj = "支付异常，请联系客服\n客服电话：400-555-0100";
                            taskHandler.sendMessage(msg);
                            break;
                    }
                }
            }

            @Override
            public void onError(Request request, IOException e) {
                Log.d(TAG, "查询订单结果失败");
                // Posts failure code 2 with the network-error string, which the handler shows in
                // its text view.
                taskHandler.obtainMessage(2, getString(R.string.net_error)).sendToTarget();
            }
        });
    }
}
