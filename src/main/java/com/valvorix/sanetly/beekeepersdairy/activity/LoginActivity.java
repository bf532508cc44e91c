/*
 * Signs a user in against the backend and then opens the dashboard. onCreate first asks
 * SessionManager whether a session is stored; if one is, it opens DashActivity and finishes
 * without inflating the form. Otherwise the login button checks both fields, copies them into the
 * email and password fields, and starts Login. Login shows a blocking dialog, posts the pair
 * through JParser on a worker thread, and on success 1 stores the returned name with the email in
 * the session before opening the dashboard. Any other answer shows the server's message, and a
 * null answer, which JParser gives for any failed request, shows a no-connection toast.
 */
package com.valvorix.sanetly.beekeepersdairy.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.valvorix.sanetly.beekeepersdairy.Config.Const_Value;
import com.valvorix.sanetly.beekeepersdairy.R;
import com.valvorix.sanetly.beekeepersdairy.connection.JParser;
import com.valvorix.sanetly.beekeepersdairy.helper.InputValidation;
import com.valvorix.sanetly.beekeepersdairy.util.SessionManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The launcher: signs the user in against the backend and opens the dashboard. A user who is
 * already signed in goes straight to the dashboard.
 */
public class LoginActivity extends AppCompatActivity implements Const_Value {
    private final AppCompatActivity activity = LoginActivity.this;
    private static final String TAG_SUCCESS = "success";
    private static final String TAG_MESSAGE = "message";
    private static final String TAG_NAME = "name";
    private TextInputLayout inputLayoutEmail, inputLayoutPassword;
    private TextInputEditText ed_email, ed_password;
    /**
     * Built in a field initializer, before onCreate runs; InputValidation only keeps the context
     * here and uses it at click time to reach the input method service.
     */
    private InputValidation inputValidation = new InputValidation(activity);
    JParser jparser = new JParser();
    ProgressDialog pDialog;
    SessionManager session;
    /**
     * The click handler sets these before the task starts, and Login reads them on its worker
     * thread and again in onPostExecute, where the email becomes the session's user id.
     */
    String email, password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        session = new SessionManager(getApplicationContext());
        if (session.isLoggedIn()) {
            openDashboard();
            // Returning before setContentView leaves every view field null, which does no harm
            // because the activity is already finishing.
            return;
        }
        setContentView(R.layout.activity_login);
        inputLayoutEmail = (TextInputLayout) findViewById(R.id.input_layout_login_email);
        inputLayoutPassword = (TextInputLayout) findViewById(R.id.input_layout_login_password);
        ed_email = (TextInputEditText) findViewById(R.id.ed_login_email);
        ed_password = (TextInputEditText) findViewById(R.id.ed_login_password);
        Button btn_login = (Button) findViewById(R.id.btn_login);
        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The && stops at the first blank field, so when both are blank only the email
                // error appears; a field holding only spaces counts as blank.
                if (inputValidation.isInputEditTextFilled(ed_email, inputLayoutEmail, getString(R.string.err_msg_email))
                        && inputValidation.isInputEditTextFilled(ed_password, inputLayoutPassword, getString(R.string.err_msg_password))) {
                    // Only the email is trimmed; the password is sent exactly as typed, with any
                    // spaces kept.
                    email = ed_email.getText().toString().trim();
                    password = ed_password.getText().toString();
                    new Login().execute();
                }
            }
        });
    }

    /**
     * finish() takes the sign-in screen off the back stack, so Back from the dashboard leaves the
     * app instead of returning here.
     */
    private void openDashboard() {
        startActivity(new Intent(activity, DashActivity.class));
        finish();
    }

    /**
     * Non-static, so it reads the activity's email, password, session and pDialog directly instead
     * of taking them as arguments.
     */
    class Login extends AsyncTask<JSONObject, JSONObject, JSONObject> {
        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(activity);
            pDialog.setMessage("Please Wait...");
            pDialog.setCancelable(false);
            pDialog.setIndeterminate(false);
            pDialog.show();
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(JSONObject... jsonObjects) {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("email", email));
            params.add(new BasicNameValuePair("password", password));
            return jparser.makeHttpRequest(JSON_LOGIN, "POST", params);
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            // Dismissed before parsing, so the dialog closes on every outcome, including both
            // catches below.
            pDialog.dismiss();
            try {
                // A missing success key throws JSONException, which is only printed, so the user
                // sees nothing; a null result throws NullPointerException here instead.
                if (result.getInt(TAG_SUCCESS) == 1) {
                    session.createLoginSession(result.getString(TAG_NAME), email);
                    openDashboard();
                } else {
                    Toast.makeText(activity, result.getString(TAG_MESSAGE), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                // Reached when makeHttpRequest returned null, whatever the cause: no connection, a
                // timeout, or a body that is not JSON.
                Toast.makeText(activity, "No Internet Connection", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // a request still running must not leave its dialog on a closed screen
        if (pDialog != null) {
            pDialog.dismiss();
        }
        super.onDestroy();
    }
}
