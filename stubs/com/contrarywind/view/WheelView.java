/*
 * A small stand-in for Android-PickerView's WheelView, written for this app (the library is
 * served by no registry here). Only the members the app calls. It draws its adapter's current
 * item in the centre colour with two neighbours above and below in the outer colour; dragging
 * up or down moves one item per row height (wrapping round when cyclic), and each change made
 * by the user is told to the OnItemSelectedListener.
 */
package com.contrarywind.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.contrarywind.adapter.WheelAdapter;
import com.contrarywind.listener.OnItemSelectedListener;

public class WheelView extends View {

    private static final int NEIGHBOURS = 2;

    private WheelAdapter adapter;
    private OnItemSelectedListener onItemSelectedListener;
    private boolean isLoop = true;
    private int currentItem = 0;
    private int textColorCenter = Color.BLACK;
    private int textColorOut = Color.LTGRAY;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float lastY;
    private float dragged;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(18 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        invalidate();
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.onItemSelectedListener = listener;
    }

    public void setCyclic(boolean cyclic) {
        this.isLoop = cyclic;
    }

    public void setCurrentItem(int currentItem) {
        this.currentItem = currentItem;
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setTextColorCenter(int textColorCenter) {
        this.textColorCenter = textColorCenter;
        invalidate();
    }

    public void setTextColorOut(int textColorOut) {
        this.textColorOut = textColorOut;
        invalidate();
    }

    private int count() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    private float itemHeight() {
        return Math.max(paint.getFontSpacing() * 1.8f, 36 * getResources().getDisplayMetrics().density);
    }

    /** The index offset rows away from the current one, or -1 when off either end. */
    private int indexAt(int offset) {
        int count = count();
        int index = currentItem + offset;
        if (isLoop && count > 0) {
            return ((index % count) + count) % count;
        }
        return index >= 0 && index < count ? index : -1;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (itemHeight() * (NEIGHBOURS * 2 + 1));
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centreY = getHeight() / 2f;
        float baseline = -(paint.ascent() + paint.descent()) / 2;
        float rowHeight = itemHeight();
        // Rows are drawn flat and at one size. The library's wheel draws them on a curved, scaled
        // face.
        for (int offset = -NEIGHBOURS; offset <= NEIGHBOURS; offset++) {
            int index = indexAt(offset);
            if (index < 0) {
                continue;
            }
            paint.setColor(offset == 0 ? textColorCenter : textColorOut);
            Object item = adapter.getItem(index);
            canvas.drawText(String.valueOf(item), getWidth() / 2f, centreY + offset * rowHeight + baseline, paint);
        }
        paint.setColor(textColorOut);
        canvas.drawLine(0, centreY - rowHeight / 2, getWidth(), centreY - rowHeight / 2, paint);
        canvas.drawLine(0, centreY + rowHeight / 2, getWidth(), centreY + rowHeight / 2, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (count() == 0) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                dragged = 0;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                dragged += lastY - event.getY();
                lastY = event.getY();
                int rows = (int) (dragged / itemHeight());
                if (rows != 0) {
                    dragged -= rows * itemHeight();
                    moveBy(rows);
                }
                return true;
            case MotionEvent.ACTION_UP:
                // A tap above or below the centre row moves one item that way.
                if (Math.abs(dragged) < itemHeight() / 4 && Math.abs(event.getY() - getHeight() / 2f) > itemHeight() / 2) {
                    moveBy(event.getY() < getHeight() / 2f ? -1 : 1);
                }
                return true;
            default:
                return true;
        }
    }

    /**
     * Each row crossed in a drag is chosen and reported to the listener at once.
     * Android-PickerView's WheelView instead scrolls smoothly, with fling, and reports the item
     * only after the wheel settles.
     */
    private void moveBy(int rows) {
        int index = indexAt(rows);
        if (index < 0) {
            index = rows < 0 ? 0 : count() - 1;
        }
        if (index != currentItem) {
            currentItem = index;
            invalidate();
            if (onItemSelectedListener != null) {
                onItemSelectedListener.onItemSelected(currentItem);
            }
        }
    }
}
