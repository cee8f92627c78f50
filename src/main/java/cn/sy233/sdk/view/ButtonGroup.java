/*
 * Builds one TextView per charge amount in the constructor, places them in a grid of equal cells
 * with its own measure and layout code, and uses the selected state to switch both text colour and
 * background. Selection lives only in the children's selected flags; the listener receives the
 * clicked child's index, which is also its position in CHARGE_AMOUNTS.
 */
package cn.sy233.sdk.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.sy233.DensityUtil;
import cn.sy233.PopupColors;
import cn.sy233.SdkConfig;

/**
 * The preset charge amounts (SdkConfig.CHARGE_AMOUNTS), three to a row. A click selects one and
 * reports its index; at most one is selected.
 */
public class ButtonGroup extends ViewGroup implements View.OnClickListener {
    private static final int COLUMNS = 3;
    private final int spacing;
    private final int itemHeight;
    private OnItemSelectedListener listener;

    public ButtonGroup(Context context) {
        super(context);
        spacing = DensityUtil.dip2px(context, 10);
        itemHeight = DensityUtil.dip2px(context, 40);
        // state_selected comes first because a ColorStateList or StateListDrawable takes the first
        // matching entry and the empty set matches any state; a selected item shows light text on
        // a primary fill.
        int[][] states = {{android.R.attr.state_selected}, {}};
        for (String amount : SdkConfig.CHARGE_AMOUNTS) {
            TextView item = new TextView(context);
            item.setText(amount + "元");
            item.setGravity(Gravity.CENTER);
            item.setTextSize(16);
            item.setTextColor(new ColorStateList(states, new int[]{PopupColors.lightColor, PopupColors.primaryColor}));
            StateListDrawable background = new StateListDrawable();
            background.addState(states[0], createShape(true));
            background.addState(states[1], createShape(false));
            item.setBackgroundDrawable(background);
            item.setOnClickListener(this);
            addView(item);
        }
    }

    private GradientDrawable createShape(boolean selected) {
        GradientDrawable shape = new GradientDrawable();
        shape.setStroke(DensityUtil.dip2px(getContext(), 1), PopupColors.primaryColor);
        shape.setColor(selected ? PopupColors.primaryColor : PopupColors.lightColor);
        shape.setCornerRadius(DensityUtil.dip2px(getContext(), 3));
        return shape;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    public void clearSelection() {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(false);
        }
    }

    @Override
    public void onClick(View v) {
        // Clearing every child before selecting the clicked one keeps at most one selected.
        clearSelection();
        v.setSelected(true);
        if (listener != null) {
            listener.onItemSelected(this, indexOfChild(v));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Example: width 1080 and spacing 30 give (1080 - 120) / 3 = 320 per cell, leaving spacing
        // on both outer sides.
        int itemWidth = (width - spacing * (COLUMNS + 1)) / COLUMNS;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY));
        }
        // Ceiling division: 7 items give 3 rows, and 0 items give 0 rows and a height of 0.
        int rows = (getChildCount() + COLUMNS - 1) / COLUMNS;
        // Spacing goes only between rows: 3 rows of 120 give 3 * 120 + 2 * 30 = 420.
        setMeasuredDimension(width, rows * itemHeight + Math.max(0, rows - 1) * spacing);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // With the numbers above, index 4 sits in column 1 of row 1 at left 30 + 350 = 380 and
            // top 150; the first row starts at top 0.
            int left = spacing + (i % COLUMNS) * (child.getMeasuredWidth() + spacing);
            int top = (i / COLUMNS) * (itemHeight + spacing);
            child.layout(left, top, left + child.getMeasuredWidth(), top + itemHeight);
        }
    }

    public interface OnItemSelectedListener {
        void onItemSelected(ButtonGroup group, int index);
    }
}
