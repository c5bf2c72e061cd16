package com.valtevex.adsdk.Utils;

import android.view.View;
import android.view.ViewGroup;

/**
 * Sizes gallery cards so the neighbours show showLeftCardWidth dp at each side, with pagePadding
 * dp between cards.
 */
public class CardAdapterHelper {
    private final int pagePadding;
    private final int showLeftCardWidth;

    public CardAdapterHelper(int pagePadding, int showLeftCardWidth) {
        this.pagePadding = pagePadding;
        this.showLeftCardWidth = showLeftCardWidth;
    }

    public void onCreateViewHolder(ViewGroup parent, View itemView) {
        ViewGroup.LayoutParams lp = itemView.getLayoutParams();
        // Before the first layout the parent has no width yet; the screen width stands in.
        int parentWidth = parent.getWidth() > 0 ? parent.getWidth() : DeviceUtils.getScreenWidth(itemView.getContext());
        lp.width = parentWidth - DensityUtil.dp2px(itemView.getContext(), pagePadding + showLeftCardWidth) * 2;
        itemView.setLayoutParams(lp);
    }

    public void onBindViewHolder(View itemView, int position, int itemCount) {
        int padding = DensityUtil.dp2px(itemView.getContext(), pagePadding);
        int edge = DensityUtil.dp2px(itemView.getContext(), pagePadding + showLeftCardWidth);
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) itemView.getLayoutParams();
        lp.leftMargin = position == 0 ? edge : padding;
        lp.rightMargin = position == itemCount - 1 ? edge : padding;
        itemView.setLayoutParams(lp);
    }
}
