package utils.widget.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import utils.widget.adapters.AbstractWheelTextAdapter;

/**
 * Vertical picker: shows visibleItems rows, the current item in the middle and its neighbours
 * above and below. Dragging moves the current item one row per row height.
 */
public class WheelView extends LinearLayout {
    private int visibleItems = 5;
    private int currentItem = 0;
    private AbstractWheelTextAdapter viewAdapter;

    /**
     * Item views now on screen, and item views not shown; both are handed back to the adapter as
     * convertViews on the next rebuild.
     */
    private List<View> shownItems = new ArrayList<View>();
    private LinkedList<View> recycled = new LinkedList<View>();

    private List<OnWheelChangedListener> changingListeners = new LinkedList<OnWheelChangedListener>();
    private List<OnWheelScrollListener> scrollingListeners = new LinkedList<OnWheelScrollListener>();

    private boolean isScrolling;
    private float lastY;

    public WheelView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        buildItems();
    }

    public void setViewAdapter(AbstractWheelTextAdapter viewAdapter) {
        this.viewAdapter = viewAdapter;
        // Views made by the previous adapter are not reused by the new one.
        invalidateWheel(true);
    }

    public AbstractWheelTextAdapter getViewAdapter() {
        return viewAdapter;
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * An index outside the adapter's items is ignored. A change rebuilds the rows, then tells
     * the changing listeners.
     */
    public void setCurrentItem(int index) {
        if (viewAdapter == null || index < 0 || index >= viewAdapter.getItemsCount()) {
            return;
        }
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            buildItems();
            for (OnWheelChangedListener listener : changingListeners) {
                listener.onChanged(this, old, currentItem);
            }
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    /**
     * Rebuilds the shown rows from the adapter. clearCaches drops the old item views, so the
     * adapter makes new ones.
     */
    public void invalidateWheel(boolean clearCaches) {
        if (clearCaches) {
            shownItems.clear();
            recycled.clear();
        }
        buildItems();
    }

    private void buildItems() {
        recycled.addAll(shownItems);
        shownItems.clear();
        removeAllViews();
        if (viewAdapter == null) {
            return;
        }
        int first = currentItem - visibleItems / 2;
        for (int i = first; i < first + visibleItems; i++) {
            View view;
            if (i >= 0 && i < viewAdapter.getItemsCount()) {
                view = viewAdapter.getItem(i, recycled.poll(), this);
                shownItems.add(view);
            } else {
                // Empty row, so the current item stays in the middle at both ends of the list.
                view = new View(getContext());
            }
            addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        }
    }

    /**
     * With no fixed height the wheel is as tall as visibleItems rows of its tallest item.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            int rowHeight = 0;
            for (View view : shownItems) {
                view.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                rowHeight = Math.max(rowHeight, view.getMeasuredHeight());
            }
            int height = resolveSize(rowHeight * visibleItems + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!isScrolling) {
                    isScrolling = true;
                    for (OnWheelScrollListener listener : scrollingListeners) {
                        listener.onScrollingStarted(this);
                    }
                }
                int rowHeight = getHeight() / visibleItems;
                if (rowHeight <= 0) {
                    // Not laid out yet: a row counts as 36dp.
                    rowHeight = (int) (36 * getResources().getDisplayMetrics().density);
                }
                // Dragging down brings the earlier items into the middle, dragging up the later ones.
                while (event.getY() - lastY >= rowHeight) {
                    lastY += rowHeight;
                    setCurrentItem(currentItem - 1);
                }
                while (lastY - event.getY() >= rowHeight) {
                    lastY -= rowHeight;
                    setCurrentItem(currentItem + 1);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (isScrolling) {
                    isScrolling = false;
                    for (OnWheelScrollListener listener : scrollingListeners) {
                        listener.onScrollingFinished(this);
                    }
                }
                break;
        }
        return true;
    }
}
