package com.valvinor.payflow.kms_tpc_network.Payments;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.valvinor.payflow.kms_tpc_network.R;

/**
 * Where a newly registered client lands, to upload the client's documents.
 */
public class SelectUpload extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_upload);
    }

}
