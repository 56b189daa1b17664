/*
 * Renders coupon rows in a BaseQuickAdapter list. Each row shows a logo, a title, HTML or plain
 * details, an end date and a state that is unused, used or otherwise expired. convert picks the
 * state through the coupon's isUnused and isUsed checks. It then sets which badge and which of two
 * buttons show. Both buttons are registered as child clicks, so the adapter's item-child click
 * listener receives taps and can tell them apart by view id.
 */
package com.lorsafen.mammary.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lorsafen.mammary.R;
import com.lorsafen.mammary.bean.Coupon;
import com.lorsafen.mammary.utils.DateUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AdapterCoupon extends BaseQuickAdapter<Coupon, BaseViewHolder> {
    public int page = 1;
    public int count = 0;
    private Context mContext;

    private List<Coupon> items = new ArrayList<>();

    public AdapterCoupon(Context context, int layoutId, List<Coupon> data) {
        super(layoutId, data);
        this.mContext = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, Coupon item) {
        ImageView mImageView = helper.getView(R.id.ivThumbnail);
        String url = item.logo;
        if (!TextUtils.isEmpty(url)) {
            Glide.with(mContext)
                    .load(url)
                    .placeholder(R.drawable.ic_animated_vector_loading)
                    .error(R.drawable.icon_alert)
                    .fitCenter()
                    .into(mImageView);
        } else {
            // A null model makes Glide treat the load as failed, so the icon_alert error drawable
            // replaces whatever a recycled view showed before.
            Glide.with(mContext)
                    .load((String) null)
                    .error(R.drawable.icon_alert)
                    .into(mImageView);
        }

        // end_time is in seconds. Multiplying by 1000L turns it into milliseconds using long
        // arithmetic, so a value of 1,700,000,000 becomes 1,700,000,000,000 without int overflow.
        Date date = new Date(item.end_time * 1000L);
        if (item.isUnused()) {
            long day = item.getRemainingDays();
            // The countdown badge shows only when 30 or fewer days remain. With 12 days it reads
            // the coupon_remaining_days text filled with "12"; with 45 days it is INVISIBLE and
            // still keeps its space.
            helper.setVisible(R.id.rlUnused, day <= 30);
            helper.setVisible(R.id.ivUsed, false);
            helper.setVisible(R.id.ivExpired, false);
            helper.setText(R.id.tvUnused, String.format(mContext.getString(R.string.coupon_remaining_days), day + ""));
            // Unused coupons get btnView1, and used or expired coupons get btnView2. Each branch
            // sets both buttons, because a recycled row may come from another state.
            helper.setVisible(R.id.btnView1, true);
            helper.setGone(R.id.btnView2, false);
        } else if (item.isUsed()) {
            helper.setVisible(R.id.rlUnused, false);
            helper.setVisible(R.id.ivUsed, true);
            helper.setVisible(R.id.ivExpired, false);

            helper.setVisible(R.id.btnView2, true);
            helper.setGone(R.id.btnView1, false);
        } else {
            helper.setVisible(R.id.rlUnused, false);
            helper.setVisible(R.id.ivUsed, false);
            helper.setVisible(R.id.ivExpired, true);
            helper.setVisible(R.id.btnView2, true);
            helper.setGone(R.id.btnView1, false);
        }

        helper.setText(R.id.tvTitle, item.coupon_name);

        // coupon_info is parsed as HTML when present. Otherwise the plain true_name is shown.
        if (!TextUtils.isEmpty(item.coupon_info)) {
            helper.setText(R.id.tvContent, Html.fromHtml(item.coupon_info));
        } else {
            helper.setText(R.id.tvContent, item.true_name);
        }

        helper.setText(R.id.tvEndDate, mContext.getString(R.string.coupon_end_time) + DateUtils.getFormatDate(date));

        // Child-click registration lets the adapter's OnItemChildClickListener tell btnView1 from
        // btnView2 by id.
        helper.addOnClickListener(R.id.btnView1);

        helper.addOnClickListener(R.id.btnView2);
    }
}
