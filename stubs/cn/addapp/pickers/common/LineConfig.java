/*
 * Stand-in for the AndroidPicker library (not served): how a wheel draws the two lines around its
 * selected row (their colour).
 */
package cn.addapp.pickers.common;

public class LineConfig {

    private int color = 0xFFDDDDDD;

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }
}
