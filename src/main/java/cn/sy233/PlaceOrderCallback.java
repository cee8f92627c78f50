/*
 * Turns the placeorder response into the next payment step. It records the trade number on the
 * controller, starts the matching payment flow through CallbackDispatcher and sends one status
 * request.
 */
package cn.sy233;

import cn.sy233.sdk.usercenter.model.AlipayModel;
import cn.sy233.sdk.usercenter.model.WxPayModel;

class PlaceOrderCallback implements ApiCallback {
    final PayController payController;
    final PayController.PayRequest request;

    PlaceOrderCallback(PayController payController, PayController.PayRequest request) {
        this.payController = payController;
        this.request = request;
    }

    @Override
    public void onFailure(int code, String msg) {
        // Only the message is passed on; getOrderNoError adds the fixed code.
        CallbackDispatcher.getInstance().dispatch("getOrderNoError", "PayController", true, msg);
    }

    @Override
    public void onSuccess(int code, ApiResponse resp) {
        this.payController.setDialogVisible(false);
        if (this.request.payType == 2) {
            AlipayModel payModel = (AlipayModel) resp.data;
            // tradeNo is set before the dispatch so that the status request right after it names
            // this order.
            this.payController.tradeNo = payModel.tradeNo;
            CallbackDispatcher.getInstance().dispatch("startAlipay", "PayController", false, this.request.activity, payModel);
            this.payController.queryPayStatus();
        } else if (this.request.payType == 1) {
            // Stored on the controller because startWxh5pay and onConnected read it later. A
            // tradeType other than "wx" or "wxh5" starts no flow.
            this.payController.wxPayModel = (WxPayModel) resp.data;
            if (this.payController.wxPayModel.tradeType.equals("wx")) {
                this.payController.tradeNo = this.payController.wxPayModel.tradeNo;
                CallbackDispatcher.getInstance().dispatch("startWxpay", "PayController", true);
            } else if (this.payController.wxPayModel.tradeType.equals("wxh5")) {
                this.payController.tradeNo = this.payController.wxPayModel.tradeNo;
                CallbackDispatcher.getInstance().dispatch("startWxh5pay", "PayController", true);
            }
            this.payController.queryPayStatus();
        } else if (this.request.payType == 0) {
            // Type 0 needs no third-party step, so success goes straight to the caller's eventTag
            // with no payload. Pay types other than 0, 1 and 2 dispatch nothing.
            CallbackDispatcher.getInstance().dispatch(this.payController.eventTag, this.payController.eventSubject, true);
        }
    }
}
