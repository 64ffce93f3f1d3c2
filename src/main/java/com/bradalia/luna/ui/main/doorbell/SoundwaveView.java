package com.bradalia.luna.ui.main.doorbell;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Shows the microphone level while talking: a bar across the middle whose height follows the
 * amplitude (0 to 1), in the blip colour.
 */
public class SoundwaveView extends View {
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public double amplitude;

    public SoundwaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAmplitude(double amplitude) {
        this.amplitude = Math.max(0, Math.min(1, amplitude));
        invalidate();
    }

    public void setBlipColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float half = (float) (getHeight() / 2f * Math.max(amplitude, 0.05));
        canvas.drawRect(0, getHeight() / 2f - half, getWidth(), getHeight() / 2f + half, paint);
    }
}
