package com.valtevex.adsdk.ui;

import android.content.pm.ActivityInfo;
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
import com.valtevex.adsdk.modul.PausePageConfig;
import com.valtevex.sdk.bean.AdResoucesBean;

import java.util.List;

/**
 * The back page: a gallery like GalleryActivity_vertral_new whose header and buttons come from
 * DataManager.backPageConfig. LAND cards turn the window to landscape, VERTICAL to portrait.
 */
public class GalleryActivity_exit extends BaseActivity implements View.OnClickListener, VideoPlayStateListener {

    private TextView tv_galler_head, tv_gallery_des;
    private ImageView resume, menu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        galleryType = (GalleryType) getIntent().getSerializableExtra("galleryType");
        if (galleryType == null) {
            galleryType = GalleryType.VERTICAL;
        }
        setRequestedOrientation(galleryType == GalleryType.LAND
                ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(savedInstanceState);
        init();
    }

    @Override
    public int onCreatView() {
        return R.layout.activity_gallery_exit;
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
        PausePageConfig config = DataManager.backPageConfig;
        if (config != null) {
            try {
                tv_galler_head.setText(config.getTitle().getContent());
                tv_galler_head.setTextColor(Color.parseColor(config.getTitle().getColor()));
                tv_gallery_des.setText(config.getSubtitle().getContent());
                tv_gallery_des.setTextColor(Color.parseColor(config.getSubtitle().getColor()));
                Bitmap bitmap_resume = AppUtils.getImageFromAssetsFile(this, "StreamingAssets/" + config.getResumeButton().getSrc());
                if (bitmap_resume != null) {
                    resume.setImageBitmap(bitmap_resume);
                }
                Bitmap bitmap_menu = AppUtils.getImageFromAssetsFile(this, "StreamingAssets/" + config.getMenuButton().getSrc());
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
        showSoundAndClose(false);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showSoundAndClose(true);
            }
        }, 3000);
        linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);

        adResoucesBeans = (List<AdResoucesBean>) getIntent().getSerializableExtra("data");
        pid = getIntent().getStringExtra("pid");
        whereFrom = getIntent().getStringExtra("whereFrom");
        if (!TextUtils.isEmpty(whereFrom)) {
            DataManager.from = whereFrom;
        }
        // onDestroy sends hbData, so it is built even when the screen closes at once.
        initHbData();
        if (adResoucesBeans == null || adResoucesBeans.size() <= 0) {
            finish();
            return;
        }
        recyclerView.setGallery(true);
        recyclerView.setmPagePadding(GalleryActivity_vertral_new.mPagePadding, GalleryActivity_vertral_new.mShowLeftCardWidth);
        recyclerView.setPageChangeListener(new OnPageListener() {
            @Override
            public void onPageSelector(int i) {
                handler.removeCallbacks(stepNextRunnable);
                if (recyclerView.getChildAt(1) != null) {
                    autoPlayVideo(recyclerView, recyclerView.getChildAt(1), true);
                } else {
                    autoPlayVideo(recyclerView, recyclerView.getChildAt(0), true);
                }
                CountManager.getInstance().addMotion("slip", motions);
            }
        });
        CardAdapter cardAdapter = new CardAdapter(this, GalleryActivity_vertral_new.mPagePadding, GalleryActivity_vertral_new.mShowLeftCardWidth,
                pid, galleryType, isGallery, motions, adResoucesBeans, hbData, recyclerView, this);
        cardAdapter.setDatas(adResoucesBeans);
        recyclerView.setAdapter(cardAdapter);
    }

    @Override
    public void onClick(View v) {
        CountManager.getInstance().addMotion("click", motions);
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
            currentSound = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            if (currentSound <= 0) {
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 70, AudioManager.FLAG_PLAY_SOUND);
                iv_sound.setImageResource(R.mipmap.sound_on);
            } else {
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, AudioManager.FLAG_PLAY_SOUND);
                iv_sound.setImageResource(R.mipmap.sound_off);
            }
        }
    }

    Runnable stepNextRunnable = new Runnable() {
        @Override
        public void run() {
            recyclerView.smoothScrollBy(DeviceUtils.getScreenWidth(GalleryActivity_exit.this) / 2, 0);
        }
    };

    @Override
    public void onComplete() {
        handler.postDelayed(stepNextRunnable, time_stepNext);
    }
}
