/*
 * Runnable posted to the HttpManager's handler, so a request failure reaches
 * RequestCallback.onFailure on that handler's thread; a null callback makes it a no-op.
 */
package cn.sy233;

class CallbackRunnable implements Runnable {
    final HttpManager httpManager;
    final RequestCallback callback;
    final int code;
    final String message;

    CallbackRunnable(HttpManager httpManager, RequestCallback callback, int code, String message) {
        this.httpManager = httpManager;
        this.callback = callback;
        this.code = code;
        this.message = message;
    }

    @Override
    public void run() {
        if(callback != null){
            callback.onFailure(code, message);
        }
    }
}
