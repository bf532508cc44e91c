/*
 * Shows the alert layout and, when created, reads the signed-in user's email from the session map
 * into username. Pressing back closes the screen.
 */
package com.valvorix.sanetly.beekeepersdairy.bee.small_bee.smallbee;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.valvorix.sanetly.beekeepersdairy.R;
import com.valvorix.sanetly.beekeepersdairy.util.SessionManager;

import java.util.HashMap;

public class Small_Alert_Activity extends AppCompatActivity {
    String username;
    SessionManager session;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_big_alert);
        session=new SessionManager(getApplicationContext());
        HashMap<String,String>user=session.getUserDetails();
        // Under "email" the session holds the value that the sibling screens send as userid.
        username=user.get("email");
    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }
}
