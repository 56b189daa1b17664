/*
 * Uses the same list logic as AdapterContactUs but inflates the item_contact_us2 row layout.
 * Callers append ServicePhone entries with addItem and set one OnItemClickListener. Each bound row
 * shows the trimmed name and number. Taps on the call icon, the name or the number are reported to
 * the listener with that view, the position and the entry.
 */
package com.lorsafen.mammary.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorsafen.mammary.R;
import com.lorsafen.mammary.bean.ServicePhone;
import com.lorsafen.mammary.interfaces.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class AdapterContactUs2 extends RecyclerView.Adapter<RxViewHolder> {
    private ArrayList<ServicePhone> items = new ArrayList<>();
    private OnItemClickListener mOnItemClickListener;

    public AdapterContactUs2() {

    }

    /**
     * newItems must not be null, because ArrayList.addAll throws on null. An empty list adds
     * nothing, and notifyDataSetChanged still redraws every row.
     */
    public void addItem(List<ServicePhone> newItems) {
        this.items.addAll(newItems);
        notifyDataSetChanged();
    }

    @Override
    public RxViewHolder onCreateViewHolder(ViewGroup parent, int itemType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_contact_us2, parent, false);
        return new RxViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final RxViewHolder holder, final int position) {
        ((TextView) holder.getItem(R.id.tvName)).setText(items.get(position).name.trim());
        ((TextView) holder.getItem(R.id.tvNumber)).setText(items.get(position).phone.trim());

        // All three views report to one listener, which tells them apart by the view passed in.
        // Each handler captures the position from this bind.
        holder.getItem(R.id.ivCall).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnItemClickListener.onClick(holder.getItem(R.id.ivCall), position, items.get(position));
            }
        });

        holder.getItem(R.id.tvName).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnItemClickListener.onClick(holder.getItem(R.id.tvName), position, items.get(position));
            }
        });

        holder.getItem(R.id.tvNumber).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnItemClickListener.onClick(holder.getItem(R.id.tvNumber), position, items.get(position));
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }
}
