/*
 * Collects a new Italian bee feeding record and posts it to the server. onCreate first starts
 * Show_Block, which fetches the user's blocks and fills the block spinner through populateSpinner.
 * It then fills the fixed spinners for alert days (1–20) and feed type, and hooks a date picker to
 * the date field. Spinner listeners store the chosen block name, feed type and alert number in
 * fields. The submit button copies the text fields, validates volume and date, and then runs
 * Create_feeding, which posts every stored value. On success, Create_feeding closes this screen
 * and opens the feeding list. Both tasks share one progress dialog field, which onDestroy
 * dismisses.
 */
package com.valvorix.sanetly.beekeepersdairy.bee.italian_bee.italianbee;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.Toast;

import com.valvorix.sanetly.beekeepersdairy.Config.Const_Value;
import com.valvorix.sanetly.beekeepersdairy.R;
import com.valvorix.sanetly.beekeepersdairy.connection.JParser;
import com.valvorix.sanetly.beekeepersdairy.util.Category;
import com.valvorix.sanetly.beekeepersdairy.util.SessionManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Italian_Feeding_Creating_Activity extends AppCompatActivity implements Const_Value {
    private static final String TAG_DATA = "data";
    private static final String TAG_SUCCESS = "success";
    private static final String TAG_MESSAGE = "message";
    private static final String TAG_BLOCK_ID = "id";
    private static final String TAG_BLOCK_NAME = "name";
    // Session Manager Class
    SessionManager session;
    ProgressDialog pDialog;
    JSONObject json;
    JParser jparser = new JParser();
    JSONArray jsonArray = null;
    /**
     * Filled by Show_Block with each block's id and name. Only the names reach the spinner, in the
     * same order.
     */
    private ArrayList<Category> categoriesList = new ArrayList<Category>();
    // Date, volume and comment fields
    TextInputEditText ed_date,ed_volume,ed_comments;
    private TextInputLayout input_layout_feeding_date,input_layout_feeding_volume;
    String username;
    /**
     * Starts at the current time, so the picker first opens on today and afterwards on the last
     * date picked.
     */
    Calendar myCalendar = Calendar.getInstance();
    Button btn_feeding;
    Spinner spn_block;
    Spinner spn_alert_date;
    /**
     * Set by the alert spinner listener. Its first token is the day number that Create_feeding
     * sends as alert.
     */
    String[] splitStr;
    Spinner spn_type;
    List<String> alert_on_days = new ArrayList<String>();
    List<String> food_type = new ArrayList<String>();
    /**
     * The form values Create_feeding reads on its background thread. date, volume and comment are
     * copied at submit time; alert_days, block and feeding are set by the spinner listeners.
     */
    String alert_days,block,comment,volume,date,feeding;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_big_feeding_creating);
        session = new SessionManager(getApplicationContext());
        // get user data from session
        HashMap<String, String> user = session.getUserDetails();
        // username
        username = user.get("email");
        input_layout_feeding_date=(TextInputLayout)findViewById(R.id.input_layout_feeding_date);
        input_layout_feeding_volume=(TextInputLayout)findViewById(R.id.input_layout_feeding_volume);
        btn_feeding=(Button)findViewById(R.id.btn_create_create_feeding);
        spn_block=(Spinner)findViewById(R.id.spn_big_bee_feeding_block_name);
        spn_alert_date=(Spinner)findViewById(R.id.spn_big_bee_feed_alert);
        spn_type=(Spinner)findViewById(R.id.spn_big_bee_feeding_type);
        ed_volume=(TextInputEditText) findViewById(R.id.ed_big_bee_feed_volume);
        ed_comments=(TextInputEditText)findViewById(R.id.ed_big_bee_feed_comment);
        ed_date = (TextInputEditText)  findViewById(R.id.ed_big_bee_feed_date);
        //Spinner Block Names
        new Show_Block().execute();
        // DatePicker months run from zero, just like Calendar.MONTH, so monthOfYear is stored
        // without adjustment. updateLabel then rewrites the text field.
        DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH,monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateLabel();
            }
        };
        ed_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens on the calendar's current year, month and day.
                new DatePickerDialog(Italian_Feeding_Creating_Activity.this, dateSetListener, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
        btn_feeding.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The validators and Create_feeding read these fields, not the views. So they must
                // be copied before submitForm, or they would still be null on the first submit.
                date=ed_date.getText().toString();
                volume=ed_volume.getText().toString();
                comment=ed_comments.getText().toString();
                submitForm();
            }
        });
        food_type.add("Sugar Syrup");
        food_type.add("Others");
        // Each label is a number followed by " days". The listener below keeps only the number.
        alert_on_days.add("1 days");
        alert_on_days.add("2 days");
        alert_on_days.add("3 days");
        alert_on_days.add("4 days");
        alert_on_days.add("5 days");
        alert_on_days.add("6 days");
        alert_on_days.add("7 days");
        alert_on_days.add("8 days");
        alert_on_days.add("9 days");
        alert_on_days.add("10 days");
        alert_on_days.add("11 days");
        alert_on_days.add("12 days");
        alert_on_days.add("13 days");
        alert_on_days.add("14 days");
        alert_on_days.add("15 days");
        alert_on_days.add("16 days");
        alert_on_days.add("17 days");
        alert_on_days.add("18 days");
        alert_on_days.add("19 days");
        alert_on_days.add("20 days");
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, alert_on_days);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spn_alert_date.setAdapter(dataAdapter);
        ArrayAdapter<String> typeAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, food_type);
        typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spn_alert_date.setAdapter(dataAdapter);
        spn_type.setAdapter(typeAdapter);
        spn_alert_date.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                alert_days = String.valueOf(parent.getItemAtPosition(position));
                // Splitting on whitespace turns "12 days" into ["12", "days"], and splitStr[0] is
                // "12".
                splitStr = alert_days.split("\\s+");
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        spn_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                feeding = String.valueOf(parent.getItemAtPosition(position));
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        spn_block.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Stores the block's displayed name, not its Category id. Create_feeding sends it
                // as block_name.
                block = spn_block.getSelectedItem().toString();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }
    private void updateLabel() {
        // With this pattern, a calendar set to day 5 and month index 2 prints "05/03/" followed by
        // the last two digits of the year. Locale.US fixes the digit style.
        String myFormat = "dd/MM/yy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
        ed_date.setText(sdf.format(myCalendar.getTime()));
    }
    private void submitForm() {
        // Validating provider fields
        if (!(validateVolume() && validateDate())) {
            if(!validateVolume()){
            }
            return;
        }
        new Create_feeding().execute();
    }
    /**
     * Validating date field
     */
    private boolean validateDate() {
        boolean check=true;
        // Trimming makes a field holding only spaces count as empty.
        if (date.trim().isEmpty()) {
            input_layout_feeding_date.setError(getString(R.string.err_msg_dated));
            requestFocus(ed_date);
            return false;
        } else {
            // Disabling the error clears any message left from an earlier failed submit.
            input_layout_feeding_date.setErrorEnabled(false);
            check=true;
        }
        return check;
    }
    /**
     * Validating volume field
     */
    private boolean validateVolume() {
        boolean check=true;
        if (volume.trim().isEmpty()) {
            input_layout_feeding_volume.setError(getString(R.string.err_msg_volume));
            requestFocus(ed_volume);
            return false;
        } else {
            input_layout_feeding_volume.setErrorEnabled(false);
            check=true;
        }
        return check;
    }
    private void requestFocus(View view) {
        // The keyboard is forced visible only when the view actually took focus.
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }
    // Method to populate Spinner of Block Names.
    private void populateSpinner() {
        // Label i comes from categoriesList entry i, so a spinner position maps straight back to
        // its Category.
        List<String> lable = new ArrayList<String>();
        for (int i = 0; i < categoriesList.size(); i++) {
            lable.add(categoriesList.get(i).getName());
        }
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, lable);
        spinnerAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spn_block.setAdapter(spinnerAdapter);
    }
    // AsyncTask to Show Block in Spinner of Italian Bee.
    class Show_Block extends AsyncTask<JSONObject, JSONObject, JSONObject> {
        /**
         * Before starting background thread Show Progress Dialog
         * */
        @Override
        protected void onPreExecute() {
            // This dialog replaces the shared field's value. It is non-cancellable until
            // onPostExecute dismisses it.
            pDialog = new ProgressDialog(
                    Italian_Feeding_Creating_Activity.this);
            pDialog.setMessage("Please Wait...");
            pDialog.setCancelable(false);
            pDialog.setIndeterminate(false);
            pDialog.show();
            super.onPreExecute();
        }
        @Override
        protected JSONObject doInBackground(JSONObject... args) {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            // The user's email, sent as userid, selects which blocks come back.
            params.add(new BasicNameValuePair("userid", username));
            json = jparser
                    .makeHttpRequest(
                            "http://app.example/CMS/android/Italian_bee/show_block.php",
                            "POST", params);
            return json;
        }
        protected void onPostExecute(JSONObject result) {
            try {
                pDialog.dismiss();
                // Reads success from the outer field, which holds the same object as result.
                int success = Italian_Feeding_Creating_Activity.this.json
                        .getInt(TAG_SUCCESS);
                if (success == 1) {
                    jsonArray = result.getJSONArray(TAG_DATA);
                    /** Taking each block, parses and adds to list object */
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject catObj = (JSONObject) jsonArray.get(i);
                        // If a record's id is not an int, getInt throws. The loop then stops and
                        // populateSpinner is skipped, so the spinner stays empty.
                        Category cat = new Category(catObj
                                .getInt(TAG_BLOCK_ID), catObj
                                .getString(TAG_BLOCK_NAME));
                        categoriesList.add(cat);
                    }
                    // Calling method to populate the Spinner.
                    populateSpinner();
                } else {
                    Toast.makeText(
                            Italian_Feeding_Creating_Activity
                                    .this,
                            result.optString(TAG_MESSAGE, TAG_MESSAGE), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                Toast.makeText(Italian_Feeding_Creating_Activity.this, "No Internet Connection", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }
    }
    class Create_feeding extends AsyncTask<JSONObject, JSONObject, JSONObject> {
        int success;
        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(
                    Italian_Feeding_Creating_Activity.this);
            pDialog.setMessage("Please Wait...");
            pDialog.setCancelable(false);
            pDialog.setIndeterminate(false);
            pDialog.show();
            super.onPreExecute();
        }
        @Override
        protected JSONObject doInBackground(JSONObject... args) {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("block_name", block));
            params.add(new BasicNameValuePair("feeding", feeding));
            params.add(new BasicNameValuePair("volume", volume));
            params.add(new BasicNameValuePair("comments", comment));
            params.add(new BasicNameValuePair("userid",username));
            // Sends only the day number, e.g. "5" from "5 days".
            params.add(new BasicNameValuePair("alert",splitStr[0]));
            // Sent exactly as updateLabel wrote it, in dd/MM/yy form.
            params.add(new BasicNameValuePair("date",date));
            // getting JSON string from URL
            json = jparser.makeHttpRequest(
                    "http://app.example/CMS/android/Italian_bee/create_feeding.php", "POST",
                    params);
            return json;
        }
        @Override
        protected void onPostExecute(JSONObject json) {
            try {
                // Dismissed first, so the dialog closes whether the response parses or throws.
                pDialog.dismiss();
                success = Italian_Feeding_Creating_Activity.this.json
                        .getInt(TAG_SUCCESS);
                if (success == 1) {
                    // Checking for SUCCESS TAG
                    Log.d("Login Successful!", Italian_Feeding_Creating_Activity.this.json.toString());
                    // Displaying the server message
                    Toast.makeText(Italian_Feeding_Creating_Activity.this,
                            json.getString(TAG_MESSAGE), Toast.LENGTH_SHORT)
                            .show();
                    // Back to the feeding list
                    Intent i = new Intent(
                            Italian_Feeding_Creating_Activity.this,
                            Italian_FeedingActivity.class);
                    // This screen closes and a fresh list screen starts. The list loads the
                    // records in its own onResume, so it includes the one just created.
                    finish();
                    startActivity(i);
                } else {
                    // On failure the server's message is both logged and shown, and the form stays
                    // open so it can be submitted again.
                    Log.d("Login Failure!",Italian_Feeding_Creating_Activity.this.json.getString(TAG_MESSAGE));
                    Toast.makeText(Italian_Feeding_Creating_Activity.this,
                            json.getString(TAG_MESSAGE), Toast.LENGTH_SHORT)
                            .show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                // A null response throws NullPointerException at the getInt above, so it is
                // reported here as a lost connection.
                Toast.makeText(Italian_Feeding_Creating_Activity.this, "No Internet Connection", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
            super.onPostExecute(json);
        }
    }

    @Override
    protected void onDestroy() {
        // a request still running must not leave its dialog on a closed screen
        if (pDialog != null) {
            // Whichever task ran last owns the dialog, so only that one can still be showing when
            // the screen closes.
            pDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // finish closes this screen and returns to the one beneath it.
        finish();
    }
}
