/*
 * Lets the user enter a card and a name for it, then stores it as a payment method in the local
 * payment database. onCreate applies the saved language before inflating the layout, builds a
 * toolbar whose home arrow depends on that language, and sets up the card form so that number,
 * expiry and CVV are all required. The add button checks that the fields are filled and the form
 * is valid. It then inserts the row, shows a confirmation and returns to the Payment screen. The
 * card-type and submit listener methods are left empty.
 */
package com.quatatra.grabcab.view;

import android.app.Activity;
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
import com.quatatra.grabcab.R;
import com.quatatra.grabcab.Utils.AppSettings;
import com.quatatra.grabcab.Utils.ChangeLanguge;
import com.quatatra.grabcab.Utils.DBManagerPayment;

public class AddPaymentMethod extends AppCompatActivity implements CardEditText.OnCardTypeChangedListener, OnCardFormSubmitListener {
    Activity activity;
    DBManagerPayment dbManagerPayment;
    Button addCridetCard;
    EditText cardName;
    protected CardForm mCardForm;
    private  String lan = "en";
    private SharedPreferences sharedPreferencesLan;
    private ChangeLanguge changeLanguge;
    @Override
    protected void onResume() {
        super.onResume();
        // Publishes this activity through the static AppSettings.currentActivity field each time
        // it comes back to the foreground.
        AppSettings.currentActivity = this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sharedPreferencesLan = getSharedPreferences("language", MODE_PRIVATE);
        // The language code defaults to "en" when nothing is saved under "lan" in the "language"
        // preferences file.
        lan = sharedPreferencesLan.getString("lan", "en");
        // Runs before setContentView, so any locale change it makes is already in place when the
        // layout is inflated.
        changeLanguge.changeLan(getApplicationContext(), lan);
        setContentView(R.layout.activity_add_payment_method);

        // Toolbar Code
        Toolbar toolbar = findViewById(R.id.add_payment_toolbar);
        setSupportActionBar(toolbar);
        // Wrapping the title in <small> makes Html.fromHtml render it at a reduced size.
        getSupportActionBar().setTitle(Html.fromHtml("<small>" + getString(R.string.AddPaymentTitle) + "</small>"));
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        // End Code
        if(lan.equals("en")){
            Drawable backButton = getResources().getDrawable(R.drawable.back_button_image);
            backButton.setColorFilter(getResources().getColor(R.color.colorPrimaryDark), PorterDuff.Mode.SRC_ATOP);
            getSupportActionBar().setHomeAsUpIndicator(backButton);
        }
        else {
            Drawable nextButton = getResources().getDrawable(R.drawable.ic_arrow_forward);
            nextButton.setColorFilter(getResources().getColor(R.color.colorPrimaryDark), PorterDuff.Mode.SRC_ATOP);
            getSupportActionBar().setHomeAsUpIndicator(nextButton);
        }
        dbManagerPayment = new DBManagerPayment(getApplicationContext());

        addCridetCard = findViewById(R.id.addCridetCard);
        cardName = findViewById(R.id.cardName);

        final CardForm cardForm = findViewById(R.id.card_form);
        // With card, expiration and CVV all marked required, isValid() stays false until each one
        // is filled in and valid. setup(this) binds the form to this activity.
        cardForm.cardRequired(true)
                .expirationRequired(true)
                .cvvRequired(true)
                .actionLabel("Purchase")
                .setup(this);
        cardForm.getCardEditText().getCardType();
        cardForm.getCardNumber().toString();
        cardForm.isValid();

        addCridetCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The empty-string checks only reject blank name, number, year and CVV fields,
                // while format and expiry checks come from isValid(). For example, a filled name
                // with an empty CVV takes the else branch and shows the fill-all-fields toast.
                if (!cardName.getText().toString().equals("") && !cardForm.getCardNumber().toString().equals("") && !cardForm.getExpirationYear().toString().equals("") && !cardForm.getCvv().toString().equals("") && cardForm.isValid()){
                    // The database is opened just before the insert that follows. The insert
                    // stores the expiry as month, then "/", then year, so month 07 and year 27
                    // become "07/27".
                    dbManagerPayment.open();
                    // get data from end-user.
                    dbManagerPayment.insertToPayment(cardForm.getCardNumber(), cardForm.getExpirationMonth() + "/" + cardForm.getExpirationYear(), cardForm.getCvv(), cardName.getText().toString());
                    Toast.makeText(getApplicationContext(), R.string.add_payment_method_successful, Toast.LENGTH_LONG).show();

                    // With FLAG_ACTIVITY_CLEAR_TOP, any activities above an existing Payment
                    // instance in the task are cleared when it is started.
                    Intent addCard = new Intent(getApplicationContext(),Payment.class);
                    addCard.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(addCard);
                    // finish() closes this form so it is not left on the back stack behind
                    // Payment.
                    finish();
                }else {
                    Toast.makeText(getApplicationContext(),R.string.please_enter_all_of_fields,Toast.LENGTH_LONG).show();

                }
            }
        });
    }

    public void insertToTablePayment(){
        dbManagerPayment.open();

    }
    @Override
    public void onCardTypeChanged(CardType cardType) {

    }

    @Override
    public void onCardFormSubmit() {

    }
}
