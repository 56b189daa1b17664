/*
 * A click callback that receives the view, the position and an untyped item.
 */
package com.lorsafen.mammary.interfaces;

import android.view.View;

public interface OnItemClickListener {
    void onClick(View v, int pos, Object obj);
}
