/*
 * A form that records one extraction for a chosen block. onCreate loads the user's blocks from the
 * server into the block spinner through Show_Block and fixes the unit spinner to two labels. A
 * date picker writes the chosen day into the date field. On submit, the quantity and date must be
 * non-blank before Create_extraction posts block name, quantity, date, unit, comment and user id.
 * The listeners fill the shared fields block_name, volume, qty, date and comment, and the
 * background task reads them. Both tasks reuse the single pDialog and json fields.
 */
package com.valvorix.sanetly.beekeepersdairy.bee.big_bee.bigbee;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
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

public class Big_Extraction_Create_Activity extends AppCompatActivity implements Const_Value {

    private TextInputEditText ed_quatity,ed_date,ed_comment;
    private TextInputLayout inputLayoutquatity;
    private TextInputLayout inputLayoutdate;
    private TextInputLayout inputLayoutcomment;
    private AppCompatButton btn_extract;
    Spinner spn_block,spn_volume;
    SessionManager session;
    JParser jparser = new JParser();
    ProgressDialog pDialog;
    JSONObject json;
    /**
     * block_name and volume change whenever a spinner reports a selection, while qty, date and
     * comment are read only when the button is pressed.
     */
    String username, block_name, volume, qty, date, comment;
    /**
     * Filled by Show_Block with one entry per block in server order, and it is the source of the
     * block spinner's labels.
     */
    private ArrayList<Category> categoriesList = new ArrayList<Category>();
    private static final String TAG_DATA = "data";
    /**
     * Keys inside each element of the block list's "data" array.
     */
    private static final String TAG_BLOCK_NAME = "name";
    private static final String TAG_BLOCK_ID = "id";
    private static final String TAG_SUCCESS = "success";
    private static final String TAG_MESSAGE = "message";

    JSONArray jsonArray = null;
    int success;

    List<String> list_volume = new ArrayList<String>();
    /**
     * Starts at the current time and keeps the last picked day, so the picker reopens on that day.
     */
    Calendar myCalendar = Calendar.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_big_extraction_create);

        session = new SessionManager(getApplicationContext());
        HashMap<String,String> user = session.getUserDetails();
        username = user.get("email");

        inputLayoutquatity = (TextInputLayout)findViewById(R.id.input_layout_bigbee_create_extraction_quatity);
        inputLayoutdate = (TextInputLayout)findViewById(R.id.input_layout_extraction_date);
        inputLayoutcomment = (TextInputLayout)findViewById(R.id.input_layout_extraction_comment);
        spn_block = (Spinner)findViewById(R.id.spn_bigbee_extraction_block);
        spn_volume = (Spinner)findViewById(R.id.spn_bigbee_extraction_volume);
        ed_quatity = (TextInputEditText) findViewById(R.id.ed_bigbee_create_block_quatity);
        ed_date = (TextInputEditText)findViewById(R.id.ed_bigbee_extraction_date);
        ed_comment = (TextInputEditText)findViewById(R.id.ed_bigbee_extraction_comment);
        btn_extract = (AppCompatButton)findViewById(R.id.btn_big_create_extract);

        // Labels are fixed here, so spinner position 0 is "ml/gm" and position 1 is "ltr/kg"; the
        // chosen label is sent as volume.
        list_volume.add("ml/gm");
        list_volume.add("ltr/kg");

        // Runs once per creation, and the block spinner stays empty until this load finishes.
        new Show_Block().execute();

        final DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                // monthOfYear comes 0-based from the picker, which matches Calendar.MONTH, so it
                // is stored unchanged.
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateLabel();
            }

        };

        ed_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DatePickerDialog(Big_Extraction_Create_Activity.this, dateSetListener, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        ArrayAdapter<String> dataAdapter_volume = new ArrayAdapter<String>(
                this, android.R.layout.simple_spinner_item, list_volume);
        // Drop down layout style - list view with radio button
        dataAdapter_volume
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // attaching data adapter to spinner
        spn_volume.setAdapter(dataAdapter_volume);
        spn_volume.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // volume is assigned only here, so it holds the label the spinner last reported.
                volume = String.valueOf(parent.getItemAtPosition(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spn_block.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // The block is sent by its displayed name, and the Category id is not sent.
                block_name = spn_block.getSelectedItem().toString();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        btn_extract.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Values are taken at click time, so whatever the fields hold then is what gets
                // validated and posted.
                qty = ed_quatity.getText().toString();
                date = ed_date.getText().toString();
                comment = ed_comment.getText().toString();
                submitForm();
            }
        });

    }

    /**
     * Writes the picked day as two-digit day, month and year separated by slashes. Locale.US keeps
     * the digits the same on any device locale.
     */
    private void updateLabel() {

        String myFormat = "dd/MM/yy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);

        ed_date.setText(sdf.format(myCalendar.getTime()));
    }

    private void submitForm() {

        // The && stops early, so a blank quantity means the date is not checked and its error does
        // not show until the quantity is filled.
        if(validateQty()&&validateDate()){
            new Create_extraction().execute();
        }else if(validateQty()&&!validateDate()){

        }
    }

    private boolean validateQty() {
        // Whitespace-only input counts as blank. On failure the layout shows the error and focus
        // moves to the field, and on success the error is removed.
        if (qty.trim().isEmpty()) {
            inputLayoutquatity.setError(getString(R.string.err_msg_name));
            requestFocus(ed_quatity);
            return false;
        } else {
            inputLayoutquatity.setErrorEnabled(false);
        }
        return true;
    }

    private boolean validateDate() {
        // Same rule as the quantity check, applied to the date text, which is usually filled by
        // the picker.
        if (date.trim().isEmpty()) {
            inputLayoutdate.setError(getString(R.string.err_msg_location));
            requestFocus(ed_date);
            return false;
        } else {
            inputLayoutdate.setErrorEnabled(false);
        }

        return true;
    }

    private void requestFocus(View view) {
        // The soft keyboard is forced visible only when the view actually took focus.
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Builds the spinner's labels from categoriesList in the same order and replaces any earlier
     * adapter.
     */
    private void populateSpinner() {
        List<String> lable = new ArrayList<String>();

        for (int i = 0; i < categoriesList.size(); i++) {
            lable.add(categoriesList.get(i).getName());
        }
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, lable);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spn_block.setAdapter(spinnerAdapter);
    }

    /**
     * Loads the user's blocks from the server and fills the block spinner once the reply is
     * parsed.
     */
    class Show_Block extends AsyncTask<JSONObject,JSONObject,JSONObject>{

        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(Big_Extraction_Create_Activity.this);
            pDialog.setMessage("Please Wait...");
            pDialog.setCancelable(false);
            pDialog.setIndeterminate(false);
            pDialog.show();
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(JSONObject... jsonObjects) {

            List<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("userid",username));

            json = jparser.makeHttpRequest("http://app-backend.example/CMS/android/Big_bee/show_block.php","POST",params);

            return json;

        }

        @Override
        protected void onPostExecute(JSONObject result) {

            try {
                pDialog.dismiss();

                // Reads the same object that arrives as result, because doInBackground stored it
                // in json.
                int success = json.getInt(TAG_SUCCESS);

                if(success==1){
                    jsonArray = result.getJSONArray(TAG_DATA);

                    // looping through all blocks
                    for (int i = 0; i < jsonArray.length(); i++) {

                        JSONObject catObj = (JSONObject) jsonArray.get(i);
                        // An id that is not numeric throws JSONException, which skips
                        // populateSpinner, so the spinner stays empty even for blocks already
                        // added.
                        Category cat = new Category(catObj.getInt(TAG_BLOCK_ID), catObj.getString(TAG_BLOCK_NAME));
                        categoriesList.add(cat);
                    }
                    populateSpinner();
                }else{
                    Toast.makeText(Big_Extraction_Create_Activity.this, json.getString(TAG_MESSAGE), Toast.LENGTH_SHORT).show();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }catch (NullPointerException e){
                Toast.makeText(Big_Extraction_Create_Activity.this, "No Internet Connection", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }
    }

    /**
     * Posts one new record built from the shared form fields and reports the server's message.
     */
    class Create_extraction extends AsyncTask<JSONObject,JSONObject,JSONObject>{

        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(Big_Extraction_Create_Activity.this);
            pDialog.setMessage("Please Wait...");
            pDialog.setCancelable(false);
            pDialog.setIndeterminate(false);
            pDialog.show();
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(JSONObject... jsonObjects) {

            List<NameValuePair> params = new ArrayList<>();

            // Parameter names are the keys the server reads, and username goes as userid as on the
            // list screen.
            params.add(new BasicNameValuePair("block_name",block_name));
            params.add(new BasicNameValuePair("qty",qty));
            params.add(new BasicNameValuePair("date",date));
            params.add(new BasicNameValuePair("volume",volume));
            params.add(new BasicNameValuePair("comment",comment));
            params.add(new BasicNameValuePair("userid",username));
            json = jparser.makeHttpRequest("http://app-backend.example/CMS/android/Big_bee/create_extraction.php","POST",params);

            return json;
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {

            try {
                pDialog.dismiss();
                // Kept in the field rather than locally, and it only records the outcome of the
                // last submit.
                success = json.getInt(TAG_SUCCESS);
                    if(success==1){
                        Log.d("JSON!",json.toString());
                        // Only the text fields are cleared; both spinners keep their selection, so
                        // the next record can reuse the block and unit.
                        ed_date.setText("");
                        ed_comment.setText("");
                        ed_quatity.setText("");
                        Toast.makeText(Big_Extraction_Create_Activity.this, json.getString(TAG_MESSAGE), Toast.LENGTH_SHORT).show();
                    }else {
                        Log.d("JSON Failure!",json.getString(TAG_MESSAGE));
                        Toast.makeText(Big_Extraction_Create_Activity.this, json.getString(TAG_MESSAGE), Toast.LENGTH_SHORT).show();
                    }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                // A null reply lands here and is reported as no connection, and the form keeps its
                // input for another try.
                Toast.makeText(Big_Extraction_Create_Activity.this, "No Internet Connection", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
            super.onPostExecute(jsonObject);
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

        // Closes the form directly; the list screen's onResume then reloads and shows any record
        // just created.
        finish();
    }

}
