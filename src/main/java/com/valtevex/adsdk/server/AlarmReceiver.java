/*
 * On each broadcast, starts a background thread that looks at the shared download queue held by
 * DownloadVideoManager. If the queue is empty, it asks that manager to check video files for the
 * locally stored ad data; otherwise it only logs and adds no new work.
 */
package com.valtevex.adsdk.server;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.valtevex.adsdk.DataManager;
import com.valtevex.adsdk.DownloadVideoManager;
import com.valtevex.sdk.LogUtils;

import java.util.Date;

public class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, Intent intent) {
        // The check runs on its own thread rather than inside onReceive itself.
        new Thread(new Runnable() {
            @Override
            public void run() {
                LogUtils.e("定时任务---------当前任务数量=" + DownloadVideoManager.instance(context).adResoucesBeans_need_download.size());
                if (DownloadVideoManager.instance(context).adResoucesBeans_need_download != null && DownloadVideoManager.instance(context).adResoucesBeans_need_download.size() > 0) {
                    LogUtils.e("当前已有下载任务，不再添加下载任务"+new Date().toString());
                } else {
                    try {
                        // Any exception from the check is printed and swallowed, so the thread
                        // simply ends.
                        DownloadVideoManager.instance(context).checkVideoFiles(DataManager.getLocalAD(), true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        }).start();


    }


}
