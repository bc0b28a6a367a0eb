/*
 * Collects a new payment card from the user and stores it locally. onCreate reads the saved
 * language, builds the toolbar, configures a Braintree CardForm and wires the add button. The
 * button's click handler checks the cardholder name and every card field, then opens
 * DBManagerPayment and inserts one row. After a successful insert it sends the user to the Payment
 * screen and finishes itself. The two CardForm listener callbacks have empty bodies.
 */
package com.brivalix.grabacab.userapp.grabcab.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.braintreepayments.cardform.OnCardFormSubmitListener;
import com.braintreepayments.cardform.utils.CardType;
import com.braintreepayments.cardform.view.CardEditText;
import com.braintreepayments.cardform.view.CardForm;
import com.brivalix.grabacab.userapp.grabcab.R;
import com.brivalix.grabacab.userapp.grabcab.Utils.AppSettings;
import com.brivalix.grabacab.userapp.grabcab.Utils.ChangeLanguge;
import com.brivalix.grabacab.userapp.grabcab.Utils.DBManagerPayment;

public class AddPaymentMethod extends AppCompatActivity implements CardEditText.OnCardTypeChangedListener,
        OnCardFormSubmitListener {

    EditText cardName;

    Activity activity;

    Button addCridetCard;
    DBManagerPayment dbManagerPayment;
    protected CardForm mCardForm;
    private SharedPreferences sharedPreferencesLan;
    private String lan = "en";
    private ChangeLanguge changeLanguge;

    /**
     * Each time this screen comes to the foreground it is stored in the static
     * AppSettings.currentActivity, so code that reads that field sees this activity.
     */
    @Override
    protected void onResume() {
        super.onResume();
        AppSettings.currentActivity= this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The language code is read from the private "language" preferences under key "lan", and
        // is "en" when nothing is stored. It is passed to ChangeLanguge before setContentView, so
        // the layout is inflated after that call.
        sharedPreferencesLan = getSharedPreferences("language", Context.MODE_PRIVATE);
        lan = sharedPreferencesLan.getString("lan", "en");
        changeLanguge.changeLan(getApplicationContext(), lan);
        setContentView(R.layout.activity_add_payment_method);

        Toolbar toolbar = findViewById(R.id.add_payment_toolbar);
        setSupportActionBar(toolbar);
        String text = getString(R.string.AddPaymentTitle);
        String sml = "<small>";
        String close_sml = "</small>";
        // Wrapping the title in <small> makes Html.fromHtml render it at a reduced text size.
        getSupportActionBar().setTitle(Html.fromHtml(sml + text + close_sml));
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        // Only "en" gets back_button_image, and every other stored code gets ic_arrow_forward.
        // Both icons are tinted with colorPrimaryDark through SRC_ATOP, so the icon keeps its
        // shape and takes that colour.
        if (lan.equals("en")) {
            Drawable upArrow = getResources().getDrawable(R.drawable.back_button_image);
            upArrow.setColorFilter(getResources().getColor(R.color.colorPrimaryDark), PorterDuff.Mode.SRC_ATOP);
            getSupportActionBar().setHomeAsUpIndicator(upArrow);
        } else {
            Drawable upArrow = getResources().getDrawable(R.drawable.ic_arrow_forward);
            upArrow.setColorFilter(getResources().getColor(R.color.colorPrimaryDark), PorterDuff.Mode.SRC_ATOP);
            getSupportActionBar().setHomeAsUpIndicator(upArrow);
        }
        dbManagerPayment = new DBManagerPayment(getApplicationContext());
        addCridetCard = findViewById(R.id.addCridetCard);
        cardName =findViewById(R.id.cardName);
        final CardForm cardForm = findViewById(R.id.card_form);

        // Card number, expiration and CVV are all marked required, so cardForm.isValid() checks
        // them too. setup(this) binds the form to this activity.
        cardForm.cardRequired(true)
                .expirationRequired(true)
                .cvvRequired(true)
                .actionLabel("Purchase")
                .setup(this);

        CardType cardType = cardForm.getCardEditText().getCardType();
        cardForm.getCardNumber().toString();
        boolean isCardEntered = cardForm.isValid();

        addCridetCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any blank field, or a form that CardForm itself reports invalid, stops here with
                // a toast and nothing is written. For example, a correctly formatted card with an
                // empty name still fails on the first check.
                if(cardName.getText().toString().equals("")||
                        cardForm.getCardNumber().toString().equals("")||
                        cardForm.getExpirationMonth().toString().equals("")||
                        cardForm.getExpirationYear().toString().equals("")||
                        cardForm.getCvv().toString().equals("")||
                        !cardForm.isValid()){

                    Toast.makeText(getApplicationContext(),R.string.please_enter_all_of_fields,Toast.LENGTH_LONG).show();

                }
                else {
                    // The database is opened right before the insert. Expiration is stored as one
                    // string that joins month and year with a slash, so month "04" and year "27"
                    // become "04/27".
                    dbManagerPayment.open();
                    dbManagerPayment.insertToPayment(cardForm.getCardNumber(), cardForm.getExpirationMonth()+"/"+
                            cardForm.getExpirationYear(), cardForm.getCvv(), cardName.getText().toString());
                    Toast.makeText(getApplicationContext(),R.string.add_payment_method_successful,Toast.LENGTH_LONG).show();
                    Intent intent = new Intent(getApplicationContext(), Payment.class);
                    // FLAG_ACTIVITY_CLEAR_TOP brings an existing Payment instance in the task to
                    // the front and clears the activities above it. finish() then removes this
                    // screen either way, so Back does not return to the filled form.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                }
            }
        });
    }

    public  void insertToTablePayment(){
        dbManagerPayment.open();
    }

    @Override
    public void onCardTypeChanged(CardType cardType) {

    }

    @Override
    public void onCardFormSubmit() {

    }
}
