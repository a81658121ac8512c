/*
 * Shows the electricity purchase screen with its toolbar, then reads the saved user name and
 * builds a profile URL from it and the password field.
 */
package com.valvinor.payflow.kms_tpc_network.Airtime;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.valvinor.payflow.kms_tpc_network.R;

public class BuyElectricity extends AppCompatActivity {
    String username, password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_electricity);
        // The toolbar lookup works only after setContentView has inflated the layout.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        password = "YOUR_PASSWORD";
        SharedPreferences prefs = getSharedPreferences("BLUAGENT", MODE_PRIVATE);
        // With no saved name this is null, and Java string concatenation then puts the text "null"
        // into the URL.
        username = prefs.getString("UserName", null);

        String loadProfileURL = "https://portal.example/app/account//tester/lastname/"+username+"/merchant.example/"+password+"/test/";

    }

}
