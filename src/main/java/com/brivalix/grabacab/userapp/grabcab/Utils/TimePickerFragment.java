/*
 * Shows a time picker in 12-hour mode, opened at the current time, and writes the chosen time into
 * the host activity's setTime EditText. The activity must contain that view, or onTimeSet fails on
 * a null reference.
 */
package com.brivalix.grabacab.userapp.grabcab.Utils;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TimePicker;

import com.brivalix.grabacab.userapp.grabcab.R;

import java.util.Calendar;

public class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {



    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Calendar c = Calendar.getInstance();
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);

        return new TimePickerDialog(getActivity(),R.style.datepicker,this,hour,minute,false);

    }

    @Override
    public void onTimeSet(TimePicker view, int hour, int minute) {
        EditText timeTxt= getActivity().findViewById(R.id.setTime);
        String am_pmStr="";
        if (hour>11){
            am_pmStr="PM";
        }else{
            am_pmStr="AM";
        }
        // Maps 0..23 to 12-hour form: 0 becomes 12 AM, 12 becomes 12 PM, 13 becomes 1 PM.
        int displayHour=hour%12==0?12:hour%12;
        Calendar calendar=Calendar.getInstance();
        int seconds=calendar.get(Calendar.SECOND);
        // The picker has no seconds, so the current clock's seconds are used; 13:05 picked at
        // second 7 gives "1:05:07 PM".
        timeTxt.setText(String.format("%d:%02d:%02d %s", displayHour, minute, seconds, am_pmStr));
    }
}
