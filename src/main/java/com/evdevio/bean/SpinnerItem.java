/*
 * Binds a Spinner to its adapter and to the SettingItem that supplies its choices. It selects the
 * spinner entry whose byte matches a given value, or position 0 when none matches.
 */
package com.evdevio.bean;

import android.widget.Spinner;

import com.evdevio.ui.adapter.FormSpinnerAdapter;

public class SpinnerItem {
    public Spinner spinner;
    public SettingItem settingItem;
    public FormSpinnerAdapter formSpinnerAdapter;

    public SpinnerItem(Spinner spinner, SettingItem settingItem, FormSpinnerAdapter formSpinnerAdapter) {
        this.spinner = spinner;
        this.settingItem = settingItem;
        this.formSpinnerAdapter = formSpinnerAdapter;
    }
    public int setSpinnerSelectValue(byte value) {
        int  index=settingItem.getSelectIndex(value);
        spinner.setSelection(index);
        return index;
    }
}
