/*
 * Finds each view of one full-screen video page once, when the holder is built, so the adapter can
 * bind pages without repeated lookups. A field stays null if the inflated layout has no view with
 * that id, and the holder sets no content or listeners itself.
 */
package com.valtevex.adsdk.widget;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valtevex.adsdk.R;

/** A video page of the full-screen ad screen (layout full_screen_layout). */
public class FullScreenAdHolder extends RecyclerView.ViewHolder {
    public AlgorPlayer algorPlayer;
    public ProgressBar progress;
    public ImageView head;
    /**
     * Text fields for the description, the call-to-action label and the like and comment counts;
     * the layout_ views are their containers.
     */
    public TextView des, cta, num_like, num_comments;
    public View layout_like, layout_comments;

    public FullScreenAdHolder(View itemView) {
        super(itemView);
        algorPlayer = itemView.findViewById(R.id.videoplayer);
        progress = itemView.findViewById(R.id.progress);
        head = itemView.findViewById(R.id.head);
        des = itemView.findViewById(R.id.des);
        cta = itemView.findViewById(R.id.cta);
        num_like = itemView.findViewById(R.id.num_like);
        num_comments = itemView.findViewById(R.id.num_comments);
        layout_like = itemView.findViewById(R.id.layout_like);
        layout_comments = itemView.findViewById(R.id.layout_comments);
    }
}
