// Stand-in for Android-PickerView's TimePickerView: a dialog for picking a date.
package com.bigkoo.pickerview.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.DatePicker;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;

/**
 * show() opens a dialog with a DatePicker at the given date, Cancel and Confirm. Confirm reports
 * the picked day, keeping the given date's time of day.
 */
public class TimePickerView {

    private final Context context;
    private final OnTimeSelectListener listener;
    private final Calendar date;

    public TimePickerView(Context context, OnTimeSelectListener listener, Calendar date) {
        this.context = context;
        this.listener = listener;
        this.date = date;
    }

    public void show() {
        final DatePicker picker = new DatePicker(context);
        picker.init(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH), null);
        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setView(picker)
                .setNegativeButton("Cancel", null)
                .create();
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "Confirm", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                Calendar picked = (Calendar) date.clone();
                picked.set(picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
                listener.onTimeSelect(picked.getTime(), dialog.getButton(DialogInterface.BUTTON_POSITIVE));
            }
        });
        dialog.show();
    }
}
