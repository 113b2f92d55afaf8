/*
 * Stand-in for the AndroidPicker library (not served): a linked picker of two or three columns
 * (WheelView each) fed by a DataProvider: the second column's items depend on the first selection,
 * the third's on the first two. Picking in a column updates the selection and, with canLinkage,
 * reloads the columns after it at their first item. getContentView() builds the columns once
 * (makeCenterView(), which subclasses may replace) for the caller to place in its own window or
 * popup; the selected items are read with getSelectedFirstItem()/Second/Third.
 * The protected fields are the state subclasses read and write in their own makeCenterView().
 */
package cn.addapp.pickers.picker;

import android.app.Activity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.addapp.pickers.adapter.ArrayWheelAdapter;
import cn.addapp.pickers.common.LineConfig;
import cn.addapp.pickers.listeners.OnItemPickListener;
import cn.addapp.pickers.util.ScreenUtils;
import cn.addapp.pickers.widget.WheelView;

import java.util.List;

public class LinkagePicker {

    protected Activity activity;
    protected DataProvider provider;

    protected boolean weightEnable = false;
    protected boolean canLoop = true;
    /** In sp. */
    protected float textSize = 16f;
    protected int textColorFocus = 0xFF0288CE;
    protected int textColorNormal = 0xFFBBBBBB;
    protected LineConfig lineConfig = new LineConfig();

    protected int selectedFirstIndex = 0;
    protected int selectedSecondIndex = 0;
    protected int selectedThirdIndex = 0;
    protected String selectedFirstItem = "";
    protected String selectedSecondItem = "";
    protected String selectedThirdItem = "";

    protected String firstLabel = "";
    protected String secondLabel = "";
    protected String thirdLabel = "";
    protected boolean isOuterLabelEnable = false;
    protected boolean canLinkage = true;

    private float firstColumnWeight = 1f;
    private float secondColumnWeight = 1f;
    private float thirdColumnWeight = 1f;
    private int offset = 3;
    private View contentView;

    public LinkagePicker(Activity activity, DataProvider provider) {
        this.activity = activity;
        this.provider = provider;
    }

    public void setWeightEnable(boolean weightEnable) {
        this.weightEnable = weightEnable;
    }

    public void setColumnWeight(float firstColumnWeight, float secondColumnWeight, float thirdColumnWeight) {
        this.firstColumnWeight = firstColumnWeight;
        this.secondColumnWeight = secondColumnWeight;
        this.thirdColumnWeight = thirdColumnWeight;
    }

    /** In sp. */
    public int getTextSize() {
        return Math.round(textSize);
    }

    /** In sp. */
    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public void setSelectedTextColor(int textColorFocus) {
        this.textColorFocus = textColorFocus;
    }

    public void setUnSelectedTextColor(int textColorNormal) {
        this.textColorNormal = textColorNormal;
    }

    public void setSelectedIndex(int firstIndex, int secondIndex) {
        setSelectedIndex(firstIndex, secondIndex, 0);
    }

    public void setSelectedIndex(int firstIndex, int secondIndex, int thirdIndex) {
        this.selectedFirstIndex = Math.max(0, firstIndex);
        this.selectedSecondIndex = Math.max(0, secondIndex);
        this.selectedThirdIndex = Math.max(0, thirdIndex);
    }

    public void setCanLoop(boolean canLoop) {
        this.canLoop = canLoop;
    }

    /** Rows shown above and below the selected one. */
    public void setOffset(int offset) {
        this.offset = offset;
    }

    /** The picker's columns, built on the first call. */
    public View getContentView() {
        if (contentView == null) {
            contentView = makeCenterView();
        }
        return contentView;
    }

    public String getSelectedFirstItem() {
        String item = provider != null ? itemAt(provider.provideFirstData(), selectedFirstIndex) : null;
        return item != null ? item : selectedFirstItem;
    }

    public String getSelectedSecondItem() {
        String item = provider != null
                ? itemAt(provider.provideSecondData(selectedFirstIndex), selectedSecondIndex) : null;
        return item != null ? item : selectedSecondItem;
    }

    public String getSelectedThirdItem() {
        if (provider != null && provider.isOnlyTwo()) {
            return selectedThirdItem;
        }
        String item = provider != null
                ? itemAt(provider.provideThirdData(selectedFirstIndex, selectedSecondIndex), selectedThirdIndex) : null;
        return item != null ? item : selectedThirdItem;
    }

    /** Column widths in pixels (or LayoutParams constants) when weights are off. */
    protected int[] getColumnWidths(boolean onlyTwoColumn) {
        int screenWidth = ScreenUtils.widthPixels(activity);
        if (onlyTwoColumn) {
            return new int[]{screenWidth / 2, screenWidth / 2, 0};
        }
        return new int[]{screenWidth / 3, screenWidth / 3, screenWidth / 3};
    }

    protected View makeCenterView() {
        if (provider == null) {
            throw new IllegalArgumentException("please set data provider before make view");
        }
        final boolean onlyTwo = provider.isOnlyTwo();
        int[] widths = getColumnWidths(onlyTwo);
        LinearLayout layout = new LinearLayout(activity);
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER);

        final WheelView first = newWheel(columnParams(widths[0], firstColumnWeight));
        first.setAdapter(new ArrayWheelAdapter<>(provider.provideFirstData()));
        first.setCurrentItem(selectedFirstIndex);
        selectedFirstIndex = first.getCurrentItem();
        layout.addView(first);
        addLabel(layout, first, firstLabel);

        final WheelView second = newWheel(columnParams(widths[1], secondColumnWeight));
        second.setAdapter(new ArrayWheelAdapter<>(provider.provideSecondData(selectedFirstIndex)));
        second.setCurrentItem(selectedSecondIndex);
        selectedSecondIndex = second.getCurrentItem();
        layout.addView(second);
        addLabel(layout, second, secondLabel);

        final WheelView third = newWheel(columnParams(widths[2], thirdColumnWeight));
        if (!onlyTwo) {
            third.setAdapter(new ArrayWheelAdapter<>(provider.provideThirdData(selectedFirstIndex, selectedSecondIndex)));
            third.setCurrentItem(selectedThirdIndex);
            selectedThirdIndex = third.getCurrentItem();
            layout.addView(third);
            addLabel(layout, third, thirdLabel);
        }
        selectedFirstItem = valueOf(getSelectedFirstItem());
        selectedSecondItem = valueOf(getSelectedSecondItem());
        selectedThirdItem = valueOf(getSelectedThirdItem());

        first.setOnItemPickListener(new OnItemPickListener<String>() {
            @Override
            public void onItemPicked(int index, String item) {
                selectedFirstIndex = index;
                selectedFirstItem = item;
                if (!canLinkage) {
                    return;
                }
                selectedSecondIndex = 0;
                selectedThirdIndex = 0;
                second.setAdapter(new ArrayWheelAdapter<>(provider.provideSecondData(selectedFirstIndex)));
                second.setCurrentItem(selectedSecondIndex);
                selectedSecondItem = valueOf(getSelectedSecondItem());
                if (onlyTwo) {
                    return;
                }
                third.setAdapter(new ArrayWheelAdapter<>(provider.provideThirdData(selectedFirstIndex, selectedSecondIndex)));
                third.setCurrentItem(selectedThirdIndex);
                selectedThirdItem = valueOf(getSelectedThirdItem());
            }
        });
        second.setOnItemPickListener(new OnItemPickListener<String>() {
            @Override
            public void onItemPicked(int index, String item) {
                selectedSecondIndex = index;
                selectedSecondItem = item;
                if (!canLinkage || onlyTwo) {
                    return;
                }
                selectedThirdIndex = 0;
                third.setAdapter(new ArrayWheelAdapter<>(provider.provideThirdData(selectedFirstIndex, selectedSecondIndex)));
                third.setCurrentItem(selectedThirdIndex);
                selectedThirdItem = valueOf(getSelectedThirdItem());
            }
        });
        third.setOnItemPickListener(new OnItemPickListener<String>() {
            @Override
            public void onItemPicked(int index, String item) {
                selectedThirdIndex = index;
                selectedThirdItem = item;
            }
        });
        return layout;
    }

    private WheelView newWheel(LinearLayout.LayoutParams params) {
        WheelView wheel = new WheelView(activity);
        wheel.setCanLoop(canLoop);
        wheel.setTextSize(textSize);
        wheel.setSelectedTextColor(textColorFocus);
        wheel.setUnSelectedTextColor(textColorNormal);
        wheel.setLineConfig(lineConfig);
        wheel.setOffset(offset);
        wheel.setLayoutParams(params);
        return wheel;
    }

    private LinearLayout.LayoutParams columnParams(int width, float weight) {
        if (weightEnable) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.weight = weight;
            return params;
        }
        return new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private void addLabel(LinearLayout layout, WheelView wheel, String label) {
        if (TextUtils.isEmpty(label)) {
            return;
        }
        if (isOuterLabelEnable) {
            TextView tv = new TextView(activity);
            tv.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            tv.setTextSize(textSize);
            tv.setTextColor(textColorFocus);
            tv.setText(label);
            layout.addView(tv);
        } else {
            wheel.setLabel(label);
        }
    }

    private static String itemAt(List<String> items, int index) {
        return items != null && index >= 0 && index < items.size() ? items.get(index) : null;
    }

    private static String valueOf(String value) {
        return value != null ? value : "";
    }

    public interface DataProvider {

        boolean isOnlyTwo();

        List<String> provideFirstData();

        List<String> provideSecondData(int firstIndex);

        List<String> provideThirdData(int firstIndex, int secondIndex);
    }
}
