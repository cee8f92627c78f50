/*
 * Given the apk id and the final, possibly rewritten, state after each progress report.
 */
package cn.sy233;

public interface ProgressObserver {
    void onStateChanged(String apkId, int state);
}
