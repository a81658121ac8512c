package com.valvinor.payflow.kms_tpc_network;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * Shows a fixed list of choices in a spinner; the position selected indexes the same array.
 */
public class SpinnerAdapter extends ArrayAdapter<String> {

    public SpinnerAdapter(Context context, String[] items) {
        super(context, android.R.layout.simple_spinner_item, items);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }
}
