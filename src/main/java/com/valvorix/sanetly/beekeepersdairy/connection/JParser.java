/*
 * Sends one HTTP request and parses the whole response body as a JSON object, giving null on any
 * failure so callers only need to test one value. encode builds the URL-encoded parameter string
 * once; makeHttpRequest appends it to the URL for GET or writes it as the body for POST, reads the
 * response, and disconnects in finally.
 */
package com.valvorix.sanetly.beekeepersdairy.connection;

import android.util.Log;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * Sends a request to the backend and reads its answer as a JSON object. GET sends the params as
 * a query string, POST as a form body. Returns null where the request or the JSON fails.
 */
public class JParser {

    public JSONObject makeHttpRequest(String url, String method, List<NameValuePair> params) {
        HttpURLConnection conn = null;
        try {
            String query = encode(params);
            // A method other than GET or POST sends no parameters at all and goes out as
            // HttpURLConnection's default GET.
            if (method.equals("GET")) {
                url = url + "?" + query;
            }
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            if (method.equals("POST")) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream os = conn.getOutputStream();
                os.write(query.getBytes("UTF-8"));
                os.close();
            }
            // A status of 400 or above reads the error stream, so a JSON error body from the
            // server is still returned; if that stream is null, the NullPointerException catch
            // returns null.
            InputStream is = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = is.read(buffer)) != -1; ) {
                body.write(buffer, 0, n);
            }
            is.close();
            return new JSONObject(body.toString("UTF-8"));
        } catch (IOException | JSONException | NullPointerException e) {
            Log.e("JParser", "Request to " + url + " failed: " + e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static String encode(List<NameValuePair> params) throws IOException {
        StringBuilder query = new StringBuilder();
        for (NameValuePair pair : params) {
            if (query.length() > 0) {
                query.append('&');
            }
            String value = pair.getValue() == null ? "" : pair.getValue();
            query.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
        }
        return query.toString();
    }
}
