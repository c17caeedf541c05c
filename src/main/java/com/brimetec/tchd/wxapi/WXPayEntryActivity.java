/*
 * Receives WeChat payment results: onCreate builds the API object and hands it the starting
 * intent, onNewIntent does the same for intents that arrive while the activity already exists, and
 * the SDK then calls onResp. onResp asks a shared callback holder to refresh, finishes the
 * activity, and shows a toast for result codes 0, 1 and 2.
 */
package com.brimetec.tchd.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.brimetec.tchd.R;
import com.brimetec.tchd.call.TchdCallBack;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信支付
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;
    private static final String TAG = "wxpay";

    @ViewInject(R.id.payResult)
    private TextView payResult;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The API object must exist before handleIntent is called, because onNewIntent reuses it.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this newest intent rather than the one that
        // started the activity.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        Log.i(TAG, "回调onPayFinish, errCode = " + resp.errCode);

        // The refresh runs before the code is checked, so it happens for every result, whether
        // success, error or cancel.
        TchdCallBack.getInstance().orderDetailWxPay.wxPayRefresh();
        finish();
        // Any code other than 0, 1 or 2 shows no message.
        switch (resp.errCode) {
            case 0:
                Toast.makeText(this, "支付成功", Toast.LENGTH_SHORT).show();
                break;
            case 1:
                Toast.makeText(this, "支付异常", Toast.LENGTH_SHORT).show();
                break;
            case 2:
                Toast.makeText(this, "取消支付", Toast.LENGTH_SHORT).show();
                break;
        }
    }
}
