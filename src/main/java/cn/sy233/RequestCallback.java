package cn.sy233;

/**
 * Result of a request: onSuccess for the success reCode, onFailure for anything else.
 */
public interface RequestCallback {
    void onSuccess(int code, ApiResponse response);

    void onFailure(int code, String message);
}
