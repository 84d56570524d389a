/*
 * Shows a payment result screen and reacts to WeChat payment responses that arrive through the
 * shared API from WxApiHolder. On success it sets App.payStatus to "1", posts four EventBus events
 * built from App's order fields, then finishes. Any other payment outcome only shows a toast
 * before finishing. onDestroy resets App.payAmount to zero, and since key presses are consumed,
 * the on-screen back button or a payment response is what closes the screen.
 */
package com.example.yinleme.qntpys.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.example.yinleme.ysds.R;
import com.example.yinleme.zhuanzhuandashi.App;
import com.example.yinleme.zhuanzhuandashi.base.BaseActivity;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import java.math.BigDecimal;

import org.greenrobot.eventbus.EventBus;

import unnamed.ActivityPresenter;
import unnamed.PayEvent;
import unnamed.PaymentEvent;
import unnamed.ExitEvent;
import unnamed.ToastUtils;
import unnamed.TextHolder;

/**
 * @describe 微信支付类
 */
public class WXPayEntryActivity extends BaseActivity<ActivityPresenter> implements IWXAPIEventHandler {

    public ImageView backButton;
    public IWXAPI api;
    /**
     * Holds the failure code until a payment response overwrites it; nothing else in this class
     * reads it.
     */
    public int payErrCode = BaseResp.ErrCode.ERR_SENT_FAILED;

    @Override
    public ActivityPresenter createPresenter() {
        return new ActivityPresenter();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_result);
        backButton = (ImageView) findViewById(R.id.pay_result_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs after onResp has already turned the amount into text for the PaymentEvent; for
        // example, an amount of 9.90 is sent as "9.90" and only then reset to 0.
        App.payAmount = new BigDecimal(0);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Responses of any other type are ignored and leave the screen open.
        if (baseResp.getType()== ConstantsAPI.COMMAND_PAY_BY_WX) {
            payErrCode = baseResp.errCode;
            // In the SDK's error codes, 0 is ERR_OK and -2 is ERR_USER_CANCEL.
            if (payErrCode == 0) {
                ToastUtils.show("支付成功");
                App.payStatus = "1";
                EventBus.getDefault().post(new ExitEvent("exit"));
                EventBus.getDefault().post(new TextHolder("pay"));

                // Reads App's static order fields at the moment of posting, so they must already
                // hold the current order.
                EventBus.getDefault().post(new PaymentEvent("updata",App.payAmount.toString(),"wx",App.orderId,App.productId,App.payChannel));
                EventBus.getDefault().post(new PayEvent("pay",App.productId));
            } else if (payErrCode == -2) {
                //取消支付
                ToastUtils.show("取消支付");
            } else {
                //支付失败
                ToastUtils.show("支付失败!");
            }
            WXPayEntryActivity.this.finish();
        }
    }

    /**
     * Returns true for every key, back included, so the system never acts on a key press here.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
        api = WxApiHolder.getWxApi();
        api.handleIntent(getIntent(),this);
    }
}
