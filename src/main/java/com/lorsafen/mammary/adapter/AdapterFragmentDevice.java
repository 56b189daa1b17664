/*
 * Shows instruction images from a list of drawable resource ids in a RecyclerView and forwards
 * each row's touch events to one optional TouchListener. The constructor copies the ids, and
 * onBindViewHolder loads two specific drawables through Glide with the shared options while
 * setting every other id directly. setOnTouch can be called at any time, because the listener
 * field is read on each touch.
 */
package com.lorsafen.mammary.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.lorsafen.mammary.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 说明图片列表
 */

public class AdapterFragmentDevice extends RecyclerView.Adapter<RxViewHolder> {
    /**
     * This is the adapter's own copy of the ids, so later changes to the caller's list do not
     * reach it.
     */
    private List<Integer> imageIds = new ArrayList<Integer>();

    Context mContext;
    /**
     * These options are shared by every Glide load: a system error icon on failure, high priority,
     * and disk caching of the decoded resource.
     */
    RequestOptions options = new RequestOptions()
            .centerCrop()
            .error(android.R.drawable.stat_notify_error)
            .priority(Priority.HIGH)
            .fitCenter()
            .diskCacheStrategy(DiskCacheStrategy.RESOURCE);
    /**
     * Both callbacks return false, so Glide still places the loaded image or the error drawable
     * into the ImageView itself.
     */
    RequestListener<Drawable> listener = new RequestListener<Drawable>() {
        @Override
        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
            return false;
        }

        @Override
        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
            return false;
        }
    };

    public AdapterFragmentDevice(Context context, List<Integer> list) {
        mContext = context;
        imageIds.addAll(list);
    }

    @Override
    public RxViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_instruction, parent, false);
        RxViewHolder holder = new RxViewHolder(convertView);
        return holder;
    }

    @Override
    public void onBindViewHolder(RxViewHolder holder, int position) {
        ImageView iv = (ImageView) holder.getItem(R.id.ivInstruction);

        int imageid = imageIds.get(position);
        // Only instruction_1 and instruction_2 go through Glide; every other id is set on the
        // ImageView synchronously.
        if (imageid == R.drawable.instruction_1 || imageid == R.drawable.instruction_2) {
            Glide.with(holder.itemView.getContext())
                    .load(imageid)
                    .listener(listener)
                    .apply(options)
                    .into(iv);
        } else {
            iv.setImageResource(imageid);
        }
        // Returning true consumes every touch on the row, so the row's own click handling does not
        // run and events are only forwarded when a listener is set.
        holder.itemView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (mTouchListener != null) {
                    mTouchListener.onTouch(motionEvent);
                }
            return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        return imageIds.size();
    }

    //# 转发每个item的触摸事件
    public interface TouchListener {
        void onTouch(MotionEvent motionEvent);
    }

    private TouchListener mTouchListener;

    public void setOnTouch(TouchListener l) {
        mTouchListener = l;
    }
}
