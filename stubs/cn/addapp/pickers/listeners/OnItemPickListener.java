/*
 * Stand-in for the AndroidPicker library (not served): a wheel's selection settled on an item
 * after the user scrolled or tapped it.
 */
package cn.addapp.pickers.listeners;

public interface OnItemPickListener<T> {
    void onItemPicked(int index, T item);
}
