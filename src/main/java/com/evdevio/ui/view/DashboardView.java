/*
 * Draws a speed gauge from the stored velocity alone: a grey 270 degree track, a blue arc over the
 * part of it up to the velocity, and the number with "km/h" under it. setVelocity stores the value
 * and invalidates the view, so the next onDraw repaints it.
 */
package com.evdevio.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The speed dial: a 270 degree scale up to MAX_VELOCITY km/h, filled up to the current velocity,
 * with the value written in its middle.
 */
public class DashboardView extends View {
    private static final int MAX_VELOCITY = 60;
    private int mVelocity;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mArc = new RectF();

    public DashboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getVelocity() {
        return mVelocity;
    }

    public void setVelocity(int velocity) {
        mVelocity = velocity;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The dial is a square as wide as the smaller side, centred in the view, with a stroke one
        // twelfth of that side and the arc inset by one stroke; a 600 by 400 view gives size 400,
        // stroke about 33.3, an arc box starting at (133.3, 33.3) and 333.3 wide.
        float size = Math.min(getWidth(), getHeight());
        float stroke = size / 12;
        float left = (getWidth() - size) / 2 + stroke;
        float top = (getHeight() - size) / 2 + stroke;
        mArc.set(left, top, left + size - 2 * stroke, top + size - 2 * stroke);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(stroke);
        mPaint.setColor(Color.LTGRAY);
        // Angles run clockwise from three o'clock, so starting at 135 and sweeping 270 goes from
        // lower left, over the top, to lower right.
        canvas.drawArc(mArc, 135, 270, false, mPaint);
        mPaint.setColor(Color.rgb(0x15, 0x65, 0xC0));
        // Only the sweep is capped at MAX_VELOCITY: 30 km/h sweeps 135 degrees, and 75 fills the
        // dial while the text still reads 75.
        canvas.drawArc(mArc, 135, 270f * Math.min(mVelocity, MAX_VELOCITY) / MAX_VELOCITY, false, mPaint);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(Color.BLACK);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(size / 4);
        // The baseline sits size/12 below the centre, so the large number is roughly centred, and
        // the unit's baseline at size/4 puts it beneath the number.
        canvas.drawText(String.valueOf(mVelocity), getWidth() / 2f, getHeight() / 2f + size / 12, mPaint);
        mPaint.setTextSize(size / 12);
        canvas.drawText("km/h", getWidth() / 2f, getHeight() / 2f + size / 4, mPaint);
    }
}
