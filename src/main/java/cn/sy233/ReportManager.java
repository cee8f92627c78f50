/*
 * Process-wide collector for analytics. Callers add ReportEvent and ErrorRecord items to two lists
 * guarded by this object's monitor, and every addition starts a thread running FlushTask, which
 * drains both lists and uploads them as JSON batches. Login and device reports bypass the queue
 * and are sent at once. After a successful upload, UtdidCallback stores the device id that
 * reportDevice checks before sending device details.
 */
package cn.sy233;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import cn.sy233.sdk.usercenter.model.GameInfo;
import cn.sy233.sdk.usercenter.model.LoginModel;
import cn.sy233.sdk.usercenter.model.UserInfo;

import com.ta.utdid2.device.UTDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportManager {

    private static final String TAG = "ReportManager";
    private static ReportManager instance;
    Context context;
    /**
     * Both lists are filled only inside the synchronized enqueue and recordError, and read and
     * cleared only by FlushTask while it holds this object's lock.
     */
    LinkedList<ReportEvent> events;
    LinkedList<ErrorRecord> errors = new LinkedList<>();
    private Runnable flushTask;
    private ScheduledThreadPoolExecutor executor;

    /**
     * The first caller's Context is kept for the life of the process; later calls return the same
     * instance and ignore their argument.
     */
    public static synchronized ReportManager getInstance(Context context) {
        if (instance == null) {
            instance = new ReportManager(context);
        }
        return instance;
    }

    private ReportManager(Context context) {
        this.context = context;
        events = new LinkedList<>();
        executor = new ScheduledThreadPoolExecutor(1);
        flushTask = new FlushTask(this);
    }

    /**
     * Sorts a snapshot into the four batches by type, appending each event's JSON and the event
     * itself so putBatch can tell an empty batch from a filled one. Unknown types take the default
     * branch and are not sent.
     */
    final void groupEvents(List<ReportEvent> list, ReportBatch openBatch, ReportBatch activityBatch, ReportBatch pagerBatch, ReportBatch eventBatch) {
        for (ReportEvent event : list) {
            switch (event.type) {
                case 0: {
                    openBatch.json.put(buildOpenJson(event));
                    openBatch.events.add(event);
                    break;
                }
                case 1: {
                    activityBatch.json.put(buildActivityJson(event));
                    activityBatch.events.add(event);
                    break;
                }
                case 2: {
                    pagerBatch.json.put(buildPagerParams(event));
                    pagerBatch.events.add(event);
                    break;
                }
                case 3: {
                    eventBatch.json.put(buildEventJson(event));
                    eventBatch.events.add(event);
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Accumulator for one upload: name is the form key and json the array sent, while events is
     * used only to check whether the batch is empty.
     */
    class ReportBatch {
        public JSONArray json = new JSONArray();
        public List<ReportEvent> events = new ArrayList<>();
        public String name;

        public ReportBatch(String name) {
            this.name = name;
        }
    }

    /**
     * Page-stay record with the activity name, the stay in milliseconds, the host package and the
     * event's timestamp. A JSONException is printed and the partly filled object is still
     * returned.
     */
    private JSONObject buildActivityJson(ReportEvent event) {
        JSONObject object = new JSONObject();
        try {
            object.put("activityName", event.activityName);
            object.put("duration", event.duration);
            object.put("packageName", context.getPackageName());
            object.put("time", event.time);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * Custom event record whose params map is converted by ApiRequest.toJson; reportLogin reuses
     * this builder for its direct request.
     */
    private JSONObject buildEventJson(ReportEvent event) {
        JSONObject object = new JSONObject();
        try {
            object.put("eventParams", ApiRequest.toJson(event.eventParams));
            object.put("time", event.time);
            object.put("eventId", event.eventId);
            object.put("eventDuration", event.eventDuration);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    private Map<String, Object> buildPagerParams(ReportEvent event) {
        Map<String, Object> map = new HashMap<>();
        map.put("", "");
        return map;
    }

    /**
     * Open record with a constant action of 1 alongside the package, time and page name.
     */
    private JSONObject buildOpenJson(ReportEvent event) {
        JSONObject openJson = new JSONObject();
        try {
            openJson.put("packageName", context.getPackageName());
            openJson.put("action", 1);
            openJson.put("time", event.time);
            openJson.put("activityName", event.activityName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return openJson;
    }

    /**
     * Device details for reportDevice, read from UTDevice, DeviceInfo and android.os.Build fields.
     */
    private Map<String, Object> buildDeviceInfo() {
        Map<String, Object> deviceInfo = new HashMap<>();
        deviceInfo.put("uuid", UTDevice.getUtdid(context));
        deviceInfo.put("packageName", context.getPackageName());
        deviceInfo.put("imei", DeviceInfo.getDeviceId(context));
        deviceInfo.put("imsi", DeviceInfo.getSubscriberId(context));
        deviceInfo.put("model", Build.MODEL);
        deviceInfo.put("mac", DeviceInfo.getMacAddress(context));
        deviceInfo.put("systemVer", Build.VERSION.RELEASE);
        deviceInfo.put("resolution", DeviceInfo.getScreenSize(context));
        deviceInfo.put("devInfo", Build.DEVICE);
        deviceInfo.put("fingerprint", Build.FINGERPRINT);
        deviceInfo.put("releId", Build.ID);
        deviceInfo.put("product", Build.PRODUCT);
        deviceInfo.put("serial", Build.SERIAL);
        deviceInfo.put("radioVer", Build.getRadioVersion());
        deviceInfo.put("releTime", Build.TIME);
        return deviceInfo;
    }

    Map<String, Object> buildErrorParams(ErrorRecord record) {
        Map<String, Object> map = new HashMap<>();
        map.put("time", record.time);
        map.put("errorMsg", record.message);
        return map;
    }


    /**
     * LinkedList.push inserts at the head, so each flush snapshot lists events newest first.
     */
    public synchronized void enqueue(ReportEvent event) {
        events.push(event);
        startFlush();
    }

    public synchronized void recordError(String error) {
        ErrorRecord r = new ErrorRecord();
        r.message = error;
        r.time = System.currentTimeMillis();
        errors.push(r);
        startFlush();
    }

    /**
     * Sends one custom event directly instead of queueing it. isGuest is 1 only for
     * LoginModel.GUEST_TYPE, id is the current sub-account's id or an empty string when there is
     * none, and the stored token goes in the form next to the device UTDID.
     */
    public void reportLogin(UserInfo userInfo) {
        ReportEvent event = new ReportEvent();
        GameInfo gameInfo = (GameInfo) KeyValueStore.getInstance().get("gameInfo");
        String token = (String) KeyValueStore.getInstance().getOrDefault("token", "");
        event.eventId = "550";
        Map<String, Object> eventParams = new HashMap<>();
        if (userInfo.loginType == LoginModel.GUEST_TYPE) {
            eventParams.put("isGuest", 1);
        } else {
            eventParams.put("isGuest", 0);
        }
        eventParams.put("gameId", gameInfo.appKey);
        eventParams.put("uid", userInfo.uid);
        UserInfo.SubAccount sub = userInfo.getCurrentSubAccount();
        if (sub != null) {
            eventParams.put("id", sub.id);
        } else {
            eventParams.put("id", "");
        }
        event.time = System.currentTimeMillis();
        event.eventParams = eventParams;
        Map<String, Object> params = new HashMap<>();

        params.put("uuid", UTDevice.getUtdid(context));
        params.put("token", token);
        // The event is wrapped as a one-element JSON array under "events", the same key the queued
        // custom-event batch uses.
        JSONArray eventArray = new JSONArray();
        JSONObject eventJson = buildEventJson(event);
        eventArray.put(eventJson);
        params.put("events", eventArray);

        ApiRequest.ApiRequestBuilder requestBuilder = new ApiRequest.ApiRequestBuilder().setUrl("https://api.233sy.cn/sdk/rpt/events").useSignedForm();
        requestBuilder.setParams(params);
        ApiRequest request = requestBuilder.build();
        request.enqueue(new UtdidCallback(this));

    }

    /**
     * Sends device details only while no UUID is stored. UtdidCallback stores one after any
     * successful report, so later calls return without a request.
     */
    public void reportDevice() {
        String uuid = (String) KeyValueStore.getInstance().get("UUID");
        if (TextUtils.isEmpty(uuid)) {
            ApiRequest.ApiRequestBuilder requestBuilder = new ApiRequest.ApiRequestBuilder().setUrl("https://api.233sy.cn/sdk/rpt/device").useSignedForm();
            requestBuilder.setParams(buildDeviceInfo());
            ApiRequest request = requestBuilder.build();
            request.enqueue(new DeviceIdReporter(this));
        }
    }

    /**
     * Each call starts a fresh thread rather than using the executor. Concurrent flushes stay
     * consistent because each takes its snapshot under the lock, and a thread that finds nothing
     * new sends nothing.
     */
    private void startFlush() {
        new Thread(flushTask).start();
    }


}
