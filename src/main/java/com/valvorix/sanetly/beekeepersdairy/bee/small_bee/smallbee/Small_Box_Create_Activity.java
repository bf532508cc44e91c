/*
 * Lets the user create a box record: it loads the user's blocks from the server into a spinner,
 * fills four spinners with fixed choices, and posts the form to a create endpoint. onCreate reads
 * the email from SessionManager and starts Show_Block, whose result fills categoriesList and then
 * the block spinner through populateSpinner. The spinner listeners copy each selection into a
 * String field, and the button click runs the length check, then submitForm and validateBox, and
 * finally Create_box, which reads those fields. Both tasks share the json and pDialog fields. A
 * successful create closes this screen and opens Small_Box_Activity.
 */
package com.valvorix.sanetly.beekeepersdairy.bee.small_bee.smallbee;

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

import com.valvorix.sanetly.beekeepersdairy.Config.Const_Value;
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

public class Small_Box_Create_Activity extends AppCompatActivity implements Const_Value{

    private static final String TAG_BLOCK_NAME="name";
    private static final String TAG_BLOCK_ID="id";
    private static final String TAG_DATA="data";
    private TextInputLayout inputLayoutBox, inputLayoutComment;
    private EditText edbox,edcomment;
    private Button btn_box;
    private Spinner spn_block,spn_colony_strenght,spn_box_type,spn_layer_type, spn_food_store;
    SessionManager session;
    /**
     * Written on the UI thread by the click handler and the spinner listeners, and read later by
     * Create_box.doInBackground; block stays null until the block spinner has an adapter and
     * reports a selection.
     */
    String username,block,box,comment,colony,box_type,layer_type,food_stre;
    JSONObject json;
    /**
     * Written only by Create_box.onPostExecute; Show_Block uses its own local variable.
     */
    int success;
    /**
     * Shared by both tasks: each onPreExecute replaces it, so onDestroy dismisses only the dialog
     * made most recently.
     */
    ProgressDialog pDialog;
    JParser jparser=new JParser();
    JSONArray jsonArray = null;
    /**
     * Filled by Show_Block in server order and never cleared; Show_Block runs once per onCreate,
     * and the spinner index of a block equals its index here.
     */
    private ArrayList<Category> categoriesList = new ArrayList<Category>();
    private static final String TAG_SUCCESS="success";
    private static final String TAG_MESSAGE="message";
    List<String> list_food_store = new ArrayList<String>();
    List<String> list_strenght = new ArrayList<String>();
    List<String> list_box_type = new ArrayList<String>();
    List<String> list_layer_type = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_small_box_create);
        inputLayoutBox = (TextInputLayout) findViewById(R.id.input_layout_smallbee_box_name);
        inputLayoutComment = (TextInputLayout) findViewById(R.id.input_layout_smallbee_create_block_comment);
        edbox= (EditText) findViewById(R.id.ed_smallbee_box_name);
        edcomment= (EditText) findViewById(R.id.ed_smallbee_create_box_comment);


        btn_box= (Button) findViewById(R.id.btn_small_create_box);
        spn_block= (Spinner) findViewById(R.id.spn_smallbee_box_block_name);
        spn_colony_strenght = (Spinner)findViewById(R.id.spn_smallbee_box_colony);
        spn_food_store =(Spinner) findViewById(R.id.spn_smallbee_box_food_store);
        spn_box_type = (Spinner)findViewById(R.id.spn_smallbee_box_box_type);
        spn_layer_type = (Spinner)findViewById(R.id.spn_smallbee_box_layer_tye);

        session=new SessionManager(getApplicationContext());
        HashMap<String,String> user=session.getUserDetails();
        username=user.get("email");
        // execute() runs onPreExecute at once on this thread, so the dialog appears before the
        // spinners are set up; onPostExecute runs only after onCreate has returned.
        new Show_Block().execute();


        list_strenght.add("High");
        list_strenght.add("Medium");
        list_strenght.add("Low");

        list_layer_type.add("Single Layer");
        list_layer_type.add("Double Layer");
        list_layer_type.add("Triple Layer");

        list_box_type.add("PVC");
        list_box_type.add("Wooden");
        list_box_type.add("Material");
        list_box_type.add("Others");

        ArrayAdapter<String> layer_tyepAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, list_layer_type);
        layer_tyepAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spn_layer_type.setAdapter(layer_tyepAdapter);

        ArrayAdapter<String> box_tye_Adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, list_box_type);
        box_tye_Adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spn_box_type.setAdapter(box_tye_Adapter);


        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, list_strenght);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spn_colony_strenght.setAdapter(dataAdapter);

        list_food_store.add("High");
        list_food_store.add("Medium");
        list_food_store.add("Low");

        ArrayAdapter<String> dataAdapter_food_store = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, list_food_store);
        dataAdapter_food_store.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spn_food_store.setAdapter(dataAdapter_food_store);


        btn_box.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                box=edbox.getText().toString();

                // Exact raw length, with no trim: "001" and "100" pass, while "01" and "1000"
                // fail. "   " also passes here but is then rejected by validateBox, because it
                // trims.
                if(box.length() == 3){

                    // The comment is read but not checked, so an empty comment is sent as an empty
                    // string.
                    comment=edcomment.getText().toString();
                    // Spinner values are not read here; they come from the fields that the
                    // listeners below have already set.
                    submitForm();

                }
                else {
                    Toast.makeText(Small_Box_Create_Activity.this,
                            "Box number must be in 3 digit. Eg: 001 or 100",
                            Toast.LENGTH_SHORT).show();

                }

            }
        });


        // A Spinner also reports its initial selection after its adapter is set, so colony becomes
        // "High" without any user action; the other fixed-choice spinners behave the same way.
        spn_colony_strenght.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                colony = String.valueOf(parent.getItemAtPosition(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spn_food_store.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                food_stre = String.valueOf(parent.getItemAtPosition(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spn_layer_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                layer_type = String.valueOf(parent.getItemAtPosition(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        spn_box_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                box_type = String.valueOf(parent.getItemAtPosition(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        spn_block.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Reads from the spinner itself rather than from parent/position. Only the block
                // name is kept; the Category id stays in categoriesList and is never sent.
                block = spn_block.getSelectedItem().toString();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }

    /**
     * Create_box starts only when validateBox returns true. Otherwise validateBox has already set
     * the error text and moved focus, and nothing is sent.
     */
    private void submitForm() {
        if ((validateBox())){

            new Create_box().execute();



        }

        else if(!validateBox()){


            return;

        }

    }

    /**
     * Returns false when the box text is empty after trimming. It then shows R.string.err_msg_box
     * on the layout and focuses the field; when the text is valid, it clears any earlier error.
     */
    private boolean validateBox() {
        boolean a = true;
        if (box.trim().isEmpty()) {
            inputLayoutBox.setError(getString(R.string.err_msg_box));
            a = false;

            requestFocus(edbox);
        } else {
            inputLayoutBox.setErrorEnabled(false);
            a = true;
        }
        return a;
    }

    private void requestFocus(View view) {
        // The keyboard is forced visible only if the view actually took focus.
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
        // Ends the screen directly instead of calling super.onBackPressed().
        finish();
    }



    /**
     * Builds a label list of names only, in the same order as categoriesList, and replaces the
     * block spinner's adapter with it. Setting the adapter is what first lets the block listener
     * fire and fill block.
     */
    private void populateSpinner() {

        List<String> lable = new ArrayList<String>();

        for (int i = 0; i < categoriesList.size(); i++) {
            lable.add(categoriesList.get(i).getName());
        }

        // Creating adapter for spinner
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, lable);

        // Drop down layout style
        spinnerAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spn_block.setAdapter(spinnerAdapter);

    }

    class Show_Block extends AsyncTask<JSONObject,JSONObject,JSONObject>{

        @Override
        protected void onPreExecute() {
            pDialog=new ProgressDialog(Small_Box_Create_Activity.this);
            pDialog.setMessage("Please Wait...");
            pDialog.setCancelable(false);
            pDialog.setIndeterminate(false);
            pDialog.show();

            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(JSONObject... jsonObjects) {
            List<NameValuePair> params=new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("userid",username));


            json=jparser.makeHttpRequest("http://hive-records.example/CMS/android/Small_bee/show_block.php","POST",params);
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            try{
                // Dismissed first, so the dialog closes even if parsing below throws.
                pDialog.dismiss();
                // A null response, such as when the request failed, makes this throw
                // NullPointerException, which the catch below reports as "No Internet Connection".
                int success=json.getInt(TAG_SUCCESS);
                if(success==1){
                    jsonArray=result.getJSONArray(TAG_DATA);


                    // Each element must have an int "id" and a string "name"; if one is missing, a
                    // JSONException stops the loop, populateSpinner is skipped and the spinner
                    // stays empty.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject catObj = (JSONObject) jsonArray.get(i);
                        Category cat = new Category(catObj.getInt(TAG_BLOCK_ID),catObj.getString(TAG_BLOCK_NAME));
                        categoriesList.add(cat);
                    }
                    populateSpinner();

                }
                else {

                    // On any success value other than 1, the server's message is shown and the
                    // spinner is left empty.
                    Toast.makeText(Small_Box_Create_Activity.this,json.getString(TAG_MESSAGE),Toast.LENGTH_SHORT).show();

                }
            }catch (JSONException e){
                e.printStackTrace();

            }catch (NullPointerException e){
                Toast.makeText(Small_Box_Create_Activity.this, "No Internet Connection", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }


        }
    }

    class Create_box extends AsyncTask<JSONObject,JSONObject,JSONObject>{

        @Override
        protected void onPreExecute() {
            pDialog=new ProgressDialog(Small_Box_Create_Activity.this);
            pDialog.setMessage("Please Wait...");
            pDialog.setCancelable(false);
            pDialog.setIndeterminate(false);
            pDialog.show();

            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(JSONObject... jsonObjects) {
            List<NameValuePair> params=new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("block_name",block));
            params.add(new BasicNameValuePair("box_name",box));
            params.add(new BasicNameValuePair("layer_type",layer_type));
            params.add(new BasicNameValuePair("box_type",box_type));
            params.add(new BasicNameValuePair("comments",comment));
            params.add(new BasicNameValuePair("userid",username));
            params.add(new BasicNameValuePair("col_strength",colony));
            params.add(new BasicNameValuePair("food_store",food_stre));

            json=jparser.makeHttpRequest("http://hive-records.example/CMS/android/Small_bee/create_box.php","POST",params);
            // Logs the full parameter list, including the user's email and all form values.
            Log.d("PARAM",""+params);
            Log.d("WEDULR","http://hive-records.example/CMS/android/Small_bee/create_box.php");
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {

            try {
                // Dismissed before parsing, so a malformed or null response still closes the
                // dialog.
                pDialog.dismiss();
                success = json.getInt(TAG_SUCCESS);

                if (success == 1) {
                    Log.d("Login Successful!", json.toString());
                    Toast.makeText(Small_Box_Create_Activity.this,json.getString(TAG_MESSAGE), Toast.LENGTH_SHORT).show();
                    // finish() is called before startActivity, so this screen leaves the back
                    // stack and back from Small_Box_Activity does not return to the filled form.
                    Intent i=new Intent(Small_Box_Create_Activity.this,Small_Box_Activity.class);
                    finish();
                    startActivity(i);

                } else {
                    // On failure the form stays open with its values, so the user can correct them
                    // and press the button again.
                    Log.d("Login Failure!", json.getString(TAG_MESSAGE));
                    Toast.makeText(Small_Box_Create_Activity.this,json.getString(TAG_MESSAGE), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                Toast.makeText(Small_Box_Create_Activity.this, "No Internet Connection", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
            super.onPostExecute(jsonObject);
        }
    }

}
