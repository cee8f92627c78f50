/*
 * Shows the details of one transaction record passed through the fragment arguments. onCreateView
 * reads the record, binds every view by resource name in bindViews, then fills them in
 * populateDetails, which relies on those fields being set. The transaction type picks which
 * sections appear. Game spending shows the item and each part of the payment, recharge shows the
 * pay method, and platform-coin grants and transfers show a description. Sections that are not
 * chosen keep the visibility the layout gives them.
 */
package cn.sy233;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sy233.sdk.usercenter.model.TransactionRecordModel;

public class TransactionDetailDialog extends BaseDialogFragment {
	private TransactionRecordModel record;
	private TextView gameOrderNumberText;
	private LinearLayout contentDetailLayout;
	private TextView gameNameText;
	private TextView propNameText;
	private TextView propNumberText;
	private TextView originalPriceText;
	private TextView propDiscountText;
	private TextView orderMoneyText;
	private LinearLayout orderDetailLayout;
	private LinearLayout externalPayLayout;
	private ImageView externalPayImage;
	private TextView externalPayTypeText;
	private TextView externalMoneyText;
	private LinearLayout balancePayLayout;
	private TextView balanceMoneyText;
	private LinearLayout discountDeductionLayout;
	private TextView discountMoneyText;
	private LinearLayout privateMoneyLayout;
	private TextView privateMoneyText;
	private LinearLayout platformDeductionLayout;
	private TextView platformMoneyText;
	private TextView transactionTypeText;
	private LinearLayout payTypeLayout;
	private TextView payTypeText;
	private TextView transactionTimeText;
	private TextView transactionOrderNumberText;
	private LinearLayout gameOrderLayout;
	private LinearLayout descLayout;
	private TextView descText;

	public static TransactionDetailDialog newInstance(TransactionRecordModel record) {
		TransactionDetailDialog dialog = new TransactionDetailDialog();
		Bundle args = new Bundle();
		// The record is stored as a Serializable under "data", the key onCreateView reads back.
		args.putSerializable("data", record);
		dialog.setArguments(args);
		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(ResourceUtil.getLayoutId(getActivity(),
				"sy233transcation_detail_dialog"), null);
		record=(TransactionRecordModel) getArguments().getSerializable("data");
		initContentView(view);
		setTitle("交易详情");
		bindViews();
		populateDetails();
		return view;
	}

	private void bindViews() {
		orderMoneyText = (TextView) findViewByName("tv_order_money");
		orderDetailLayout = (LinearLayout) findViewByName("ll_order_detail");
		externalPayLayout = (LinearLayout) findViewByName("ll_external_pay");
		externalPayImage = (ImageView) findViewByName("iv_external_pay_Image");
		externalPayTypeText = (TextView) findViewByName("tv_external_pay_type");
		externalMoneyText = (TextView) findViewByName("tv_external_money");
		balancePayLayout = (LinearLayout) findViewByName("ll_balance_pay");
		balanceMoneyText = (TextView) findViewByName("tv_balance_money");
		discountDeductionLayout = (LinearLayout) findViewByName("ll_discount_deduction");
		discountMoneyText = (TextView) findViewByName("tv_discount_money");
		privateMoneyLayout = (LinearLayout) findViewByName("ll_private_money");
		privateMoneyText = (TextView) findViewByName("tv_private_money");
		platformDeductionLayout = (LinearLayout) findViewByName("ll_platform_deduction");
		platformMoneyText = (TextView) findViewByName("tv_platform_money");
		transactionTypeText = (TextView) findViewByName("tv_transaction_type");
		payTypeLayout = (LinearLayout) findViewByName("ll_pay_type");
		payTypeText = (TextView) findViewByName("tv_pay_type");
		transactionTimeText = (TextView) findViewByName("tv_transaction_time");
		transactionOrderNumberText = (TextView) findViewByName("tv_transaction_order_number");
		gameOrderLayout = (LinearLayout) findViewByName("ll_game_order");
		gameOrderNumberText = (TextView) findViewByName("tv_game_order_number");
		descLayout = (LinearLayout) findViewByName("ll_transaction_desc");
		descText = (TextView) findViewByName("tv_transaction_desc_content");
		contentDetailLayout = (LinearLayout) findViewByName("ll_transacion_content_detail");
		gameNameText = (TextView) findViewByName("tv_game_name");
		propNameText = (TextView) findViewByName("tv_prop_name");
		propNumberText = (TextView) findViewByName("tv_prop_number");
		originalPriceText = (TextView) findViewByName("tv_original_price");
		propDiscountText = (TextView) findViewByName("tv_prop_discount");
	}

	private void populateDetails() {
		// With no record, every view keeps its layout text and visibility.
		if(record!=null) {
			// Time and transaction number are set for every type, including any txTypes outside 1
			// to 4, which sets nothing else.
			transactionTimeText.setText(record.getTime());
			transactionOrderNumberText.setText(record.getTxNumber());
			// Amounts are shown as absolute values; an amount of -30 is formatted from 30 with 元
			// appended.
			if (record.getTxTypes() == 2) {
				transactionTypeText.setText("游戏消费");
				orderMoneyText.setText(MoneyFormatter.format(Math.abs(record.getAmount())) + "元");
				contentDetailLayout.setVisibility(View.VISIBLE);
				gameOrderLayout.setVisibility(View.VISIBLE);
				gameOrderNumberText.setText(record.getGameOrderId());
				gameNameText.setText(record.getGameName());
				propNameText.setText(record.getItemName());
				propNumberText.setText(record.getItemId());
				originalPriceText.setText(MoneyFormatter.format(Math.abs(record.getTxPrice())) + "元");
				// TextUtils.isEmpty covers both null and empty, so either shows 不打折.
				propDiscountText.setText(TextUtils.isEmpty(record.getTxDiscount()) ? "不打折" : record.getTxDiscount());
				// The external payment row appears only when mMoney is positive and the pay type
				// is 1 or 2; any other pay type leaves the row as the layout sets it.
				if (record.getmMoney() > 0) {
					if (record.getTxPayType() == 1) {
						externalPayLayout.setVisibility(View.VISIBLE);
						externalPayTypeText.setText("微信支付");
						externalPayImage.setImageResource(ResourceUtil.getImageId(activity, "sy233wx"));
						externalMoneyText.setText("-" + MoneyFormatter.format(record.getmMoney()) + "元");
					} else if (record.getTxPayType() == 2) {
						externalPayLayout.setVisibility(View.VISIBLE);
						externalPayTypeText.setText("支付宝支付");
						externalPayImage.setImageResource(ResourceUtil.getImageId(activity, "sy233alipay"));
						externalMoneyText.setText("-" + MoneyFormatter.format(record.getmMoney()) + "元");
					}
				}
				// Each remaining payment part gets its own row only when its amount is positive,
				// so a zero or negative part stays as the layout sets it.
				if (record.getvMoney() > 0) {
					balancePayLayout.setVisibility(View.VISIBLE);
					balanceMoneyText.setText("-" + MoneyFormatter.format(record.getvMoney()) + "元");
				}
				if (record.getpMoney() > 0) {
					platformDeductionLayout.setVisibility(View.VISIBLE);
					// The same pMoney value is shown twice: formatted as money, and raw as a count
					// in parentheses, so 5 gives the formatted 5 followed by (5个).
					platformMoneyText.setText("-" + MoneyFormatter.format(record.getpMoney()) + "元(" + record.getpMoney() + "个)");
				}
				if (record.getyMoney() > 0) {
					discountDeductionLayout.setVisibility(View.VISIBLE);
					discountMoneyText.setText("-" + MoneyFormatter.format(record.getyMoney()) + "元");
				}
				if (record.getpGameMoney() > 0) {
					privateMoneyLayout.setVisibility(View.VISIBLE);
					privateMoneyText.setText("-" + MoneyFormatter.format(record.getpGameMoney()) + "元");
				}
			} else if (record.getTxTypes() == 1) {
				transactionTypeText.setText("余额充值");
				orderMoneyText.setText(MoneyFormatter.format(Math.abs(record.getAmount())) + "元");
				payTypeLayout.setVisibility(View.VISIBLE);
				// Pay types other than 1 and 2 make the row visible but leave its text as the
				// layout has it.
				switch (record.getTxPayType()) {
					case 1:
						payTypeText.setText("微信支付");
						break;
					case 2:
						payTypeText.setText("支付宝支付");
						break;
					default:
						break;
				}
			} else if (record.getTxTypes() == 3) {
				transactionTypeText.setText("平台币赠送");
				// Platform coin grants are shown as a raw count with 个, without MoneyFormatter.
				orderMoneyText.setText(Math.abs(record.getAmount()) + "个");
				descLayout.setVisibility(View.VISIBLE);
				descText.setText(record.getTxDesc());
			} else if (record.getTxTypes() == 4) {
				transactionTypeText.setText("余额转账");
				orderMoneyText.setText(MoneyFormatter.format(Math.abs(record.getAmount())) + "元");
				descLayout.setVisibility(View.VISIBLE);
				descText.setText(record.getTxDesc());
			}
		}
	}

	@Override
	public String getDialogTag() {
		return "TransactionDetailDialog";
	}
}
