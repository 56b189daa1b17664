/*
 * Bridges ViewPager2 page-selection events to an XOnPageChangeListener, passing along the selected
 * position.
 */
package com.lorsafen.mammary.listener;

import androidx.viewpager2.widget.ViewPager2;

import com.lorsafen.mammary.interfaces.XOnPageChangeListener;

public class XOnPageChangeCallback extends ViewPager2.OnPageChangeCallback {

    private XOnPageChangeListener listener;

    public XOnPageChangeCallback(XOnPageChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onPageSelected(int position) {
        super.onPageSelected(position);
        // A null listener is allowed and simply means selections are ignored after the base call.
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }
}
