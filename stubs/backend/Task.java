// Stand-in for the app's web service, for runs and tests on this machine.
package backend;

/**
 * One monitoring task, from create_report to end_report. Once ended it is a daily report whose
 * id is the task id, computed from the account's history rows between start and end.
 */
public class Task {
    public final int id;
    /** Epoch seconds; set them in-process to place the task around seeded readings. */
    public long start;
    /** Epoch seconds; 0 while the task runs. */
    public long end;
    /** The zone its day is counted in, e.g. "Asia/Shanghai". */
    public String time_zone;
    /** Set by reportRead / readReport. */
    public boolean read;

    public Task(int id, long start, String timeZone) {
        this.id = id;
        this.start = start;
        this.time_zone = timeZone;
    }

    public boolean isOpen() {
        return end == 0;
    }
}
