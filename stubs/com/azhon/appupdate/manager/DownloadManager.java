// Stand-in for com.azhon.appupdate (not served by any registry): download() fetches apkUrl on a background thread into
// <external cache dir>/<apkName>, reporting start/downloading/done/error to the configured listener on the main thread
// (no update dialog here: the version, size, description, icon and toast settings are only kept).
package com.azhon.appupdate.manager;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.azhon.appupdate.config.UpdateConfiguration;
import com.azhon.appupdate.listener.OnDownloadListenerAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadManager {

    private static DownloadManager instance;

    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private String apkName;
    private String apkUrl;
    private int smallIcon;
    private boolean showNewerToast;
    private UpdateConfiguration configuration = new UpdateConfiguration();
    private int apkVersionCode;
    private String apkVersionName;
    private String apkSize;
    private String apkDescription;
    private boolean downloading;

    private DownloadManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized DownloadManager getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadManager(context);
        }
        return instance;
    }

    public DownloadManager setApkName(String apkName) {
        this.apkName = apkName;
        return this;
    }

    public DownloadManager setApkUrl(String apkUrl) {
        this.apkUrl = apkUrl;
        return this;
    }

    public DownloadManager setSmallIcon(int smallIcon) {
        this.smallIcon = smallIcon;
        return this;
    }

    public DownloadManager setShowNewerToast(boolean showNewerToast) {
        this.showNewerToast = showNewerToast;
        return this;
    }

    public DownloadManager setConfiguration(UpdateConfiguration configuration) {
        this.configuration = configuration;
        return this;
    }

    public DownloadManager setApkVersionCode(int apkVersionCode) {
        this.apkVersionCode = apkVersionCode;
        return this;
    }

    public DownloadManager setApkVersionName(String apkVersionName) {
        this.apkVersionName = apkVersionName;
        return this;
    }

    public DownloadManager setApkSize(String apkSize) {
        this.apkSize = apkSize;
        return this;
    }

    public DownloadManager setApkDescription(String apkDescription) {
        this.apkDescription = apkDescription;
        return this;
    }

    /**
     * The library first compares apkVersionCode with the installed version and asks through its
     * dialog, but this call starts the download at once, whatever version was set.
     */
    public synchronized void download() {
        if (downloading) return;
        downloading = true;
        final OnDownloadListenerAdapter listener = configuration.getOnDownloadListener() != null
                ? configuration.getOnDownloadListener() : new OnDownloadListenerAdapter();
        File dir = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
        final File apk = new File(dir, apkName);
        final String url = apkUrl;
        new Thread(() -> {
            try {
                fetch(url, apk, listener);
                log("downloaded " + url + " to " + apk);
                main.post(() -> {
                    listener.done(apk);
                    if (configuration.isJumpInstallPage()) install(apk);
                });
            } catch (Exception e) {
                apk.delete();
                log("download failed: " + e);
                main.post(() -> listener.error(e));
            } finally {
                synchronized (this) {
                    downloading = false;
                }
            }
        }, "apk-download").start();
    }

    private void fetch(String url, File apk, OnDownloadListenerAdapter listener) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) serverUrl(url).openConnection();
        try {
            if (conn.getResponseCode() / 100 != 2) {
                throw new IOException("HTTP " + conn.getResponseCode() + " for " + url);
            }
            final int max = conn.getContentLength();
            int done = 0, reported = -1;
            byte[] buf = new byte[8192];
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(apk)) {
                for (int n; (n = in.read(buf)) != -1; ) {
                    out.write(buf, 0, n);
                    done += n;
                    int percent = max > 0 ? (int) (done * 100L / max) : done >> 16;
                    if (percent != reported) {
                        reported = percent;
                        final int progress = done;
                        main.post(() -> listener.downloading(max, progress));
                    }
                }
            }
        } finally {
            conn.disconnect();
        }
    }

    /** With the system property cmaker.server set (e.g. http://127.0.0.1:1234), any host is replaced by it, path and query kept. */
    private static URL serverUrl(String url) throws IOException {
        URL u = new URL(url);
        String server = System.getProperty("cmaker.server");
        if (server == null || server.isEmpty()) return u;
        return new URL(server.replaceAll("/+$", "") + u.getFile());
    }

    private void install(File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            log("no installer: " + e);
        }
    }

    private void log(String msg) {
        if (configuration.isEnableLog()) Log.d("AppUpdate", msg);
    }
}
