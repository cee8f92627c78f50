/*
 * Creates a WxPayHelper for the given listener.
 */
package cn.sy233;

class WxPayHelperFactory {
    static WxPayHelper create(WxPayListener listener) {
        return new WxPayHelper(listener);
    }
}
