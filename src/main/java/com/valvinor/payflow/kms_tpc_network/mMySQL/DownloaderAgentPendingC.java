/*
 * Turns the downloaded JSON array into one two-line string per pending customer and shows them in
 * a plain list. The Downloader base calls fill on the main thread once the reply parses as an
 * array.
 */
package com.valvinor.payflow.kms_tpc_network.mMySQL;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Lists the agent's pending customers: name, cell number and business on each row.
 */
public class DownloaderAgentPendingC extends Downloader {

    public DownloaderAgentPendingC(Context context, String url, ListView lv) {
        super(context, url, lv);
    }

    @Override
    void fill(JSONArray rows) throws JSONException {
        ArrayList<String> customers = new ArrayList<>();
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            // If any row lacks one of the four keys, getString throws before the adapter is set,
            // so the list keeps its previous contents rather than showing some of the rows.
            customers.add(row.getString("FirstName") + " " + row.getString("LastName") + "\n"
                    + row.getString("Cellnumber") + " " + row.getString("Business"));
        }
        lv.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, customers));
    }
}
