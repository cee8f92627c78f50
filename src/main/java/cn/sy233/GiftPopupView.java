/*
 * Builds the gift popup in code: a centred body with a background and 20dp margins, a title bar,
 * then a pull-to-refresh container that wraps a list view. The list and the container carry fixed
 * ids from GiftIdConstants. Code that holds only this view can therefore look them up and attach
 * an adapter or refresh handling.
 */
package cn.sy233;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.sy233.jwenfeng.library.pulltorefresh.PullToRefreshLayout;

public class GiftPopupView extends LinearLayout {
    private ListView listView;

    public GiftPopupView(Context context) {
        super(context);
        setOrientation(LinearLayout.VERTICAL);//方向
        setGravity(Gravity.CENTER);
        LinearLayout popWindowBody = new LinearLayout(getContext());
        // The body carries BaseDialogFragment's content id, the same id the recharge and web
        // popups give their bodies.
        popWindowBody.setId(BaseDialogFragment.CONTENT_VIEW_ID);
        popWindowBody.setBackgroundResource(ResourceUtil.getDrawableId(getContext(), "sy233popup_bg"));
        LayoutParams popWindowBodyParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        int pop_operator_window_margin = DensityUtil.dip2px(super.getContext(), 20.0f);
        popWindowBodyParams.setMargins(pop_operator_window_margin, pop_operator_window_margin, pop_operator_window_margin, pop_operator_window_margin);

        popWindowBody.setLayoutParams(popWindowBodyParams);
        popWindowBody.setOrientation(VERTICAL);
        addView(popWindowBody);
        popWindowBody.addView(ViewFactory.createTitleBar(getContext(), "礼包"));

        PullToRefreshLayout pullToRefreshLayout = new PullToRefreshLayout(getContext());//外层 refresh layout

        pullToRefreshLayout.setId(GiftIdConstants.refreshId);
        pullToRefreshLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        pullToRefreshLayout.addView(this.createListView());//内层 listview

        popWindowBody.addView(pullToRefreshLayout);
    }

    public static class GiftIdConstants {
        public static final int listId = 810;
        public static final int refreshId = 811;
    }

    /**
     * Creates the list and also stores it in listView, so calling this again replaces the stored
     * reference.
     */
    public View createListView() {

        listView = new ListView(getContext());
        //listview
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        listView.setLayoutParams(layoutParams);
        // Turning off padding clipping lets rows draw into the list's padding area while
        // scrolling.
        listView.setClipToPadding(false);
        listView.setBackgroundResource(ResourceUtil.getDrawableId(getContext(), "sy233popup_bottom_bg"));
        listView.setId(GiftIdConstants.listId);
        listView.setDivider(new ColorDrawable(Color.parseColor("#FFDCDCDC")));
        // Rows are separated by a 1-pixel light grey line.
        listView.setDividerHeight(1);

        return listView;
    }
}
