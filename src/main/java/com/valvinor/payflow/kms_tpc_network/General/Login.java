/*
 * Launcher screen that logs an agent in by cell number and then opens every other screen from one
 * button panel. onCreate must run first: it binds the views and registers this activity as click
 * listener for each id in buttons. onClick then dispatches on the view id. Login saves the cell
 * number as "UserName" with "Login" = "Yes" in the private "BLUAGENT" preferences and reveals the
 * panel. Update details writes "wms" = "0" before opening Register. The other buttons only start
 * their screen.
 */
package com.valvinor.payflow.kms_tpc_network.General;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;

import com.valvinor.payflow.kms_tpc_network.Agent.PendingCustomer;
import com.valvinor.payflow.kms_tpc_network.Agent.Register;
import com.valvinor.payflow.kms_tpc_network.Agent.TermsOfUse;
import com.valvinor.payflow.kms_tpc_network.Airtime.AirtimeStatement;
import com.valvinor.payflow.kms_tpc_network.Airtime.BuyBundle;
import com.valvinor.payflow.kms_tpc_network.Airtime.BuyElectricity;
import com.valvinor.payflow.kms_tpc_network.Kits.ViewOrders;
import com.valvinor.payflow.kms_tpc_network.Payments.RegisteraClient;
import com.valvinor.payflow.kms_tpc_network.R;

/**
 * The launcher screen, where logout, registration and customer updates land. Login stores the
 * cell number typed as "UserName" and "Login" = "Yes" (what each screen's doLogout undoes), then
 * shows a button for each screen. Register opens the terms of use, shown from the start.
 */
public class Login extends AppCompatActivity implements View.OnClickListener {

    /**
     * Holds the cell number, which is stored unvalidated apart from the blank check in onClick.
     */
    EditText txtcellnumber;

    TextInputLayout inputLayoutCellnumber;

    View layoutScreens;

    /**
     * Each id here gets this activity as its click listener in onCreate, so a button left out
     * never reaches onClick. An id missing from the layout makes findViewById return null and
     * onCreate throw.
     */
    int[] buttons = {R.id.btnLogin, R.id.btnRegister, R.id.btnBuyBundle, R.id.btnStatement, R.id.btnPendingCustomers,
            R.id.btnRegisteraClient, R.id.btnBuyElectricity, R.id.btnOrders, R.id.btnUpdateDetails};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        txtcellnumber = (EditText) findViewById(R.id.txtcellnumber);
        inputLayoutCellnumber = (TextInputLayout) findViewById(R.id.input_layout_cellnumber);
        layoutScreens = findViewById(R.id.layoutScreens);

        for (int button : buttons) {
            findViewById(button).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View view) {
        // The editor is opened on every click, but only the login and update-details cases write
        // to it. commit writes synchronously, so the values are stored before the next screen
        // starts and reads them.
        SharedPreferences.Editor editor = getSharedPreferences("BLUAGENT", MODE_PRIVATE).edit();
        switch (view.getId()) {
            case R.id.btnLogin:
                // Only an empty or whitespace-only entry is rejected. The untrimmed text is what
                // gets stored, so "  0821234567 " is saved with its spaces.
                if (txtcellnumber.getText().toString().trim().isEmpty()) {
                    inputLayoutCellnumber.setError("Please enter a Cell Number");
                    return;
                }
                // Clears the error left by an earlier blank attempt.
                inputLayoutCellnumber.setErrorEnabled(false);
                editor.putString("UserName", txtcellnumber.getText().toString());
                editor.putString("Login", "Yes");
                editor.commit();
                // The screen buttons stay hidden until a login passes the blank check.
                layoutScreens.setVisibility(View.VISIBLE);
                break;
            case R.id.btnRegister:
                startActivity(new Intent(this, TermsOfUse.class));
                break;
            case R.id.btnBuyBundle:
                // The "data" placeholder with empty product and network makes BuyBundle show the
                // network buttons instead of a chosen bundle.
                startActivity(new Intent(this, BuyBundle.class).putExtra("bundles", "data")
                        .putExtra("product_id", "").putExtra("network", ""));
                break;
            case R.id.btnStatement:
                startActivity(new Intent(this, AirtimeStatement.class));
                break;
            case R.id.btnPendingCustomers:
                startActivity(new Intent(this, PendingCustomer.class));
                break;
            case R.id.btnRegisteraClient:
                startActivity(new Intent(this, RegisteraClient.class));
                break;
            case R.id.btnBuyElectricity:
                startActivity(new Intent(this, BuyElectricity.class));
                break;
            case R.id.btnOrders:
                startActivity(new Intent(this, ViewOrders.class));
                break;
            case R.id.btnUpdateDetails:
                // With "wms" = "0", Register loads the customer stored under "UserName" and
                // updates it instead of registering a new one.
                editor.putString("wms", "0");
                editor.commit();
                startActivity(new Intent(this, Register.class));
                break;
        }
    }

}
