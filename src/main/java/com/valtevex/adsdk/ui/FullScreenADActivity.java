/*
 * Shows full-screen ad creatives, video or image, as a vertically paging, looping list in a
 * RecyclerView. onCreate takes the creatives either from a portrait interstitial Adsense query
 * through DataManager (shortcut launch) or from the serialized "data" extra, then hands them to
 * MyAdapter. Each page change cancels any pending auto-advance, restarts auto-play on the visible
 * page and records a "slip" motion. A finished video schedules stepNextRunnable to scroll one
 * screen height later. Ad clicks set isBackFromMarket so that onResume scrolls onward after 600
 * ms, and commentsByCid is shared between bound pages and comment dialogs so comment counts can
 * follow loaded comments.
 */
package com.valtevex.adsdk.ui;

import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.valtevex.adsdk.CountManager;
import com.valtevex.adsdk.DataManager;
import com.valtevex.adsdk.DownloadVideoManager;
import com.valtevex.adsdk.Interface.DoubleClickListener;
import com.valtevex.adsdk.Interface.OnPageListener;
import com.valtevex.adsdk.Interface.VideoPlayStateListener;
import com.valtevex.adsdk.R;
import com.valtevex.adsdk.Utils.DeviceUtils;
import com.valtevex.adsdk.Utils.FileUtils;
import com.valtevex.adsdk.Utils.SPUtils;
import com.valtevex.adsdk.modul.Comment;
import com.valtevex.adsdk.widget.AlgorPlayer;
import com.valtevex.adsdk.widget.BottomAnimDialog;
import com.valtevex.adsdk.widget.FullScreenAdHolder;
import com.valtevex.adsdk.widget.ImgHolder;
import com.valtevex.adsdk.widget.RLoopRecyclerView;
import com.valtevex.sdk.bean.AdResoucesBean;
import com.valtevex.sdk.bean.Adsense;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;

/**
 * 全屏类型广告展示Activity
 */

public class FullScreenADActivity extends BaseActivity implements View.OnClickListener, VideoPlayStateListener {
    /**
     * Created as a non-gallery loop adapter in onCreate, and receives the creative list only when
     * that list is non-empty.
     */
    MyAdapter adapter;
    ImageView back;
    ImageView sound;
    /**
     * True when the intent carries "isshortcuts"; in that case creatives come from DataManager
     * instead of the intent and pid becomes "-1".
     */
    boolean isshortcuts;
    /**
     * Keyed by creative cid; a key mapped to null is treated the same as a missing key when the
     * comment count is shown.
     */
    HashMap<String, List<Comment>> commentsByCid = new HashMap<String, List<Comment>>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        recyclerView = findViewById(R.id.recyclerView);
        iv_sound = findViewById(R.id.iv_sound);
        close = findViewById(R.id.close);
        back = findViewById(R.id.back);
        sound = findViewById(R.id.sound);
        //声音设置
        if (currentSound <= 0) {
            iv_sound.setImageResource(R.mipmap.sound_off);
            sound.setImageResource(R.mipmap.sound_2);
        }
        iv_sound.setOnClickListener(this);
        close.setOnClickListener(this);
        back.setOnClickListener(this);
        sound.setOnClickListener(this);
        showSoundAndClose(false);
        adapter = new MyAdapter(false);
        isshortcuts = getIntent().getBooleanExtra("isshortcuts", false);
        whereFrom = getIntent().getStringExtra("whereFrom");
        // DataManager.from is only overwritten when the extra is non-empty, so an earlier value
        // survives a launch without "whereFrom".
        if (!TextUtils.isEmpty(whereFrom)) {
            DataManager.from = whereFrom;
        }
        // The shortcut path builds its own Adsense filter because such a launch carries no "data"
        // or "pid" extras.
        if (isshortcuts) {
            pid = "-1";
            Adsense adsense = new Adsense();
            adsense.setPlacement_orientation("portrait");
            adsense.setPlacement_type("interstitial");
            adResoucesBeans = DataManager.getAdByAdsense(this, adsense);
        } else {
            adResoucesBeans = (List<AdResoucesBean>) getIntent().getSerializableExtra("data");
            pid = getIntent().getStringExtra("pid");
        }
        // A null or empty list shows a toast and closes the activity, so none of the paging setup
        // runs.
        if (adResoucesBeans != null && adResoucesBeans.size() > 0) {
            // Called before the adapter gets its data, because binding reads hbData's first
            // impression for each position.
            initHbData();
            adapter.setDatas(adResoucesBeans);
            linearLayoutManager = new LinearLayoutManager(this);
            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.setPageChangeListener(new OnPageListener() {
                @Override
                public void onPageSelector(int position) {
                    // Drops an auto-advance still queued from the previous page, so a manual swipe
                    // is not followed by a second scroll.
                    handler.removeCallbacks(stepNextRunnable);
                    // Child 0 of the RecyclerView is treated as the page that has just become
                    // current.
                    autoPlayVideo(recyclerView, recyclerView.getChildAt(0), true);
                    CountManager.getInstance().addMotion("slip", motions);

                    // Cleared on every page change so a later resume advances only if another
                    // click sets the flag again.
                    isBackFromMarket = false;
                }
            });
            recyclerView.setAdapter(adapter);
            //第一次
            if (!(Boolean) SPUtils.getData(this, "fullScreenGuide", false)) {
                showGuideView();

            }
        } else {
            Toast.makeText(this, "数据准备中", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // After a click-through (double tap, end web page or image tap), returning to the activity
        // scrolls one screen height to the next creative, after a 600 ms delay.
        if (isBackFromMarket) {
            //延时操作
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    recyclerView.smoothScrollBy(0, DeviceUtils.getScreenHeight(FullScreenADActivity.this));
                }
            }, 600);
        }
    }

    public void showGuideView() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        // Inflated without a parent and added with addContentView, so it covers the whole activity
        // above the list.
        final View viewDialog = LayoutInflater.from(this).inflate(R.layout.lay_guide, null);

        viewDialog.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        ((ViewGroup) viewDialog.getParent()).removeView(viewDialog);
                        SPUtils.saveData(FullScreenADActivity.this, "fullScreenGuide", true);
                        break;
                    }
                    case MotionEvent.ACTION_UP:
                        break;
                    case MotionEvent.ACTION_MOVE:
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
        addContentView(viewDialog, params);
    }


    /**
     * Set by the click handlers in MyAdapter, read in onResume, and reset on each page change.
     */
    boolean isBackFromMarket = false;

    @Override
    public int onCreatView() {
        return R.layout.activity_full_screen_ad;
    }

    @Override
    public boolean isGallery() {
        return false;
    }

    @Override
    public void onClick(View view) {
        // Every click on the four controls is recorded as a "click" motion before it is handled.
        CountManager.getInstance().addMotion("click", motions);
        if (view.getId() == R.id.close || view.getId() == R.id.back) {
            finish();
        } else if (view.getId() == R.id.iv_sound || view.getId() == R.id.sound) {
            // The live stream volume is read on each tap, so the toggle also accounts for changes
            // made with the hardware keys.
            currentSound = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            // With integer arithmetic, a maximum index of 15 gives 15 * 70 / 100 = 10 when sound
            // is restored.
            if (currentSound <= 0) {
                // Sound comes back at 70 % of the stream's maximum index.
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                        mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 70 / 100, AudioManager.FLAG_PLAY_SOUND);
                iv_sound.setImageResource(R.mipmap.sound_on);
                sound.setImageResource(R.mipmap.sound_1);
            } else {
                // Muting sets the music stream index to 0, which the next tap detects through the
                // currentSound <= 0 check.
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, AudioManager.FLAG_PLAY_SOUND);
                iv_sound.setImageResource(R.mipmap.sound_off);
                sound.setImageResource(R.mipmap.sound_2);
            }
        }
    }
    @Override
    public void onComplete() {
        // Posted on the shared handler so that onPageSelector can cancel it if the user swipes
        // before the delay ends.
        handler.postDelayed(stepNextRunnable, time_stepNext);
    }

    /**
     * Scrolling by one screen height moves exactly one full-screen page, which fires
     * onPageSelector for the next creative.
     */
    Runnable stepNextRunnable = new Runnable() {
        @Override
        public void run() {
            recyclerView.smoothScrollBy(0, DeviceUtils.getScreenHeight(FullScreenADActivity.this));
        }
    };


    class MyAdapter extends RLoopRecyclerView.LoopAdapter<RecyclerView.ViewHolder> {
        public MyAdapter(boolean isGallery) {
            super(isGallery);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Only view types 0 (video layout) and 1 (image layout) produce a holder, matching the
            // values from getLoopItemViewType.
            RecyclerView.ViewHolder holder = null;
            View view = null;
            if (viewType == 0) {
                view = LayoutInflater.from(FullScreenADActivity.this).inflate(R.layout.full_screen_layout, parent, false);
                holder = new FullScreenAdHolder(view);
            } else if (viewType == 1) {
                view = LayoutInflater.from(FullScreenADActivity.this).inflate(R.layout.layout_img, parent, false);
                holder = new ImgHolder(view);
            }
            return holder;
        }

        @Override
        protected int getLoopItemViewType(int position) {
            //mp4 0   jpg 1
            int type = 0;
            // The type comes from the file extension of the creative at this position in
            // adResoucesBeans: "mp4" maps to 0 and "jpg" to 1, and any other extension, such as
            // "png", falls back to 0 and is bound as video.
            String creativeType = FileUtils.getFileType(adResoucesBeans.get(position).getFile());
            if (creativeType.equalsIgnoreCase("mp4"))
                type = 0;
            else if (creativeType.equalsIgnoreCase("jpg"))
                type = 1;

            return type;
        }

        @Override
        public void onBindLoopViewHolder(RecyclerView.ViewHolder holder, int position, int itemPosition) {
            // The creative is read from the adapter's datas, and its iid is replaced with the
            // current time in milliseconds on every bind.
            final AdResoucesBean video = datas.get(position);
            video.setIid(String.valueOf(System.currentTimeMillis()));
            // The play order is the adapter position, which is also the index used to pick the
            // hbData creative below.
            video.setPlayOrder(position);
            if (holder instanceof FullScreenAdHolder) {

                final FullScreenAdHolder adHolder = (FullScreenAdHolder) holder;
                final AlgorPlayer algorPlayer = adHolder.algorPlayer;
                algorPlayer.setNeedRoundCorner(false);
                String path = null;
                // A downloaded copy is played from local storage, with its cached frame as the
                // thumbnail; otherwise the player gets the remote file URL.
                if (DownloadVideoManager.instance(FullScreenADActivity.this).isExist(video.getFile())) {
                    path = DownloadVideoManager.instance(FullScreenADActivity.this).getVideoPathByUrl(video.getFile());
                    algorPlayer.thumbImageView.setImageBitmap(DownloadVideoManager.instance(FullScreenADActivity.this).getBitmap(video.getFile()));
                } else {
                    path = video.getFile();
                }
                // An apkstate of 2 marks the creative's install package as already downloaded.
                if (DownloadVideoManager.instance(FullScreenADActivity.this).isExist(video.getCtabanner().getInstallURL())) {
                    video.setApkstate(2);
                }
                algorPlayer.setProgressBar(adHolder.progress);
                // The creative from hbData's first impression is taken at the same position, so
                // that impression must list creatives in the same order as datas.
                algorPlayer.set(video, path, pid, hbData.getImpression().get(0).getCreatives().get(position), galleryType, FullScreenADActivity.this);
                ImageLoader.getInstance().displayImage(video.getCtabanner().getIcon(),
                        adHolder.head);
                adHolder.des.setText(video.getCtabanner().getTitle());
                adHolder.cta.setText(video.getCtabanner().getCta());
                adHolder.num_like.setText(String.valueOf(video.getLikesize()));
                // commentsByCid is shared with BottomAnimDialog. When it holds a non-null list for this
                // cid, that list's size replaces the count from the ad data.
                if (!commentsByCid.containsKey(video.getCid()) || (commentsByCid.containsKey(video.getCid()) && commentsByCid.get(video.getCid()) == null))
                    adHolder.num_comments.setText(String.valueOf(video.getCommentsize()));
                else
                    adHolder.num_comments.setText(String.valueOf(commentsByCid.get(video.getCid()).size()));

                // A double tap on the player counts as an ad click and arms the return-time
                // auto-advance.
                algorPlayer.setOnDoubleCliclListener(new DoubleClickListener() {
                    @Override
                    public void onItemDoubleClick(View view) {
                        CountManager.getInstance().clickAd(FullScreenADActivity.this, video, null, pid, motions);
                        isBackFromMarket = true;
                    }
                });
                adHolder.layout_like.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The like count shown is raised locally only when the creative is not
                        // liked yet, while clickLike is still called on every tap.
                        if (!video.isLike()) {
                            video.setLikesize(video.getLikesize() + 1);
                            adHolder.num_like.setText(video.getLikesize() + "");
                        }

                        CountManager.getInstance().clickLike(FullScreenADActivity.this, video, algorPlayer, pid);
                    }
                });
                adHolder.layout_comments.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog receives the shared map, so comment lists it keeps there
                        // change the count shown the next time this page is bound.
                        BottomAnimDialog dialog = new BottomAnimDialog(FullScreenADActivity.this, video, commentsByCid);
                        dialog.show();
                    }
                });
                // Tapping the end web view opens WebGameActivity with the creative serialized
                // under "data", and sets the flag so the list advances on return.
                WebView endweb = holder.itemView.findViewById(R.id.endweb);
                endweb.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(FullScreenADActivity.this, WebGameActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("data", video);
                        intent.putExtras(bundle);
                        startActivity(intent);
                        isBackFromMarket = true;
                    }
                });
            } else if (holder instanceof ImgHolder) {
                ViewGroup.LayoutParams params = ((ImgHolder) holder).item_container.getLayoutParams();
                // The image container takes 90 % of the screen height; for example, a 1920-pixel
                // screen gives 1920 * 90 / 100 = 1728.
                params.height = DeviceUtils.getScreenHeight(FullScreenADActivity.this) * 90 / 100;
                ((ImgHolder) holder).item_container.setLayoutParams(params);
                ImageLoader.getInstance().displayImage(video.getFile(), ((ImgHolder) holder).imageView);
                ((ImgHolder) holder).imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // An image tap is reported through clicIMG with the recorded motions, and
                        // the flag makes the list advance when the user comes back.
                        CountManager.getInstance().clicIMG(FullScreenADActivity.this, video, pid, motions);
                        isBackFromMarket = true;
                    }
                });


            }

        }

    }
}
