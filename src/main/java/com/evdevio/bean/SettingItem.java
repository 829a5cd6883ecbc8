/*
 * Describes one configurable setting: an id, a label, the ordered ItemValue choices and a default
 * byte. It also maps a byte back to the position of its choice for selection.
 */
package com.evdevio.bean;

import com.evdevio.ble.data.ConvertUtils;

import java.util.ArrayList;
import java.util.List;

public class SettingItem {
    private int labelID = 0;
    private String mLabelName;
    /**
     * The second constructor and setItemValues store the given list itself, so addValue then
     * appends to the caller's list.
     */
    private List<ItemValue> mItemValues = new ArrayList<>();
    /**
     * Stays 0 until setDefaultValue is called.
     */
    private byte mDefaultValue;

    public SettingItem(int labelID, String label) {
        mLabelName = label;
        this.labelID = labelID;
    }

    public SettingItem(int labelID, String label, List<ItemValue> itemValues) {
        mLabelName = label;
        mItemValues = itemValues;
        this.labelID = labelID;
    }

    public void setItemValues(List<ItemValue> values) {
        mItemValues = values;
    }

    public List<ItemValue> getItemValues() {
        return mItemValues;
    }

    public SettingItem addValue(ItemValue itemValue) {
        mItemValues.add(itemValue);
        return this;
    }

    public SettingItem setDefaultValue(byte defaultValue) {
        mDefaultValue = defaultValue;
        return this;
    }

    public SettingItem setDefaultValue(String bitString) {
        return setDefaultValue(ConvertUtils.bit2byte(bitString));
    }

    public int getDefaultSelectIndex() {
        return getSelectIndex(mDefaultValue);
    }

    /**
     * A linear scan returns the first matching position. An unmatched value falls back to 0, the
     * first choice, so a miss looks the same as a real match at index 0.
     */
    public int getSelectIndex(byte value) {
        for (int i = 0; i < mItemValues.size(); i++) {
            if (mItemValues.get(i).value == value) {
                return i;
            }
        }
        return 0;
    }

    public int getLabelID() {
        return labelID;
    }

    public String getLabelName() {
        return mLabelName;
    }

    private String[] values;

    public String[] getValues() {
        return values;
    }

    public void setValues(String[] values) {
        this.values = values;
    }
}
