package com.example.yinleme.qntpys.wxapi;

import com.example.yinleme.zhuanzhuandashi.App;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * The WeChat API object the entry activities hand their intents to: the one the start page made and registered
 * (App's wxApi), or, when the app was entered here first, a new one registered the same way.
 */
public final class WxApiHolder {

    private WxApiHolder() {
    }

    public static IWXAPI getWxApi() {
        App app = App.getInstance();
        if (app.getWxApi() == null) {
            app.setWxApi(WXAPIFactory.createWXAPI(app, null));
            app.getWxApi().registerApp(App.wxAppId);
        }
        return app.getWxApi();
    }
}
