/*
 * Lists the user's payment methods: rows from the local payment database, followed by the
 * corporate accounts kept by HelperPaymentAccounts. onResume rebuilds the whole list and adapter
 * each time the screen comes to the front, so returning from AddPaymentMethod shows the current
 * data. checkCorporateAccounts fetches corporate accounts from the server, replaces the stored
 * ones and calls onResume again to redraw.
 */
package com.quatatra.grabcab.view;

import android.content.Context;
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

import com.quatatra.grabcab.R;
import com.quatatra.grabcab.Utils.AdapterPayment;
import com.quatatra.grabcab.Utils.AppSettings;
import com.quatatra.grabcab.Utils.ChangeLanguge;
import com.quatatra.grabcab.Utils.DBManagerPayment;
import com.quatatra.grabcab.Utils.HelperPaymentAccounts;
import com.quatatra.grabcab.Utils.LoaderManager;
import com.quatatra.grabcab.Utils.MD5EHash;
import com.quatatra.grabcab.Utils.MyToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Payment extends AppCompatActivity {


    private SharedPreferences sharedPreferencesLan;
    private String lan = "en";
    private ChangeLanguge changeLanguge;
    /**
     * Database payment methods come first, then corporate accounts; the list is rebuilt from
     * scratch in every onResume.
     */
    private ArrayList<com.quatatra.grabcab.Utils.Payment> paymentArrayList;
    private ListView listViewPaymentMethod;
    private AdapterPayment adapterPayment;
    DBManagerPayment dbManagerPayment;
    LoaderManager loaderManager;


    @Override
    protected void onResume() {
        super.onResume();
        // Records this screen in the static AppSettings.currentActivity each time it comes to the
        // front.
        AppSettings.currentActivity = this;
        dbManagerPayment = new DBManagerPayment(getApplicationContext());


        // A fresh list is read on each resume, so the corporate accounts appended below are not
        // added twice.
        paymentArrayList = dbManagerPayment.selectAllPaymentMethod();
        HelperPaymentAccounts paymentAccounts = new HelperPaymentAccounts(Payment.this);
        ArrayList<com.quatatra.grabcab.Utils.Payment> payments = paymentAccounts.getCorporateAccounts();
        paymentArrayList.addAll(payments);
        adapterPayment = new AdapterPayment(Payment.this, 0, paymentArrayList);
        // listViewPaymentMethod is assigned in onCreate, which the lifecycle runs before onResume.
        listViewPaymentMethod.setAdapter(adapterPayment);
    }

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
        // The saved language, "en" by default, picks the arrow direction below.
        sharedPreferencesLan = getSharedPreferences("language", Context.MODE_PRIVATE);
        lan = sharedPreferencesLan.getString("lan", "en");
        changeLanguge.changeLan(getApplicationContext(), lan);
        // "en" gets the back arrow and other languages get the forward arrow, both tinted
        // colorPrimaryDark through SRC_ATOP.
        if (lan.equals("en")) {
            Drawable arrowdDrawable = getResources().getDrawable(R.drawable.back_button_image);
            arrowdDrawable.setColorFilter(getResources().getColor(R.color.colorPrimaryDark), PorterDuff.Mode.SRC_ATOP);
            getSupportActionBar().setHomeAsUpIndicator(arrowdDrawable);
        } else {
            Drawable arrowdDrawable = getResources().getDrawable(R.drawable.ic_arrow_forward);
            arrowdDrawable.setColorFilter(getResources().getColor(R.color.colorPrimaryDark), PorterDuff.Mode.SRC_ATOP);
            getSupportActionBar().setHomeAsUpIndicator(arrowdDrawable);
        }

        Button addPaymentMethod = findViewById(R.id.addPaymentMethod);
        addPaymentMethod.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Coming back from AddPaymentMethod runs onResume, which reloads the list.
                Intent addPayment = new Intent(getApplicationContext(), AddPaymentMethod.class);
                startActivity(addPayment);
            }
        });
        listViewPaymentMethod = findViewById(R.id.listViewPayment);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();

    }

    /**
     * Takes a View so it can serve as a click handler. The hash is MD5 of the token followed by a
     * constant string.
     */
    public void checkCorporateAccounts(View view){
        String urlServer = getResources().getString(R.string.server_url);
        final String token = new MyToken(Payment.this).getToken();
        String hashInput = token.toString() + "DlWo27";
        String hash = new MD5EHash().MD5(hashInput);
        // The loader is dismissed on each outcome path in the callback: success, server failure,
        // parse error or network error.
        loaderManager.showStartLoader(this);
        Ion.with(getApplicationContext())
                .load(urlServer + "/getCorporateAccounts")
                .setTimeout(15000)
                .setBodyParameter("token", token.toString())
                .setBodyParameter("hash", hash.toString())
                .asString().setCallback(new FutureCallback<String>() {
            // RequiresApi only marks the callback for lint; it does not change when the callback
            // runs.
            @RequiresApi(api = Build.VERSION_CODES.M)
            @Override
            public void onCompleted(Exception e, String result) {
                if (null == e) {
                    try {
                        loaderManager.dismissStartLoader();

                        JSONObject json = new JSONObject(result.toString());
                        Log.d("requestCab2", json.toString());
                        String status = json.getString("status");
                        if (status.equals("success")) {
                            JSONArray arrayResult = json.getJSONArray("accounts");
                            // Stored corporate accounts are removed before the response's accounts
                            // are added, so the store holds exactly the server list. An empty
                            // array leaves no accounts.
                            HelperPaymentAccounts helperPaymentAccounts = new HelperPaymentAccounts(Payment.this);
                            //Alwayes Remove corporate Accounts
                            helperPaymentAccounts.removeAllAccounts();
                            //Add corporate accounts
                            for (int i = 0; i < arrayResult.length(); i++) {
                                JSONObject parObject = arrayResult.getJSONObject(i);
                                // Missing keys fall back to id 0 and an empty name, so an entry
                                // with only corp_name is still stored, with id 0.
                                int id = 0;
                                if(parObject.has("corp_id")){
                                     id = parObject.getInt("corp_id");
                                }

                                String account = "";
                                if(parObject.has("corp_name")){
                                     account = parObject.getString("corp_name");
                                }

                                helperPaymentAccounts.addCorporateAccount(id, account);
                            }
                            // Rebuilds the list now that the new accounts are stored.
                            onResume();

                        }else{
                            // A failure reply without e_desc throws JSONException, which the catch
                            // below handles without any message.
                            String message = json.getString("e_desc");
                            Toast.makeText(getApplicationContext(), "An error occured with the message: " + message, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e1) {
                        // Parse errors only dismiss the loader and print a stack trace.
                        loaderManager.dismissStartLoader();
                        e1.printStackTrace();
                    }
                } else {
                    loaderManager.dismissStartLoader();
                    Toast.makeText(getApplicationContext(), R.string.connection_error, Toast.LENGTH_LONG).show();

                }
            }
        });
        // Runs right after the request is queued, before any reply arrives, so the list is redrawn
        // from the accounts stored so far.
        onResume();
    }
}
