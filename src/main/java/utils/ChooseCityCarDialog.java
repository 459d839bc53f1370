/*
 * Shows a two-wheel picker: the left wheel lists the city names from Data, and the right wheel
 * lists the car types for the chosen city, which are fetched from the server each time the city
 * changes. onCreate fills the city wheel, selects its first entry and starts the first car fetch.
 * The wheel listeners keep selectCity and selectCar in step with the wheels and enlarge the text
 * of the centred item. The sure button passes both selections to the registered OnCityCarListener,
 * and every click dismisses the dialog except one on vChangeChild.
 */
package utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import bean.CityCarType;

import com.valnenix.dudukuaiyunc.R;

import data.BaseDataService;
import data.Data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import utils.widget.adapters.AbstractWheelTextAdapter;
import utils.widget.views.OnWheelChangedListener;
import utils.widget.views.OnWheelScrollListener;
import utils.widget.views.WheelView;

public class ChooseCityCarDialog extends Dialog implements View.OnClickListener{
    /**
     * Created on the thread that constructs the dialog; car results are posted through it, so all
     * wheel and adapter changes happen on that thread.
     */
    private Handler handler = new Handler();

    private OnCityCarListener onCityCarListener;

    private WheelView mWheelViewCity;
    private WheelView mWheelViewCar;

    private ArrayList<String> array_City = new ArrayList<String>();
    /**
     * Each adapter keeps a reference to its list, not a copy, so clearing arry_car in initCar also
     * empties the list behind the car wheel's current adapter.
     */
    private ArrayList<String> arry_car =new ArrayList<String>();

    private TextView btnSure;
    private TextView btnCancel;
    private View vChangeCityCar;
    private View vChangeChild;

    private CityCarTextAdapter cityAdapter;
    private CityCarTextAdapter cardapter;


    /**
     * Handed to the listener on sure; selectCar is empty while a car fetch is pending and after
     * one that threw.
     */
    private String selectCity;
    private String selectCar;

    /**
     * Sizes for the centred item and for the other items, used by both adapters and by
     * setTextviewSize.
     */
    private int maxTextSize = 24;
    private int minTextSize = 14;
    private Context context;
    /**
     * Maps each car type name of the current city to its id; it is rebuilt on each successful
     * fetch and also handed to Data.
     */
    private HashMap<String,String> mCar_id;

    public ChooseCityCarDialog(Context context) {
        super(context, R.style.ShareDialog);
        this.context = context;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_city_car);

        mWheelViewCity = (WheelView) findViewById(R.id.city);
        mWheelViewCar = (WheelView) findViewById(R.id.car);
        vChangeCityCar = findViewById(R.id.choose);
        vChangeChild = findViewById(R.id.child);
        btnSure = (TextView) findViewById(R.id.sure);
        btnCancel = (TextView) findViewById(R.id.cancel);

        vChangeCityCar.setOnClickListener(this);
        vChangeChild.setOnClickListener(this);
        btnSure.setOnClickListener(this);
        btnCancel.setOnClickListener(this);

        initCity();
        // The city wheel shows five rows and starts on the first city, whose name seeds selectCity
        // and the first car fetch.
        cityAdapter = new CityCarTextAdapter(context, array_City, 0, maxTextSize, minTextSize);
        mWheelViewCity.setVisibleItems(5);
        mWheelViewCity.setViewAdapter(cityAdapter);
        mWheelViewCity.setCurrentItem(0);

        selectCity= (String) cityAdapter.getItemText(mWheelViewCity.getCurrentItem());
        initCar(selectCity);

        /**城市     **/
        mWheelViewCity.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // The centred text is enlarged as soon as the item changes, not only when
                // scrolling stops.
                String curriteItemText = (String) cityAdapter.getItemText(wheel.getCurrentItem());
                selectCity = curriteItemText;
                setTextviewSize(curriteItemText, cityAdapter);
                // The new city's car list replaces the old one only when its response arrives.
                // selectCar is cleared now and set at that point.
                initCar(selectCity);

            }
        });

        mWheelViewCity.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {

            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                // Resizes again once the wheel settles, using the views the adapter holds at that
                // moment.
                String currentText = (String) cityAdapter.getItemText(wheel.getCurrentItem());
                setTextviewSize(currentText, cityAdapter);
            }
        });


        /**汽车类型**/

        mWheelViewCar.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // Reads the adapter installed by the latest car response; selectCar follows this
                // wheel until the next city change clears it.
                String currentText = (String) cardapter.getItemText(wheel.getCurrentItem());
                selectCar = currentText;
                setTextviewSize(currentText, cardapter);

            }
        });
        mWheelViewCar.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {

            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                String currentText = (String) cardapter.getItemText(wheel.getCurrentItem());
                setTextviewSize(currentText, cardapter);
            }
        });
    }

    /**
     * Clears the car list and the selected car at once on the calling thread, then fetches in the
     * background. The list, the name-to-id map and a fresh adapter are rebuilt on the main thread
     * through handler, unless another city has been chosen since. On a network or JSON exception
     * nothing is posted, so the list stays empty and no car is selected.
     */
    private void initCar(final String mSelectCity) {
        arry_car.clear();
        selectCar = "";
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The city name is turned into its id through Data.getCity_Id, and the request
                    // blocks only this worker thread.
                    final JSONObject jsonData = BaseDataService.getCarJson(Data.getCity_Id().get(mSelectCity));
                    if (jsonData.getInt("code") == 100) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // For example, picking city A and then B quickly starts two
                                // fetches; if the answer for A arrives last, it finds selectCity
                                // equal to B and is discarded.
                                if (!mSelectCity.equals(selectCity)) {
                                    return;
                                }
                                arry_car.clear();
                                CityCarType cityCarType;
                                // If the results array is missing or malformed, getCityCarType
                                // returns only the entries parsed before the failure, so the wheel
                                // can end up short or empty.
                                List<CityCarType> cityCarTypes = DataParser.getCityCarType(jsonData);
                                mCar_id=new HashMap<>();
                                for (int i = 0; i < cityCarTypes.size(); i++) {
                                    cityCarType = cityCarTypes.get(i);
                                    arry_car.add(cityCarType.getName());
                                    // A repeated name keeps the id of its last occurrence, while
                                    // the wheel still lists that name twice.
                                    mCar_id.put(cityCarType.getName(), cityCarType.getCarTypeId());
                                }
                                Data.setCars_Id(mCar_id);
                                // Both branches install a new adapter and select the first car;
                                // only the replacement path calls invalidateWheel(true) before the
                                // swap.
                                if (mWheelViewCar.getViewAdapter() == null) {
                                    cardapter = new CityCarTextAdapter(context, arry_car, 0, maxTextSize, minTextSize);
                                    mWheelViewCar.setVisibleItems(5);
                                    mWheelViewCar.setViewAdapter(cardapter);
                                    mWheelViewCar.setCurrentItem(0);
                                    selectCar = (String) cardapter.getItemText(mWheelViewCar.getCurrentItem());
                                } else {
                                    mWheelViewCar.invalidateWheel(true);
                                    cardapter = new CityCarTextAdapter(context, arry_car, 0, maxTextSize, minTextSize);
                                    mWheelViewCar.setVisibleItems(5);
                                    mWheelViewCar.setViewAdapter(cardapter);
                                    mWheelViewCar.setCurrentItem(0);
                                    selectCar = (String) cardapter.getItemText(mWheelViewCar.getCurrentItem());

                                }

                            }
                        });
                    } else {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (!mSelectCity.equals(selectCity)) {
                                    return;
                                }
                                arry_car.clear();
                                // A code other than 100 puts one blank entry in the wheel, so the
                                // wheel still has an item to centre and selectCar becomes the
                                // empty string.
                                arry_car.add("");
                                cardapter = new CityCarTextAdapter(context, arry_car, 0, maxTextSize, minTextSize);
                                mWheelViewCar.setVisibleItems(5);
                                mWheelViewCar.setViewAdapter(cardapter);
                                mWheelViewCar.setCurrentItem(0);
                                selectCar = (String) cardapter.getItemText(mWheelViewCar.getCurrentItem());
                            }
                        });
                    }
                } catch (NetConnectionException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).start();


    }


    /**
     * Appends the city names in Data's order without clearing the list first, so repeated calls
     * would duplicate them.
     */
    private void initCity() {
        String[] citys = Data.getCitys();
        for(int i=0;i<citys.length;i++){
            array_City.add(citys[i]);
        }
    }


    /**
     * Without a listener, the sure button only dismisses the dialog.
     */
    public void setCityCarListener(OnCityCarListener onCityCarListener) {
        this.onCityCarListener = onCityCarListener;
    }


    public interface OnCityCarListener {
        public void onClick(String city,String car);
    }


    @Override
    public void onClick(View v) {
        if (v == btnSure) {
            if (onCityCarListener != null) {
                onCityCarListener.onClick(selectCity, selectCar);
            }
        } else if (v == btnCancel) {

        } else if (v == vChangeChild) {

            // Only a click on vChangeChild leaves the dialog open; a click on vChangeCityCar falls
            // through to dismiss like cancel does.
            return;
        } else {

        }
        dismiss();
    }


    /**
     * Matches by text, not by position: each view from getTestViews whose text equals the chosen
     * item gets maxTextSize and the others get minTextSize, so duplicate names are both enlarged.
     */
    public void setTextviewSize(String curriteItemText, CityCarTextAdapter adapter) {
        ArrayList<View> arrayList = adapter.getTestViews();
        int size = arrayList.size();

        for (int i = 0; i < size; i++) {
            TextView textvew = (TextView) arrayList.get(i);
            String currentText = textvew.getText().toString();
            if (curriteItemText.equals(currentText)) {
                textvew.setTextSize(maxTextSize);
            } else {
                textvew.setTextSize(minTextSize);
            }
        }
    }


    /**
     * Wheel adapter over a shared list of strings; it inflates item_time rows and writes each
     * string into their tempValue text view.
     */
    private class CityCarTextAdapter extends AbstractWheelTextAdapter {

        ArrayList<String> list;

        protected CityCarTextAdapter(Context context, ArrayList<String> list, int currentItem, int maxsize, int minsize) {
            super(context, R.layout.item_time, 0, currentItem, maxsize, minsize);
            this.list = list;
            setItemTextResource(R.id.tempValue);
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            View view = super.getItem(index, cachedView, parent);
            return view;
        }

        @Override
        public int getItemsCount() {
            return list.size();
        }

        @Override
        protected CharSequence getItemText(int index) {
            // Appending an empty string turns a null entry into the text "null" instead of
            // failing.
            return list.get(index) + "";
        }

    }

}
