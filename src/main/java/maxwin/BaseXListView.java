package maxwin;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.valnenix.dudukuaiyunc.R;

import config.Define;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import maxwin.view.XListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.NetConnectionException;

/**
 * A paged list: page 1 on startRefresh or a pull at the top, the next page when the last row
 * shows. Subclasses fetch a page in getDataSource and draw a row in getView; every element of the
 * reply's array becomes one Map in items, each value held as its string ("null" for a JSON null).
 */
public abstract class BaseXListView extends LinearLayout implements XListView.IXListViewListener {
    protected View layoutMain;
    protected Handler mHandler = new Handler(Looper.getMainLooper());
    protected List<Map<String, String>> items = new ArrayList<Map<String, String>>();

    private XListView mListView;
    private BaseAdapter mAdapter;
    private LayoutInflater mInflater;
    private String arrayName;
    /**
     * The last page loaded.
     */
    private int page = 1;
    /**
     * Raised by every refresh, so the answer of a page asked for before it is dropped.
     */
    private int generation = 0;

    public BaseXListView(Context context, int layoutRes) {
        super(context);
        mInflater = LayoutInflater.from(context);
        layoutMain = mInflater.inflate(layoutRes, this, false);
        addView(layoutMain, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mListView = (XListView) layoutMain.findViewById(R.id.xListView);
        mListView.setXListViewListener(this);
        mAdapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return items.size();
            }

            @Override
            public Object getItem(int position) {
                return items.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return BaseXListView.this.getView(position, convertView, parent, mInflater);
            }
        };
        mListView.setAdapter(mAdapter);
    }

    /**
     * The key of the reply's array that holds the rows.
     */
    public void setArrayName(String arrayName) {
        this.arrayName = arrayName;
    }

    /**
     * Loads page 1 and replaces the items with it.
     */
    public void startRefresh() {
        generation++;
        loadPage(1);
    }

    @Override
    public void onRefresh() {
        startRefresh();
    }

    @Override
    public void onLoadMore() {
        loadPage(page + 1);
    }

    /**
     * Fetches one page on a worker thread; the items change on the main thread. A page with fewer
     * rows than Define.CountEveryPage (an empty one too) is the last.
     */
    private void loadPage(final int pageNum) {
        final int loadGeneration = generation;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONArray array = getDataSource(pageNum).getJSONArray(arrayName);
                    final List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject o = array.getJSONObject(i);
                        Map<String, String> row = new HashMap<String, String>();
                        Iterator<String> keys = o.keys();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            row.put(key, o.getString(key));
                        }
                        rows.add(row);
                    }
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (loadGeneration != generation) {
                                return;
                            }
                            if (pageNum == 1) {
                                items.clear();
                            }
                            items.addAll(rows);
                            page = pageNum;
                            mListView.setPullLoadEnable(rows.size() >= Define.CountEveryPage);
                            mAdapter.notifyDataSetChanged();
                            mListView.stopRefresh();
                            mListView.stopLoadMore();
                        }
                    });
                } catch (NetConnectionException e) {
                    e.printStackTrace();
                    loadFailed(loadGeneration);
                } catch (JSONException e) {
                    e.printStackTrace();
                    loadFailed(loadGeneration);
                }
            }
        }).start();
    }

    private void loadFailed(final int loadGeneration) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (loadGeneration != generation) {
                    return;
                }
                Toast.makeText(getContext(), "数据加载失败，请检查网络", Toast.LENGTH_SHORT).show();
                findViewById(R.id.layout_listView).setVisibility(GONE);
                mListView.setVisibility(VISIBLE);
                // No further pages are asked for until the next refresh.
                mListView.setPullLoadEnable(false);
                mListView.stopRefresh();
                mListView.stopLoadMore();
            }
        });
    }

    public abstract JSONObject getDataSource(int page) throws NetConnectionException, JSONException;

    public abstract View getView(int position, View convertView, ViewGroup parent, LayoutInflater inflater);
}
