/*
 * Draws only the two arcs, in fixed colours and with a maximum fixed at 100, and ignores the
 * layout's arc attributes; the library's ArcProgress also draws the progress number and its bottom
 * text.
 */
package com.github.lzyzsd.circleprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for circleprogress' ArcProgress (the served 1.1.0 has no setProgress(float)): a
 * 270-degree grey arc, filled in blue for the progress out of 100.
 */
public class ArcProgress extends View {
    private static final float ARC_ANGLE = 270f;
    private static final float MAX = 100f;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mArcBounds = new RectF();
    private float mProgress;

    public ArcProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setProgress(float progress) {
        mProgress = Math.max(0f, Math.min(MAX, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float strokeWidth = Math.min(getWidth(), getHeight()) / 12f;
        mPaint.setStrokeWidth(strokeWidth);
        mArcBounds.set(strokeWidth, strokeWidth, getWidth() - strokeWidth, getHeight() - strokeWidth);
        float startAngle = 270f - ARC_ANGLE / 2;
        mPaint.setColor(Color.LTGRAY);
        canvas.drawArc(mArcBounds, startAngle, ARC_ANGLE, false, mPaint);
        mPaint.setColor(Color.rgb(0x1e, 0x88, 0xe5));
        canvas.drawArc(mArcBounds, startAngle, ARC_ANGLE * mProgress / MAX, false, mPaint);
    }
}
