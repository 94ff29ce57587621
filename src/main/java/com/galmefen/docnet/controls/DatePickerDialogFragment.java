/*
 * Shows a date picker dialog and passes the picked date to a listener as a GregorianCalendar.
 * onCreateDialog reads the first date shown and an optional earliest date from the arguments, and
 * the dialog calls onDateSet with the choice. Without a listener set, the choice is dropped.
 */
package com.galmefen.docnet.controls;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.DatePicker;

import java.util.Date;
import java.util.GregorianCalendar;

/**
 * A date picker dialog. Arguments: "initDate" (GregorianCalendar) the date shown first, "minDate"
 * (Date) the earliest date offered.
 */
public class DatePickerDialogFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    public interface DatePickerFragmentListener {
        void onDateSelected(GregorianCalendar date);
    }

    private DatePickerFragmentListener listener;

    public void setOnDateSelectedListener(DatePickerFragmentListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        GregorianCalendar initDate = args == null ? null : (GregorianCalendar) args.getSerializable("initDate");
        // With no arguments or no initDate, the picker opens at today.
        if (initDate == null) {
            initDate = new GregorianCalendar();
        }
        // Calendar months count from 0, as DatePickerDialog expects, so no offset is applied.
        DatePickerDialog dialog = new DatePickerDialog(getActivity(), this, initDate.get(GregorianCalendar.YEAR),
                initDate.get(GregorianCalendar.MONTH), initDate.get(GregorianCalendar.DAY_OF_MONTH));
        Date minDate = args == null ? null : (Date) args.getSerializable("minDate");
        if (minDate != null) {
            // setMinDate takes milliseconds since the epoch, which getTime gives.
            dialog.getDatePicker().setMinDate(minDate.getTime());
        }
        return dialog;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        if (listener != null) {
            // The result is at midnight in the default time zone, with the month still counting
            // from 0, e.g. 0 for January.
            listener.onDateSelected(new GregorianCalendar(year, month, dayOfMonth));
        }
    }
}
