package com.lorsafen.mammary.bean;

import java.util.ArrayList;

public class Summary {
    //未读消息数量
    public int unread_count;
    //    选择的用户的具体信息
    public String true_name;
    public int is_menopause;
    //    1:显示 0:不显示 提醒拼接就可以了，没有引导流程和用词约定
    public int task_remind;
    //任务完成时长 时/次
    public int task_duration;
    public String mac_l;

    /**
     * reports and task start non-null, so a summary that has not been filled in still reads as
     * empty rather than null.
     */
    public ArrayList<ReportSummary> reports = new ArrayList<>();
    public String mac_r;
    //任务本次
    public TaskSummary task = new TaskSummary();
    /**
     * 测试周期状态  1 进行中  2 已结束
     */
    public int month_status;

    /**
     * 测试周期状态
     */
    public String month_status_text;

    /**
     * 是否为新手用户  0 是   1 不是
     */
    public int is_novice;

    /**
     * 检测提示
     */
    public String check_hint;
}
