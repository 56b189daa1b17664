package com.lorsafen.mammary.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorsafen.mammary.R;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of the chosen images followed by an "add" tile while there are fewer than maxImgCount.
 * A click reports the image's index, or -1 for the add tile.
 */
public class ImagePickerAdapter extends RecyclerView.Adapter<RxViewHolder> {
    /**
     * Position reported for the add tile (BaseActivity.IMAGE_ITEM_ADD).
     */
    public static final int ITEM_ADD = -1;

    private Context mContext;
    private List<ImageItem> mData = new ArrayList<>();
    private int maxImgCount;
    private OnRecyclerViewItemClickListener mOnItemClickListener;

    public interface OnRecyclerViewItemClickListener {
        void onItemClick(View view, int position);
    }

    public ImagePickerAdapter(Context context, List<ImageItem> data, int maxImgCount) {
        this.mContext = context;
        this.maxImgCount = maxImgCount;
        setImages(data);
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    /**
     * Copies the list, so the caller may clear and refill its own list afterwards.
     */
    public void setImages(List<ImageItem> data) {
        mData = new ArrayList<>(data);
        notifyDataSetChanged();
    }

    /**
     * The shown images, without the add tile. It is an ArrayList, as callers cast it to one.
     */
    public List<ImageItem> getImages() {
        return mData;
    }

    private boolean isAddTile(int position) {
        return position == mData.size();
    }

    @Override
    public int getItemCount() {
        return mData.size() < maxImgCount ? mData.size() + 1 : mData.size();
    }

    @Override
    public RxViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_image_picker, parent, false);
        return new RxViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final RxViewHolder holder, int position) {
        ImageView ivImg = holder.getItem(R.id.iv_img);
        final boolean add = isAddTile(position);
        ivImg.setVisibility(add ? View.GONE : View.VISIBLE);
        holder.getItem(R.id.tv_add).setVisibility(add ? View.VISIBLE : View.GONE);
        if (!add && ImagePicker.getInstance().getImageLoader() != null) {
            ImagePicker.getInstance().getImageLoader().displayImage((Activity) mContext, mData.get(position).path, ivImg, 0, 0);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(v, add ? ITEM_ADD : holder.getBindingAdapterPosition());
                }
            }
        });
    }
}
