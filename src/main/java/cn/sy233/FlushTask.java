/*
 * Drains ReportManager's queued events and errors and uploads them as signed form requests. Both
 * lists are copied and cleared under the manager's monitor, events are sorted into batches by type
 * with groupEvents, and each non-empty batch is posted to its report endpoint. Errors then follow
 * in one request.
 */
package cn.sy233;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

class FlushTask implements Runnable {

    final ReportManager manager;

    FlushTask(ReportManager reportManager) {
        manager = reportManager;
    }

    @Override
    public void run() {
        List<ReportEvent> list;
        List<ErrorRecord> errors;
        // This is the same monitor as the synchronized enqueue and recordError, so the copy and
        // clear cannot interleave with a push. Clearing also means overlapping flush threads each
        // take a disjoint set.
        synchronized (manager) {
            list = new ArrayList<>(manager.events);
            manager.events.clear();
            errors = new ArrayList<>(manager.errors);
            manager.errors.clear();
        }
        if (list.size() > 0) {
            ReportManager.ReportBatch opens = manager.new ReportBatch("opens");
            ReportManager.ReportBatch activities = manager.new ReportBatch("activitys");
            ReportManager.ReportBatch pagers = manager.new ReportBatch("pagers");
            ReportManager.ReportBatch events = manager.new ReportBatch("events");
            manager.groupEvents(list, opens, activities, pagers, events);
            putBatch(ApiUrls.REPORT_LAUNCH_URL, opens);
            putBatch(ApiUrls.REPORT_STAYS_URL, activities);
            putBatch(ApiUrls.REPORT_EVENTS_URL, events);
        }
        if (errors.size() > 0) {
            reportErrors(errors);
        }
    }

    private void putBatch(String path, ReportManager.ReportBatch batch) {
        // An empty batch sends nothing, so a flush holding only custom events makes a single
        // request.
        if (batch.events.isEmpty()) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        // The batch name becomes the only form key, e.g. "opens" mapped to the JSON array of open
        // records.
        params.put(batch.name, batch.json);
        new ApiRequest.ApiRequestBuilder().setUrl(path).useSignedForm().setParams(params).build().enqueue(new UtdidCallback(manager));
    }

    private void reportErrors(List<ErrorRecord> errors) {
        List<Object> params = new ArrayList<>();
        for (ErrorRecord record : errors) {
            params.add(manager.buildErrorParams(record));
        }
        Map<String, Object> errorMap = new HashMap<>();
        // Each record contributes a {time, errorMsg} map, and all of them are wrapped in one JSON
        // array under "errors".
        errorMap.put("errors", new JSONArray(params));
        new ApiRequest.ApiRequestBuilder().setUrl(ApiUrls.REPORT_ERRORS_URL).useSignedForm().setParams(errorMap).build().enqueue(new UtdidCallback(manager));

    }
}
