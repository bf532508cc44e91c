/*
 * Collects a new block's name, mobile number, location and comment and posts them to the server. A
 * button click copies the four inputs into activity fields, then submitForm validates them. When
 * the name, mobile and location checks all pass, it starts Create_block. That task POSTs the
 * values with the session email as "userid", and on success clears the inputs and toasts the
 * server's message. The comment is never checked and may be empty. The activity fields are how the
 * values reach doInBackground, so they must be set before execute is called.
 */
package com.valvorix.sanetly.beekeepersdairy.bee.big_bee.bigbee;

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

public class Big_Block_Create_Activity extends AppCompatActivity implements Const_Value {
    private TextInputLayout inputLayoutName, inputLayoutMobile, inputLayoutLocation;
    private EditText edname, edmobno, edlocation, edcomment;
    String name, mobno, location, comment, username;
    private Button btn_block;
    SessionManager session;
    JSONObject json;
    ProgressDialog pDialog;
    private static final String TAG_SUCCESS = "success";
    private static final String TAG_MESSAGE = "message";
    /**
     * Holds the "success" value of the last response, where 1 means the block was created.
     */
    int success;
    JParser jparser = new JParser();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_big_block_create);
        inputLayoutName = (TextInputLayout) findViewById(R.id.input_layout_bigbee_create_block_name);
        inputLayoutMobile = (TextInputLayout) findViewById(R.id.input_layout_bigbee_create_block_mobno);
        inputLayoutLocation = (TextInputLayout) findViewById(R.id.input_layout_bigbee_create_block_location);
        edname = (EditText) findViewById(R.id.ed_bigbee_create_block_name);
        edmobno = (EditText) findViewById(R.id.ed_bigbee_create_block_mobno);
        edlocation = (EditText) findViewById(R.id.ed_bigbee_create_block_location);
        edcomment = (EditText) findViewById(R.id.ed_bigbee_create_block_comment);
        btn_block = (Button) findViewById(R.id.btn_big_create_block);
        session = new SessionManager(getApplicationContext());
        HashMap<String, String> user = session.getUserDetails();
        // The session email is sent as "userid", which ties the new block to this user.
        username = user.get("email");
        btn_block.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is read on the UI thread before the task starts, because doInBackground
                // only sees these fields.
                name = edname.getText().toString();
                mobno = edmobno.getText().toString();
                location = edlocation.getText().toString();
                comment = edcomment.getText().toString();
                submitForm();
            }
        });
    }

    private void submitForm() {
        // The && stops at the first failed check. That check shows its error and takes focus, and
        // later checks do not run. For example, with an empty name and an empty location, only the
        // name error appears.
        if (validateName() && validateMobile() && validateLocation()) {
            new Create_block().execute();
        } else if (validateName() && validateMobile() && !validateLocation()) {
        }
    }

    private boolean validateName() {
        boolean b = false;
        // The text is trimmed, so input made only of spaces counts as empty.
        if (name.trim().isEmpty()) {
            inputLayoutName.setError(getString(R.string.err_msg_name));
            requestFocus(edname);
        } else {
            // Clears any error left from an earlier failed attempt.
            inputLayoutName.setErrorEnabled(false);
            b = true;
        }
        return b;
    }

    private boolean validateLocation() {
        boolean b = false;
        if (location.trim().isEmpty()) {
            inputLayoutLocation.setError(getString(R.string.err_msg_location));
            requestFocus(edlocation);
        } else {
            inputLayoutLocation.setErrorEnabled(false);
            b = true;
        }
        return b;
    }

    private boolean validateMobile() {
        boolean b = false;
        if (mobno.trim().isEmpty()) {
            inputLayoutMobile.setError(getString(R.string.err_msg_mobno));
            requestFocus(edmobno);
        } else if (mobno.length() <= 6 || mobno.length() >= 13) {
            inputLayoutMobile.setError(getString(R.string.err_msg_mobno_check));
            requestFocus(edmobno);
        } else {
            inputLayoutMobile.setErrorEnabled(false);
            b = true;
        }
        return b;
    }

    // Focuses the field and shows the soft keyboard
    private void requestFocus(View view) {
        // The keyboard is requested only when the view actually took focus.
        if (view.requestFocus()) {
            // This mode stays set on the window for the rest of this screen's life.
            getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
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
        // Only finishes the activity and skips the default back handling.
        finish();
    }

    class Create_block extends AsyncTask<JSONObject, JSONObject, JSONObject> {
        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(Big_Block_Create_Activity.this);
            pDialog.setMessage("Please Wait...");
            pDialog.setCancelable(false);
            pDialog.setIndeterminate(false);
            pDialog.show();
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(JSONObject... jsonObjects) {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("name", name));
            params.add(new BasicNameValuePair("mobno", mobno));
            params.add(new BasicNameValuePair("location", location));
            // The comment is sent under the key "comments" as typed, even when empty.
            params.add(new BasicNameValuePair("comments", comment));
            params.add(new BasicNameValuePair("userid", username));
            json = jparser.makeHttpRequest("http://apiserver.example/CMS/android/Big_bee/create_block.php", "POST", params);
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            try {
                pDialog.dismiss();
                // Throws NullPointerException when the request returned null. The second catch
                // reports that as having no connection.
                success = json.getInt(TAG_SUCCESS);
                if (success == 1) {
                    Log.d("JSON!", json.toString());
                    // The inputs are cleared only on success, so the next block starts blank. On
                    // failure the typed values stay for correcting.
                    edname.setText("");
                    edmobno.setText("");
                    edlocation.setText("");
                    edcomment.setText("");
                    Toast.makeText(Big_Block_Create_Activity.this, json.getString(TAG_MESSAGE), Toast.LENGTH_SHORT).show();
                } else {
                    Log.d("JSON Failure!", json.getString(TAG_MESSAGE));
                    // On failure the server's message is both logged and shown.
                    Toast.makeText(Big_Block_Create_Activity.this, json.getString(TAG_MESSAGE), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                Toast.makeText(Big_Block_Create_Activity.this, "No Internet Connection", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
            // Runs after both catches, so it is reached whether or not parsing succeeded.
            super.onPostExecute(jsonObject);
        }
    }
}
