/*
 * Parses the bundle rows into three parallel lists and shows only the labels. Tapping a row starts
 * BuyBundle with that row's label, product code and network, which BuyBundle then sells.
 */
package com.valvinor.payflow.kms_tpc_network.mMySQL;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.valvinor.payflow.kms_tpc_network.Airtime.BuyBundle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Lists a network's bundles. A tapped bundle opens BuyBundle with its text as "bundles", its
 * product code as "product_id" and its network as "network".
 */
public class DownloaderBundles extends Downloader {

    public DownloaderBundles(Context context, String url, ListView lv) {
        super(context, url, lv);
    }

    @Override
    void fill(JSONArray rows) throws JSONException {
        // The three lists are filled in the same loop, so index i in each belongs to the same row.
        // The click listener relies on this by using the list position as the index into all
        // three.
        final ArrayList<String> bundles = new ArrayList<>();
        final ArrayList<String> productIds = new ArrayList<>();
        final ArrayList<String> networks = new ArrayList<>();
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            // A row with Description "1GB Data" and Price "99.00" gives the label "1GB Data R
            // 99.00". That label is shown in the list and is also what BuyBundle receives as
            // "bundles".
            bundles.add(row.getString("Description") + " R " + row.getString("Price"));
            productIds.add(row.getString("ProductCode"));
            networks.add(row.getString("Network"));
        }
        lv.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, bundles));
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent buy = new Intent(context, BuyBundle.class);
                buy.putExtra("bundles", bundles.get(position));
                buy.putExtra("product_id", productIds.get(position));
                buy.putExtra("network", networks.get(position));
                context.startActivity(buy);
            }
        });
    }
}
