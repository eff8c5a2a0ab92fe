/*
 * Opens a date picker for one date row. onClick starts the dialog at the attribute's createdDate,
 * or at today when that is null. The result goes to a DateSetListener built around this object,
 * which reads its attribute, adapter and position to store the date and refresh the row.
 */
package com.ralmevan.geclassifiedkit.ui;

import android.app.DatePickerDialog;
import android.view.View;

import java.util.Calendar;
import java.util.Date;

import app.model.AttributeFormField;

public class DatePickerClickListener implements View.OnClickListener {
    public final UpdateClassifiedActivity.AttributeAdapter adapter;
    public final UpdateClassifiedActivity activity;
    public final AttributeFormField attribute;
    public final int position;

    public DatePickerClickListener(UpdateClassifiedActivity.AttributeAdapter adapter, UpdateClassifiedActivity activity, AttributeFormField attribute, int position) {
        this.adapter = adapter;
        this.activity = activity;
        this.attribute = attribute;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        Calendar calendar = Calendar.getInstance();
        Date createdDate = attribute.createdDate;
        if (createdDate != null) {
            calendar.setTime(createdDate);
        }
        // Calendar.MONTH is zero-based, the same convention DatePickerDialog uses, so the month is
        // passed on unchanged.
        DatePickerDialog datePickerDialog = new DatePickerDialog(activity, new DateSetListener(this), calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.show();
    }
}
