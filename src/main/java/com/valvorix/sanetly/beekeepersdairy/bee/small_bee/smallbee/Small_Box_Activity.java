/*
 * Lists the signed-in user's small bee box records, with layer and box type among the columns.
 * onCreate takes the email from SessionManager and wires the create button to
 * Small_Box_Create_Activity. Every onResume runs View_Box, which blocks the screen with a dialog
 * and sends the email as userid to the small-block view endpoint through JParser on a worker
 * thread. On the main thread it turns each entry of the data array into a map in olist and hands
 * the list to a SimpleAdapter over the smallbee row layout.
 */
package com.valvorix.sanetly.beekeepersdairy.bee.small_bee.smallbee;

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

/**
 * Lists the logged-in user's small bee boxes from the server.
 */
public class Small_Box_Activity extends AppCompatActivity implements Const_Value {
    JParser jsonpar = new JParser();
    JSONObject json;
    ProgressDialog pDialog;
    JSONArray jsonArray = null;
    /**
     * Holds the session email, or null when no session is stored; JParser's encoder then sends
     * userid as an empty value.
     */
    String username;
    SessionManager session;
    Button btn_create_box;
    ListView list_box;
    /**
     * The single backing list for the adapter; each onPostExecute empties it before refilling, so
     * reloads replace rows rather than adding to them.
     */
    ArrayList<HashMap<String, String>> olist = new ArrayList<>();

    public static final String TAG_DATA = "data";
    public static final String TAG_SUCCESS = "success";
    public static final String TAG_MESSAGE = "message";
    public static final String TAG_NAME = "block_name";
    /**
     * Unlike the Italian box list, the box name comes from the key box_name here.
     */
    public static final String TAG_BOX_NAME = "box_name";
    public static final String TAG_COLONY_STRENGTH = "col_strength";
    public static final String TAG_LAYER_TYPE = "layer_type";
    public static final String TAG_BOX_TYPE = "box_type";
    public static final String TAG_FOOD_STORE = "food_store";
    public static final String TAG_COMMENTS = "comments";
    public static final String TAG_TIME = "ts";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_big_box);
        btn_create_box = (Button) findViewById(R.id.btn_create_box);
        list_box = (ListView) findViewById(R.id.list_big_bee_view_box);

        session = new SessionManager(getApplicationContext());
        username = session.getUserDetails().get("email");
        btn_create_box.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(Small_Box_Activity.this, Small_Box_Create_Activity.class);
                startActivity(i);
            }
        });
    }

    /**
     * Non-static, so it works directly on username, json, olist and pDialog from the activity.
     */
    class View_Box extends AsyncTask<JSONObject, JSONObject, JSONObject> {

        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(Small_Box_Activity.this);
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
            json = jsonpar.makeHttpRequest(JSON_SMALL_BLOCK_VIEW_BOX, "POST", params);
            Log.d("weburl", JSON_SMALL_BLOCK_VIEW_BOX);
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            try {
                // Closed before any parsing, so neither exception path below leaves the dialog
                // showing.
                pDialog.dismiss();
                olist.clear();
                // A success other than 1 shows the message from the server; without a success key
                // a JSONException is thrown and only printed, so nothing visible changes.
                if (result.getInt(TAG_SUCCESS) == 1) {
                    jsonArray = result.getJSONArray(TAG_DATA);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // Each entry must be a JSON object carrying all eight keys; a missing one
                        // throws JSONException and stops the whole load before any adapter is set.
                        JSONObject jobj = (JSONObject) jsonArray.get(i);
                        HashMap<String, String> map = new HashMap<>();
                        map.put(TAG_NAME, jobj.getString(TAG_NAME));
                        map.put(TAG_BOX_NAME, jobj.getString(TAG_BOX_NAME));
                        map.put(TAG_COLONY_STRENGTH, jobj.getString(TAG_COLONY_STRENGTH));
                        map.put(TAG_LAYER_TYPE, jobj.getString(TAG_LAYER_TYPE));
                        map.put(TAG_BOX_TYPE, jobj.getString(TAG_BOX_TYPE));
                        map.put(TAG_FOOD_STORE, jobj.getString(TAG_FOOD_STORE));
                        map.put(TAG_COMMENTS, jobj.getString(TAG_COMMENTS));
                        map.put(TAG_TIME, jobj.getString(TAG_TIME));
                        olist.add(map);
                    }
                    // Matched by index to the id array below: From[2] layer_type fills
                    // txt_data_box_layer_type and From[4] col_strength fills
                    // txt_data_box_col_strength. The display order differs from the order the map
                    // was filled, which does not matter because the map is looked up by key.
                    String[] From = {TAG_NAME, TAG_BOX_NAME, TAG_LAYER_TYPE, TAG_BOX_TYPE, TAG_COLONY_STRENGTH, TAG_FOOD_STORE,
                            TAG_COMMENTS, TAG_TIME};
                    // The row layout must contain all eight ids; a new adapter is built over the
                    // same olist on every successful load.
                    SimpleAdapter simpleAdapter = new SimpleAdapter(Small_Box_Activity.this, olist,
                            R.layout.activity_data_smallbee_box, From, new int[]{
                            R.id.txt_data_box_block_name,
                            R.id.txt_data_box_box_name,
                            R.id.txt_data_box_layer_type,
                            R.id.txt_data_box_box_type,
                            R.id.txt_data_box_col_strength,
                            R.id.txt_data_box_food_store,
                            R.id.txt_data_box_bcmnts,
                            R.id.txt_data_box_bts});
                    list_box.setAdapter(simpleAdapter);
                } else {
                    Toast.makeText(Small_Box_Activity.this, result.getString(TAG_MESSAGE), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                // Any failed request gives a null result from JParser, which throws
                // NullPointerException at result.getInt and lands here.
                Toast.makeText(Small_Box_Activity.this, "No Internet Connection", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // loaded on each return, so a record made on the create screen shows
        new View_Box().execute();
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
}
