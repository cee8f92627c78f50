/*
 * Builds, in code, one list row for a gift entry and gives its text views fixed ids so
 * GiftItemViews can find them later. The row is a vertical stack: a title line, then a line that
 * splits its width evenly between a grey subtitle on the left and a right-aligned value. The
 * constructor adds the stack at once. The texts start as placeholders for code holding a
 * GiftItemViews to fill in.
 */
package cn.sy233;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class GiftItemView extends RelativeLayout {
    public GiftItemView(Context context) {
        super(context);
        addView(createItemLayout());
    }

    public View createItemLayout() {
        LinearLayout linearLayout = new LinearLayout(getContext());
        // LayoutParams resolves to RelativeLayout.LayoutParams here, since the class extends
        // RelativeLayout, which is the parent this layout is added to.
        LayoutParams linearLayout_LayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        int dp_10 = DensityUtil.dip2px(getContext(), 10.0f);
        // Used for the left and right margins.
        int dp_14 = DensityUtil.dip2px(getContext(), 14.0f);

        // Left and right margins are 14dp and top and bottom margins are 10dp, converted to pixels
        // for the screen density.
        linearLayout_LayoutParams.setMargins(dp_14, dp_10, dp_14, dp_10);

        linearLayout.setLayoutParams(linearLayout_LayoutParams);

        linearLayout.setOrientation(LinearLayout.VERTICAL);

        LinearLayout titleRow =new LinearLayout(getContext());
        LinearLayout.LayoutParams titleRowParams =new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        titleRow.setOrientation(LinearLayout.HORIZONTAL);
        titleRow.setLayoutParams(titleRowParams);
        TextView title = ViewFactory.createTextView(getContext(), "旺旺大礼包", 14f);

        title.setId(GiftItemIdConstants.titleId);
        titleRow.addView(title);

        // With zero width and the only weight in its row, the title takes the whole row width.
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 0.5f);
        title.setGravity(Gravity.LEFT);
        title.setLayoutParams(titleParams);

        linearLayout.addView(titleRow);

        LinearLayout detailRow = new LinearLayout(getContext());
        LinearLayout.LayoutParams detailRowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        detailRow.setOrientation(LinearLayout.HORIZONTAL);
        detailRowParams.setMargins(0, DensityUtil.dip2px(getContext(), 4), 0, 0);
        detailRow.setLayoutParams(detailRowParams);

        TextView subtitle = ViewFactory.createTextView(getContext(), "", 12f);
        subtitle.setTextColor(PopupColors.secondaryTextColor);
        subtitle.setGravity(Gravity.LEFT);
        subtitle.setId(GiftItemIdConstants.subtitleId);

        // The subtitle and the value each get weight 1 with zero width, so they split the row
        // equally; in a 300px row each is 150px wide.
        subtitle.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));

        detailRow.addView(subtitle);

        TextView value = ViewFactory.createTextView(getContext(), "", 14f);

        value.setId(GiftItemIdConstants.valueId);
        detailRow.addView(value);
        LinearLayout.LayoutParams valueParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);

        value.setGravity(Gravity.RIGHT);

        value.setLayoutParams(valueParams);

        linearLayout.addView(detailRow);

        return linearLayout;
    }

    /**
     * Ids only need to be unique within one row, since lookups start from the row's root view.
     */
    class GiftItemIdConstants {
        public static final int titleId = 800;
        public static final int valueId = 801;
        public static final int badgeId = 802;
        public static final int subtitleId = 803;
    }

    public static class GiftItemViews {
        public TextView title;
        public TextView value;
        public TextView badge;
        public TextView subtitle;

        /**
         * Pass the root built by createItemLayout, or a view that contains it. A field stays null
         * when no child carries its id.
         */
        public GiftItemViews(View view) {
            title = view.findViewById(GiftItemIdConstants.titleId);
            value = view.findViewById(GiftItemIdConstants.valueId);
            badge = view.findViewById(GiftItemIdConstants.badgeId);
            subtitle = view.findViewById(GiftItemIdConstants.subtitleId);
        }
    }
}
