/*
 * Draws five stars side by side with a quarter-star gap between them. Each star is first drawn
 * whole in the base colour, then drawn again in the fill colour through a clip that covers the
 * rated fraction of it. The default measured size is 14 dp per star.
 */
package com.valtevex.adsdk.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/** Five stars, filled up to the rating (0-5, fractions in part). */
public class RatingBarView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path star = new Path();
    private float rating;

    public RatingBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStar(float rating) {
        this.rating = Math.max(0, Math.min(5, rating));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) (14 * getResources().getDisplayMetrics().density);
        // Five stars plus four quarter gaps: at density 2, size 28 gives 140 + 28 = 168 by 28 px.
        setMeasuredDimension(resolveSize(size * 5 + size / 4 * 4, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getHeight(), getWidth() / 5.5f);
        float gap = size / 4;
        for (int i = 0; i < 5; i++) {
            float left = i * (size + gap);
            buildStar(left, size);
            paint.setColor(0xFFBDBDBD);
            canvas.drawPath(star, paint);
            // The star's share of the rating, 0 to 1: a rating of 3.5 fills stars 0 to 2, half of
            // star 3 and none of star 4.
            float fill = Math.max(0, Math.min(1, rating - i));
            if (fill > 0) {
                canvas.save();
                canvas.clipRect(left, 0, left + size * fill, size);
                paint.setColor(0xFFFFB300);
                canvas.drawPath(star, paint);
                canvas.restore();
            }
        }
    }

    private void buildStar(float left, float size) {
        star.reset();
        float cx = left + size / 2, cy = size / 2, outer = size / 2, inner = outer * 0.4f;
        star.moveTo(cx, cy - outer);
        // Ten points 36 degrees apart, starting at the top, alternate between the outer radius and
        // an inner radius of 0.4 times it.
        for (int i = 0; i < 10; i++) {
            double angle = Math.PI / 5 * i - Math.PI / 2;
            float r = i % 2 == 0 ? outer : inner;
            star.lineTo((float) (cx + r * Math.cos(angle)), (float) (cy + r * Math.sin(angle)));
        }
        star.close();
    }
}
