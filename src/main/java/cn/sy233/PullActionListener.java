package cn.sy233;

import cn.sy233.jwenfeng.library.pulltorefresh.PullToRefreshLayout;

public class PullActionListener implements PullToRefreshLayout.a {
	public PullActionListener(PullToRefreshLayout layout, int mode) {
		this.mode = mode;
		this.layout = layout;
	}

	private final PullToRefreshLayout layout;
	private final int mode;

	@Override
	public void a() {
		// Mode 10 takes the first pair of calls on layout, and every other mode takes the second
		// pair.
		if (mode == 10) {
			PullToRefreshLayout.a(layout, false);
			PullToRefreshLayout.b(layout).c();
		} else {
			PullToRefreshLayout.b(layout, false);
			PullToRefreshLayout.c(layout).c();
		}
	}
}
