/*
 * Buys a data or airtime bundle for a ten-digit cell number. The launching screen passes
 * "bundles", "product_id" and "network" as extras. When "bundles" is not "data", its value is
 * shown as the amount and the bundle list is hidden. Otherwise the user taps a network image, and
 * DownloaderBundles fills the list for that network. On creation JSONTaskBalance fetches and shows
 * the account balance. The purchase button checks the input, shows a progress dialog and runs
 * JSONTask, and a successful purchase fetches the balance again. Both tasks share the Status and
 * Balance fields with the UI code, and the screen ends the session after inactivity like the
 * statement screen.
 */
package com.valvinor.payflow.kms_tpc_network.Airtime;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.valvinor.payflow.kms_tpc_network.General.Login;
import com.valvinor.payflow.kms_tpc_network.R;
import com.valvinor.payflow.kms_tpc_network.logout.LogOutTimerUtil;
import com.valvinor.payflow.kms_tpc_network.mMySQL.DownloaderBundles;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class BuyBundle extends AppCompatActivity implements LogOutTimerUtil.LogOutListener {

    private static final String TAG ="logout";

     ListView lv;
     TextView txtamount;
     EditText txtBuyCellNumber;

     Button btnPurchase;
     Spinner sp;

     /**
      * productcode also serves as the amount sent with a purchase, and an empty productcode blocks
      * the purchase.
      */
     String cellnumber,productcode,amount,Description;

    /**
     * Both tasks write Status in the background and read it in onPostExecute. It starts as "" so
     * the equals and startsWith checks never see null before a response has arrived.
     */
    String Status = "" , bundles = "",buyNetwork="";
    String Balance;
    ProgressDialog pd;

    String [] networks = {"Please Select a Network", "MTN", "Vodacom", "CellC", "Telkom"};
    ImageView btnVodacom , btnMTN , btnCellC, btnTelkom;
    String Network;
    String username;
    String user,password;

    int[] images=new int[]{R.drawable.empty,R.drawable.mtn,R.drawable.vodacoms,R.drawable.cellcs,R.drawable.telkom};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_bundle);

        Toolbar myToolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        lv = (ListView)findViewById(R.id.lvbundles);
        Bundle extras;
        extras = getIntent().getExtras();
        // bundles decides, at the end of onCreate, whether the amount text or the bundle list is
        // shown. buyNetwork is the network segment sent with the purchase.
        bundles = extras.getString("bundles");
        productcode = extras.getString("product_id");
        buyNetwork = extras.getString("network");

        SharedPreferences login = getSharedPreferences("BLUAGENT", MODE_PRIVATE);
        username = login.getString("UserName", null);
        // The password comes from a string resource, not from the stored login.
        password = getString(R.string.account_password);

        String mainurl = "https://portal.payments.example/app/account//tester/lastname/"+username+"/agent.example/"+password+"/test/";
        // The balance request starts before the views are looked up. Its onPostExecute runs later
        // on the UI thread, after onCreate has finished, so findViewById works there.
        new JSONTaskBalance().execute(mainurl);

        btnVodacom = (ImageView)findViewById(R.id.btnVodacom);
        btnMTN = (ImageView)findViewById(R.id.btnMTN);
        btnCellC = (ImageView)findViewById(R.id.btnCellC);
        btnTelkom= (ImageView)findViewById(R.id.btnTelkom);
        txtBuyCellNumber = (EditText)findViewById(R.id.txtCellNumber);

        // Each network image hides the other three images and the amount text, switches to list
        // mode and clears productcode. Until something sets productcode again, the purchase button
        // answers with "Please Select product".
        btnVodacom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnMTN.setVisibility(View.GONE);
                btnCellC.setVisibility(View.GONE);
                btnTelkom.setVisibility(View.GONE);
                // txtamount is only assigned further down in onCreate. Clicks cannot arrive before
                // onCreate returns, so it is already set when this runs.
                txtamount.setVisibility(View.GONE);
                Network = "Vodacom";
                bundles = "data";
                productcode = "";
                lv.setVisibility(View.VISIBLE);

                // Each tap starts a new download for the chosen network, so tapping again reloads
                // the list.
                String mainurl = "https://portal.payments.example/app/getbundles//tester/lastname/"+Network+"/agent.example/username/test/";
                DownloaderBundles downloader = new DownloaderBundles(BuyBundle.this, mainurl, lv);
                downloader.execute();
            }
        });

        // Same as the Vodacom handler, for MTN.
        btnMTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnVodacom.setVisibility(View.GONE);
                btnCellC.setVisibility(View.GONE);
                btnTelkom.setVisibility(View.GONE);
                txtamount.setVisibility(View.GONE);
                Network = "MTN";
                bundles = "data";
                productcode = "";
                lv.setVisibility(View.VISIBLE);

                String mainurl = "https://portal.payments.example/app/getbundles//tester/lastname/"+Network+"/agent.example/username/test/";
                DownloaderBundles downloader = new DownloaderBundles(BuyBundle.this, mainurl, lv);
                downloader.execute();
            }
        });

        // Same as the Vodacom handler, for CellC.
        btnCellC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnVodacom.setVisibility(View.GONE);
                btnMTN.setVisibility(View.GONE);
                btnTelkom.setVisibility(View.GONE);
                txtamount.setVisibility(View.GONE);
                Network = "CellC";
                bundles = "data";
                productcode = "";
                lv.setVisibility(View.VISIBLE);

                String mainurl = "https://portal.payments.example/app/getbundles//tester/lastname/"+Network+"/agent.example/username/test/";
                DownloaderBundles downloader = new DownloaderBundles(BuyBundle.this, mainurl, lv);
                downloader.execute();
            }
        });

        // Same as the Vodacom handler, for Telkom.
        btnTelkom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnVodacom.setVisibility(View.GONE);
                btnMTN.setVisibility(View.GONE);
                btnCellC.setVisibility(View.GONE);
                txtamount.setVisibility(View.GONE);
                Network = "Telkom";
                bundles = "data";
                productcode = "";
                lv.setVisibility(View.VISIBLE);

                String mainurl = "https://portal.payments.example/app/getbundles//tester/lastname/"+Network+"/agent.example/username/test/";
                DownloaderBundles downloader = new DownloaderBundles(BuyBundle.this, mainurl, lv);
                downloader.execute();
            }
        });

        txtamount = (TextView)findViewById(R.id.txtamount);
        txtamount.setVisibility(View.GONE);
        // For example, the extra "R29" shows "R29" and hides the list, while "data" keeps the
        // amount text hidden and the list visible.
        if (!bundles.equals("data")){
            txtamount.setText(bundles);
            txtamount.setVisibility(View.VISIBLE);
            lv.setVisibility(View.GONE);
        }

        btnPurchase = (Button)findViewById(R.id.btnbundlePurchase);
        btnPurchase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                cellnumber = txtBuyCellNumber.getText().toString();
                // An empty amount text counts as no voucher chosen. This check runs before the
                // number is validated.
                if (txtamount.getText().toString().equals("")){
                    Toast.makeText(BuyBundle.this,"Please Select Voucher",Toast.LENGTH_LONG).show();
                }
                else if (cellnumber.length()>=10 && cellnumber.length()<=10 && cellnumber.substring(0,1).equals("0")) {

                    if (productcode.equals("")){
                        Toast.makeText(BuyBundle.this,"Please Select product",Toast.LENGTH_LONG).show();
                    }
                    else {
                        pd = new ProgressDialog(BuyBundle.this);
                        pd.setTitle("Processing Transaction");
                        pd.setMessage("Processing...Please wait");
                        pd.show();

                        Description = "app";
                        // The product code is sent in the amount position of the URL.
                        amount =  productcode;
                        // The network segment is buyNetwork from the intent extras, not the
                        // Network set by the image clicks, and the user name appears in two
                        // segments.
                        String url = "https://portal.payments.example/app/bundle//"+username+"/"+Description+"/"+cellnumber+"/"+amount+"/"+buyNetwork+"/"+username+"/BLUAGENT/";
                        new JSONTask().execute(url);
                    }
                }
                else {
                    Toast.makeText(BuyBundle.this,"Please enter a correct cell number",Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        LogOutTimerUtil.startLogoutTimer(this, this);
        Log.e(TAG, "OnStart () &&& Starting timer");
    }

    public void onUserInteraction(){
        super.onUserInteraction();
        LogOutTimerUtil.startLogoutTimer(this, this);
        Log.e(TAG, "User interacting with screen");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.e(TAG,"onPause()");
        // onPause stores "pause" as "false" in the shared preferences, and doLogout removes that
        // key again.
        SharedPreferences prefs = getSharedPreferences("BLUAGENT",
                MODE_PRIVATE);
        SharedPreferences.Editor editor;
        editor = prefs.edit();
        editor.putString("pause","false");
        editor.commit();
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
        editor.putString("Login","No");
        editor.remove("UserName");
        editor.remove("Name");
        editor.remove("customer_type");
        editor.putString("rica","No");
        editor.remove("Customer_SubType");
        editor.remove("pause");
        editor.commit();
        startActivity(new Intent(this, Login.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        finish();
    }

    // Fetches the account balance and shows it.
    public class JSONTaskBalance extends AsyncTask<String, String, String> {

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
                while ((line = reader.readLine()) != null) {
                    buffer.append(line);
                }

                String finalJson = buffer.toString();


                JSONObject parentobject = new JSONObject(finalJson);
                Status = parentobject.getString("Status");
                Balance = parentobject.getString("Balance");

                return Balance;

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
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

            // On "ERROR" this block runs and then the else below also runs, because "ERROR" is not
            // "SUCCESS". The label therefore ends as "Balance: R0.00".
            if (Status.equals("ERROR")) {
                // The cached balance is kept in the separate "EZAGA" preferences, not in
                // "BLUAGENT".
                SharedPreferences prefs = getSharedPreferences("EZAGA", MODE_PRIVATE);
                SharedPreferences.Editor editor;
                editor = prefs.edit();
                editor.putString("Balance", "0.00");
                editor.commit();
                Balance = "0.00";
                TextView textView = (TextView) findViewById(R.id.txtBundleBalance);
                textView.setText("R 0.00");
            }

            // Success needs a non-null result and a Status of exactly "SUCCESS". For example, if
            // the request fails while Status is still "", result is null, the else branch runs and
            // the label shows "Balance: R0.00".
            if (result != null && Status.equals("SUCCESS")) {
                TextView textView = (TextView) findViewById(R.id.txtBundleBalance);
                textView.setText("Balance: R" + Balance);

                SharedPreferences prefs = getSharedPreferences("EZAGA",
                        MODE_PRIVATE);
                SharedPreferences.Editor editor;
                editor = prefs.edit();
                // The user name is stored next to the balance only on success.
                editor.putString("username", username);
                editor.putString("Balance", Balance);
                editor.commit();
            } else {
                SharedPreferences prefs = getSharedPreferences("EZAGA",
                        MODE_PRIVATE);
                SharedPreferences.Editor editor;
                editor = prefs.edit();
                editor.putString("Balance", "0.00");
                editor.commit();
                Balance = "0.00";

                TextView textView = (TextView) findViewById(R.id.txtBundleBalance);
                textView.setText("Balance: R" + Balance);
            }
        }
    }

    // Sends the bundle purchase and reports the result.
    public class JSONTask extends AsyncTask<String, String, String> {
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
                while ((line = reader.readLine()) != null) {
                    buffer.append(line);
                }

                String finalJson = buffer.toString();


                JSONObject parentobject = new JSONObject(finalJson);
                Status = parentobject.getString("Status");
                String msg = parentobject.getString("Description");

                return msg;

            } catch (MalformedURLException e) {
                e.printStackTrace();
                pd.dismiss();

            } catch (IOException e) {
                e.printStackTrace();
                pd.dismiss();

            } catch (JSONException e) {
                e.printStackTrace();
                pd.dismiss();

            } finally {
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

            // Any Status starting with "S" counts as success, for example "SUCCESS". The cell
            // number is then cleared, all four network images are shown again, and a new balance
            // request runs.
            if (result != null && Status.startsWith("S")) {
                pd.dismiss();
                txtBuyCellNumber.setText("");
                btnMTN.setVisibility(View.VISIBLE);
                btnCellC.setVisibility(View.VISIBLE);
                btnTelkom.setVisibility(View.VISIBLE);
                btnVodacom.setVisibility(View.VISIBLE);

                // The balance refresh uses the same account URL as onCreate, so the label updates
                // after the purchase.
                String mainurl = "https://portal.payments.example/app/account//tester/lastname/"+username+"/agent.example/"+password+"/test/";
                new JSONTaskBalance().execute(mainurl);
                Toast.makeText(BuyBundle.this,"Transaction Complete",Toast.LENGTH_LONG).show();
            } else {
                pd.dismiss();
                // A non-null result means the server answered, and its Description is shown. A
                // null result falls back to the generic error text.
                Toast.makeText(BuyBundle.this,result == null ? "Error with your transaction, please try again later" : result,Toast.LENGTH_LONG).show();
            }

        }
    }
}
