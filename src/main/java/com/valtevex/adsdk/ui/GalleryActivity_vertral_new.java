/*
 * Shows the ad creatives from the launching Intent in a horizontal, looping gallery built by the
 * shared Adapter.CardAdapter, with resume and menu buttons above it. The button images are loaded
 * from assets under "StreamingAssets/", using names taken from DataManager.pausePageConfig. The
 * activity also listens for video play state: when a video completes, stepNextRunnable is posted
 * after time_stepNext and scrolls half a screen onward. Selecting a page cancels that pending step
 * and auto-plays a card. Close and resume send the Unity resume message, and menu sends the Unity
 * menu message; all three finish the screen.
 */
package com.valtevex.adsdk.ui;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtevex.adsdk.Adapter.CardAdapter;
import com.valtevex.adsdk.CountManager;
import com.valtevex.adsdk.DataManager;
import com.valtevex.adsdk.Interface.OnPageListener;
import com.valtevex.adsdk.Interface.VideoPlayStateListener;
import com.valtevex.adsdk.R;
import com.valtevex.adsdk.Utils.AppUtils;
import com.valtevex.adsdk.Utils.DeviceUtils;
import com.valtevex.adsdk.modul.GalleryType;
import com.valtevex.adsdk.widget.RLoopRecyclerView;
import com.valtevex.sdk.bean.AdResoucesBean;

import java.util.List;

public class GalleryActivity_vertral_new extends BaseActivity implements View.OnClickListener, VideoPlayStateListener {

    private TextView tv_galler_head, tv_gallery_des;
    private ImageView resume, menu;

    /**
     * These values go both to recyclerView.setmPagePadding and to the adapter constructor, so
     * paging and card sizing agree.
     */
    public static final int mShowLeftCardWidth = 16;//左侧的宽度
    public static final int mPagePadding = 10;//图片的缩放


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    @Override
    public int onCreatView() {
        return R.layout.activity_gallery_vertral_new;
    }

    @Override
    public boolean isGallery() {
        return true;
    }


    private void init() {

        recyclerView = findViewById(R.id.recyclerView);

        iv_sound = findViewById(R.id.iv_sound);
        if (currentSound <= 0) {
            iv_sound.setImageResource(R.mipmap.sound_off);
        }

        tv_galler_head = findViewById(R.id.tv_galler_head);
        tv_gallery_des = findViewById(R.id.tv_gallery_des);
        close = findViewById(R.id.close);
        resume = findViewById(R.id.resume);
        menu = findViewById(R.id.menu);
        if (DataManager.pausePageConfig != null) {
            try {
                tv_galler_head.setText(DataManager.pausePageConfig.getTitle().getContent());
                tv_galler_head.setTextColor(Color.parseColor(DataManager.pausePageConfig.getTitle().getColor()));
                tv_gallery_des.setText(DataManager.pausePageConfig.getSubtitle().getContent());
                tv_gallery_des.setTextColor(Color.parseColor(DataManager.pausePageConfig.getSubtitle().getColor()));
                // An asset that loads as null leaves the layout's own button image in place. An
                // exception skips the rest of the block.
                Bitmap bitmap_resume = AppUtils.getImageFromAssetsFile(this, "StreamingAssets/" + DataManager.pausePageConfig.getResumeButton().getSrc());
                if (bitmap_resume != null) {
                    resume.setImageBitmap(bitmap_resume);
                }
                Bitmap bitmap_menu = AppUtils.getImageFromAssetsFile(this, "StreamingAssets/" + DataManager.pausePageConfig.getMenuButton().getSrc());
                if (bitmap_menu != null) {
                    menu.setImageBitmap(bitmap_menu);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        iv_sound.setOnClickListener(this);
        resume.setOnClickListener(this);
        menu.setOnClickListener(this);
        close.setOnClickListener(this);
        // The sound and close controls stay hidden for 3000 ms after start.
        showSoundAndClose(false);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showSoundAndClose(true);
            }
        }, 3000);

        //启动界面传递广告列表
        adResoucesBeans = (List<AdResoucesBean>) getIntent().getSerializableExtra("data");
        galleryType = (GalleryType) getIntent().getSerializableExtra("galleryType");
        pid = getIntent().getStringExtra("pid");
        whereFrom = getIntent().getStringExtra("whereFrom");
        if (!TextUtils.isEmpty(whereFrom)) {
            DataManager.from = whereFrom;
        }
        // With no creatives passed, the screen asks to finish.
        if (adResoucesBeans == null || adResoucesBeans.size() <= 0) {
            finish();
        }
        initHbData();
        linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setGallery(true);
        recyclerView.setmPagePadding(mPagePadding, mShowLeftCardWidth);
        recyclerView.setPageChangeListener(new OnPageListener() {
            @Override
            public void onPageSelector(int position) {
                // A step still queued by onComplete is removed, so it cannot scroll again after
                // this page has already been reached.
                handler.removeCallbacks(stepNextRunnable);
                // The card to play is picked by attached-child order, not by the adapter position.
                // Child 0 is used only when fewer than two children are attached.
                if (recyclerView.getChildAt(1) != null) {
                    autoPlayVideo(recyclerView, recyclerView.getChildAt(1), true);
                } else {
                    autoPlayVideo(recyclerView, recyclerView.getChildAt(0), true);
                }
                CountManager.getInstance().addMotion("slip", motions);
            }
        });
        // The adapter receives the same list, hbData, motions and recycler view the activity uses.
        // Both adapter setup and setDatas happen after initHbData.
        CardAdapter cardAdapter = new CardAdapter(this, mPagePadding, mShowLeftCardWidth, pid, galleryType,
                isGallery, motions, adResoucesBeans, hbData, recyclerView, this);
        cardAdapter.setDatas(adResoucesBeans);
        recyclerView.setAdapter(cardAdapter);
    }


    @Override
    public void onClick(View v) {
        CountManager.getInstance().addMotion("click", motions);
        // Close and resume behave the same way; only menu sends a different Unity message.
        if (v.getId() == R.id.close || v.getId() == R.id.resume) {
            finish();
            if (DataManager.unityApi != null) {
                sendMessageToUnity(DataManager.unityApi.getResume().getObjName(), DataManager.unityApi.getResume().getMethodName(), DataManager.unityApi.getResume().getParma());
            }
        } else if (v.getId() == R.id.menu) {
            finish();
            if (DataManager.unityApi != null) {
                sendMessageToUnity(DataManager.unityApi.getMenu().getObjName(), DataManager.unityApi.getMenu().getMethodName(), DataManager.unityApi.getMenu().getParma());
            }
        } else if (v.getId() == R.id.iv_sound) {
            // The toggle reads the live volume. For example, with a maximum of 15, unmuting sets
            // 15 * 70 / 100 = 10.
            currentSound = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            if (currentSound <= 0) {
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                        mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 70 / 100, AudioManager.FLAG_PLAY_SOUND);
                iv_sound.setImageResource(R.mipmap.sound_on);
            } else {
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                        0, AudioManager.FLAG_PLAY_SOUND);
                iv_sound.setImageResource(R.mipmap.sound_off);
            }
        }
    }


    /**
     * Scrolls by half the screen width, for example 540 px on a 1080 px screen, and the pager then
     * settles on the next card.
     */
    Runnable stepNextRunnable = new Runnable() {
        @Override
        public void run() {
            recyclerView.smoothScrollBy(DeviceUtils.getScreenWidth(GalleryActivity_vertral_new.this) / 2, 0);
        }
    };

    @Override
    public void onComplete() {
        // Each completion queues one step after time_stepNext. Only a page change removes a queued
        // step.
        handler.postDelayed(stepNextRunnable, time_stepNext);
    }

}
