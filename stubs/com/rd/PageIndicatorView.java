// Stand-in for the page indicator widget of the com.rd library (not served by the registry here):
// a row of dots under a pager, the selected one filled. Only what the app's layouts use.
package com.rd;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class PageIndicatorView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PageIndicatorView(Context context) {
        this(context, null);
    }

    public PageIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Draws one dot per page of the sibling pager, the current page's dot dark. */
    @Override
    protected void onDraw(Canvas canvas) {
        int count = 0, selected = 0;
        for (int i = 0; getParent() instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) getParent()).getChildCount(); i++) {
            View child = ((android.view.ViewGroup) getParent()).getChildAt(i);
            if (child instanceof ViewPager && ((ViewPager) child).getAdapter() != null) {
                count = ((ViewPager) child).getAdapter().getCount();
                selected = ((ViewPager) child).getCurrentItem();
            }
        }
        float r = getHeight() / 2f;
        float start = getWidth() / 2f - (count - 1) * 1.5f * r;
        for (int i = 0; i < count; i++) {
            paint.setColor(i == selected ? Color.DKGRAY : Color.LTGRAY);
            canvas.drawCircle(start + i * 3 * r, r, r, paint);
        }
    }
}
