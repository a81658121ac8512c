/*
 * Shows the details of one batch, fetched from a web service. onCreate reads the batch identifier
 * from the launching intent and replaces its slashes with underscores. It builds the request URL
 * from the stored base link, a string resource and the batch, then starts a JSONTask. The task
 * downloads and parses the response on a background thread and stores the values in the activity's
 * fields. Its onPostExecute then runs on the UI thread and copies those fields into the text views
 * when the status is SUCCESS.
 */
package com.valvinor.payflow.kms_tpc_network.Kits;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.valvinor.payflow.kms_tpc_network.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class ViewBatchDetails extends AppCompatActivity {

    /**
     * The background task writes these fields and onPostExecute reads them, so the values pass
     * between threads through the activity rather than through the task result.
     */
    String Status, network, count, soldWarehouse, Dates, Telkom;
    String batch, linkurl,password;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_batch_details);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        TextView textView = (TextView) findViewById(R.id.txtBatch);
        Bundle extras = getIntent().getExtras();
        // The launching intent must carry a "batch" string; if there are no extras or no such key,
        // the next line throws.
        batch = extras.getString("batch");
        // For example, "B12/07" becomes "B12_07", so the batch stays one path segment in the
        // request URL.
        if (batch.contains("/")){
            batch = batch.replace("/","_");
        }
        textView.setText("Batch: "+batch);
        password = getString(R.string.kits_password);
        SharedPreferences settings = getSharedPreferences("BLUAGENT", MODE_PRIVATE);
        // Without a stored "Linkurl" the default base is used; segments are appended directly, so
        // the base must end with "/".
        linkurl = settings.getString("Linkurl","https://portal.example/app/");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        String url = linkurl+"viewbatchdetails/"+"/tester/lastname/"+batch+"/mail.example/"+
                password+"/test/";
        // The network call runs off the UI thread; this method returns before any data arrives.
        new JSONTask().execute(url);
    }
    public class JSONTask extends AsyncTask<String , String, String> {

        @Override
        protected String doInBackground(String... params) {
            HttpURLConnection connection = null;
            BufferedReader reader = null;
            try {
                URL url = new URL(params[0]);
                connection = (HttpURLConnection) url.openConnection();
                connection.connect();

                InputStream stream = connection.getInputStream();
                reader = new BufferedReader(new InputStreamReader(stream));
                StringBuffer buffer = new StringBuffer();
                String line = "";
                // readLine drops line endings, so the lines are joined with nothing between them,
                // which keeps the JSON valid unless a string value spans lines.
                while ((line = reader.readLine()) != null)
                {
                    buffer.append(line);

                }
                String finalJson = buffer.toString();
                JSONObject parentObject = new JSONObject(finalJson);

                // getString throws when a key is missing; fields read before the missing key keep
                // their new values while the result is null.
                Status = parentObject.getString("Status");
                network = parentObject.getString("network");
                count = parentObject.getString("count");
                soldWarehouse = parentObject.getString("sold_warehouse");
                Dates = parentObject.getString("Date");

                return Status;



            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                // The finally block runs on both success and failure, so the connection is
                // released and the reader closed either way.
                if (connection != null) {
                    connection.disconnect();
                }
                try {
                    if (reader != null) {
                        reader.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();

                }
            }
            return null;
        }
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // no result when the request or parsing failed, though Status may be set
            if (result == null) {
                return;
            }
            {
                // Status is non-null here because it is the returned result; ERROR or any status
                // other than SUCCESS leaves the views untouched.
                if (Status.equals("ERROR")){

                }else if(Status.equals("SUCCESS")){
                    TextView texNetwork,texTotal,texWarehouse,txtTime,txtBatchnumber;
                    // The view ids don't match the fields they now show; the label text written
                    // into each view names the field instead.
                    texNetwork = (TextView)findViewById(R.id.txtBatchVodacom);
                    texNetwork.setText("Network :  "+network);
                    texTotal = (TextView)findViewById(R.id.txtBatchMTN);
                    texTotal.setText("Total :  "+count);
                    txtBatchnumber =  (TextView) findViewById(R.id.txtBatchTelkom);
                    // The batch line is hidden after its text is set, so the batch appears only in
                    // the header view from onCreate.
                    txtBatchnumber.setVisibility(View.GONE);
                    txtBatchnumber.setText("Batch Number :  "+batch);
                    txtTime= (TextView) findViewById(R.id.txtBatchDate);
                    txtTime.setText("Imported date :  "+Dates);
                    texWarehouse = (TextView)findViewById(R.id.txtCellC);
                    texWarehouse.setText("Warehouse ID :  "+soldWarehouse);

                }

            }



        }
    }

}
