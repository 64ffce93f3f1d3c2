/*
 * Shows a video stream letterboxed to fit the view and lets the user pinch, double-tap and drag to
 * zoom and pan it, all through one shared Matrix applied with setTransform. Layout changes record
 * the view size and call update, which recomputes the fit factors, builds a fresh matrix, and
 * either animates the first display from fill down to fit or restores the previous zoom around the
 * last reported center. Touch events pass through the scale detector, then the gesture detector,
 * then fixTrans, which clamps the pan and reports the visible center and top-left to the listener.
 * A currentScale of 1 means fit, and baseScale means the view is filled.
 */
package com.welriro.IVVideoPlayer;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.TextureView;
import android.view.View;

import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;

import com.bradalia.luna.ui.main.doorbell.OnZoomChangedListener;

/**
 * 带缩放的IV Stream显示View.
 */
public class IVZoomTextureView extends TextureView {
    public static final int ZOOM_ANIMATION_DURATION_MS = 750;
    public static final float MAX_SCALE = 4.0f;
    public static final float MIN_SCALE = 1.0f;

    /**
     * Fractions of the scaled image written by fixTrans: top and left are the hidden leading part,
     * center is the point under the view's middle.
     */
    public float topY;
    public float leftX;
    public float centerX;
    public float centerY;

    public Matrix matrix;
    public float scaleX;
    public float scaleY;
    public float scalePointX;
    public float scalePointY;
    public float baseScale;
    /**
     * Per-axis factors of at most 1 that shrink the view-stretched stream to its aspect-ratio fit.
     */
    public float originScaleX;
    public float originScaleY;
    public float originImageWigth;
    public float originImageHeight;

    /**
     * On-screen image size, the fitted size times currentScale, kept in step by zoom and read by
     * fixTrans for clamping.
     */
    public float currentImageWigth;
    public float currentImageHeight;

    public OnZoomChangedListener onZoomChangedListener;

    public float streamWidth;
    public float streamHeight;

    //view的size
    public float viewPortWidth;
    public float viewPortHeight;

    /**
     * Zoom relative to the fit, clamped by zoom to between MIN_SCALE and MAX_SCALE.
     */
    public volatile float currentScale = 1.0f;
    /**
     * Last value reached by the first-display animation, used to turn each animated value into a
     * step factor.
     */
    public float currentZoom;

    public IVZoomTextureView(Context context) {
        super(context);
        init();
    }

    public IVZoomTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public IVZoomTextureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * 解除资源，比如设置监听器等等.
     */
    public void remove() {
        // Only the layout listener is removed; afterwards, size changes no longer call update.
        removeOnLayoutChangeListener(onLayoutChangeListener);
    }

    /**
     * 设置显示区域发生变化时的事件回调.
     *
     * @param onZoomChangedListener 事件回调
     */
    public void setOnZoomChangedListener(OnZoomChangedListener onZoomChangedListener) {
        this.onZoomChangedListener = onZoomChangedListener;
    }

    /**
     * 更新视频流的尺寸.
     *
     * @param width  视频流的宽度
     * @param height 视频流的高度
     * @param smooth 尺寸未变时是否也强制更新
     */
    public void update(float width, float height, boolean smooth) {
        // This needs both stream dimensions and both view dimensions non-zero.
        if ((smooth || width != streamWidth || height != streamHeight)
                && ((height != 0 && width != 0) && (viewPortWidth != 0 && viewPortHeight != 0))) {
            // A prior matrix means the stream was already shown, so the zoom is kept instead of
            // replaying the intro animation.
            boolean hadMatrix = matrix != null;
            this.matrix = new Matrix();
            this.streamWidth = width;
            this.streamHeight = height;

            currentImageHeight = viewPortHeight;
            currentImageWigth = viewPortWidth;
            float viewPortRatio = currentImageWigth / currentImageHeight;
            float streamRatio = streamWidth / streamHeight;

            //计算得出原始的scaleX, scaleY
            if (viewPortRatio < streamRatio) {
                // A 1000x1000 view showing a 2000x1000 stream has ratios 1 and 2, giving
                // originScaleY 0.5, originScaleX 1 and baseScale 2.
                originScaleY = viewPortRatio / streamRatio;
                originScaleX = 1;
            } else {
                originScaleY = 1;
                originScaleX = streamRatio / viewPortRatio;
            }
            //1/minScale 即是缩放到刚好全屏时的scale
            baseScale = 1f / Math.min(originScaleX, originScaleY);
            float lastZoom = currentScale;
            currentScale = baseScale;

            originImageHeight = viewPortHeight * originScaleY;
            originImageWigth = viewPortWidth * originScaleX;

            scaleY = originScaleY * currentScale;
            scaleX = originScaleX * currentScale;

            currentImageHeight = originImageHeight * currentScale;
            currentImageWigth = originImageWigth * currentScale;

            if (hadMatrix) {
                // max(scaleX, scaleY) equals baseScale because one fit factor is 1, so this delta
                // brings currentScale back to the zoom held before this update.
                float delta = lastZoom / Math.max(scaleX, scaleY);

                // Scale around the last reported center, then move that point to the view's
                // middle, keeping the same region in view.
                scalePointX = centerX * viewPortWidth;
                scalePointY = centerY * viewPortHeight;

                scaleX *= delta;
                scaleY *= delta;
                currentScale *= delta;

                currentImageHeight = originImageHeight * currentScale;
                currentImageWigth = originImageWigth * currentScale;

                matrix.setScale(scaleX, scaleY, scalePointX, scalePointY);
                matrix.postTranslate(viewPortWidth / 2 - scalePointX, viewPortHeight / 2 - scalePointY);
                fixTrans();
                // Posted to the view's message queue so the transform is applied on the UI thread.
                post(() -> setTransform(matrix));
            } else {
                scalePointX = viewPortWidth / 2;
                scalePointY = viewPortHeight / 2;
                matrix.setScale(scaleX, scaleY, scalePointX, scalePointY);
                currentZoom = currentScale;
                // Each frame scales by the ratio of the new value to the previous one, so the
                // steps multiply to 1/baseScale: with baseScale 2, values 2, 1.6 and 1 give steps
                // 0.8 and 0.625, ending at currentScale 1.
                ValueAnimator animator = ValueAnimator.ofFloat(currentZoom, MIN_SCALE);
                animator.setDuration(ZOOM_ANIMATION_DURATION_MS);
                animator.setInterpolator(new LinearOutSlowInInterpolator());
                animator.addUpdateListener(animation -> {
                    float zoom = (float) animation.getAnimatedValue();
                    float partDelta = zoom / currentZoom;
                    zoom(partDelta, scalePointX, scalePointY);
                    fixTrans();
                    post(() -> setTransform(matrix));
                    currentZoom = zoom;
                });
                post(animator::start);
            }
        }
    }


    public final View.OnLayoutChangeListener onLayoutChangeListener = (v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
        viewPortWidth = right - left;
        viewPortHeight = bottom - top;
        // smooth is true so a new view size recomputes the fit even when the stream size is
        // unchanged; until a stream size is known, update does nothing.
        update(streamWidth, streamHeight, true);
    };

    public final ScaleGestureDetector scaleGestureDetector =
            new ScaleGestureDetector(getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                @Override
                public boolean onScale(ScaleGestureDetector detector) {
                    // The factor is relative to the previous scale event; pan correction and
                    // applying the transform happen afterwards in the touch listener.
                    float delta = detector.getScaleFactor();
                    zoom(delta, detector.getFocusX(), detector.getFocusY());
                    return true;
                }
            });

    public final GestureDetector gestureDetector =
            new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {

                public float animatedValue;
                public ValueAnimator zoomAnimator;

                @Override
                public boolean onDoubleTap(final MotionEvent e) {
                    float tagetScale;
                    // targetScale is a multiplier: at fit it zooms to fill, between fit and fill
                    // it finishes the way to fill, otherwise it returns to fit. With baseScale 2,
                    // currentScale 1.5 gives 1.33 (ending at 2) and currentScale 3 gives 1/3
                    // (ending at 1).
                    if (currentScale == MIN_SCALE) {
                        tagetScale = 1f / Math.min(originScaleX, originScaleY);
                    } else if (currentScale > MIN_SCALE && currentScale < 1f / (Math.min(originScaleX, originScaleY))) {
                        tagetScale = 1f / (Math.min(originScaleX, originScaleY)) / currentScale;
                    } else {
                        tagetScale = 1f / currentScale;
                    }
                    if (zoomAnimator != null) {
                        // Cancelling a running animation keeps two animations from compounding
                        // their step factors.
                        zoomAnimator.cancel();
                    }
                    // Reset to the animation's start value so the first frame's step is measured
                    // from 1.
                    animatedValue = MIN_SCALE;
                    ValueAnimator animator = ValueAnimator.ofFloat(MIN_SCALE, tagetScale);
                    zoomAnimator = animator;
                    animator.setDuration(ZOOM_ANIMATION_DURATION_MS);
                    animator.setInterpolator(new LinearOutSlowInInterpolator());
                    animator.addUpdateListener(animation -> {
                        float lastAnimateValue = animatedValue;
                        animatedValue = (float) animation.getAnimatedValue();
                        Log.d("animation", "animatedValue:" + animatedValue);
                        float delta = animatedValue / lastAnimateValue;
                        Log.d("animation", "stepScaleFactor:" + delta);
                        // Each frame zooms around the original tap point.
                        zoom(delta, e.getX(), e.getY());
                        fixTrans();
                        setTransform(matrix);
                        Log.d("animation", "currentScale:" + currentScale);
                    });
                    post(animator::start);
                    return true;
                }

                @Override
                public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                    // distanceX and distanceY are the previous position minus the current one, so
                    // negating them moves the image with the finger; the touch listener clamps it
                    // afterwards.
                    matrix.postTranslate(-distanceX, -distanceY);
                    return true;
                }

            });

    private void zoom(float delta, float x, float y) {
        float last = currentScale;
        currentScale = currentScale * delta;
        if (currentScale > MAX_SCALE) {
            currentScale = MAX_SCALE;
            // The step is recomputed so the matrix scale matches the clamped value: current 3
            // times 2 would be 6, so currentScale becomes 4 and the step 4/3.
            delta = MAX_SCALE / last;
        } else if (currentScale < MIN_SCALE) {
            currentScale = MIN_SCALE;
            delta = MIN_SCALE / last;
        }
        Log.d("tagg", "currentScale:" + currentScale);
        currentImageHeight = originImageHeight * currentScale;
        currentImageWigth = originImageWigth * currentScale;
        matrix.postScale(delta, delta, x, y);
    }

    /**
     * Scratch buffer for Matrix.getValues; indices 2 and 5 hold the x and y translations.
     */
    public float[] m = new float[9];

    /**
     * 修正矫正图片的偏移量.
     */
    private void fixTrans() {
        matrix.getValues(m);
        float transX = m[2];
        float transY = m[5];
        float fixTransX = getFixTrans(transX, viewPortWidth, currentImageWigth);
        float fixTransY = getFixTrans(transY, viewPortHeight, currentImageHeight);
        if (fixTransX != 0 || fixTransY != 0) {
            matrix.postTranslate(fixTransX, fixTransY);
        }

        matrix.getValues(m);
        transX = m[2];
        transY = m[5];

        // A positive offset means the image is narrower than the view and centered, so the center
        // is taken as the middle and nothing is hidden.
        if (transX > 0) {
            centerX = 0.5f;
            leftX = 0;
        } else {
            float diff = -transX;
            // originImageWigth / originScaleX is the view width, so this adds half the view to the
            // hidden part: a 1000-wide view over a 2000-wide image at offset -500 gives centerX
            // 0.5 and leftX 0.25.
            float diffFromCenter = diff + originImageWigth / originScaleX / 2;
            centerX = diffFromCenter / currentImageWigth;
            leftX = diff / currentImageWigth;
        }

        if (transY > 0) {
            centerY = 0.5f;
            topY = 0;
        } else {
            float diff = -transY;
            float diffFromCenter = diff + originImageHeight / originScaleY / 2;
            centerY = diffFromCenter / currentImageHeight;
            topY = diff / currentImageHeight;
        }
        onRectChanged();
        Log.d("center", "centerX:" + centerX + ",\t centerY:" + centerY);
    }

    /**
     * offset, viewPortLength, imageLength组成的坐标轴如下:
     * 0                        viewPortLength
     * |------------------------|
     * ----------------|------------------------------------|-----------------
     * offset     \                              /  offset+ imageLength
     * 情况可以分成以下几种:
     * 1. 图片长度小于等于view长度，需要矫正到居中位置
     * 2. 当offset+imageLength < viewPortLength时，矫正到offset+imageLength等于viewPortLength
     * 3. 当offset > 0 时，只需矫正为0就可以了
     * 4. 其余情况不需要矫正
     *
     * @param pivot 当前的偏移量offset
     */
    private float getFixTrans(float pivot, float viewPortLength, float imageLength) {
        //图片长度小于view长度，需要矫正到居中位置
        if (imageLength <= viewPortLength) {
            // View 1000, image 600, offset 50 returns 150, moving the offset to 200 so 200 is left
            // free on each side.
            return (viewPortLength - imageLength) / 2f - pivot;
        } else if (pivot < viewPortLength - imageLength) {
            // View 1000, image 2000, offset -1200 returns 200, placing the right edge exactly on
            // the view edge at offset -1000.
            return -pivot + (viewPortLength - imageLength);
        } else if (pivot > 0) {
            return -pivot;
        }
        return 0;
    }

    private void onRectChanged() {
        if (onZoomChangedListener != null) {
            onZoomChangedListener.onRectChanged(streamWidth, streamHeight, centerX, centerY, leftX, topY);
        }
    }

    private void init() {
        addOnLayoutChangeListener(onLayoutChangeListener);
        setOnTouchListener((v, event) -> {
            // Touches are consumed but ignored until update has built the first matrix, since the
            // handlers below dereference it.
            if (matrix == null) {
                return true;
            }
            scaleGestureDetector.onTouchEvent(event);
            gestureDetector.onTouchEvent(event);
            // Runs after both detectors on every event, so pinch and drag results are clamped and
            // reported before they are applied.
            fixTrans();
            setTransform(matrix);
            return true;
        });
    }
}
