/*
 * Stand-in for the AndroidPicker library (not served): a wheel of strings placed from XML, with the
 * drawing and scrolling of WheelView (no wrap-around). OnWheelChangeListener.onItemSelected(index,
 * item) reports every new selection: the one setItems(...) makes (index 0, or the index given),
 * each one the user scrolls or taps to, and the current one to a listener set after the items.
 */
package cn.addapp.pickers.widget;

import android.content.Context;
import android.util.AttributeSet;

import java.util.List;

public class WheelListView extends WheelView {

    private OnWheelChangeListener onWheelChangeListener;

    public WheelListView(Context context) {
        this(context, null, 0);
    }

    public WheelListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setCanLoop(false);
    }

    public void setItems(List<String> items) {
        setItems(items, 0);
    }

    public void setItems(List<String> items, int index) {
        replaceItems(items, index);
        if (!items().isEmpty()) {
            onSelected(getCurrentItem(), false);
        }
    }

    /** The listener is told the current selection at once, as a wheel set up before it shows it. */
    public void setOnWheelChangeListener(OnWheelChangeListener listener) {
        this.onWheelChangeListener = listener;
        if (!items().isEmpty()) {
            onSelected(getCurrentItem(), false);
        }
    }

    @Override
    void onSelected(int index, boolean byUser) {
        if (onWheelChangeListener != null) {
            onWheelChangeListener.onItemSelected(index, items().get(index));
        }
    }

    public interface OnWheelChangeListener {
        void onItemSelected(int index, String item);
    }
}
