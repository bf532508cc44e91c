/*
 * Collects a new block's name, mobile number, location and comment, and posts them with the
 * session email to a remote endpoint. The button's listener copies the four EditText values into
 * fields, then submitForm runs validators over those fields and starts Create_block only when
 * name, mobile and location all pass. The task shows a modal dialog, sends the POST in the
 * background and clears the form when success is 1; in both outcomes the server's message is shown
 * as a toast. The comment field is never validated.
 */
package com.valvorix.sanetly.beekeepersdairy.bee.italian_bee.italianbee;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.valvorix.sanetly.beekeepersdairy.Config.Const_Value;
import com.valvorix.sanetly.beekeepersdairy.R;
import com.valvorix.sanetly.beekeepersdairy.connection.JParser;
import com.valvorix.sanetly.beekeepersdairy.util.SessionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class Italian_Block_Create_Activity extends AppCompatActivity implements Const_Value {

    // Progress Dialog
    ProgressDialog pDialog;

    // JSON parser class
    JParser jparser = new JParser();

    SessionManager session;

    // response of the create request
    JSONObject json;

    // JSON Node names
    private static final String TAG_SUCCESS = "success";
    private static final String TAG_MESSAGE = "message";
    String name,mobno,location,comment,username;
    /**
     * Status value from the last response.
     */
    int success;

    /**
     * These layouts show the validation errors; the comment field has none because it is not
     * checked.
     */
    private TextInputLayout inputLayoutName, inputLayoutMobile, inputLayoutLocation;
    private EditText edname,edmobno,edlocation,edcomment;
    private Button btn_block;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_big_block_create);
        inputLayoutName = (TextInputLayout) findViewById(R.id.input_layout_bigbee_create_block_name);
        inputLayoutMobile = (TextInputLayout) findViewById(R.id.input_layout_bigbee_create_block_mobno);
        inputLayoutLocation = (TextInputLayout) findViewById(R.id.input_layout_bigbee_create_block_location);

        edname = (EditText)findViewById(R.id.ed_bigbee_create_block_name);
        edmobno = (EditText)findViewById(R.id.ed_bigbee_create_block_mobno);
        edlocation = (EditText)findViewById(R.id.ed_bigbee_create_block_location);
        edcomment = (EditText)findViewById(R.id.ed_bigbee_create_block_comment);

        btn_block = (Button)findViewById(R.id.btn_big_create_block);

        session = new SessionManager(getApplicationContext());
        HashMap<String, String> user = session.getUserDetails();
        // The session email becomes the userid posted with the block.
        username = user.get("email");
        btn_block.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // reading the form and submitting it
                name = edname.getText().toString();
                mobno = edmobno.getText().toString();
                location = edlocation.getText().toString();
                comment = edcomment.getText().toString();
                // The validators read these fields rather than the views, so the fields must be
                // filled before this call.
                submitForm();
            }
        });

    }
    /**
     * Background Async Task to Create new block
     */
    class Create_block extends AsyncTask<JSONObject, JSONObject, JSONObject> {

        /**
         * Before starting background thread Show Progress Dialog
         * */
        @Override
        protected void onPreExecute() {
            // The dialog is not cancelable, so the form cannot be sent again while the request
            // runs. It is kept in a field so onDestroy can dismiss it.
            pDialog = new ProgressDialog(Italian_Block_Create_Activity.this);
            pDialog.setMessage("Please Wait...");
            pDialog.setCancelable(false);
            pDialog.setIndeterminate(false);
            pDialog.show();
            super.onPreExecute();
        }

        /**
         * Creating block
         * */
        protected JSONObject doInBackground(JSONObject... args) {
            // Building Parameters
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            // The parameter names are the keys the endpoint receives. comments may be an empty
            // string because it is not validated.
            params.add(new BasicNameValuePair("name", name));
            params.add(new BasicNameValuePair("mobno", mobno));
            params.add(new BasicNameValuePair("location", location));
            params.add(new BasicNameValuePair("comments", comment));
            params.add(new BasicNameValuePair("userid", username));

            // getting JSON Object
            // Note that create block url accepts POST method
            json = jparser.makeHttpRequest("http://api.example/CMS/android/Italian_bee/create_block.php",
                    "POST", params);

            // log the request url
            Log.d("URL","http://api.example/CMS/android/Italian_bee/create_block.php");

            // return json
            return json;
        }

        /**
         * After completing background task Dismiss the progress dialog
         * **/
        protected void onPostExecute(JSONObject result) {
            try {
                // The dialog is dismissed before parsing so it closes on every path, including the
                // catches below.
                pDialog.dismiss();
                // A null result throws NullPointerException here and is reported as no connection;
                // a missing success key throws JSONException, and nothing is shown.
                success = result.getInt(TAG_SUCCESS);

                if (success == 1) {
                    // successfully created block
                    Log.d("JSON!", json.toString());
                    // clearing the form
                    edname.setText("");
                    // The form is cleared for another entry; the list screen shows the new record
                    // when it resumes and reloads.
                    edmobno.setText("");
                    edlocation.setText("");
                    edcomment.setText("");

                    Toast.makeText(Italian_Block_Create_Activity.this, result.getString(TAG_MESSAGE), Toast.LENGTH_SHORT).show();
                } else {
                    // failed to create block
                    Log.d("JSON Failure!", json.getString(TAG_MESSAGE));
                    Toast.makeText(Italian_Block_Create_Activity.this, result.getString(TAG_MESSAGE), Toast.LENGTH_SHORT).show();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                Toast.makeText(Italian_Block_Create_Activity.this, "No Internet Connection", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }


            super.onPostExecute(result);
        }

    }

    private void submitForm() {
        // && stops at the first failing check, so only that field gets its error and focus; for
        // example, an empty name leaves mobile and location unchecked. The else-if runs the
        // validators again but starts nothing.
        if (validateName() && validateMobile() && validateLocation()) {
            // creating new block in background thread
            new Create_block().execute();
        } else if(validateName() && validateMobile() && !validateLocation())
        {

        }
        return;
    }

    private boolean validateName() {
        boolean valid = false;
        // trim() makes an all-space name count as empty. A valid entry removes a previous error
        // through setErrorEnabled(false).
        if (name.trim().isEmpty()) {
            inputLayoutName.setError(getString(R.string.err_msg_name));
            requestFocus(edname);
        } else {
            inputLayoutName.setErrorEnabled(false);
            valid = true;
        }
        return valid;
    }
    private boolean validateLocation() {
        boolean valid = false;
        // Same rule as the name: blank or all-space text fails, sets the error and moves focus
        // here.
        if (location.trim().isEmpty()) {
            inputLayoutLocation.setError(getString(R.string.err_msg_location));
            requestFocus(edlocation);
        } else {
            inputLayoutLocation.setErrorEnabled(false);
            valid = true;
        }
        return valid;
    }
    private boolean validateMobile() {
        boolean valid = false;
        if (mobno.trim().isEmpty()) {
            inputLayoutMobile.setError(getString(R.string.err_msg_mobno));
            requestFocus(edmobno);
        } else {
            // Accepted lengths are 7 to 12 characters: "123456" (6) and "1234567890123" (13) fail,
            // and "9876543210" (10) passes. Length is counted on the untrimmed text, so
            // surrounding spaces count, and the characters are not checked to be digits.
            if(mobno.length()<=6 || mobno.length()>=13)
            {
                inputLayoutMobile.setError(getString(R.string.err_msg_mobno_check));
                requestFocus(edmobno);
            } else {
                inputLayoutMobile.setErrorEnabled(false);
                valid = true;
            }
        }
        return valid;
    }

    private void requestFocus(View view) {
        // The keyboard is forced visible only when the field actually took focus.
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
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

    @Override
    public void onBackPressed() {
        // Only finish() is called, which closes the screen without the default back handling.
        finish();
    }
}
