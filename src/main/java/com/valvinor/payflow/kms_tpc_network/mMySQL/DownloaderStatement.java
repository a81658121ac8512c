/*
 * Builds one statementdata per JSON row and passes them to StatementAdapter together with the
 * search view. It then wires the search view so each text change re-runs the adapter's filter.
 */
package com.valvinor.payflow.kms_tpc_network.mMySQL;

import android.content.Context;
import android.widget.ListView;
import android.widget.SearchView;

import com.valvinor.payflow.kms_tpc_network.mDataObject.statementdata;
import com.valvinor.payflow.kms_tpc_network.mListView.StatementAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Lists the agent's statement entries, and narrows them through the adapter's filter as the
 * search text changes.
 */
public class DownloaderStatement extends Downloader {

    private final SearchView search;

    public DownloaderStatement(Context context, String url, ListView lv, SearchView search) {
        super(context, url, lv);
        this.search = search;
    }

    @Override
    void fill(JSONArray rows) throws JSONException {
        ArrayList<statementdata> statementdatas = new ArrayList<>();
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            // The JSON "total" goes into statID, which the row shows after "R ". Swapping two
            // arguments here would silently show the wrong fields, since all five are strings.
            statementdatas.add(new statementdata(row.getString("Transaction_Ref"), row.getString("Date_import"),
                    row.getString("Transaction_ID"), row.getString("Transaction_Type"), row.getString("total")));
        }
        final StatementAdapter adapter = new StatementAdapter(context, statementdatas, search);
        lv.setAdapter(adapter);
        // The listener is attached only once the adapter exists, so text typed before the download
        // finishes filters nothing until it changes again.
        search.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit to the search view's default handling; filtering
                // already happens on every change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Filtering completes asynchronously. An empty string brings every entry back, as
                // StatementTest checks.
                adapter.getFilter().filter(newText);
                return true;
            }
        });
    }
}
