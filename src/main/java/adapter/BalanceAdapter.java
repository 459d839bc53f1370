/*
 * Turns a list of withdrawal records into rows for an AdapterView: getCount and getItem read the
 * list passed in, and getView fills one row from the record at that position. The list is kept by
 * reference, not copied.
 */
package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import bean.BalanceData;

import com.valnenix.dudukuaiyunc.R;

import java.util.List;

/**
 * 提现记录: one row per record with its date, the account type and the amount.
 */
public class BalanceAdapter extends BaseAdapter {
    private List<BalanceData> list;

    public BalanceAdapter(List<BalanceData> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a null convertView inflates balance_item; a recycled row is reused, and all three
        // texts are overwritten below.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.balance_item, parent, false);
        }
        TextView date = (TextView) convertView.findViewById(R.id.balance_date);
        TextView type = (TextView) convertView.findViewById(R.id.balance_type);
        TextView money = (TextView) convertView.findViewById(R.id.balance_money);

        BalanceData balanceData = list.get(position);
        date.setText(balanceData.getCreateDate());
        // "1" 微信, "2" 支付宝
        if ("1".equals(balanceData.getType())) {
            type.setText("微信");
        } else if ("2".equals(balanceData.getType())) {
            type.setText("支付宝");
        } else {
            // Any other type code is shown as it stands.
            type.setText(balanceData.getType());
        }
        // The double is concatenated as Java prints it, so 50 shows as "50.0元".
        money.setText(balanceData.getMoney() + "元");
        return convertView;
    }
}
