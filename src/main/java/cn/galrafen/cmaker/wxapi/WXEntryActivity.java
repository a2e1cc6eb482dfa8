/*
 * Acts as a screen with no layout that passes each incoming intent to the app-wide API object and
 * closes once the SDK has called back or refused the intent.
 */
package cn.galrafen.cmaker.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.galrafen.cmaker.CMApplication;

import com.priritia.sealapp.event.WxLoginEventMessage;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import org.greenrobot.eventbus.EventBus;

/**
 * The class the WeChat app calls back. A successful login posts its code as a
 * WxLoginEventMessage, a pay answer is posted as the PayResp itself; then the screen closes.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handle(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the newer intent so getIntent matches the one being handled.
        setIntent(intent);
        handle(intent);
    }

    private void handle(Intent intent) {
        // When the static API object is not set or does not accept the intent, no callback will
        // come, so the activity closes here.
        if (CMApplication.wxapi == null || !CMApplication.wxapi.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        // Requests from WeChat are not handled; the screen just closes.
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // A failed or cancelled login posts nothing.
        if (resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            EventBus.getDefault().post(new WxLoginEventMessage(((SendAuth.Resp) resp).code));
        } else if (resp instanceof PayResp) {
            EventBus.getDefault().post(resp);
        }
        finish();
    }
}
