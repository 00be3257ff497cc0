/*
 * A TimePickerDialog whose OK and Cancel buttons are replaced after construction. It reads the
 * platform dialog's private mTimePicker field by reflection. It then wires OK to pass the picker's
 * current hour and minute to the given listener, and wires Cancel to just close the dialog.
 */
package com.lorsatec.sdk.ui;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.TimePicker;

import java.lang.reflect.Field;

public class CompatTimePickerDialog extends TimePickerDialog {

    public CompatTimePickerDialog(
            Context context,
            OnTimeSetListener callback,
            int hourOfDay,
            int minute,
            boolean is24HourView)
    {
        super(
                context,
                callback,
                hourOfDay,
                minute,
                is24HourView);

        // Runs after super so the platform dialog has already created its picker and default
        // buttons before they are replaced.
        initializePicker(callback);
    }

    private void initializePicker(final OnTimeSetListener callback)
    {
        try
        {
            // Depends on this private field name in the platform class. If the field is absent or
            // of another type, an exception is thrown and the dialog keeps the buttons set up by
            // its superclass.
            Field mTimePickerField = TimePickerDialog.class.getDeclaredField("mTimePicker");

            mTimePickerField.setAccessible(true);

            final TimePicker timePicker = (TimePicker) mTimePickerField.get(this);

            setCancelable(true);

            // A null listener leaves this button to dismiss the dialog without calling the time
            // callback.
            setButton(BUTTON_NEGATIVE,
                    getContext().getText(android.R.string.cancel),
                    (OnClickListener) null);

            setButton(BUTTON_POSITIVE,
                    getContext().getText(android.R.string.ok),
                    new OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // Clearing focus first lets an edit still in progress in the picker's
                            // text field be taken before the hour and minute are read.
                            timePicker.clearFocus();
                            // The Integer values are unboxed for onTimeSet, and the hour is 0 to
                            // 23 whether the picker shows a 12- or 24-hour display.
                            callback.onTimeSet(
                                    timePicker,
                                    timePicker.getCurrentHour(),
                                    timePicker.getCurrentMinute());
                        }
                    });
        }
        catch (Exception ex)
        {
            // This can fail without breaking anything
        }
    }
}
