/*
 * Stand-in for the AndroidPicker library (not served): the items of a WheelView, from a list.
 */
package cn.addapp.pickers.adapter;

import java.util.ArrayList;
import java.util.List;

public class ArrayWheelAdapter<T> {

    private final List<T> items;

    public ArrayWheelAdapter(List<T> items) {
        this.items = items != null ? new ArrayList<T>(items) : new ArrayList<T>();
    }

    public int getItemsCount() {
        return items.size();
    }

    public T getItem(int index) {
        return index >= 0 && index < items.size() ? items.get(index) : null;
    }
}
