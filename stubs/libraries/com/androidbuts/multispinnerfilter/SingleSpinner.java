/*
 * Stand-in for MultiSpinnerFilter's SingleSpinner (not served by any registry here), written
 * from the app's calls: a spinner that shows the picked item's name; a tap lists the items, and
 * picking one marks it alone selected and tells the listener.
 */
package com.androidbuts.multispinnerfilter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.List;

public class SingleSpinner extends Spinner {

    private static final String NONE_PICKED = "Select product";

    private List<KeyPairBoolData> items;
    private SpinnerListener listener;

    public SingleSpinner(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.spinnerStyle, Spinner.MODE_DIALOG);
        show(NONE_PICKED);
    }

    /** Shows the items with the one at selectedIndex picked, or none when it is -1. */
    public void setItems(List<KeyPairBoolData> items, int selectedIndex, SpinnerListener listener) {
        this.items = items;
        this.listener = listener;
        for (int i = 0; i < items.size(); i++) {
            items.get(i).setSelected(i == selectedIndex);
        }
        show(selectedIndex >= 0 ? items.get(selectedIndex).name : NONE_PICKED);
    }

    @Override
    public boolean performClick() {
        if (items == null || items.isEmpty()) {
            return false;
        }
        String[] names = new String[items.size()];
        int checked = -1;
        for (int i = 0; i < items.size(); i++) {
            names[i] = items.get(i).name;
            if (items.get(i).isSelected()) {
                checked = i;
            }
        }
        new AlertDialog.Builder(getContext())
                .setSingleChoiceItems(names, checked, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        for (int i = 0; i < items.size(); i++) {
                            items.get(i).setSelected(i == which);
                        }
                        show(items.get(which).name);
                        dialog.dismiss();
                        listener.onItemsSelected(items);
                    }
                })
                .show();
        return true;
    }

    private void show(String text) {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, new String[]{text});
        setAdapter(adapter);
    }
}
