/*
 * Shows the alert layout and, when created, reads the signed-in user's email from the session into
 * username. Pressing back finishes the screen.
 */
package com.valvorix.sanetly.beekeepersdairy.bee.big_bee.bigbee;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.valvorix.sanetly.beekeepersdairy.R;
import com.valvorix.sanetly.beekeepersdairy.util.SessionManager;

public class Big_Alert_Activity extends AppCompatActivity
{
     SessionManager session;
     String username;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_big_alert);
        session = new SessionManager(getApplicationContext());
        username = session.getUserDetails().get("email");
    }

    @Override
    public void onBackPressed()
    {
        // finish() runs before the default back handling, which would also close this screen.
        finish();
        super.onBackPressed();
    }
}
