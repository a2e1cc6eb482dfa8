/*
 * Shows a web page whose address, fallback title and optional local image path arrive as intent
 * extras. The WebViewClient callbacks drive the screen: each page start hides the error layout,
 * shows loading and starts a ten-second check that switches to the error layout if progress is
 * still under half, while a main-frame load error switches to it at once. When progress reaches
 * 100 and an image path was given, the page's setImg function is called with a file URL and the
 * is_rec flag. The back key steps through web history before leaving the screen.
 */
package cn.galrafen.cmaker.ui.about;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import cn.galrafen.cmaker.AppActivity;
import cn.galrafen.cmaker.R;
import cn.galrafen.cmaker.utils.StringUtils;
import cn.galrafen.cmaker.view.CommonTitleView;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public class H5Activity extends AppActivity implements CommonTitleView.OnCommonTitleBackClickListener {

    public static final String TAG = H5Activity.class.getSimpleName();

    private WebView        wvView;
    private LinearLayout   llError;
    private CommonTitleView ctvTitle;
    private String         title;
    private String         url;
    private String         imgPath;
    /**
     * Defaults to true when the is_rec extra is absent, and is written into the setImg call as a
     * literal true or false.
     */
    private boolean        isRec = true;
    /**
     * Holds the pending load-timeout check; replaced at every page start and disposed in
     * onDestroy.
     */
    private Disposable     subscribe;

    @Override
    public void initView() {
        wvView = findViewById(R.id.wv_view);
        llError = findViewById(R.id.ll_error);
        ctvTitle = findViewById(R.id.ctv_title);

        // FLAG_SECURE stops screenshots and screen recording of this window and blanks it in the
        // recent-apps preview.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
    }

    @Override
    public void initListener() {
        super.initListener();
        ctvTitle.setOnCommonTitleBackClickListener(this);
    }

    @Override
    public void initData() {
        super.initData();
        initWebViewSetting();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_h5;
    }

    /**
     * 初始化WebView设置
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void initWebViewSetting() {
        WebSettings settings = wvView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setAllowFileAccess(true);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        // Every load goes to the network and ignores cached copies.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setBlockNetworkImage(false);
        // A secure page will not load any plain-http subresources.
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);

        wvView.setWebChromeClient(new MyWebChromeClient());
        wvView.setWebViewClient(new MyWebViewClient());
        wvView.setDownloadListener(new MyWebViewDownloadListener());
        // Extras are read here; the page itself is not loaded until onPostCreate.
        url = getIntent().getStringExtra("url");
        title = getIntent().getStringExtra("title");
        imgPath = getIntent().getStringExtra("img_path");
        isRec = getIntent().getBooleanExtra("is_rec", true);
        wvView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Reacting only to ACTION_UP keeps one press from stepping back twice; returning
                // false when there is no history lets the activity handle back and close.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK && wvView.canGoBack()) {
                    wvView.goBack();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // onPostCreate runs after onCreate and onStart, and the null check skips the load if the
        // WebView was never bound.
        if (wvView != null) {
            wvView.loadUrl(url);
        }
    }

    /**
     * Does nothing, so links that start a download are neither saved nor opened.
     */
    public static class MyWebViewDownloadListener implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        }
    }

    /**
     * Inner rather than static so its callbacks can reach the activity's views and loading
     * helpers.
     */
    public class MyWebViewClient extends WebViewClient {
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            return super.shouldInterceptRequest(view, request);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return super.shouldOverrideUrlLoading(view, request);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // The error layout is hidden first so a retried load becomes visible, and the timer is
            // restarted for the new page.
            onDismissErrorPage();
            onStartTimer();
            onShowLoading();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            onDismissLoading();
            // Uses the page's own title and falls back to the intent's title when the page has
            // none.
            ctvTitle.setTitle(TextUtils.isEmpty(view.getTitle()) ? title : view.getTitle());
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            // Failures of subresources such as images or frames are ignored; only a failed main
            // document shows the error layout.
            if (request.isForMainFrame())
                onShowErrorPage();
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            // HTTP error statuses such as 404 do not show the error layout here; only the timer or
            // a main-frame load error does.
            super.onReceivedHttpError(view, request, errorResponse);
        }
    }

    public class MyWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (newProgress == 100) {
                //页面已加载完毕，传入图片路径
                if (StringUtils.isNotEmpty(imgPath)) {
                    String filePath = "file://" + imgPath;
                    String script   = "javascript:setImg('" + filePath + "'," + isRec + ")";
                    runWebView(script);
                }
            }
            super.onProgressChanged(view, newProgress);
        }
    }

    /**
     * 在主线程加载指定地址
     */
    private void runWebView(final String url) {
        // WebView methods must run on the UI thread; runOnUiThread runs the block at once when
        // already on it and posts it otherwise.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                wvView.loadUrl(url);
            }
        });
    }

    /**
     * 显示错误页面
     */
    private void onShowErrorPage() {
        wvView.setVisibility(View.GONE);
        llError.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏错误页面
     */
    private void onDismissErrorPage() {
        wvView.setVisibility(View.VISIBLE);
        llError.setVisibility(View.GONE);
    }

    /**
     * 开启定时器，到时判断页面是否加载成功，失败则显示错误布局
     */
    private void onStartTimer() {
        // Disposing the previous check means only the latest page start can trigger the error
        // layout.
        if (subscribe != null)
            subscribe.dispose();
        // After ten seconds the progress is read on the main thread: at 40 the error layout is
        // shown, at 60 the page is left alone even if it is still loading.
        subscribe = Single.just(0)
                .delay(10, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        if (wvView.getProgress() < 50)
                            onShowErrorPage();
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing first stops a pending check from touching the WebView after it is destroyed.
        if (subscribe != null)
            subscribe.dispose();
        if (wvView != null) {
            // clearCache(true) also deletes the cache files on disk before the WebView is
            // released.
            wvView.clearCache(true);
            wvView.destroy();
        }
    }

    @Override
    public void onTitleBackClick() {
        // Unlike the hardware back key, the title bar's back leaves the screen at once, whatever
        // web history exists.
        finish();
    }
}
