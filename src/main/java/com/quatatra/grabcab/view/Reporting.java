/*
 * Shows trip counts and earnings for a date range, read from the local database through DBManager.
 * onCreate applies the saved language, builds the toolbar and wires the controls: two text fields
 * filled by date pickers, a request button, and six preset buttons for this, last and the previous
 * month or week. Each preset writes its start and end into the two fields and then calls
 * calculateReport, so the fields are the one path from range choice to query. calculateReport
 * reads the fields, queries DBManager, totals prices by payment method and shows the summary
 * labels that onCreate hid.
 */
package com.quatatra.grabcab.view;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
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

import com.quatatra.grabcab.R;
import com.quatatra.grabcab.Utils.AppSettings;
import com.quatatra.grabcab.Utils.ChangeLanguge;
import com.quatatra.grabcab.Utils.DBManager;
import com.quatatra.grabcab.model.RequestTaxi;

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

public class Reporting extends AppCompatActivity {
    TextView theMonthBefore;
    TextView lastMonth;
    TextView thisMonth;

    TextView theWeekBefore;
    TextView lastWeek;
    TextView thisWeek;

    EditText dateFrom;
    EditText dateTo;
    Button requestReport;

    /**
     * Created by reportWithDateSelected with the activity context, and replaced with one built on
     * the application context each time a preset button is pressed.
     */
    DBManager dbManager;
    /**
     * Holds the trips returned by the most recent query; calculateReport overwrites it on every
     * run.
     */
    List<RequestTaxi> listReportSelectDate;

    TextView numberOfTrip;
    TextView cash;
    TextView creditCard;
    TextView totalMoney;
    TextView txtNumbetTrips, txtTotalCc, txtTotalCod, txtTotal;

    private ChangeLanguge changeLanguge;
    private SharedPreferences sharedPreferencesLan;
    /**
     * Language code from the "language" preferences, falling back to "en" when nothing is stored.
     */
    private String lan="en";

    @Override
    protected void onResume() {
        super.onResume();
        // Publishes this activity as the current one in the shared AppSettings static, each time
        // it returns to the foreground.
        AppSettings.currentActivity = this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        sharedPreferencesLan = getSharedPreferences("language", MODE_PRIVATE);
        lan = sharedPreferencesLan.getString ("lan", "en");
        // The locale is switched before setContentView, so the layout and its strings load in the
        // chosen language.
        ChangeLanguge.changeLan(getApplicationContext(), lan);
        setContentView(R.layout.activity_reporting);

        Toolbar toolbar = findViewById(R.id.reporting_toolbar);
        setSupportActionBar(toolbar);
        // Wraps the title in a small tag so it renders at a reduced size in the toolbar.
        getSupportActionBar().setTitle(Html.fromHtml("<small>" + getString(R.string.reporting_title) + "</small>"));
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        // English gets the back-arrow image and every other language gets the forward arrow; both
        // are tinted colorPrimaryDark with SRC_ATOP, which recolours the icon's opaque pixels
        // only.
        if(lan.equals("en"))
        {
            Drawable upArrow = getResources().getDrawable(R.drawable.back_button_image);
            upArrow.setColorFilter(getResources().getColor(R.color.colorPrimaryDark), PorterDuff.Mode.SRC_ATOP);
            getSupportActionBar().setHomeAsUpIndicator(upArrow);

        }else
        {
            Drawable upArrow = getResources().getDrawable(R.drawable.ic_arrow_forward);
            upArrow.setColorFilter(getResources().getColor(R.color.colorPrimaryDark), PorterDuff.Mode.SRC_ATOP);
            getSupportActionBar().setHomeAsUpIndicator(upArrow);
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
        totalMoney = findViewById(R.id.totalMoney);

        txtNumbetTrips = findViewById(R.id.txtNumbetTrips);
        txtTotalCc = findViewById(R.id.txtTotalCc);
        txtTotalCod = findViewById(R.id.txtTotalCod);
        txtTotal = findViewById(R.id.txtTotalMoney);

        // Attaches the date-picker dialogs to the two fields, so tapping a field opens a picker
        // rather than relying on typing.
        setDateFrom();
        setDateTo();

        // The four summary captions stay hidden until calculateReport has a result to show under
        // them.
        txtNumbetTrips.setVisibility(View.GONE);
        txtTotalCc.setVisibility(View.GONE);
        txtTotalCod.setVisibility(View.GONE);
        txtTotal.setVisibility(View.GONE);

        // Must run for the custom-range button to work, because it is where dbManager is first
        // created; the preset handlers build their own.
        reportWithDateSelected();
        reportThisMonth();
        reportLastMonth();
        reportBeforeTheMonth();

        reportThisWeek();
        reportLastWeek();
        reportBeforeWeek();
    }

    public void reportWithDateSelected(){
        dbManager = new DBManager(this);
        requestReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                calculateReport();
            }
        });
    }

    /**
     * Produces the summary shown on screen from whatever is in the two date fields, whether a
     * picker or a preset put it there.
     */
    public void calculateReport(){

            String dateFromCheck = dateFrom.getText().toString();
            String dateToCheck = dateTo.getText().toString();

            // The toast appears only when both fields are blank; with one filled, the query runs
            // with the other passed as an empty string.
            if(dateFromCheck.equals("")&&dateToCheck.equals("")){
                Toast.makeText(getApplicationContext(), R.string.please_select_type_of_report, Toast.LENGTH_LONG).show();
            }else {
                // This empty list is replaced at once by the query result on the next line.
                listReportSelectDate = new ArrayList<>();
                listReportSelectDate = dbManager.selectWhereSelectDate(dateFromCheck,dateToCheck);

                Log.i("ddddd",String.valueOf(listReportSelectDate.size()));

                //number of trip
                String numberOfTrip= String.valueOf(listReportSelectDate.size());

                //Credit Card
                Double ccTotalMoney=0.0;
                String cCardString="";
                // Builds one line per non-cash method. For each non-cash trip it sums every trip
                // sharing that method, so the inner loop repeats for each such trip. Example: Visa
                // 10000, Visa 5000, Cash 2000 gives "Visa : 15,000 LBP" at the first trip and the
                // same text at the second.
                for(int i=0; i<listReportSelectDate.size(); i++) {
                    if(!listReportSelectDate.get(i).getPay_method().equals("Cash")){        //get all except cash
                        String payMethod = listReportSelectDate.get(i).getPay_method();
                        Double cc=0.0;
                        for (int j = 0; j < listReportSelectDate.size(); j++) {
                            if (listReportSelectDate.get(j).getPay_method().equals(payMethod)) {
                                // A price that Double.parseDouble cannot read throws
                                // NumberFormatException out of this method, since nothing here
                                // catches it.
                                cc = cc + Double.parseDouble(listReportSelectDate.get(j).getPrice());
                            }
                        }
                        // The pattern has no fraction part, so amounts are rounded to whole
                        // numbers with DecimalFormat's default half-even mode, e.g. 1234567.5
                        // becomes "1,234,568".
                        DecimalFormat format = new DecimalFormat("#,###,###,###");
                        BigDecimal ccBigD;
                        try {
                            // new BigDecimal(double) throws NumberFormatException only for NaN or
                            // infinity; those cases fall back to zero.
                            ccBigD = new BigDecimal(cc);
                        } catch (NumberFormatException ex) {
                            ccBigD = new BigDecimal ("0");
                        }
                        String finalCc = format.format(ccBigD)+" LBP";
                        // The text check keeps a method from being added twice. Only the first
                        // pass for a method appends its line and adds its sum to ccTotalMoney. In
                        // the example above, ccTotalMoney ends at 15000, not 30000.
                        if(!cCardString.contains(payMethod+" : "+finalCc)) {
                            cCardString = cCardString + "\n" + payMethod+" : "+finalCc;
                            ccTotalMoney+=cc;
                        }
                    }
                }
                String ccValue = String.valueOf(ccTotalMoney);

                //Cash
                Double cashTotalMoney=0.0;
                // Cash trips are summed directly in one pass. In the example this gives 2000, and
                // the total below becomes 17000.
                for(int i=0; i<listReportSelectDate.size(); i++){
                    if(listReportSelectDate.get(i).getPay_method().equals("Cash")){
                        cashTotalMoney=cashTotalMoney+Double.parseDouble(listReportSelectDate.get(i).getPrice());
                    }
                }
                String cashValue=String.valueOf(cashTotalMoney);

                //Total price
                Double totalPrice = ccTotalMoney + cashTotalMoney;
                String totalPriceToString = String.valueOf(totalPrice);


                txtNumbetTrips.setVisibility(View.VISIBLE);
                txtTotalCc.setVisibility(View.VISIBLE);
                txtTotalCod.setVisibility(View.VISIBLE);
                txtTotal.setVisibility(View.VISIBLE);


                this.numberOfTrip.setText(numberOfTrip.toString());
                // The double is passed as text such as "17000.0", and formateNumber returns
                // "17,000". Unlike the card lines, the cash and total labels get "LBP" with no
                // space before it.
                String formn = formateNumber(cashValue);
                cash.setText(formn.toString()+"LBP");
                creditCard.setText(cCardString.toString());
                String totalFormn = formateNumber(totalPriceToString);
                totalMoney.setText(totalFormn.toString()+"LBP");
            }
    }

    /**
     * Turns a numeric string into a grouped whole number. Text that BigDecimal cannot parse,
     * including an empty string, shows as "0" instead of throwing.
     */
    public String formateNumber(String moneyValueString){

        DecimalFormat format = new DecimalFormat("#,###,###,###");

        BigDecimal moneyBigD;
        try {
            moneyBigD = new BigDecimal(moneyValueString);
        } catch (NumberFormatException ex) {
            moneyBigD = new BigDecimal ("0");
        }

        return format.format(moneyBigD);
    }

    public void setDateFrom(){

        dateFrom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The picker opens on today's date, read fresh on each tap.
                final Calendar c = Calendar.getInstance();
                int year = c.get(Calendar.YEAR);
                int month = c.get(Calendar.MONTH);
                int day = c.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                        Calendar myCalendar = Calendar.getInstance();
                        myCalendar.set(Calendar.YEAR, year);
                        myCalendar.set(Calendar.MONTH, month);
                        myCalendar.set(Calendar.DAY_OF_MONTH, day);

                        String myFormat = "yyyy-MM-dd";
                        // A fixed locale keeps the output digits and pattern the same whatever the
                        // device language, which matters because the text is passed straight to
                        // the query.
                        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.FRANCE);

                        dateFrom.setText(sdf.format(myCalendar.getTime()));
                    }
                };
                new DatePickerDialog(Reporting.this, mDateSetListener, year, month, day).show();
            }
        });
    }

    /**
     * Same as setDateFrom but writes the end of the range into dateTo.
     */
    public void setDateTo(){

        dateTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                final Calendar c = Calendar.getInstance();
                int year = c.get(Calendar.YEAR);
                int month = c.get(Calendar.MONTH);
                int day = c.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                        Calendar myCalendar = Calendar.getInstance();
                        myCalendar.set(Calendar.YEAR, year);
                        myCalendar.set(Calendar.MONTH, month);
                        myCalendar.set(Calendar.DAY_OF_MONTH, day);

                        String myFormat = "yyyy-MM-dd";
                        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.FRANCE);

                        dateTo.setText(sdf.format(myCalendar.getTime()));
                    }
                };
                new DatePickerDialog(Reporting.this, mDateSetListener, year, month, day).show();
            }
        });
    }

    public void reportThisMonth(){


        thisMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dbManager = new DBManager(getApplicationContext());

                Calendar calendar = Calendar.getInstance();
                int year = calendar.get(Calendar.YEAR);
                // Calendar.MONTH is zero-based, so one is added. Neither month nor day is
                // zero-padded here, so the third month yields "year-3-01", unlike the picker's
                // "yyyy-MM-dd".
                int month = calendar.get(Calendar.MONTH) + 1;
                int day = calendar.get(Calendar.DAY_OF_MONTH);

                Log.i("Month", String.valueOf(year + "-" + month + "-" + day));
                String firstDay = String.valueOf(year + "-" + month + "-01");;

                Calendar monthDate = Calendar.getInstance();
                // A fresh Calendar is the current date, so this is the length of the current
                // month: 28 to 31.
                int last = monthDate.getActualMaximum(Calendar.DAY_OF_MONTH);

                Log.i("Month", String.valueOf(year + "-" + month + "-" + last));
                String lastDay = String.valueOf(year + "-" + month + "-" + last);

                dateFrom.setText(firstDay);
                dateTo.setText(lastDay);

                calculateReport();
            }
        });
    }

    public void reportLastMonth(){

        lastMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dbManager = new DBManager(getApplicationContext());

                Calendar calendar = Calendar.getInstance();
                // The day is read before stepping back and is used only in the log line below.
                int day = calendar.get(Calendar.DAY_OF_MONTH);
                // step back one month so the year rolls over in January
                calendar.add(Calendar.MONTH, -1);
                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH) + 1;

                Log.i("Month", String.valueOf(year + "-" + month + "-" + day));
                String firstDay = String.valueOf(year + "-" + month + "-01");;

                // Measured after the step back, so it is the length of the previous month, e.g. 31
                // for the December reached from January.
                int last = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

                Log.i("Month", String.valueOf(year + "-" + month + "-" + last));
                String lastDay = String.valueOf(year + "-" + month + "-" + last);

                dateFrom.setText(firstDay);
                dateTo.setText(lastDay);

                calculateReport();
            }
        });
    }

    public void reportBeforeTheMonth(){

        theMonthBefore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dbManager = new DBManager(getApplicationContext());

                Calendar calendar = Calendar.getInstance();
                int day = calendar.get(Calendar.DAY_OF_MONTH);
                // step back two months so the year rolls over in January and February
                calendar.add(Calendar.MONTH, -2);
                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH) + 1;

                Log.i("Month", String.valueOf(year + "-" + month + "-" + day));
                String firstDay = String.valueOf(year + "-" + month + "-01");;

                // Length of the month two back; from March this is February's 28 or 29 days.
                int last = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

                Log.i("Month", String.valueOf(year + "-" + month + "-" + last));
                String lastDay = String.valueOf(year + "-" + month + "-" + last);

                dateFrom.setText(firstDay);
                dateTo.setText(lastDay);

                calculateReport();
            }
        });
    }

    public void reportThisWeek(){

        thisWeek.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dbManager = new DBManager(getApplicationContext());

                Calendar calendar = Calendar.getInstance();
                // The first day of the week comes from the default locale, so the range may start
                // on Sunday or Monday depending on the device.
                int firstDayOfWeek = calendar.getFirstDayOfWeek();
                calendar.set(Calendar.DAY_OF_WEEK, firstDayOfWeek);
                // Unlike the picker's format, the month here is not zero-padded, while the day is.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-dd");

                String[] weekDays = new String[7];
                for (int i = 0; i < 7; i++) {
                    Log.i("dateTag", sdf.format(calendar.getTime()));
                    // The day is recorded before the next one is added, so weekDays[0] is the
                    // week's first day and weekDays[6] its seventh.
                    String newDate =sdf.format(calendar.getTime());
                    weekDays[i] = newDate;
                    // Adding to DAY_OF_WEEK moves the date forward one day and rolls into the next
                    // month or year as needed.
                    calendar.add(Calendar.DAY_OF_WEEK, 1);
                }
                String firstDay = String.valueOf(weekDays[0]);
                // The range ends on the sixth day after the first, so it spans seven days in
                // total.
                String lastDay = String.valueOf(weekDays[6]);

                dateFrom.setText(firstDay);
                dateTo.setText(lastDay);

                calculateReport();
            }
        });
    }


    public void reportLastWeek(){

        lastWeek.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("WrongConstant")
            @Override
            public void onClick(View view) {

                dbManager = new DBManager(getApplicationContext());

                DateTime dateTimeInstance = new DateTime(); //Joda time
                System.out.println(dateTimeInstance);

                DateTime date_ = dateTimeInstance.minusWeeks(1);
                // Joda weeks run Monday to Sunday, so this is the Monday of the week one week
                // before the current one.
                date_ = date_.withDayOfWeek(DateTimeConstants.MONDAY);

                // Truncates to midnight in the default time zone, so the start carries no
                // time-of-day part.
                DateMidnight dateTimeFirst = new DateMidnight(date_);
                String startString = String.valueOf(dateTimeFirst);
                // The ISO text from Joda has the date before "T", so the first part is a
                // "yyyy-MM-dd" string that matches the picker format.
                String[] startParts = startString.split("T");

                // The end is the following Monday, seven days after the start, so this range
                // reaches one day further than reportThisWeek's.
                DateMidnight oneWeekFrom = dateTimeFirst.plusDays(7);
                String endString = String.valueOf(oneWeekFrom);
                String[] endParts = endString.split("T");

                String startDate = startParts[0];
                String endDate = endParts[0];

                dateFrom.setText(startDate);
                dateTo.setText(endDate);

                calculateReport();
            }
        });
    }

    public void reportBeforeWeek(){

        theWeekBefore.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("WrongConstant")
            @Override
            public void onClick(View view) {

                dbManager = new DBManager(getApplicationContext());

                DateTime dateTimeInstance = new DateTime(); //Joda time
                System.out.println(dateTimeInstance);

                // Same as reportLastWeek but two weeks back, so the range starts on the Monday of
                // the week before last.
                DateTime date_ = dateTimeInstance.minusWeeks(2);
                date_ = date_.withDayOfWeek(DateTimeConstants.MONDAY);

                DateMidnight dateTimeFirst = new DateMidnight(date_);
                String startString = String.valueOf(dateTimeFirst);
                String[] startParts = startString.split("T");

                // Ends on the Monday of last week, the day reportLastWeek's range starts on.
                DateMidnight oneWeekFrom = dateTimeFirst.plusDays(7);
                String endString = String.valueOf(oneWeekFrom);
                String[] endParts = endString.split("T");

                String startDate = startParts[0];
                String endDate = endParts[0];

                dateFrom.setText(startDate);
                dateTo.setText(endDate);

                calculateReport();
            }
        });
    }

}
