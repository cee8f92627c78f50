/*
 * Forwards an order request's result through CallbackDispatcher under the PayController's
 * eventSubject: success goes to eventTag with no payload, and failure goes to eventName with the
 * code and message.
 */
package cn.sy233;

class OrderResultCallback implements RequestCallback{
		final PayController owner;
		OrderResultCallback(PayController controller){
			owner = controller;
		}
		@Override
		public void onFailure(int code, String message) {
			 CallbackDispatcher.getInstance().dispatch(owner.eventName, owner.eventSubject, true ,code, message);
		}

		@Override
		public void onSuccess(int code, ApiResponse response) {
			CallbackDispatcher.getInstance().dispatch(owner.eventTag, owner.eventSubject, true);
		}
	}
