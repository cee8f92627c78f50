package cn.sy233;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class StatsTracker {
    private static long pageStartTime = 0;
    public static void reportPageStay(Context context) {
        long now = System.currentTimeMillis();
        long diffT = now - pageStartTime;
        // stays of ten days or more are not reported
        if (pageStartTime == 0 || diffT >= 10 * 24 * 1000 * 3600) {
            return;
        }
        ReportEvent aOpen = new ReportEvent();
        String className  =context.getClass().getSimpleName();
        aOpen.type = 1;
        aOpen.activityName = className;
        aOpen.duration = diffT;
        aOpen.time = System.currentTimeMillis();
        ReportManager.getInstance(context).enqueue(aOpen);
    }

    public static void markPageStart(Context context) {
        pageStartTime = System.currentTimeMillis();
    }


    public static void reportError(Context context, String msg) {
        ReportManager.getInstance(context).recordError(msg);
    }

    public static void reportPageOpen(Context context, String pageName) {
        ReportEvent aOpen = new ReportEvent();
        aOpen.type = 0;
        aOpen.activityName = pageName;
        aOpen.time = System.currentTimeMillis();
        ReportManager.getInstance(context).enqueue(aOpen);
    }

    public static void reportActivityOpen(Context context) {
        String className  =context.getClass().getSimpleName();
        reportPageOpen(context, className);
    }

    public static void reportEvent(Context context, String eventId) {
        reportEvent(context, eventId, new HashMap<String, Object>());
    }

    public static void reportEvent(Context context, String eventId, Map<String, Object> param) {
        reportEventWithDuration(context, eventId, param, 0);
    }

    public static void reportEventWithDuration(Context context, String eventId, Map<String, Object> param, int durationS) {
        ReportEvent aOpen = new ReportEvent();
        aOpen.type = 3;
        aOpen.time = System.currentTimeMillis();
        aOpen.eventId = eventId;
        aOpen.eventParams = param;
        aOpen.eventDuration = durationS;
        ReportManager.getInstance(context).enqueue(aOpen);
    }

    public static void flush(Context context) {
    }

}
