/*
 * Form for creating a box: it loads the user's blocks into a spinner, offers fixed High/Medium/Low
 * choices for colony strength and food store, checks the box number and frames, and posts the
 * record. onCreate reads the session email and starts Show_Block, which fills categoriesList and
 * then calls populateSpinner. The three spinner listeners copy each selection into block, colony
 * and food_stre, and the button copies the text inputs before calling submitForm. submitForm
 * starts Create_box only when both checks pass; Create_box sends those fields and, on success,
 * closes this form and reopens Big_Box_Activity. pDialog is shared by both tasks and onDestroy.
 */
package com.valvorix.sanetly.beekeepersdairy.bee.big_bee.bigbee;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.valvorix.sanetly.beekeepersdairy.R;
import com.valvorix.sanetly.beekeepersdairy.connection.JParser;
import com.valvorix.sanetly.beekeepersdairy.util.Category;
import com.valvorix.sanetly.beekeepersdairy.util.SessionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Big_Box_Create_Activity extends AppCompatActivity {
    private static final String TAG_SUCCESS = "success";
    private static final String TAG_DATA = "data";
    private static final String TAG_MESSAGE = "message";
    /**
     * Block records from show_block are read with "name" and "id"; these are not the box fields
     * that Big_Box_Activity reads.
     */
    private static final String TAG_BLOCK_NAME = "name";
    private static final String TAG_BLOCK_ID = "id";
    private TextInputLayout inputLayoutBox, inputLayoutFrame, inputLayoutComment;
    private EditText edbox, edframe, edcomment;
    private Button btn_box;
    ProgressDialog pDialog;
    JParser jparser = new JParser();
    JSONObject json;
    JSONArray jsonArray = null;
    private Spinner spn_block, spn_colony_strenght, spn_food_store;
    /**
     * Each Category pairs a block id with its name; only the names reach the spinner.
     */
    private ArrayList<Category> categoriesList = new ArrayList<>();
    int success;
    /**
     * These fields are filled by the listeners and the button on the UI thread and read by
     * Create_box when it builds its request.
     */
    String  username, block, frame, box, comment, colony, food_stre;
    SessionManager session;
    List<String> list_food_store = new ArrayList<>();
    List<String> list_strenght = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_big_box_create);
        inputLayoutBox = (TextInputLayout) findViewById(R.id.input_layout_bigbee_box_name);
        inputLayoutFrame = (TextInputLayout) findViewById(R.id.input_layout_bigbee_box_frame);
        inputLayoutComment = (TextInputLayout) findViewById(R.id.input_layout_bigbee_create_block_comment);
        edbox = (EditText) findViewById(R.id.ed_bigbee_box_name);
        edframe = (EditText) findViewById(R.id.ed_bigbee_box_frame);
        edcomment = (EditText) findViewById(R.id.ed_bigbee_create_box_comment);
        btn_box = (Button) findViewById(R.id.btn_big_create_box);
        spn_block = (Spinner) findViewById(R.id.spn_bigbee_box_block_name);
        spn_colony_strenght = (Spinner) findViewById(R.id.spn_bigbee_box_colony);
        spn_food_store = (Spinner) findViewById(R.id.spn_bigbee_box_food_store);
        session = new SessionManager(getApplicationContext());
        HashMap<String, String> user = session.getUserDetails();
        username = user.get("email");
        // Runs asynchronously, so the two fixed spinners below are set up while the block request
        // is in flight.
        new Show_Block().execute();

        // The list order is High, Medium, Low. A spinner starts on its first item and reports that
        // selection to its listener, so colony and food_stre start as "High".
        list_strenght.add("High");
        list_strenght.add("Medium");
        list_strenght.add("Low");
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list_strenght);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spn_colony_strenght.setAdapter(dataAdapter);

        list_food_store.add("High");
        list_food_store.add("Medium");
        list_food_store.add("Low");
        ArrayAdapter<String> dataAdapter_food_store = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list_food_store);
        dataAdapter_food_store.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spn_food_store.setAdapter(dataAdapter_food_store);



        btn_box.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                box = edbox.getText().toString();
                // Only the length is checked: "001" passes and "01" shows the toast. Three spaces
                // also pass this check, and validateBox then rejects them after trimming.
                if (box.length() == 3) {
                    frame = edframe.getText().toString();
                    comment = edcomment.getText().toString();
                    submitForm();
                } else {
                    Toast.makeText(Big_Box_Create_Activity.this, "Box number must be in 3 digit. Eg: 001 or 100", Toast.LENGTH_SHORT).show();
                }

            }
        });
        spn_colony_strenght.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                colony = String.valueOf(parent.getItemAtPosition(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spn_food_store.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                food_stre = String.valueOf(parent.getItemAtPosition(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spn_block.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // block holds the spinner's text, which is the block name, not its id. It stays
                // null until Show_Block has filled the spinner and a selection is reported.
                block = spn_block.getSelectedItem().toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * && short-circuits, so when validateBox fails, validateFrame is not called and only the box
     * field shows an error.
     */
    private void submitForm() {

        if (validateBox() && validateFrame()) {
            new Create_box().execute();
        } else if (validateBox() && !validateFrame()) {
        }
    }

    private boolean validateFrame() {
        // Whitespace-only input counts as empty. A failure sets the layout error and focuses the
        // field, while a pass clears any earlier error.
        if (frame.trim().isEmpty()) {
            inputLayoutFrame.setError(getString(R.string.err_msg_frame));
            requestFocus(edframe);
            return false;
        } else {
            inputLayoutFrame.setErrorEnabled(false);
            return true;
        }
    }

    private boolean validateBox() {
        if (box.trim().isEmpty()) {
            inputLayoutBox.setError(getString(R.string.err_msg_box));
            requestFocus(edbox);
            return false;
        } else {
            inputLayoutBox.setErrorEnabled(false);
        }
        return true;
    }

    private void requestFocus(View view) {
        // The soft keyboard is forced visible only when the view actually accepted focus.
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
        // Closes the form without the default back handling.
        Big_Box_Create_Activity.this.finish();
    }

    /**
     * Builds spinner labels in the order the server returned the blocks, so spinner position i
     * matches categoriesList entry i.
     */
    private void populateSpinner() {
        List<String> lable = new ArrayList<String>();
        for (int i = 0; i < categoriesList.size(); i++) {
            lable.add(categoriesList.get(i).getName());
        }
        // Creating adapter for spinner
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, lable);
        // Drop down layout style - list view with radio button
        spinnerAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // attaching data adapter to spinner
        spn_block.setAdapter(spinnerAdapter);
    }

    class Show_Block extends AsyncTask<JSONObject, JSONObject, JSONObject> {

        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(Big_Box_Create_Activity.this);
            pDialog.setMessage("Please Wait...");
            pDialog.setCancelable(false);
            pDialog.setIndeterminate(false);
            pDialog.show();
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(JSONObject... jsonObjects) {
            List<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("userid", username));
            json = jparser.makeHttpRequest("http://api.example/CMS/android/Big_bee/show_block.php", "POST", params);
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            try {
                // Dismissed before parsing, so the dialog closes even when parsing then throws.
                pDialog.dismiss();
                // Checking for SUCCESS TAG
                int success = json.getInt(TAG_SUCCESS);

                if (success == 1) {
                    jsonArray = result.getJSONArray(TAG_DATA);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject catObj = (JSONObject) jsonArray.get(i);
                        // getInt and getString throw JSONException on a missing key. The blocks
                        // added before that point stay in categoriesList, but populateSpinner is
                        // skipped, so the spinner stays empty.
                        Category cat = new Category(catObj.getInt(TAG_BLOCK_ID),
                                catObj.getString(TAG_BLOCK_NAME));
                        categoriesList.add(cat);
                    }
                    populateSpinner();
                } else {
                    Toast.makeText(Big_Box_Create_Activity.this, json.getString(TAG_MESSAGE), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                Toast.makeText(Big_Box_Create_Activity.this, "No Internet Connection", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }
    }

    /**
     * Posts the new box with the block name, box number, frames, comment, user, colony strength
     * and food store taken from the activity's fields.
     */
    class Create_box extends AsyncTask<JSONObject, JSONObject, JSONObject> {

        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(Big_Box_Create_Activity.this);
            pDialog.setMessage("Please Wait...");
            pDialog.setCancelable(false);
            pDialog.setIndeterminate(false);
            pDialog.show();
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(JSONObject... jsonObjects) {
            List<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("block_name", block));
            params.add(new BasicNameValuePair("name", box));
            params.add(new BasicNameValuePair("frames", frame));
            params.add(new BasicNameValuePair("comments", comment));
            params.add(new BasicNameValuePair("userid", username));
            params.add(new BasicNameValuePair("col_strength", colony));
            params.add(new BasicNameValuePair("food_store", food_stre));

            json = jparser.makeHttpRequest("http://api.example/CMS/android/Big_bee/create_box.php", "POST", params);

            return json;
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            try {
                pDialog.dismiss();
                // Stored in the activity's success field rather than a local variable.
                success = json.getInt(TAG_SUCCESS);
                if (success == 1) {
                    Log.d("Login Successful!", json.toString());
                    Toast.makeText(Big_Box_Create_Activity.this, json.getString(TAG_MESSAGE), Toast.LENGTH_SHORT).show();
                    // finish() runs before startActivity, so this form leaves the back stack. The
                    // newly started list activity fetches the boxes again in its onResume and
                    // shows the new entry.
                    Intent i = new Intent(Big_Box_Create_Activity.this, Big_Box_Activity.class);
                    // The form closes and the list screen is started fresh; its onResume loads the
                    // boxes again, so the new record appears.
                    finish();
                    startActivity(i);
                } else {
                    Log.d("Login Failure!", json.getString(TAG_MESSAGE));
                    Toast.makeText(Big_Box_Create_Activity.this, json.getString(TAG_MESSAGE), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                Toast.makeText(Big_Box_Create_Activity.this, "No Internet Connection", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }

            super.onPostExecute(jsonObject);
        }
    }
}
