/*
 * A small stand-in for MPAndroidChart's LineChart, written for this app (the library is served by
 * no registry here). Only the members the app calls. It keeps the data, axes, description, legend
 * and marker it is given and draws them plainly on a canvas: grid lines, axis lines and labels
 * through the axes' formatters, each data set's line (with its fill drawable and circles), and,
 * when touch is enabled, the marker over the entry nearest a tap. The zoom and drag settings are
 * only kept; there is no zooming, dragging or animation.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.ArrayList;
import java.util.List;

public class LineChart extends View {

    private static final int GRID_COLOR = Color.rgb(220, 220, 220);
    private static final int AXIS_COLOR = Color.GRAY;
    private static final int LABEL_COLOR = Color.DKGRAY;

    private LineData mData;
    private Description mDescription = new Description();
    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis();
    private final YAxis mAxisRight = new YAxis();
    private final Legend mLegend = new Legend();
    private MarkerView mMarker;

    private boolean mDrawGridBackground = false;
    private boolean mDrawBorders = false;
    private int mBorderColor = Color.BLACK;
    private float mBorderWidth = 1f;
    private boolean mTouchEnabled = true;
    private boolean mDragEnabled = true;
    private boolean mScaleXEnabled = true;
    private boolean mScaleYEnabled = true;
    private boolean mPinchZoom = false;
    private boolean mDoubleTapToZoomEnabled = true;
    private boolean mHighlightPerDragEnabled = true;
    private boolean mDragDecelerationEnabled = true;
    private float mVisibleXRangeMinimum = 0f;
    private float mVisibleXRangeMaximum = 0f;

    private Entry mHighlighted;
    private LineDataSet mHighlightedSet;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mContent = new RectF();
    private final Path mPath = new Path();
    private float mXMin, mXMax, mYMin, mYMax;

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setData(LineData data) {
        this.mData = data;
        this.mHighlighted = null;
        this.mHighlightedSet = null;
        invalidate();
    }

    public LineData getLineData() {
        return mData;
    }

    public void setDescription(Description desc) {
        this.mDescription = desc;
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public void setMarker(MarkerView marker) {
        this.mMarker = marker;
    }

    public void setDrawGridBackground(boolean enabled) {
        this.mDrawGridBackground = enabled;
    }

    public void setDrawBorders(boolean enabled) {
        this.mDrawBorders = enabled;
    }

    public void setBorderColor(int color) {
        this.mBorderColor = color;
    }

    /** Width in dp. */
    public void setBorderWidth(float width) {
        this.mBorderWidth = width;
    }

    /** When enabled, a tap highlights the nearest entry and shows the marker there. */
    public void setTouchEnabled(boolean enabled) {
        this.mTouchEnabled = enabled;
    }

    public void setDragEnabled(boolean enabled) {
        this.mDragEnabled = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        this.mScaleXEnabled = enabled;
        this.mScaleYEnabled = enabled;
    }

    public void setScaleXEnabled(boolean enabled) {
        this.mScaleXEnabled = enabled;
    }

    public void setScaleYEnabled(boolean enabled) {
        this.mScaleYEnabled = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        this.mPinchZoom = enabled;
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
        this.mDoubleTapToZoomEnabled = enabled;
    }

    /** When enabled, moving a finger moves the highlight along; otherwise only a tap sets it. */
    public void setHighlightPerDragEnabled(boolean enabled) {
        this.mHighlightPerDragEnabled = enabled;
    }

    public void setDragDecelerationEnabled(boolean enabled) {
        this.mDragDecelerationEnabled = enabled;
    }

    /** At most maxXRange x units are shown, from the start of the x range. */
    public void setVisibleXRange(float minXRange, float maxXRange) {
        // minXRange is only stored and never read. MPAndroidChart uses both bounds to limit
        // zooming and lets the user drag to the rest of the data, which this stub cannot reach.
        this.mVisibleXRangeMinimum = minXRange;
        this.mVisibleXRangeMaximum = maxXRange;
    }

    private float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    private List<LineDataSet> dataSets() {
        List<LineDataSet> sets = new ArrayList<>();
        if (mData != null) {
            for (int i = 0; i < mData.getDataSetCount(); i++) {
                sets.add(mData.getDataSetByIndex(i));
            }
        }
        return sets;
    }

    private void computeRanges() {
        float xMin = Float.MAX_VALUE, xMax = -Float.MAX_VALUE;
        float yMin = Float.MAX_VALUE, yMax = -Float.MAX_VALUE;
        for (LineDataSet set : dataSets()) {
            for (Entry e : set.getValues()) {
                xMin = Math.min(xMin, e.getX());
                xMax = Math.max(xMax, e.getX());
                yMin = Math.min(yMin, e.getY());
                yMax = Math.max(yMax, e.getY());
            }
        }
        boolean hasValues = xMin <= xMax;
        mXMin = mXAxis.hasCustomMinimum() ? mXAxis.getAxisMinimum() : (hasValues ? xMin : 0f);
        mXMax = mXAxis.hasCustomMaximum() ? mXAxis.getAxisMaximum() : (hasValues ? xMax : 1f);
        if (mVisibleXRangeMaximum > 0 && mXMax - mXMin > mVisibleXRangeMaximum) {
            mXMax = mXMin + mVisibleXRangeMaximum;
        }
        if (mXMax <= mXMin) {
            mXMax = mXMin + 1f;
        }
        // One y range serves both axes, and a data set's axis dependency is never read.
        // MPAndroidChart scales the left and right axes on their own.
        YAxis yAxis = mAxisLeft.isEnabled() || !mAxisRight.isEnabled() ? mAxisLeft : mAxisRight;
        // Without custom bounds the y range is exactly the data's minimum and maximum.
        // MPAndroidChart adds space above and below, 10% each by default.
        mYMin = yAxis.hasCustomMinimum() ? yAxis.getAxisMinimum() : (hasValues ? yMin : 0f);
        mYMax = yAxis.hasCustomMaximum() ? yAxis.getAxisMaximum() : (hasValues ? yMax : 1f);
        if (mYMax <= mYMin) {
            mYMin -= 1f;
            mYMax += 1f;
        }
    }

    /**
     * Forced: exactly labelCount values from min to max. Otherwise the step between
     * labelCount values is rounded up to the granularity and starts at a multiple of it.
     */
    private float[] labelValues(AxisBase axis, float min, float max) {
        int count = Math.max(axis.getLabelCount(), 2);
        float step = (max - min) / (count - 1);
        if (axis.isForceLabelsEnabled()) {
            float[] values = new float[count];
            for (int i = 0; i < count; i++) {
                values[i] = min + i * step;
            }
            return values;
        }
        float granularity = axis.getGranularity();
        if (granularity > 0) {
            step = (float) Math.ceil(step / granularity) * granularity;
        }
        float first = (float) Math.ceil(min / step) * step;
        List<Float> list = new ArrayList<>();
        for (float v = first; v <= max + step * 0.001f && list.size() <= count; v += step) {
            list.add(v);
        }
        float[] values = new float[list.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = list.get(i);
        }
        return values;
    }

    private float toPixelX(float x) {
        return mContent.left + (x - mXMin) / (mXMax - mXMin) * mContent.width();
    }

    private float toPixelY(float y) {
        return mContent.bottom - (y - mYMin) / (mYMax - mYMin) * mContent.height();
    }

    private float maxLabelWidth(YAxis axis, float[] values) {
        float width = 0;
        if (axis.isEnabled() && axis.isDrawLabelsEnabled()) {
            for (float v : values) {
                width = Math.max(width, mTextPaint.measureText(axis.getFormattedLabel(v)));
            }
        }
        return width;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        computeRanges();
        mTextPaint.setTextSize(dp(10));
        mTextPaint.setColor(LABEL_COLOR);
        float textHeight = mTextPaint.getFontSpacing();
        List<LineDataSet> sets = dataSets();

        float[] xLabels = labelValues(mXAxis, mXMin, mXMax);
        float[] leftLabels = labelValues(mAxisLeft, mYMin, mYMax);
        float[] rightLabels = labelValues(mAxisRight, mYMin, mYMax);
        float left = dp(8) + maxLabelWidth(mAxisLeft, leftLabels);
        float right = dp(8) + maxLabelWidth(mAxisRight, rightLabels);
        float bottom = dp(8);
        if (mXAxis.isEnabled() && mXAxis.isDrawLabelsEnabled()) {
            bottom += textHeight + dp(4);
        }
        boolean drawLegend = mLegend.isEnabled() && !sets.isEmpty();
        if (drawLegend) {
            bottom += textHeight + dp(6);
        }
        mContent.set(left, dp(8) + textHeight / 2, getWidth() - right, getHeight() - bottom);
        if (mContent.width() <= 0 || mContent.height() <= 0) {
            return;
        }

        if (mDrawGridBackground) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setPathEffect(null);
            mPaint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(mContent, mPaint);
        }
        drawGridAndAxes(canvas, xLabels, leftLabels, rightLabels);
        if (mDrawBorders && mBorderWidth > 0) {
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setPathEffect(null);
            mPaint.setColor(mBorderColor);
            mPaint.setStrokeWidth(dp(mBorderWidth));
            canvas.drawRect(mContent, mPaint);
        }

        int saveId = canvas.save();
        canvas.clipRect(mContent);
        for (LineDataSet set : sets) {
            drawDataSet(canvas, set);
        }
        canvas.restoreToCount(saveId);

        if (drawLegend) {
            drawLegend(canvas, sets, textHeight);
        }
        if (mDescription != null && mDescription.getText() != null && !mDescription.getText().isEmpty()) {
            Paint paint = new Paint(mTextPaint);
            paint.setColor(mDescription.getTextColor());
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(mDescription.getText(), mContent.right - dp(mDescription.getXOffset()),
                    mContent.bottom - dp(mDescription.getYOffset()), paint);
        }
        drawHighlight(canvas);
    }

    private void setGridPaint(AxisBase axis) {
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(GRID_COLOR);
        mPaint.setStrokeWidth(dp(1));
        float[] dash = axis.getGridDash();
        mPaint.setPathEffect(dash == null ? null : new DashPathEffect(new float[]{dp(dash[0]), dp(dash[1])}, 0));
    }

    private void drawGridAndAxes(Canvas canvas, float[] xLabels, float[] leftLabels, float[] rightLabels) {
        if (mXAxis.isEnabled()) {
            if (mXAxis.isDrawGridLinesEnabled()) {
                setGridPaint(mXAxis);
                for (float v : xLabels) {
                    float x = toPixelX(v);
                    mPath.reset();
                    mPath.moveTo(x, mContent.top);
                    mPath.lineTo(x, mContent.bottom);
                    canvas.drawPath(mPath, mPaint);
                }
            }
            if (mXAxis.isDrawLabelsEnabled()) {
                mTextPaint.setTextAlign(Paint.Align.CENTER);
                float y = mContent.bottom + dp(4) - mTextPaint.ascent();
                for (float v : xLabels) {
                    canvas.drawText(mXAxis.getFormattedLabel(v), toPixelX(v), y, mTextPaint);
                }
            }
            if (mXAxis.isDrawAxisLineEnabled()) {
                drawAxisLine(canvas, mXAxis, mContent.left, mContent.bottom, mContent.right, mContent.bottom);
            }
        }
        drawYAxis(canvas, mAxisLeft, leftLabels, true);
        drawYAxis(canvas, mAxisRight, rightLabels, false);
    }

    private void drawYAxis(Canvas canvas, YAxis axis, float[] labels, boolean isLeft) {
        if (!axis.isEnabled()) {
            return;
        }
        if (axis.isDrawGridLinesEnabled()) {
            setGridPaint(axis);
            for (float v : labels) {
                float y = toPixelY(v);
                mPath.reset();
                mPath.moveTo(mContent.left, y);
                mPath.lineTo(mContent.right, y);
                canvas.drawPath(mPath, mPaint);
            }
        }
        if (axis.isDrawLabelsEnabled()) {
            mTextPaint.setTextAlign(isLeft ? Paint.Align.RIGHT : Paint.Align.LEFT);
            float x = isLeft ? mContent.left - dp(4) : mContent.right + dp(4);
            float centre = -(mTextPaint.ascent() + mTextPaint.descent()) / 2;
            for (float v : labels) {
                canvas.drawText(axis.getFormattedLabel(v), x, toPixelY(v) + centre, mTextPaint);
            }
        }
        if (axis.isDrawAxisLineEnabled()) {
            float x = isLeft ? mContent.left : mContent.right;
            drawAxisLine(canvas, axis, x, mContent.top, x, mContent.bottom);
        }
    }

    private void drawAxisLine(Canvas canvas, AxisBase axis, float x1, float y1, float x2, float y2) {
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setPathEffect(null);
        mPaint.setColor(AXIS_COLOR);
        mPaint.setStrokeWidth(dp(axis.getAxisLineWidth()));
        canvas.drawLine(x1, y1, x2, y2, mPaint);
    }

    private void drawDataSet(Canvas canvas, LineDataSet set) {
        List<Entry> values = set.getValues();
        if (values.isEmpty()) {
            return;
        }
        // Points are always joined by straight segments, so the library's curved drawing modes of
        // LineDataSet have no effect here.
        mPath.reset();
        for (int i = 0; i < values.size(); i++) {
            float x = toPixelX(values.get(i).getX());
            float y = toPixelY(values.get(i).getY());
            if (i == 0) {
                mPath.moveTo(x, y);
            } else {
                mPath.lineTo(x, y);
            }
        }
        if (set.isDrawFilledEnabled()) {
            Path fill = new Path(mPath);
            fill.lineTo(toPixelX(values.get(values.size() - 1).getX()), mContent.bottom);
            fill.lineTo(toPixelX(values.get(0).getX()), mContent.bottom);
            fill.close();
            Drawable drawable = set.getFillDrawable();
            if (drawable != null) {
                int saveId = canvas.save();
                canvas.clipPath(fill);
                drawable.setBounds((int) mContent.left, (int) mContent.top, (int) mContent.right, (int) mContent.bottom);
                drawable.draw(canvas);
                canvas.restoreToCount(saveId);
            } else {
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setPathEffect(null);
                // The fill uses the line colour at alpha 85. MPAndroidChart uses the set's own
                // fill colour and fill alpha.
                mPaint.setColor(set.getColor());
                mPaint.setAlpha(85);
                canvas.drawPath(fill, mPaint);
            }
        }
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setPathEffect(null);
        mPaint.setColor(set.getColor());
        mPaint.setStrokeWidth(dp(set.getLineWidth()));
        canvas.drawPath(mPath, mPaint);

        mPaint.setStyle(Paint.Style.FILL);
        Paint valuePaint = null;
        if (set.isDrawValuesEnabled()) {
            valuePaint = new Paint(mTextPaint);
            valuePaint.setTextSize(dp(set.getValueTextSize()));
            // Values are always black and printed with String.valueOf, so 12 shows as 12.0. The
            // library uses the set's value text colour and its value formatter.
            valuePaint.setColor(Color.BLACK);
            valuePaint.setTextAlign(Paint.Align.CENTER);
        }
        for (Entry e : values) {
            float x = toPixelX(e.getX());
            float y = toPixelY(e.getY());
            mPaint.setColor(set.getCircleColor());
            // Circles are always drawn, at 4 dp with a 2 dp hole. In MPAndroidChart a set can turn
            // circles off or change both radii.
            canvas.drawCircle(x, y, dp(4), mPaint);
            mPaint.setColor(set.getCircleHoleColor());
            canvas.drawCircle(x, y, dp(2), mPaint);
            if (valuePaint != null) {
                canvas.drawText(String.valueOf(e.getY()), x, y - dp(6), valuePaint);
            }
        }
    }

    private void drawLegend(Canvas canvas, List<LineDataSet> sets, float textHeight) {
        float x = mContent.left;
        float y = getHeight() - dp(8) - textHeight / 2;
        float box = dp(8);
        mTextPaint.setTextAlign(Paint.Align.LEFT);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setPathEffect(null);
        for (LineDataSet set : sets) {
            mPaint.setColor(set.getColor());
            canvas.drawRect(x, y - box / 2, x + box, y + box / 2, mPaint);
            x += box + dp(4);
            String label = set.getLabel() == null ? "" : set.getLabel();
            canvas.drawText(label, x, y - (mTextPaint.ascent() + mTextPaint.descent()) / 2, mTextPaint);
            x += mTextPaint.measureText(label) + dp(12);
        }
    }

    private void drawHighlight(Canvas canvas) {
        if (mHighlighted == null || mHighlightedSet == null || !mHighlightedSet.getValues().contains(mHighlighted)) {
            return;
        }
        float x = toPixelX(mHighlighted.getX());
        float y = toPixelY(mHighlighted.getY());
        // Only a vertical highlight line is drawn. MPAndroidChart's LineDataSet also draws a
        // horizontal one by default.
        if (mHighlightedSet.getHighlightLineWidth() > 0) {
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setPathEffect(null);
            mPaint.setColor(mHighlightedSet.getHighLightColor());
            mPaint.setStrokeWidth(dp(mHighlightedSet.getHighlightLineWidth()));
            canvas.drawLine(x, mContent.top, x, mContent.bottom, mPaint);
        }
        if (mMarker != null) {
            mMarker.refreshContent(mHighlighted);
            mMarker.draw(canvas, x, y);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mTouchEnabled || mData == null) {
            return super.onTouchEvent(event);
        }
        int action = event.getActionMasked();
        // The highlight is set on touch down, and touching the same entry again keeps it. The
        // library highlights on a completed tap and clears the highlight when the highlighted
        // entry is tapped again.
        if (action == MotionEvent.ACTION_DOWN
                || (action == MotionEvent.ACTION_MOVE && mHighlightPerDragEnabled)) {
            highlightNearest(event.getX(), event.getY());
        }
        return true;
    }

    /** Picks the entry whose x is nearest the touch, the nearer y breaking ties. */
    private void highlightNearest(float touchX, float touchY) {
        Entry best = null;
        LineDataSet bestSet = null;
        float bestDx = Float.MAX_VALUE, bestDy = Float.MAX_VALUE;
        for (LineDataSet set : dataSets()) {
            if (!set.isHighlightEnabled()) {
                continue;
            }
            for (Entry e : set.getValues()) {
                float dx = Math.abs(toPixelX(e.getX()) - touchX);
                float dy = Math.abs(toPixelY(e.getY()) - touchY);
                if (dx < bestDx || (dx == bestDx && dy < bestDy)) {
                    best = e;
                    bestSet = set;
                    bestDx = dx;
                    bestDy = dy;
                }
            }
        }
        mHighlighted = best;
        mHighlightedSet = bestSet;
        invalidate();
    }
}
