/*
 * Shows the client's FICA identity layout; onCreate only inflates activity_fica_id, and the screen
 * keeps no state.
 */
package com.valvinor.payflow.kms_tpc_network.Payments;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.valvinor.payflow.kms_tpc_network.R;

/**
 * The client's FICA identity screen.
 */
public class FicaID extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fica_id);
    }

}
