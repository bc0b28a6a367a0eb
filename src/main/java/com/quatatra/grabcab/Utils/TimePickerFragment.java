package com.quatatra.grabcab.Utils;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TimePicker;

import com.quatatra.grabcab.R;

import java.util.Calendar;

public class TimePickerFragment extends DialogFragment implements
        TimePickerDialog.OnTimeSetListener {

    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the current time as the default values for the picker

        Calendar c = Calendar.getInstance();
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);

        // Create a new instance of TimePickerDialog and return it

        return new TimePickerDialog(getActivity(), R.style.datepicker,this, hour, minute,
                false);
    }

    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        String period = "AM";
        if(hourOfDay > 11) period = "PM";
        if (hourOfDay > 11) {

            // Adjust the hour in 12 hour clock
            hourOfDay = hourOfDay - 12;

        }
        // noon and midnight read 12
        if (hourOfDay == 0) hourOfDay = 12;

        EditText setTime;

        setTime = getActivity().findViewById(R.id.setTime);

        Calendar c = Calendar.getInstance();
        setTime.setText(hourOfDay+":"+minute+":"+c.get(Calendar.SECOND)+ " "+period);
    }
}
