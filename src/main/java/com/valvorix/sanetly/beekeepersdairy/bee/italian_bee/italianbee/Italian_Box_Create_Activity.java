/*
 * Creates a box record. On start, the user's email is posted to the block-listing endpoint, and
 * the returned id/name pairs fill the block spinner; the colony-strength and food-store spinners
 * get fixed High/Medium/Low choices. Spinner listeners copy each selection into the shared fields
 * block, colony and food_stre. The button reads the text fields, checks the box number and then
 * the box and frame fields, and runs Create_box, which posts seven values. On success the server
 * message is shown and this screen is replaced by Italian_Box_Activity; both tasks share the
 * pDialog and json fields.
 */
package com.valvorix.sanetly.beekeepersdairy.bee.italian_bee.italianbee;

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

public class Italian_Box_Create_Activity extends AppCompatActivity implements Const_Value {

    private EditText edbox,edframe,edcomment;
    private Spinner spn_block,spn_colony_strenght,spn_food_store;
    private  Button btn_box;
    private TextInputLayout inputLayoutBox,inputLayoutFrame,inputLayoutComment;
    /**
     * block, colony and food_stre are written only by the spinner listeners, so each stays null
     * until its spinner reports a selection; box, frame and comment are read from the text fields
     * on each button press.
     */
    String block,box,frame,comment,colony,food_stre;
    JParser jparser=new JParser();
    SessionManager session;

    ProgressDialog pDialog;
    /**
     * Written in doInBackground and read again in onPostExecute, so both tasks rely on it holding
     * the object the running task just returned.
     */
    JSONObject json;
    JSONArray jsonArray=null;

    String username;

    private static final String TAG_SUCCESS="success";
    private static final String TAG_MESSAGE="message";
    private static final String TAG_DATA = "data";
    private static final String TAG_BLOCK_ID = "id";
    private static final String TAG_BLOCK_NAME = "name";
    /**
     * Filled only by Show_Block, which appends without clearing, so its order is the order of the
     * server's data array.
     */
    private ArrayList<Category> categoriesList = new ArrayList<Category>();

    List<String> list_food_store =new ArrayList<String>();
    List<String> list_strenght=new ArrayList<String>();
    /**
     * Set only by Create_box from the server reply; 1 means the box was created.
     */
    int success;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_big_box_create);
        inputLayoutBox=(TextInputLayout)findViewById(R.id.input_layout_bigbee_box_name);
        inputLayoutFrame=(TextInputLayout)findViewById(R.id.input_layout_bigbee_box_frame);
        inputLayoutComment=(TextInputLayout)findViewById(R.id.input_layout_bigbee_create_block_comment);
        edbox=(EditText)findViewById(R.id.ed_bigbee_box_name);
        edframe=(EditText)findViewById(R.id.ed_bigbee_box_frame);
        edcomment=(EditText)findViewById(R.id.ed_bigbee_create_box_comment);
        btn_box=(Button)findViewById(R.id.btn_big_create_box);

        spn_block=(Spinner)findViewById(R.id.spn_bigbee_box_block_name);
        spn_colony_strenght=(Spinner)findViewById(R.id.spn_bigbee_box_colony);
        spn_food_store=(Spinner)findViewById(R.id.spn_bigbee_box_food_store);
        session = new SessionManager(getApplicationContext());
        HashMap<String, String> user = session.getUserDetails();
        username = user.get("email");
      // Started before the other spinners get adapters; its result is handled later on the UI
      // thread, so the block spinner is filled last.
      new Show_Block().execute();

       // These labels are sent to the server exactly as shown, via the colony field, when
       // selected.
       list_strenght.add("High");
        list_strenght.add("Medium");
        list_strenght.add("Low");

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this,android.R.layout.simple_spinner_item,list_strenght);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spn_colony_strenght.setAdapter(dataAdapter);


        list_food_store.add("High");
        list_food_store.add("Medium");
        list_food_store.add("Low");
        ArrayAdapter<String> dataAdapter_food_store = new ArrayAdapter<>(this,android.R.layout.simple_spinner_item,list_food_store);
        dataAdapter_food_store.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spn_food_store.setAdapter(dataAdapter_food_store);

        btn_box.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                box = edbox.getText().toString();
                // Counts characters, not digits: "001" and "abc" pass and "01" fails. Three spaces
                // also pass here, but validateBox then trims them to empty and rejects the input.
                if (box.length()==3) {
                    frame = edframe.getText().toString();
                    comment = edcomment.getText().toString();
                    // frame and comment are read only after the length check passes, so a rejected
                    // press leaves their previous values untouched.
                    submitForm();
                }else {
                    Toast.makeText(Italian_Box_Create_Activity.this,"Box number must be in 3 digit. Eg: 001 or 100",Toast.LENGTH_SHORT).show();
                }
            }
        });

        spn_colony_strenght.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // getItemAtPosition returns the string from list_strenght, so colony is "High",
                // "Medium" or "Low".
                colony = String.valueOf(adapterView.getItemAtPosition(i));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        spn_food_store.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                food_stre = String.valueOf(adapterView.getItemAtPosition(i));

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        spn_block.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Stores the block's display name, not its Category id; Create_box sends this name
                // as block_name.
                block=spn_block.getSelectedItem().toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

    }

    private void submitForm() {

        // With &&, validateFrame runs only when the box is non-blank, so a blank box shows just
        // the box error and leaves the frame error as it was.
        if (validateBox() && validateFrame()) {
         new Create_box().execute();
        } else if (validateBox() && !validateFrame()) {
        }
    }
    /**
     * On blank (after trim) it sets the error text and moves focus to the frame field; otherwise
     * it clears the error and returns true.
     */
    private boolean validateFrame() {

        boolean validate=false;
        if (frame.trim().isEmpty()) {
            inputLayoutFrame.setError(getString(R.string.err_msg_frame));
            requestFocus(edframe);
        }
        else {
            inputLayoutFrame.setErrorEnabled(false);
            validate=true;
        }
        return validate;
    }

    private boolean validateBox() {
        boolean validate=false;
        // Since the click handler already demands three characters, this fails only when all three
        // are whitespace.
        if (box.trim().isEmpty()) {
            inputLayoutBox.setError(getString(R.string.err_msg_box));
            requestFocus(edbox);
        }
        else {
            inputLayoutBox.setErrorEnabled(false);
            validate=true;
        }
        return validate;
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
        // Only closes this screen.
        finish();
    }

    /**
     * Builds one label per Category in list order; the spinner shows names only, so position i
     * matches categoriesList.get(i).
     */
    private void populateSpinner() {
        List<String> lable = new ArrayList<String>();

        for (int i = 0; i < categoriesList.size(); i++) {
            lable.add(categoriesList.get(i).getName());
        }
        // A new adapter replaces any earlier one on the block spinner.
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, lable);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spn_block.setAdapter(spinnerAdapter);
    }
    /**
     * Loads the user's blocks once per onCreate and hands them to populateSpinner.
     */
    class Show_Block extends AsyncTask<JSONObject,JSONObject,JSONObject>
    {
        @Override
        protected void onPreExecute() {
            pDialog=new ProgressDialog(Italian_Box_Create_Activity.this);
            pDialog.setMessage("Please Wait...");
            // Not cancelable, so the screen is blocked until onPostExecute dismisses the dialog.
            pDialog.setCancelable(false);
            pDialog.setIndeterminate(false);
            pDialog.show();
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(JSONObject... jsonObjects) {
            List<NameValuePair> params=new ArrayList<>();
            params.add(new BasicNameValuePair("userid",username));
            // Sends only userid; whatever the request returns is stored in json, including null.
            json=jparser.makeHttpRequest("http://api.example/CMS/android/Italian_bee/show_block.php","POST",params);
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            try {
                // Dismissed first, so the dialog closes even if parsing below throws.
                pDialog.dismiss();
                // A null reply makes this throw NullPointerException, which the handler below
                // turns into the "No Internet Connection" toast.
                int success=json.getInt(TAG_SUCCESS);
              if (success==1)
              {
                  // Each element needs an int "id" and a string "name"; a missing key throws
                  // JSONException, which keeps entries added so far but skips populateSpinner, so
                  // the spinner stays empty.
                  jsonArray=jsonObject.getJSONArray(TAG_DATA);
                  for (int i=0;i<jsonArray.length();i++)
                  {
                      JSONObject catObj=(JSONObject)jsonArray.get(i);
                      Category cat=new Category(catObj.getInt(TAG_BLOCK_ID),catObj.getString(TAG_BLOCK_NAME));
                      categoriesList.add(cat);
                  }
                  populateSpinner();
              }
              else {

                  // Any success value other than 1 shows the server's message and leaves the block
                  // spinner without an adapter.
                  Toast.makeText(Italian_Box_Create_Activity.this,json.getString(TAG_MESSAGE),Toast.LENGTH_SHORT).show();
              }

            }catch (JSONException je)
            {
                // Parsing errors are only logged; the user gets no message.
                je.printStackTrace();
            }
            catch (NullPointerException ne)
            {
                // Reached when json is null.
                Toast.makeText(Italian_Box_Create_Activity.this, "No Internet Connection", Toast.LENGTH_SHORT).show();
                ne.printStackTrace();
            }
        }
    }
    /**
     * Posts the form and, on success, swaps this screen for the box list.
     */
    class Create_box extends AsyncTask<JSONObject,JSONObject,JSONObject>
    {
        @Override
        protected void onPreExecute() {
            pDialog=new ProgressDialog(Italian_Box_Create_Activity.this);
            pDialog.setMessage("Please Wait...");
            pDialog.setCancelable(false);
            pDialog.setIndeterminate(false);
            pDialog.show();
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(JSONObject... jsonObjects) {
            List<NameValuePair> params=new ArrayList<>();
            // Field names here are the server's parameter names; block is the spinner's display
            // name.
            params.add(new BasicNameValuePair("block_name",block));
            params.add(new BasicNameValuePair("name",box));
            params.add(new BasicNameValuePair("frames",frame));
            params.add(new BasicNameValuePair("comments",comment));
            params.add(new BasicNameValuePair("userid",username));
            params.add(new BasicNameValuePair("col_strength",colony));
            // food_stre is named that way in the parameter map as well, under key food_store.
            params.add(new BasicNameValuePair("food_store",food_stre));

            // As in Show_Block, a null reply surfaces as the NullPointerException handled below.
            json=jparser.makeHttpRequest("http://api.example/CMS/android/Italian_bee/create_box.php", "POST", params);
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            try {
                pDialog.dismiss();
                // Stored in the shared field rather than a local.
                success=json.getInt(TAG_SUCCESS);
                if (success==1)
                {
                    // The log tags are just labels for debug output.
                    Log.d("Login Successful!", json.toString());
                    Toast.makeText(Italian_Box_Create_Activity.this,json.getString(TAG_MESSAGE),Toast.LENGTH_SHORT).show();
                    Intent i=new Intent(Italian_Box_Create_Activity.this,Italian_Box_Activity.class);
                    // finish() only marks this screen to close, so startActivity still runs. The
                    // create screen leaves the back stack, and Back from the box list does not
                    // return here.
                    finish();
                    startActivity(i);
                }
                else
                {
                    Log.d("Login Failure!", json.getString(TAG_MESSAGE));
                    // On failure the form stays filled so the user can correct it and press again.
                    Toast.makeText(Italian_Box_Create_Activity.this,json.getString(TAG_MESSAGE),Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                // Same null-reply handling as Show_Block.
                Toast.makeText(Italian_Box_Create_Activity.this, "No Internet Connection", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
            super.onPostExecute(jsonObject);
        }
    }

}
