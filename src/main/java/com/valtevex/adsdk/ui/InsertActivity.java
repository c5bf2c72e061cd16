/*
 * Full-screen activity form of the insertion ad. onCreate reads the ad and placement id from the
 * intent, shows the image and reports the impression. Taps on the image report clicks with the
 * motions list, which nothing here ever adds to. imageUri is also used by InsertADView and
 * BannerADView so that a downloaded copy is preferred.
 */
package com.valtevex.adsdk.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.valtevex.adsdk.CountManager;
import com.valtevex.adsdk.DataManager;
import com.valtevex.adsdk.DownloadVideoManager;
import com.valtevex.adsdk.R;
import com.valtevex.adsdk.modul.Motion;
import com.valtevex.sdk.bean.AdResoucesBean;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * One insertion ad image over the whole screen (extras "data" = the ad, "pid"); a tap is the
 * ad's click, the close button leaves.
 */
public class InsertActivity extends Activity implements View.OnClickListener {
    private AdResoucesBean bean;
    private String pid;
    private List<Motion> motions = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_insert);
        bean = (AdResoucesBean) getIntent().getSerializableExtra("data");
        pid = getIntent().getStringExtra("pid");
        // Without an ad there is nothing to show or report, so the activity closes before any view
        // is wired up.
        if (bean == null) {
            finish();
            return;
        }
        ImageView image = findViewById(R.id.image);
        ImageLoader.getInstance().displayImage(imageUri(this, bean), image);
        image.setOnClickListener(this);
        findViewById(R.id.close).setOnClickListener(this);
        DataManager.imp(this, bean, pid);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.close) {
            finish();
        } else if (v.getId() == R.id.image) {
            CountManager.getInstance().clicIMG(this, bean, pid, motions);
        }
    }

    /** The downloaded copy of the ad's image when there is one, else its URL. */
    static String imageUri(Context context, AdResoucesBean bean) {
        DownloadVideoManager manager = DownloadVideoManager.instance(context);
        if (manager.isExist(bean.getFile())) {
            return "file://" + manager.getVideoPathByUrl(bean.getFile());
        }
        return bean.getFile();
    }
}
