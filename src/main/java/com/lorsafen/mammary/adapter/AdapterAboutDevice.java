/*
 * Binds AboutDevice entries to rows of a BaseQuickAdapter list, choosing one of two image slots by
 * row position. For each row, convert loads the item's image URL with Glide into the chosen slot
 * and fills the title and remark texts. The row list itself is held by the base adapter through
 * the data passed to the constructor.
 */
package com.lorsafen.mammary.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lorsafen.mammary.R;
import com.lorsafen.mammary.bean.AboutDevice;

import java.util.ArrayList;
import java.util.List;

public class AdapterAboutDevice extends BaseQuickAdapter<AboutDevice, BaseViewHolder> {
    private Context mContext;

    private List<AboutDevice> items = new ArrayList<>();

    public AdapterAboutDevice(Context context, int layoutId,List<AboutDevice> data) {
        super(layoutId, data);
        this.mContext = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, AboutDevice item) {
        ImageView ivImage;
        // The first row uses ivThumb and every later row uses ivThumbnail; the slot not in use is
        // set to GONE so it takes no space.
        if(helper.getPosition() == 0){
            helper.setGone(R.id.ivThumb,true);
            helper.setGone(R.id.ivThumbnail,false);
            ivImage = helper.getView(R.id.ivThumb);
        }else {
            helper.setGone(R.id.ivThumb,false);
            helper.setGone(R.id.ivThumbnail,true);
            ivImage = helper.getView(R.id.ivThumbnail);
        }

        String url = item.image;
        if (!TextUtils.isEmpty(url)) {
            Glide.with(mContext)
                    .load(url)
                    .placeholder(R.drawable.ic_animated_vector_loading)
                    .error(R.drawable.icon_alert)
                    .fitCenter()
                    .into(ivImage);
        } else {
            // Clearing cancels any load still pending on this recycled view, so an earlier item's
            // image cannot arrive after the view has been blanked.
            Glide.with(mContext).clear(ivImage);
            ivImage.setImageDrawable(null);
        }

        helper.setText(R.id.tvTitle, item.title);

        helper.setText(R.id.tvContent, item.remark);

    }
}
