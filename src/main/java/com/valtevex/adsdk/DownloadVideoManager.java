/*
 * Keeps one queue of ad resources whose files must be fetched into app external storage, downloads
 * them one at a time, and records each result in the LitePal database. checkVideoFiles checks each
 * resource against the file on disk and its stored resouceState, queues missing or incomplete
 * ones, can move icon ads and their linked ads to the front, and starts the head of the queue when
 * no download is running. A finished download goes through onSuccess, which marks the resource
 * downloaded, stores its video size and may complete the first pending prepare task in AlgorSdk.
 * dealDownloaded then removes the entry and starts the next; a failed download retries once before
 * the queue moves on. When the queue runs empty, each remaining prepare task is answered with
 * PREPARE_FAIL.
 */
package com.valtevex.adsdk;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

import com.valtevex.adsdk.Interface.VideoDowloadStateListener;
import com.valtevex.adsdk.Utils.Utils;
import com.valtevex.adsdk.modul.PrepareTask;
import com.valtevex.adsdk.zhouyou.http.EasyHttp;
import com.valtevex.adsdk.zhouyou.http.callback.DownloadProgressCallBack;
import com.valtevex.adsdk.zhouyou.http.exception.ApiException;
import com.valtevex.adsdk.zhouyou.http.utils.HttpLog;
import com.valtevex.sdk.AlgorSdk;
import com.valtevex.sdk.LogUtils;
import com.valtevex.sdk.bean.AdResoucesBean;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * The manager is its own download listener: downloadVideo is always given this, so onSuccess
 * handles every completed file.
 */
public class DownloadVideoManager extends VideoDowloadStateListener {
    private static DownloadVideoManager downloadVideoManager;
    private static Context mContext;
    /**
     * Set true in the download's onStart callback and false on error or in onSuccess.
     * checkVideoFiles and downloadVideo start nothing while it is true, which keeps a single
     * download chain running.
     */
    public static boolean isDownloading = false;
    /**
     * Stays empty when no external files dir is available; every path built from it is then only
     * the mangled file name.
     */
    public String LOCAL_PATH = "";
    /**
     * The head of this list is the file being downloaded. dealDownloaded removes entries, and
     * checkVideoFiles appends new ones even while a download runs.
     */
    public List<AdResoucesBean> adResoucesBeans_need_download = new ArrayList<>(); //还需要下载的Cell列表
    /**
     * Retry counter shared across all files, compared against maxReTryNum in onError.
     */
    int reTryNum = 0;
    int maxReTryNum = 1;


    private DownloadVideoManager(Context context) {
        mContext = context;
        // getExternalFilesDir can return null when shared storage is not available.
        if (context.getExternalFilesDir(null) != null) {
            LOCAL_PATH = context.getExternalFilesDir(null).getPath() + "/algorad/";
        }
        LogUtils.i("AlgorSdk", "LOCAL_PATH: ", LOCAL_PATH);
    }

    /**
     * Only the first call constructs the manager, so the context passed then is the one kept;
     * contexts from later calls are ignored.
     */
    public static DownloadVideoManager instance(Context context) {
        if (downloadVideoManager == null) {
            synchronized (DownloadVideoManager.class) {
                downloadVideoManager = new DownloadVideoManager(context);
            }
        }
        return downloadVideoManager;
    }

    // 看是本地是否已经下过文件，没下载就去下载
    public void checkVideoFiles(List<AdResoucesBean> adResoucesBeans, boolean signTask) {
        // A null or empty list leaves the queue untouched and starts nothing.
        if (adResoucesBeans == null || adResoucesBeans.size() <= 0) {
            return;
        }

        LogUtils.i("检查本地是否已有下载好的视频文件" + adResoucesBeans_need_download.size() + "/" + adResoucesBeans.size());
        // Drops from the caller's own list every resource whose cid is already queued, so one
        // resource is never queued twice. The j-- keeps the index on the element shifted into the
        // removed slot.
        if (adResoucesBeans_need_download.size() > 0) {
            for (int k = 0; k < adResoucesBeans_need_download.size(); k++) {
                for (int j = 0; j < adResoucesBeans.size(); j++) {
                    if (TextUtils.equals(adResoucesBeans.get(j).getCid(), adResoucesBeans_need_download.get(k).getCid())) {
                        LogUtils.e("下载任务已存在" + adResoucesBeans_need_download.get(k).getFile() + "不再添加");
                        adResoucesBeans.remove(j);
                        j--;
                    }
                }
            }
        }
        for (int i = 0; i < adResoucesBeans.size(); i++) {
            // A running download writes to a .part file, so a file on disk is a whole one even
            // while another download runs.
            if (isExist(adResoucesBeans.get(i).getFile())) {
                // A file on disk with state DOWNLOAD is complete and needs nothing.
                if (adResoucesBeans.get(i).getResouceState() == Constant.STATE_AD_DOWNLOAD) {
                    LogUtils.i(adResoucesBeans.get(i).getFile() + "已下载");
                } else {
                    // A file on disk whose state is not DOWNLOAD counts as incomplete, so it is deleted
                    // and fetched again.
                    delectFile(adResoucesBeans.get(i).getFile());
                    LogUtils.i("错误文件" + adResoucesBeans.get(i).getFile() + "已被删除");

                    adResoucesBeans_need_download.add(adResoucesBeans.get(i));
                    LogUtils.i("添加下载任务" + adResoucesBeans.get(i).getFile());
                }
            } else {
                // The state says downloaded but the file is gone, so the state is reset in memory
                // and on every stored row with this cid before the resource is queued again.
                if (adResoucesBeans.get(i).getResouceState() == Constant.STATE_AD_DOWNLOAD) {
                    adResoucesBeans.get(i).setResouceState(Constant.STATE_AD_UNDOWNLOAD);
                    ContentValues values = new ContentValues();
                    values.put("resouceState", Constant.STATE_AD_UNDOWNLOAD);
                    DataSupport.updateAll(AdResoucesBean.class, values, "cid = ?", String.valueOf(adResoucesBeans.get(i).getCid()));
                }

                adResoucesBeans_need_download.add(adResoucesBeans.get(i));
                LogUtils.i("添加下载任务" + adResoucesBeans.get(i).getFile());

                // With signTask, the loop stops at the first missing file. Example: [A complete, B
                // missing, C missing] queues only B. Incomplete files deleted above do not stop
                // the loop.
                if (signTask == true) {
                    break;
                }
            }
        }

        if (adResoucesBeans_need_download == null || adResoucesBeans_need_download.size() <= 0) {
            LogUtils.i("本地---------没有未下载的视频文件");
        } else {
            // If a download is already running, new entries wait; dealDownloaded starts them after
            // the current file.
            if (!isDownloading) {
                //icon及其关联广告优先下载
                if (signTask == false) {
                    // Reordering happens only for full checks, so a signTask queue keeps its
                    // order.
                    downIconFirst(adResoucesBeans_need_download);
                }
                LogUtils.i("本地--------有未下载的视频文件------" + adResoucesBeans_need_download.size());
                downloadVideo(adResoucesBeans_need_download.get(0), this);
            }
        }
    }

    /**
     * Each icon ad, and every queued ad whose cid appears in that icon's assistant cid list, is
     * raised to HIGH; other entries keep their level. The list is then sorted by level, highest
     * first. Collections.sort is stable, so levels [1, 2, 2] become [2, 2, 1] with the two 2s in
     * their original order.
     */
    private void downIconFirst(List<AdResoucesBean> adResoucesBeans) {
        for (int i = 0; i < adResoucesBeans.size(); i++) {
            if (adResoucesBeans.get(i).getAdType().equals(Constant.TYPE_AD_ICON)) {
                adResoucesBeans.get(i).setDownLevel(Constant.DOWNLOAD_LEVEL_HIGH);
                String[] cids = DataManager.getCidsFromAssistant(adResoucesBeans.get(i).getAssistant_());
                for (int j = 0; j < adResoucesBeans.size(); j++) {
                    if (DownloadVideoManager.hasCid(cids, adResoucesBeans.get(j).getCid())) {
                        adResoucesBeans.get(j).setDownLevel(Constant.DOWNLOAD_LEVEL_HIGH);
                    }
                }
            }
        }

        Collections.sort(adResoucesBeans, new Comparator<AdResoucesBean>() {
            @Override
            public int compare(AdResoucesBean t1, AdResoucesBean t2) {
                return t1.getDownLevel() > t2.getDownLevel() ? -1 :
                        (t1.getDownLevel() == t2.getDownLevel() ? 0 : 1);
            }
        });
    }

    /**
     * Linear search that matches with String equals on each element of the array.
     */
    public static boolean hasCid(String[] arr, String targetValue) {

        return Arrays.asList(arr).contains(targetValue);
    }

    /**
     * 根据视频地址  获取视频名字
     */
    public String getVideoNameByUrl(String url) {
        if (url == null) {
            return null;
        } else {
            return url.replaceAll(":", "").replaceAll("//", "").replaceAll("/", "");
        }
    }

    /**
     * 根据视频地址获取文件存储地址
     */
    public String getVideoPathByUrl(String url) {
        return LOCAL_PATH + getVideoNameByUrl(url);
    }

    /**
     * 根据远程视频地址 ，判断是否已经下载
     */
    public boolean isExist(String url) {
        // Checks only that the file exists and says nothing about whether it is complete. For that
        // reason checkVideoFiles also checks resouceState.
        File file = new File(getVideoPathByUrl(url));
        if (file.exists()) {
            return true;
        }
        return false;
    }

    /**
     * 删除本地下载文件
     *
     * @param url
     */
    public void delectFile(String url) {
        File file = new File(getVideoPathByUrl(url));
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Does nothing while isDownloading is true. Callers reset the flag before they chain to the
     * next file or a retry.
     */
    private void downloadVideo(AdResoucesBean adResoucesBean, VideoDowloadStateListener listener) {
        if (!isDownloading) {
            // The file is saved under LOCAL_PATH with the mangled name, so it lands exactly where
            // getVideoPathByUrl and isExist look.
            EasyHttp.downLoad(adResoucesBean.getFile())
                    .savePath(LOCAL_PATH)
                    .saveName(getVideoNameByUrl(adResoucesBean.getFile()))
                    .execute(new DownloadProgressCallBack<String>() {
                        @Override
                        public void onStart() {
                            LogUtils.d(adResoucesBean.getFile() + "开始下载");
                            isDownloading = true;
                        }

                        @Override
                        public void onError(ApiException e) {
                            // Must be cleared before the retry below, since downloadVideo would
                            // otherwise return without starting anything.
                            isDownloading = false;
                            LogUtils.e(adResoucesBean.getFile() + "下载异常:");
                            e.printStackTrace();
                            DataManager.upLog(e, Utils.getHeadSuffix());
                            // reTryNum is shared by all files and reset on giving up or on a
                            // finished download. With maxReTryNum 1, the first failure retries
                            // (1 <= 1) and the second gives up (2 > 1).
                            reTryNum++;
                            if (reTryNum <= maxReTryNum) {
                                // Retries the same resource with the same listener.
                                downloadVideo(adResoucesBean, listener);
                            } else {
                                reTryNum = 0;
                                // getTime is compared as a millisecond timestamp: 30*60*1000 =
                                // 1,800,000 ms. A resource older than that loses its local file
                                // and database record. A newer one is kept for a later
                                // checkVideoFiles. In both cases the queue moves on.
                                if (System.currentTimeMillis() - adResoucesBean.getTime() > 30 * 60*1000) {
                                    delectFile(adResoucesBean.getFile()); //异常删除本地
                                    DataManager.delResoucesByFile(adResoucesBean.getFile()); //删除数据库
                                    LogUtils.d("30分钟内一直下载失败删除本地文件和数据库记录");
                                }
                                dealDownloaded(adResoucesBean);
                            }
                        }

                        @Override
                        public void update(long bytesRead, long contentLength, boolean done) {
                            // Whole percent by integer division; for example, 512 of 2048 bytes
                            // gives 25.
                            int progress = (int) (bytesRead * 100 / contentLength);
                            LogUtils.e(adResoucesBean.getFile() + "-------" + progress + "%");
                            HttpLog.v(progress + "% ");

                        }

                        @Override
                        public void onComplete(String path) {
                            LogUtils.d("onComplete--------下载完成");
                            // A success resets the shared counter, so the next file starts with a
                            // full retry.
                            reTryNum = 0;
                            // Banner, insertion and playable files get no thumbnail. All other
                            // types have their frame at time 0 (nearest sync frame) saved as a
                            // JPEG by saveBitmap.
                            if (adResoucesBean.getAdType().equals(Constant.TYPE_AD_PLAYABLE) || (adResoucesBean.getAdType().equals(Constant.TYPE_AD_BANNER))
                                    || (adResoucesBean.getAdType().equals(Constant.TYPE_AD_INSERT))) {
                                // 这些类型不需要截取视频首帧
                            } else {
                                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                                try {
                                    retriever.setDataSource(getVideoPathByUrl(adResoucesBean.getFile()));
                                    Bitmap bitmap = retriever.getFrameAtTime(0, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                                    saveBitmap(bitmap, adResoucesBean.getFile());
                                } catch (IllegalArgumentException e) {
                                    LogUtils.e("AlgorSDK", "MediaMetadataRetriever: " + e.getMessage());
                                } catch (RuntimeException e) {
                                    LogUtils.e("AlgorSDK", "MediaMetadataRetriever: " + e.getMessage());
                                } finally {
                                    try {
                                        // Released in finally so the retriever's native resources
                                        // are freed even when reading the frame fails.
                                        retriever.release();
                                    } catch (IOException | RuntimeException e) {
                                        LogUtils.e("AlgorSDK", "MediaMetadataRetriever: " + e.getMessage());
                                    }
                                }
                            }

                            // listener is always this manager when called from the queue, so
                            // onSuccess runs next.
                            if (listener != null) {
                                listener.onSuccess(adResoucesBean.getFile());
                            } else {
                                LogUtils.e("下载异常-----stateListener=null");
                            }
                        }
                    });
        }
    }

    @Override
    public boolean onSuccess(String url) {
        AdResoucesBean bean = null;
        for (int i = 0; i < adResoucesBeans_need_download.size(); i++) {
            if (adResoucesBeans_need_download.get(i).getFile().equals(url)) {
                bean = adResoucesBeans_need_download.get(i);
                break;
            }
        }

        // If the URL is not in the queue, nothing is updated, and dealDownloaded(null) below
        // starts no further download.
        if (bean != null) {
            bean.setResouceState(Constant.STATE_AD_DOWNLOAD);
            // Image-like types are saved right away without reading any video size.
            if ((bean.getAdType().equals(Constant.TYPE_AD_PLAYABLE)) || (bean.getAdType().equals(Constant.TYPE_AD_INSERT)) || (bean.getAdType().equals(Constant.TYPE_AD_BANNER))) {
                bean.save();
            } else {
                MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                try {
                    mmr.setDataSource(getVideoPathByUrl(url));
                    String height = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                    String width = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                    LogUtils.d("视频方向=" + bean.getOrientation() + "-------------" + height + "*" + width);
                    // extractMetadata can return null, and parseInt then throws
                    // NumberFormatException, which is caught below as a RuntimeException.
                    bean.setVideoHeight(Integer.parseInt(height));
                    bean.setVideoWidth(Integer.parseInt(width));
                } catch (RuntimeException e) {
                    // An image gives no video size (a device may refuse it as a data source): none is saved.
                    LogUtils.e("AlgorSDK", "MediaMetadataRetriever: " + e.getMessage());
                } finally {
                    try {
                        mmr.release();
                    } catch (IOException | RuntimeException e) {
                        LogUtils.e("AlgorSDK", "MediaMetadataRetriever: " + e.getMessage());
                    }
                }
                // Saved whether or not the size could be read.
                bean.save();

                //处理prepare中的回调，只处理第一个任务
                if (AlgorSdk.getInstance().prepareTaskList != null && AlgorSdk.getInstance().prepareTaskList.size() > 0) {
                    Iterator<PrepareTask> iterator = AlgorSdk.getInstance().prepareTaskList.iterator();
                    if (iterator.hasNext()) {
                        PrepareTask prepareTask = iterator.next();
                        if (prepareTask.getAdsense().getPlacement_type().equals(Constant.TYPE_AD_ICON)) {
                            // Takes the first icon ad for this adsense that has a linked ad. The
                            // list becomes [icon, linked ad], and fill ads are appended after the
                            // pair.
                            List<AdResoucesBean> videoList_download = DataManager.getIconAdByAdsense(mContext, prepareTask.getAdsense(), true);
                            if (videoList_download != null && videoList_download.size() > 0) {
                                List<AdResoucesBean> beanList = new ArrayList<>();
                                for (AdResoucesBean adResoucesBean : videoList_download) {
                                    AdResoucesBean linkAd = DataManager.getLinkAdByIcon(mContext, adResoucesBean, prepareTask.getAdsense());
                                    if (linkAd != null) {
                                        // Only the icon gets its local path set here.
                                        adResoucesBean.setLocalPath(DownloadVideoManager.instance(mContext).getVideoPathByUrl(adResoucesBean.getFile()));
                                        beanList.add(adResoucesBean);
                                        beanList.add(linkAd);
                                        break;
                                    }
                                }
                                // Exactly two entries means an icon and linked ad pair was found;
                                // otherwise the task stays pending.
                                if (beanList.size() == 2) {
                                    //获取填充的广告
                                    beanList.addAll(DataManager.getFillAdByicon(mContext, prepareTask.getAdsense(), beanList.get(1).getCid()));
                                    if (prepareTask.getListener() != null) {
                                        prepareTask.getListener().onIconPrepareOver(Constant.PREPARE_SUCCESS, prepareTask.getAdsense(), beanList);
                                    }
                                    // The task is removed and the busy flag cleared before
                                    // AlgorSdk is asked for the next task, so the next one is not
                                    // this task.
                                    AlgorSdk.getInstance().prepareTaskList.remove(prepareTask);
                                    AlgorSdk.getInstance().isDealingPrepare = false;
                                    AlgorSdk.getInstance().nextPrepareTask(mContext);
                                }
                            }
                        } else {
                            List<AdResoucesBean> videoList_download = DataManager.getAdByAdsense(mContext, prepareTask.getAdsense());
                            if (videoList_download != null && videoList_download.size() > 0) {
                                // Success needs at least two ads and a second ad with playTime 0.
                                // Example: three ads whose second has playTime 0 succeed; a single
                                // ad leaves the task pending.
                                if (videoList_download.size() >= 2 && videoList_download.get(1).getPlayTime() == 0) {
                                    if (prepareTask.getListener() != null) {
                                        prepareTask.getListener().onPrepareOver(Constant.PREPARE_SUCCESS, prepareTask.getAdsense());
                                    }

                                    AlgorSdk.getInstance().prepareTaskList.remove(prepareTask);
                                    AlgorSdk.getInstance().isDealingPrepare = false;
                                    AlgorSdk.getInstance().nextPrepareTask(mContext);
                                }
                            }
                        }
                    }
                }
            }
        }

        // Cleared before dealDownloaded so downloadVideo can start the next file.
        isDownloading = false;
        dealDownloaded(bean);
        return false;
    }

    /**
     * Called after both success and a final failure. A null resource does nothing, which ends the
     * chain.
     */
    private void dealDownloaded(AdResoucesBean adResoucesBean) {
        if (adResoucesBean != null) {
            adResoucesBeans_need_download.remove(adResoucesBean);
            if (adResoucesBeans_need_download != null && adResoucesBeans_need_download.size() > 0) {
                // Chains to the new head; the manager is again passed as the listener.
                downloadVideo(adResoucesBeans_need_download.get(0), this);
            } else {
                //都处理完了:
                //剩余的prepare任务回调PREPARE_FAIL
                LogUtils.d("视频下载列表-----------都已处理完成");
                if (AlgorSdk.getInstance().prepareTaskList != null && AlgorSdk.getInstance().prepareTaskList.size() > 0) {
                    // Iterates over a copy so that removing tasks from prepareTaskList inside the
                    // loop does not break the iteration.
                    for (PrepareTask prepareTask : new ArrayList<>(AlgorSdk.getInstance().prepareTaskList)) {
                        if (prepareTask.getListener() != null) {
                            if (prepareTask.getAdsense().getPlacement_type().equals(Constant.TYPE_AD_ICON)) {
                                // Icon tasks are failed with a null ad list.
                                prepareTask.getListener().onIconPrepareOver(Constant.PREPARE_FAIL, prepareTask.getAdsense(), null);
                            } else {
                                prepareTask.getListener().onPrepareOver(Constant.PREPARE_FAIL, prepareTask.getAdsense());
                            }
                        }
                        AlgorSdk.getInstance().prepareTaskList.remove(prepareTask);
                    }
                    AlgorSdk.getInstance().isDealingPrepare = false;
                }
            }
        }
    }


    /**
     * 保存本地
     */
    public void saveBitmap(Bitmap bitmap, String url) {
        // Thumbnails live in an algorImage subfolder; mkdir creates only that last directory
        // level.
        File file = new File(LOCAL_PATH + "algorImage");
        if (!file.exists()) {
            file.mkdir();
        }
        File f = new File(file, getVideoNameByUrl(url) + ".jpg");
        // try-with-resources closes the stream even when compress or flush throws.
        try (FileOutputStream fos = new FileOutputStream(f)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 得到本地图片
     */
    public Bitmap getBitmap(String url) {
        // Returns null when no thumbnail exists. Any exception while decoding is swallowed and
        // also yields null.
        Bitmap bitmap = null;
        try {
            File thumbnailFile = new File(LOCAL_PATH + "algorImage", getVideoNameByUrl(url) + ".jpg");
            if (thumbnailFile.exists()) {
                bitmap = BitmapFactory.decodeFile(LOCAL_PATH + "algorImage/" + getVideoNameByUrl(url) + ".jpg");
            }
        } catch (Exception e) {
        }
        return bitmap;
    }


    /**
     * 删除本地图片
     *
     * @param url
     */
    public void delectBitmap(String url) {
        File file = new File(LOCAL_PATH + "algorImage");
        if (!file.exists()) {
            file.mkdir();
        }
        // Uses the same mangled name plus .jpg as saveBitmap, so this removes the thumbnail for
        // the same URL.
        File f = new File(file, getVideoNameByUrl(url) + ".jpg");
        if (f.exists()) {
            f.delete();
        }
    }
}
