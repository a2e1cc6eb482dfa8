// Stand-in for com.azhon.appupdate (not served by any registry): download callbacks with empty bodies,
// delivered on the main thread by DownloadManager.
package com.azhon.appupdate.listener;

import java.io.File;

public class OnDownloadListenerAdapter {

    public void downloading(int max, int progress) {
    }

    public void done(File apk) {
    }

    public void error(Exception e) {
    }
}
