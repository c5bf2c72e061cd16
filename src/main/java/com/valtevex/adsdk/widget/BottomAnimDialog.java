/*
 * Bottom sheet listing an ad's comments: the constructor builds a title above a scrolling column,
 * and show sizes the window to full width and half the screen height before it appears. Comments
 * are looked up by the ad's cid in a map supplied by the caller. On a miss, a request to the
 * comment endpoint fills both the map and the view, so another dialog sharing that map skips the
 * request for the same cid. A failed load shows an error line in place of the list.
 */
package com.valtevex.adsdk.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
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

import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;

/** The ad's comments in a dialog sliding up from the bottom; loaded lists are kept in the shared map by cid. */
public class BottomAnimDialog extends Dialog {
    private final AdResoucesBean bean;
    /**
     * Owned by the caller and written here only after a successful load; a stored empty list also
     * counts as loaded.
     */
    private final HashMap<String, List<Comment>> commentsByCid;
    private final TextView titleView;
    private final LinearLayout listView;

    public BottomAnimDialog(Context context, AdResoucesBean bean, HashMap<String, List<Comment>> commentsByCid) {
        super(context);
        this.bean = bean;
        this.commentsByCid = commentsByCid;
        // Must come before setContentView, because a Dialog's window features have to be requested
        // before its content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);
        titleView = text("Comments", Color.BLACK, 18);
        root.addView(titleView);
        ScrollView scrollView = new ScrollView(context);
        listView = new LinearLayout(context);
        listView.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(listView);
        // Height 0 with weight 1 gives the scroll view the space left below the title, so a long
        // list scrolls inside the half-screen window.
        root.addView(scrollView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
    }

    @Override
    public void show() {
        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        window.setGravity(Gravity.BOTTOM);
        // Half the screen height; a 1920 px screen gives a 960 px dialog. These window settings
        // are applied before super.show so the dialog opens with them.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, DeviceUtils.getScreenHeight(getContext()) / 2);
        window.setWindowAnimations(android.R.style.Animation_InputMethod);
        super.show();
        List<Comment> comments = commentsByCid.get(bean.getCid());
        if (comments != null) {
            showComments(comments);
        } else {
            // A loading line appears at once and is replaced when the request finishes, whether it
            // succeeds or fails.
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
                        // The map is left untouched on failure, so the next show for this cid
                        // tries again.
                        showMessage("Comments could not be loaded.");
                    }

                    @Override
                    public void onSuccess(String s) {
                        List<Comment> comments = null;
                        try {
                            // Expects a JSON object whose "data" field is an array of comment
                            // objects; if any step throws, comments stays null and the failure
                            // message is shown.
                            comments = GsonUtil.GsonToList(new JSONObject(s).getJSONArray("data").toString(), Comment.class);
                        } catch (Exception e) {
                            LogUtils.e("mattercomment", e.getMessage());
                        }
                        if (comments == null) {
                            showMessage("Comments could not be loaded.");
                        } else {
                            // Cached only after a successful parse, so failed loads are retried
                            // the next time the dialog is shown.
                            commentsByCid.put(bean.getCid(), comments);
                            showComments(comments);
                        }
                    }
                });
    }

    private void showComments(List<Comment> comments) {
        // The title shows the count, e.g. "Comments (3)", and "Comments (0)" before the empty-list
        // message.
        titleView.setText("Comments (" + comments.size() + ")");
        listView.removeAllViews();
        if (comments.isEmpty()) {
            showMessage("No comments yet.");
            return;
        }
        for (Comment comment : comments) {
            // A null time shows as nothing, while a null name is written as "null" by the string
            // concatenation.
            String time = comment.getTime() == null ? "" : comment.getTime();
            // Each comment adds two rows: a smaller grey line with name and time, then the content
            // in black.
            listView.addView(text(comment.getName() + "   " + time, 0xFF616161, 13));
            listView.addView(text(comment.getContent(), Color.BLACK, 15));
        }
    }

    private void showMessage(String message) {
        listView.removeAllViews();
        // Clears the list first, so only one message is visible at a time.
        listView.addView(text(message, 0xFF616161, 15));
    }

    private TextView text(String value, int color, int sizeSp) {
        TextView view = new TextView(getContext());
        view.setText(value);
        view.setTextColor(color);
        // The one-argument setTextSize takes scaled pixels (sp), so the sizes follow the user's
        // font scale.
        view.setTextSize(sizeSp);
        return view;
    }
}
