/*
 * The constructor starts a fetch at once, and onSuccess passes the reply back into setMenuItems,
 * which then builds the rows; a failed request is only logged, leaving the view empty. Each row's
 * click handler captures its own MenuItem and reads the listener at click time, so the listener
 * may be set after the rows exist.
 */
package cn.sy233.sdk.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sy233.ApiRequest;
import cn.sy233.ApiResponse;
import cn.sy233.DensityUtil;
import cn.sy233.RequestCallback;
import cn.sy233.Logger;
import cn.sy233.ViewFactory;
import cn.sy233.sdk.usercenter.model.MenuItem;

import java.util.List;

/**
 * 用户中心菜单: 每项一行, 点击交给 OnMenuItemClickListener.
 * 菜单项取自 sdk/user/sdkmenu; setMenuItems(null) 重新获取.
 */
public class UserCenterMenuView extends LinearLayout implements RequestCallback {
    private static final String SDK_MENU_URL = "https://api.gamesdk.example/sdk/user/sdkmenu";
    private OnMenuItemClickListener listener;

    public interface OnMenuItemClickListener {
        void onMenuItemClick(MenuItem item);
    }

    public UserCenterMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setMenuItems(null);
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.listener = listener;
    }

    public void setMenuItems(List<MenuItem> items) {
        if (items == null) {
            // Null only queues the request and leaves any existing rows until the reply arrives;
            // the request is tagged with its own URL.
            new ApiRequest.ApiRequestBuilder().useSignedForm().setUrl(SDK_MENU_URL).setTag(SDK_MENU_URL)
                    .build().enqueue(this, MenuItem.class);
            return;
        }
        // Rows are rebuilt from scratch, so a new list replaces the old one rather than adding to
        // it.
        removeAllViews();
        for (final MenuItem item : items) {
            TextView itemView = ViewFactory.createTextView(getContext(), item.name, 16f);
            itemView.setTextColor(Color.WHITE);
            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onMenuItemClick(item);
                    }
                }
            });
            addView(itemView, new LayoutParams(LayoutParams.MATCH_PARENT, DensityUtil.dip2px(getContext(), 44)));
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onSuccess(int code, ApiResponse response) {
        // response.data is cast unchecked; the request passed MenuItem.class for parsing.
        setMenuItems((List<MenuItem>) response.data);
    }

    @Override
    public void onFailure(int code, String message) {
        Logger.log("sdkmenu " + code + " " + message);
    }
}
