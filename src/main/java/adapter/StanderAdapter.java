/*
 * Shows a fare table in an AdapterView: each getView call binds one Car_typeMoney from the list to
 * a stander_item row and builds the label text around its numeric fields. The list is held by
 * reference and indexed by position throughout.
 */
package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import bean.Car_typeMoney;

import com.valnenix.dudukuaiyunc.R;

import java.util.List;

/**
 * 收费标准: one row per car type with its starting fare, the distance it covers and the fare per
 * further kilometre.
 */
public class StanderAdapter extends BaseAdapter {
    private List<Car_typeMoney> list;

    public StanderAdapter(List<Car_typeMoney> list) {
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
        // Ids are positions.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a missing convertView is inflated; a recycled row has all four texts overwritten
        // below, so no stale text remains.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.stander_item, parent, false);
        }
        TextView carType = (TextView) convertView.findViewById(R.id.stander_car_type);
        TextView startMoney = (TextView) convertView.findViewById(R.id.stander_start_money);
        TextView startKil = (TextView) convertView.findViewById(R.id.stander_start_kil);
        TextView exceedMoney = (TextView) convertView.findViewById(R.id.stander_exceed_money);

        Car_typeMoney car_typeMoney = list.get(position);
        carType.setText(car_typeMoney.getCarTypeName());
        // Doubles print with a decimal part: startMoney 30 and startKil 5 give "起步价30.0元" and
        // "5.0公里内".
        startMoney.setText("起步价" + car_typeMoney.getStartMoney() + "元");
        startKil.setText(car_typeMoney.getStartKil() + "公里内");
        exceedMoney.setText("超出" + car_typeMoney.getExceedMoney() + "元/公里");
        return convertView;
    }
}
