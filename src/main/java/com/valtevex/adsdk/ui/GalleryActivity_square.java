/*
 * Shows the ad creatives passed in the launching Intent as a horizontal, looping gallery of cards,
 * one page per creative. init first styles the header from DataManager.pausePageConfig and hides
 * the sound and close controls for 3 seconds. It then reads the Intent extras, calls initHbData
 * and wires the recycler view to the inner CardAdapter; the adapter reads the activity's
 * adResoucesBeans, galleryType, pid, hbData and motions while binding. Each time a page settles,
 * the card at that adapter position is auto-played and a "slip" motion is recorded. Close and back
 * finish the screen and send the Unity resume message. The sound button switches the music stream
 * between muted and 70% of its maximum.
 */
package com.valtevex.adsdk.ui;

import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtevex.adsdk.CountManager;
import com.valtevex.adsdk.DataManager;
import com.valtevex.adsdk.DownloadVideoManager;
import com.valtevex.adsdk.Interface.DoubleClickListener;
import com.valtevex.adsdk.Interface.OnPageListener;
import com.valtevex.adsdk.R;
import com.valtevex.adsdk.Utils.CardAdapterHelper;
import com.valtevex.adsdk.Utils.DensityUtil;
import com.valtevex.adsdk.Utils.DeviceUtils;
import com.valtevex.adsdk.Utils.FileUtils;
import com.valtevex.adsdk.modul.GalleryType;
import com.valtevex.adsdk.widget.ImgHolder;
import com.valtevex.adsdk.widget.RLoopRecyclerView;
import com.valtevex.adsdk.widget.VideoHolder;
import com.valtevex.sdk.LogUtils;
import com.valtevex.sdk.bean.AdResoucesBean;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Fields such as recyclerView, iv_sound, close, handler, currentSound, mAudioManager, motions and
 * hbData are not declared here, so they come from BaseActivity or its ancestors, as do
 * autoPlayVideo, showSoundAndClose and sendMessageToUnity.
 */
public class GalleryActivity_square extends BaseActivity implements View.OnClickListener {
    private TextView tv_galler_head, tv_gallery_des;


    /**
     * Both constants go to recyclerView.setmPagePadding and to CardAdapterHelper, so paging and
     * card sizing use the same values.
     */
    public static final int mShowLeftCardWidth = 15;//左侧的宽度
    public static final int mPagePadding = 5;//图片的缩放

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // init calls findViewById, so it runs only after super.onCreate.
        super.onCreate(savedInstanceState);
        init();
    }

    @Override
    public int onCreatView() {
        return R.layout.activity_gallery_square;
    }

    @Override
    public boolean isGallery() {
        return true;
    }

    private TextView back;

    private void init() {

        recyclerView = findViewById(R.id.recyclerView);

        iv_sound = findViewById(R.id.iv_sound);
        // When currentSound is zero or less, the icon starts as muted; otherwise the layout's own
        // icon stays.
        if (currentSound <= 0) {
            iv_sound.setImageResource(R.mipmap.sound_off);
        }

        tv_galler_head = findViewById(R.id.tv_galler_head);
        tv_gallery_des = findViewById(R.id.tv_gallery_des);
        close = findViewById(R.id.close);
        back = findViewById(R.id.back);

        // If anything in this block throws, such as a null title or a color string that
        // Color.parseColor rejects, the exception is printed and the rest of the block is skipped.
        if (DataManager.pausePageConfig != null) {
            try {
                tv_galler_head.setText(DataManager.pausePageConfig.getTitle().getContent());
                tv_galler_head.setTextColor(Color.parseColor(DataManager.pausePageConfig.getTitle().getColor()));
                tv_gallery_des.setText(DataManager.pausePageConfig.getSubtitle().getContent());
                tv_gallery_des.setTextColor(Color.parseColor(DataManager.pausePageConfig.getSubtitle().getColor()));

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        iv_sound.setOnClickListener(this);
        back.setOnClickListener(this);
        close.setOnClickListener(this);
        // The controls are hidden at first and shown again after 3000 ms through the base handler.
        showSoundAndClose(false);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showSoundAndClose(true);
            }
        }, 3000);

        // The adapter is created before its data is read from the Intent, and setDatas is called
        // only after initHbData.
        CardAdapter cardAdapter = new CardAdapter(true);

        //启动界面传递广告列表
        adResoucesBeans = (List<AdResoucesBean>) getIntent().getSerializableExtra("data");
        galleryType = (GalleryType) getIntent().getSerializableExtra("galleryType");
        pid = getIntent().getStringExtra("pid");
        whereFrom = getIntent().getStringExtra("whereFrom");
        // DataManager.from is replaced only by a non-empty whereFrom, so an earlier value survives
        // otherwise.
        if (!TextUtils.isEmpty(whereFrom)) {
            DataManager.from = whereFrom;
        }
        // With no creatives passed, the screen asks to finish.
        if (adResoucesBeans == null || adResoucesBeans.size() <= 0) {
            finish();
        }
        // hbData must be filled before binding, because onBindLoopViewHolder takes the first
        // impression's creative at the same index as the data position.
        initHbData();
        cardAdapter.setDatas(adResoucesBeans);
        linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setGallery(true);
        recyclerView.setmPagePadding(mPagePadding, mShowLeftCardWidth);
        // The view to play is looked up by adapter position through the layout manager, not by
        // child order.
        recyclerView.setPageChangeListener(new OnPageListener() {
            @Override
            public void onPageSelector(int position) {
                autoPlayVideo(recyclerView, linearLayoutManager.findViewByPosition(position),true);
                CountManager.getInstance().addMotion("slip", motions);
            }
        });
        recyclerView.setAdapter(cardAdapter);
    }


    @Override
    public void onClick(View v) {
        // Every click, including the sound button, records a "click" motion before it is
        // dispatched.
        CountManager.getInstance().addMotion("click", motions);
        if (v.getId() == R.id.close || v.getId() == R.id.back) {
            finish();
            if (DataManager.unityApi != null) {
                sendMessageToUnity(DataManager.unityApi.getResume().getObjName(), DataManager.unityApi.getResume().getMethodName(), DataManager.unityApi.getResume().getParma());
            }
        } else if (v.getId() == R.id.iv_sound) {
            // The toggle reads the live stream volume, not the stored one. For example, with a
            // maximum of 15, unmuting sets 15 * 70 / 100 = 10 because of integer division.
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
     * Each bind receives two numbers: position indexes the data list, and itemPosition goes to
     * CardAdapterHelper together with getItemCount() for card sizing.
     */
    class CardAdapter extends RLoopRecyclerView.LoopAdapter<RecyclerView.ViewHolder> {
        private CardAdapterHelper mCardAdapterHelper = new CardAdapterHelper(mPagePadding, mShowLeftCardWidth);

        public CardAdapter(boolean isGallery) {
            super(isGallery);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
            // getLoopItemViewType only returns 0 or 1, so one of the two branches always supplies
            // the view and holder.
            RecyclerView.ViewHolder vh = null;
            View view = null;
            if (viewType == 0) {
                view = LayoutInflater.from(GalleryActivity_square.this).inflate(R.layout.view_card_item_land, viewGroup, false);
                vh = new VideoHolder(view, true, galleryType);
            } else if (viewType == 1) {
                view = LayoutInflater.from(GalleryActivity_square.this).inflate(R.layout.layout_img, viewGroup, false);
                vh = new ImgHolder(view);
            }
            // The shared helper adjusts every created card view, whatever its type.
            mCardAdapterHelper.onCreateViewHolder(viewGroup, view);
            return vh;
        }

        @Override
        protected int getLoopItemViewType(int position) {
            // The type starts at 0, so any extension other than jpg is bound as video. For
            // example, "png" gives 0 and "JPG" gives 1, because the match ignores case.
            int type = 0;
            String creativeType = FileUtils.getFileType(adResoucesBeans.get(position).getFile());
            if (creativeType.equalsIgnoreCase("mp4")) {
                type = 0;
            } else if (creativeType.equalsIgnoreCase("jpg")) {
                type = 1;
            }
            return type;
        }

        @Override
        public void onBindLoopViewHolder(final RecyclerView.ViewHolder holder, final int position, int itemPosition) {
            mCardAdapterHelper.onBindViewHolder(holder.itemView, itemPosition, getItemCount());
            final AdResoucesBean video = datas.get(position);
            // The iid is set to the current time in milliseconds on every bind, so rebinding the
            // same creative gives it a new id. playOrder is the data index.
            video.setIid(System.currentTimeMillis() + "");
            video.setPlayOrder(position);
            if (holder instanceof VideoHolder) {
                final ViewGroup.LayoutParams layoutParams_P = ((VideoHolder) holder).item_container_P.getLayoutParams();
                final ViewGroup.LayoutParams layoutParams = ((VideoHolder) holder).item_container.getLayoutParams();

                // The parent width is the screen width minus 25 dp on each side. For example, if
                // 25 dp is 75 px on a 1080 px screen, the width is 1080 - 150 = 930.
                layoutParams_P.width = DeviceUtils.getScreenWidth(GalleryActivity_square.this) - DensityUtil.dp2px(GalleryActivity_square.this, 25) * 2;

                String path = "";
                // Only a downloaded video gets a local path, a cached thumbnail and resizing.
                // Otherwise the remote file URL is played and the layout params stay as they are.
                if (DownloadVideoManager.instance(GalleryActivity_square.this).isExist(video.getFile())) {
                    path = DownloadVideoManager.instance(GalleryActivity_square.this).getVideoPathByUrl(video.getFile());
                    ((VideoHolder) holder).algorPlayer.thumbImageView.setImageBitmap(DownloadVideoManager.instance(GalleryActivity_square.this).getBitmap(video.getFile()));
                    // A zero width or height is only logged, and the inner container keeps its
                    // size.
                    if (video.getVideoHeight() == 0 || video.getVideoWidth() == 0) {
                        LogUtils.e("视频尺寸异常");
                    } else if (video.getVideoHeight() != video.getVideoWidth()) {
                        layoutParams.width = layoutParams_P.width;
                        layoutParams.height = layoutParams.width;
                    } else {
                        if (video.getVideoHeight() > video.getVideoWidth()) {//宽度铺满，高度根据宽高比重新绘制
                            layoutParams.width = layoutParams_P.width;
                            layoutParams.height = layoutParams.width * video.getVideoHeight() / video.getVideoWidth();
                        } else {//宽度铺满，高度根据宽高比重新绘制
                            layoutParams.width = layoutParams_P.width;
                            layoutParams.height = layoutParams.width * video.getVideoHeight() / video.getVideoWidth();
                        }
                    }

                } else {
                    path = video.getFile();
                }
                // If the banner's install URL has already been downloaded, apkstate is set to 2
                // before the player receives the creative.
                if (DownloadVideoManager.instance(GalleryActivity_square.this).isExist(video.getCtabanner().getInstallURL())) {
                    video.setApkstate(2);
                }
                ((VideoHolder) holder).algorPlayer.set(video, path, pid,
                        hbData.getImpression().get(0).getCreatives().get(position),  galleryType, null);
                // Styling depends on the gallery type: LAND turns off rounded corners, VERTICAL
                // shows the banner, and SQUARE uses a white banner with a black title.
                if (galleryType.equals(GalleryType.LAND)) {
                    ((VideoHolder) holder).algorPlayer.setNeedRoundCorner(false);
                } else if (galleryType.equals(GalleryType.VERTICAL)) {
                    ((VideoHolder) holder).banner.setVisibility(View.VISIBLE);
                } else if (galleryType.equals(GalleryType.SQUARE)) {
                    ((VideoHolder) holder).banner.setBackgroundColor(Color.WHITE);
                    ((VideoHolder) holder).title.setTextColor(Color.BLACK);
                }
                // The icon, title, rating and call-to-action text all come from the creative's
                // ctabanner.
                ImageLoader.getInstance().displayImage(video.getCtabanner().getIcon(), ((VideoHolder) holder).head);
                ((VideoHolder) holder).title.setText(video.getCtabanner().getTitle());
                ((VideoHolder) holder).ratingbar.setStar(video.getCtabanner().getRating());

                TextView gallery2_play_now = holder.itemView.findViewById(R.id.gallery2_play_now);

                gallery2_play_now.setText(video.getCtabanner().getCta());
                ((VideoHolder) holder).algorPlayer.setOnDoubleCliclListener(new DoubleClickListener() {
                    @Override
                    public void onItemDoubleClick(View v) {
                        // A double tap shows the controls again and reports an ad click with the
                        // recorded motions.
                        showSoundAndClose(true);
                        CountManager.getInstance().clickAd(GalleryActivity_square.this, video, null, pid, motions);
                    }
                });
                // The call-to-action button reports through clickCTA rather than clickAd.
                gallery2_play_now.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CountManager.getInstance().clickCTA(GalleryActivity_square.this, video, null, pid, motions);
                    }
                });
                ((VideoHolder) holder).algorPlayer.like.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CountManager.getInstance().clickLike(GalleryActivity_square.this, video, ((VideoHolder) holder).algorPlayer, pid);
                    }
                });
                ((VideoHolder) holder).algorPlayer.hate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dislike button scrolls half a screen width to the right so the pager
                        // moves on, then reports the dislike.
                        recyclerView.smoothScrollBy(DeviceUtils.getScreenWidth(GalleryActivity_square.this) / 2, 0);
                        CountManager.getInstance().clickHate(GalleryActivity_square.this, video, ((VideoHolder) holder).algorPlayer, pid);
                    }
                });

                ImageView endpage = holder.itemView.findViewById(R.id.endpage);
                // Tapping the end page opens WebGameActivity with this creative as the "data"
                // extra.
                endpage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(GalleryActivity_square.this, WebGameActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("data", video);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                });

            } else if (holder instanceof ImgHolder) {
                // Image creatives load straight from the file URL, and a tap is reported through
                // clicIMG.
                ImageLoader.getInstance().displayImage(video.getFile(), ((ImgHolder) holder).imageView);
                ((ImgHolder) holder).imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CountManager.getInstance().clicIMG(GalleryActivity_square.this, video, pid, motions);
                    }
                });
            }
        }
    }

}
