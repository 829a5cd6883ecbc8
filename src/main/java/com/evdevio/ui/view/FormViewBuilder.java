/*
 * Builds one settings group in code: a horizontal row with a fixed-width head (icon above a bold
 * title) and a column of label and spinner rows, one for each SettingItem. Each spinner gets a
 * FormSpinnerAdapter over its item's values and is set to the item's default index. Each is also
 * registered in the returned GroupView under its label id, together with its item and adapter, so
 * callers can later find and set it. All sizes are given in dp and multiplied by the screen
 * density.
 */
package com.evdevio.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.evdevio.bean.ItemValue;
import com.evdevio.bean.SettingItem;
import com.evdevio.bean.SpinnerItem;
import com.evdevio.ui.adapter.FormSpinnerAdapter;

/**
 * Builds a settings group: on the left its icon and title in a column headWidth dp wide, on the
 * right one labelled spinner per SettingItem, set to the item's default.
 */
public class FormViewBuilder {

    public static GroupView builder(Context context, int icon, int headWidth, String title,
                                    SettingItem[] settingItems, SpinnerItemChangeLister lister) {
        // Density turns dp into pixels; at density 2 the 8 dp padding becomes 16 px and a
        // headWidth of 80 becomes 160 px, with the int cast dropping any fraction.
        float dp = context.getResources().getDisplayMetrics().density;
        LinearLayout root = new LinearLayout(context);
        root.setPadding((int) (8 * dp), (int) (8 * dp), (int) (8 * dp), (int) (8 * dp));
        GroupView groupView = new GroupView(root);

        LinearLayout head = new LinearLayout(context);
        head.setOrientation(LinearLayout.VERTICAL);
        head.setGravity(Gravity.CENTER);
        ImageView iconView = new ImageView(context);
        iconView.setImageResource(icon);
        head.addView(iconView, new LinearLayout.LayoutParams((int) (40 * dp), (int) (40 * dp)));
        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextColor(Color.BLACK);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setGravity(Gravity.CENTER);
        head.addView(titleView);
        // The head's width is fixed, and the rows column takes what is left through its weight of
        // 1.
        root.addView(head, new LinearLayout.LayoutParams((int) (headWidth * dp), LinearLayout.LayoutParams.MATCH_PARENT));

        LinearLayout rows = new LinearLayout(context);
        rows.setOrientation(LinearLayout.VERTICAL);
        for (SettingItem settingItem : settingItems) {
            LinearLayout row = new LinearLayout(context);
            row.setGravity(Gravity.CENTER_VERTICAL);
            TextView label = new TextView(context);
            label.setText(settingItem.getLabelName());
            label.setTextColor(Color.DKGRAY);
            // Width 0 with weight 1 for both the label and the spinner splits each row's width
            // equally between them.
            row.addView(label, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            FormSpinner spinner = new FormSpinner(context);
            FormSpinnerAdapter adapter = new FormSpinnerAdapter(context, settingItem.getItemValues());
            spinner.setAdapter(adapter);
            // The default is selected before labelId and lister are set, so this first
            // setSelection tells no lister, even when the default is not position 0.
            spinner.setSelection(settingItem.getDefaultSelectIndex());
            spinner.labelId = settingItem.getLabelID();
            spinner.lister = lister;
            row.addView(spinner, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            rows.addView(row);
            // The map in GroupView is keyed by label id, so when two SettingItems share an id both
            // rows are shown but GroupView keeps only the later one.
            groupView.addSpinnerItem(new SpinnerItem(spinner, settingItem, adapter));
        }
        root.addView(rows, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        return groupView;
    }

    /**
     * Tells the lister at once when setSelection moves to another entry, whether the user chose it
     * from the list or code set it, so code that sets several spinners in turn sees each change in
     * order.
     */
    private static class FormSpinner extends Spinner {
        /**
         * Stays null until builder sets it, and setSelection checks for that.
         */
        SpinnerItemChangeLister lister;
        int labelId;

        FormSpinner(Context context) {
            super(context);
        }

        @Override
        public void setSelection(int position) {
            // The change is judged before super.setSelection, because afterwards the current
            // position already equals the new one; selecting the entry already shown tells no one.
            boolean changed = position != getSelectedItemPosition();
            super.setSelection(position);
            if (changed && lister != null) {
                // Read after the move, so the lister gets the ItemValue at the new position from
                // the adapter.
                lister.onItemChange(labelId, this, (ItemValue) getSelectedItem());
            }
        }
    }
}
