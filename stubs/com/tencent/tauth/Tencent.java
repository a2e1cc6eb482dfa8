// Stand-in for the QQ SDK (not served by any registry), a plain stand-in for the QQ app: shareToQQ checks the bundle and
// hands it on as an ACTION_SEND for result; onActivityResult tells the listener how that ended.
package com.tencent.tauth;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.connect.share.QQShare;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

public class Tencent {

    private static final int REQUEST_SHARE = 10103;
    private static Tencent instance;

    private final String appId;
    private IUiListener listener;

    private Tencent(String appId) {
        this.appId = appId;
    }

    /**
     * The context is not used here, whereas the SDK keeps one for its own state.
     */
    public static synchronized Tencent createInstance(String appId, Context context) {
        if (instance == null || !instance.appId.equals(appId)) {
            instance = new Tencent(appId);
        }
        return instance;
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        String title = params.getString(QQShare.SHARE_TO_QQ_TITLE);
        String summary = params.getString(QQShare.SHARE_TO_QQ_SUMMARY);
        String targetUrl = params.getString(QQShare.SHARE_TO_QQ_TARGET_URL);
        String image = params.getString(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL);
        Intent send = new Intent(Intent.ACTION_SEND);
        if (params.getInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT) == QQShare.SHARE_TO_QQ_TYPE_IMAGE) {
            if (TextUtils.isEmpty(image) || !new File(image).isFile()) {
                listener.onError(new UiError(-6, "非法的图片地址!", image));
                return;
            }
            send.setType("image/*").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(image)));
        } else {
            if (TextUtils.isEmpty(targetUrl)) {
                listener.onError(new UiError(-6, "传入参数不可以为空: targetUrl", null));
                return;
            }
            send.setType("text/plain").putExtra(Intent.EXTRA_SUBJECT, title)
                    .putExtra(Intent.EXTRA_TEXT, title + (TextUtils.isEmpty(summary) ? "" : "\n" + summary) + "\n" + targetUrl);
        }
        try {
            activity.startActivityForResult(send, REQUEST_SHARE);
            this.listener = listener;
        } catch (ActivityNotFoundException e) {
            listener.onError(new UiError(-6, "没有可以分享的应用", e.getMessage()));
        }
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_SHARE || listener == null) return false;
        IUiListener l = listener;
        listener = null;
        if (resultCode == Activity.RESULT_OK) {
            try {
                l.onComplete(new JSONObject().put("ret", 0));
            } catch (JSONException e) {
                l.onError(new UiError(-4, e.getMessage(), null));
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            l.onCancel();
        } else {
            l.onError(new UiError(resultCode, "分享失败", null));
        }
        return true;
    }
}
