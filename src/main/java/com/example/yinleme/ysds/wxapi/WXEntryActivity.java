/*
 * Handles the result of a WeChat login request. In onStart the activity gets the shared API from
 * WxApiHolder and passes it the intent it was launched with, and the SDK answers through onResp.
 * onResp toasts the outcome, saves the code from a successful login response and finishes.
 * onDestroy then posts that code as a WxAuthEvent if one was saved.
 */
package com.example.yinleme.ysds.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.example.yinleme.zhuanzhuandashi.base.BaseActivity;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import org.greenrobot.eventbus.EventBus;

import unnamed.ActivityPresenter;
import unnamed.WxAuthEvent;
import unnamed.ToastUtils;

/**
 * @describe 微信授权类
 */
public class WXEntryActivity extends BaseActivity<ActivityPresenter> implements IWXAPIEventHandler {

    public IWXAPI api;
    /**
     * An empty value here means no successful login was seen, so no event goes out.
     */
    public String authCode="";

    @Override
    public ActivityPresenter createPresenter() {
        return new ActivityPresenter();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Because this posts from onDestroy, subscribers get the code only after finish() has torn
        // the screen down.
        if (!TextUtils.isEmpty(authCode)){
            EventBus.getDefault().post(new WxAuthEvent(authCode));
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // Uses the api field set in onStart; setIntent comes first so that a later getIntent
        // returns this newer intent.
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                // Denied and cancelled results toast only when they are not replies to a share.
                if (baseResp.getType() != ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
                    ToastUtils.show("用户拒绝授权登录!");
                }
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                if (baseResp.getType() != ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
                    ToastUtils.show("用户取消授权登录!");
                }
                break;
            case BaseResp.ErrCode.ERR_OK:
                if (baseResp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
                    break;
                }else {
                    // Any successful response that is not a share reply is cast as a login
                    // response.
                    final SendAuth.Resp resp = (SendAuth.Resp) baseResp;
                    // 授权登录的回调
                    authCode=resp.code;
                    ToastUtils.show("授权成功!");
                    break;
                }
        }
        // Reached for every error code, including ones the switch does not list.
        finish();
    }

    @Override
    public void onStart() {
        super.onStart();
        api = WxApiHolder.getWxApi();
        api.handleIntent(getIntent(),this);
    }
}
