/*
 * Lists past search keywords, each with its text and an icon. The adapter holds its own string
 * list that callers clear and refill, with a full redraw after each change. Clicks go to one
 * listener, but the number it receives is not the row index: 0 for the ivDelete icon and 1 for the
 * keyword or the whole row, with the keyword string naming the entry.
 */
package com.lorsafen.mammary.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorsafen.mammary.R;
import com.lorsafen.mammary.interfaces.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索的历史记录数据填充适配器
 */
public class AdapterSearchHistory extends RecyclerView.Adapter<AdapterSearchHistory.ListViewHolder> {
    private Context mContext;
    private List<String> items = new ArrayList<>();
    private OnItemClickListener mOnItemClickListener;

    public AdapterSearchHistory(Context context) {
        this.mContext = context;
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    /**
     * Appends to what is already shown and keeps duplicates; call clear first to replace the list.
     */
    public void addItem(List<String> items) {
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public ListViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_search_history, viewGroup, false);
        return new ListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ListViewHolder holder, int position) {
        final String item = items.get(position);
        loadData(holder, item, position);
    }

    /**
     * Runs on every bind, so recycled holders get the current keyword and fresh listeners.
     */
    private void loadData(final ListViewHolder holder, final String item, final int position) {
        holder.tvKeyword.setText(item);
        if (null != mOnItemClickListener) {
            holder.ivDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 0 here lets the listener tell an icon tap from a keyword or row tap, which
                    // both send 1.
                    mOnItemClickListener.onClick(holder.ivDelete, 0, item);
                }
            });
            holder.tvKeyword.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemClickListener.onClick(holder.tvKeyword, 1, item);
                }
            });
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemClickListener.onClick(holder.itemView, 1, item);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    /**
     * Holds the icon and keyword views found once when the row is created.
     */
    class ListViewHolder extends RecyclerView.ViewHolder {
        ImageView  ivDelete;
        TextView  tvKeyword;

        public ListViewHolder(View itemView) {
            super(itemView);
            ivDelete = itemView.findViewById(R.id.ivDelete);
            tvKeyword = itemView.findViewById(R.id.tvKeyword);
        }
    }
}
