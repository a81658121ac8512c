/*
 * Shows the logged-in agent's pending customers in a list and logs the agent out after a period
 * without interaction. onCreate reads UserName from the BLUAGENT preferences, builds the request
 * URL from it, and passes that URL and the ListView to DownloaderAgentPendingC. The logout timer
 * is started in onStart and restarted on every touch, with this activity as its listener. When the
 * timer calls doLogout, the activity marks the session logged out and returns to Login.
 */
package com.valvinor.payflow.kms_tpc_network.Agent;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.widget.ListView;

import com.valvinor.payflow.kms_tpc_network.General.Login;
import com.valvinor.payflow.kms_tpc_network.R;
import com.valvinor.payflow.kms_tpc_network.logout.LogOutTimerUtil;
import com.valvinor.payflow.kms_tpc_network.mMySQL.DownloaderAgentPendingC;

import org.json.JSONArray;

public class PendingCustomer extends AppCompatActivity implements LogOutTimerUtil.LogOutListener {

    ListView lv;
    private static final String TAG = "";
    private ProgressDialog dialog;
    private JSONArray result;
    String url = "";
    String username;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pending_customer);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);


        lv = (ListView) findViewById(R.id.listviewagentcustomer);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        dialog = ProgressDialog.show(this, "",
                "Loading...");
        SharedPreferences prefs = getSharedPreferences("BLUAGENT", MODE_PRIVATE);
        // With no stored UserName this is null, and string concatenation then puts the literal
        // text "null" into the URL.
        username = prefs.getString("UserName", null);

        url = "https://portal.example/app/pendingcust//tester/lastname/" + username + "/vendor.example/password/test/";

        // The downloader is given the ListView itself, so filling the list happens in that task
        // rather than here.
        new DownloaderAgentPendingC(PendingCustomer.this, url, lv).execute();
        dialog.dismiss();

    }


    @Override
    protected void onStart() {
        super.onStart();
        // start the initial timer or reset when the Activity comes in the foreground
        LogOutTimerUtil.startLogoutTimer(this, this);
        Log.e(TAG, "OnStart () &&& Starting timer");
    }


    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        // restart the timer on user interaction
        LogOutTimerUtil.startLogoutTimer(this, this);
        Log.e(TAG,"User interacting with screen");

    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.e(TAG, "onPause()");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e(TAG, "onResume()");
    }

    @Override
    public void doLogout() {
        // Login is set to "No" and committed synchronously before Login starts, so the flag is
        // already stored when that screen reads it. NEW_TASK with CLEAR_TASK empties the back
        // stack, so Back cannot return to this list.
        SharedPreferences settings = this.getSharedPreferences("BLUAGENT", MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("Login", "No");
        editor.commit();
        startActivity(new Intent(this, Login.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        finish();
    }


}
