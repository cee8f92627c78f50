/*
 * Adapter for a list of transaction records. Each row is inflated from the "sy233item_record"
 * layout and reused when Android passes it back. It shows a type label, the time, and a signed
 * amount in yuan or, for type 3, in pieces.
 */
package cn.sy233;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.sy233.sdk.usercenter.model.TransactionRecordModel;

import java.util.List;

/**
 * Transaction record rows: type, time and amount. Types as TransactionDetailDialog: 1 charge,
 * 2 game purchase, 3 platform coins given (a count), 4 transfer.
 */
public class TransactionRecordAdapter extends BaseAdapter {
	/**
	 * Indexed by type minus one, so type 1 picks the first label.
	 */
	private static final String[] TYPES = {"余额充值", "游戏消费", "平台币赠送", "余额转账"};
	private final Context context;
	private final List<TransactionRecordModel> records;

	public TransactionRecordAdapter(Context context, List<TransactionRecordModel> records) {
		this.context = context;
		this.records = records;
	}

	@Override
	public int getCount() {
		return records.size();
	}

	@Override
	public Object getItem(int position) {
		return records.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Position doubles as the id, so ids are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated with no parent. A reused convertView skips this step.
			convertView = View.inflate(context, ResourceUtil.getLayoutId(context, "sy233item_record"), null);
		}
		TransactionRecordModel record = records.get(position);
		int type = record.getTxTypes();
		// Example: type 2 shows TYPES[1]. Types 0 or 5 fall outside 1..4 and show the generic
		// "交易".
		findText(convertView, "tv_record_type").setText(type >= 1 && type <= TYPES.length ? TYPES[type - 1] : "交易");
		findText(convertView, "tv_record_time").setText(record.getTime());
		long amount = Math.abs(record.getAmount());
		String sign = record.getAmount() < 0 ? "-" : "+";
		// Example: amount -1500 of type 1 shows "-15.00元"; amount 5 of type 3 shows "+5个".
		findText(convertView, "tv_record_amount").setText(sign + (type == 3 ? amount + "个" : MoneyFormatter.format(amount) + "元"));
		return convertView;
	}

	private TextView findText(View row, String name) {
		// Looks the id up by name each time, because the layout ids are resolved at run time.
		return row.findViewById(ResourceUtil.getId(context, name));
	}
}
