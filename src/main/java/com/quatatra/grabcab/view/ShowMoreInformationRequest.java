/*
 * Fills a read-only detail screen from one RequestTaxi passed in the Intent, turning the stored
 * codes for status, places, car type, payment and direction into display text. Without that extra,
 * the screen closes at once. The driver section depends on what the server has filled in so far.
 * It shows a pending message until there is a name, then the name, an optional phone that opens
 * the dialer, and an image loaded from a URL or decoded from inline Base64.
 */
package com.quatatra.grabcab.view;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.koushikdutta.ion.Ion;
import com.quatatra.grabcab.R;
import com.quatatra.grabcab.Utils.AdapterRequest;
import com.quatatra.grabcab.Utils.AppSettings;
import com.quatatra.grabcab.Utils.ChangeLanguge;
import com.quatatra.grabcab.Utils.HelperPaymentAccounts;
import com.quatatra.grabcab.Utils.Payment;
import com.quatatra.grabcab.model.RequestTaxi;

/**
 * The details of one request: extras "showInformation" (a RequestTaxi) and "req_status" (its status),
 * from History, Notify and RequestTripNew.
 */
public class ShowMoreInformationRequest extends AppCompatActivity {

    private String lan = "en";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences sharedPreferencesLan = getSharedPreferences("language", MODE_PRIVATE);
        lan = sharedPreferencesLan.getString("lan", "en");
        ChangeLanguge.changeLan(getApplicationContext(), lan);
        setContentView(R.layout.activity_show_more_information_request);

        Toolbar toolbar = findViewById(R.id.show_information_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(Html.fromHtml("<small>" + getString(R.string.detail_title) + "</small>"));
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        Drawable upArrow = getResources().getDrawable(lan.equals("en") ? R.drawable.back_button_image : R.drawable.ic_arrow_forward);
        upArrow.setColorFilter(getResources().getColor(R.color.colorPrimaryDark), PorterDuff.Mode.SRC_ATOP);
        actionBar.setHomeAsUpIndicator(upArrow);

        RequestTaxi request = getIntent().getParcelableExtra("showInformation");
        if (request == null) {
            // finish does not end onCreate, so the return is needed to keep the code below from
            // reading a null request.
            finish();
            return;
        }
        // A "req_status" extra overrides the request's own status; without it the stored status is
        // used.
        int status = getIntent().getIntExtra("req_status", request.getReqStatus());

        // Status and places go through AdapterRequest's formatters, and the other fields are shown
        // as stored or mapped by the helpers below, with null shown as empty.
        setText(R.id.infoStatus, AdapterRequest.statusText(this, status));
        setText(R.id.infoFrom, AdapterRequest.placeText(request.getFrom()));
        setText(R.id.infoTo, AdapterRequest.placeText(request.getTo()));
        setText(R.id.infoDate, request.getPickup_Date());
        setText(R.id.infoTime, request.getPickup_time());
        setText(R.id.infoPrice, request.getPrice());
        setText(R.id.infoCarType, carTypeText(request.getCarType()));
        setText(R.id.infoRiders, request.getNumberOfRiders());
        setText(R.id.infoPayment, paymentText(request.getPay_method()));
        setText(R.id.infoWay, wayText(request.getTwo_way()));
        showDriver(request);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppSettings.currentActivity = this;
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    /** The driver's name, phone (tap to dial) and image once the server has set them. */
    private void showDriver(RequestTaxi request) {
        String name = request.getDreiver_name();
        final String phone = request.getDriver_phone();
        String image = request.getDriver_image();
        ImageView driverImage = findViewById(R.id.infoDriverImage);
        View phoneRow = findViewById(R.id.infoDriverPhoneRow);

        // A missing driver name hides both the phone row and the image, whatever the other two
        // fields hold.
        if (isEmpty(name)) {
            setText(R.id.infoDriverName, getString(R.string.detail_driver_pending));
            phoneRow.setVisibility(View.GONE);
            driverImage.setVisibility(View.GONE);
            return;
        }
        setText(R.id.infoDriverName, name);

        if (isEmpty(phone)) {
            phoneRow.setVisibility(View.GONE);
        } else {
            TextView phoneView = findViewById(R.id.infoDriverPhone);
            phoneView.setText(phone);
            // The listener captures phone, so it is final. ACTION_DIAL only opens the dialer with
            // the trimmed number and places no call, so no call permission is needed.
            phoneView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone.trim())));
                }
            });
        }

        // The default image is set first, so every path that cannot load a picture, including an
        // empty value, leaves it showing.
        driverImage.setImageResource(R.drawable.default_user);
        if (isEmpty(image)) {
            return;
        }
        if (image.startsWith("http://") || image.startsWith("https://")) {
            // Ion loads the URL into the view asynchronously, showing the default image while
            // loading and on error.
            Ion.with(driverImage).placeholder(R.drawable.default_user).error(R.drawable.default_user).load(image);
        } else {
            // Otherwise the image may be sent inline, Base64.
            try {
                byte[] bytes = Base64.decode(image, Base64.DEFAULT);
                // Bytes that are valid Base64 but not an image give a null bitmap, which also
                // keeps the default.
                Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                if (bitmap != null) {
                    driverImage.setImageBitmap(bitmap);
                }
            } catch (IllegalArgumentException ignored) {
                // not Base64: keep the default image
            }
        }
    }

    /** A stored pay_method ("Cash", "OnAccount(id,name)", "CC(name,number,ccv,exp)") without the card details. */
    private String paymentText(String payMethod) {
        if (isEmpty(payMethod)) {
            return "";
        }
        Payment payment = new HelperPaymentAccounts(this).str2Payment(payMethod);
        // Text that str2Payment cannot parse is shown unchanged.
        if (payment == null) {
            return payMethod;
        }
        // A card shows only its card name, so the number, code and expiry stay hidden; a corporate
        // account shows its name, and any other type is shown as cash.
        if (payment.getType() == payment.TYPE_CREDITCARD) {
            return getString(R.string.detail_payment_card, payment.getCardName());
        }
        if (payment.getType() == payment.TYPE_CORPORATE) {
            return getString(R.string.detail_payment_account, payment.getCorp_name());
        }
        return getString(R.string.row_payment_cash);
    }

    private String wayText(String way) {
        // Both the text and the numeric form are accepted, so "1" and "Two way" give the same
        // label. Anything else is returned unchanged, and null ends up as empty text through
        // setText.
        if ("Two way".equals(way) || "1".equals(way)) {
            return getString(R.string.detail_two_way);
        }
        if ("One way".equals(way) || "0".equals(way)) {
            return getString(R.string.detail_one_way);
        }
        return way;
    }

    private String carTypeText(String carType) {
        // Only the four codes BER, VAN, VIP and AIRPORT are translated; other values are shown as
        // they are.
        if ("BER".equals(carType)) {
            return getString(R.string.car_type_berline);
        } else if ("VAN".equals(carType)) {
            return getString(R.string.car_type_van);
        } else if ("VIP".equals(carType)) {
            return getString(R.string.car_type_vip);
        } else if ("AIRPORT".equals(carType)) {
            return getString(R.string.car_type_airport);
        }
        return carType;
    }

    /**
     * Null becomes empty text, so a missing field never prints "null".
     */
    private void setText(int id, String text) {
        ((TextView) findViewById(id)).setText(text == null ? "" : text);
    }

    /**
     * Blank text and the literal string "null" both count as empty, so a driver field holding that
     * text is treated as unset.
     */
    private static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty() || s.equals("null");
    }
}
