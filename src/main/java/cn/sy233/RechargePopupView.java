/*
 * Builds the recharge popup in code: a centred body with margins, a title bar, and a scrolling
 * form below it. The form holds a heading, a preset amount button group with a custom amount
 * field, a payment method row with two icon buttons, and a pay button. Each control a caller needs
 * gets a fixed id from RechargeIdConstants, so code holding this view finds it with findViewById
 * and wires the payment logic itself. Touching the amount field clears the group's selection, and
 * any editor action hides the keyboard.
 */
package cn.sy233;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.sy233.sdk.view.ButtonGroup;

public class RechargePopupView extends LinearLayout {

    public RechargePopupView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        // The body is centred in this view.
        setGravity(Gravity.CENTER);
        LinearLayout pop_body = new LinearLayout(getContext());
        // The body carries BaseDialogFragment's content id, which it shares with the gift and web
        // popups.
        pop_body.setId(BaseDialogFragment.CONTENT_VIEW_ID);
        pop_body.setBackgroundResource(ResourceUtil.getDrawableId(getContext(), "sy233popup_bg"));

        // Full width and content height, with 20dp kept clear on every side.
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        int margin = DensityUtil.dip2px(getContext(), 20.0f);
        layoutParams.setMargins(margin, margin, margin, margin);
        pop_body.setLayoutParams(layoutParams);
        pop_body.setOrientation(VERTICAL);
        addView(pop_body);

        pop_body.addView(ViewFactory.createTitleBar(getContext(), "充值"));

        // The title bar is added before buildContent, so it sits above the scroll area and does
        // not scroll with the form.
        buildContent(pop_body);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * Adds a scroll view to parent and fills its inner vertical layout in order: heading, amount
     * input, payment methods and pay button. The order of the addView calls is the on-screen order
     * from top to bottom.
     */
    private void buildContent(ViewGroup parent) {
        // 10dp, used as the form's side margin and as the heading's padding.
        int padding_all_view = DensityUtil.dip2px(getContext(), 10.0f);

        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setOrientation(VERTICAL);

        ScrollView scrollView = new ScrollView(getContext());
        LayoutParams linearLayout_scrollViewParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        scrollView.setBackgroundResource(ResourceUtil.getDrawableId(getContext(), "sy233popup_bottom_bg"));
        scrollView.setLayoutParams(linearLayout_scrollViewParams);

        // ScrollView is a FrameLayout, so its child takes FrameLayout params, centred horizontally.
        FrameLayout.LayoutParams scrollViewParams_linearLayout = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        scrollViewParams_linearLayout.setMargins(padding_all_view, 0, padding_all_view, 0);
        scrollViewParams_linearLayout.gravity = Gravity.CENTER_HORIZONTAL;

        linearLayout.setLayoutParams(scrollViewParams_linearLayout);
        // A ScrollView accepts only one direct child, so every form element goes into this inner
        // layout instead.
        scrollView.addView(linearLayout);

        parent.addView(scrollView);

        /************************************标题****************************************/
        TextView textView_title = ViewFactory.createTextView(getContext(), "充值金额（单位：元）", 16f);
        textView_title.setTextColor(PopupColors.titleTextColor);
        textView_title.setPadding(padding_all_view, padding_all_view, 0, 0);
        linearLayout.addView(textView_title);
        /****************************buttons****************************/
        linearLayout.addView(buildAmountInput());
        /***********************************充值选项********************************/
        linearLayout.addView(buildPayMethods());


        // The pay button is 45dp high, with 40dp side margins, 5dp above and 20dp below.
        Button button = new Button(getContext());
        button.setId(RechargeIdConstants.payButtonId);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, DensityUtil.dip2px(getContext(), 45));
        params.setMargins(DensityUtil.dip2px(getContext(), 40), DensityUtil.dip2px(getContext(), 5), DensityUtil.dip2px(getContext(), 40), DensityUtil.dip2px(getContext(), 20));
        button.setTextColor(PopupColors.lightColor);
        button.setTextSize(16f);
        button.setText("立即支付");
        button.setLayoutParams(params);
        // The same primary colour fills and strokes the background, with 6dp rounded corners, so
        // the 1dp stroke blends into the fill.
        GradientDrawable buttonBackground = new GradientDrawable();
        buttonBackground.setStroke(DensityUtil.dip2px(getContext(), 1), PopupColors.primaryColor);
        buttonBackground.setColor(PopupColors.primaryColor);
        buttonBackground.setCornerRadius(DensityUtil.dip2px(getContext(), 6));
        button.setBackgroundDrawable(buttonBackground);
        linearLayout.addView(button);
    }

    /**
     * Ids that callers use to find the controls; they only need to be unique within this popup.
     */
    public static class RechargeIdConstants {
        public static final int groupId = 500;
        public static final int inputId = 501;
        public static final int wxId = 502;
        public static final int alipayId = 503;
        public static final int payButtonId = 504;
    }

    /**
     * Returns a vertical block with the preset button group on top and the custom amount field
     * below it.
     */
    private View buildAmountInput() {
        int padding_all_view = DensityUtil.dip2px(getContext(), 10.0f);

        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setOrientation(VERTICAL);
        LayoutParams linearLayout_layoutparams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        linearLayout.setLayoutParams(linearLayout_layoutparams);

        ButtonGroup buttonGroup = new ButtonGroup(getContext());
        buttonGroup.setId(RechargeIdConstants.groupId);
        LayoutParams layoutParams_buttonGroup = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // 10dp of space above and below the button group.
        layoutParams_buttonGroup.setMargins(0, padding_all_view, 0, padding_all_view);
        buttonGroup.setLayoutParams(layoutParams_buttonGroup);

        linearLayout.addView(buttonGroup);

        EditText editText = new EditText(getContext());

        editText.setOnEditorActionListener(new EditorActionListener(this,editText));

        editText.setId(RechargeIdConstants.inputId);
        LayoutParams amountInputEditText_layout_params = new LayoutParams(LayoutParams.MATCH_PARENT, DensityUtil.dip2px(getContext(), 40));
        // The bottom margin is half the standard spacing, so 10dp becomes 5dp.
        amountInputEditText_layout_params.setMargins(padding_all_view, 0, padding_all_view, padding_all_view / 2);
        editText.setLayoutParams(amountInputEditText_layout_params);
        GradientDrawable gradientDrawable_amountInputEditText = new GradientDrawable();
        gradientDrawable_amountInputEditText.setStroke(DensityUtil.dip2px(getContext(), 1), PopupColors.primaryColor);
        gradientDrawable_amountInputEditText.setCornerRadius(DensityUtil.dip2px(getContext(), 3));
        editText.setBackgroundDrawable(gradientDrawable_amountInputEditText);
        editText.setGravity(Gravity.CENTER);
        editText.setTextSize(18);
        // At most four characters, so the highest amount that can be typed is 9999, the top of the
        // hinted range.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
        // A numeric keyboard without sign or decimal point.
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        editText.setHint("自定义金额(1～9999)");
        editText.setHintTextColor(PopupColors.primaryColor);
        editText.setTextColor(PopupColors.primaryColor);

        // Touching the field clears the preset selection in the button group.
        editText.setOnTouchListener(new GroupTouchListener(this, buttonGroup));
        linearLayout.addView(editText);
        return linearLayout;
    }

    /**
     * Returns a horizontal row with the label first, then the icon button with id wxId (502), then
     * the one with alipayId (503).
     */
    private View buildPayMethods() {
        int padding = DensityUtil.dip2px(getContext(), 10.0f);
        TextView textView = ViewFactory.createTextView(getContext(), "支付方式", 16f);
        textView.setTextColor(PopupColors.titleTextColor);
        textView.setPadding(padding, 0, 0, 0);
        LinearLayout linearLayout = new LinearLayout(getContext());
        // Centred vertically, which aligns the label with the two icons.
        linearLayout.setGravity(Gravity.CENTER_VERTICAL);
        linearLayout.setBackgroundColor(PopupColors.lightColor);
        linearLayout.setOrientation(HORIZONTAL);
        linearLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        linearLayout.addView(textView);
        linearLayout.addView(ViewFactory.createIconButton(getContext(), ResourceUtil.getImage(getContext(), "sy233wx"), RechargeIdConstants.wxId));
        linearLayout.addView(ViewFactory.createIconButton(getContext(), ResourceUtil.getImage(getContext(), "sy233alipay"), RechargeIdConstants.alipayId));
        return linearLayout;
    }
}
