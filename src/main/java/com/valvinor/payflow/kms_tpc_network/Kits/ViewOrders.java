/*
 * Sets up the order list screen: it inflates the layout, enables the toolbar's up button and keeps
 * a reference to the list view. It then reads the user name and the base link from the "BLUAGENT"
 * preferences and builds a statement URL from them.
 */
package com.valvinor.payflow.kms_tpc_network.Kits;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.ListView;

import com.valvinor.payflow.kms_tpc_network.R;

import org.json.JSONArray;

public class ViewOrders extends AppCompatActivity {


    private JSONArray result;
    String username;
    ListView lv;
    private ProgressDialog dialog;
    String linkurl;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_orders);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        lv = (ListView)findViewById(R.id.listvieworders);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        SharedPreferences settings = getSharedPreferences("BLUAGENT", MODE_PRIVATE);
        // Null when no user name has been stored; string concatenation then writes "null" into the
        // path.
        username = settings.getString("UserName", null);
        linkurl = settings.getString("Linkurl","https://portal.example/app/");
        // The user name sits between fixed segments, so the base link must end with "/".
        String url = linkurl+"statement/"+"/tester/hello/"+username+"/email/12345/test/";

    }

}
