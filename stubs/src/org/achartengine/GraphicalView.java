/*
 * Draws every series within an inset chart area, scaled from the renderer's axis bounds; unlike
 * AChartEngine, it draws no legend, grid, title or y labels and never pans or zooms.
 */
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import org.achartengine.model.SeriesSelection;
import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import java.util.Map;

/**
 * Stand-in for AChartEngine's chart view: draws each series as a line with circle points within
 * the renderer's axis range, the x axis and the x text labels. A tap selects the drawn point
 * nearest to it.
 */
public class GraphicalView extends View {
    private final XYMultipleSeriesDataset mDataset;
    private final XYMultipleSeriesRenderer mRenderer;
    private final Paint mPaint = new Paint();
    private final RectF mChartArea = new RectF();
    private float mTapX;
    private float mTapY;
    private boolean mIsTapped;

    public GraphicalView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
        super(context);
        mDataset = dataset;
        mRenderer = renderer;
    }

    public void repaint() {
        postInvalidate();
    }

    /**
     * The drawn point nearest to the last tap, or null before any tap or when no point is drawn.
     */
    public SeriesSelection getCurrentSeriesAndPoint() {
        SeriesSelection nearest = null;
        double nearestDistance = Double.MAX_VALUE;
        // Picks the nearest in-range point at any distance, whereas AChartEngine gives null when
        // the tap misses every point by more than its selectable buffer.
        for (int s = 0; mIsTapped && s < mDataset.getSeriesCount(); s++) {
            TimeSeries series = mDataset.getSeriesAt(s);
            for (int i = 0; i < series.getItemCount(); i++) {
                double x = series.getX(i);
                double y = series.getY(i);
                if (!isInAxisRange(x, y)) continue;
                double distance = Math.hypot(toScreenX(x) - mTapX, toScreenY(y) - mTapY);
                if (distance < nearestDistance) {
                    nearestDistance = distance;
                    nearest = new SeriesSelection(s, i, x, y);
                }
            }
        }
        return nearest;
    }

    /**
     * The last tap in chart values {x, y}; the chart has one y scale, so scale is always 0.
     */
    public double[] toRealPoint(int scale) {
        double x = mRenderer.getXAxisMin() + (mTapX - mChartArea.left) / mChartArea.width()
                * (mRenderer.getXAxisMax() - mRenderer.getXAxisMin());
        double y = mRenderer.getYAxisMin() + (mChartArea.bottom - mTapY) / mChartArea.height()
                * (mRenderer.getYAxisMax() - mRenderer.getYAxisMin());
        return new double[]{x, y};
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch action, including moves and lifts, overwrites the tap point, whereas
        // AChartEngine records it only on press.
        mTapX = event.getX();
        mTapY = event.getY();
        mIsTapped = true;
        return super.onTouchEvent(event);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        float margin = mRenderer.getLabelsTextSize();
        mChartArea.set(margin, margin, w - margin, h - 2 * margin);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mPaint.setAntiAlias(mRenderer.isAntialiasing());
        canvas.drawColor(mRenderer.getMarginsColor());
        mPaint.setStrokeWidth(1);
        mPaint.setColor(mRenderer.getYAxisColor());
        canvas.drawLine(mChartArea.left, mChartArea.top, mChartArea.left, mChartArea.bottom, mPaint);
        mPaint.setColor(mRenderer.getXAxisColor());
        canvas.drawLine(mChartArea.left, mChartArea.bottom, mChartArea.right, mChartArea.bottom, mPaint);

        mPaint.setColor(mRenderer.getXLabelsColor());
        mPaint.setTextSize(mRenderer.getLabelsTextSize());
        mPaint.setTextAlign(Paint.Align.CENTER);
        for (Map.Entry<Double, String> label : mRenderer.getXTextLabels().entrySet()) {
            canvas.drawText(label.getValue(), toScreenX(label.getKey()),
                    mChartArea.bottom + 1.5f * mRenderer.getLabelsTextSize(), mPaint);
        }

        canvas.save();
        canvas.clipRect(mChartArea);
        for (int s = 0; s < mDataset.getSeriesCount(); s++) {
            TimeSeries series = mDataset.getSeriesAt(s);
            XYSeriesRenderer seriesRenderer = mRenderer.getSeriesRendererAt(s);
            mPaint.setColor(seriesRenderer.getColor());
            mPaint.setStrokeWidth(seriesRenderer.getLineWidth());
            for (int i = 0; i < series.getItemCount(); i++) {
                float x = toScreenX(series.getX(i));
                float y = toScreenY(series.getY(i));
                if (i > 0) {
                    canvas.drawLine(toScreenX(series.getX(i - 1)), toScreenY(series.getY(i - 1)), x, y, mPaint);
                }
                canvas.drawCircle(x, y, seriesRenderer.getPointStrokeWidth(), mPaint);
            }
        }
        canvas.restore();
    }

    private boolean isInAxisRange(double x, double y) {
        return x >= mRenderer.getXAxisMin() && x <= mRenderer.getXAxisMax()
                && y >= mRenderer.getYAxisMin() && y <= mRenderer.getYAxisMax();
    }

    private float toScreenX(double x) {
        return (float) (mChartArea.left + (x - mRenderer.getXAxisMin())
                / (mRenderer.getXAxisMax() - mRenderer.getXAxisMin()) * mChartArea.width());
    }

    private float toScreenY(double y) {
        return (float) (mChartArea.bottom - (y - mRenderer.getYAxisMin())
                / (mRenderer.getYAxisMax() - mRenderer.getYAxisMin()) * mChartArea.height());
    }
}
