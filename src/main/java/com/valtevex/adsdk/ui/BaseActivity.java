/*
 * Base for full-screen ad activities that list creatives in an RLoopRecyclerView and play their
 * videos with the JZ video player. onCreate records the subclass's simple name as the current
 * place, reads the music volume, asks the subclass for its layout and gallery flag, and hides the
 * status bar. onResume auto-plays a visible item after a short delay, and autoPlayVideo toggles
 * banners and resumes or starts that item's player. initHbData builds the report that onDestroy
 * sends through DataManager.hb before it clears the shared DataManager lists and deletes the cache
 * folder. onResume and onDestroy use linearLayoutManager, galleryType and hbData without null
 * checks, so subclasses set them first.
 */
package com.valtevex.adsdk.ui;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.valtevex.adsdk.DataManager;
import com.valtevex.adsdk.DownloadVideoManager;
import com.valtevex.adsdk.R;
import com.valtevex.adsdk.Utils.AppUtils;
import com.valtevex.adsdk.Utils.FileUtils;
import com.valtevex.adsdk.jzvd.JZMediaManager;
import com.valtevex.adsdk.jzvd.JZVideoPlayer;
import com.valtevex.adsdk.jzvd.JZVideoPlayerManager;
import com.valtevex.adsdk.jzvd.JZVideoPlayerStandard;
import com.valtevex.adsdk.modul.Creatives;
import com.valtevex.adsdk.modul.GalleryType;
import com.valtevex.adsdk.modul.HbData;
import com.valtevex.adsdk.modul.Impression;
import com.valtevex.adsdk.modul.Motion;
import com.valtevex.adsdk.widget.RLoopRecyclerView;
import com.valtevex.iconad.face_detect.SensorDetectionUtils;
import com.valtevex.sdk.AlgorSdk;
import com.valtevex.sdk.LogUtils;
import com.valtevex.sdk.bean.AdResoucesBean;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseActivity extends Activity {
    /**
     * Request code checked in onRequestPermissionsResult; a grant for it retries shortcut
     * creation.
     */
    private static final int REQUEST_INSTALL_SHORTCUT = 123;
    /**
     * Music stream volume as read in onCreate.
     */
    public int currentSound = 0;
    public RLoopRecyclerView recyclerView;
    public LinearLayoutManager linearLayoutManager;
    public boolean isGallery;
    public GalleryType galleryType;
    public List<AdResoucesBean> adResoucesBeans;
    public List<Motion> motions = new ArrayList<>();
    public String pid;
    public AudioManager mAudioManager;
    public ImageView iv_sound, close;
    public Handler handler = new Handler();
    public HbData hbData;
    public String whereFrom = "";
    public long time_stepNext = 3000;
    SensorDetectionUtils sensorDetectionUtils;
/**
 * onResume schedules auto-play only while this is false.
 */
private boolean firstPlayed;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The subclass's simple class name; onDestroy resets it to an empty string.
        DataManager.currentPlace = getClass().getSimpleName();
        //初始化音量管理器
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        //获取当前音量
        currentSound = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // Cached before setContentView so the flag is ready for onResume and autoPlayVideo.
        isGallery = isGallery();
        // onCreatView supplies the layout resource id.
        setContentView(onCreatView());
        View decorView = getWindow().getDecorView();
        int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN;
        // Only the status bar is hidden here; onWindowFocusChanged applies the full immersive
        // flags once the window has focus.
        decorView.setSystemUiVisibility(uiOptions);
        DataManager.dealLocalIgid();
        //创建快捷方式
        AppUtils.addShortcut(this);
    }

    public abstract int onCreatView();

    public abstract boolean isGallery();

    public void sendMessageToUnity(String gameObjectName, String methodName, String message) {
        UnityPlayer.UnitySendMessage(gameObjectName, methodName, message);
        LogUtils.d(gameObjectName + "/" + methodName + "/" + message);
    }

    public void showSoundAndClose(boolean isShow) {
        if (isShow) {

            iv_sound.setVisibility(View.VISIBLE);
            close.setVisibility(View.VISIBLE);

        } else {
            iv_sound.setVisibility(View.INVISIBLE);
            close.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Reapplied on every focus gain. The immersive sticky flag exists only from API 19
        // (KITKAT), hence the version check.
        if (hasFocus && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View decorView = getWindow().getDecorView();
            // 沉浸式全屏，隐藏导航栏
            int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only this request code is handled here; any other code goes to the superclass.
        if(requestCode==REQUEST_INSTALL_SHORTCUT) {
            if(grantResults.length > 0 && grantResults[0]==PackageManager.PERMISSION_GRANTED){
                LogUtils.e("允许了创建快捷方式的权限");
                AppUtils.addShortcut(this);
            }else{
                LogUtils.e("创建快捷方式的权限已经被拒绝");
            }
        }else{
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!firstPlayed) {
            // getChildAt returns null when no child is laid out at that index, and autoPlayVideo
            // then takes its release branch. The 400 ms delay gives the list time to lay out.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isGallery) {
                        // When the first visible adapter position is 0, the child at index 0 is
                        // played; otherwise the child at index 1 is played.
                        if (linearLayoutManager.findFirstVisibleItemPosition() == 0) {
                            autoPlayVideo(recyclerView, recyclerView.getChildAt(0), false);
                        } else {
                            autoPlayVideo(recyclerView, recyclerView.getChildAt(1), false);
                        }
                    } else {
                        autoPlayVideo(recyclerView, recyclerView.getChildAt(0), false);
                    }

                }
            }, 400);
        }
    }

    /**
     * With isOnPageChoose true, all players are completed and the media manager's list position is
     * reset to -1 before the new item is handled. A null list, a null view, or a view without a
     * player releases all videos instead.
     */
    public void autoPlayVideo(RLoopRecyclerView recyclerView, View view, boolean isOnPageChoose) {
        if (isOnPageChoose) {
            //停止其它播放
            JZVideoPlayerManager.completeAll();
            JZMediaManager.instance().positionInList = -1;
            JZMediaManager.instance().releaseMediaPlayer();
        }
        if (recyclerView == null || view == null || view.findViewById(R.id.videoplayer) == null) {
            LogUtils.e("======================releaseAllVideos=====================");
            JZVideoPlayerStandard.releaseAllVideos();
        } else {
            if (isGallery) {
                RelativeLayout banner = view.findViewById(R.id.gallery_banner);
                // Gallery banners show only for the vertical gallery type and stay invisible for
                // other types.
                if (galleryType.equals(GalleryType.VERTICAL)) {
                    banner.setVisibility(View.VISIBLE);
                } else {
                    banner.setVisibility(View.INVISIBLE);
                }
            } else {
                // The banner is hidden and then shown again 3000 ms later through the shared
                // handler.
                final RelativeLayout banner = view.findViewById(R.id.banner);
                if (banner != null) {
                    banner.setVisibility(View.INVISIBLE);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            banner.setVisibility(View.VISIBLE);
                        }
                    }, 3000);
                }
            }


            JZVideoPlayerStandard jzvd = view.findViewById(R.id.videoplayer);
            // 暂停状态
            if (jzvd.currentState == JZVideoPlayer.CURRENT_STATE_PAUSE) {
                //重新播放
                jzvd.onStatePlaying();
                JZMediaManager.start();
            // 初始状态
            } else if (jzvd.currentState == JZVideoPlayer.CURRENT_STATE_NORMAL) {
                //自动播放
                jzvd.startButton.performClick();
                final ImageView like = view.findViewById(R.id.like);
                if (like != null) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // With these numbers, the icon scales from 0.9 to 1.1 over 1000 ms
                            // while it swings between -10 and +10 degrees.
                            startShakeByViewAnim(like, 0.9F, 1.1F, 10, 1000);

                        }
                    }, 3000);
                }

            }

        }

    }

    /**
     * The scale runs once over time ms. The rotation swings between -shake and +shake about the
     * view's centre in time/10 ms legs, reversing each leg and repeating 10 times, so there are 11
     * legs. For time 1000 that is 100 ms legs, about 1100 ms in all. AnimationSet(false) lets each
     * child keep its own interpolator.
     */
    private void startShakeByViewAnim(View view, float start, float end, float shake, long time) {
        if (view != null) {
            Animation scaleAnimation = new ScaleAnimation(start, end, start, end);
            Animation rotateAnimation = new RotateAnimation(-shake, shake, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            scaleAnimation.setDuration(time);
            rotateAnimation.setDuration(time / 10);
            rotateAnimation.setRepeatMode(Animation.REVERSE);
            rotateAnimation.setRepeatCount(10);

            AnimationSet smallAnimationSet = new AnimationSet(false);
            smallAnimationSet.addAnimation(scaleAnimation);
            smallAnimationSet.addAnimation(rotateAnimation);
            view.startAnimation(smallAnimationSet);

        }

    }


    @Override
    public void onBackPressed() {
        // Back is consumed when the player handles it or while any video is playing; only
        // otherwise does the activity go back.
        if (JZVideoPlayer.backPress()) {
            return;
        } else if (JZVideoPlayerManager.isPlaying) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A playing video with a start button is acted on by clicking that button; in every other
        // case all players are released.
        if (JZVideoPlayerManager.isPlaying && JZVideoPlayerManager.getCurrentJzvd() != null && JZVideoPlayerManager.getCurrentJzvd().startButton != null) {
            JZVideoPlayerManager.getCurrentJzvd().startButton.performClick();
        } else {
            JZVideoPlayer.releaseAllVideos();
        }
    }

    @Override
    protected void onDestroy() {
        DataManager.currentPlace = "";
        DataManager.from = "";
        JZVideoPlayer.releaseAllVideos();
        // The motions must be attached before DataManager.hb sends hbData; hbData has to exist by
        // now, normally through initHbData.
        hbData.setMotion(motions);
        DataManager.hb(this, hbData);
        if (AlgorSdk.getInstance().adFinishListener != null) {
            AlgorSdk.getInstance().adFinishListener.onFinish(true);
        }
        DataManager.clearLocalData(this);
        DataManager.beans_inst.clear();
        DataManager.beans_imp.clear();
        DataManager.beans_clk.clear();
        FileUtils.deleteDir(DownloadVideoManager.instance(this).LOCAL_PATH + "cash");

        super.onDestroy();
    }

    /**
     * Builds one Impression for pid and the current group id, holding one Creatives entry per ad
     * bean. Each entry's seq is its index, and only index 0 gets auto "true": three beans give seq
     * 0,1,2 with auto true,false,false. Every other field starts as an empty string. A null
     * adResoucesBeans yields an empty creatives list.
     */
    public void initHbData() {
        hbData = new HbData();
        List<Impression> impressionList = new ArrayList<>();
        Impression impression = new Impression();
        impression.setPid(pid);
        impression.setImpressionGroupID(DataManager.getIgid());
        List<Creatives> creativesList = new ArrayList<>();
        if (adResoucesBeans != null) {
            for (int j = 0; j < adResoucesBeans.size(); j++) {
                Creatives creatives = new Creatives();
                creatives.setCid(String.valueOf(adResoucesBeans.get(j).getCid()));
                creatives.setSeq(String.valueOf(j));
                creatives.setStart("");
                creatives.setEnd("");
                creatives.setProgress("");
                creatives.setClick("");
                creatives.setInstallClick("");
                creatives.setInstalled("");
                creatives.setFailfill("");
                if (j == 0) {
                    creatives.setAuto("true");
                } else {
                    creatives.setAuto("false");
                }
                creativesList.add(creatives);
            }
        }
        impression.setCreatives(creativesList);
        impressionList.add(impression);
        hbData.setImpression(impressionList);
    }
}
