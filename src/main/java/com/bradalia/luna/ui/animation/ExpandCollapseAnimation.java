/*
 * Animates a view's layout height between zero and its measured content height, either growing it
 * into view or shrinking it until it is gone. The constructor measures the view once to fix
 * targetHeight and the duration, and for an expand it starts the view at height zero and makes it
 * visible. Each frame then rewrites the layout params height from the interpolated time and
 * requests a layout.
 */
package com.bradalia.luna.ui.animation;

import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Custom animation for Expanding and Collapsing a view.
 */
public class ExpandCollapseAnimation extends Animation {
    public View view;
    public boolean expanding;
    public int targetHeight;
    public boolean wrapContent = false;

    public ExpandCollapseAnimation(View view, boolean expanding) {
        this.view = view;
        this.expanding = expanding;
        // Width is unconstrained unless the parent has a positive inner width, in which case the
        // view is measured at exactly that width so its height matches the width it will really
        // get.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        if (view.getParent() instanceof View) {
            View parent = (View) view.getParent();
            int parentWidth = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
            if (parentWidth > 0) {
                widthSpec = View.MeasureSpec.makeMeasureSpec(parentWidth, View.MeasureSpec.EXACTLY);
            }
        }
        view.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        targetHeight = view.getMeasuredHeight();
        // Remembered so the final frame can put WRAP_CONTENT back instead of leaving a fixed pixel
        // height.
        wrapContent = view.getLayoutParams().height ==  ViewGroup.LayoutParams.WRAP_CONTENT;
        if(expanding) {
            view.getLayoutParams().height  = 0;
            view.setVisibility(View.VISIBLE);
        }
        DisplayMetrics dm = view.getContext().getResources().getDisplayMetrics();
        // Two milliseconds per density-independent pixel of height: 300 px at density 2.0 is 150
        // dp, giving 300 ms.
        setDuration((long)(targetHeight / dm.density) * 2);
    }
    @Override
    public boolean willChangeBounds() {
        return true;
    }

    @Override
    public void applyTransformation(float interpolatedTime, Transformation t) {
        if(expanding && (interpolatedTime == 0)){
            view.setVisibility(View.VISIBLE);
        }
        if(expanding) {
            if (interpolatedTime == 1.0f && wrapContent) {
                view.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            } else {
                view.getLayoutParams().height = (int)(targetHeight * interpolatedTime);
            }
            view.requestLayout();
        } else {
            if (interpolatedTime == 1.0f) {
                view.setVisibility(View.GONE);
                // Once collapsed and gone, the height is restored to its original setting so the
                // view is not stuck at the last animated value.
                view.getLayoutParams().height = (wrapContent) ? ViewGroup.LayoutParams.WRAP_CONTENT : targetHeight;
            } else {
                view.getLayoutParams().height = targetHeight - (int) (targetHeight * interpolatedTime);
                view.requestLayout();
            }

        }
    }
}
