/*
 * Shows the privacy policy layout; the screen does nothing beyond inflating it.
 */
package com.valvorix.sanetly.beekeepersdairy.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.valvorix.sanetly.beekeepersdairy.R;

public class PrivacyPolicyActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);
    }
}
