/*
 * Shows an about screen with three parts, all set up in onCreate. A list view holds a fixed
 * heading and paragraph, a label shows the version name read from the package manager, and a
 * tappable powered-by label opens AvenirActivity. The action bar's home item returns through
 * onBackPressed.
 */
package com.valvorix.sanetly.beekeepersdairy.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valvorix.sanetly.beekeepersdairy.R;

import java.util.ArrayList;

public class AboutUsActivity extends AppCompatActivity {

    TextView txt_app_version,txt_powered_by;
    String version;
    int verCode;
    ListView list;
    /**
     * Rows shown in the list, one per string; the adapter reads them in insertion order, heading
     * first.
     */
    ArrayList<String> about_list = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);

        txt_app_version = (TextView)findViewById(R.id.txt_app_version);
        txt_powered_by = (TextView)findViewById(R.id.txt_powered);
        list = (ListView)findViewById(R.id.lst_about);

        about_list.add("Little About Our Company");
        about_list.add("Golden Comb Apiaries PVT LTD is your competent partner for consulting and development services.Innovative and determined , we support companies who want to successfully establish itself in the ever-growing market , we nationwide wholesale and medium-sized businesses.");

        // simple_list_item_1 renders each string as a single text row, so the long paragraph wraps
        // inside one row.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, about_list);
        list.setAdapter(adapter);


        txt_powered_by.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(AboutUsActivity.this,AvenirActivity.class);
                startActivity(in);
            }
        });

        // If the package lookup fails, the trace is printed and version stays null, so the label
        // reads " Version :null".
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            version = pInfo.versionName;
            verCode = pInfo.versionCode;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        txt_app_version.setText(" Version :"+version);


    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home is consumed here and reported as handled; every other item takes its result from
        // the superclass.
        boolean result = true;
        switch (item.getItemId())
        {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                //Don't consume event
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;

    }
}
