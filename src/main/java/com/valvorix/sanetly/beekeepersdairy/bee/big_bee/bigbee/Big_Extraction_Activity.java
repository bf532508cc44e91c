/*
 * Lists the signed-in user's extraction records and reopens the create screen from its button.
 * Each time the screen resumes, View_Extraction posts the stored user id in the background and
 * shows a progress dialog meanwhile. It then turns the returned "data" array into rows of name,
 * quantity with unit, comment and date for the list. The task and the activity share the pDialog,
 * json, jsonArray and olist fields, so the rows on screen always come from the last finished load.
 */
package com.valvorix.sanetly.beekeepersdairy.bee.big_bee.bigbee;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Big_Extraction_Activity extends AppCompatActivity implements Const_Value {

    SessionManager session;
    /**
     * Filled from the session in onCreate; username is the value stored under "email" and is what
     * every request sends as userid.
     */
    String username,name ;
    Button btn_create_extraction;
    ProgressDialog pDialog;
    JParser jsonpar = new JParser();
    /**
     * Written by doInBackground on the worker thread and read back in onPostExecute, so it holds
     * the same object that arrives there as result.
     */
    JSONObject json;
    /**
     * These keys name fields of the server's JSON and are reused as the keys of each row map that
     * the SimpleAdapter reads.
     */
    public static final String TAG_BNAME = "bname";
    public static final String TAG_QTY = "qty";
    public static final String TAG_COMMENTS = "comment";
    public static final String TAG_DATE = "date";
    public static final String TAG_DATA = "data";
    public static final String TAG_VOLUME = "volume";
    public static final String TAG_SUCCESS = "success";
    JSONArray jsonArray = null;
    /**
     * Backs the list adapter; it is cleared before each reload so returning to the screen does not
     * duplicate rows.
     */
    ArrayList<HashMap<String, String>> olist = new ArrayList<HashMap<String, String>>();
    ListView list_extraction;
    public static final String TAG_MESSAGE = "message";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_big_extraction);

        session = new SessionManager(getApplicationContext());
        HashMap<String,String>user = session.getUserDetails();
        username = user.get("email");
        name = user.get("name");

        btn_create_extraction = (Button)findViewById(R.id.btn_create_extraction);
        list_extraction = (ListView)findViewById(R.id.list_big_bee_view_extraction);


        btn_create_extraction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the form without finishing this screen, so onResume runs again on return
                // and reloads the list.
                Intent i = new Intent(Big_Extraction_Activity.this,Big_Extraction_Create_Activity.class);
                startActivity(i);
            }
        });
    }


    /**
     * Fetches the user's records and rebuilds the list, running onPreExecute and onPostExecute on
     * the UI thread around a network call in doInBackground.
     */
    class View_Extraction extends AsyncTask<JSONObject,JSONObject,JSONObject>{
        String bcmnts,bname,bqty,bts;

        @Override
        protected void onPreExecute() {
            // The dialog cannot be cancelled, so the user waits until onPostExecute dismisses it.
            pDialog = new ProgressDialog(Big_Extraction_Activity.this);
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

            // The parsed reply may be null when the request fails, and that case is handled by the
            // NullPointerException catch below.
            json = jsonpar.makeHttpRequest("http://app-backend.example/CMS/android/Big_bee/view_extraction.php","POST",params);
            Log.d("weburl","http://app-backend.example/CMS/android/Big_bee/view_block.php");
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject result) {

            try {
                pDialog.dismiss();
                olist.clear();
                // Any reply without a numeric "success" throws JSONException here, which is only
                // printed, so the list stays empty.
                int success = json.getInt(TAG_SUCCESS);
                if(success==1){
                    Toast.makeText(Big_Extraction_Activity.this, json.getString(TAG_MESSAGE)+" "+json.getInt(TAG_SUCCESS), Toast.LENGTH_SHORT).show();
                    jsonArray = result.getJSONArray(TAG_DATA);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jobj = (JSONObject) jsonArray.get(i);
                        bname = jobj.getString(TAG_BNAME);
                        bcmnts = jobj.getString(TAG_COMMENTS);
                        // The quantity and its unit are joined for display, so qty "5" with volume
                        // "ltr/kg" becomes "5 (ltr/kg)".
                        bqty = jobj.getString(TAG_QTY)+" ("+jobj.getString(TAG_VOLUME)+")";
                        bts = jobj.getString(TAG_DATE);
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put(TAG_COMMENTS,bcmnts);
                        map.put(TAG_BNAME,bname);
                        map.put(TAG_QTY,bqty);
                        map.put(TAG_DATE,bts);
                        olist.add(map);
                    }


                    // Entries of From pair by position with the view ids below: bname to name, qty
                    // to quantity, comment to comments, date to date.
                    String[] From = {TAG_BNAME, TAG_QTY, TAG_COMMENTS, TAG_DATE};

                    SimpleAdapter simpleAdapter = new SimpleAdapter(Big_Extraction_Activity.this,
                            olist, R.layout.activity_data_extraction, From,
                            new int[]{R.id.txt_data_extraction_name, R.id.txt_data_extraction_qty,
                                    R.id.txt_data_extraction_comments, R.id.txt_data_extraction_date});
                    list_extraction.setAdapter(simpleAdapter);

                }else{
                    Toast.makeText(Big_Extraction_Activity.this, result.getString(TAG_MESSAGE), Toast.LENGTH_SHORT).show();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }catch (NullPointerException e){
                // Reached when json is null because no reply arrived, which is reported to the
                // user as having no connection.
                Toast.makeText(Big_Extraction_Activity.this, "No Internet Connection", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // loaded on each return, so a record made on the create screen shows
        new View_Extraction().execute();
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

        // finish() and the superclass call both close this activity, so back only leaves the
        // screen.
        finish();
        super.onBackPressed();
    }

}
