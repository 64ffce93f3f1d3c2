package com.bradalia.luna.ui.widgets;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.LeadingMarginSpan;

/**
 * A bullet span with a chosen gap and bullet radius (in pixels), drawn in the text colour.
 */
public class CustomBulletSpan implements LeadingMarginSpan {
    public final int gapWidth;
    public final int bulletRadius;

    public CustomBulletSpan(int gapWidth, int bulletRadius) {
        this.gapWidth = gapWidth;
        this.bulletRadius = bulletRadius;
    }

    @Override
    public int getLeadingMargin(boolean first) {
        return 2 * bulletRadius + gapWidth;
    }

    @Override
    public void drawLeadingMargin(Canvas canvas, Paint paint, int x, int dir, int top, int baseline,
                                  int bottom, CharSequence text, int start, int end, boolean first, Layout layout) {
        // Only the first line of each spanned paragraph gets a bullet.
        if (((Spanned) text).getSpanStart(this) == start) {
            Paint.Style style = paint.getStyle();
            paint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(x + dir * bulletRadius, (top + bottom) / 2.0f, bulletRadius, paint);
            paint.setStyle(style);
        }
    }
}
