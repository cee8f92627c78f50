/*
 * Mutable record for one analytics item queued in ReportManager; its type decides which batch, and
 * so which JSON fields, FlushTask sends.
 */
package cn.sy233;

import java.util.Collections;
import java.util.Map;

public class ReportEvent {
    public long id;
    public long time = 0;
    /**
     * 0 is an open, 1 a page stay, 2 a pager item and 3 a custom event, as sorted by
     * ReportManager.groupEvents; other values are dropped at flush.
     */
    public int type;
    public String activityName = "";
    public String pagerName = "";
    public int openCount = 0;
    /**
     * Milliseconds, as measured by StatsTracker.reportPageStay.
     */
    public long duration = 0;
    public String eventId = "";
    public Map<String, Object> eventParams = Collections.emptyMap();
    public int eventDuration = 0;
    public int state = 0;
    public int extra = 0;


    @Override
    public String toString() {
        return "ReportEvent{" +
                "id=" + id +
                ", time=" + time +
                ", type=" + type +
                ", activityName='" + activityName + '\'' +
                ", pagerName='" + pagerName + '\'' +
                ", openCount=" + openCount +
                ", duration=" + duration +
                ", eventId='" + eventId + '\'' +
                ", eventParams=" + eventParams +
                ", eventDuration=" + eventDuration +
                ", state=" + state +
                '}';
    }
}
