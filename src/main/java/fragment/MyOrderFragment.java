package fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import list.MyOrderList;

/**
 * One page of MyOrderActivity: index 0 the current orders, 1 the history.
 */
public class MyOrderFragment extends Fragment {
    private MyOrderList mOrderList;

    public static MyOrderFragment getinstance(int index) {
        MyOrderFragment fragment = new MyOrderFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("index", index);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The list loads its first page as soon as it is made. Its rows ask for permissions
        // through the activity, so the activity is its context.
        mOrderList = new MyOrderList(getActivity(), getArguments().getInt("index"));
        return mOrderList;
    }

    /**
     * Reloads the list from page 1; nothing to do before the view exists.
     */
    public void refresh() {
        if (mOrderList != null) {
            mOrderList.startRefresh();
        }
    }
}
