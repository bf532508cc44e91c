/*
 * Records the division of a small-bee colony: the user picks a source block and box, a destination
 * block and box, whether the queen moved, an alert delay and a note, then the values are posted to
 * a server script. onCreate wires the views and listeners, then Show_Block fetches the user's
 * blocks into both block spinners. Picking a block starts Show_Box or Show_new_Box, which reload
 * the matching box spinner, and the button checks the choices before running Create_division. The
 * selection strings are written by spinner listeners on the UI thread and read by the tasks'
 * doInBackground, and all four tasks share the json and jsonArray fields.
 */
package com.valvorix.sanetly.beekeepersdairy.bee.small_bee.smallbee;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import com.valvorix.sanetly.beekeepersdairy.Config.Const_Value;
import com.valvorix.sanetly.beekeepersdairy.R;
import com.valvorix.sanetly.beekeepersdairy.connection.JParser;
import com.valvorix.sanetly.beekeepersdairy.helper.InputValidation;
import com.valvorix.sanetly.beekeepersdairy.util.Category;
import com.valvorix.sanetly.beekeepersdairy.util.SessionManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Small_Division_Create_Activity extends AppCompatActivity implements Const_Value{

    /**
     * Captured during field initialization so that inputValidation can receive it; initializers
     * run top to bottom, so this field must stay above inputValidation.
     */
    private final AppCompatActivity activity = this;
    Button btn_division;
    Spinner spn_block,spn_box,spn_new_block,spn_new_box,spn_q_moved,spn_alert;
    SessionManager session;
    String username;
    /**
     * Each starts null and is set by a spinner listener or the click handler; old_box and new_box
     * are reset to null whenever their box list reloads, and the click handler relies on that.
     */
    String q_status,note,alert_days,new_block,new_box,old_block,old_box,frame_count;
    /**
     * Overwritten by whichever task finishes its request last; each task returns its own response,
     * so onPostExecute never reads this field.
     */
    JSONObject json;
    JParser jparser = new JParser();
    ProgressDialog pDialog,pNewboxDialog,poldboxDialog;
    JSONArray jsonArray = null;
    private TextInputEditText ed_framecount, ed_note;
    private InputValidation inputValidation = new InputValidation(activity);
    private TextInputLayout inputLayoutframecount,inputLayoutnote;
    /**
     * Backs both block spinners; position i in the spinner shows the name of element i.
     */
    private ArrayList<Category> categoriesList = new ArrayList<Category>();
    /**
     * Boxes of the block picked in spn_block, refilled by Show_Box.
     */
    private ArrayList<Category> categoriesboxList = new ArrayList<Category>();
    /**
     * Boxes of the block picked in spn_new_block, refilled by Show_new_Box.
     */
    private ArrayList<Category> categoriesnewboxList = new ArrayList<Category>();
    List<String> q_mov = new ArrayList<String>();
    List<String> alert_on_days = new ArrayList<String>();
    /**
     * The selected alert text split on whitespace, e.g. "7 days" gives ["7", "days"], and only
     * element 0 is sent.
     */
    String[] splitStr;
    private static final String TAG_SUCCESS = "success";
    private static final String TAG_MESSAGE = "message";
    private static final String TAG_DATA = "data";
    /**
     * Box entries are parsed with the same "id" and "name" keys as block entries.
     */
    private static final String TAG_BLOCK_ID = "id";
    private static final String TAG_BLOCK_NAME = "name";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_small_division_create);
        // Listeners can only be attached after initViews has found the spinners, so this order
        // matters.
        initViews();
        initListeners();
        // When Show_Block sets a non-empty adapter, the spinners report their first item as
        // selected. That fires the block listeners, which chain the two box requests without any
        // user action.
        new Show_Block().execute();
    }

    private void initViews(){
        session = new SessionManager(getApplicationContext());
        // The stored "email" value is what every request sends as "userid".
        username = session.getUserDetails().get("email");
        ed_note = (TextInputEditText) findViewById(R.id.ed__divsion_note);
        spn_block = (Spinner) findViewById(R.id.spn_small_bee_division_block_name);
        spn_box = (Spinner) findViewById(R.id.spn_small_bee_division_box_name);
        spn_new_block = (Spinner) findViewById(R.id.spn_small_bee_division_new_block_name);
        spn_new_box = (Spinner) findViewById(R.id.spn_small_bee_division_new_box_name);
        spn_q_moved = (Spinner) findViewById(R.id.spn_small_bee_division_queen_moved);
        spn_alert = (Spinner) findViewById(R.id.spn_small_bee_division_alert_on);
        btn_division  = (Button) findViewById(R.id.btn_small_create_division);

        // These exact texts are sent as "q_moved".
        q_mov.add("Yes");
        q_mov.add("No");
        // Twenty entries from "1 days" to "20 days"; only the leading number reaches the server.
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

        // Each spinner selects its first item by default, so q_status and alert_days get values
        // once the selection callbacks run, even if the user never touches them.
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, q_mov);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        ArrayAdapter<String> alertAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, alert_on_days);
        alertAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spn_alert.setAdapter(alertAdapter);
        spn_q_moved.setAdapter(dataAdapter);

    }

    private void initListeners(){
        spn_q_moved.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                q_status = String.valueOf(parent.getItemAtPosition(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spn_alert.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                alert_days = String.valueOf(parent.getItemAtPosition(position));
                // first token is the number of days
                splitStr = alert_days.split("\\s+");
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spn_block.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The block's display name is stored and sent, not its numeric id from Category.
                old_block = spn_block.getSelectedItem().toString();
                // A new request starts on every selection, so several box loads can overlap;
                // whichever finishes last decides the list shown.
                new Show_Box().execute();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spn_new_block.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Mirrors the source-block listener for the destination side, feeding
                // Show_new_Box.
                new_block = spn_new_block.getSelectedItem().toString();
                new Show_new_Box().execute();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spn_box.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Box name, which Create_division sends as "old_box".
                old_box = spn_box.getSelectedItem().toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spn_new_box.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Box name, which Create_division sends as "new_box".
                new_box = spn_new_box.getSelectedItem().toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        btn_division.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty note is sent as an empty string; it is not validated.
                note = ed_note.getText().toString();
                 // A null box means nothing has been selected since the last box reload, for
                 // example when the chosen block returned no boxes.
                 if(old_box == null || new_box == null){
                     Toast.makeText(activity,getString(R.string.err_msg_pick_box),Toast.LENGTH_SHORT).show();
                 }else if(old_block.equals(new_block)){
                     if(old_box.equals(new_box)){
                         Toast.makeText(activity,getString(R.string.err_msg_same_box),Toast.LENGTH_SHORT).show();
                     }else {
                         new Create_division().execute();
                     }
                 }else {
                     new Create_division().execute();
                 }
            }
        });
    }

    /**
     * Builds the labels in server order and shares one adapter between both block spinners, so
     * both show the same list and start on its first item.
     */
    private void populateblockSpinner(){
        List<String> lable = new ArrayList<String>();
        for (int i = 0; i < categoriesList.size(); i++) {
            lable.add(categoriesList.get(i).getName());
        }
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, lable);
        spinnerAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spn_block.setAdapter(spinnerAdapter);
        spn_new_block.setAdapter(spinnerAdapter);
    }

    /**
     * Called once with an empty list to clear the spinner, and again after parsing when the
     * request succeeds.
     */
    private void populateboxSpinner(){
        List<String> lable = new ArrayList<String>();
        for (int i = 0; i < categoriesboxList.size(); i++) {
            lable.add(categoriesboxList.get(i).getName());
        }
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, lable);
        spinnerAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spn_box.setAdapter(spinnerAdapter);
    }

    /**
     * Same as populateboxSpinner but for the destination box spinner and its list.
     */
    private void populatenewboxSpinner(){
        List<String> lable = new ArrayList<String>();
        for (int i = 0; i < categoriesnewboxList.size(); i++) {
            lable.add(categoriesnewboxList.get(i).getName());
        }
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, lable);
        spinnerAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spn_new_box.setAdapter(spinnerAdapter);
    }

    @Override
    protected void onDestroy() {
        // a request still running must not leave its dialog on a closed screen
        if (pDialog != null) {
            pDialog.dismiss();
        }
        if (pNewboxDialog != null) {
            pNewboxDialog.dismiss();
        }
        if (poldboxDialog != null) {
            poldboxDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Closes this screen with no further checks; unsent choices are dropped.
        finish();
        super.onBackPressed();
    }

    /**
     * Loads the user's blocks behind a non-cancelable dialog, so the screen cannot be used until
     * the list arrives or the request fails.
     */
    class Show_Block extends AsyncTask<JSONObject, JSONObject, JSONObject>{

        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(Small_Division_Create_Activity.this);
            pDialog.setMessage("Please Wait...");
            pDialog.setCancelable(false);
            pDialog.setIndeterminate(false);
            pDialog.show();
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(JSONObject... jsonObjects) {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("userid", username));
            json = jparser.makeHttpRequest("http://apiary-diary.example/CMS/android/Small_bee/show_block.php","POST",params);
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            try {
                // The dialog is dismissed before parsing so it closes even when parsing throws.
                pDialog.dismiss();
                // The list is cleared before parsing, so a failed response leaves no blocks from
                // an earlier load in it.
                categoriesList.clear();
                // A null result makes getInt throw NullPointerException, which the catch below
                // reports as a lost connection.
                int success = result.getInt(TAG_SUCCESS);
                if(success == 1){
                    jsonArray = result.getJSONArray(TAG_DATA);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // A missing or mistyped id or name throws JSONException, which ends the
                        // parse before the spinners are populated.
                        JSONObject catObj = (JSONObject) jsonArray.get(i);
                        Category cat = new Category(catObj.getInt(TAG_BLOCK_ID),
                                catObj.getString(TAG_BLOCK_NAME));
                        categoriesList.add(cat);
                    }
                    populateblockSpinner();
                }else {
                    // For any success value other than 1, the server's own message text is shown.
                    Toast.makeText(Small_Division_Create_Activity.this,result.getString(TAG_MESSAGE),Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }catch (NullPointerException e){
                Toast.makeText(Small_Division_Create_Activity.this, "No Internet Connection", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }
    }

    /**
     * Loads the boxes of old_block behind a dialog the user can cancel, since this runs on every
     * source-block change.
     */
    class Show_Box extends AsyncTask<JSONObject, JSONObject, JSONObject> {
        @Override
        protected void onPreExecute() {
            poldboxDialog = new ProgressDialog(Small_Division_Create_Activity.this);
            poldboxDialog.setMessage("Loading box details...");
            poldboxDialog.setCancelable(true);
            poldboxDialog.setIndeterminate(false);
            poldboxDialog.show();
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(JSONObject... jsonObjects) {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("userid", username));
            // old_block is read on the background thread when the request is built, so it reflects
            // the latest selection at that moment.
            params.add(new BasicNameValuePair("block", old_block));
            json = jparser.makeHttpRequest("http://apiary-diary.example/CMS/android/Small_bee/show_box.php", "POST", params);
            Log.d("params",""+params);
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            try {
                poldboxDialog.dismiss();
                categoriesboxList.clear();
                // Clearing the selection and emptying the spinner first means a failed or empty
                // reply leaves no box from the previous block. With an empty list nothing gets
                // selected, so old_box stays null and the click handler refuses to submit.
                old_box = null;
                populateboxSpinner();
                int success = result.getInt(TAG_SUCCESS);
                if (success == 1) {
                    jsonArray = result.getJSONArray(TAG_DATA);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject catObj = (JSONObject) jsonArray.get(i);
                        Category cat = new Category(catObj.getInt(TAG_BLOCK_ID),
                                catObj.getString(TAG_BLOCK_NAME));
                        categoriesboxList.add(cat);
                    }
                    // Refilling the spinner selects its first box, which sets old_box again
                    // through its listener.
                    populateboxSpinner();
                } else {
                    Toast.makeText(Small_Division_Create_Activity.this, result.getString(TAG_MESSAGE), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                Toast.makeText(Small_Division_Create_Activity.this, "No Internet Connection", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
            finally {
                // Runs on every path, including exceptions not caught above; dismissing an already
                // dismissed dialog has no effect.
                poldboxDialog.dismiss();
            }
        }
    }

    /**
     * Mirrors Show_Box for the destination side, using new_block and filling categoriesnewboxList
     * and spn_new_box.
     */
    class Show_new_Box extends AsyncTask<JSONObject, JSONObject, JSONObject>{
        @Override
        protected void onPreExecute() {
            pNewboxDialog = new ProgressDialog(Small_Division_Create_Activity.this);
            pNewboxDialog.setMessage("Loading new box details...");
            pNewboxDialog.setCancelable(true);
            pNewboxDialog.setIndeterminate(false);
            pNewboxDialog.show();
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(JSONObject... jsonObjects) {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("userid", username));
            params.add(new BasicNameValuePair("block", new_block));
            json = jparser.makeHttpRequest("http://apiary-diary.example/CMS/android/Small_bee/show_box.php", "POST", params);
            Log.d("params",""+params);
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            try {
                pNewboxDialog.dismiss();
                categoriesnewboxList.clear();
                // Same reset as in Show_Box, so new_box stays null until the refreshed destination
                // spinner selects a box.
                new_box = null;
                populatenewboxSpinner();
                int success = result.getInt(TAG_SUCCESS);
                if (success == 1) {
                    jsonArray = result.getJSONArray(TAG_DATA);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject catObj = (JSONObject) jsonArray.get(i);
                        Category cat = new Category(catObj.getInt(TAG_BLOCK_ID),
                                catObj.getString(TAG_BLOCK_NAME));
                        categoriesnewboxList.add(cat);
                    }
                    populatenewboxSpinner();
                } else {
                    Toast.makeText(Small_Division_Create_Activity.this, result.getString(TAG_MESSAGE), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                Toast.makeText(Small_Division_Create_Activity.this, "No Internet Connection", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
            finally {
                pNewboxDialog.dismiss();
            }
        }
    }

    /**
     * Sends the division record once the click handler has checked the box choices; the
     * non-cancelable dialog blocks repeat taps while the request runs.
     */
    class Create_division extends AsyncTask<JSONObject,JSONObject,JSONObject>{
        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(Small_Division_Create_Activity.this);
            pDialog.setMessage("Please Wait Inserting datas...");
            pDialog.setCancelable(false);
            pDialog.setIndeterminate(false);
            pDialog.show();
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(JSONObject... jsonObjects) {
            List<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("q_moved",q_status));
            // The first token of the alert text, e.g. "12 days" gives "12".
            params.add(new BasicNameValuePair("alert",splitStr[0]));
            // The block and box values sent here are display names taken from the spinners, not
            // Category ids.
            params.add(new BasicNameValuePair("old_block",old_block));
            params.add(new BasicNameValuePair("new_block",new_block));
            params.add(new BasicNameValuePair("old_box",old_box));
            params.add(new BasicNameValuePair("new_box",new_box));
            params.add(new BasicNameValuePair("comment",note));
            params.add(new BasicNameValuePair("userid",username));
            json = jparser.makeHttpRequest("http://apiary-diary.example/CMS/android/Small_bee/create_division.php","POST",params);
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            try {
                pDialog.dismiss();
                // The spinners keep their entries after this clear, because each adapter holds its
                // own label list built in populateblockSpinner.
                categoriesList.clear();
                int success = result.getInt(TAG_SUCCESS);
                // Both outcomes show the server's message, and no field or selection is reset, so
                // another division can be sent straight away.
                if(success == 1){
                    Toast.makeText(Small_Division_Create_Activity.this, result.getString(TAG_MESSAGE), Toast.LENGTH_SHORT).show();
                }else {
                    Toast.makeText(Small_Division_Create_Activity.this, result.getString(TAG_MESSAGE), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NullPointerException e){
                // As in the loading tasks, a null response surfaces as a NullPointerException and
                // is reported as no connection.
                Toast.makeText(Small_Division_Create_Activity.this, "No Internet Connection", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }
    }


}
