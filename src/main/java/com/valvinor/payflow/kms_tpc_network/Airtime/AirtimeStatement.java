/*
 * Shows the logged-in user's statement and ends the session after inactivity. On creation it reads
 * the user name stored in the "BLUAGENT" preferences and builds a statement URL from it. It then
 * hands that URL, the list view and the search view to DownloaderStatement, which loads them on
 * its own. LogOutTimerUtil's timer is restarted on start and on every user interaction, and when
 * the timer calls doLogout the session keys are cleared and the login screen takes over the task.
 */
package com.valvinor.payflow.kms_tpc_network.Airtime;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.ListView;
import android.widget.SearchView;

import com.valvinor.payflow.kms_tpc_network.General.Login;
import com.valvinor.payflow.kms_tpc_network.R;
import com.valvinor.payflow.kms_tpc_network.logout.LogOutTimerUtil;
import com.valvinor.payflow.kms_tpc_network.mMySQL.DownloaderStatement;

import org.json.JSONArray;

public class AirtimeStatement extends AppCompatActivity implements LogOutTimerUtil.LogOutListener {

    private static final String TAG ="logout";

    ListView lv;
    SearchView search;

    private ProgressDialog dialog;
    private JSONArray result;

    String username;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_airtime_statement);

        lv = (ListView)findViewById(R.id.listviewstatement);
        search = (SearchView)findViewById(R.id.search_view);
        SharedPreferences login = getSharedPreferences("BLUAGENT", MODE_PRIVATE);
        // getString returns null when no user name was stored, and string concatenation then puts
        // the text "null" into the URL below.
        username = login.getString("UserName", null);

        String mainurl = "https://portal.payments.example/app/statement//tester/hello/"+username+"/email/12345/test/";
        DownloaderStatement downloader = new DownloaderStatement(AirtimeStatement.this, mainurl, lv, search);
        // The download runs asynchronously, so onCreate returns at once and the list and search
        // views are filled by the downloader.
        downloader.execute();

    }

    @Override
    protected void onStart() {
        super.onStart();
        LogOutTimerUtil.startLogoutTimer(this, this);
        Log.e(TAG, "OnStart () &&& Starting timer");
    }

    /**
     * This restarts the logout countdown on each touch or key event, so only a period with no
     * input reaches doLogout.
     */
    public void onUserInteraction(){
        super.onUserInteraction();
        LogOutTimerUtil.startLogoutTimer(this, this);
        Log.e(TAG, "User interacting with screen");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.e(TAG,"onPause()");
    }
    @Override
    protected void onResume() {
        super.onResume();
        Log.e(TAG,"onResume()");
    }

    @Override
    public void doLogout() {
        SharedPreferences login = getSharedPreferences("BLUAGENT", MODE_PRIVATE);
        SharedPreferences.Editor editor;
        editor = login.edit();
        // "Login" is set to "No" rather than removed, while the identity keys are deleted.
        editor.putString("Login","No");
        editor.remove("UserName");
        editor.remove("Name");
        editor.remove("customer_type");
        editor.putString("rica","No");
        editor.remove("Customer_SubType");
        // commit writes synchronously, so the login screen started next already sees the cleared
        // values.
        editor.commit();
        // NEW_TASK together with CLEAR_TASK drops every activity in the task, so Back cannot
        // return to this screen after logout.
        startActivity(new Intent(this, Login.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        finish();
    }
}
