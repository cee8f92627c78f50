package cn.sy233;

import com.ta.utdid2.device.UTDevice;

/**
 * A successful device report stores this device's utdid under the "UUID" key; a failed one
 * stores nothing.
 */
class DeviceIdReporter implements RequestCallback {
    final ReportManager owner;

    DeviceIdReporter(ReportManager manager) {
        this.owner = manager;
    }

    @Override
    public void onFailure(int status, String info) {
    }

    @Override
    public void onSuccess(int status, ApiResponse response) {
        String uuid = UTDevice.getUtdid(this.owner.context);
        KeyValueStore.getInstance().put("UUID", uuid);
    }
}
