/*
 * A single callback that receives the newly selected page position.
 */
package com.lorsafen.mammary.interfaces;

public interface XOnPageChangeListener {
    void onPageSelected(int position);
}
