/*
 * Receives WeChat payment results and forwards each known outcome to PayResultActivity as a
 * "status" extra, then finishes. Requests from WeChat are ignored.
 */
package com.renvarix.blossom.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.renvarix.blossom.ui.payresult.activity.PayResultActivity;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private static final String TAG = "WXPayEntryActivity";

    private IWXAPI api;
    private String app_id="YOUR_WECHAT_APP_ID";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        api = WXAPIFactory.createWXAPI(this, app_id);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the latest intent before the SDK dispatches it to
        // onResp.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp baseResp) {

        // Responses that are not payment results are ignored, and the activity is left open.
        if (baseResp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            switch (baseResp.errCode) {
                // The SDK reports -2 for a user cancel, -1 for an error and 0 for success; these
                // become "stop", "error" and "successful".
                case -2:
                    startActivity(new Intent(this, PayResultActivity.class).putExtra("status", "stop"));
                    finish();
                    break;

                case -1:

                    startActivity(new Intent(this, PayResultActivity.class).putExtra("status", "error"));

                    finish();
                    break;
                case 0:

                    startActivity(new Intent(this, PayResultActivity.class).putExtra("status", "successful"));

                    finish();
                    break;
                // Other codes finish without opening the result screen.
                default:
                    finish();
                    break;
            }
        }
    }
}
