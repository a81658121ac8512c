/*
 * Shows the details of one order and lets the user mark its stock as received. onCreate reads the
 * order from the intent and runs a JSONTask against the vieworderdetails URL to fill the text
 * views. The receive button runs an anonymous JSONTask subclass against the receivestock URL, and
 * it adds a toast after the normal view update. Both tasks share doInBackground and write the same
 * activity fields, so whichever request finishes last leaves its values there.
 */
package com.valvinor.payflow.kms_tpc_network.Kits;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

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

public class ViewOrdersDetails extends AppCompatActivity {
    String order , linkurl, password;
    /**
     * Written by JSONTask.doInBackground on a background thread and read later in onPostExecute on
     * the UI thread.
     */
    String Status, Qty, OrderDate, InvoiceNumber, OrderStatus, Dates;
    Button btnReceive;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_orders_details);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        TextView txtorder = (TextView)findViewById(R.id.txtOrderNumber);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Bundle extras = getIntent().getExtras();
        // The intent must carry an "order" string, or the code below throws; unlike the batch
        // screen, slashes in the order are not replaced.
        order = extras.getString("order");
        txtorder.setText("Batch: "+order);
        password = getString(R.string.kits_password);

        SharedPreferences settings = getSharedPreferences("BLUAGENT", MODE_PRIVATE);
        linkurl = settings.getString("Linkurl","https://portal.example/app/");
        //button click
        btnReceive = (Button) findViewById(R.id.btnReceiveStock);
        String url = linkurl+"vieworderdetails/"+"/tester/lastname/"+order+"/mail.example/"+
                password+"/test/";
        // The listener rebuilds its URL from linkurl, order and password at click time, so each
        // click starts a new request.
        btnReceive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String url = linkurl+"receivestock/"+"/tester/lastname/"+order+"/mail.example/"+
                        password+"/test/";
                // The receive response must carry the same five keys as the details response,
                // because parsing is shared; otherwise the result is null and the failure toast
                // shows.
                new JSONTask() {
                    @Override
                    protected void onPostExecute(String result) {
                        // The super call runs first, so a SUCCESS reply also refreshes the detail
                        // views with the receive response's values before the toast.
                        super.onPostExecute(result);
                        // The null check comes first on purpose. If the receive request fails, the
                        // failure toast shows even when Status still holds SUCCESS from the
                        // earlier details request.
                        Toast.makeText(ViewOrdersDetails.this, result != null && Status.equals("SUCCESS")
                                ? "Order has been Received, Stock Portal" : "Stock was not received, please try again", Toast.LENGTH_LONG).show();
                    }
                }.execute(url);
            }

        });
        // The details load starts after the listener is attached, so a quick click can overlap it
        // and both tasks then write the shared fields.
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
                while ((line = reader.readLine()) != null)
                {
                    buffer.append(line);

                }
                String finalJson = buffer.toString();
                JSONObject parentObject = new JSONObject(finalJson);

                // A missing key makes getString throw; fields already assigned keep their new
                // values while the method returns null.
                Status = parentObject.getString("Status");
                Qty = parentObject.getString("QTY");
                OrderDate = parentObject.getString("Date");
                InvoiceNumber = parentObject.getString("INVNUMBER");
                OrderStatus = parentObject.getString("OrderStatus");
                // The return value only marks success. onPostExecute then reads the fields.
                return Qty;



            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                // Runs on every exit path, so the connection is released and the reader closed
                // even after a parse failure.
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
                // Status is set whenever the result is non-null; a status other than SUCCESS
                // leaves the views as they were.
                if (Status.equals("ERROR")){

                }else if(Status.equals("SUCCESS")){
                    TextView tvxQty , tvxDate, tvxInvoiceNumber, tvxOrderStatus;
                    // The view ids name other things than the fields they show; the label text
                    // written into each one identifies the field.
                    tvxQty = (TextView)findViewById(R.id.txtOrderNumbermtn);
                    tvxQty.setText("QTY: "+Qty);
                    tvxDate = (TextView)findViewById(R.id.txtOrderVodacom);
                    tvxDate.setText("Date:  "+OrderDate);
                    tvxInvoiceNumber= (TextView)findViewById(R.id.txtOrderCellC);
                    tvxInvoiceNumber.setText("Invoice Number:  "+InvoiceNumber);
                    tvxOrderStatus = (TextView)findViewById(R.id.txtOrderTelkom);
                    tvxOrderStatus.setText("Order Status:  "+OrderStatus);
                }
            }

        }


    }

}
