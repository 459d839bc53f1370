package utils.widget.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Text items for a WheelView. Each item inflates itemResource and shows getItemText in the
 * TextView itemTextResource (0: the item view is the TextView itself).
 */
public abstract class AbstractWheelTextAdapter {
    protected Context context;
    protected LayoutInflater inflater;
    protected int itemResourceId;
    protected int itemTextResourceId;

    /**
     * The item shown at maxsize; every other item is shown at minsize.
     */
    private int currentIndex;
    private int maxsize;
    private int minsize;

    /**
     * Every item TextView this adapter has made, so callers can resize them.
     */
    private ArrayList<View> arrayList = new ArrayList<View>();

    protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource, int currentItem, int maxsize, int minsize) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.itemResourceId = itemResource;
        this.itemTextResourceId = itemTextResource;
        this.currentIndex = currentItem;
        this.maxsize = maxsize;
        this.minsize = minsize;
    }

    public void setItemTextResource(int itemTextResource) {
        this.itemTextResourceId = itemTextResource;
    }

    /**
     * Reuses convertView when given, otherwise inflates a new item and remembers its TextView.
     */
    public View getItem(int index, View convertView, ViewGroup parent) {
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        if (convertView == null) {
            convertView = inflater.inflate(itemResourceId, parent, false);
            arrayList.add(getTextView(convertView));
        }
        TextView textView = getTextView(convertView);
        textView.setText(getItemText(index));
        if (index == currentIndex) {
            textView.setTextSize(maxsize);
        } else {
            textView.setTextSize(minsize);
        }
        return convertView;
    }

    private TextView getTextView(View view) {
        if (itemTextResourceId == 0) {
            return (TextView) view;
        }
        return (TextView) view.findViewById(itemTextResourceId);
    }

    public ArrayList<View> getTestViews() {
        return arrayList;
    }

    public abstract int getItemsCount();

    protected abstract CharSequence getItemText(int index);
}
