/*
 * Lists the user's blocks from a remote endpoint and offers a button that opens the create screen.
 * onResume starts a View_block task each time the screen comes forward: it shows a modal progress
 * dialog, sends a GET with the session email as userid, then rebuilds olist and binds it to the
 * ListView through a SimpleAdapter. The dialog, the response, the row list and the last tapped row
 * are activity fields shared by the task and the UI callbacks. Tapping a row opens a chain of
 * dialogs that ends in a notice, and no delete request is sent.
 */
package com.valvorix.sanetly.beekeepersdairy.bee.italian_bee.italianbee;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.valvorix.sanetly.beekeepersdairy.R;
import com.valvorix.sanetly.beekeepersdairy.connection.JParser;
import com.valvorix.sanetly.beekeepersdairy.util.SessionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Italian_Block_Activity extends AppCompatActivity {
    JParser jsonpar = new JParser();
    /**
     * Response of the last request; doInBackground writes it, and onPostExecute reads it as well
     * as its result parameter, which is the same object.
     */
    JSONObject json;
    SessionManager session;
    ProgressDialog pDialog;

    String username;
    String name;
    /**
     * Row map of the last tapped list item, set in the item click listener.
     */
    HashMap<String, String> newMap;

    Button btn_create_block;

    ListView list_block;

    /**
     * Response keys: TAG_DATA holds the row array, and the others name the fields of each row and
     * are reused as the map keys the adapter reads.
     */
    public static final String TAG_DATA = "data";
    public static final String TAG_SUCCESS = "success";
    public static final String TAG_MESSAGE = "message";
    public static final String TAG_NAME = "name";
    public static final String TAG_COMMENTS = "comments";
    public static final String TAG_LOCATION = "location";
    public static final String TAG_MOBNO = "mobno";
    public static final String TAG_STATUS = "status";
    public static final String TAG_ID = "id";
    public static final String TAG_TIME = "ts";
    JSONArray jsonArray = null;
    /**
     * Backing list for the adapter; it is cleared and refilled on each load, so repeated onResume
     * calls do not duplicate rows.
     */
    ArrayList<HashMap<String, String>> olist = new ArrayList<HashMap<String, String>>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_big_block);

        session = new SessionManager(getApplicationContext());
        HashMap<String, String> user = session.getUserDetails();
        username = user.get("email");
        name = user.get("name");

        btn_create_block = (Button)findViewById(R.id.btn_create_block);
        list_block = (ListView)findViewById(R.id.list_big_bee_view_block);


        // The create screen is started without waiting for a result.
        btn_create_block.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(Italian_Block_Activity.this,Italian_Block_Create_Activity.class);
                startActivity(i);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // loaded on each return, so a record made on the create screen shows
        new View_block().execute();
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
        finish();
        super.onBackPressed();
    }

    class View_block extends AsyncTask<JSONObject,JSONObject,JSONObject>{
        /**
         * Scratch fields overwritten for each row during parsing.
         */
        String id,bname,bcmnts,bloc,bmobno,bts,bstatus;
        @Override
        protected void onPreExecute() {
            // A new dialog is made for each load and stored in the activity field, so onDestroy
            // can dismiss whichever one is current. It is not cancelable, so the user waits for
            // the response.
            pDialog = new ProgressDialog(Italian_Block_Activity.this);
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
            json = jsonpar.makeHttpRequest(
                    "http://api.example/CMS/android/Italian_bee/view_block.php",
                    "GET", params);
            Log.d("weburl", "http://api.example/CMS/android/Italian_bee/view_block.php");
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            try {
                // The dialog is dismissed first so it closes even when the parsing below throws.
                pDialog.dismiss();
                olist.clear();
                Log.d("JSON ARRAY", ""+ result.optJSONArray(TAG_DATA));
                // Only success == 1 fills the list; any other value shows the server's message. A
                // missing success key throws JSONException, which is caught below with only a
                // stack trace, after olist has already been cleared.
                int success = json.getInt(TAG_SUCCESS);
                if (success == 1){
                    jsonArray = result.getJSONArray(TAG_DATA);
                    for (int i = 0; i< jsonArray.length();i++){
                        // Each element is cast to JSONObject. getString throws JSONException if a
                        // row lacks any of the seven keys, which ends parsing before the adapter
                        // is set.
                        JSONObject jobj = (JSONObject) jsonArray.get(i);
                        id = jobj.getString(TAG_ID);
                        bname = jobj.getString(TAG_NAME);
                        bcmnts = jobj.getString(TAG_COMMENTS);
                        bloc = jobj.getString(TAG_LOCATION);
                        bmobno = jobj.getString(TAG_MOBNO);
                        bts = jobj.getString(TAG_TIME);
                        bstatus = jobj.getString(TAG_STATUS);

                        HashMap<String, String> map = new HashMap<String, String>();

                        map.put(TAG_COMMENTS, bcmnts);
                        map.put(TAG_ID, id);
                        map.put(TAG_NAME, bname);
                        map.put(TAG_LOCATION, bloc);
                        map.put(TAG_MOBNO, bmobno);
                        map.put(TAG_TIME, bts);
                        map.put(TAG_STATUS, bstatus);
                        olist.add(map);
                    }
                    // From and the id array pair up by position: name, mobno, location, comments,
                    // ts and status go to the six text views in that order. The id is kept in the
                    // map but not shown.
                    String[] From = {TAG_NAME,TAG_MOBNO,TAG_LOCATION,TAG_COMMENTS,TAG_TIME,TAG_STATUS};
                    SimpleAdapter simpleAdapter = new SimpleAdapter(Italian_Block_Activity.this,olist,R.layout.activity_data_block,From,new int[]{R.id.txt_data_block_name,R.id.txt_data_block_mobno,R.id.txt_data_block_location,R.id.txt_data_block_comments,R.id.txt_data_block_date,R.id.txt_data_block_status});
                    list_block.setAdapter(simpleAdapter);

                    // The listener is set again on every successful load and replaces the previous
                    // one.
                    list_block.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(final AdapterView<?> adapterView, View view, int i, long l) {
                            // getItemAtPosition returns the row map from olist, so the unchecked
                            // cast holds for this adapter.
                            newMap = (HashMap<String, String>) list_block.getItemAtPosition(i);
                            String s = newMap.get(TAG_ID);
                            final String block_name = newMap.get(TAG_NAME);

                            AlertDialog.Builder ald = new AlertDialog.Builder(Italian_Block_Activity.this);
                            ald.setMessage("Block Name: "+ block_name);
                            // Cancel is the positive button and Delete the negative one; a null
                            // listener simply closes the dialog.
                            ald.setPositiveButton("Cancel", null);
                            ald.setNegativeButton("Delete", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    AlertDialog.Builder al = new AlertDialog.Builder(Italian_Block_Activity.this);
                                    al.setTitle("Warning");
                                    al.setMessage("All boxes inside the "+ block_name+ " will be deleted.. Are you sure to delete");
                                    al.setPositiveButton("Cancel", null);
                                    // Confirming the warning sends nothing to the server; the last
                                    // dialog only tells the user that removal needs an
                                    // administrator.
                                    al.setNegativeButton("Delete", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            AlertDialog.Builder alb = new AlertDialog.Builder(Italian_Block_Activity.this);
                                            alb.setTitle("No Permission");
                                            alb.setMessage("Contact Administrator for removing the block details");
                                            alb.setPositiveButton("OK",null);
                                            alb.show();
                                        }
                                    });
                                    al.show();
                                }
                            });
                            ald.show();
                        }
                    });

                }else {
                    Toast.makeText(Italian_Block_Activity.this, result.getString(TAG_MESSAGE), Toast.LENGTH_SHORT).show();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }catch (NullPointerException e){
                Toast.makeText(Italian_Block_Activity.this, "No Internet Connection", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }
    }
}
