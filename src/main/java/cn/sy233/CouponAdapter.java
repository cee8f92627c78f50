/*
 * List adapter that fills one coupon row per item from the shared list it is given. Each row shows
 * the money, the minimum spend or "无门槛" when that is 0, and the expiry date. mode picks the state
 * label from STATES or hides it from 3 up, and rows are dimmed in modes 1 and 2.
 */
package cn.sy233;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.sy233.sdk.usercenter.model.CouponModel;

import java.util.List;

/**
 * Coupon rows: value, minimum spend and expiry. mode is the coupon state shown (0 unused, 1 used,
 * 2 expired: used and expired rows are dimmed) or 3 for the pick list, which shows no state.
 */
public class CouponAdapter extends BaseAdapter {
	private static final String[] STATES = {"未使用", "已使用", "已过期"};
	private final Context context;
	private final List<CouponModel> coupons;
	private final int mode;

	public CouponAdapter(Context context, List<CouponModel> coupons, int mode) {
		this.context = context;
		this.coupons = coupons;
		this.mode = mode;
	}

	@Override
	public int getCount() {
		return coupons.size();
	}

	@Override
	public Object getItem(int position) {
		return coupons.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable across changes to the list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A row is inflated only when there is no recycled view, and every field is rewritten
			// below so a reused row keeps no old text.
			convertView = View.inflate(context, ResourceUtil.getLayoutId(context, "sy233item_coupon"), null);
		}
		CouponModel coupon = coupons.get(position);
		findText(convertView, "tv_coupon_money").setText("￥" + MoneyFormatter.format(coupon.money));
		// A limit of 0 shows "无门槛"; any other limit shows 满, the formatted amount and 元可用.
		findText(convertView, "tv_coupon_limit").setText(coupon.limitMoney == 0 ? "无门槛"
				: "满" + MoneyFormatter.format(coupon.limitMoney) + "元可用");
		findText(convertView, "tv_coupon_expire").setText("有效期至 " + coupon.expireTime);
		TextView state = findText(convertView, "tv_coupon_state");
		// Modes 0 to 2 index STATES, while 3 or above hides the label. mode is fixed per adapter,
		// so a hidden label never needs to be shown again.
		if (mode < STATES.length) {
			state.setText(STATES[mode]);
		} else {
			state.setVisibility(View.GONE);
		}
		// Used and expired rows are drawn at half opacity, while unused rows and the pick list
		// stay fully opaque.
		convertView.setAlpha(mode == 1 || mode == 2 ? 0.5f : 1f);
		return convertView;
	}

	private TextView findText(View row, String name) {
		// Ids are looked up by resource name on every call, so the row layout must define each of
		// these names.
		return row.findViewById(ResourceUtil.getId(context, name));
	}
}
