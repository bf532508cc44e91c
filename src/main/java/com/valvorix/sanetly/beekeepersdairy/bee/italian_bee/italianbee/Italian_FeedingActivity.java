/*
 * Shows the signed-in user's Italian bee feeding records as a scrolling list, and links to the
 * screen that creates new ones. onCreate reads the user's email from the session and wires the
 * create button. onResume starts View_Feeding every time the screen comes back, so the list is
 * reloaded. View_Feeding sends the email as userid in a GET request, turns each record in the
 * "data" array into a row map, and binds the rows through a SimpleAdapter. The progress dialog
 * field is shared by the task and onDestroy.
 */
package com.valvorix.sanetly.beekeepersdairy.bee.italian_bee.italianbee;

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

public class Italian_FeedingActivity extends AppCompatActivity implements Const_Value {
    public static final String TAG_DATA = "data";
    ListView list_feeding;
    /**
     * The TAG_ strings do two jobs: they are the field names read from each record in the server's
     * data array, and they are the keys of the row maps that the adapter binds.
     */
    public static final String TAG_BLOCK = "bid";
    public static final String TAG_FEEDING = "feeding";
    public static final String TAG_VOLUME = "volume";
    public static final String TAG_ALERT = "alert";
    public static final String TAG_COMMENTS = "comment";
    public static final String TAG_DATE = "date";
    public static final String TAG_TIME = "ts";
    public static final String TAG_SUCCESS = "success";
    public static final String TAG_MESSAGE = "message";
    // Session Manager Class
    SessionManager session;
    /**
     * Each View_Feeding run replaces this dialog in onPreExecute, so it always holds the one from
     * the latest load, which onDestroy dismisses.
     */
    ProgressDialog pDialog;
    /**
     * doInBackground stores the response here. onPostExecute reads success from this field, while
     * its same-named parameter holds the same object.
     */
    JSONObject json;
    JParser jsonpar = new JParser();
    JSONArray jsonArray = null;
    String name;
    String username;
    /**
     * Backs the list rows. It is cleared at the start of each onPostExecute, so loading again on
     * every resume does not stack up duplicate rows.
     */
    ArrayList<HashMap<String, String>> olist = new ArrayList<HashMap<String, String>>();
    Button btn_create_feeding;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_big_feeding);
        // The email taken from the session becomes username, which is sent as userid. onCreate
        // runs before onResume, so it is set before the first load starts.
        session = new SessionManager(getApplicationContext());
        // get user data from session
        HashMap<String, String> user = session.getUserDetails();
        // email
        username = user.get("email");
        // name
        name = user.get("name");
        btn_create_feeding=(Button)findViewById(R.id.btn_create_feeding);
        list_feeding=(ListView)findViewById(R.id.list_big_bee_view_feeding);
        btn_create_feeding.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Coming back from the create screen triggers onResume, which reloads this list
                // with any new record.
                Intent in=new Intent(Italian_FeedingActivity.this,Italian_Feeding_Creating_Activity.class);
                startActivity(in);
            }
        });
    }
    @Override
    protected void onResume() {
        super.onResume();
        // loaded on each return, so a record made on the create screen shows
        new View_Feeding().execute();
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
        return;
    }
    // Async Task to display the feeding records created by the user.
    class View_Feeding extends AsyncTask<JSONObject, JSONObject, JSONObject> {
        /**
         * These hold the current record's values only while the loop runs. Each record overwrites
         * them before they are copied into a new map.
         */
        String bname;
        String dat;
        String feeding;
        String alert;
        String bts;
        String bcmnts;
        String volume;
        @Override
        protected void onPreExecute() {
            // A dialog that cannot be cancelled blocks input until onPostExecute dismisses it.
            pDialog = new ProgressDialog(
                    Italian_FeedingActivity.this);
            pDialog.setMessage("Please Wait...");
            pDialog.setCancelable(false);
            pDialog.setIndeterminate(false);
            pDialog.show();
            super.onPreExecute();
        }
        @Override
        protected JSONObject doInBackground(JSONObject... args) {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            // The only request parameter is the user's email, sent as userid.
            params.add(new BasicNameValuePair("userid",username));
            // getting JSON string from URL
            json = jsonpar.makeHttpRequest(
                    "http://app.example/CMS/android/Italian_bee/view_feeding.php",
                    "GET", params);
            return json;
        }
        protected void onPostExecute(JSONObject json) {
            try {
                pDialog.dismiss();
                olist.clear();
                // optJSONArray returns null instead of throwing when "data" is absent. A null
                // response, however, throws NullPointerException here and lands in the last catch.
                Log.d("JSON ARRAY",""+json.optJSONArray(TAG_DATA));
                int success = Italian_FeedingActivity
                        .this.json
                        .getInt(TAG_SUCCESS);
                if (success == 1) {
                    jsonArray = json.getJSONArray(TAG_DATA);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject c = (JSONObject) jsonArray
                                .get(i);
                        dat = c.getString(TAG_DATE);
                        bname = c.getString(TAG_BLOCK);
                        feeding = c.getString(TAG_FEEDING);
                        bcmnts = c.getString(TAG_COMMENTS);
                        // The day count gets a suffix for display, so "3" becomes "3 Days".
                        alert = c.getString(TAG_ALERT)+ " Days";
                        volume = c.getString(TAG_VOLUME);
                        bts = c.getString(TAG_TIME);
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put(TAG_COMMENTS, bcmnts);
                        map.put(TAG_DATE, dat);
                        map.put(TAG_BLOCK, bname);
                        map.put(TAG_VOLUME, volume);
                        map.put(TAG_ALERT, alert);
                        map.put(TAG_TIME, bts);
                        map.put(TAG_FEEDING,feeding);
                        olist.add(map);
                    }
                    // The keys pair with the id array by position. For example, the sixth key,
                    // TAG_TIME ("ts"), fills the sixth view, txt_feeding_date.
                    String From[] = {TAG_BLOCK,TAG_FEEDING,TAG_VOLUME,TAG_ALERT,TAG_COMMENTS,TAG_TIME};
                    SimpleAdapter simpleAdapter =new SimpleAdapter(Italian_FeedingActivity
                            .this,
                            olist,
                            R.layout.activity_data_feeding,From,
                            new int[]{R.id.txt_feeding_block_name,R.id.txt_feeding_feeding,R.id.txt_feeding_volume,R.id.txt_feeding_alert,R.id.txt_feeding_commnets,R.id.txt_feeding_date});
                    list_feeding.setAdapter(simpleAdapter);
                } else {
                    // When success is anything but 1, the server's message is shown. If "message"
                    // is missing, getString throws JSONException, which is only printed.
                    Toast.makeText(Italian_FeedingActivity
                                    .this,
                            json.getString(TAG_MESSAGE),
                            Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                // Any NullPointerException in this block, including the one from a null response,
                // is reported to the user as a lost connection.
                Toast.makeText(getApplicationContext(), "No Internet Connection", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }
    }
}
