/*
 * Shows a screen whose date row opens a date picker starting at today's date, then writes the
 * chosen date into txtDate as month/day/year.
 */
package com.quatatra.grabcab.view;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.quatatra.grabcab.R;
import com.quatatra.grabcab.Utils.AppSettings;

import java.util.Calendar;

public class PlanAnIntervention extends AppCompatActivity {
    LinearLayout linearLayoutDate;
    TextView txtDate;

    @Override
    protected void onResume() {
        super.onResume();
        // Records this screen as AppSettings.currentActivity whenever it resumes.
        AppSettings.currentActivity = this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plan_an_intervention);
        txtDate = findViewById(R.id.txtDate);
        linearLayoutDate = findViewById(R.id.layoutDate);
        linearLayoutDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new Calendar on every tap makes the picker open on the current date, not on
                // the last choice.
                Calendar mCurrentDate = Calendar.getInstance();
                int year = mCurrentDate.get(Calendar.YEAR);
                int monthRegister = mCurrentDate.get(Calendar.MONTH);
                int day = mCurrentDate.get(Calendar.DAY_OF_MONTH);
                // Uses the datepicker style. Picking month index 0 and day 5 writes "1/5/"
                // followed by the year, with no zero padding.
                DatePickerDialog mDatePicker = new DatePickerDialog(PlanAnIntervention.this, R.style.datepicker, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datepicker, int selectedYear,
                                          int selectedMonth, int selectedDay) {

                        // Month is zero-based
                        txtDate.setText((selectedMonth + 1) + "/" + selectedDay + "/" + selectedYear);

                    }
                }, year, monthRegister, day);
                mDatePicker.show();
            }
        });
    }
}
