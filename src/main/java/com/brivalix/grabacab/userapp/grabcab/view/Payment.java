/*
 * Lists the rider's payment methods, made from the rows in the local payment table plus the
 * corporate accounts stored by HelperPaymentAccounts. onCreate sets up the toolbar, the language,
 * the add button and the list view. onResume rebuilds the list each time the screen comes to the
 * front, so a method added in AddPaymentMethod shows on return. checkCorporateAccounts posts the
 * token with a salted MD5 hash to /getCorporateAccounts, replaces every stored corporate account
 * with the reply, and calls onResume to redraw.
 */
package com.brivalix.grabacab.userapp.grabcab.view;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.brivalix.grabacab.userapp.grabcab.R;
import com.brivalix.grabacab.userapp.grabcab.Utils.AdapterPayment;
import com.brivalix.grabacab.userapp.grabcab.Utils.AppSettings;
import com.brivalix.grabacab.userapp.grabcab.Utils.ChangeLanguge;
import com.brivalix.grabacab.userapp.grabcab.Utils.DBManagerPayment;
import com.brivalix.grabacab.userapp.grabcab.Utils.HelperPaymentAccounts;
import com.brivalix.grabacab.userapp.grabcab.Utils.LoaderManager;
import com.brivalix.grabacab.userapp.grabcab.Utils.MD5EHash;
import com.brivalix.grabacab.userapp.grabcab.Utils.MyToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Payment extends AppCompatActivity {

    private AdapterPayment adapterPayment;
    /**
     * Combined list given to the adapter: local payment rows first, then corporate accounts.
     */
    private ArrayList<com.brivalix.grabacab.userapp.grabcab.Utils.Payment> paymentArrayList;
    DBManagerPayment dbManagerPayment;
    private ListView listViewPaymentMethod;
    //change Language
    private ChangeLanguge changeLanguge;
    private SharedPreferences sharedPreferencesLan;
    private String lan = "en";

    @Override
    protected void onResume() {
        super.onResume();
        // Records this screen as the current activity in a shared static field.
        AppSettings.currentActivity = this;
        dbManagerPayment = new DBManagerPayment(getApplicationContext());
        // The list is rebuilt from storage on every resume, so earlier contents are dropped rather
        // than merged.
        paymentArrayList = dbManagerPayment.selectAllPaymentMethod();
        ArrayList<com.brivalix.grabacab.userapp.grabcab.Utils.Payment> paymentList = new HelperPaymentAccounts(Payment.this).getCorporateAccounts();
        paymentArrayList.addAll(paymentList);
        adapterPayment = new AdapterPayment(Payment.this, 0, paymentArrayList);
        // listViewPaymentMethod is assigned in onCreate, which runs before onResume, so it is set
        // by this point.
        listViewPaymentMethod.setAdapter(adapterPayment);
    }

    LoaderManager loaderManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);
        Toolbar toolbar = findViewById(R.id.toolbar2);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(Html.fromHtml("<small>" + getString(R.string.PaymentsTitle) + "</small>"));
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        sharedPreferencesLan = getSharedPreferences("language", MODE_PRIVATE);
        lan = sharedPreferencesLan.getString("lan", "en");
        // Applies the saved language code, defaulting to "en", which also picks the back-arrow
        // drawable below.
        changeLanguge.changeLan(getApplicationContext(), lan);

        if (lan.equals("en")) {
            Drawable back_button_image = getResources().getDrawable(R.drawable.back_button_image);
            back_button_image.setColorFilter(getResources().getColor(R.color.colorPrimaryDark), PorterDuff.Mode.SRC_ATOP);
            getSupportActionBar().setHomeAsUpIndicator(back_button_image);
        } else {
            Drawable back_button_image = getResources().getDrawable(R.drawable.ic_arrow_forward);
            back_button_image.setColorFilter(getResources().getColor(R.color.colorPrimaryDark), PorterDuff.Mode.SRC_ATOP);
            getSupportActionBar().setHomeAsUpIndicator(back_button_image);
        }

        Button button = findViewById(R.id.addPaymentMethod);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the add screen; when it returns, onResume reloads the list and shows the
                // new method.
                Intent i = new Intent(getApplicationContext(), AddPaymentMethod.class);
                startActivity(i);
            }
        });

        listViewPaymentMethod = findViewById(R.id.listViewPayment);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();

    }

    /**
     * Takes a View so it can be bound as a click handler. The loader is shown before the request,
     * and each of the three callback branches dismisses it: success or fail reply, JSON error and
     * network error.
     */
    public void checkCorporateAccounts(View view) {
        final String serverUrl = getResources().getString(R.string.server_url);
        MyToken myToken = new MyToken(Payment.this);
        String myOwnToken = myToken.getToken();
        // The hash is the MD5 of the token followed by a fixed salt string, and it is sent with
        // the raw token.
        String concatToken = myOwnToken.toString() + "YOUR_HASH_SALT";
        MD5EHash md5EHash = new MD5EHash();
        String hashToken = md5EHash.MD5(concatToken);
        loaderManager.showStartLoader(this);
        Ion.with(getApplicationContext())
                .load(serverUrl + "/getCorporateAccounts")
                .setTimeout(15 * 1000)
                .setBodyParameter("token", myOwnToken.toString())
                .setBodyParameter("hash", hashToken.toString())
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @RequiresApi(api = Build.VERSION_CODES.M)
                    @Override
                    public void onCompleted(Exception e, String result) {
                        if (e == null) {
                            try {
                                LoaderManager.dismissStartLoader();
                                JSONObject jsonObject = new JSONObject(result.toString());
                                Log.d("requestCab2", jsonObject.toString());
                                String status = jsonObject.getString("status");
                                if (status.equals("success")) {
                                    JSONArray jsonArray = jsonObject.getJSONArray("accounts");

                                    HelperPaymentAccounts helperPaymentAccounts = new HelperPaymentAccounts(Payment.this);
                                    // All stored accounts are removed before the reply's accounts
                                    // are added, so the reply replaces the stored set; an empty
                                    // accounts array leaves none.
                                    helperPaymentAccounts.removeAllAccounts();

                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject accountObject = jsonArray.getJSONObject(i);
                                        // A missing corp_id is stored as 0 and a missing corp_name
                                        // as an empty string.
                                        int corp_id = 0;
                                        if (accountObject.has("corp_id")) {
                                            corp_id = accountObject.getInt("corp_id");
                                        }

                                        String corp_name = "";
                                        if (accountObject.has("corp_name")) {
                                            corp_name = accountObject.getString("corp_name");
                                        }
                                        helperPaymentAccounts.addCorporateAccount(corp_id, corp_name);
                                    }
                                    // Redraws the list so the newly stored accounts appear.
                                    onResume();
                                } else {
                                    // A non-success reply must include e_desc; if it is missing,
                                    // the JSONException handler shows the connection-error toast
                                    // instead.
                                    String errorDescription = jsonObject.getString("e_desc");
                                    Toast.makeText(getApplicationContext(), "An error occured with the message: " + errorDescription, Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException jsone) {
                                LoaderManager.dismissStartLoader();
                                jsone.printStackTrace();
                                Toast.makeText(getApplicationContext(), R.string.connection_error, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            LoaderManager.dismissStartLoader();
                            Toast.makeText(getApplicationContext(), R.string.connection_error, Toast.LENGTH_LONG).show();
                        }
                    }
                });
        // Runs as soon as the request is sent, before any reply, so the list is redrawn first with
        // the old stored accounts; the update with the new accounts comes from the call inside the
        // callback.
        onResume();
    }
}
