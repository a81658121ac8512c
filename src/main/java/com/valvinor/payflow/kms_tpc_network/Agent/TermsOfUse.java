/*
 * Shows the terms screen with two buttons: Back opens Login and Next opens Register. Neither
 * button finishes this activity, so it stays on the back stack below whichever screen is opened.
 */
package com.valvinor.payflow.kms_tpc_network.Agent;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;

import com.valvinor.payflow.kms_tpc_network.General.Login;
import com.valvinor.payflow.kms_tpc_network.R;

public class TermsOfUse extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms_of_use);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Button btnBack = (Button) findViewById(R.id.btnBack);
        Button btnNext = (Button) findViewById(R.id.btnNext);

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(TermsOfUse.this, Login.class));
            }
        });

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Register is reached only through this button here, so accepting the terms means
                // simply pressing Next.
                startActivity(new Intent(TermsOfUse.this, Register.class));
            }
        });

    }

}
