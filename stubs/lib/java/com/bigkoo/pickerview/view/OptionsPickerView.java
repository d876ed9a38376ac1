// Stand-in for Android-PickerView's OptionsPickerView: a dialog of one or two option wheels.
package com.bigkoo.pickerview.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * show() opens a dialog with the title, one NumberPicker per given list (item texts from
 * toString()), Cancel and Confirm. Confirm reports the wheels' indices to the listener.
 */
public class OptionsPickerView<T> {

    private final Context context;
    private final OnOptionsSelectListener listener;
    private final List<List<T>> lists = new ArrayList<>();
    private final int[] selected = new int[3];
    private String title;

    public OptionsPickerView(Context context, OnOptionsSelectListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void setTitleText(String title) {
        this.title = title;
    }

    public void setSelectOptions(int option1) {
        selected[0] = option1;
    }

    public void setSelectOptions(int option1, int option2) {
        selected[0] = option1;
        selected[1] = option2;
    }

    /** One wheel per non-null list. */
    public void setPicker(List<T> options1, List<T> options2, List<T> options3) {
        // Unlike the library, whose setPicker links each wheel to the wheel before it, these lists
        // stay independent, exactly as with setNPicker.
        setNPicker(options1, options2, options3);
    }

    /** Wheels that do not depend on each other, one per non-null list. */
    public void setNPicker(List<T> options1, List<T> options2, List<T> options3) {
        lists.clear();
        for (List<T> list : Arrays.asList(options1, options2, options3)) {
            if (list != null) {
                lists.add(list);
            }
        }
    }

    public void show() {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        final NumberPicker[] pickers = new NumberPicker[lists.size()];
        for (int i = 0; i < pickers.length; i++) {
            List<T> list = lists.get(i);
            String[] texts = new String[list.size()];
            for (int j = 0; j < texts.length; j++) {
                // This always uses toString(), whereas the library shows getPickerViewText() for
                // items implementing IPickerViewData.
                texts[j] = String.valueOf(list.get(j));
            }
            NumberPicker picker = new NumberPicker(context);
            picker.setMaxValue(texts.length - 1);
            picker.setDisplayedValues(texts);
            picker.setWrapSelectorWheel(false);
            picker.setValue(selected[i]);
            pickers[i] = picker;
            row.addView(picker, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        }
        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(row)
                .setNegativeButton("Cancel", null)
                .create();
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "Confirm", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                int[] chosen = new int[3];
                for (int i = 0; i < pickers.length; i++) {
                    chosen[i] = pickers[i].getValue();
                }
                listener.onOptionsSelect(chosen[0], chosen[1], chosen[2],
                        dialog.getButton(DialogInterface.BUTTON_POSITIVE));
            }
        });
        dialog.show();
    }
}
