/*
 * Checks the app from sign-in to the dashboard: the login form and its server check, the session
 * saved by SessionManager, the navigation drawer and which fragment it places in the content
 * frame, and the screens started from the drawer, the About page and each bee's home tiles.
 * Started activities are read back with nextStarted, so most tests check the intent an action
 * produces and then open that screen by hand. The tests that need a fresh login call signOut
 * first; the others use the user the base class provides.
 */
package com.valvorix.sanetly.beekeepersdairy;

import android.support.design.widget.NavigationView;
import android.support.design.widget.TextInputLayout;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.valvorix.sanetly.beekeepersdairy.activity.AboutUsActivity;
import com.valvorix.sanetly.beekeepersdairy.activity.AvenirActivity;
import com.valvorix.sanetly.beekeepersdairy.activity.DashActivity;
import com.valvorix.sanetly.beekeepersdairy.activity.LoginActivity;
import com.valvorix.sanetly.beekeepersdairy.activity.PrivacyPolicyActivity;
import com.valvorix.sanetly.beekeepersdairy.bee.HomeFragment;
import com.valvorix.sanetly.beekeepersdairy.bee.SettingsFragment;
import com.valvorix.sanetly.beekeepersdairy.bee.big_bee.BigBee_HomeFragment;
import com.valvorix.sanetly.beekeepersdairy.bee.big_bee.bigbee.*;
import com.valvorix.sanetly.beekeepersdairy.bee.italian_bee.ItalianBee_HomeFragment;
import com.valvorix.sanetly.beekeepersdairy.bee.italian_bee.italianbee.*;
import com.valvorix.sanetly.beekeepersdairy.bee.little_bee.LittleBee_HomeFragment;
import com.valvorix.sanetly.beekeepersdairy.bee.rock_bee.RockBee_HomeFragment;
import com.valvorix.sanetly.beekeepersdairy.bee.small_bee.SmallBee_HomeFragment;
import com.valvorix.sanetly.beekeepersdairy.bee.small_bee.smallbee.*;
import com.valvorix.sanetly.beekeepersdairy.util.SessionManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTest {

    /**
     * After logging out it drains the activity start left pending, so a later nextStarted check
     * sees only what the test itself triggers.
     */
    private void signOut() {
        new SessionManager(app()).logoutUser();
        nextStarted();
    }

    private static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Runs the drawer item through the menu as if tapped, then settles so the fragment change has
     * finished before shown reads it.
     */
    private static void choose(DashActivity dash, int item) {
        ((NavigationView) dash.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        settle();
    }

    /**
     * Returns the class of the fragment in the content frame, so asserts compare fragment types,
     * not instances.
     */
    private static Object shown(DashActivity dash) {
        return dash.getSupportFragmentManager().findFragmentById(R.id.content_frame).getClass();
    }

    @Test
    public void launcherRefusesAnEmptyEmail() {
        signOut();
        LoginActivity login = open(LoginActivity.class);
        // Submitting with an empty email shows the email error and starts nothing.
        click(login, R.id.btn_login);
        assertEquals(login.getString(R.string.err_msg_email),
                ((TextInputLayout) login.findViewById(R.id.input_layout_login_email)).getError());
        assertNull(nextStarted());
    }

    @Test
    public void signInChecksThePasswordAtTheServer() {
        signOut();
        LoginActivity login = open(LoginActivity.class);
        type(login, R.id.ed_login_email, "keeper@apiary.example");
        type(login, R.id.ed_login_password, "wrong");
        // A wrong password gives a toast and leaves no session behind.
        click(login, R.id.btn_login);
        assertEquals("Invalid email or password", ShadowToast.getTextOfLatestToast());
        assertFalse(new SessionManager(app()).isLoggedIn());

        // The email is still typed from the first try, so only the password changes; the success
        // is seen as a start of the dashboard.
        type(login, R.id.ed_login_password, "honey123");
        click(login, R.id.btn_login);
        assertEquals(DashActivity.class.getName(), nextStarted().getComponent().getClassName());
        HashMap<String, String> user = new SessionManager(app()).getUserDetails();
        // Name and email are stored from the successful sign-in.
        assertEquals("Asha Keeper", user.get("name"));
        assertEquals("keeper@apiary.example", user.get("email"));
    }

    @Test
    public void signedInUserLandsOnTheDashboardWithNameAndEmail() {
        // The user is already signed in, so the login screen goes straight to the dashboard.
        open(LoginActivity.class);
        assertEquals(DashActivity.class.getName(), nextStarted().getComponent().getClassName());

        DashActivity dash = open(DashActivity.class);
        View header = ((NavigationView) dash.findViewById(R.id.nav_view)).getHeaderView(0);
        assertEquals("Test Keeper", text(header, R.id.txt_user_name));
        assertEquals(user, text(header, R.id.txt_user_email));
        assertEquals(HomeFragment.class, shown(dash));
    }

    @Test
    public void drawerItemsShowTheirScreens() {
        DashActivity dash = open(DashActivity.class);
        // items and screens are parallel arrays: the item at index i must show the fragment at the
        // same index, and the last pair returns to Home.
        int[] items = {R.id.nav_big_bee, R.id.nav_small_bee, R.id.nav_italian_bee, R.id.nav_rock_bee,
                R.id.nav_little_bee, R.id.nav_settings, R.id.nav_Home};
        Class<?>[] screens = {BigBee_HomeFragment.class, SmallBee_HomeFragment.class, ItalianBee_HomeFragment.class,
                RockBee_HomeFragment.class, LittleBee_HomeFragment.class, SettingsFragment.class, HomeFragment.class};
        for (int i = 0; i < items.length; i++) {
            choose(dash, items[i]);
            assertEquals(screens[i], shown(dash));
        }
        choose(dash, R.id.nav_rock_bee);
        // The rock bee home shows its title, then the signed-in user's name and email, joined here
        // with newlines so one assert checks all three.
        assertEquals("Rock bee\nTest Keeper\n" + user, text(dash.findViewById(R.id.content_frame), R.id.txt_home_title)
                + "\n" + text(dash.findViewById(R.id.content_frame), R.id.txt_home_user));

        // Rate shows only a toast, while About and Privacy start their own activities.
        choose(dash, R.id.nav_rate);
        assertEquals("rate this app", ShadowToast.getTextOfLatestToast());
        choose(dash, R.id.nav_about);
        assertEquals(AboutUsActivity.class.getName(), nextStarted().getComponent().getClassName());
        choose(dash, R.id.nav_privacy);
        assertEquals(PrivacyPolicyActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(text(open(PrivacyPolicyActivity.class).getWindow().getDecorView(), R.id.txt_privacy_policy)
                .contains("not shared"));
    }

    @Test
    public void logOutClearsTheSessionAndReturnsToSignIn() {
        DashActivity dash = open(DashActivity.class);
        choose(dash, R.id.nav_logout);
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertFalse(new SessionManager(app()).isLoggedIn());
        // Logging out clears the stored details as well as the flag, so the email reads back as
        // null.
        assertNull(new SessionManager(app()).getUserDetails().get("email"));
    }

    @Test
    public void backClosesTheDrawerThenShowsHomeThenLeaves() {
        DashActivity dash = open(DashActivity.class);
        choose(dash, R.id.nav_big_bee);
        DrawerLayout drawer = (DrawerLayout) dash.findViewById(R.id.drawer_layout);
        // The drawer opens without animation, but the back press closes it with one, which the
        // loop then drives.
        drawer.openDrawer(GravityCompat.START, false);
        dash.onBackPressed();
        // Twenty steps of 50 ms give the slide a full second of clock, and each draw pushes it a
        // frame on.
        for (int i = 0; i < 20; i++) { // let the closing slide run its frames
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            dash.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
        }
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        // The first back press only closes the drawer and leaves the bee screen in place.
        assertEquals(BigBee_HomeFragment.class, shown(dash));

        // The second back press moves to Home and shows the exit hint without finishing; the third
        // one finishes.
        dash.onBackPressed();
        settle();
        assertEquals(HomeFragment.class, shown(dash));
        assertEquals(dash.getString(R.string.tap_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(dash.isFinishing());
        dash.onBackPressed();
        assertTrue(dash.isFinishing());
    }

    @Test
    public void aboutShowsTheVersionAndPoweredByOpensTheWebPage() {
        AboutUsActivity about = open(AboutUsActivity.class);
        assertEquals(" Version :1.0", text(about.getWindow().getDecorView(), R.id.txt_app_version));
        click(about, R.id.txt_powered);
        assertEquals(AvenirActivity.class.getName(), nextStarted().getComponent().getClassName());

        AvenirActivity web = open(AvenirActivity.class);
        assertEquals("http://www.studio-web.example", shadowOf((android.webkit.WebView) web.findViewById(R.id.web)).getLastLoadedUrl());
        // Back from the web page starts About again instead of just finishing.
        web.onBackPressed();
        assertEquals(AboutUsActivity.class.getName(), nextStarted().getComponent().getClassName());

        // a Wi-Fi-only tablet has no mobile network at all
        ConnectivityManager network = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Mobile network info is removed and Wi-Fi is reported connected, so the page must still
        // load with no mobile network present.
        shadowOf(network).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(network).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        web = open(AvenirActivity.class);
        assertEquals("http://www.studio-web.example", shadowOf((android.webkit.WebView) web.findViewById(R.id.web)).getLastLoadedUrl());
    }

    @Test
    public void beeHomeTilesOpenTheirScreens() {
        DashActivity dash = open(DashActivity.class);
        int[] tiles = {R.id.img_bigbee_block, R.id.img_bigbee_box, R.id.img_bigbee_division, R.id.img_bigbee_extraction,
                R.id.img_bigbee_alerts, R.id.img_bigbee_feeding};
        // Each row holds a drawer item id first, then the screens its tiles open, in the order of
        // the tiles array. The small bee's row is one shorter, so its feeding tile is never
        // clicked.
        Object[][] screens = {
                {R.id.nav_big_bee, Big_Block_Activity.class, Big_Box_Activity.class, Big_Division_Activity.class,
                        Big_Extraction_Activity.class, Big_Alert_Activity.class, Big_FeedingActivity.class},
                {R.id.nav_italian_bee, Italian_Block_Activity.class, Italian_Box_Activity.class, Italian_Division_Activity.class,
                        Italian_Extraction_Activity.class, Italian_Alert_Activity.class, Italian_FeedingActivity.class},
                {R.id.nav_small_bee, Small_Block_Activity.class, Small_Box_Activity.class, Small_Division_Activity.class,
                        Small_Extraction_Activity.class, Small_Alert_Activity.class}};
        for (Object[] bee : screens) {
            choose(dash, (Integer) bee[0]);
            View home = dash.findViewById(R.id.content_frame);
            for (int i = 1; i < bee.length; i++) {
                // tiles[i - 1] lines up with bee[i] because index 0 of each row is the drawer
                // item.
                home.findViewById(tiles[i - 1]).performClick();
                Class<?> screen = (Class<?>) bee[i];
                assertEquals(screen.getName(), nextStarted().getComponent().getClassName());
                // Opening each started screen checks that it can also start up, not only that it
                // was asked for.
                open(screen.asSubclass(android.app.Activity.class));
            }
        }
    }
}
