/*
 * Binds each Statement row of a BaseQuickAdapter list. isTypeIn chooses the icon, the title and
 * the color of tv_remain; then the time, the change count and the latest balance are filled in.
 * page and count are public and not read in this class.
 */
package com.lorsafen.mammary.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lorsafen.mammary.R;
import com.lorsafen.mammary.bean.Statement;

import java.util.ArrayList;
import java.util.List;

/**
 * 报表明细
 */
public class AdapterStatement extends BaseQuickAdapter<Statement, BaseViewHolder> {
    public int page = 1;
    public int count = 0;
    private List<Statement> items = new ArrayList<>();
    private Context mContext;

    public AdapterStatement(Context mContext, int layoutResId, List<Statement> data) {
        super(layoutResId, data);
        this.mContext = mContext;
    }

    @Override
    protected void convert(BaseViewHolder holder, Statement item) {
        // Logs the layout position of every bound row at error level.
        Log.e("【AdapterStatement】", "position: "+ holder.getLayoutPosition());

        // 设置 交易类型
        ImageView ivType = holder.getView(R.id.iv_type);
        if (item.isTypeIn()) {
            ivType.setImageResource(R.drawable.report_in);
            // Context.getColor needs API 23 or later; the color set here applies to tv_remain,
            // whose text is set further down.
            holder.setTextColor(R.id.tv_remain, mContext.getColor(R.color.green2));
            holder.setText(R.id.tv_title, R.string.statement_type_reg);
        } else {
            ivType.setImageResource(R.drawable.report_out);
            holder.setTextColor(R.id.tv_remain, Color.RED);
            holder.setText(R.id.tv_title, R.string.statement_type_report);
        }
        // 设置 交易时间
        holder.setText(R.id.tv_time, item.create_time);
        // 设置 交易次数
        holder.setText(R.id.tv_remain, item.change_times +"");
        // 设置 余次
        holder.setText(R.id.tv_balance, item.latest +"");

    }
}
