/*
 * Runs when the closing animation ends and puts the header or footer back to idle. mode picks
 * which one, so one class serves both ends of the layout.
 */
package cn.sy233;

import cn.sy233.jwenfeng.library.pulltorefresh.PullToRefreshLayout;

public class PullResetListener implements PullToRefreshLayout.AnimationEndListener {
	public PullResetListener(PullToRefreshLayout layout, int mode) {
		this.mode = mode;
		this.layout = layout;
	}

	private final PullToRefreshLayout layout;
	private final int mode;

	@Override
	public void onAnimationEnd() {
		// The header's mode resets the header, and every other mode resets the footer.
		if (mode == PullToRefreshLayout.HEADER) {
			// The refreshing flag is cleared before the header view is reset, so the layout no
			// longer counts as refreshing by the time the view goes back to idle.
			PullToRefreshLayout.setRefreshing(layout, false);
			PullToRefreshLayout.getHeader(layout).reset();
		} else {
			// The loading-more flag is cleared before the footer view is reset, so the layout no
			// longer counts as loading more by the time the view goes back to idle.
			PullToRefreshLayout.setLoadingMore(layout, false);
			PullToRefreshLayout.getFooter(layout).reset();
		}
	}
}
