/*
 * Screen where the user picks a date: tapping the date row opens a date picker preset to today,
 * and the chosen date is written into the text view as month/day/year. onResume records this
 * screen in AppSettings.currentActivity.
 */
package com.brivalix.grabacab.userapp.grabcab.view;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.brivalix.grabacab.userapp.grabcab.R;
import com.brivalix.grabacab.userapp.grabcab.Utils.AppSettings;

import java.util.Calendar;

public class PlanAnIntervention extends AppCompatActivity {

    TextView txtDate;
    LinearLayout linearLayoutDate;


    @Override
    protected void onResume() {
        super.onResume();
        AppSettings.currentActivity = this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plan_an_intervention);
        txtDate=findViewById(R.id.txtDate);
        linearLayoutDate=findViewById(R.id.layoutDate);
        linearLayoutDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker starts from the device's current date in the default calendar and
                // time zone.
                final Calendar calendar = Calendar.getInstance();
                int mYear = calendar.get(Calendar.YEAR);
                int mMonth = calendar.get(Calendar.MONTH);
                int mDay = calendar.get(Calendar.DAY_OF_MONTH);

                final DatePickerDialog dialog = new DatePickerDialog(PlanAnIntervention.this, R.style.datepicker, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                        // DatePicker months are zero-based, so one is added; month index 2 with
                        // day 5 shows as "3/5/" followed by the year, with no zero padding.
                        txtDate.setText("" + (month + 1) + "/" + (dayOfMonth) + "/" + year);
                    }
                }, mYear, mMonth, mDay);
                dialog.show();
            }
        });
    }
}
