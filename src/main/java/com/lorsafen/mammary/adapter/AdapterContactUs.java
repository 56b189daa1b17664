/*
 * Shows a list of service phone entries, each row with a name, a number and a call icon. Callers
 * append entries through addItem and register one OnItemClickListener. onBindViewHolder trims and
 * shows the texts and routes taps on any of the three views to that listener. The listener
 * receives the tapped view, the row position and the entry, so it tells the tapped view apart by
 * the view it is given.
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

public class AdapterContactUs extends RecyclerView.Adapter<RxViewHolder> {
    private ArrayList<ServicePhone> items = new ArrayList<>();
    private OnItemClickListener mOnItemClickListener;

    public AdapterContactUs() {

    }

    /**
     * Appends rather than replaces. A null or empty list adds nothing, but the full refresh still
     * runs.
     */
    public void addItem(List<ServicePhone> newItems) {
        if(newItems!=null&&!newItems.isEmpty()){
            this.items.addAll(newItems);
        }
        notifyDataSetChanged();
    }

    @Override
    public RxViewHolder onCreateViewHolder(ViewGroup parent, int itemType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_contact_us, parent, false);
        return new RxViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final RxViewHolder holder, final int position) {
        ((TextView) holder.getItem(R.id.tvName)).setText(items.get(position).name.trim());
        ((TextView) holder.getItem(R.id.tvNumber)).setText(items.get(position).phone.trim());

        // The call icon, the name and the number each forward to the same listener. The handlers
        // capture position as it was at bind time and read the entry from that index when tapped.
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
