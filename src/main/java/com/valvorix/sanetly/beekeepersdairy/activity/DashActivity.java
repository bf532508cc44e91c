/*
 * Main screen after login: a drawer-driven host that swaps fragments in content_frame and launches
 * side activities. onCreate reads the user's name and email from SessionManager, wires the toolbar
 * to the drawer toggle, fills the drawer header, and shows the home fragment. Drawer selections
 * and the back key both go through Displayed_Secreen, which picks a fragment or action by menu id
 * and then closes the drawer. Back closes an open drawer first; otherwise the first press resets
 * to home and warns, and a second press within two seconds exits.
 */
package com.valvorix.sanetly.beekeepersdairy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.valvorix.sanetly.beekeepersdairy.R;
import com.valvorix.sanetly.beekeepersdairy.bee.HomeFragment;
import com.valvorix.sanetly.beekeepersdairy.bee.SettingsFragment;
import com.valvorix.sanetly.beekeepersdairy.bee.big_bee.BigBee_HomeFragment;
import com.valvorix.sanetly.beekeepersdairy.bee.italian_bee.ItalianBee_HomeFragment;
import com.valvorix.sanetly.beekeepersdairy.bee.little_bee.LittleBee_HomeFragment;
import com.valvorix.sanetly.beekeepersdairy.bee.rock_bee.RockBee_HomeFragment;
import com.valvorix.sanetly.beekeepersdairy.bee.small_bee.SmallBee_HomeFragment;
import com.valvorix.sanetly.beekeepersdairy.util.SessionManager;

import java.util.HashMap;

public class DashActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Read from the session once at creation and passed to each fragment factory.
     */
    String name, username;
    SessionManager session;
    TextView txtname, txtemail;

    private DrawerLayout drawer;

    /**
     * True for two seconds after a back press that the drawer did not consume.
     */
    private boolean isDoubleBackToExit = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dash);

        session = new SessionManager(getApplicationContext());
        // Looked up under the keys "name" and "email"; username therefore holds the email address.
        HashMap<String, String> user = session.getUserDetails();
        name = user.get("name");
        username = user.get("email");

        android.support.v7.widget.Toolbar toolbar = (android.support.v7.widget.Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle draws the drawer icon on the toolbar and opens or closes the drawer;
        // syncState aligns the icon with the drawer's current state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);


        // The text views live in the navigation view's first header, so they are looked up there
        // rather than in the activity layout.
        View header = navigationView.getHeaderView(0);
        txtemail = (TextView) header.findViewById(R.id.txt_user_email);
        txtname = (TextView) header.findViewById(R.id.txt_user_name);

        txtemail.setText(username);
        txtname.setText(name);

        // Shows home on every create, including a recreate after a configuration change.
        Displayed_Secreen(R.id.nav_Home);
    }

    @Override
    public void onBackPressed() {
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {

            // Second press inside the window: the activity exits, and the branch below is skipped
            // because the flag is still true.
            if (isDoubleBackToExit) {
                super.onBackPressed();
                finish();
            }

            // First press: reset to home and show the exit hint instead of leaving.
            if (!isDoubleBackToExit) {
                Displayed_Secreen(R.id.nav_Home);
                Toast.makeText(this, getString(R.string.tap_exit), Toast.LENGTH_SHORT).show();
            }
            // Each unconsumed press opens a new window and posts its own reset on the main thread,
            // e.g. a second press at 1.5 s exits, while one at 2.5 s just returns home again.
            isDoubleBackToExit = true;

            // Reset the exit flag after two seconds
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    isDoubleBackToExit = false;
                }
            }, 2000);


        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        int id = item.getItemId();

        Displayed_Secreen(id);

        // Returning true displays the tapped item as selected in the drawer.
        return true;
    }

    private void Displayed_Secreen(int id) {

        // Each fragment branch replaces whatever is in content_frame without adding to the back
        // stack, so back never returns to an earlier fragment.
        if (id == R.id.nav_Home) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, HomeFragment.newInstance(name, username))
                    .commit();

        } else if (id == R.id.nav_big_bee) {

            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, BigBee_HomeFragment.newInstance(name, username))
                    .commit();

        } else if (id == R.id.nav_small_bee) {

            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, SmallBee_HomeFragment.newInstance(name, username))
                    .commit();

        } else if (id == R.id.nav_italian_bee) {

            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, ItalianBee_HomeFragment.newInstance(name, username))
                    .commit();

        } else if (id == R.id.nav_settings) {

            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, SettingsFragment.newInstance(name, username))
                    .commit();

        } else if (id == R.id.nav_rate) {
            // Rate only shows a toast; the content frame is left unchanged.
            Toast.makeText(getApplicationContext(), "rate this app", Toast.LENGTH_SHORT).show();
        } else if (id == R.id.nav_rock_bee) {

            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, RockBee_HomeFragment.newInstance(name, username))
                    .commit();

        } else if (id == R.id.nav_little_bee) {

            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, LittleBee_HomeFragment.newInstance(name, username))
                    .commit();

        } else if (id == R.id.nav_about) {
            // About and privacy open separate activities on top of this one, leaving the current
            // fragment in place.
            Intent in_about = new Intent(DashActivity.this, AboutUsActivity.class);
            startActivity(in_about);

            drawer.closeDrawers();

        } else if (id == R.id.nav_privacy) {
            Intent in_privacy = new Intent(DashActivity.this, PrivacyPolicyActivity.class);
            startActivity(in_privacy);

            drawer.closeDrawers();

        }else if (id == R.id.nav_logout) {
            // Logout delegates entirely to SessionManager; what it clears or starts is decided
            // there.
            session.logoutUser();
        }

        // Runs for every id, including unmatched ones, so any selection closes the drawer.
        drawer.closeDrawer(GravityCompat.START);

    }


}
