/*
 * Shows the user's division records in a list, reloading them from the server each time the screen
 * resumes. onResume starts View_Division, which posts the user's email and maps each element of
 * the "data" array into a HashMap of seven string fields. It then binds olist through a
 * SimpleAdapter to seven TextViews per row. The button opens Small_Division_Create_Activity, and
 * the onResume reload brings any new record into the list. The tasks and onDestroy share the
 * pDialog field.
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

public class Small_Division_Activity extends AppCompatActivity implements Const_Value {

    JSONObject json;
    ProgressDialog pDialog;

    JParser jsonpar = new JParser();
    JSONArray jsonArray = null;


    /**
     * These keys serve both as JSON field names in each response row and as the SimpleAdapter
     * "from" keys, so one constant links a server field to its TextView.
     */
    public static final String TAG_DATA = "data";
    public static final String TAG_COMMENTS = "comment";
    public static final String TAG_SUCCESS = "success";
    public static final String TAG_BLOCK_NAME = "block_name";
    public static final String TAG_BOX_NAME = "box_name";
    public static final String TAG_NEW_BLOCK_NAME = "new_block_name";
    public static final String TAG_NEW_BOX_NAME = "new_box_name";
    public static final String TAG_QUEEN_MOVED = "q_moved";
    public static final String TAG_DATE = "ts";
    public static final String TAG_MESSAGE="message";

    Button btn_add_division;
    SessionManager session;
    String username,name;
    /**
     * Reused on every load. View_Division clears it before refilling, so rows from an earlier
     * onResume do not repeat.
     */
    ArrayList<HashMap<String, String>> olist = new ArrayList<HashMap<String, String>>();
    ListView list_division;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_big_division);

        session=new SessionManager(getApplicationContext());
        HashMap<String,String> user=session.getUserDetails();
        username=user.get("email");
        name=user.get("name");

        btn_add_division=(Button)findViewById(R.id.btn_create_division);
        list_division=(ListView)findViewById(R.id.list_big_bee_view_division);




        // The create screen is started without finish(), so this list stays underneath and reloads
        // through onResume when the user comes back.
        btn_add_division.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent i=new Intent(Small_Division_Activity.this, Small_Division_Create_Activity.class);
                startActivity(i);

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // loaded on each return, so a record made on the create screen shows
        new View_Division().execute();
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
        // finish() and then super.onBackPressed() both close this screen; the call to super keeps
        // the default back handling.
        finish();
        super.onBackPressed();
    }

    class View_Division extends AsyncTask<JSONObject,JSONObject,JSONObject>{


        /**
         * Per-row values are held here only for a moment while each row is copied into its map;
         * they are overwritten on every pass.
         */
        String block_name,box_name,new_block_name,new_box_name,q_moved,bcmnts,bts;
        String frame_count;

        @Override
        protected void onPreExecute() {
            pDialog=new ProgressDialog(Small_Division_Activity.this);
            pDialog.setMessage("Please Wait...");
            pDialog.setCancelable(false);
            pDialog.setIndeterminate(false);
            pDialog.show();

            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(JSONObject... jsonObjects) {
            // The only parameter is the user's email, taken in onCreate as userid.
            List<NameValuePair> params=new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("userid",username));

            json=jsonpar.makeHttpRequest("http://hive-records.example/CMS/android/Small_bee/view_division.php","POST",params);
            Log.d("weburl","http://hive-records.example/CMS/android/Small_bee/view_division.php");
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            try
            {
                // Dismissed before anything that can throw, so a failed or malformed response
                // still closes the dialog.
                pDialog.dismiss();



                olist.clear();
                // A null result, such as when the request failed, throws NullPointerException
                // here; the catch below turns this into "No Internet Connection".
                int success =result.getInt(TAG_SUCCESS);

                if (success==1)
                {
                    jsonArray=result.getJSONArray(TAG_DATA);

                    for(int i=0;i<jsonArray.length();i++)
                    {
                        JSONObject jobj=(JSONObject)jsonArray.get(i);

                        // getString throws JSONException if a row lacks any of these seven keys.
                        // Rows already added stay in olist, but the adapter step is skipped for
                        // this load.
                        block_name=jobj.getString(TAG_BLOCK_NAME);
                        box_name=jobj.getString(TAG_BOX_NAME);
                        new_box_name=jobj.getString(TAG_NEW_BOX_NAME);
                        new_block_name=jobj.getString(TAG_NEW_BLOCK_NAME);
                        q_moved=jobj.getString(TAG_QUEEN_MOVED);
                        bcmnts=jobj.getString(TAG_COMMENTS);
                        bts=jobj.getString(TAG_DATE);


                        HashMap<String, String> map = new HashMap<String, String>();

                        map.put(TAG_BLOCK_NAME, block_name);
                        map.put(TAG_BOX_NAME, box_name);
                        map.put(TAG_NEW_BLOCK_NAME, new_block_name);
                        map.put(TAG_NEW_BOX_NAME, new_box_name);
                        map.put(TAG_COMMENTS, bcmnts);
                        map.put(TAG_QUEEN_MOVED, q_moved);
                        map.put(TAG_DATE, bts);

                        olist.add(map);
                    }


                    // From is paired with the id array below by index. For example, the fifth key,
                    // q_moved, fills txt_data_division_q_moved, so reordering one array without
                    // the other puts values in the wrong TextViews.
                    String[] From=new String[]{TAG_BLOCK_NAME,TAG_BOX_NAME,TAG_NEW_BLOCK_NAME,TAG_NEW_BOX_NAME,TAG_QUEEN_MOVED
                            ,TAG_COMMENTS,TAG_DATE};

                    SimpleAdapter simpleAdapter=new SimpleAdapter(Small_Division_Activity.this,
                            olist,
                            R.layout.activity_data_smallbee_division,
                            From,
                            new int[]{R.id.txt_data_division_block_name,
                                    R.id.txt_data_division_box,
                                    R.id.txt_data_division_new_block_name,
                                    R.id.txt_data_division_new_box_name,
                                    R.id.txt_data_division_q_moved,R.id.txt_data_division_comment,R.id.txt_data_division_date});

                    // A new adapter is set on every successful load rather than notifying the old
                    // one.
                    list_division.setAdapter(simpleAdapter);


                }
                else
                {
                    // On any success value other than 1, the server's message is shown as a toast.
                    Toast.makeText(Small_Division_Activity.this,result.getString(TAG_MESSAGE),Toast.LENGTH_SHORT).show();
                }

            }catch (JSONException e)
            {
                e.printStackTrace();

            }
            catch (NullPointerException r)
            {
                Toast.makeText(Small_Division_Activity.this, "No Internet Connection", Toast.LENGTH_SHORT).show();
                r.printStackTrace();
            }


        }
    }

}
