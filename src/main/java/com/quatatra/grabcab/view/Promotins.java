/*
 * Lets the user type a card number and flags text that fails a 16-digit pattern. One button either
 * stores the number encrypted in preferences or, when the field is empty, reads it back, decrypts
 * it and fills the field.
 */
package com.quatatra.grabcab.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.quatatra.grabcab.R;
import com.quatatra.grabcab.Utils.AESEncryptDecrypt;
import com.quatatra.grabcab.Utils.AppSettings;

public class Promotins extends AppCompatActivity {
    EditText editCreditCard;
    Button btnValidate;
    SharedPreferences sharedPreferences;
    AESEncryptDecrypt aesEncryptDecrypt;
    @Override
    protected void onResume() {
        super.onResume();
        // Records this screen as AppSettings.currentActivity on each resume.
        AppSettings.currentActivity = this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promotins);
        editCreditCard = findViewById(R.id.idCodeCreditCard);
        btnValidate = findViewById(R.id.validate);


        editCreditCard.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String ValidateCreditCard = String.valueOf(editCreditCard.getText());
                // The pattern needs exactly 16 digits starting with 51 to 55. Sixteen digits
                // starting 52 pass, while 15 digits or a leading 56 set the error. The check runs
                // after every edit and does not block saving.
                if (!ValidateCreditCard.matches("^5[1-5][0-9]{14}$")) {
                    editCreditCard.setError(getString(R.string.email_must_be_example));
                }
            }
        });
        btnValidate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // A non-empty field is saved and an empty one triggers retrieval. Exceptions
                    // from encryption or decryption are only printed.
                    if (editCreditCard.getText().length() > 0) save(); else retrive();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }
    public void save() throws Exception {
        aesEncryptDecrypt = new AESEncryptDecrypt();
        String encryptedText = aesEncryptDecrypt.encrypt(editCreditCard.getText().toString());
        // The encrypted text goes to the "CreditCardInformation" preferences under "CreditCard",
        // overwriting any earlier value. commit writes synchronously before the toast.
        sharedPreferences = getSharedPreferences("CreditCardInformation", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("CreditCard", encryptedText.toString());
        editor.commit();
        Toast.makeText(getApplicationContext(), "Data Save", Toast.LENGTH_LONG).show();

    }
    public void retrive() throws Exception {
        String encryptedText;
        sharedPreferences = getSharedPreferences("CreditCardInformation", Context.MODE_PRIVATE);

        // With nothing stored, the field stays empty and no message is shown.
        if (sharedPreferences.contains("CreditCard")) {
            encryptedText = sharedPreferences.getString("CreditCard", "");
            aesEncryptDecrypt = new AESEncryptDecrypt();
            String originalText = aesEncryptDecrypt.decrypt(encryptedText);
            editCreditCard.setText(originalText.toString());
        }
    }



}
