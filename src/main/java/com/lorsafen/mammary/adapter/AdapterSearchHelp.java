/*
 * Shows suggestion rows for a search, each with a thumbnail, a title and a remark taken from an
 * AboutDevice. The adapter keeps its own list, and every clear or addItem redraws the whole list.
 * Binding loads the picture with Glide and wires four views to a single listener, passing the
 * tapped view, the row position and the item. The listener is attached only while a row is bound,
 * so it must be set before rows bind to affect them.
 */
package com.lorsafen.mammary.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.lorsafen.mammary.R;
import com.lorsafen.mammary.bean.AboutDevice;
import com.lorsafen.mammary.interfaces.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索的联想关键词数据填充适配器
 */
public class AdapterSearchHelp  extends  RecyclerView.Adapter<AdapterSearchHelp.ListViewHolder> {
    private Context mContext;
    /**
     * Owned by the adapter; addItem copies element references into it, so later changes to the
     * caller's list do not show here.
     */
    private List<AboutDevice>  items = new ArrayList<>();
    private OnItemClickListener mOnItemClickListener;

    public AdapterSearchHelp(Context context) {
        this.mContext = context;
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    /**
     * Appends rather than replaces and keeps duplicates, so callers wanting a fresh list call
     * clear first; a null list makes addAll throw.
     */
    public void addItem(List<AboutDevice> items) {
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public ListViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_search_help, viewGroup, false);
        return new ListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ListViewHolder holder, int position) {
        final AboutDevice entity = items.get(position);
        loadData(holder, entity, position);
    }

    /**
     * Called for every bind, including recycled holders, so every view is reset here from the
     * current item.
     */
    private void loadData(final ListViewHolder holder, final AboutDevice item, final int position) {
        String picUrl = item.image;
        if (!TextUtils.isEmpty(picUrl)) {
            Glide.with(mContext).load(picUrl)
                    .placeholder(R.drawable.ic_animated_vector_loading)
                    .error(R.drawable.icon_alert)
                    .fitCenter()
                    .into(holder.ivThumbnail);
        } else {
            // A recycled holder may still have a request running from an earlier row; clearing it
            // stops that image from landing here late, and the null drawable blanks the view.
            Glide.with(mContext).clear(holder.ivThumbnail);
            holder.ivThumbnail.setImageDrawable(null);
        }
        holder.tvTitle.setText(item.title);
        holder.tvContent.setText(item.remark);

        // When no listener is set at bind time, no click listeners are attached during this bind.
        if (null != mOnItemClickListener) {
            holder.ivThumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is the one this row was bound with; since each data change
                    // redraws the whole list, rows are rebound and get current positions.
                    mOnItemClickListener.onClick(holder.ivThumbnail, position, item);
                }
            });
            holder.tvTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemClickListener.onClick(holder.tvTitle, position, item);
                }
            });
            holder.tvContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemClickListener.onClick(holder.tvContent, position, item);
                }
            });
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemClickListener.onClick(holder.itemView, position, item);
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
     * Looks up the three child views once per holder so binding does not search the layout again.
     */
    class ListViewHolder extends RecyclerView.ViewHolder {
        ImageView ivThumbnail;
        TextView  tvTitle;
        TextView  tvContent;

        public ListViewHolder(View itemView) {
            super(itemView);
            ivThumbnail = itemView.findViewById(R.id.ivThumbnail);
            tvTitle = itemView.findViewById(R.id.tvTitle);
            tvContent = itemView.findViewById(R.id.tvContent);
        }
    }

}
