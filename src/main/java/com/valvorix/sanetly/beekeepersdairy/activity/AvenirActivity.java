/*
 * Loads a web page in a WebView when the device reports a mobile or Wi-Fi connection, and
 * otherwise may show a toast. onCreate inflates the layout and then runs the connectivity check,
 * which both decides and performs the load; its boolean result is ignored there. Back starts
 * AboutUsActivity and finishes this one.
 */
package com.valvorix.sanetly.beekeepersdairy.activity;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.widget.Toast;

import com.valvorix.sanetly.beekeepersdairy.R;

public class AvenirActivity extends AppCompatActivity {

    WebView web;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_avenir);

        web = (WebView)findViewById(R.id.web);


        isInternetOn();
    }
    public final boolean isInternetOn() {

        // get Connectivity Manager object to check connection
        ConnectivityManager connec = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);

        // Check for network connections; a device without a mobile or Wi-Fi radio has no info for it
        NetworkInfo mobileInfo = connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiInfo = connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // A missing radio maps to UNKNOWN, which matches neither branch below.
        NetworkInfo.State mobile = mobileInfo == null ? NetworkInfo.State.UNKNOWN : mobileInfo.getState();
        NetworkInfo.State wifi = wifiInfo == null ? NetworkInfo.State.UNKNOWN : wifiInfo.getState();
        // CONNECTING counts as online, so the load may start before the link is fully up.
        if (mobile == android.net.NetworkInfo.State.CONNECTED ||
                mobile == android.net.NetworkInfo.State.CONNECTING ||
                wifi == android.net.NetworkInfo.State.CONNECTING ||
                wifi == android.net.NetworkInfo.State.CONNECTED ) {

            // if connected with internet

            web.getSettings().setJavaScriptEnabled(true);
            web.loadUrl("http://www.studio-web.example");

            return true;
        } else if (
                mobile == android.net.NetworkInfo.State.DISCONNECTED ||
                        wifi == android.net.NetworkInfo.State.DISCONNECTED  ) {

            // Reached when either radio reports DISCONNECTED; if both are UNKNOWN or in another
            // state such as SUSPENDED, the method falls to the final false with no toast.
            Toast.makeText(this, "Internet Not Connected ", Toast.LENGTH_LONG).show();

            return false;
        }
        return false;
    }
    @Override
    public void onBackPressed() {
        // Starts a new AboutUsActivity instead of popping the stack, then finishes this one so it
        // is not left behind.
        Intent in = new Intent(this,AboutUsActivity.class);
        startActivity(in);
        finish();
    }
}
