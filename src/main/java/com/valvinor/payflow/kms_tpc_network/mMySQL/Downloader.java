package com.valvinor.payflow.kms_tpc_network.mMySQL;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.ListView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * GETs a URL off the main thread; on the main thread, fill then puts the JSON array it returned
 * into the list view. A failed request or a reply that is not an array leaves the list as it is.
 */
abstract class Downloader extends AsyncTask<Void, Void, String> {

    final Context context;
    final String url;
    final ListView lv;

    Downloader(Context context, String url, ListView lv) {
        this.context = context;
        this.url = url;
        this.lv = lv;
    }

    abstract void fill(JSONArray rows) throws JSONException;

    @Override
    protected String doInBackground(Void... params) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            InputStream stream = connection.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
            StringBuilder buffer = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                buffer.append(line);
            }
            reader.close();
            return buffer.toString();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(String json) {
        if (json == null) {
            return;
        }
        try {
            fill(new JSONArray(json));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
