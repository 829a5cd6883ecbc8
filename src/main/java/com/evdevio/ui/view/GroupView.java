package com.evdevio.ui.view;

import android.view.View;
import android.widget.Spinner;

import com.evdevio.bean.SpinnerItem;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One group of settings built by FormViewBuilder: its view and its spinners by label id, in the
 * order they were given.
 */
public class GroupView {
    public View view;
    private Map<Integer, SpinnerItem> mSpinnerItems = new LinkedHashMap<>();

    public GroupView(View view) {
        this.view = view;
    }

    void addSpinnerItem(SpinnerItem spinnerItem) {
        mSpinnerItems.put(spinnerItem.settingItem.getLabelID(), spinnerItem);
    }

    public Spinner getSpinner(int labelId) {
        return mSpinnerItems.get(labelId).spinner;
    }

    public SpinnerItem getSpinnerItem(int labelId) {
        return mSpinnerItems.get(labelId);
    }

    public Map<Integer, SpinnerItem> getSpinner() {
        return mSpinnerItems;
    }
}
