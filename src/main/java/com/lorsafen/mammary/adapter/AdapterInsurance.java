/*
 * Shows insurance orders in a list through BaseQuickAdapter. Its convert callback fills each row
 * with the insurer logo and name, the later of the create and update times, the status text and,
 * for one status, an end date. loadImage fetches the logo with Glide, or clears the view when no
 * logo string is given.
 */
package com.lorsafen.mammary.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lorsafen.mammary.R;
import com.lorsafen.mammary.bean.InsuranceOrder;
import com.lorsafen.mammary.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A simple adapter
 */
public class AdapterInsurance extends BaseQuickAdapter<InsuranceOrder, BaseViewHolder> {

    private Context mContext;

    public int page = 1;
    public int count = 0;

    private List<InsuranceOrder> items = new ArrayList<>();

    /**
     * @param layoutResId The layout resource id of each item.
     * @param data        The items to show
     */
    public AdapterInsurance(Context context, int layoutResId, List<InsuranceOrder> data) {
        super(layoutResId, data);
        mContext = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, InsuranceOrder item) {
        Log.e("【AdapterInsurance】", "position: " + helper.getLayoutPosition());
        //图片
        ImageView iv = helper.getView(R.id.iv_type);
        // The logo and title are set only when insure_pro_info is present.
        if (item.insure_pro_info != null) {
            loadImage(iv, item.insure_pro_info.company_logo);
            //标题
            helper.setText(R.id.tv_title, item.insure_pro_info.insure_name);
        }

        //显示创建时间与更新时间中较晚的一个
        String strTime = item.create_time;
        // The strings are compared character by character, which orders times correctly only when
        // both use the same fixed-width format; on a tie, update_time is shown.
        if (item.create_time.compareTo(item.update_time) > 0) {
            strTime = item.create_time;
        } else {
            strTime = item.update_time;
        }
        helper.setText(R.id.tv_time, strTime);
        helper.setText(R.id.tv_insurance_status, mContext.getString(item.getStatusRes()));
        // The end-time row appears only for status 4 with a positive rewrite_end_time, which is in
        // seconds and is scaled to milliseconds for DateUtils.getYMD.
        if (item.status == 4 && item.rewrite_end_time > 0) {
            helper.setGone(R.id.ll_endtime, true);  //有期限
            helper.setText(R.id.tv_endtime_val, DateUtils.getYMD(item.rewrite_end_time * 1000L));
        } else {
            helper.setGone(R.id.ll_endtime, false);  //无期限
        }
    }


    /**
     * 加载图片
     */
    public void loadImage(ImageView iv, String img) {
        // Clearing the request and the drawable keeps a recycled row from showing another order's
        // logo.
        if (!TextUtils.isEmpty(img)){
            Glide.with(mContext)
                    .load(img)
                    .fitCenter()
                    .into(iv);
        } else {
            Glide.with(mContext).clear(iv);
            iv.setImageDrawable(null);
        }
    }

}
