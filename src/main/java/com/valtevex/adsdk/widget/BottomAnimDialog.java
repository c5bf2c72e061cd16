package com.valtevex.adsdk.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.valtevex.adsdk.Constant;
import com.valtevex.adsdk.Utils.DeviceUtils;
import com.valtevex.adsdk.Utils.GsonUtil;
import com.valtevex.adsdk.modul.Comment;
import com.valtevex.adsdk.zhouyou.http.EasyHttp;
import com.valtevex.adsdk.zhouyou.http.callback.SimpleCallBack;
import com.valtevex.adsdk.zhouyou.http.exception.ApiException;
import com.valtevex.sdk.LogUtils;
import com.valtevex.sdk.bean.AdResoucesBean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;

/**
 * The ad's comments in a dialog sliding up from the bottom; lists already loaded are kept in the
 * shared map by cid.
 */
public class BottomAnimDialog extends Dialog {
    private final AdResoucesBean bean;
    private final HashMap<String, List<Comment>> hashMap;
    private final TextView titleView;
    private final LinearLayout listView;

    public BottomAnimDialog(Context context, AdResoucesBean bean, HashMap<String, List<Comment>> hashMap) {
        super(context);
        this.bean = bean;
        this.hashMap = hashMap;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int padding = dp(16);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        titleView = new TextView(context);
        titleView.setTextColor(Color.BLACK);
        titleView.setTextSize(18);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setPadding(padding, padding, padding, padding / 2);
        titleView.setText("Comments");
        root.addView(titleView);
        ScrollView scrollView = new ScrollView(context);
        listView = new LinearLayout(context);
        listView.setOrientation(LinearLayout.VERTICAL);
        listView.setPadding(padding, 0, padding, padding);
        scrollView.addView(listView);
        root.addView(scrollView, new LinearLayout.LayoutParams(-1, 0, 1));
        setContentView(root);
    }

    @Override
    public void show() {
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, DeviceUtils.getScreenHeight(getContext()) / 2);
            window.setWindowAnimations(android.R.style.Animation_InputMethod);
        }
        super.show();
        List<Comment> comments = hashMap.get(bean.getCid());
        if (comments != null) {
            showComments(comments);
        } else {
            showMessage("Loading...");
            loadComments();
        }
    }

    private void loadComments() {
        EasyHttp.get(Constant.API_URL_MATTERCOMMENT)
                .params("cid", bean.getCid())
                .execute(new SimpleCallBack<String>() {
                    @Override
                    public void onError(ApiException e) {
                        LogUtils.e("mattercomment failed", e.getMessage());
                        showMessage("Comments could not be loaded.");
                    }

                    @Override
                    public void onSuccess(String s) {
                        try {
                            JSONArray data = new JSONObject(s).optJSONArray("data");
                            List<Comment> comments = data == null ? null : GsonUtil.GsonToList(data.toString(), Comment.class);
                            if (comments != null) {
                                hashMap.put(bean.getCid(), comments);
                                showComments(comments);
                                return;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        showMessage("Comments could not be loaded.");
                    }
                });
    }

    private void showComments(List<Comment> comments) {
        titleView.setText("Comments (" + comments.size() + ")");
        listView.removeAllViews();
        if (comments.isEmpty()) {
            showMessage("No comments yet.");
            return;
        }
        for (Comment comment : comments) {
            TextView name = text(comment.getName() + "   " + (comment.getTime() == null ? "" : comment.getTime()), 0xFF616161, 13);
            name.setPadding(0, dp(12), 0, 0);
            listView.addView(name);
            listView.addView(text(comment.getContent(), Color.BLACK, 15));
        }
    }

    private void showMessage(String message) {
        listView.removeAllViews();
        listView.addView(text(message, 0xFF616161, 15));
    }

    private TextView text(String value, int color, int sizeSp) {
        TextView view = new TextView(getContext());
        view.setText(value);
        view.setTextColor(color);
        view.setTextSize(sizeSp);
        return view;
    }

    private int dp(int dp) {
        return (int) (dp * getContext().getResources().getDisplayMetrics().density);
    }
}
