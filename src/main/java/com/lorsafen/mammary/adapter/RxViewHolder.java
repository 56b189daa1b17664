/*
 * A RecyclerView holder whose getItem finds a child view by id, typed as the caller's target
 * variable.
 */
package com.lorsafen.mammary.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class RxViewHolder extends RecyclerView.ViewHolder {

    public RxViewHolder(View itemView) {
        super(itemView);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getItem(int resId) {
        return itemView.findViewById(resId);
    }

}
