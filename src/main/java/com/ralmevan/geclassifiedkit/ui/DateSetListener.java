/*
 * Handles the date chosen in a dialog opened by DatePickerClickListener. It stores the day as
 * local midnight in the attribute's createdDate and sets defaultValue to DateFormatter's text for
 * it. It then redraws only that row, using the adapter and position the click listener carries.
 */
package com.ralmevan.geclassifiedkit.ui;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import java.util.Calendar;

import app.util.DateFormatter;

public class DateSetListener implements DatePickerDialog.OnDateSetListener {
    public final DatePickerClickListener listener;

    public DateSetListener(DatePickerClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, monthOfYear);
        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        // Clearing the time fields keeps the value at the start of the picked day instead of the
        // current clock time that getInstance carries.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        listener.attribute.createdDate = calendar.getTime();
        listener.attribute.defaultValue = DateFormatter.formatDate(listener.attribute.createdDate);
        listener.adapter.notifyItemChanged(listener.position);
    }
}
