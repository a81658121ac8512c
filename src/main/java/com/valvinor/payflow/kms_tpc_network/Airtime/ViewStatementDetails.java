/*
 * Shows the details of one statement entry and lets the user share a text summary of it. onCreate
 * takes the reference from the "id" extra, builds a request URL from it and starts JSONTask.
 * JSONTask fetches a JSON object on a background thread, copies its values into the activity's
 * fields, and then fills the labels on the main thread. The share button reads those same fields,
 * so it depends on the fetch having finished first. A logout listener clears the saved login
 * preferences and returns to Login; JSONTaskSMS fetches only a status and shows a toast.
 */
package com.valvinor.payflow.kms_tpc_network.Airtime;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.valvinor.payflow.kms_tpc_network.General.Login;
import com.valvinor.payflow.kms_tpc_network.R;
import com.valvinor.payflow.kms_tpc_network.logout.LogOutTimerUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class ViewStatementDetails extends AppCompatActivity implements LogOutTimerUtil.LogOutListener {
    private static final String TAG = "logout";
OutputStream outputStream;
    InputStream inputStream;
    Thread  workerThread;
    byte[] readBuffer;
    int readBufferPosition;
    volatile boolean stopWorker;

    /**
     * Both tasks write this field and read it again in their onPostExecute. It starts empty, so
     * the equals checks there never meet null.
     */
    String Status ="";
    String ref = "";
String Network, Number,Session_ID;
    String urls;
    String user;
    String password;
    String PrintMessage,value = "";
TextView txtVoucher,txtSerial;
    /**
     * JSONTask fills these from the response on its worker thread. They are read on the main
     * thread only after onPostExecute or a button click.
     */
    String Transaction_ID,total,Date_import,Transaction_Ref,Transaction_Type,Voucher_ID,Type,Serial,Transaction;
EditText txcell;
    ImageButton btnshare,btnprint;
    String statementId;
    BluetoothAdapter bluetoothAdapter;
    BluetoothDevice bluetoothDevice;
    BluetoothSocket socket;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_statement_details);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        TextView textView= (TextView) findViewById(R.id.txtTrasnactionDetails);
        txtVoucher= (TextView) findViewById(R.id.txtVoucherNo);
        txtSerial= (TextView) findViewById(R.id.txtSerialNo);
        // The phone number field, the voucher and serial labels and the share button start hidden.
        // onPostExecute shows the labels and the share button only for an electricity entry.
        txcell=(EditText)findViewById(R.id.txcell);
        txcell.setVisibility(View.GONE);
txtVoucher.setVisibility(View.GONE);
txtSerial.setVisibility(View.GONE);

        btnshare=(ImageButton)findViewById(R.id.btnshare);
btnshare.setVisibility(View.GONE);




        Bundle bundle = getIntent().getExtras();
        // The caller must pass an "id" extra; without any extras the bundle is null and the next
        // call fails.
        statementId = bundle.getString("id");
        textView.setText(statementId);
        // The transaction reference is the first word of the passed id
     int space=statementId.indexOf(" ");

      // For an id such as "ABC123 Airtime R10", space is 6 and ref is "ABC123". If the id has no
      // space, indexOf gives -1 and substring throws.
      ref=statementId.substring(0,space);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        password=getString(R.string.statement_password);

        // Only ref changes from one entry to the next; the password comes from a string resource.
        urls = "https://portal.example/app/vstatement//tester/lastname/"+ref+"/10/"+password+"/tpc/bluagent/";

        // The fetch runs asynchronously, so the fields below are still unset when onCreate
        // returns.
        new JSONTask().execute(urls);
        btnshare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The branches are separate ifs, not else-ifs. A type that matches more than one
                // test opens more than one chooser.
                if(Transaction_Type.contains("Voucher")){
                    // Each network test overwrites Type, so the last matching name wins. If none
                    // matches, Type keeps its earlier value, which is null on first use.
                    if(Transaction_Ref.contains("MTN")){
                        Type = "Mtn Recharge: *141*VoucherPIN#";

                    }
                    if(Transaction_Ref.contains("Vodacom")){
                        Type = "Vodacom Recharge: *100*01*VoucherPin#";

                    }
                    if(Transaction_Ref.contains("Telkom")){
                        Type = "Telkom Recharge: *188*VoucherPin#";

                    }
                    if(Transaction_Ref.contains("CellC")){
                        Type = "CellC Recharge: *102*VoucherPin#";

                    }
                    PrintMessage = "This is a reprint Voucher";
                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                    sharingIntent.setType("text/plain");
                    String shareBody = "\nBLUAGENT Airtime"+"\n You  Purchased R " +total+ "\n " + Network+"\n Voucher "+Voucher_ID+"\n Serial Number "+Serial+"\n Transaction ID "+Transaction_ID+"\n"+Type+"\n"+PrintMessage+"\n\n\n\n\n";
                    sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "BLUAGENT");
                    sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                    startActivity(Intent.createChooser(sharingIntent, "BLUAGENT"));
                }

                if(Transaction_Type.contains("DSTV")){
                    PrintMessage = "This is a reprint for DSTV";
                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                    sharingIntent.setType("text/plain");
                    String shareBody = "\nBLUAGENT"+"\n You  Purchased R " +total+  "\n" +Transaction_Ref+"\n"+PrintMessage+"\n\n\n\n\n";
                    sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "BLUAGENT");
                    sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                    startActivity(Intent.createChooser(sharingIntent, "BLUAGENT"));
                }
                // Uses equals with a trailing space, unlike the contains tests above. The type
                // must match "Electricity " exactly, which is also the value onPostExecute checks
                // before showing this button.
                if(Transaction_Type.equals("Electricity ")){
                    PrintMessage = "This is a reprint for Electricity";
                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                    sharingIntent.setType("text/plain");
                    String shareBody = "\nBLUAGENT"+"\n You  Purchased R "+total+"\n \n Token "+Voucher_ID+"\n Transaction Ref "+Transaction_ID+"\n "+Transaction_Type+"\n"+PrintMessage+"\n\n";

                    sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "BLUAGENT");
                    sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                    startActivity(Intent.createChooser(sharingIntent, "BLUAGENT"));
                }
                // Needs an exact match, so a type that only contains this phrase falls to none of
                // the four branches and nothing is shared.
                if(Transaction_Type.equals("BLUAGENT Purchase Airtime")){

                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                    sharingIntent.setType("text/plain");
                    String shareBody = "\nBLUAGENT Airtime"+"\n You  Purchased R " +total+  "\n" +Transaction_Ref+"\nVoucher "+Voucher_ID+"\n"+"*134*7772*1*VoucherPin#\n\n\n\n";
                    sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "BLUAGENT");
                    sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                    startActivity(Intent.createChooser(sharingIntent, "BLUAGENT"));
                }









            }
        });

    }
    @Override
    protected void onStart() {
        super.onStart();

        // Starts the logout timer whenever the screen becomes visible, passing this activity as
        // both context and listener.
        LogOutTimerUtil.startLogoutTimer(this, this);
        Log.e(TAG, "OnStart () &&& Starting timer");

    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        // Called again on every touch or key event, so activity on the screen reaches the timer
        // each time.
        LogOutTimerUtil.startLogoutTimer(this, this);
        Log.e(TAG, "User interacting with screen");
    }

    @Override
    protected void onPause() {
        super.onPause();

        Log.e(TAG, "onPause()");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e(TAG, "onResume()");
    }

    @Override
    public void doLogout() {

        // Marks the user as logged out, and removes the stored user fields, in the same
        // preferences file the app reads elsewhere.
        SharedPreferences pref = getSharedPreferences("BLUAGENT", MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("Login", "No");
        editor.remove("UserName");
        editor.remove("Name");
        editor.remove("customer_type");
        editor.putString("rica","No");
        editor.remove("Customer_SubType");
        // commit writes synchronously, so the preferences are saved before Login starts.
        editor.commit();

        // NEW_TASK together with CLEAR_TASK drops the existing task, so Back cannot return to this
        // screen after logout.
        startActivity(new Intent(this, Login.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        finish();
    }


    /**
     * Fetches one statement entry. It returns the Status string, or null if the URL, connection or
     * JSON fails.
     */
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

                // readLine strips line breaks, so the lines are joined directly; the JSON parses
                // the same either way.
                while ((line = reader.readLine()) != null) {
                    buffer.append(line);
                }

                String finalJson = buffer.toString();

                JSONObject parentObject = new JSONObject(finalJson);

                // getString throws if a key is missing. Fields set before the missing key keep
                // their new values, and later ones keep their old values, and the method returns
                // null.
                Status = parentObject.getString("Status");
                Transaction_ID  = parentObject.getString("Transaction_ID");
                total  = parentObject.getString("total");
                Date_import  = parentObject.getString("Date_import");
                Transaction_Ref  = parentObject.getString("Transaction_Ref");
                Transaction_Type  = parentObject.getString("Transaction_Type");
                Voucher_ID  = parentObject.getString("Voucher_ID");
                Network = parentObject.getString("Network");
                Number = parentObject.getString("Number");
                Session_ID = parentObject.getString("Session_ID");
                return Status;

            } catch (MalformedURLException e) {
                e.printStackTrace();

            } catch (IOException e) {
                e.printStackTrace();
            }catch (JSONException e) {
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

            // Updates the labels only for a completed fetch whose Status is "SUCCESS"; any other
            // outcome leaves the screen as onCreate set it.
            if (result != null && Status.equals("SUCCESS")) {

                ((TextView) ViewStatementDetails.this.findViewById(R.id.txtTrasnactionDetails)).setText(Transaction_Ref);
                ((TextView) ViewStatementDetails.this.findViewById(R.id.txtTRXDate)).setText("Date: "+Date_import);
                ((TextView) ViewStatementDetails.this.findViewById(R.id.txtAmount)).setText("Amount: "+ total);
                ((TextView) ViewStatementDetails.this.findViewById(R.id.txtTRXID)).setText("Reference: "+ Transaction_Ref);



                // Only an electricity entry shows the extra labels and the share button.
                // Session_ID goes in the first label and Voucher_ID in the second.
                if (Transaction_Type.equals("Electricity ")) {
                    btnshare.setVisibility(View.VISIBLE);
                    txtVoucher.setVisibility(View.VISIBLE);
                    txtSerial.setVisibility(View.VISIBLE);
                    txcell.setVisibility(View.GONE);
                    txtVoucher.setText("Electricity: " +Session_ID);
                    txtSerial.setText("Vocher: " +Voucher_ID);
                }

            }

        }
    }

    /**
     * Same fetch as JSONTask, but it reads only Status from the response.
     */
    public class JSONTaskSMS extends AsyncTask<String, String, String> {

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

                JSONObject parentObject = new JSONObject(finalJson);

                // Only the shared Status field changes here; the statement fields that JSONTask
                // filled stay as they are.
                Status = parentObject.getString("Status");

                return Status;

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

            // Tests the shared field, not result. After a failed fetch, Status keeps whatever it
            // held before: empty at first, so no toast shows, or an earlier task's value.
            if (Status.equals("ERROR")) {
                Toast.makeText(ViewStatementDetails.this, "Details has been shared" , Toast.LENGTH_LONG).show();

            }
            // Both recognised statuses show a toast that says the details were shared. Only the
            // wording differs.
            if (Status.equals("SUCCESS")) {
                Toast.makeText(ViewStatementDetails.this, "Details has been shared with the customer", Toast.LENGTH_LONG).show();

            }

        }
    }




}
