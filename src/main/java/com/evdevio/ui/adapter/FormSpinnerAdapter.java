/*
 * Supplies a spinner with ItemValue entries and draws each one from the platform's simple spinner
 * layouts, using the entry's name as the text. getItem returns the ItemValue itself, so a
 * spinner's selected item is that entry. setItemValues swaps the whole list and asks the spinner
 * to redraw.
 */
package com.evdevio.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evdevio.bean.ItemValue;

import java.util.List;

/**
 * A spinner's entries. Its items are the ItemValues themselves, shown by name.
 */
public class FormSpinnerAdapter extends BaseAdapter {
    private List<ItemValue> mItemValues;
    private Context mContext;

    public FormSpinnerAdapter(Context context, List<ItemValue> itemValues) {
        mContext = context;
        mItemValues = itemValues;
    }

    public void setItemValues(List<ItemValue> itemValues) {
        mItemValues = itemValues;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // The count comes from the list held right now, so that list must not be null;
        // setItemValues keeps the reference it is given and does not copy it.
        return mItemValues.size();
    }

    @Override
    public ItemValue getItem(int position) {
        return mItemValues.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are only positions, so the same id points at another entry once the list is
        // replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bind(android.R.layout.simple_spinner_item, position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return bind(android.R.layout.simple_spinner_dropdown_item, position, convertView, parent);
    }

    /**
     * Both the closed spinner and its drop-down rows come through here. A recycled convertView is
     * reused and only its text is reset. The cast relies on both platform layouts having a
     * TextView as their root.
     */
    private View bind(int layout, int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(layout, parent, false);
        }
        ((TextView) convertView).setText(mItemValues.get(position).name);
        return convertView;
    }
}
