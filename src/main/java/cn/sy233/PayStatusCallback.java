/*
 * Handles one payment-status response for PayController and records the outcome in its
 * queryFinished and queryPending flags. Status 2 marks the query finished and dispatches to
 * eventTag. Status 3, and any value other than 1 or 2, marks it finished and dispatches to
 * eventName with the status and a failure message. Status 1 changes neither queryFinished nor the
 * listeners, and queryPending is cleared after every response, failures included.
 */
package cn.sy233;

import cn.sy233.sdk.usercenter.model.ParseStatu;

class PayStatusCallback implements RequestCallback{
		final PayController owner;
		PayStatusCallback(PayController controller){
			owner = controller;
		}
		@Override
		public void onFailure(int code, String message) {
			// 忽略
			owner.queryPending = false;
		}

		@Override
		public void onSuccess(int code, ApiResponse response) {
			ParseStatu status = (ParseStatu) response.data;
			if (status.status == 2) {
				// 交易成功
				owner.queryFinished = true;
				CallbackDispatcher.getInstance().dispatch(owner.eventTag, owner.eventSubject, true);
			} else if (status.status == 1) {

			} else if (status.status == 3) {
				owner.queryFinished = true;
				// 交易失败
				CallbackDispatcher.getInstance().dispatch(owner.eventName, owner.eventSubject, true,status.status, "交易失败");
			} else {
				// 交易失败 未知状态
				owner.queryFinished = true;
				CallbackDispatcher.getInstance().dispatch(owner.eventName, owner.eventSubject, true,status.status, "交易失败");
			}
			owner.queryPending = false;
		}

	}
