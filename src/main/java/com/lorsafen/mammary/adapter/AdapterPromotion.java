/*
 * Shows promotion coupons in a list where the row at layout position 0 uses a large image and
 * every later row uses a thumbnail, both loaded through Glide from the item's logo. Each row also
 * gets a remaining-days badge, a title, HTML-rendered info and an end date parsed from end_time.
 */
package com.lorsafen.mammary.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lorsafen.mammary.R;
import com.lorsafen.mammary.bean.Promotion;
import com.lorsafen.mammary.utils.DateUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AdapterPromotion extends BaseQuickAdapter<Promotion, BaseViewHolder> {
    private Context mContext;
    public int page = 1;
    public int count = 0;
    private List<Promotion> items = new ArrayList<>();

    public AdapterPromotion(Context context, int layoutId, List<Promotion> data){
        super(layoutId, data);
        mContext = context;
    }

    @Override
    protected void convert(final BaseViewHolder helper, Promotion item) {
        int position = helper.getLayoutPosition();
        Log.e("【AdapterPromotion】", "position: " + position);

        ImageView ivLarger = helper.getView(R.id.ivLarger);
        ImageView ivThumbnail = helper.getView(R.id.ivThumbnail);
        String coupon_logo = item.logo;
        // Each branch sets the unused image view GONE, so a recycled holder moving between the
        // first slot and the others never shows both images.
        if (position == 0) {
            ivLarger.setVisibility(View.VISIBLE);
            ivThumbnail.setVisibility(View.GONE);
            Glide.with(mContext).load(coupon_logo)
                    .placeholder(R.drawable.ic_animated_vector_loading)   //加载前显示
                    .error(R.drawable.icon_alert)  //失败显示
                    .fitCenter()
                    .into(ivLarger);
        } else {
            ivLarger.setVisibility(View.GONE);
            ivThumbnail.setVisibility(View.VISIBLE);
            Glide.with(mContext).load(coupon_logo)
                    .placeholder(R.drawable.ic_animated_vector_loading)   //加载前显示
                    .error(R.drawable.icon_alert)  //失败显示
                    .fitCenter()
                    .into(ivThumbnail);
        }
        // end_time is parsed with the yyyy-MM-dd pattern, and the resulting Date is reformatted
        // for the end-date label at the bottom.
        Date endDate = DateUtils.getDate(item.end_time, "yyyy-MM-dd");
        long remaining_days = item.getRemainingDays();
        // The badge shows only when 30 or fewer days remain; for example, 12 shows it and 31 hides
        // it. The text is set either way.
        helper.setVisible(R.id.rlUnused, remaining_days <= 30);
        helper.setText(R.id.tvUnused, String.format(mContext.getString(R.string.coupon_remaining_days), remaining_days + ""));
        helper.setText(R.id.tvTitle, item.coupon_name);
        // info is rendered as HTML; when it is null or empty, the coupon name is repeated as the
        // body.
        if (!TextUtils.isEmpty(item.info)) {
            helper.setText(R.id.tvContent, Html.fromHtml(item.info));
        } else {
            helper.setText(R.id.tvContent, item.coupon_name);
        }
        helper.setText(R.id.tvEndDate, mContext.getString(R.string.coupon_end_time) + DateUtils.getFormatDate(endDate));
    }
}
