/*
 * Shows the signed-in user's feeding records from the server in a list, and has a button that
 * opens the screen for creating a new record. onCreate reads the user's email from the session and
 * wires the button. onResume starts View_Feeding every time the screen becomes visible. That task
 * shows a blocking dialog, sends a GET with the email as userid, and on success rebuilds olist and
 * binds it to the ListView through a SimpleAdapter. The task and onDestroy share the pDialog
 * field, so either one can dismiss it.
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

public class Big_FeedingActivity extends AppCompatActivity implements Const_Value{
    /**
     * username holds the session email and is sent as the userid parameter; name is read from the
     * session but only stored.
     */
    String name,username;
    Button btn_create_feeding;
    ProgressDialog pDialog;
    SessionManager session;
    JParser jsonpar = new JParser();
    JSONArray jsonArray = null;
    JSONObject json;
    ListView list_feeding;
    /**
     * Holds one map per feeding record, with the TAG_ constants as keys; it is cleared before each
     * refill so repeated onResume loads do not stack rows.
     */
    ArrayList<HashMap<String, String>> olist = new ArrayList<HashMap<String, String>>();

    /** JSON Node names */
    public static final String TAG_FEEDING = "feeding";
    /**
     * Each TAG_ value is both a field name in the server's JSON and a key in the row maps; the
     * block value comes from the "bid" field.
     */
    public static final String TAG_BLOCK = "bid";
    public static final String TAG_COMMENTS = "comment";
    public static final String TAG_DATE = "date";
    public static final String TAG_VOLUME = "volume";
    public static final String TAG_DATA = "data";
    public static final String TAG_SUCCESS = "success";
    public static final String TAG_MESSAGE = "message";
    public static final String TAG_TIME = "ts";
    public static final String TAG_ALERT = "alert";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_big_feeding);
        session = new SessionManager(getApplicationContext());
        HashMap<String, String> user = session.getUserDetails();
        username = user.get("email");
        name = user.get("name");


        btn_create_feeding=(Button)findViewById(R.id.btn_create_feeding);
        list_feeding = (ListView) findViewById(R.id.list_big_bee_view_feeding);


        btn_create_feeding.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(Big_FeedingActivity.this,Big_Feeding_Creating_Activity.class);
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
    }
    /**
     * The String fields only carry the current record's values while onPostExecute loops; each
     * pass overwrites them before they are copied into a new map.
     */
    class  View_Feeding extends AsyncTask<JSONObject, JSONObject, JSONObject> {
        String dat,feeding,bname,bcmnts,alert,volume,bts;

        @Override
        protected void onPreExecute()
        {
            pDialog = new ProgressDialog(Big_FeedingActivity.this);
            pDialog.setMessage("Please Wait...");
            pDialog.setCancelable(false);
            pDialog.setIndeterminate(false);
            pDialog.show();
            super.onPreExecute();
        }
        @Override
        protected JSONObject doInBackground(JSONObject... args)
        {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("userid",username));
            // This runs off the UI thread; the response is also stored in the activity's json
            // field, which onPostExecute reads for the success flag.
            json = jsonpar.makeHttpRequest("http://app.example/CMS/android/Big_bee/view_feeding.php",
                    "GET", params);
            Log.d("weburl","http://app.example/CMS/android/Big_bee/view_feeding.php");
            return json;
        }
        @Override
        protected void onPostExecute(JSONObject result){
            try
            {
                // The dialog is dismissed before any parsing, so it closes even when parsing
                // throws below.
                pDialog.dismiss();
                olist.clear();
                // A null response throws a NullPointerException at this first dereference, which
                // the second catch reports as no connection.
                Log.d("JSON ARRAY", "" + result.optJSONArray(TAG_DATA));
                int success = json.getInt(TAG_SUCCESS);

                if (success == 1) {

                    jsonArray = result.getJSONArray(TAG_DATA);

                    for (int j = 0; j < jsonArray.length(); j++)
                    {
                        JSONObject jobj = (JSONObject) jsonArray.get(j);
                        dat       = jobj.getString(TAG_DATE);
                        bname     = jobj.getString(TAG_BLOCK);
                        feeding   = jobj.getString(TAG_FEEDING);
                        bcmnts      = jobj.getString(TAG_COMMENTS);
                        // The alert count gets a display suffix, so a server value "3" is shown as
                        // "3 Days".
                        alert      = jobj.getString(TAG_ALERT)+" Days";
                        volume      = jobj.getString(TAG_VOLUME);
                        bts      = jobj.getString(TAG_TIME);

                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put(TAG_COMMENTS, bcmnts);
                        map.put(TAG_DATE, dat);
                        map.put(TAG_BLOCK, bname);
                        map.put(TAG_VOLUME,volume);
                        map.put(TAG_ALERT, alert);
                        map.put(TAG_TIME,bts);
                        map.put(TAG_FEEDING, feeding);
                        olist.add(map);
                    }

                    // From and the id array pair by position: block, feeding, volume, alert and
                    // comment go to their text views, and the "ts" value goes into the date text
                    // view, while the "date" value is stored in each map but never bound.
                    String[] From = {TAG_BLOCK,TAG_FEEDING,TAG_VOLUME,TAG_ALERT,TAG_COMMENTS,TAG_TIME};
                    SimpleAdapter sa = new SimpleAdapter(Big_FeedingActivity.this,olist,R.layout.activity_data_feeding,
                            From ,new int[]{R.id.txt_feeding_block_name,R.id.txt_feeding_feeding,R.id.txt_feeding_volume,R.id.txt_feeding_alert,R.id.txt_feeding_commnets,R.id.txt_feeding_date});
                    list_feeding.setAdapter(sa);
                } else {
                    // Any success value other than 1 shows the server's message and leaves the
                    // adapter untouched.
                    Toast.makeText(Big_FeedingActivity.this, result.getString(TAG_MESSAGE), Toast.LENGTH_SHORT).show();
                }
            }
            catch(JSONException ex)
            {
                ex.printStackTrace();
            }
            catch (NullPointerException ex)
            {
                Toast.makeText(Big_FeedingActivity.this.getApplicationContext(), "No Internet Connection", Toast.LENGTH_SHORT).show();
                ex.printStackTrace();
            }
        }
    }
}
