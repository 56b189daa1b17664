/*
 * Binds a list of MensesDay cells to a calendar-style adapter view, with one reused item layout
 * per cell. loadData swaps in the cells along with the selected month and day and today's year,
 * month and day. It does not notify, so the view redraws only after a later notifyDataSetChanged,
 * such as the one setSelectedDay issues. getView works out each cell's look from that shared
 * state: cells outside the selected month are greyed and lose their markers, the selected day gets
 * a grey background, and today's cell is bold at the note2 size.
 */
package com.lorsafen.mammary.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorsafen.mammary.R;
import com.lorsafen.mammary.bean.MensesDay;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class AdapterMensesDay extends BaseAdapter {
    /**
     * Backing list owned by the adapter; loadData clears and refills it rather than holding on to
     * the caller's collection.
     */
    private List<MensesDay> items = new ArrayList<>();
    private LayoutInflater inflater;
    private Context context;
    private int nowYear, nowMonth, nowDay;
    private int selectedMonth, selectedDay;
    /**
     * Pixel sizes read once from the note2 and note3 dimensions. getDimension already returns
     * pixels, which is why getView applies them with COMPLEX_UNIT_PX.
     */
    private float MaxTextSize = 0, MinTextSize = 0;

    public AdapterMensesDay(Context context){
        inflater = LayoutInflater.from(context);
        this.context = context;
        MaxTextSize = context.getResources().getDimension(R.dimen.note2);
        MinTextSize = context.getResources().getDimension(R.dimen.note3);
    }

    public void loadData(Collection<MensesDay> models, int month, int day, int nowY, int nowM, int nowD){
        items.clear();
        items.addAll(models);
        selectedMonth = month;
        selectedDay = day;
        nowYear = nowY;
        nowMonth = nowM;
        nowDay = nowD;
    }

    /**
     * Changes only the day number, while the month stays the one passed to loadData; the redraw is
     * triggered here.
     */
    public void setSelectedDay(int day){
        selectedDay = day;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // A null convert view means there is nothing to recycle, so the layout is inflated and its
        // views are cached in a ViewHolder tag; recycled views reuse that holder.
        if(null == view) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.item_menses_day, null);
            holder.tv_name = view.findViewById(R.id.tv_name);
            holder.iv_is_menses = view.findViewById(R.id.iv_is_menses);
            holder.iv_is_menses_prediction = view.findViewById(R.id.iv_is_menses_prediction);
            holder.iv_is_test_range = view.findViewById(R.id.iv_is_test_range);
            holder.iv_is_test_day = view.findViewById(R.id.iv_is_test_day);
            view.setTag(holder);
        }else {
            holder = (ViewHolder) view.getTag();
        }
        MensesDay model = items.get(i);
        holder.tv_name.setText(model.date + "");
        // Both branches reset all four markers, the text colour and the background, because a
        // recycled view still carries the previous cell's state.
        if(model.isCurrMonth(selectedMonth)){
            holder.tv_name.setTextColor(context.getColor(R.color.black0));
            holder.iv_is_menses.setVisibility(model.isMenses ? View.VISIBLE : View.INVISIBLE);
            holder.iv_is_menses_prediction.setVisibility(model.isMensesPrediction ? View.VISIBLE : View.INVISIBLE);
            holder.iv_is_test_range.setVisibility(model.isTestRange ? View.VISIBLE : View.INVISIBLE);
            holder.iv_is_test_day.setVisibility(model.isTestDay ? View.VISIBLE : View.INVISIBLE);
            // Only the day number is compared, which is enough because this branch already limits
            // the match to the selected month.
            if(model.date == selectedDay) {
                view.setBackgroundColor(context.getColor(R.color.gray1));
            } else {
                view.setBackgroundColor(context.getColor(R.color.white1));
            }
        }else {
            holder.tv_name.setTextColor(context.getColor(R.color.gray1));
            holder.iv_is_menses.setVisibility(View.INVISIBLE);
            holder.iv_is_menses_prediction.setVisibility(View.INVISIBLE);
            holder.iv_is_test_range.setVisibility(View.INVISIBLE);
            holder.iv_is_test_day.setVisibility(View.INVISIBLE);
            view.setBackgroundColor(context.getColor(R.color.white1));
        }
        // Today is matched on year, month and date, so the bold style also applies to greyed cells
        // from neighbouring months.
        if(model.year == nowYear && model.month == nowMonth && model.date == nowDay){
            holder.tv_name.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            holder.tv_name.setTextSize(TypedValue.COMPLEX_UNIT_PX, MaxTextSize);
        }else {
            holder.tv_name.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            holder.tv_name.setTextSize(TypedValue.COMPLEX_UNIT_PX, MinTextSize);
        }
        return view;
    }

    private class ViewHolder{
        TextView tv_name;
        ImageView iv_is_menses;               //经期
        ImageView iv_is_menses_prediction;    //预料经期
        ImageView iv_is_test_range;           //检测范围
        ImageView iv_is_test_day;             //检测日
    }
}
