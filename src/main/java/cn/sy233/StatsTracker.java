/*
 * Static entry points that turn page opens, page stays, custom events and error messages into
 * ReportEvent or ErrorRecord items and hand them to ReportManager's queue. Page stays are measured
 * from the timestamp set by markPageStart.
 */
package cn.sy233;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class StatsTracker {
    /**
     * One value shared by every page; 0 means markPageStart has not run yet.
     */
    private static long pageStartTime = 0;
    /**
     * Requires markPageStart first, and pageStartTime is not reset after reporting, so a second
     * call without it measures again from the same start.
     */
    public static void reportPageStay(Context context) {
        long now = System.currentTimeMillis();
        // The ten-day limit below is 10 * 24 * 1000 * 3600 = 864,000,000 ms, which still fits in
        // an int.
        long diffT = now - pageStartTime;
        // stays of ten days or more are not reported
        if (pageStartTime == 0 || diffT >= 10 * 24 * 1000 * 3600) {
            return;
        }
        ReportEvent event = new ReportEvent();
        // The class's simple name becomes the page name, so the context passed should be the
        // page's own Activity.
        String className  =context.getClass().getSimpleName();
        event.type = 1;
        event.activityName = className;
        event.duration = diffT;
        event.time = System.currentTimeMillis();
        ReportManager.getInstance(context).enqueue(event);
    }

    public static void markPageStart(Context context) {
        pageStartTime = System.currentTimeMillis();
    }


    public static void reportError(Context context, String msg) {
        ReportManager.getInstance(context).recordError(msg);
    }

    public static void reportPageOpen(Context context, String pageName) {
        ReportEvent event = new ReportEvent();
        event.type = 0;
        event.activityName = pageName;
        event.time = System.currentTimeMillis();
        ReportManager.getInstance(context).enqueue(event);
    }

    public static void reportActivityOpen(Context context) {
        String className  =context.getClass().getSimpleName();
        reportPageOpen(context, className);
    }

    public static void reportEvent(Context context, String eventId) {
        // Passes a fresh empty map here, and the next overload passes a duration of 0.
        reportEvent(context, eventId, new HashMap<String, Object>());
    }

    public static void reportEvent(Context context, String eventId, Map<String, Object> param) {
        reportEventWithDuration(context, eventId, param, 0);
    }

    public static void reportEventWithDuration(Context context, String eventId, Map<String, Object> param, int durationS) {
        ReportEvent event = new ReportEvent();
        event.type = 3;
        event.time = System.currentTimeMillis();
        event.eventId = eventId;
        event.eventParams = param;
        event.eventDuration = durationS;
        ReportManager.getInstance(context).enqueue(event);
    }

    public static void flush(Context context) {
    }

}
