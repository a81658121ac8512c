/*
 * Collects a new client's personal, contact and address details on a form, checks each field, and
 * posts them as form data to a registration endpoint together with the device position, the chosen
 * client type and the logged-in username. onCreate wires the views, a text watcher per field and
 * the type spinner. The register click re-reads the location, runs the validators in a fixed order
 * that stops at the first failure, copies the field text, shows a progress dialog and calls
 * sendRicaData. The request callbacks onReadyStateChange and onError close that dialog; on a
 * success reply they save the client's cell number, first name and customer id to shared
 * preferences and open SelectUpload. The same validators serve as live feedback while typing and
 * as the final gate before sending.
 */
package com.valvinor.payflow.kms_tpc_network.Payments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.byteshaft.requests.FormData;
import com.byteshaft.requests.HttpRequest;
import com.valvinor.payflow.kms_tpc_network.GPStracker;
import com.valvinor.payflow.kms_tpc_network.R;
import com.valvinor.payflow.kms_tpc_network.SpinnerAdapter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own request listener, so the callbacks can reach the progress dialog and the
 * form views directly.
 */
public class RegisteraClient extends AppCompatActivity implements HttpRequest.OnErrorListener, HttpRequest.OnReadyStateChangeListener {
    EditText txtFirstName, txtLastName, txtemail, txtcellnumber, txtIDNumber, txtSreetname, txtSuburb, txtBusinessName, txtPostalCode, txtSreetNumber;
    AutoCompleteTextView txtPassportCountry;

    /**
     * Written by JSONTask's background work and read in its onPostExecute; onReadyStateChange
     * declares a local of the same name that shadows this field.
     */
    String Status = "";


    Spinner txtType;


    String username;
    Button btnRegister;

    /**
     * Set to 0.0 each when GPStracker returns no location, and refreshed on every register click
     * so the values posted are the ones read at submit time.
     */
    Double Lat, Longs;
    /**
     * Filled from the views only after every validator passes, then handed to sendRicaData as
     * arguments.
     */
    String firstname, email, lastname, cellnumber, idnumber, streetname, type, businessname, postalcode, streetnumber, country, suburb;
    /**
     * Created on each register click before the request is sent; every completion path in the
     * callbacks dismisses it.
     */
    ProgressDialog pd;

    String RegisterURL = "https://portal.example/app/register/registeragent.php";
    TextInputLayout input_layout_firstname, input_layout_lastname, input_layout_email, input_layout_cellnumber,
            input_layout_IDNumber, input_layout_business, input_layout_streetnumber, input_layout_street, input_layout_country, input_layout_postalcode, input_layout_suburd;
    /**
     * Index order must match the spinner, since this same array feeds SpinnerAdapter and
     * onItemSelected looks up types[position]; entries are sent verbatim, so the trailing space in
     * the second one reaches the server.
     */
    String[] types = {"Agent", "Foot soldier ", "Wholesaler", "Store"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registera_client);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Null when no username was saved under this key; the value is forwarded unchanged as the
        // "username" form field.
        SharedPreferences preferences = getSharedPreferences("BLUAGENT", Context.MODE_PRIVATE);
        username = preferences.getString("UserName", null);


        this.txtFirstName = (EditText) findViewById(R.id.txtFirstName);
        this.txtLastName = (EditText) findViewById(R.id.txtLastName);
        this.txtemail = (EditText) findViewById(R.id.txtemail);
        this.txtcellnumber = (EditText) findViewById(R.id.txtcellnumber);
        this.txtIDNumber = (EditText) findViewById(R.id.txtIDNumber);
        this.txtSreetname = (EditText) findViewById(R.id.txtSreetname);
        this.txtSuburb = (EditText) findViewById(R.id.txtSuburb);
        this.txtBusinessName = (EditText) findViewById(R.id.txtBusinessName);
        this.txtPostalCode = (EditText) findViewById(R.id.txtPostalCode);
        this.txtSreetNumber = (EditText) findViewById(R.id.txtSreetNumber);
        this.txtPassportCountry = (AutoCompleteTextView) findViewById(R.id.txtPassportCountry);


        input_layout_firstname = (TextInputLayout) findViewById(R.id.input_layout_firstname);
        input_layout_lastname = (TextInputLayout) findViewById(R.id.input_layout_lastname);
        input_layout_business = (TextInputLayout) findViewById(R.id.input_layout_business);
        input_layout_country = (TextInputLayout) findViewById(R.id.input_layout_country);
        input_layout_IDNumber = (TextInputLayout) findViewById(R.id.input_layout_IDNumber);
        input_layout_cellnumber = (TextInputLayout) findViewById(R.id.input_layout_cellnumber);
        input_layout_email = (TextInputLayout) findViewById(R.id.input_layout_email);
        input_layout_streetnumber = (TextInputLayout) findViewById(R.id.input_layout_streetnumber);
        input_layout_street = (TextInputLayout) findViewById(R.id.input_layout_street);
        input_layout_suburd = (TextInputLayout) findViewById(R.id.input_layout_suburd);
        input_layout_postalcode = (TextInputLayout) findViewById(R.id.input_layout_postalcode);


        // Each watcher re-runs the validator for its own field after every edit, so an error
        // appears or clears as the user types.
        this.txtFirstName.addTextChangedListener(new MyTextWatcher(this.txtFirstName));
        this.txtLastName.addTextChangedListener(new MyTextWatcher(this.txtLastName));
        this.txtemail.addTextChangedListener(new MyTextWatcher(this.txtemail));
        this.txtcellnumber.addTextChangedListener(new MyTextWatcher(this.txtcellnumber));
        this.txtIDNumber.addTextChangedListener(new MyTextWatcher(this.txtIDNumber));
        this.txtBusinessName.addTextChangedListener(new MyTextWatcher(this.txtBusinessName));
        this.txtSreetname.addTextChangedListener(new MyTextWatcher(this.txtSreetname));
        this.txtSuburb.addTextChangedListener(new MyTextWatcher(this.txtSuburb));
        this.txtPostalCode.addTextChangedListener(new MyTextWatcher(this.txtPostalCode));
        this.txtSreetNumber.addTextChangedListener(new MyTextWatcher(this.txtSreetNumber));
        this.txtPassportCountry.addTextChangedListener(new MyTextWatcher(this.txtPassportCountry));

        txtType = (Spinner) findViewById(R.id.txtType);


        SpinnerAdapter typeAdapter = new SpinnerAdapter(RegisteraClient.this, types);


        txtType.setAdapter(typeAdapter);
        // type is only assigned here, when the spinner reports a selection; position indexes
        // straight into types.
        txtType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                type = types[position];
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        // Initial position read at startup; the click handler reads it again, so this value
        // matters only until the first submit.
        GPStracker gps = new GPStracker(getApplicationContext());
        Location location = gps.getLocation();
        if (location == null) {
            Lat = 0.0;
            Longs = 0.0;

        } else {

            Lat = location.getLatitude();
            Longs = location.getLongitude();
        }
        // Suggestions come from a resource array, but validateCountry only checks for non-empty
        // text, so a country typed freely that is not in the list is still accepted.
        String[] countries = getResources().getStringArray(R.array.country);
        ArrayAdapter<String> countryAdapter = new ArrayAdapter<String>(this, R.layout.simple_item_list, countries);
        this.txtPassportCountry.setAdapter(countryAdapter);

        btnRegister = (Button) findViewById(R.id.btnRegisters);

        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A fresh GPStracker is made per click; with no fix the request carries lat and
                // long of 0.0.
                GPStracker gps = new GPStracker(getApplicationContext());
                Location location = gps.getLocation();
                if (location == null) {
                    Lat = 0.0;
                    Longs = 0.0;
                } else {

                    Lat = location.getLatitude();
                    Longs = location.getLongitude();
                }

                // The order of these checks decides which field gets the error and focus first;
                // each failing check returns, so later validators do not run on that click.
                if (!validateFirstname()) {
                    return;
                }
                if (!validateLastname()) {
                    return;
                }

                if (!validateCountry()) {
                    return;
                }

                if (!validateCellNumber()) {
                    return;
                }
                if (!validateIdnumber()) {

                    return;
                }

                if (!validateEmail()) {
                    return;
                }

                if (!validateStreetname()) {
                    return;
                }
                if (!validateStreetnumber()) {

                    return;
                }
                if (!validateSuburb()) {
                    return;
                }

                if (!validatePostalCode()) {
                    return;
                }

                if (!validateBusiness()) {
                    return;
                }

                // Raw text is taken untrimmed; validators trim only to test for emptiness, so
                // leading or trailing spaces are posted as typed.
                firstname = txtFirstName.getText().toString();
                lastname = txtLastName.getText().toString();
                businessname = txtBusinessName.getText().toString();
                cellnumber = txtcellnumber.getText().toString();
                idnumber = txtIDNumber.getText().toString();
                email = txtemail.getText().toString();
                streetnumber = txtSreetNumber.getText().toString();
                streetname = txtSreetname.getText().toString();
                suburb = txtSuburb.getText().toString();
                postalcode = txtPostalCode.getText().toString();
                country = txtPassportCountry.getText().toString();
                type = type.toString();
                // The dialog is shown before the request starts so it is already present when a
                // callback tries to dismiss it.
                pd = new ProgressDialog(RegisteraClient.this);
                pd.setTitle("Processing Transaction");
                pd.setMessage("Processing...Please wait");
                pd.show();

                // Returns right away; the outcome arrives later through onReadyStateChange or
                // onError.
                sendRicaData(firstname, lastname, businessname, cellnumber, idnumber, email, streetnumber, streetname, suburb, postalcode, country, type, username, Lat, Longs);


            }

        });

    }


    /**
     * Packs the fifteen values into a multipart FormData body and starts an asynchronous POST to
     * RegisterURL, with this activity receiving both state changes and errors.
     */
    private void sendRicaData(String firstname, String lastname, String businessname, String cellnumber, String idnumber,
                              String email, String streetnumber, String streetname, String suburb, String postal, String country,
                              String type, String username, Double lat, Double longs) {


        // These keys are the form field names on the wire, independent of the parameter names. For
        // example, parameter businessname goes out as "business" and idnumber as "IDnumber".
        FormData formData = new FormData();
        formData.append(1, "firstname", firstname);
        formData.append(1, "lastname", lastname);
        formData.append(1, "cellnumber", cellnumber);
        formData.append(1, "IDnumber", idnumber);
        formData.append(1, "streetnumber", streetnumber);
        formData.append(1, "suburb", suburb);
        formData.append(1, "email", email);
        formData.append(1, "streetname", streetname);
        formData.append(1, "postal", postal);
        formData.append(1, "country", country);
        formData.append(1, "business", businessname);
        formData.append(1, "username", username);
        formData.append(1, "type", type);
        // Coordinates are sent as Double.toString text, so a missing fix is posted as "0.0" for
        // both.
        formData.append(1, "lat", lat.toString());
        formData.append(1, "long", longs.toString());

        HttpRequest request = new HttpRequest(getApplicationContext());
        // Listeners are set before open and send so no state change or error from this request is
        // missed.
        request.setOnReadyStateChangeListener(this);
        request.setOnErrorListener(this);
        request.open("POST", RegisterURL);
        request.send(formData);


    }

    @Override
    public void onReadyStateChange(HttpRequest request, int readyState) {

        // Other ready states fall through the outer switch and do nothing, so the dialog stays up
        // until the finished state or an error.
        switch (readyState) {
            // 4: request finished
            case 4:
                // HTTP 200 carries the reply; any other status gets the generic failure message.
                switch (request.getStatus()) {
                    case HttpURLConnection.HTTP_OK:


                        // The raw reply is logged before parsing, which helps when the JSON below
                        // fails to parse.
                        Log.i("TAG", request.getResponseText());
                        try {

                            JSONObject jsonResponse = new JSONObject(request.getResponseText());
                            // getString throws JSONException when a key is absent, so a reply
                            // missing any of Status, Description or customer goes to the catch
                            // block and is reported as a failure.
                            String Status = jsonResponse.getString("Status");
                            String Description = jsonResponse.getString("Description");
                            String customer = jsonResponse.getString("customer");

                            // Only the exact, case-sensitive value "ERROR" counts as failure; any
                            // other Status is treated as success.
                            if (Status.equals("ERROR")) {
                                pd.dismiss();
                                Toast.makeText(RegisteraClient.this, "Error with your registration " + Description, Toast.LENGTH_LONG).show();
                            } else {
                                pd.dismiss();
                                Toast.makeText(RegisteraClient.this, "Registration Successfull please move to next page", Toast.LENGTH_LONG).show();
                                // Same preferences file that supplied username in onCreate, so the
                                // next screens can read these client values.
                                SharedPreferences sharedPreferences = getSharedPreferences("BLUAGENT", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                // Values are read again from the views rather than from the copied
                                // fields; both hold the same text once validation has passed.
                                editor.putString("clientusername", this.txtcellnumber.getText().toString());
                                editor.putString("clientName", txtFirstName.getText().toString());
                                editor.putString("Customer_ID", customer);
                                // commit writes synchronously before the next activity starts, so
                                // SelectUpload sees the stored values.
                                editor.commit();
                                startActivity(new Intent(RegisteraClient.this, SelectUpload.class));
                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                            pd.dismiss();
                            Toast.makeText(RegisteraClient.this, "Error with your registration, please try again later", Toast.LENGTH_LONG).show();

                        }


                        // Ends handling of the finished request; this and the default branch are
                        // the only two exits for readyState 4.
                        return;
                    default:
                        pd.dismiss();
                        Toast.makeText(RegisteraClient.this, "Error with your registration, please try again later", Toast.LENGTH_LONG).show();
                        return;
                }
        }

    }

    @Override
    public void onError(HttpRequest request, int readyState, short error, Exception exception) {
        pd.dismiss();
        Toast.makeText(RegisteraClient.this, "Error with your registration, please try again later", Toast.LENGTH_LONG).show();
    }

    /**
     * Performs a GET on the URL in params[0], reads the whole body, parses Status into the
     * activity field and returns Description to onPostExecute; on a caught URL, IO or JSON
     * exception it returns null and leaves Status as it was.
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
                // readLine drops line terminators, so the buffer holds the body with its lines
                // joined; JSON parsing is not affected by the missing newlines.
                while ((line = reader.readLine()) != null) {
                    buffer.append(line);


                }

                String finalJson = buffer.toString();
                JSONObject parentObjects = new JSONObject(finalJson);
                Status = parentObjects.getString("Status");
                String Description = parentObjects.getString("Description");

                return Description;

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
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Reads the shared Status field set in doInBackground; on success it stores the
            // client's cell number and first name, but no Customer_ID, and opens FicaID rather
            // than SelectUpload.
            if (Status.equals("ERROR")) {
                Toast.makeText(RegisteraClient.this, "Error with Registration" + s.toString(), Toast.LENGTH_LONG).show();
            } else {
                SharedPreferences sharedPreferences = getSharedPreferences("BLUAGENT", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("clientusername", txtcellnumber.getText().toString());
                editor.putString("clientName", txtFirstName.getText().toString());
                editor.commit();

                startActivity(new Intent(RegisteraClient.this, FicaID.class));
            }

        }
    }

    /**
     * Remembers the view it was attached to so one class can serve every field by switching on
     * that view's id; only afterTextChanged does any work.
     */
    private class MyTextWatcher implements TextWatcher {

        private View view;

        private MyTextWatcher(View view) {
            this.view = view;
        }

        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        public void afterTextChanged(Editable editable) {

            // Ids not listed here are ignored; each case calls only the validator for that single
            // field.
            switch (view.getId()) {
                case R.id.txtFirstName:
                    validateFirstname();
                    break;

                case R.id.txtLastName:
                    validateLastname();
                    break;

                case R.id.txtemail:
                    validateEmail();
                    break;

                case R.id.txtcellnumber:
                    validateCellNumber();
                    break;

                case R.id.txtIDNumber:
                    validateIdnumber();
                    break;

                case R.id.txtSreetname:
                    validateStreetname();
                    break;

                case R.id.txtSuburb:
                    validateSuburb();
                    break;

                case R.id.txtBusinessName:
                    validateBusiness();
                    break;

                case R.id.txtPostalCode:
                    validatePostalCode();
                    break;

                case R.id.txtSreetNumber:
                    validateStreetnumber();
                    break;

                case R.id.txtPassportCountry:
                    validateCountry();
            }
        }
    }

    /**
     * Each validator follows the same rule: text that is empty after trimming gets an error
     * message, receives focus and yields false; otherwise setErrorEnabled(false) clears the
     * message and also removes the space the error took, yielding true.
     */
    private boolean validateFirstname() {
        if (txtFirstName.getText().toString().trim().isEmpty()) {
            input_layout_firstname.setError("Please enter a First Name");
            requestFocus(txtFirstName);
            return false;
        } else {
            input_layout_firstname.setErrorEnabled(false);
        }


        return true;
    }

    private boolean validateLastname() {
        if (txtLastName.getText().toString().trim().isEmpty()) {
            input_layout_lastname.setError("Please enter a Last Name");
            requestFocus(txtLastName);
            return false;
        } else {
            input_layout_lastname.setErrorEnabled(false);
        }

        return true;
    }

    private boolean validateEmail() {
        if (txtemail.getText().toString().trim().isEmpty()) {
            input_layout_email.setError("Please enter your Email Address");
            requestFocus(txtemail);
            return false;
        } else {
            input_layout_email.setErrorEnabled(false);
        }


        return true;
    }

    /**
     * A valid number is exactly ten characters long with "0" first; for example "0123456789"
     * passes, "123456789" fails on length and "1234567890" fails on its first character. Only
     * length and first character are checked, and on untrimmed text, so " 012345678" has length
     * ten but fails because it starts with a space.
     */
    private boolean validateCellNumber() {
        if (txtcellnumber.getText().toString().trim().isEmpty()) {
            input_layout_cellnumber.setError("Please enter a Cell Number");
            requestFocus(txtcellnumber);
            return false;
        } else if (txtcellnumber.getText().toString().length() >= 10 && txtcellnumber.getText().toString().length() <= 10 && txtcellnumber.getText().toString().substring(0, 1).equals("0")) {
            input_layout_cellnumber.setErrorEnabled(false);
        } else {
            input_layout_cellnumber.setError("Please enter a Valid Cell Number");
            requestFocus(txtcellnumber);
            return false;
        }


        return true;
    }

    /**
     * Accepts any non-blank text, since the field takes either an ID or a passport number.
     */
    private boolean validateIdnumber() {
        if (txtIDNumber.getText().toString().trim().isEmpty()) {
            input_layout_IDNumber.setError("Please enter a ID/Passport Number");
            requestFocus(txtIDNumber);
            return false;
        } else {
            input_layout_IDNumber.setErrorEnabled(false);
        }


        return true;
    }

    private boolean validateStreetnumber() {
        if (txtSreetNumber.getText().toString().trim().isEmpty()) {
            input_layout_streetnumber.setError("Please enter street number");
            requestFocus(txtSreetNumber);
            return false;
        } else {
            input_layout_streetnumber.setErrorEnabled(false);
        }


        return true;
    }

    private boolean validateStreetname() {
        if (txtSreetname.getText().toString().trim().isEmpty()) {
            input_layout_street.setError("Please enter street name");
            requestFocus(txtSreetname);
            return false;
        } else {
            input_layout_street.setErrorEnabled(false);
        }


        return true;
    }

    private boolean validateBusiness() {
        if (txtBusinessName.getText().toString().trim().isEmpty()) {
            input_layout_business.setError("Please enter business name");
            requestFocus(txtBusinessName);
            return false;
        } else {
            input_layout_business.setErrorEnabled(false);
        }


        return true;
    }

    private boolean validateSuburb() {
        if (txtSuburb.getText().toString().trim().isEmpty()) {
            input_layout_suburd.setError("Please enter surbub ");
            requestFocus(txtSuburb);
            return false;
        } else {
            input_layout_suburd.setErrorEnabled(false);
        }


        return true;
    }

    /**
     * Checks only that some text is present, not that it matches an entry from the country
     * suggestions.
     */
    private boolean validateCountry() {
        if (txtPassportCountry.getText().toString().trim().isEmpty()) {
            input_layout_country.setError("Please enter Passport Country");
            requestFocus(txtPassportCountry);
            return false;
        } else {
            input_layout_country.setErrorEnabled(false);
        }


        return true;
    }

    private boolean validatePostalCode() {
        if (txtPostalCode.getText().toString().trim().isEmpty()) {
            input_layout_postalcode.setError("Please enter postal code");
            requestFocus(txtPostalCode);
            return false;
        } else {
            input_layout_postalcode.setErrorEnabled(false);
        }


        return true;
    }


    /**
     * Moves focus to the failing field, and only when the view takes focus switches the window's
     * soft-input mode to always visible so the keyboard shows for correction; since validators
     * also run from the watchers, this can happen while the user is typing.
     */
    private void requestFocus(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }


}
