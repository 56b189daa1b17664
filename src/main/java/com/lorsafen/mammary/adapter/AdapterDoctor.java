/*
 * Shows doctors in a list: BaseQuickAdapter calls convert once per row to fill in the photo, name,
 * clinic and address, and Glide fetches the photo from the item's photo string.
 */
package com.lorsafen.mammary.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lorsafen.mammary.R;
import com.lorsafen.mammary.bean.Doctor;

import java.util.List;

/**
 * A simple adapter
 */
public class AdapterDoctor extends BaseQuickAdapter<Doctor, BaseViewHolder> {

    private Context mContext;

    /**
     * @param layoutResId The layout resource id of each item.
     * @param data        The items to show
     */
    public AdapterDoctor(Context context, int layoutResId, List<Doctor> data) {
        super(layoutResId, data);
        mContext = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, Doctor item) {
        // A placeholder shows while the photo loads and icon_alert replaces it if the load fails.
        ImageView usericon = helper.getView(R.id.iv_photo);
        String photo = item.photo;
        if (!TextUtils.isEmpty(photo)) {
            Glide.with(mContext)
                    .load(photo)
                    .placeholder(R.drawable.ic_animated_vector_loading)// loading
                    .error(R.drawable.icon_alert)// error icon
                    .fitCenter()
                    .into(usericon);
        } else {
            // Clearing the pending request and the drawable keeps a recycled row from showing the
            // previous doctor's photo.
            Glide.with(mContext).clear(usericon);
            usericon.setImageDrawable(null);
        }

        // The tv_daily_schedule view shows the clinic field.
        helper.setText(R.id.tv_name, item.name);
        helper.setText(R.id.tv_daily_schedule, item.clinic);
        helper.setText(R.id.tv_address, item.address);
    }
}
