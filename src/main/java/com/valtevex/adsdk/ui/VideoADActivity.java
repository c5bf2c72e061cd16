package com.valtevex.adsdk.ui;

import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.valtevex.adsdk.CountManager;
import com.valtevex.adsdk.DataManager;
import com.valtevex.adsdk.DownloadVideoManager;
import com.valtevex.adsdk.Interface.DoubleClickListener;
import com.valtevex.adsdk.Interface.OnPageListener;
import com.valtevex.adsdk.Interface.VideoPlayStateListener;
import com.valtevex.adsdk.R;
import com.valtevex.adsdk.Utils.FileUtils;
import com.valtevex.adsdk.widget.AlgorPlayer;
import com.valtevex.adsdk.widget.FullScreenAdHolder;
import com.valtevex.adsdk.widget.ImgHolder;
import com.valtevex.adsdk.widget.RLoopRecyclerView;
import com.valtevex.sdk.bean.AdResoucesBean;
import com.valtevex.sdk.bean.Adsense;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Portrait video interstitial: vertical pages of the ads, one video playing at a time. Opened
 * without "data" (from the shortcut) it shows the local interstitial ads of its orientation.
 */
public class VideoADActivity extends BaseActivity implements View.OnClickListener, VideoPlayStateListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        recyclerView = findViewById(R.id.recyclerView);
        iv_sound = findViewById(R.id.iv_sound);
        close = findViewById(R.id.close);
        if (currentSound <= 0) {
            iv_sound.setImageResource(R.mipmap.sound_off);
        }
        iv_sound.setOnClickListener(this);
        close.setOnClickListener(this);
        showSoundAndClose(false);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showSoundAndClose(true);
            }
        }, 3000);
        linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);

        whereFrom = getIntent().getStringExtra("whereFrom");
        if (!TextUtils.isEmpty(whereFrom)) {
            DataManager.from = whereFrom;
        }
        adResoucesBeans = (List<AdResoucesBean>) getIntent().getSerializableExtra("data");
        pid = getIntent().getStringExtra("pid");
        if (adResoucesBeans == null) {
            // Opened without ads (the shortcut): the local interstitial ads are shown under pid "-1".
            pid = "-1";
            Adsense adsense = new Adsense();
            adsense.setPlacement_type("interstitial");
            adsense.setPlacement_orientation(getOrientation());
            adResoucesBeans = DataManager.getAdByAdsense(this, adsense);
        }
        // onDestroy sends hbData, so it is built even when the screen closes at once.
        initHbData();
        if (adResoucesBeans == null || adResoucesBeans.size() <= 0) {
            Toast.makeText(this, "No ads ready yet", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        recyclerView.setPageChangeListener(new OnPageListener() {
            @Override
            public void onPageSelector(int position) {
                handler.removeCallbacks(stepNextRunnable);
                autoPlayVideo(recyclerView, recyclerView.getChildAt(0), true);
                CountManager.getInstance().addMotion("slip", motions);
            }
        });
        MyAdapter adapter = new MyAdapter(false);
        adapter.setDatas(adResoucesBeans);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Orientation of the local ads looked up when no "data" is passed.
     */
    protected String getOrientation() {
        return "portrait";
    }

    @Override
    public int onCreatView() {
        return R.layout.activity_video_ad;
    }

    @Override
    public boolean isGallery() {
        return false;
    }

    @Override
    public void onClick(View v) {
        CountManager.getInstance().addMotion("click", motions);
        if (v.getId() == R.id.close) {
            finish();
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

    @Override
    public void onComplete() {
        handler.postDelayed(stepNextRunnable, time_stepNext);
    }

    /**
     * Scrolls one page (the list's height) to the next ad.
     */
    Runnable stepNextRunnable = new Runnable() {
        @Override
        public void run() {
            recyclerView.smoothScrollBy(0, recyclerView.getHeight());
        }
    };

    class MyAdapter extends RLoopRecyclerView.LoopAdapter<RecyclerView.ViewHolder> {
        public MyAdapter(boolean isGallery) {
            super(isGallery);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 1) {
                return new ImgHolder(LayoutInflater.from(VideoADActivity.this).inflate(R.layout.layout_img, parent, false));
            }
            return new FullScreenAdHolder(LayoutInflater.from(VideoADActivity.this).inflate(R.layout.full_screen_layout, parent, false));
        }

        @Override
        protected int getLoopItemViewType(int position) {
            // jpg ads are image pages, everything else a video page.
            return FileUtils.getFileType(datas.get(position).getFile()).equalsIgnoreCase("jpg") ? 1 : 0;
        }

        @Override
        public void onBindLoopViewHolder(RecyclerView.ViewHolder holder, int position, int itemPosition) {
            final AdResoucesBean video = datas.get(position);
            video.setIid(String.valueOf(System.currentTimeMillis()));
            video.setPlayOrder(position);
            if (holder instanceof FullScreenAdHolder) {
                final FullScreenAdHolder adHolder = (FullScreenAdHolder) holder;
                final AlgorPlayer algorPlayer = adHolder.algorPlayer;
                DownloadVideoManager manager = DownloadVideoManager.instance(VideoADActivity.this);
                String path;
                if (manager.isExist(video.getFile())) {
                    path = manager.getVideoPathByUrl(video.getFile());
                    algorPlayer.thumbImageView.setImageBitmap(manager.getBitmap(video.getFile()));
                } else {
                    path = video.getFile();
                }
                if (manager.isExist(video.getCtabanner().getInstallURL())) {
                    video.setApkstate(2);
                }
                algorPlayer.setNeedRoundCorner(false);
                algorPlayer.setProgressBar(adHolder.progress);
                algorPlayer.set(video, path, pid, hbData.getImpression().get(0).getCreatives().get(position), galleryType, VideoADActivity.this);
                ImageLoader.getInstance().displayImage(video.getCtabanner().getIcon(), adHolder.head);
                adHolder.des.setText(video.getCtabanner().getTitle());
                adHolder.cta.setText(video.getCtabanner().getCta());
                adHolder.num_like.setText(String.valueOf(video.getLikesize()));
                adHolder.layout_comments.setVisibility(View.GONE);

                algorPlayer.setOnDoubleCliclListener(new DoubleClickListener() {
                    @Override
                    public void onItemDoubleClick(View view) {
                        CountManager.getInstance().clickAd(VideoADActivity.this, video, null, pid, motions);
                    }
                });
                adHolder.cta.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CountManager.getInstance().clickCTA(VideoADActivity.this, video, null, pid, motions);
                    }
                });
                adHolder.layout_like.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!video.isLike()) {
                            video.setLikesize(video.getLikesize() + 1);
                            adHolder.num_like.setText(String.valueOf(video.getLikesize()));
                        }
                        CountManager.getInstance().clickLike(VideoADActivity.this, video, algorPlayer, pid);
                    }
                });
                holder.itemView.findViewById(R.id.endweb).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(VideoADActivity.this, WebGameActivity.class);
                        intent.putExtra("data", video);
                        startActivity(intent);
                    }
                });
            } else if (holder instanceof ImgHolder) {
                ImageView imageView = ((ImgHolder) holder).imageView;
                ImageLoader.getInstance().displayImage(video.getFile(), imageView);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CountManager.getInstance().clicIMG(VideoADActivity.this, video, pid, motions);
                    }
                });
            }
        }
    }
}
