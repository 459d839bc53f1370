/*
 * Shows parking lots near a city in a list. onCreateView builds the list and starts a search for
 * the chosen city, or the current one, and sureLoactin starts a new search once the view exists.
 * searchPark geocodes the city and queries the park API on a worker thread, then posts the parsed
 * lots back through handler. On the main thread, showParks swaps the parks list that ParkAdapter
 * reads and sets the message. A reply is applied only while city still equals the city it was
 * started for.
 */
package fragment;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import bean.Park;

import com.valnenix.dudukuaiyunc.R;

import data.BaseDataService;
import data.Data;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import utils.DataParser;
import utils.NetConnectionException;

/**
 * 停车场: the parking lots within 5 km of the chosen city's centre, nearest first.
 */
public class ParkFragment extends Fragment {
    private View mView;
    private ListView park_list;
    private TextView park_message;
    /**
     * Bound to the looper of the thread that constructs the fragment, so the worker's posts run
     * there, where views may be touched.
     */
    private Handler handler = new Handler();

    /**
     * showParks replaces this list as a whole rather than editing it, and the adapter reads
     * whatever list it holds at the time.
     */
    private List<Park> parks = new ArrayList<Park>();
    private ParkAdapter mAdapter;
    /**
     * The city to search; set by sureLoactin, or the current city when the tab first opens.
     */
    private String city;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_park, container, false);
        park_list = (ListView) mView.findViewById(R.id.park_list);
        park_message = (TextView) mView.findViewById(R.id.park_message);
        mAdapter = new ParkAdapter();
        park_list.setAdapter(mAdapter);

        // A city passed to sureLoactin before the view existed is kept; the current city is used
        // only when none was set.
        if (city == null) {
            city = Data.getCurrentCity();
        }
        // onCreateView runs again whenever the view is recreated, and each run starts a fresh
        // search.
        searchPark();
        return mView;
    }

    /**
     * Sets the city to search. Before the view exists the search waits for onCreateView.
     */
    public void sureLoactin(String city) {
        this.city = city;
        if (mView != null) {
            searchPark();
        }
    }

    /**
     * Places the city with the platform geocoder, then asks the park API on a worker thread. A
     * city that cannot be placed, a failed request or no lots leave the list empty with a message.
     */
    private void searchPark() {
        // Snapshot of the city: if sureLoactin changes city while this search runs, the check at
        // the post sees a mismatch and drops the older reply.
        final String searchCity = city;
        if (searchCity == null) {
            // With no city there is no request, and the empty list shows the no-lots message.
            showParks(new ArrayList<Park>());
            return;
        }
        park_message.setText("加载中...");
        park_message.setVisibility(View.VISIBLE);
        // Context and key are read before the thread starts, because getActivity returns null once
        // the fragment is detached.
        final Context context = getActivity().getApplicationContext();
        final String key = getString(R.string.park_key);
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<Park> result = new ArrayList<Park>();
                try {
                    // The geocoder lookup blocks, which is why it runs here off the main thread;
                    // at most one match is asked for.
                    List<Address> addresses = new Geocoder(context).getFromLocationName(searchCity, 1);
                    if (addresses != null && addresses.size() > 0) {
                        Address address = addresses.get(0);
                        // 5000 m around the point, nearest first.
                        JSONObject jsonData = BaseDataService.getParkData(key, (float) address.getLatitude(),
                                (float) address.getLongitude(), 1, 5000, 1, 0);
                        // result is replaced only on success; an exception from any of the three
                        // catches below leaves it empty.
                        result = DataParser.getParkInfo(jsonData);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (NetConnectionException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                final List<Park> found = result;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // An answer for a city no longer chosen is dropped.
                        if (searchCity.equals(city)) {
                            showParks(found);
                        }
                    }
                });
            }
        }).start();
    }

    private void showParks(List<Park> found) {
        parks = found;
        // Notifying after the swap makes the ListView call getCount and getView again against the
        // new list.
        mAdapter.notifyDataSetChanged();
        // For example, a failed search yields an empty list, so the message shows; three lots hide
        // it.
        if (parks.size() == 0) {
            park_message.setText("附近没有停车场");
            park_message.setVisibility(View.VISIBLE);
        } else {
            park_message.setVisibility(View.GONE);
        }
    }

    private class ParkAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return parks.size();
        }

        @Override
        public Object getItem(int position) {
            return parks.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // A row view is inflated only when there is none to recycle; otherwise its three
                // fields are simply overwritten.
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.park_item, parent, false);
            }
            TextView name = (TextView) convertView.findViewById(R.id.park_name);
            TextView address = (TextView) convertView.findViewById(R.id.park_address);
            TextView distance = (TextView) convertView.findViewById(R.id.park_distance);

            Park park = parks.get(position);
            name.setText(park.getName());
            address.setText(park.getAddress());
            // The API gives the distance in metres.
            distance.setText((int) park.getDistance() + "米");
            return convertView;
        }
    }
}
