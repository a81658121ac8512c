package com.valvinor.payflow.kms_tpc_network.General;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.valvinor.payflow.kms_tpc_network.R;

/**
 * The launcher screen, where logout, registration and customer updates land.
 */
public class Login extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
    }

}
