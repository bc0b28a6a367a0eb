/*
 * Shows a trip earnings report for a date range. The user fills the two date fields with pickers
 * or taps one of six preset buttons (this, last and the earlier month or week); each preset writes
 * both fields and then runs calculateReport. calculateReport asks DBManager for the trips between
 * the two field strings. It counts them, sums the prices per non-cash payment method and for cash,
 * and writes the results into the views. onCreate must bind every view before any listener can
 * run, and the request button depends on the DBManager created in reportWithDateSelected.
 */
package com.brivalix.grabacab.userapp.grabcab.view;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.brivalix.grabacab.userapp.grabcab.R;
import com.brivalix.grabacab.userapp.grabcab.Utils.AppSettings;
import com.brivalix.grabacab.userapp.grabcab.Utils.ChangeLanguge;
import com.brivalix.grabacab.userapp.grabcab.Utils.DBManager;
import com.brivalix.grabacab.userapp.grabcab.model.RequestTaxi;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.joda.time.DateMidnight;
import org.joda.time.DateTime;
import org.joda.time.DateTimeConstants;

/**
 * State lives in view fields bound once in onCreate. The text of the two date fields is the only
 * input calculateReport reads, so pickers and presets reach it only through those fields.
 */
public class Reporting extends AppCompatActivity {
    /**
     * Preset buttons; each gets one click listener in onCreate that writes dateFrom and dateTo and
     * then recalculates.
     */
    TextView theMonthBefore,lastMonth,thisMonth,theWeekBefore,lastWeek,thisWeek;
    /**
     * Their text goes unchanged to the query. The pickers write zero-padded yyyy-MM-dd, the month
     * presets write an unpadded month number, and the Joda week presets write a padded ISO date.
     */
    EditText dateFrom,dateTo;
    Button requestReport;
    TextView numberOfTrip,cash,creditCard,totalMoney ;
    /**
     * Label views hidden in onCreate and shown by the first report that passes the empty-fields
     * check.
     */
    TextView txtNumbetTrips,txtTotalCc,txtTotalCod,txtTotal;
    /**
     * Replaced on each calculateReport call by the rows DBManager returns for the current date
     * strings.
     */
    List<RequestTaxi> listReportSelectDate;
    /**
     * First created with the activity context in reportWithDateSelected; every preset click
     * replaces it with one built on the application context before calculating.
     */
    DBManager dbManager;
    /**
     * Language
     */
    private ChangeLanguge changeLanguge ;
    private SharedPreferences sharedPreferencesLan;
    /**
     * Falls back to English when no language has been saved; the value also chooses the toolbar
     * arrow drawable.
     */
    private String lan ="en";
    @Override
    protected void onResume() {
        super.onResume();
        // Publishes this screen in the static AppSettings.currentActivity each time it returns to
        // the foreground, not only on first creation.
        AppSettings.currentActivity = this;

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /**
         * Language
         */
        sharedPreferencesLan = getSharedPreferences("language", Context.MODE_PRIVATE);
        // The saved code, default en, is applied before setContentView so that the inflated layout
        // and the getString calls use that language.
        lan = sharedPreferencesLan.getString("lan", "en");
        ChangeLanguge.changeLan(getApplicationContext(), lan);
        setContentView(R.layout.activity_reporting);
        Toolbar toolbar = findViewById(R.id.reporting_toolbar);
        setSupportActionBar(toolbar);
        String TitleHead = getString(R.string.reporting_title);
        // Wraps the title in small tags so Html.fromHtml renders it at a reduced size.
        getSupportActionBar().setTitle(Html.fromHtml("<small>"+TitleHead+"</small>"));
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        // English gets the back arrow drawable and any other saved language gets the forward
        // arrow; both are tinted with the primary dark color.
        if (lan.equals("en")){
            Drawable arrow = getResources().getDrawable(R.drawable.back_button_image);
            arrow.setColorFilter(getResources().getColor(R.color.colorPrimaryDark), PorterDuff.Mode.SRC_ATOP);
            getSupportActionBar().setHomeAsUpIndicator(arrow);}
        else {
            Drawable arrow =  getResources().getDrawable(R.drawable.ic_arrow_forward);
            arrow.setColorFilter(getResources().getColor(R.color.colorPrimaryDark), PorterDuff.Mode.SRC_ATOP);
            getSupportActionBar().setHomeAsUpIndicator(arrow);
        }
        theMonthBefore = findViewById(R.id.theMonthBefore);
        lastMonth = findViewById(R.id.lastMonth);
        thisMonth = findViewById(R.id.thisMonth);
        theWeekBefore = findViewById(R.id.theWeekBefore);
        lastWeek = findViewById(R.id.lastWeek);
        thisWeek = findViewById(R.id.thisWeek);
        dateFrom = findViewById(R.id.dateFrom);
        dateTo = findViewById(R.id.dateTo);
        requestReport = findViewById(R.id.requestReport);
        numberOfTrip = findViewById(R.id.numberOfTrip);
        cash = findViewById(R.id.cash);
        creditCard = findViewById(R.id.creditCard);
        totalMoney =findViewById(R.id.totalMoney);
        txtNumbetTrips = findViewById(R.id.txtNumbetTrips);
        txtTotalCc = findViewById(R.id.txtTotalCc);
        txtTotalCod = findViewById(R.id.txtTotalCod);
        txtTotal = findViewById(R.id.txtTotalMoney);
        // These calls and the report calls below only register listeners; no query runs until a
        // click.
        setDateFrom();
        setDateTo();
        // The labels stay hidden while no report has been calculated.
        txtNumbetTrips.setVisibility(View.GONE);
        txtTotalCc.setVisibility(View.GONE);
        txtTotalCod.setVisibility(View.GONE);
        txtTotal.setVisibility(View.GONE);
        // Must run before the request button can be used, because it creates the dbManager that
        // calculateReport reads.
        reportWithDateSelected();
        reportThisMonth();
        reportLastMonth();
        reportBeforeTheMonth();
        reportThisWeek();
        reportLastWeek();
        reportBeforeWeek();
    }

    /**
     * Creates dbManager with this activity as context and makes the request button run
     * calculateReport on whatever the two date fields hold.
     */
    public void reportWithDateSelected() {
        dbManager = new DBManager(this);
        requestReport.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        calculateReport();
                    }
                }
        );
    }

    /**
     * Runs the report for the text in dateFrom and dateTo. It builds one line per non-cash payment
     * method plus a cash total, then fills the count, method, cash and grand total views and shows
     * their labels.
     */
    public void calculateReport() {
        String valueFrom = dateFrom.getText().toString();
        String valueTo = dateTo.getText().toString();
        // The query is skipped only when both fields are empty; a single empty field is passed to
        // selectWhereSelectDate as an empty string.
        if (valueFrom.equals("") && valueTo.equals("")) {
            Toast.makeText(getApplicationContext(), R.string.please_select_type_of_report, Toast.LENGTH_LONG).show();
        } else {
            listReportSelectDate = new ArrayList<>();
            listReportSelectDate = dbManager.selectWhereSelectDate(valueFrom, valueTo);
            Log.i("ddddd", String.valueOf(listReportSelectDate.size()));
            String numberTrip = String.valueOf(listReportSelectDate.size());
            Double tempResult = 0.0;
            String creditCard = "";
            // For each non-cash trip, the inner loop sums the price of every trip with that same
            // method, so a method seen k times is summed k times. The contains check below keeps
            // only the first result. Each price string is parsed with Double.parseDouble.
            for (int i = 0; i < listReportSelectDate.size(); i++) {
                if (!listReportSelectDate.get(i).getPay_method().equals("Cash")) {
                    String payMethod = listReportSelectDate.get(i).getPay_method();
                    Double tempCcResult = 0.0;
                    for (int j = 0; j < listReportSelectDate.size(); j++) {
                        if (listReportSelectDate.get(j).getPay_method().equals(payMethod)) {
                            tempCcResult += Double.parseDouble(listReportSelectDate.get(j).getPrice());
                        }
                    }
                    // The pattern has no fraction digits, so the sum is rounded to a whole number
                    // and grouped in threes.
                    DecimalFormat decimalFormat = new DecimalFormat("#,###,###,###");
                    BigDecimal currency;
                    // new BigDecimal(double) throws NumberFormatException only for NaN or
                    // infinity; such a sum prints as 0.
                    try {
                        currency = new BigDecimal(tempCcResult);
                    } catch (NumberFormatException e) {
                        currency = new BigDecimal("0");
                    }
                    String formatted = decimalFormat.format(currency);
                    String resultCc = payMethod + " : " + formatted + " LBP";
                    // Later trips of the same method rebuild the identical line, so this check
                    // appends each method's line and adds its sum to tempResult once. Example:
                    // card 1000, card 2500 and Cash 500 give the single line "card : 3,500 LBP"
                    // and tempResult 3500.
                    if (!creditCard.contains(resultCc)) {
                        creditCard = creditCard + "\n" + resultCc;
                        tempResult += tempCcResult;
                    }
                }
            }
            String cCResult = String.valueOf(tempResult);
            Double codResult = 0.0;
            // Trips whose method is exactly Cash skip the loop above and are summed here; in the
            // example codResult is 500 and the total becomes 4000.
            for (int j = 0; j < listReportSelectDate.size(); j++) {
                if (listReportSelectDate.get(j).getPay_method().equals("Cash")) {
                    codResult += Double.parseDouble(listReportSelectDate.get(j).getPrice());
                }
            }
            String codResultCash = String.valueOf(codResult);
            // String.valueOf of a double gives forms like 4000.0, or 1.0E7 from ten million up.
            // formateNumber parses both through BigDecimal, so the total prints as 4,000 or
            // 10,000,000.
            String totalValue = String.valueOf(tempResult + codResult);

            txtNumbetTrips.setVisibility(View.VISIBLE);
            txtTotalCc.setVisibility(View.VISIBLE);
            txtTotalCod.setVisibility(View.VISIBLE);
            txtTotal.setVisibility(View.VISIBLE);

            // Counts every returned row, cash or not.
            numberOfTrip.setText(numberTrip.toString());
            String pCodResultCash = formateNumber(codResultCash);
            cash.setText(pCodResultCash.toString()+"LBP");
            // The local String creditCard shadows the TextView field of the same name, so the view
            // is reached through this. The text begins with a newline before the first method line
            // and is empty when no non-cash trips exist.
            this.creditCard.setText(creditCard.toString());
            String ptotalValue = formateNumber(totalValue);
            totalMoney.setText(ptotalValue.toString()+"LBP");

        }

    }
    /**
     * Parses a numeric string and returns it rounded to a whole number with comma grouping, or 0
     * when BigDecimal rejects the string; callers append the currency label.
     */
    public String formateNumber(String oldText){
        DecimalFormat decimalFormat = new DecimalFormat("#,###,###,###");
        BigDecimal currency;
        try {
            currency = new BigDecimal(oldText);
        } catch (NumberFormatException e) {
            currency = new BigDecimal("0");
        }
        // DecimalFormat rounds half-even by default, so 1234.5 prints 1,234 and 1235.5 prints
        // 1,236.
        return decimalFormat.format(currency);
    }

    /**
     * When dateFrom is clicked, opens a date picker that starts at today and writes the chosen
     * date back into the field; nothing is queried until a report is requested.
     */
    public void setDateFrom(){
         dateFrom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Get Current Date
                final Calendar c = Calendar.getInstance();
                int mYear = c.get(Calendar.YEAR);
                int mMonth = c.get(Calendar.MONTH);
                int mDay = c.get(Calendar.DAY_OF_MONTH);

                // Calendar months are zero-based, like the dialog's month argument, so mMonth is
                // passed without adjustment.
                DatePickerDialog datePickerDialog = new DatePickerDialog(Reporting.this,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {
                                Calendar calendar = Calendar.getInstance();
                                calendar.set(Calendar.YEAR, year);
                                calendar.set(Calendar.MONTH, monthOfYear);
                                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                                String myFormat = "yyyy-MM-dd";
                                // Locale.FRANCE fixes the formatting locale, and the pattern pads
                                // the month and day to two digits.
                                SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.FRANCE);
                                dateFrom.setText(sdf.format(calendar.getTime()));

                            }
                        }, mYear, mMonth, mDay);
                datePickerDialog.show();

            }
        });
    }
    /**
     * Mirrors setDateFrom but writes dateTo; the two dialogs share no state.
     */
    public void setDateTo(){
        dateTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Get Current Date
                final Calendar c = Calendar.getInstance();
                int mYear = c.get(Calendar.YEAR);
                int mMonth = c.get(Calendar.MONTH);
                int mDay = c.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog datePickerDialog = new DatePickerDialog(Reporting.this,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {
                                Calendar calendar = Calendar.getInstance();
                                calendar.set(Calendar.YEAR, year);
                                calendar.set(Calendar.MONTH, monthOfYear);
                                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                                String myFormat = "yyyy-MM-dd";
                                SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.FRANCE);
                                dateTo.setText(sdf.format(calendar.getTime()));

                            }
                        }, mYear, mMonth, mDay);
                datePickerDialog.show();

            }
        });
    }
    /**
     * Fills the fields with the first and last day of the current month and runs the report; for
     * month 4 the range ends on day 30.
     */
    public void reportThisMonth(){
        thisMonth.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dbManager = new DBManager(getApplicationContext());
                        Calendar calendar = Calendar.getInstance();
                        int year = calendar.get(Calendar.YEAR);
                        // Calendar.MONTH is zero-based, so one is added to get the month number;
                        // that number is written without zero padding.
                        int month = calendar.get(Calendar.MONTH)+1;
                        int day  = calendar.get(Calendar.DATE);
                        Log.i("Month", String.valueOf(year+"-" + month+"-"+day));

                        String startDate = String.valueOf(year+"-" + month+"-01");
                        // Length of the current month, for example 28 or 29 for February,
                        // depending on the year.
                        int actualMaximum = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
                        Log.i("Month", String.valueOf(year+"-" + month+"-"+actualMaximum));
                        String endDate = String.valueOf(year+"-" + month+"-"+actualMaximum);



                        dateFrom.setText(startDate);
                        dateTo.setText(endDate);
                        // The fields are filled first because calculateReport reads its range only
                        // from them.
                        calculateReport();

                    }
                }
        );
    }
    /**
     * Same as reportThisMonth, but for the previous calendar month.
     */
    public void reportLastMonth(){
        lastMonth.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dbManager = new DBManager(getApplicationContext());
                        Calendar calendar = Calendar.getInstance();
                        // Only logged; the range uses the first and last day of the shifted month.
                        int day  = calendar.get(Calendar.DATE);
                        // step back one month so the year rolls over in January
                        calendar.add(Calendar.MONTH, -1);
                        // When the earlier month is shorter, add clamps the day of month, which
                        // has no effect here because only the year and month are read afterwards.
                        int year = calendar.get(Calendar.YEAR);
                        int month = calendar.get(Calendar.MONTH)+1;
                        Log.i("Month", String.valueOf(year+"-" + month+"-"+day));

                        String startDate = String.valueOf(year+"-" + month+"-01");
                        // read after the add, so this is the length of last month
                        int actualMaximum = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
                        Log.i("Month", String.valueOf(year+"-" + month+"-"+actualMaximum));
                        String endDate = String.valueOf(year+"-" + month+"-"+actualMaximum);



                        dateFrom.setText(startDate);
                        dateTo.setText(endDate);
                        calculateReport();

                    }
                }
        );

    }
    /**
     * Reports the month two before the current one, with the same string building as
     * reportThisMonth.
     */
    public void reportBeforeTheMonth(){
        theMonthBefore.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dbManager = new DBManager(getApplicationContext());
                        Calendar calendar = Calendar.getInstance();
                        int day  = calendar.get(Calendar.DATE);
                        // step back two months so the year rolls over in January and February
                        calendar.add(Calendar.MONTH, -2);
                        int year = calendar.get(Calendar.YEAR);
                        int month = calendar.get(Calendar.MONTH)+1;
                        Log.i("Month", String.valueOf(year+"-" + month+"-"+day));

                        String startDate = String.valueOf(year+"-" + month+"-01");
                        // Read after the two-month shift, so this is the length of that earlier
                        // month.
                        int actualMaximum = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
                        Log.i("Month", String.valueOf(year+"-" + month+"-"+actualMaximum));
                        String endDate = String.valueOf(year+"-" + month+"-"+actualMaximum);



                        dateFrom.setText(startDate);
                        dateTo.setText(endDate);
                        calculateReport();

                    }
                }
        );

    }
    /**
     * Reports the current week, from the locale's first weekday through the sixth day after it.
     */
    public void reportThisWeek(){

        thisWeek.setOnClickListener(
                new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dbManager = new DBManager(getApplicationContext());

                Calendar calendar = Calendar.getInstance();
                //First day of week
                calendar.set(Calendar.DAY_OF_WEEK,
                        calendar.getFirstDayOfWeek());

                List<String> dates=new ArrayList<String>();
                //Dates of the week
                SimpleDateFormat sdf=
                        new SimpleDateFormat("yyyy-M-dd");
                // Stepping one day at a time lets Calendar roll over month and year ends. The
                // start comes from the default locale's getFirstDayOfWeek, so it may be a Sunday
                // or a Monday. The yyyy-M-dd pattern leaves the month unpadded and pads the day.
                for(int i=0;i<7;i++){
                    Log.i("dateTag", sdf.format(calendar.getTime()));
                    dates.add(sdf.format(calendar.getTime()));
                    calendar.add(Calendar.DAY_OF_WEEK,1);
                }

                // Only the first and seventh entries become the range.
                String firstDay = dates.get(0);
                String lastDay = dates.get(6);

                dateFrom.setText(firstDay);
                dateTo.setText(lastDay);
                calculateReport();
            }
        });

    }
    /**
     * Reports from the Monday of last week to the Monday after it, using Joda-Time.
     */
    public void reportLastWeek(){
        lastWeek.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("WrongConstant")
            @Override
            public void onClick(View view) {
                dbManager = new DBManager(getApplicationContext());
                DateTime dateTime = new DateTime();
                System.out.println(dateTime);
                // Joda weeks start on Monday, so this is the Monday of the previous week whatever
                // the device locale is. The time of day is kept until DateMidnight truncates it.
                DateTime mondays = dateTime.minusWeeks(1).withDayOfWeek(DateTimeConstants.MONDAY);
                DateMidnight startWeek = new DateMidnight(mondays);
                // The end is the Monday seven days later, not the Sunday.
                DateMidnight endWeek = startWeek.plusDays(7);
                // DateMidnight prints in ISO form with a T before the time, so the part before the
                // T is the padded yyyy-MM-dd date.
                String[] start = String.valueOf(startWeek).split("T");
                String startWeekDate = start[0];
                String[] end = String.valueOf(endWeek).split("T");
                String endWeekDate = end[0];
                dateFrom.setText(startWeekDate);
                dateTo.setText(endWeekDate);
                calculateReport();
            }
        });

    }

    /**
     * Reports the week before last, with the same seven-day span and formatting as reportLastWeek.
     */
    public void reportBeforeWeek(){
        theWeekBefore.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("WrongConstant")
            @Override
            public void onClick(View view) {
                dbManager = new DBManager(getApplicationContext());
                DateTime dateTime = new DateTime();
                System.out.println(dateTime);
                // Two weeks back gives the Monday of the week before last.
                DateTime mondays = dateTime.minusWeeks(2).withDayOfWeek(DateTimeConstants.MONDAY);
                DateMidnight startWeek = new DateMidnight(mondays);
                DateMidnight endWeek = startWeek.plusDays(7);
                String[] start = String.valueOf(startWeek).split("T");
                String startWeekDate = start[0];
                String[] end = String.valueOf(endWeek).split("T");
                String endWeekDate = end[0];
                dateFrom.setText(startWeekDate);
                dateTo.setText(endWeekDate);
                calculateReport();
            }
        });

    }
}
