/*
 * Holds a task's id, creation time and duration in seconds, and can be written with Java
 * serialization.
 */
package com.lorsafen.mammary.bean;

import java.io.Serializable;

public class TaskSummary implements Serializable {

    public long create_time;
    public int id;
    //    检测时长 秒为单位
    public int duration_second;

}
