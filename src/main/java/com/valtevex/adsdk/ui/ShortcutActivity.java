/*
 * Lists games fetched from the "/applist" endpoint and opens the video ad screen on top of that
 * list. onCreate first initializes AlgorSdk with the app id and secret stored in SPUtils, builds
 * the list, and then starts VideoADActivity with whereFrom "shortcuts". Tapping a game opens its
 * install URL through the system and loads its tracking URL in a web view. It then sets
 * DataManager.from and currentPlace and calls DataManager.inst. onDestroy clears those two shared
 * values.
 */
package com.valtevex.adsdk.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.valtevex.adsdk.Adapter.GamesAdapter;
import com.valtevex.adsdk.Constant;
import com.valtevex.adsdk.DataManager;
import com.valtevex.adsdk.R;
import com.valtevex.adsdk.Utils.AppUtils;
import com.valtevex.adsdk.Utils.GsonUtil;
import com.valtevex.adsdk.Utils.SPUtils;
import com.valtevex.adsdk.modul.Game;
import com.valtevex.adsdk.zhouyou.http.EasyHttp;
import com.valtevex.adsdk.zhouyou.http.callback.SimpleCallBack;
import com.valtevex.adsdk.zhouyou.http.exception.ApiException;
import com.valtevex.sdk.AlgorSdk;
import com.valtevex.sdk.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShortcutActivity extends Activity implements View.OnClickListener {

    private RecyclerView recyclerView;
    private ImageView back;
    private GamesAdapter adapter;
    /**
     * The adapter and the network callback share this list. Fetched games are appended and
     * notified in place, so the adapter sees them without being rebuilt.
     */
    private List<Game> games=new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shortcut);
        // The SDK is initialized before the views are built and before VideoADActivity is started.
        AlgorSdk.getInstance().init(getApplication(), (String) SPUtils.getData(this, Constant.SP_ALGOR_APP_ID, "YOUR_APP_ID"),
                (String) SPUtils.getData(this, Constant.SP_ALGOR_APP_SECRET, "YOUR_APP_KEY"));
        initView();
        // The ad screen starts right after the list is set up, so it opens over this screen.
        Intent intent = new Intent(ShortcutActivity.this, VideoADActivity.class);
        intent.putExtra("whereFrom","shortcuts");
        startActivity(intent);
    }

    private void initView() {
        recyclerView = findViewById(R.id.recyclerView);
        back = findViewById(R.id.back);

        back.setOnClickListener(this);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);

        adapter = new GamesAdapter(this, games, new GamesAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int postion) {
                // The tapped game is read from the shared list by the adapter's position.
                AppUtils.openLinkBySystem(ShortcutActivity.this,games.get(postion).getInstallURL());
                AppUtils.loadUrlByWebView(ShortcutActivity.this,games.get(postion).getTrackingURL());

                // The shared source and place are set just before DataManager.inst, which is
                // passed this activity, null and "-5".
                DataManager.from="shortcuts_gamelist";
                DataManager.currentPlace="ShortcutActivity";
                DataManager.inst(ShortcutActivity.this,null,"-5");
            }
        });
        recyclerView.setAdapter(adapter);
        getData();
    }

    private void getData() {
        // The "Data" array of the response is converted to Game objects. A null or empty result
        // leaves the list unchanged, and a JSON error or failed request is only logged.
        EasyHttp.get("/applist")
                .execute(new SimpleCallBack<String>() {
                    @Override
                    public void onError(ApiException e) {
                        LogUtils.e("getapplist-------失败");
                        e.printStackTrace();
                    }

                    @Override
                    public void onSuccess(String s) {
                        LogUtils.i("getapplist:" + s);
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            JSONArray jsonArray = jsonObject.getJSONArray("Data");

                            List<Game> gamesTemp=GsonUtil.GsonToList(jsonArray.toString(),Game.class);
                            if (gamesTemp != null && gamesTemp.size() > 0) {
                                games.addAll(gamesTemp);
                                adapter.notifyDataSetChanged();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the source and place set by game taps, so they do not carry over after this
        // screen is gone.
        DataManager.from="";
        DataManager.currentPlace="";
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back) {
            finish();
        }
    }
}
