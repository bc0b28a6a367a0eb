/*
 * Shows the taxi requests stored in the local database and opens a detail screen for the one the
 * user taps. onCreate applies the saved language and sets up the toolbar and its
 * direction-dependent back icon. onResume reloads every row through DBManager.selectAll on each
 * return to the screen, binds them to an AdapterRequest, and sets the tap handler. A tap passes
 * the chosen RequestTaxi and its status to ShowMoreInformationRequest.
 */
package com.brivalix.grabacab.userapp.grabcab.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.brivalix.grabacab.userapp.grabcab.R;
import com.brivalix.grabacab.userapp.grabcab.Utils.AdapterRequest;
import com.brivalix.grabacab.userapp.grabcab.Utils.AppSettings;
import com.brivalix.grabacab.userapp.grabcab.Utils.ChangeLanguge;
import com.brivalix.grabacab.userapp.grabcab.Utils.DBManager;
import com.brivalix.grabacab.userapp.grabcab.model.RequestTaxi;

import java.util.ArrayList;

public class History extends AppCompatActivity {
    private ListView listViewRequest;
    private ArrayList<RequestTaxi> requestTaxis;
    RequestTaxi showRequest;
    private SharedPreferences sharedPreferencesLan;
    private String lan = "en";
    private ChangeLanguge changeLanguge;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sharedPreferencesLan = getSharedPreferences("language",
                Context.MODE_PRIVATE);
        lan = sharedPreferencesLan.getString("lan", "en");
        changeLanguge.changeLan(getApplicationContext(),lan);
        setContentView(R.layout.activity_history);


        // toolbar back
        Toolbar toolbar = findViewById(R.id.history_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(Html.fromHtml("<small>"+getString(R.string.history_title)+"</small>"));
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        // Only "en" uses back_button_image; every other language code uses the tinted forward
        // arrow.
        if (lan.equals("en")){
            Drawable buttonImageMap = getResources().getDrawable(R.drawable.back_button_image);
            buttonImageMap.setColorFilter(getResources().getColor(R.color.colorPrimaryDark), PorterDuff.Mode.SRC_ATOP);
            getSupportActionBar().setHomeAsUpIndicator(buttonImageMap);
        }else{
            Drawable buttonImageMap = getResources().getDrawable(R.drawable.ic_arrow_forward);
            buttonImageMap.setColorFilter(getResources().getColor(R.color.colorPrimaryDark), PorterDuff.Mode.SRC_ATOP);
            getSupportActionBar().setHomeAsUpIndicator(buttonImageMap);
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        AppSettings.currentActivity = this;
        // The list is built here rather than in onCreate, so coming back from the detail screen
        // re-queries the database and shows current rows.
        listViewRequest = findViewById(R.id.list_view_request);
        // This empty list and the fresh RequestTaxi are both replaced before use: the list by
        // selectAll two lines down, and showRequest by the tapped item.
        requestTaxis = new ArrayList<RequestTaxi>();
        showRequest = new RequestTaxi();
        requestTaxis = new DBManager(getApplicationContext()).selectAll();

        // The adapter and the listener read the same requestTaxis list, so a tapped position
        // always indexes the row that was drawn there.
        AdapterRequest adapterRequest = new AdapterRequest(this,0,requestTaxis);
        listViewRequest.setAdapter(adapterRequest);
        listViewRequest.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @SuppressLint("ResourceType")
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                showRequest = requestTaxis.get(position);

                Intent intent = new Intent();
                // The cast picks the Parcelable overload of putExtra. req_status is also sent as
                // its own extra, read from the same object.
                intent.putExtra("showInformation",(Parcelable) showRequest);
                intent.putExtra("req_status",showRequest.getReqStatus());
               intent.setClass(getApplicationContext(),ShowMoreInformationRequest.class);
               startActivity(intent);

            }
        });
    }
}
