package cn.sy233;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class FlushTask implements Runnable {

    final ReportManager manager;

    FlushTask(ReportManager reportManager) {
        manager = reportManager;
    }

    @Override
    public void run() {
        if (manager.events != null && manager.events.size() > 0) {
            ReportManager.ReportBatch opens = manager.new ReportBatch("opens");
            ReportManager.ReportBatch activities = manager.new ReportBatch("activitys");
            ReportManager.ReportBatch pagers = manager.new ReportBatch("pagers");
            ReportManager.ReportBatch events = manager.new ReportBatch("events");
            manager.groupEvents(manager.events, opens, activities, pagers, events);
        }
    }

    private void putBatch(String path, ReportManager.ReportBatch batch) {
        Map<String, Object> params = new HashMap<>();
        params.put(batch.name, batch.json);
    }

    private void reportErrors(List<ErrorRecord> errors) {
        List<Object> params = new ArrayList<>();
        for (ErrorRecord record : errors) {
            params.add(manager.buildErrorParams(record));
        }
        Map<String, Object> errorMap = new HashMap<>();
        errorMap.put("errors", params);

    }
}
