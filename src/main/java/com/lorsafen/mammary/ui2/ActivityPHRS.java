/*
 * Shows a month calendar grid where the user marks period days, rates pain and flow, and ticks
 * recent breast and general health checkboxes for a chosen day, sending each change to the server
 * with token-signed requests. rebuildMonth fills dayMap with the shown month plus padding days,
 * and nextMonthDayMap with the month after it. getUserMenses then fetches marks, which
 * refreshUserMenses applies before selectMensesDay updates the controls and loads that day's
 * health record. Edits change the shared MensesDay objects and resend the whole month through
 * updateUserMenses, within the window from editStartDay to editEndDay (today).
 */
package com.lorsafen.mammary.ui2;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lorsafen.mammary.R;
import com.lorsafen.mammary.adapter.AdapterMensesDay;
import com.lorsafen.mammary.bean.DataStr;
import com.lorsafen.mammary.bean.HealthyDay;
import com.lorsafen.mammary.bean.MensesDay;
import com.lorsafen.mammary.bean.MensesMonth;
import com.lorsafen.mammary.http.BaseBean;
import com.lorsafen.mammary.http.RxSubscriber;
import com.lorsafen.mammary.http.RxTransformer;
import com.lorsafen.mammary.utils.Constant;
import com.lorsafen.mammary.utils.DateUtils;
import com.lorsafen.mammary.utils.MD5Utils;
import com.lorsafen.mammary.utils.StringUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.CheckedChange;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.TreeMap;

/**
 * AndroidAnnotations injects the layout and the annotated views; onAfterViews runs after
 * injection, so nothing here touches a view before it.
 */
@EActivity(R.layout.activity_phrs)
public class ActivityPHRS extends BaseActivity {

    @ViewById
    Toolbar toolbar;
    @ViewById
    TextView tvTitle;

    @ViewById
    TextView tv_month;
    @ViewById
    Switch sw_period_modify;
    @ViewById
    TextView tv_period_start;
    @ViewById
    RelativeLayout rl_period_pain;
    @ViewById
    RelativeLayout rl_period_flow;
    @ViewById
    RatingBar rb_period_pain;
    @ViewById
    RatingBar rb_period_flow;
    @ViewById
    TextView tv_period_pain_desc;
    @ViewById
    TextView tv_period_flow_desc;
    @ViewById
    RelativeLayout rl_period_modify;
    @ViewById
    GridView gv_menses_calendar;
    @ViewById
    LinearLayout ll_future_hint;
    @ViewById
    LinearLayout ll_action;
    @ViewById
    CheckBox cbx_recent_mammary_1;
    @ViewById
    CheckBox cbx_recent_mammary_2;
    @ViewById
    CheckBox cbx_recent_mammary_3;
    @ViewById
    CheckBox cbx_recent_mammary_4;
    @ViewById
    CheckBox cbx_recent_mammary_5;
    @ViewById
    CheckBox cbx_recent_mammary_6;
    @ViewById
    CheckBox cbx_recent_mammary_7;
    @ViewById
    CheckBox cbx_recent_mammary_8;
    @ViewById
    CheckBox cbx_recent_mammary_9;
    @ViewById
    CheckBox cbx_recent_health_1;
    @ViewById
    CheckBox cbx_recent_health_2;
    @ViewById
    CheckBox cbx_recent_health_3;
    @ViewById
    CheckBox cbx_recent_health_4;

    /**
     * Today's date, fixed in initObject and passed to the adapter with every load.
     */
    int nowDay;
    int nowMonth;
    int nowYear;
    /**
     * The month on screen and the chosen day; selectedMonth is 1-based (January is 1), as
     * rebuildMonth and the month buttons expect.
     */
    int selectedYear;
    int selectedMonth;
    int selectedDay;
    /**
     * Number of days the switch marks at once; 5 unless the user profile holds a positive value.
     */
    int mensesDuration = 5;
    /**
     * Day count of the shown month, set by rebuildMonth; buildDayKeys uses it to roll days past
     * month end into the next month.
     */
    int dayCount;
    boolean isMenopause = false;
    AdapterMensesDay mAdapter;
    /**
     * Grid cells keyed by day key: padding days of the previous month, all days of the shown month
     * and padding days of the next. Being a TreeMap, its values come out in key order, which is
     * the order handed to the adapter.
     */
    TreeMap<String, MensesDay> dayMap = new TreeMap<>();
    /**
     * Every day of the month after the shown one, so a batch mark that runs past month end can be
     * applied and sent for that month too.
     */
    TreeMap<String, MensesDay> nextMonthDayMap = new TreeMap<>();
    /**
     * The day the controls act on; rebuildMonth replaces it with the new map's item for
     * selectedDay.
     */
    MensesDay selectedItem;
    /**
     * Health record of the selected day; the checkbox handlers write into it and send it whole.
     */
    HealthyDay selectedHealthyDay = new HealthyDay();
    /**
     * Six labels filled in initObject; the truncated rating indexes the list, so ratings 0 to 5
     * map to desc0 to desc5.
     */
    ArrayList<String> painDesc = new ArrayList<>();//痛经程度
    ArrayList<String> flowDesc = new ArrayList<>();//经量程度
    /**
     * Bounds of the editable window, compared as key strings. editEndDay is today's key and does
     * not move. editStartDay is empty until refreshUserMenses sets it to the day after the latest
     * test day; empty means no lower bound.
     */
    String editEndDay = "";
    String editStartDay = "";

    @AfterViews
    void onAfterViews() {
        initToolbar(toolbar);
        initObject();
        initView();

    }

    private void initObject() {
        // A zero or negative profile value keeps the default of 5.
        if (mApp.getUserInfo().getMenses_duration() > 0) {
            mensesDuration = mApp.getUserInfo().getMenses_duration();
        }
        // is_menopause of 1 hides the period rows and makes long presses do nothing.
        isMenopause = mApp.getUserInfo().is_menopause == 1;

        Date date = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        selectedYear = calendar.get(Calendar.YEAR);
        // Calendar months are 0-based, so adding 1 gives the 1-based month the rest of the class
        // uses.
        selectedMonth = calendar.get(Calendar.MONTH) + 1;
        selectedDay = calendar.get(Calendar.DAY_OF_MONTH);
        nowYear = selectedYear;
        nowMonth = selectedMonth;
        nowDay = selectedDay;
        // Today's key is the latest day that may be edited; buildDayKeys and isEditable compare
        // against it.
        editEndDay = MensesDay.getKey(nowYear, nowMonth, nowDay);

        // The order of these adds matters: list index 0 to 5 must match the rating value.
        painDesc.add(getString(R.string.period_pain_desc0));
        painDesc.add(getString(R.string.period_pain_desc1));
        painDesc.add(getString(R.string.period_pain_desc2));
        painDesc.add(getString(R.string.period_pain_desc3));
        painDesc.add(getString(R.string.period_pain_desc4));
        painDesc.add(getString(R.string.period_pain_desc5));
        flowDesc.add(getString(R.string.period_flow_desc0));
        flowDesc.add(getString(R.string.period_flow_desc1));
        flowDesc.add(getString(R.string.period_flow_desc2));
        flowDesc.add(getString(R.string.period_flow_desc3));
        flowDesc.add(getString(R.string.period_flow_desc4));
        flowDesc.add(getString(R.string.period_flow_desc5));

    }

    private void initView() {
        rebuildMonth(selectedYear, selectedMonth);

        // With menopause, the modify switch and both rating rows are hidden.
        int showPeriod = View.VISIBLE;
        if (isMenopause) {
            showPeriod = View.GONE;
        }
        rl_period_modify.setVisibility(showPeriod);
        rl_period_pain.setVisibility(showPeriod);
        rl_period_flow.setVisibility(showPeriod);
        rb_period_pain.setRating(0f);
        rb_period_flow.setRating(0f);

        mAdapter = new AdapterMensesDay(context);
        gv_menses_calendar.setAdapter(mAdapter);
        gv_menses_calendar.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Grid positions map straight onto adapter items, which are loaded from dayMap
                // values in key order.
                MensesDay item = (MensesDay) mAdapter.getItem(position);

                //点击选中
                selectedItem = item;
                // A tap on a padding day from another month switches the calendar to that month
                // inside selectMensesDay.
                selectMensesDay(selectedItem);

            }
        });
        gv_menses_calendar.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The pressed cell becomes the selection even when the press is then rejected.
                selectedItem = (MensesDay) mAdapter.getItem(position);
                if (isMenopause) {
                    return true;
                }

                // Outside the window, a toast shows both bounds; while editStartDay is empty, its
                // slot in the message is blank.
                if (!isEditable(selectedItem)) {
                    showToast(String.format(getString(R.string.phrs_hint_editable_period), editStartDay, editEndDay));
                    return true;
                }

                // Only days of the shown month can be toggled; a long press on a padding cell is
                // consumed without change.
                if (selectedItem.isCurrMonth(selectedMonth)) {
                    if (selectedItem.isMenses) {
                        // Unmarking also zeroes pain and flow; getUpdateDates sends only marked
                        // days, so this day drops out of the next upload.
                        selectedItem.isMenses = false;
                        selectedItem.paint = 0;
                        selectedItem.flow = 0;
                    } else {
                        selectedItem.isMenses = true;
                    }
                    // The whole month's marked days are resent, not just this one.
                    updateUserMenses(selectedYear, selectedMonth, dayMap);
                }
                return true;
            }
        });
        rb_period_pain.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // With no day selected there is nothing to store the rating on.
                if (selectedItem == null) {
                    return;
                }
                if (selectedItem.isCurrMonth(selectedMonth)) {
                    // The float rating is truncated (for example 2.5 becomes 2), and that value
                    // also picks the label from painDesc.
                    selectedItem.paint = (int) rating;
                    updateUserMenses(selectedYear, selectedMonth, dayMap);
                    if (painDesc.size() >= selectedItem.paint) {
                        tv_period_pain_desc.setText(painDesc.get(selectedItem.paint));
                    }
                }
            }
        });
        rb_period_flow.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                if (selectedItem == null) {
                    return;
                }
                if (selectedItem.isCurrMonth(selectedMonth)) {
                    // Truncated the same way as pain; the value picks its label from flowDesc.
                    selectedItem.flow = (int) rating;
                    updateUserMenses(selectedYear, selectedMonth, dayMap);

                    if (flowDesc.size() >= selectedItem.flow) {
                        tv_period_flow_desc.setText(flowDesc.get(selectedItem.flow));
                    }
                }
            }
        });

    }

    /**
     * Keys are compared as strings. A key after today is never editable, and a key before
     * editStartDay is not editable once that bound is set. Example: if the latest test day is the
     * 10th, editStartDay is the 11th, so the 11th through today pass and the 10th fails.
     */
    private boolean isEditable(MensesDay item) {
        String dayKey = item.getKey();
        if (dayKey.compareTo(editEndDay) > 0) {
            return false;
        }
        if (!TextUtils.isEmpty(editStartDay) && dayKey.compareTo(editStartDay) < 0) {
            return false;
        }

        return true;
    }

    /**
     * Syncs every control to the tapped day. For a day of the shown month, it sets the ratings,
     * switch, labels and enablement, clears the checkboxes, and then either shows the future hint
     * or fetches the day's health record. For a padding day, it moves the calendar to that day's
     * month; the controls are then set when that month's data arrives.
     */
    private void selectMensesDay(MensesDay item) {
        selectedDay = item.date;

        if (item.isCurrMonth(selectedMonth)) {
            mAdapter.setSelectedDay(selectedDay);

            rb_period_pain.setRating(item.paint);
            rb_period_flow.setRating(item.flow);
            if (item.isMenses) {
                sw_period_modify.setChecked(true);
                // If the previous day is also a period day, the label offers ending the period;
                // otherwise it offers starting one.
                MensesDay prevItem = dayMap.get(item.getPrevKey());
                if (prevItem != null && prevItem.isMenses) {
                    tv_period_start.setText(R.string.menses_form_modify_end);
                } else {
                    tv_period_start.setText(R.string.menses_form_modify_start);
                }
                rl_period_pain.setVisibility(View.VISIBLE);
                rl_period_flow.setVisibility(View.VISIBLE);
            } else {
                sw_period_modify.setChecked(false);
                tv_period_start.setText(R.string.menses_form_modify_start);
                rl_period_pain.setVisibility(View.GONE);
                rl_period_flow.setVisibility(View.GONE);
            }
            boolean canEdit = isEditable(item);
            rb_period_pain.setEnabled(canEdit);
            rb_period_flow.setEnabled(canEdit);
            sw_period_modify.setEnabled(canEdit);
            // The boxes are cleared before the fetch so the previous day's ticks do not linger
            // while the request runs. These setChecked calls send nothing, because the checkbox
            // handlers ignore changes that are not presses.
            clearRecentMammary();
            clearRecentHealth();

            // Days after today get no health fetch and show the future hint instead of the
            // actions.
            if (item.getKey().compareTo(editEndDay) > 0) {
                ll_action.setVisibility(View.GONE);
                ll_future_hint.setVisibility(View.VISIBLE);
            } else {
                ll_action.setVisibility(View.VISIBLE);
                ll_future_hint.setVisibility(View.GONE);
                getUserHealthy(item.getFullDate());
            }

        } else {
            rb_period_pain.setRating(0);
            rb_period_flow.setRating(0);

            sw_period_modify.setChecked(false);

            // selectedDay was already set to the tapped date, so rebuildMonth selects that same
            // date in the new month, clamped to its length.
            selectedMonth = item.month;
            selectedYear = item.year;
            rebuildMonth(selectedYear, selectedMonth);
        }
    }

    /**
     * Fetches the health record for one day, keyed by the item's getFullDate text; both success
     * and failure end in refreshUserHealthyDay.
     */
    void getUserHealthy(String date) {
        JsonObject jsonObj = new JsonObject();
        jsonObj.addProperty("date", date);
        long timestamp = StringUtils.getHttpTimeMillis();
        // The signature covers the access token, the timestamp and the exact JSON text of jsonObj,
        // so any property must be added to jsonObj before this line.
        String sign = MD5Utils.getSign(mApp.getTokenObject().getAccess_token(), timestamp, jsonObj.toString());
        subscription = mApp.getHttpBuilder().getService().getUserHealthyDay(jsonObj,
                timestamp, "/api/user/getUserHealthyDay", "100001", mApp.getTokenObject().getAccess_token(),
                "1.0",
                Constant.Lang, sign)
                .compose(new RxTransformer<HealthyDay>())
                .subscribe(new RxSubscriber<HealthyDay>() {
                    @Override
                    public void next(HealthyDay info) {
                        refreshUserHealthyDay(info);
                    }

                    @Override
                    public void error(Throwable e) {
                        showNetError(e);
                        // On failure, the checkboxes are still reset through the null path.
                        refreshUserHealthyDay(null);
                    }
                });

    }

    /**
     * A null input starts an empty record dated with the selected day, so later ticks still carry
     * a date. String.valueOf turns a null field into the text null, which splits into one part and
     * so clears the boxes through the length check in the load methods.
     */
    void refreshUserHealthyDay(HealthyDay hd) {
        try {
            String breast_recent = "";
            String healthy_else = "";
            if (hd == null) {
                selectedHealthyDay = new HealthyDay();
                selectedHealthyDay.date = selectedItem.getFullDate();
            } else {
                selectedHealthyDay = hd;
                breast_recent = String.valueOf(hd.breast_recent);
                healthy_else = String.valueOf(hd.healthy_else);
            }
            loadRecentMammary(breast_recent);
            loadRecentHealth(healthy_else);

        } catch (Exception e) {
            e.printStackTrace();
            loadRecentMammary("");
            loadRecentHealth("");
        }
    }

    /**
     * Turning the switch on marks mensesDuration days from the selected day; turning it off
     * unmarks the same span.
     */
    @CheckedChange(R.id.sw_period_modify)
    void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // setChecked calls from selectMensesDay and refreshUserMenses also fire this listener, so
        // only a real press may start a batch change.
        if (!buttonView.isPressed()) {
            Log.e("sw_period_modify", "onCheckedChanged isPressed:" + false);
            return;
        }
        if (selectedItem == null) {
            return;
        }

        if (selectedItem.isCurrMonth(selectedMonth)) {
            if (isChecked) {
                batchModifyMenses(true, selectedItem, (int) mensesDuration, dayCount);
            } else {
                batchModifyMenses(false, selectedItem, (int) mensesDuration, dayCount);
            }
        }
    }

    /**
     * Applies one mark value to the span from buildDayKeys in both maps. A key can be in both maps
     * when a trailing padding cell of the shown month is also a day of the next month, so both
     * objects are set. The next month is uploaded only if one of its days was touched.
     */
    private void batchModifyMenses(boolean isMenses, MensesDay item, int mensesDuration, int dayCount) {
        boolean isModifyNextMonth = false;
        // rebuildNextMonth fills this map before any edit; only the year and month of its first
        // entry are used.
        MensesDay nextMonthItem = nextMonthDayMap.firstEntry().getValue();
        ArrayList<String> days = buildDayKeys(nextMonthItem, item.date, mensesDuration, dayCount);
        for (String key : days) {
            if (dayMap.containsKey(key)) {
                dayMap.get(key).isMenses = isMenses;
            }
            if (nextMonthDayMap.containsKey(key)) {
                nextMonthDayMap.get(key).isMenses = isMenses;
                isModifyNextMonth = true;
            }
        }
        updateUserMenses(selectedYear, selectedMonth, dayMap);
        if (isModifyNextMonth) {
            updateUserMenses(nextMonthItem.year, nextMonthItem.month, nextMonthDayMap);
        }

    }

    /**
     * Builds the keys of mensesDuration consecutive days starting at date, rolling days beyond
     * dayCount into nextMonthItem's month. Example: date 28, duration 5 and a 30-day month give
     * days 28, 29 and 30 of the shown month, then 1 and 2 of the next (31-30 and 32-30). Keys
     * after today are dropped, so the list can be shorter than the duration.
     */
    private ArrayList<String> buildDayKeys(MensesDay nextMonthItem, int date, int mensesDuration, int dayCount) {
        ArrayList<String> days = new ArrayList<>();
        String key;
        for (int i = 0; i < mensesDuration; ++i) {
            int day = date + i;
            if (day <= dayCount) {
                key = MensesDay.getKey(selectedYear, selectedMonth, day);
            } else {
                key = MensesDay.getKey(nextMonthItem.year, nextMonthItem.month, day - dayCount);
            }

            if (key.compareTo(editEndDay) > 0) {//不允许记录今天以后
                continue;
            }
            days.add(key);
        }
        return days;
    }

    /**
     * Collects marked days that MensesDay.isCurrMonth accepts for month, in key order; marked
     * padding cells rejected by that check are not sent.
     */
    private ArrayList<MensesDay> getUpdateDates(final int month, TreeMap<String, MensesDay> dayMap) {
        ArrayList<MensesDay> updateDates = new ArrayList<>();
        Collection<MensesDay> list = dayMap.values();
        for (MensesDay md : list) {
            if (md.isCurrMonth(month) && md.isMenses) {
                updateDates.add(md);
            }
        }
        return updateDates;
    }

    /**
     * Handles every period edit. dayMap may be the shown month's map or nextMonthDayMap; year and
     * month name the month it holds.
     */
    private void updateUserMenses(int year, int month, TreeMap<String, MensesDay> dayMap) {
        // Each update runs on a new thread. year, month and the marked days are captured at call time, so a
        // later month switch does not change what is sent.
        final ArrayList<MensesDay> list = getUpdateDates(month, dayMap);
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                JsonObject jsonObj = new JsonObject();
                jsonObj.addProperty("year", year);
                jsonObj.addProperty("month", month);
                // Gson serializes the list to JSON text, which is nested as a string value rather
                // than as an array.
                jsonObj.addProperty("menses", new Gson().toJson(list));

                long timestamp = StringUtils.getHttpTimeMillis();
                String sign = MD5Utils.getSign(mApp.getTokenObject().getAccess_token(), timestamp, jsonObj.toString());
                subscription = mApp.getHttpBuilder().getService().updateUserMenses(jsonObj,
                        timestamp, "/api/user/updateUserMenses", "100001", mApp.getTokenObject().getAccess_token(),
                        "1.0",
                        Constant.Lang, sign)
                        .compose(new RxTransformer<MensesMonth>())
                        .subscribe(new RxSubscriber<MensesMonth>() {
                            @Override
                            public void next(MensesMonth info) {
                                // A reply for a month that is no longer shown is dropped so it
                                // cannot repaint the wrong grid.
                                if (year == selectedYear && month == selectedMonth) {
                                    refreshUserMenses(info);
                                }
                            }

                            @Override
                            public void error(Throwable e) {
                                showNetError(e);
                                // On failure, the controls are repainted from the local
                                // selectedItem, and dayMap is left as edited.
                                refreshUserMenses(null);
                            }
                        });

            }
        };
        Thread mThread = new Thread(runnable);
        mThread.start();
    }

    /**
     * Shows the message in both outcomes, then redraws the grid.
     */
    void showResult(DataStr res) {
        if (res.isSuccess()) {
            showToast(res.getMessage());
        } else {
            showToast(res.getMessage());
        }
        mAdapter.notifyDataSetChanged();
    }

    private void getUserMenses() {
        // year and month are captured before the request, so a reply that arrives after the user
        // changes month is ignored.
        final int year = selectedYear;
        final int month = selectedMonth;
        JsonObject jsonObj = new JsonObject();
        jsonObj.addProperty("year", selectedYear);
        jsonObj.addProperty("month", selectedMonth);

        long timestamp = StringUtils.getHttpTimeMillis();
        String sign = MD5Utils.getSign(mApp.getTokenObject().getAccess_token(), timestamp, jsonObj.toString());
        subscription = mApp.getHttpBuilder().getService().getUserMenses(jsonObj,
                timestamp, "/api/user/getUserMenses", "100001", mApp.getTokenObject().getAccess_token(),
                "1.0",
                Constant.Lang, sign)
                .compose(new RxTransformer<MensesMonth>())
                .subscribe(new RxSubscriber<MensesMonth>() {
                    @Override
                    public void next(MensesMonth info) {
                        if (year == selectedYear && month == selectedMonth) {
                            refreshUserMenses(info);
                        }
                    }

                    @Override
                    public void error(Throwable e) {
                        showNetError(e);
                        // On failure, the grid keeps the freshly built days from rebuildMonth.
                        refreshUserMenses(null);
                    }
                });
    }

    @Click
    void iv_month_prev() {
        // Example: stepping back from January (1) gives December (12) of the previous year.
        selectedMonth--;
        if (selectedMonth < 1) {
            selectedMonth = 12;
            selectedYear--;
        }
        rebuildMonth(selectedYear, selectedMonth);
    }

    @Click
    void iv_month_next() {
        // Example: stepping forward from December (12) gives January (1) of the next year.
        selectedMonth++;
        if (selectedMonth > 12) {
            selectedMonth = 1;
            selectedYear++;
        }

        rebuildMonth(selectedYear, selectedMonth);
    }

    /**
     * 勾选近期乳房状况
     */
    @CheckedChange({R.id.cbx_recent_mammary_1, R.id.cbx_recent_mammary_2, R.id.cbx_recent_mammary_3,
            R.id.cbx_recent_mammary_4, R.id.cbx_recent_mammary_5, R.id.cbx_recent_mammary_6,
            R.id.cbx_recent_mammary_7, R.id.cbx_recent_mammary_8, R.id.cbx_recent_mammary_9})
    void checkedChangeOnRecentMammary(CompoundButton buttonView, boolean isChecked) {
        // Programmatic setChecked calls from the clear and load methods also fire here; only
        // presses are saved.
        if (!buttonView.isPressed()) {
            return;
        }
        try {
            // Each box's tag holds its 1-based position (for example, tag 3 sets index 2); a
            // missing or non-numeric tag is caught and nothing is sent.
            int key = Integer.valueOf(buttonView.getTag().toString()) - 1;
            mRecentMammary.set(key, isChecked);
            updateRecentMammary();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Encodes all nine flags as 1 or 0, each followed by a comma. For example, boxes 1 and 3
     * ticked give 1,0,1,0,0,0,0,0,0, with a trailing comma. The whole record, including the health
     * field and the date, is then sent.
     */
    private void updateRecentMammary() {
        String val = "";
        for (Boolean s : mRecentMammary) {
            val += s ? "1" : "0";
            val += ",";
        }
        selectedHealthyDay.breast_recent = val;
        updateUserHealthy(selectedHealthyDay);
    }

    /**
     * Resets all nine flags and mirrors them to the boxes; the box listeners skip these changes
     * because they are not presses.
     */
    private void clearRecentMammary() {
        mRecentMammary.set(0, false);
        mRecentMammary.set(1, false);
        mRecentMammary.set(2, false);
        mRecentMammary.set(3, false);
        mRecentMammary.set(4, false);
        mRecentMammary.set(5, false);
        mRecentMammary.set(6, false);
        mRecentMammary.set(7, false);
        mRecentMammary.set(8, false);
        setRecentMammaryBox();
    }

    /**
     * Box n shows list index n-1.
     */
    private void setRecentMammaryBox() {
        cbx_recent_mammary_1.setChecked(mRecentMammary.get(0));
        cbx_recent_mammary_2.setChecked(mRecentMammary.get(1));
        cbx_recent_mammary_3.setChecked(mRecentMammary.get(2));
        cbx_recent_mammary_4.setChecked(mRecentMammary.get(3));
        cbx_recent_mammary_5.setChecked(mRecentMammary.get(4));
        cbx_recent_mammary_6.setChecked(mRecentMammary.get(5));
        cbx_recent_mammary_7.setChecked(mRecentMammary.get(6));
        cbx_recent_mammary_8.setChecked(mRecentMammary.get(7));
        cbx_recent_mammary_9.setChecked(mRecentMammary.get(8));
    }

    @CheckedChange({R.id.cbx_recent_health_1, R.id.cbx_recent_health_2, R.id.cbx_recent_health_3,
            R.id.cbx_recent_health_4})
    void checkedChangeOnRecentHealth(CompoundButton buttonView, boolean isChecked) {
        if (!buttonView.isPressed()) {
            return;
        }
        try {
            // Same tag scheme as the breast boxes, over four entries.
            int key = Integer.valueOf(buttonView.getTag().toString()) - 1;
            mRecentHealth.set(key, isChecked);
            updateRecentHealth();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same encoding as updateRecentMammary over four flags (for example 0,1,0,0, for box 2 alone).
     */
    private void updateRecentHealth() {
        String val = "";
        for (Boolean s : mRecentHealth) {
            val += s ? "1" : "0";
            val += ",";
        }
        selectedHealthyDay.healthy_else = val;
        updateUserHealthy(selectedHealthyDay);
    }

    private void clearRecentHealth() {
        mRecentHealth.set(0, false);
        mRecentHealth.set(1, false);
        mRecentHealth.set(2, false);
        mRecentHealth.set(3, false);
        setRecentHealthBox();
    }

    private void setRecentHealthBox() {
        cbx_recent_health_1.setChecked(mRecentHealth.get(0));
        cbx_recent_health_2.setChecked(mRecentHealth.get(1));
        cbx_recent_health_3.setChecked(mRecentHealth.get(2));
        cbx_recent_health_4.setChecked(mRecentHealth.get(3));
    }

    /**
     * String.split drops trailing empty strings, so stored text such as 0,1,0,0, splits into
     * exactly four parts and passes the length check. Any other count, including the single part
     * from an empty string, clears the boxes.
     */
    private void loadRecentHealth(String data) {
        String[] array = data.split(",");
        if (array.length != mRecentHealth.size()) {
            clearRecentHealth();
            return;
        }
        // Only the exact text 1 counts as ticked; anything else reads as unticked.
        mRecentHealth.set(0, array[0].equals("1") ? true : false);
        mRecentHealth.set(1, array[1].equals("1") ? true : false);
        mRecentHealth.set(2, array[2].equals("1") ? true : false);
        mRecentHealth.set(3, array[3].equals("1") ? true : false);
        setRecentHealthBox();
    }

    /**
     * Same parsing as loadRecentHealth, but it expects nine parts.
     */
    private void loadRecentMammary(String data) {
        String[] array = data.split(",");
        if (array.length != mRecentMammary.size()) {
            clearRecentMammary();
            return;
        }
        mRecentMammary.set(0, array[0].equals("1") ? true : false);
        mRecentMammary.set(1, array[1].equals("1") ? true : false);
        mRecentMammary.set(2, array[2].equals("1") ? true : false);
        mRecentMammary.set(3, array[3].equals("1") ? true : false);
        mRecentMammary.set(4, array[4].equals("1") ? true : false);
        mRecentMammary.set(5, array[5].equals("1") ? true : false);
        mRecentMammary.set(6, array[6].equals("1") ? true : false);
        mRecentMammary.set(7, array[7].equals("1") ? true : false);
        mRecentMammary.set(8, array[8].equals("1") ? true : false);
        setRecentMammaryBox();
    }

    /**
     * Sends both encoded strings and the date; a failure reported by the server is shown as a
     * toast, and nothing local is rolled back.
     */
    void updateUserHealthy(HealthyDay hd) {
        JsonObject jsonObj = new JsonObject();
        jsonObj.addProperty("breast_recent", hd.breast_recent);
        jsonObj.addProperty("healthy_else", hd.healthy_else);
        jsonObj.addProperty("date", hd.date);

        long timestamp = StringUtils.getHttpTimeMillis();
        String sign = MD5Utils.getSign(mApp.getTokenObject().getAccess_token(), timestamp, jsonObj.toString());
        subscription = mApp.getHttpBuilder().getService().updateUserHealthy(jsonObj,
                timestamp, "/api/user/updateUserHealthy", "100001", mApp.getTokenObject().getAccess_token(), "1.0",
                Constant.Lang, sign)
                .subscribe(new RxSubscriber<BaseBean<HealthyDay>>() {
                    @Override
                    public void next(BaseBean<HealthyDay> info) {
                        if (!info.isSuccess()) {
                            showToast(info.getMessage());
                        }
                    }

                    @Override
                    public void error(Throwable e) {
                        showNetError(e);
                    }
                });
    }

    /**
     * Rebuilds the grid for a month, then requests its data; refreshUserMenses writes into the
     * MensesDay objects created here.
     */
    void rebuildMonth(int year, int month) {
        dayMap.clear();
        // The next-month map is rebuilt alongside, so batch marks past month end find their days.
        rebuildNextMonth(year, month);

        String monthCn = formatYearMonth(year, month);
        tv_month.setText(monthCn);
        // First day of the month, parsed from the year-month text.
        Date today = DateUtils.getDate(year + "-" + month, "yyyy-MM");

        //显示上个月
        int weekFirst = DateUtils.getDaysOfWeek(today);
        // A week-day value above 6 gives no leading days; otherwise, that many days before the 1st
        // fill the first row.
        int prevCount = weekFirst > 6 ? 0 : weekFirst;
        dayMap.putAll(MensesDay.buildPrevDays(today, prevCount));

        // 显示当前月
        dayCount = DateUtils.getDaysOfMonth(today);
        // Clamps the carried day: for example, day 31 moving to a 30-day month becomes 30.
        if (selectedDay > dayCount) {
            selectedDay = dayCount;
        }
        Date monthLastDay = DateUtils.getDate(year + "-" + month + "-" + dayCount, "yyyy-MM-dd");
        int weekLast = DateUtils.getDaysOfWeek(monthLastDay);
        MensesDay item;
        for (int i = 0; i < dayCount; ++i) {
            item = new MensesDay(year, month, i + 1);
            dayMap.put(item.getKey(), item);
            // The item for selectedDay becomes selectedItem, replacing the object from the
            // previous map.
            if (item.isCurrMonth(month) && selectedDay == (i + 1)) {
                selectedItem = item;
            }
        }

        // Example: a last-day value of 4 leaves 2 trailing cells; a negative difference falls back
        // to 6.
        int nextCount = 6 - weekLast >= 0 ? 6 - weekLast : 6;
        //添加下个月前几天
        dayMap.putAll(MensesDay.buildNextDays(monthLastDay, nextCount));

        // The adapter receives selectedMonth and selectedDay from the fields, which match year and
        // month for every call made in this class.
        mAdapter.loadData(dayMap.values(), selectedMonth, selectedDay, nowYear, nowMonth, nowDay);
        mAdapter.notifyDataSetChanged();
        getUserMenses();
    }

    /**
     * 构造下一个月的集合
     */
    void rebuildNextMonth(int year, int month) {
        // Holds every day of the month after year and month, rolling December into January of the
        // next year.
        nextMonthDayMap.clear();

        int nextMonth = month + 1;
        int nextYear = year;
        if (nextMonth > 12) {
            nextMonth = 1;
            nextYear++;
        }
        Date nextMonthDay = DateUtils.getDate(nextYear + "-" + nextMonth, "yyyy-MM");
        int nextDayCount = DateUtils.getDaysOfMonth(nextMonthDay);
        MensesDay item;
        for (int i = 0; i < nextDayCount; ++i) {
            item = new MensesDay(nextYear, nextMonth, i + 1);
            nextMonthDayMap.put(item.getKey(), item);
        }
    }

    /**
     * Applies a server month reply to the grid. editStartDay is reset first and set again only
     * from test days in the reply, so a null reply leaves the window bounded by today alone. Flags
     * are cleared on dayMap only, so nextMonthDayMap keeps earlier marks and only gains new ones.
     */
    void refreshUserMenses(MensesMonth info) {
        editStartDay = "";
        if (info != null) {
            clearCalendarState(dayMap.values());
            updateDayMapByMensesList(info.menses);
            // The neighbouring-month lists mark only those of their days that appear as padding
            // cells.
            updateDayMapByMensesList(info.menses_prve);
            updateDayMapByMensesList(info.menses_next);
            updateNextMonthDayMap(info.menses_next);

            //经期预测时间
            ArrayList<String> arrayPrediction = info.getMensesPrediction(info.recommend.current);
            updateDayMapByPredictions(arrayPrediction);
            arrayPrediction = info.getMensesPrediction(info.recommend.next_one);
            updateDayMapByPredictions(arrayPrediction);
            arrayPrediction = info.getMensesPrediction(info.recommend.next_two);
            updateDayMapByPredictions(arrayPrediction);
            arrayPrediction = info.getMensesPrediction(info.recommend.next_three);
            updateDayMapByPredictions(arrayPrediction);

            //检测器检测时间
            ArrayList<String> arrayTestRange = info.getTestRangeKeys(info.recommend.current);
            updateDayMapByTestRange(arrayTestRange);
            arrayTestRange = info.getTestRangeKeys(info.recommend.next_one);
            updateDayMapByTestRange(arrayTestRange);
            arrayTestRange = info.getTestRangeKeys(info.recommend.next_two);
            updateDayMapByTestRange(arrayTestRange);
            arrayTestRange = info.getTestRangeKeys(info.recommend.next_three);
            updateDayMapByTestRange(arrayTestRange);
            // Test days in the grid are flagged, and the latest key among all test days, in the
            // grid or not, is kept.
            ArrayList<String> testDays = info.getTestDayKeys();
            for (String key : testDays) {
                if (dayMap.containsKey(key)) {
                    MensesDay item = dayMap.get(key);
                    item.isTestDay = true;
                }
                // Starting from the empty string, any key compares greater, so the first key is
                // taken and later larger keys replace it.
                if (key.compareTo(editStartDay) > 0) {
                    editStartDay = key;
                }
            }
            if (!TextUtils.isEmpty(editStartDay)) {
                // Example: if the latest test day is the 10th, the 11th becomes the first editable
                // day.
                editStartDay = DateUtils.getFormatDate(DateUtils.offsetDays(DateUtils.getDate(editStartDay, "yyyy-MM-dd"), 1));
            }

        }
        // The controls are set from selectedItem whether or not a reply arrived.
        rb_period_pain.setRating(selectedItem.paint);
        rb_period_flow.setRating(selectedItem.flow);
        sw_period_modify.setChecked(selectedItem.isMenses);

        boolean canEdit = isEditable(selectedItem);
        rb_period_pain.setEnabled(canEdit);
        rb_period_flow.setEnabled(canEdit);
        sw_period_modify.setEnabled(canEdit);

        mAdapter.loadData(dayMap.values(), selectedMonth, selectedDay, nowYear, nowMonth, nowDay);
        mAdapter.notifyDataSetChanged();
        // Ends by reselecting the day, which refreshes the labels and fetches its health record.
        selectMensesDay(selectedItem);
    }

    /**
     * Copies next-month period days, with their pain and flow, into nextMonthDayMap, so a later
     * batch upload for that month includes them.
     */
    private void updateNextMonthDayMap(List<MensesDay> list) {
        if (list != null && !list.isEmpty()) {
            for (MensesDay item : list) {
                if (nextMonthDayMap.containsKey(item.getKey())) {
                    MensesDay mdd = nextMonthDayMap.get(item.getKey());
                    mdd.isMenses = true;
                    mdd.paint = item.paint;
                    mdd.flow = item.flow;
                }
            }
        }
    }

    /**
     * Flags grid cells that fall in a test range; keys without a cell are ignored.
     */
    private void updateDayMapByTestRange(ArrayList<String> list) {
        if (list != null && !list.isEmpty()) {
            for (String key : list) {
                if (dayMap.containsKey(key)) {
                    dayMap.get(key).isTestRange = true;
                }
            }
        }
    }

    /**
     * Flags grid cells that are predicted period days; keys without a cell are ignored.
     */
    private void updateDayMapByPredictions(List<String> list) {
        if (list != null && !list.isEmpty()) {
            for (String key : list) {
                if (dayMap.containsKey(key)) {
                    dayMap.get(key).isMensesPrediction = true;
                }
            }
        }
    }

    /**
     * Marks matching cells as period days and copies their pain and flow; days in the list without
     * a cell are ignored.
     */
    private void updateDayMapByMensesList(List<MensesDay> list) {
        if (list != null && !list.isEmpty()) {
            for (MensesDay item : list) {
                if (dayMap.containsKey(item.getKey())) {
                    MensesDay mdd = dayMap.get(item.getKey());
                    mdd.isMenses = true;
                    mdd.paint = item.paint;
                    mdd.flow = item.flow;
                }
            }
        }
    }

    /**
     * Resets every server-derived flag before a reply is applied, so marks removed on the server
     * disappear; pain and flow are left as they are.
     */
    private void clearCalendarState(Collection<MensesDay> list) {
        for (MensesDay item : list) {
            item.isMenses = false;
            item.isMensesPrediction = false;
            item.isTestRange = false;
            item.isTestDay = false;
        }
    }

    /**
     * One flag per breast checkbox, nine in all, in box order; loadRecentMammary requires exactly
     * this size.
     */
    List<Boolean> mRecentMammary = new ArrayList<Boolean>() {{

        add(false);
        add(false);
        add(false);
        add(false);
        add(false);
        add(false);
        add(false);
        add(false);
        add(false);

    }};
    /**
     * One flag per health checkbox, four in all, in box order; loadRecentHealth requires exactly
     * this size.
     */
    List<Boolean> mRecentHealth = new ArrayList<Boolean>() {{

        add(false);
        add(false);
        add(false);
        add(false);

    }};

}
