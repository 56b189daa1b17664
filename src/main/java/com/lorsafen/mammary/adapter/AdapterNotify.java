/*
 * Renders notification rows. Each Common item gets its creation time formatted for Chinese or
 * English, its title and content, an unread marker and a type icon, and taps on llNotifyRoot go to
 * the adapter's child-click listener.
 */
package com.lorsafen.mammary.adapter;

import android.content.Context;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lorsafen.mammary.R;
import com.lorsafen.mammary.bean.Common;
import com.lorsafen.mammary.utils.Constant;
import com.lorsafen.mammary.utils.DateUtils;

import java.util.List;

public class AdapterNotify extends BaseQuickAdapter<Common, BaseViewHolder> {
    private Context mContext;

    public AdapterNotify(Context context, int layoutId, List<Common> data){
        super(layoutId, data);
        mContext = context;
    }

    @Override
    protected void convert(final BaseViewHolder helper, Common item) {
        long time = DateUtils.getDate(item.create_time).getTime();
        //create_time   UTC+8:00时区
        long timeUtc = time;
        if (Constant.isSCLang()) {
            // The offset is fixed at 8 × 3600 × 1000 = 28,800,000 ms, matching the UTC+8 note
            // above, rather than the device's own zone.
            helper.setText(R.id.tvTime, DateUtils.getYMD_CN(timeUtc, 8 * 3600 * 1000));
        } else {
            helper.setText(R.id.tvTime, DateUtils.getYMD_EN(timeUtc, 8 * 3600 * 1000));
        }
        helper.setText(R.id.tvTitle, item.title);
        helper.setText(R.id.tvContent, item.content);
        // A status of "0" marks the item unread, which shows the dot and turns the row pink. Any
        // other status hides the dot as INVISIBLE (keeping its space) and uses white.
        boolean isShow = item.status.equals("0");
        helper.setVisible(R.id.ivIsUnread, isShow);
        helper.setBackgroundColor(R.id.llNotifyRoot, mContext.getColor(isShow ? R.color.pink0 : R.color.white1));
        helper.setImageResource(R.id.ivType, getNotifyTypeImg(item.class_id));
        helper.addOnClickListener(R.id.llNotifyRoot);
    }

    /**
     * 通知类型对应的图标
     */
    private int getNotifyTypeImg(int class_id) {
        // Only class_id 2, 3 and 4 get their own icons; every other value falls through to the
        // remind icon.
        switch (class_id) {
            case 2:
                return R.drawable.notificationpage_changetime_icon;
            case 3:
                return R.drawable.notificationpage_confirm_icon;
            case 4:
                return R.drawable.notificationpage_info_icon;
        }
        return R.drawable.notificationpage_remind_icon;
    }

}
