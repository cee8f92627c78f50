/*
 * Request callback for PayController requests whose result is ignored; success and failure both do
 * nothing.
 */
package cn.sy233;

class NoOpCallback implements RequestCallback{
		final PayController owner;
		NoOpCallback(PayController controller){
			owner = controller;
		}
		@Override
		public void onFailure(int code, String message) {
		}

		@Override
		public void onSuccess(int code, ApiResponse response) {
			
		}
	}
