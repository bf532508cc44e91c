/*
 * Shows the user's boxes fetched from the server and lets them open the create form, save a QR
 * image for a box, or start a deletion. onCreate reads the session email into username and wires
 * the create button, and onResume then runs View_Box on every return to the screen. View_Box posts
 * username as "userid", turns each returned record into a map in olist, binds olist to the list
 * and installs the row click handler. A row tap copies the row's id and box name into fields, and
 * the QR Code action reads box_number through TextToImageEncode and saveImage, which also uses it
 * as the file name. pDialog is shared between the running task and onDestroy.
 */
package com.valvorix.sanetly.beekeepersdairy.bee.big_bee.bigbee;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.valvorix.sanetly.beekeepersdairy.Config.Const_Value;
import com.valvorix.sanetly.beekeepersdairy.R;
import com.valvorix.sanetly.beekeepersdairy.connection.JParser;
import com.valvorix.sanetly.beekeepersdairy.util.SessionManager;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Big_Box_Activity extends AppCompatActivity implements Const_Value {
    JParser jsonpar = new JParser();
    /**
     * Written by doInBackground on the worker thread and read again in onPostExecute, which uses
     * this field as well as the result argument.
     */
    JSONObject json;
    ProgressDialog pDialog;
    JSONArray jsonArray = null;
    String name, username;
    SessionManager session;
    Button btn_create_box;
    ListView list_box;
    /**
     * Backs the list adapter; it is cleared at the start of every load, so repeated onResume calls
     * do not stack duplicate rows.
     */
    ArrayList<HashMap<String, String>> olist = new ArrayList<>();
    /**
     * Set by a row tap. The QR Code action in that row's dialog reads box_number, and saveImage
     * then uses it as the file name.
     */
    HashMap<String, String> newMap;
    String box_id, box_number;

    /**
     * These keys serve twice: as the field names read from each server record and as the map keys
     * the SimpleAdapter binds to views.
     */
    public static final String TAG_DATA = "data";
    public static final String TAG_SUCCESS = "success";
    public static final String TAG_MESSAGE = "message";
    private static final String IMAGE_DIRECTORY = "/BeeKeepersDairy/IndianBee";
    public static final String TAG_NAME = "block_name";
    public static final String TAG_BOX_NAME = "name";
    public static final String TAG_COLONY_STRENGTH = "col_strength";
    public static final String TAG_FRAMES = "frames";
    public static final String TAG_FOOD_STORE = "food_store";
    public static final String TAG_COMMENTS = "comments";
    public static final String TAG_ID = "id";
    public static final String TAG_TIME = "ts";
    /**
     * Used for both width and height of the encoded matrix and as the row stride passed to
     * setPixels.
     */
    public static final int QRcodeWidth = 500;
    Bitmap bitmap;
    String block_name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_big_box);
        btn_create_box = (Button) findViewById(R.id.btn_create_box);
        list_box = (ListView) findViewById(R.id.list_big_bee_view_box);

        session = new SessionManager(getApplicationContext());
        HashMap<String, String> user = session.getUserDetails();
        username = user.get("email");
        name = user.get("name");
        btn_create_box.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(Big_Box_Activity.this, Big_Box_Create_Activity.class);
                startActivity(i);
            }
        });
    }

    /**
     * Compresses the bitmap to JPEG at quality 90 in memory, then writes it to a file named after
     * box_number under IMAGE_DIRECTORY on external storage. Returns the absolute path, or an empty
     * string if any IOException occurs; the QR click handler uses that empty string to choose the
     * "not saved" toast.
     */
    public String saveImage(Bitmap myBitmap) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        myBitmap.compress(Bitmap.CompressFormat.JPEG, 90, bytes);
        File imageDirectory = new File(
                Environment.getExternalStorageDirectory() + IMAGE_DIRECTORY);
        // have the object build the directory structure, if needed.
        if (!imageDirectory.exists()) {
            Log.d("dirrrrrr", "" + imageDirectory.mkdirs());
            imageDirectory.mkdirs();
        }
        String f = "";
        try {
            // Box "001" gives "001.jpg". A second save for the same box writes to the same file,
            // and FileOutputStream replaces its previous contents.
            File f1 = new File(imageDirectory, box_number + ".jpg");
            f1.createNewFile();
            FileOutputStream fo = new FileOutputStream(f1);
            fo.write(bytes.toByteArray());
            // Asks the media scanner to index the new file so gallery apps can list it; the null
            // callback means no result is reported back.
            MediaScannerConnection.scanFile(this,
                    new String[]{f1.getPath()},
                    new String[]{"image/jpeg"}, null);
            fo.close();
            Log.d("TAG", "File Saved::--->" + f1.getAbsolutePath());
            f = f1.getAbsolutePath();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        return f;
    }

    /**
     * Encodes Value as a 500 by 500 QR matrix and copies it into a bitmap, painting set modules
     * with the black colour resource and unset ones with white. Pixels are stored row by row at
     * index y * width + x, so module (3, 2) lands at 2 * 500 + 3 = 1003. If the encoder rejects
     * the input with IllegalArgumentException the method returns null, and the caller then skips
     * saving.
     */
    private Bitmap TextToImageEncode(String Value) throws WriterException {
        Bitmap bitmap = null;
        BitMatrix bitMatrix;
        try {
            bitMatrix = new MultiFormatWriter().encode(
                    Value, BarcodeFormat.QR_CODE,
                    QRcodeWidth, QRcodeWidth, null
            );

        } catch (IllegalArgumentException Illegalargumentexception) {
            return bitmap;
        }
        int bitMatrixWidth = bitMatrix.getWidth();
        int bitMatrixHeight = bitMatrix.getHeight();
        int[] pixels = new int[bitMatrixWidth * bitMatrixHeight];
        for (int y = 0; y < bitMatrixHeight; y++) {
            int offset = y * bitMatrixWidth;
            for (int x = 0; x < bitMatrixWidth; x++) {
                pixels[offset + x] = bitMatrix.get(x, y) ?
                        getResources().getColor(R.color.black) :
                        getResources().getColor(R.color.white);
            }
        }
        bitmap = Bitmap.createBitmap(bitMatrixWidth, bitMatrixHeight,
                Bitmap.Config.ARGB_4444);
        bitmap.setPixels(pixels, 0, QRcodeWidth, 0, 0, bitMatrixWidth, bitMatrixHeight);
        return bitmap;
    }

    /**
     * The string fields hold the values of the most recently parsed record while the loop builds
     * each row's map.
     */
    class View_Box extends AsyncTask<JSONObject, JSONObject, JSONObject> {
        String block_name, box_name, col_strength, frames, food_store, bcmnts, bts, id;

        @Override
        protected void onPreExecute() {
            // The dialog is not cancelable, so the screen stays blocked until onPostExecute
            // dismisses it.
            pDialog = new ProgressDialog(Big_Box_Activity.this);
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
            // The response is stored in the json field as well as returned, and onPostExecute
            // reads both.
            json = jsonpar.makeHttpRequest("http://api.example/CMS/android/Big_bee/view_box.php",
                    "POST", params);
            Log.d("weburl", "http://api.example/CMS/android/Big_bee/view_box.php");
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            try {
                pDialog.dismiss();
                olist.clear();
                // Checking for SUCCESS TAG
                int success = json.getInt(TAG_SUCCESS);

                // Any value other than 1 shows the server's message and leaves the list empty,
                // because olist was already cleared.
                if (success == 1) {

                    // Every record must carry all eight keys. getString throws JSONException on a
                    // missing one, which is caught below, so the adapter is never set for that
                    // load.
                    jsonArray = result.getJSONArray(TAG_DATA);
                    // Iterate the jsonArray and collect each box into the list
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jobj = (JSONObject) jsonArray.get(i);
                        block_name = jobj.getString(TAG_NAME);
                        box_name = jobj.getString(TAG_BOX_NAME);
                        col_strength = jobj.getString(TAG_COLONY_STRENGTH);
                        frames = jobj.getString(TAG_FRAMES);
                        food_store = jobj.getString(TAG_FOOD_STORE);
                        bcmnts = jobj.getString(TAG_COMMENTS);
                        bts = jobj.getString(TAG_TIME);
                        id = jobj.getString(TAG_ID);

                        HashMap<String, String> map = new HashMap<>();
                        map.put(TAG_COMMENTS, bcmnts);
                        map.put(TAG_NAME, block_name);
                        map.put(TAG_BOX_NAME, box_name);
                        map.put(TAG_COLONY_STRENGTH, col_strength);
                        map.put(TAG_FRAMES, frames);
                        map.put(TAG_FOOD_STORE, food_store);
                        map.put(TAG_COMMENTS, bcmnts);
                        map.put(TAG_TIME, bts);
                        map.put(TAG_ID, id);
                        olist.add(map);
                    }

                    // From and the id array pair by position, for example TAG_FRAMES fills
                    // txt_data_box_frames. TAG_ID is not shown but stays in each map for the click
                    // handler.
                    String[] From = {TAG_NAME, TAG_BOX_NAME, TAG_COLONY_STRENGTH, TAG_FRAMES, TAG_FOOD_STORE,
                            TAG_COMMENTS, TAG_TIME};
                    SimpleAdapter simpleAdapter = new SimpleAdapter(Big_Box_Activity.this, olist,
                            R.layout.activity_data_box, From, new int[]{
                            R.id.txt_data_box_block_name,
                            R.id.txt_data_box_box_name,
                            R.id.txt_data_box_col_strength,
                            R.id.txt_data_box_frames,
                            R.id.txt_data_box_food_store,
                            R.id.txt_data_box_bcmnts,
                            R.id.txt_data_box_bts,});

                    list_box.setAdapter(simpleAdapter);

                    // Reinstalled on every load; it reads the tapped row straight from the
                    // adapter, so it always sees the current olist.
                    list_box.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                            // getItemAtPosition returns the same HashMap that was added to olist
                            // for that row.
                            newMap = (HashMap<String, String>) list_box.getItemAtPosition(i);
                            box_id = newMap.get(TAG_ID);
                            box_number = newMap.get(TAG_BOX_NAME);
                            block_name = newMap.get(TAG_NAME);
                            AlertDialog.Builder ald = new AlertDialog.Builder(Big_Box_Activity.this);
                            ald.setMessage("Box Name: " + box_number);
                            ald.setPositiveButton("Cancel", null);
                            // The dialog's buttons are: positive Cancel, neutral QR Code, negative
                            // Delete.
                            ald.setNeutralButton("QR Code", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    try {
                                        bitmap = TextToImageEncode(box_number);
                                        // A null bitmap skips saving and yields an empty path, so
                                        // both encode and write failures end in the same "not
                                        // saved" toast.
                                        String path = bitmap == null ? "" : saveImage(bitmap);
                                        Toast.makeText(Big_Box_Activity.this, path.isEmpty() ? "QRCode not saved" : "QRCode saved to -> " + path, Toast.LENGTH_SHORT).show();
                                    } catch (WriterException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            // Delete opens a confirmation, and confirming only opens a notice
                            // dialog. No request is sent and the list is unchanged.
                            ald.setNegativeButton("Delete", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    AlertDialog.Builder al = new AlertDialog.Builder(Big_Box_Activity.this);
                                    al.setTitle("Warning");
                                    al.setMessage("Block contain all boxes will be deleted.. Are you sure to delete");
                                    al.setPositiveButton("Cancel", null);
                                    al.setNegativeButton("Delete", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            AlertDialog.Builder alb = new AlertDialog.Builder(Big_Box_Activity.this);
                                            alb.setTitle("No Permission");
                                            alb.setMessage("Contact Administrator for removing the block details");
                                            alb.setPositiveButton("Cancel", null);
                                            alb.show();
                                        }
                                    });
                                    al.show();
                                }
                            });
                            ald.show();
                        }
                    });
                } else {
                    Toast.makeText(Big_Box_Activity.this, json.getString(TAG_MESSAGE), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                Toast.makeText(Big_Box_Activity.this, "No Internet Connection", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // loaded on each return, so a record made on the create screen shows; onCreate has read
        // the session by now, and doInBackground sends username as "userid"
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
        // finish() marks the activity to close before the default back handling runs.
        super.onBackPressed();
    }
}
