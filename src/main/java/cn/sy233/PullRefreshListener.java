package cn.sy233;

/**
 * Listener of PullToRefreshLayout: pulling the header down refreshes, pulling the footer up loads
 * more; onOpen and onClose tell a page it is shown or left. Each has an empty default,
 * so a listener implements only what it needs.
 */
public interface PullRefreshListener {
    default void onRefresh() {
    }

    default void onLoadMore() {
    }

    default void onOpen() {
    }

    default void onClose() {
    }
}
