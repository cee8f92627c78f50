/*
 * Callback for report uploads: each success stores the device UTDID under "UUID" in KeyValueStore,
 * which stops ReportManager.reportDevice from sending again. Failures are ignored.
 */
package cn.sy233;

import com.ta.utdid2.device.UTDevice;

class UtdidCallback implements RequestCallback {
    final ReportManager manager;
    UtdidCallback(ReportManager reportManager) {
        manager = reportManager;
    }

    @Override
    public void onFailure(int errCode, String msg) {

    }

    @Override
    public void onSuccess(int requestCode, ApiResponse response) {
        String utdid = UTDevice.getUtdid(manager.context);
        KeyValueStore.getInstance().put("UUID", utdid);
    }
}
