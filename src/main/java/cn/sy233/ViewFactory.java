/*
 * Builds the SDK's shared popup widgets in code: a 44dp title bar with a back text on the left and
 * a centred title, plain text views, and 56dp square icon buttons. Ids are resolved from resource
 * names, so code that looks up "back" or "sy233title" finds these views just as it would in an
 * inflated layout.
 */
package cn.sy233;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 代码生成弹窗的公共控件. 标题栏的返回键 id 为 "back", 标题 id 为 "sy233title",
 * 与布局文件中的同名控件一样由 BaseDialogFragment 找到.
 */
public class ViewFactory {

    public static View createTitleBar(Context context, String title) {
        RelativeLayout bar = new RelativeLayout(context);
        // LinearLayout params give the bar full width and a 44dp height inside a LinearLayout
        // parent.
        bar.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(context, 44)));
        bar.setBackgroundColor(PopupColors.primaryColor);

        TextView back = createTextView(context, "返回", 16f);
        // The id is resolved by name, not taken from a constant, so it is the same "back" id a
        // dialog looks up.
        back.setId(ResourceUtil.getId(context, "back"));
        back.setTextColor(PopupColors.lightColor);
        back.setPadding(DensityUtil.dip2px(context, 12), 0, DensityUtil.dip2px(context, 12), 0);
        RelativeLayout.LayoutParams backParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        backParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        bar.addView(back, backParams);

        TextView titleView = createTextView(context, title, 18f);
        titleView.setId(ResourceUtil.getId(context, "sy233title"));
        titleView.setTextColor(PopupColors.lightColor);
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The title is centred in the whole bar, regardless of how wide the back text is.
        titleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        bar.addView(titleView, titleParams);
        return bar;
    }

    public static TextView createTextView(Context context, String text, float size) {
        TextView textView = new TextView(context);
        textView.setText(text);
        // The size is in sp, because setTextSize(float) takes scaled pixels.
        textView.setTextSize(size);
        // Centring is vertical only, so text stays left-aligned in a view taller than itself, as
        // the back text is.
        textView.setGravity(Gravity.CENTER_VERTICAL);
        return textView;
    }

    public static View createIconButton(Context context, Drawable image, int id) {
        ImageView button = new ImageView(context);
        button.setId(id);
        button.setImageDrawable(image);
        // 8dp of padding on each side of a 56dp square leaves 40dp for the drawable.
        int padding = DensityUtil.dip2px(context, 8);
        button.setPadding(padding, padding, padding, padding);
        button.setLayoutParams(new LinearLayout.LayoutParams(DensityUtil.dip2px(context, 56), DensityUtil.dip2px(context, 56)));
        return button;
    }
}
