package maxwin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * ListView that asks its listener for the next page when the last row shows, and for a refresh
 * when it is pulled down while at the top.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

    /**
     * How far (dp) a pull at the top must go before it refreshes.
     */
    private static final int PULL_REFRESH_DP = 60;

    private IXListViewListener mListViewListener;
    private boolean mEnablePullLoad;
    private boolean mPullLoading;
    private boolean mPullRefreshing;
    private float mDownY = -1;

    public XListView(Context context) {
        super(context);
        setOnScrollListener(this);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnScrollListener(this);
    }

    public void setXListViewListener(IXListViewListener l) {
        mListViewListener = l;
    }

    /**
     * Whether reaching the last row asks for another page.
     */
    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
    }

    public void stopRefresh() {
        mPullRefreshing = false;
    }

    public void stopLoadMore() {
        mPullLoading = false;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (mEnablePullLoad && !mPullLoading && !mPullRefreshing && totalItemCount > 0
                && firstVisibleItem + visibleItemCount >= totalItemCount && mListViewListener != null) {
            mPullLoading = true;
            mListViewListener.onLoadMore();
        }
    }

    /**
     * Every DOWN passes here, also one that a row with a click listener takes.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            mDownY = ev.getY();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_UP:
                // A pull counts only when the first row is fully shown, i.e. the list is at its top.
                boolean atTop = getFirstVisiblePosition() == 0
                        && (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
                float pull = ev.getY() - mDownY;
                if (mDownY >= 0 && atTop && !mPullRefreshing && mListViewListener != null
                        && pull > PULL_REFRESH_DP * getResources().getDisplayMetrics().density) {
                    mPullRefreshing = true;
                    mListViewListener.onRefresh();
                }
                mDownY = -1;
                break;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Receives the refresh and next-page requests.
     */
    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }
}
