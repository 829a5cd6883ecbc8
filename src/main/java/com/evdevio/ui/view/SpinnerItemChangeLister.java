package com.evdevio.ui.view;

import android.widget.Spinner;

import com.evdevio.bean.ItemValue;

/**
 * Told when a form spinner is set to another entry, by the user or by code.
 */
public interface SpinnerItemChangeLister {
    void onItemChange(int labelId, Spinner spinner, ItemValue itemValue);
}
