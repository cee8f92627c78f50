/*
 * Subtype of RequestCallback that adds no methods of its own.
 */
package cn.sy233;

public interface ApiCallback extends RequestCallback {
}
