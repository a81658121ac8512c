/*
 * Collects a customer's name, cell number, ID or passport number, country and email, validates
 * them, and then either registers a new customer or updates an existing one, depending on the
 * stored wms flag. When wms is "0", onCreate runs a JSONTasks GET that looks up the customer for
 * the stored UserName and, on SUCCESS, prefills the form. In that mode the button sends the edited
 * fields as path segments to an update URL through another JSONTasks. For any other wms value, the
 * button posts the fields as form data through HttpRequest, and this activity's own callbacks read
 * the JSON Status and Description from the reply. Both paths share the Status, Description and
 * field strings held on the activity, and the dialog pd is shown before each submit request.
 */
package com.valvinor.payflow.kms_tpc_network.Agent;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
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
import android.widget.TextView;
import android.widget.Toast;

import com.byteshaft.requests.FormData;
import com.byteshaft.requests.HttpRequest;
import com.valvinor.payflow.kms_tpc_network.General.Login;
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
 * Implements both HttpRequest listener interfaces so that sendRicaData can register the activity
 * itself for the POST callbacks.
 */
public class Register extends AppCompatActivity implements HttpRequest.OnErrorListener,
        HttpRequest.OnReadyStateChangeListener {

    EditText txtFirstName, txtLastName, txtemail, txtcellnumber, txtIDNumber;
    AutoCompleteTextView txtPassportCountry;

    TextInputLayout inputLayoutFirstName, inputLayoutLastName, inputLayoutCellnumber, inputLayoutIDNumber, inputLayoutEmail, inputLayoutCountry;

    Spinner spregion, spids;

    Button btnRegister;

    /**
     * Both are read from the BLUAGENT preferences in onCreate. wms "0" selects update mode; any
     * other value, including the default "1" used when the key is missing, selects registration
     * mode.
     */
    String username, wms;


    /**
     * Filled from the form on submit. In update mode JSONTasks also overwrites them from each
     * response, and onPostExecute copies them back into the form.
     */
    String firstname, lastname, cellnumber, IDnumber, email, country, custs, Description;

    ProgressDialog pd;

    /**
     * Holds the Status of whichever response was parsed last. It starts empty, so a lookup that
     * fails before Status is read sends onPostExecute to its final else branch.
     */
    String Status = "";

    /**
     * Target of the form-data POST, used only when wms is not "0".
     */
    String RegisterURL = "https://portal.example/app/register/register.php";

    private LocationManager locationManager;
    private LocationListener listener;
    /**
     * The spinner position passed to onItemSelected indexes this array directly, so its order must
     * match the adapter built from it.
     */
    String[] IDs = {"ID", "Passport"};
    Double Lat;
    Double Longs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        txtFirstName = (EditText) findViewById(R.id.txtFirstName);
        txtLastName = (EditText) findViewById(R.id.txtlastname);
        txtemail = (EditText) findViewById(R.id.txtemail);
        txtcellnumber = (EditText) findViewById(R.id.txtcellnumber);
        txtIDNumber = (EditText) findViewById(R.id.txtIDNumber);

        txtPassportCountry = (AutoCompleteTextView) findViewById(R.id.txtPassportCountry);

        String[] country = getResources().getStringArray(R.array.country);

        // The resource list only supplies suggestions; validateCountry checks for non-empty text,
        // so any typed country is accepted.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.simple_item_list, country);

        txtPassportCountry.setAdapter(adapter);

        inputLayoutFirstName = (TextInputLayout) findViewById(R.id.input_layout_firstname);
        inputLayoutLastName = (TextInputLayout) findViewById(R.id.input_layout_laststname);
        inputLayoutEmail = (TextInputLayout) findViewById(R.id.input_layout_email);
        inputLayoutCellnumber = (TextInputLayout) findViewById(R.id.input_layout_cellnumber);
        inputLayoutIDNumber = (TextInputLayout) findViewById(R.id.input_layout_id);
        inputLayoutCountry = (TextInputLayout) findViewById(R.id.input_layout_country);



        // Each watcher re-runs the matching validator after every edit, so an error appears or
        // clears while the user types, not only on submit.
        txtFirstName.addTextChangedListener(new MyTextWatcher(txtFirstName));
        txtLastName.addTextChangedListener(new MyTextWatcher(txtLastName));
        txtemail.addTextChangedListener(new MyTextWatcher(txtemail));
        txtcellnumber.addTextChangedListener(new MyTextWatcher(txtcellnumber));
        txtIDNumber.addTextChangedListener(new MyTextWatcher(txtIDNumber));
        txtPassportCountry.addTextChangedListener(new MyTextWatcher(txtPassportCountry));

        // Hidden by default. The spinner listener below shows it only for passports and fills it
        // in for IDs.
        txtPassportCountry.setVisibility(View.GONE);

        spids = (Spinner) findViewById(R.id.spnationality);
        SpinnerAdapter idAdapter = new SpinnerAdapter(this, IDs);
        spids.setAdapter(idAdapter);
        spids.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Choosing ID hides the country box and sets it to "South Africa", so
                // validateCountry passes with no input. Choosing Passport clears and shows the
                // box; because setText fires the country watcher, the empty text shows the "Please
                // enter Passport Country" error at once.
                idType = IDs[i];
                if (idType.equals("ID")) {
                    txtPassportCountry.setVisibility(View.GONE);
                    txtPassportCountry.setText("South Africa");
                } else if (idType.equals("Passport")) {
                    txtPassportCountry.setText("");
                    txtPassportCountry.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        SharedPreferences pref = getSharedPreferences("BLUAGENT", MODE_PRIVATE);
        // username also defaults to "1", and that value goes into the lookup and update URLs
        // unchanged.
        username = pref.getString("UserName", "1");
        wms = pref.getString("wms", "1");

        if (wms.equals("0")) {
            // This lookup runs without pd being created, which is why the catch blocks in
            // JSONTasks check pd for null.
            String customerURL = "https://portal.example/app/getcustomer/" + username + "/Description/" + username + "/amount/username/BLUAGENT/";

            JSONTasks requestTask = new JSONTasks();
            requestTask.execute(customerURL);
        }


        btnRegister = (Button) findViewById(R.id.btnRegisters);

        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Validators run in this order and return at the first failure, so only that field
                // gets focus and the fields after it are not checked until it is fixed.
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

                // Update mode: the edited values are sent as URL path segments through JSONTasks
                // instead of the form POST.
                if (wms.equals("0")) {
                    firstname = txtFirstName.getText().toString();
                    lastname = txtLastName.getText().toString();
                    cellnumber = txtcellnumber.getText().toString();
                    IDnumber = txtIDNumber.getText().toString();
                    email = txtemail.getText().toString();
                    Register.this.country = txtPassportCountry.getText().toString();

                    pd = new ProgressDialog(Register.this);
                    pd.setTitle("Processing Request");
                    pd.setMessage("Processing...Please wait");
                    pd.show();

                    // The country's spaces become "_" before going into the URL path, e.g. "South
                    // Africa" becomes "South_Africa". Each field is then encoded as one path segment.
                    Register.this.country = Register.this.country.replace(" ", "_");
                    // Uri.encode escapes "/" and other reserved characters, so a value such as
                    // "a/b" stays one segment ("a%2Fb"). The segment order (firstname, lastname,
                    // cell, ID, country, email, username) is therefore kept.
                    String updateURL = "https://portal.example/app/updatecustomer/" + Uri.encode(firstname) + "/" + Uri.encode(lastname) + "/" + Uri.encode(cellnumber) + "/" + Uri.encode(IDnumber) + "/" + Uri.encode(Register.this.country) + "/" + Uri.encode(email) + "/" + Uri.encode(username) + "/";

                    JSONTasks requestTask = new JSONTasks();
                    requestTask.execute(updateURL);

                } else {

                    firstname = txtFirstName.getText().toString();
                    lastname = txtLastName.getText().toString();
                    cellnumber = txtcellnumber.getText().toString();
                    IDnumber = txtIDNumber.getText().toString();
                    email = txtemail.getText().toString();
                    Register.this.country = txtPassportCountry.getText().toString();

                    pd = new ProgressDialog(Register.this);
                    pd.setTitle("Processing Request");
                    pd.setMessage("Processing...Please wait");
                    pd.show();
                    // Registration mode sends the country with its spaces unchanged; the
                    // underscore replacement applies only to the update URL.
                    sendRicaData(firstname, lastname, cellnumber, IDnumber, Register.this.country, email);
                }
            }
        });


    }

    /**
     * Returns immediately; the result arrives later in onReadyStateChange or onError on this
     * activity. Both callbacks dismiss pd, so the caller must have shown it first.
     */
    private void sendRicaData(String firstname, String lastname, String cellnumber, String IDnumber, String country, String email) {
        FormData formData = new FormData();
        // 1 = text content
        formData.append(1, "firstname", firstname);
        formData.append(1, "lastname", lastname);
        formData.append(1, "cellnumber", cellnumber);
        formData.append(1, "IDnumber", IDnumber);
        formData.append(1, "email", email);
        formData.append(1, "country", country);

        HttpRequest request = new HttpRequest(getApplicationContext());
        request.setOnReadyStateChangeListener(this);
        request.setOnErrorListener(this);
        request.open("POST", RegisterURL);
        request.send(formData);
    }

    @Override
    public void onError(HttpRequest request, int readyState, short error, Exception exception) {
        // pd was created by the click handler before sendRicaData ran, so it is set whenever this
        // callback fires.
        pd.dismiss();
        Toast.makeText(this, "Error with your registration, please try again later", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onReadyStateChange(HttpRequest request, int readyState) {
        // 4 = request done
        if (readyState == 4 && request.getStatus() == HttpURLConnection.HTTP_OK) {
            // States below 4 are ignored. At 4, a 200 reply is parsed here, and any other status
            // code goes to the generic error in the last branch.
            Log.i("TAG", request.getResponseText());

            JSONObject objJson = null;
            try {
                objJson = new JSONObject(request.getResponseText());

                // getString throws JSONException when Status or Description is missing, which
                // jumps to the catch block below and shows the generic message instead.
                Status = objJson.getString("Status");
                Description = objJson.getString("Description");

                if (Status.equals("ERROR")) {
                    pd.dismiss();
                    Toast.makeText(this, Description, Toast.LENGTH_LONG).show();
                } else if (Status.equals("SUCCESS")) {
                    pd.dismiss();
                    Toast.makeText(this, Description, Toast.LENGTH_LONG).show();

                    // Login is started without finishing this activity, so Register stays on the
                    // back stack beneath it.
                    Intent main = new Intent(this, Login.class);
                    startActivity(main);

                }
            } catch (JSONException e) {
                e.printStackTrace();
                pd.dismiss();
                Toast.makeText(this, "Error with your registration, please try again later", Toast.LENGTH_LONG).show();
            }
        } else if (readyState == 4) {
            pd.dismiss();
            Toast.makeText(this, "Error with your registration, please try again later", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Runs one GET per execute call and serves both the customer lookup and the update.
     * doInBackground stores the parsed values in the activity's fields, and onPostExecute acts on
     * Status alone, ignoring its string argument.
     */
    public class JSONTasks extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... param) {

            HttpURLConnection connection = null;
            BufferedReader reader = null;

            try {
                URL url = new URL(param[0]);
                connection = (HttpURLConnection) url.openConnection();
                connection.connect();

                InputStream stream = connection.getInputStream();
                reader = new BufferedReader(new InputStreamReader(stream));

                // Lines are joined without separators, which a JSON parser does not need.
                StringBuffer buffer = new StringBuffer();

                String line = "";

                while ((line = reader.readLine()) != null) {
                    buffer.append(line);
                }

                String finalJson = buffer.toString();

                JSONObject parentObject = new JSONObject(finalJson);

                // Status and Description are read before the customer fields. If a reply carries
                // only those two, the later getString throws and null is returned, but both values
                // are already stored for onPostExecute to use.
                Status = parentObject.getString("Status");
                Description = parentObject.getString("Description");
                firstname = parentObject.getString("FirstName");
                lastname = parentObject.getString("LastName");
                IDnumber = parentObject.getString("ID");
                // The Internal_Id value is what fills cellnumber, and so the cell number box after
                // a successful lookup.
                cellnumber = parentObject.getString("Internal_Id");
                email = parentObject.getString("Email");

                return Description;


            } catch (MalformedURLException e) {
                e.printStackTrace();
                // no dialog exists for the initial customer lookup
                if (pd != null) {
                    pd.dismiss();
                }

            } catch (IOException e) {
                e.printStackTrace();
                if (pd != null) {
                    pd.dismiss();
                }

            } catch (JSONException e) {
                e.printStackTrace();
                if (pd != null) {
                    pd.dismiss();
                }

            } finally {
                // Runs on success and on every caught exception, so the connection is always
                // released. A failure while closing the reader is only printed.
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
            // Reached only after a caught exception; onPostExecute then works from whatever the
            // fields already hold.
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // SUCCESS is the lookup reply; SUCCESS_UPDATE and ERROR_UPDATE come from the update
            // URL.
            if (Status.equals("SUCCESS")) {

                TextView fill = (TextView) findViewById(R.id.txtFill);
                fill.setText("Please fill in the form and click Update");

                txtFirstName.setText(firstname.toString());
                txtLastName.setText(lastname.toString());
                txtemail.setText(email.toString());
                txtcellnumber.setText(cellnumber.toString());
                txtIDNumber.setText(IDnumber.toString());

                // Only the label changes; the click handler still chooses its path from wms, not
                // from the button text.
                btnRegister.setText("Update");
            } else if (Status.equals("SUCCESS_UPDATE")) {
                // The session keys are removed and Login is set to "No", then the changes are
                // committed synchronously, so Login starts with no stored user.
                pd.dismiss();
                SharedPreferences settings = getSharedPreferences("BLUAGENT", MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                editor.remove("UserName");
                editor.putString("Login", "No");
                editor.remove("Name");
                editor.remove("wms");
                editor.remove("customer_type");
                editor.remove("Email");
                editor.commit();
                Toast.makeText(Register.this, Description, Toast.LENGTH_LONG).show();
                startActivity(new Intent(Register.this, Login.class));

            } else if (Status.equals("ERROR_UPDATE")) {
                pd.dismiss();
                Toast.makeText(Register.this, Description, Toast.LENGTH_LONG).show();
            } else {
                // Also covers a lookup that failed before Status was set, where Status is still ""
                // and Description holds whatever was last assigned.
                Toast.makeText(Register.this, Description, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Validating form
     */
    String idType = "";

    /**
     * Every validator follows the same pattern: on failure it sets the layout error and focuses
     * the field, and on success it turns the error off. The boolean lets onClick stop early, while
     * the text watchers ignore it.
     */
    private boolean validateFirstname() {
        if (txtFirstName.getText().toString().trim().isEmpty()) {
            inputLayoutFirstName.setError("Please enter a First Name");
            requestFocus(txtFirstName);
            return false;
        } else {
            inputLayoutFirstName.setErrorEnabled(false);
        }

        return true;
    }

    private boolean validateLastname() {
        if (txtLastName.getText().toString().trim().isEmpty()) {
            inputLayoutLastName.setError("Please enter a Last Name");
            requestFocus(txtLastName);
            return false;
        } else {
            inputLayoutLastName.setErrorEnabled(false);
        }

        return true;
    }

    private boolean validateEmail() {
        if (txtemail.getText().toString().trim().isEmpty()) {
            inputLayoutEmail.setError("Please enter your Merchant Number");
            requestFocus(txtemail);
            return false;
        } else {
            inputLayoutEmail.setErrorEnabled(false);
        }

        return true;
    }

    private boolean validateCellNumber() {
        if (txtcellnumber.getText().toString().trim().isEmpty()) {
            inputLayoutCellnumber.setError("Please enter a Cell Number");
            requestFocus(txtcellnumber);
            // Passes only when the untrimmed text is exactly 10 characters and starts with "0",
            // since the two length tests together mean length == 10. For example, "0123456789"
            // passes, while "123456789" (9 characters) and "1123456789" fail.
            return false;
        } else if (txtcellnumber.getText().toString().length() >= 10 && txtcellnumber.getText().toString().length() <= 10 && txtcellnumber.getText().toString().substring(0, 1).equals("0")) {

            inputLayoutCellnumber.setErrorEnabled(false);
        } else {
            inputLayoutCellnumber.setError("Please enter a Valid Cell Number");
            requestFocus(txtcellnumber);
            return false;
        }

        return true;
    }

    private boolean validateIdnumber() {
        if (txtIDNumber.getText().toString().trim().isEmpty()) {
            inputLayoutIDNumber.setError("Please enter a ID/Passport Number");
            requestFocus(txtIDNumber);
            return false;
        } else {
            inputLayoutIDNumber.setErrorEnabled(false);
        }

        return true;
    }

    private boolean validateCountry() {
        // In ID mode the hidden box holds "South Africa", so this check only blocks submission for
        // passports left without a country.
        if (txtPassportCountry.getText().toString().trim().isEmpty()) {
            inputLayoutCountry.setError("Please enter Passport Country");
            requestFocus(txtPassportCountry);
            return false;
        } else {
            inputLayoutCountry.setErrorEnabled(false);
        }

        return true;
    }


    private void requestFocus(View view) {
        // The keyboard is forced visible only when the view actually took focus.
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Keeps the field it was attached to, so afterTextChanged can pick that field's validator by
     * view id.
     */
    private class MyTextWatcher implements TextWatcher {

        private View view;

        private MyTextWatcher(View view) {
            this.view = view;
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void afterTextChanged(Editable editable) {
            // Views whose ids are not listed here are not validated.
            switch (view.getId()) {
                case R.id.txtFirstName:
                    validateFirstname();
                    break;

                case R.id.txtlastname:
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

                case R.id.txtPassportCountry:
                    validateCountry();
                    break;
            }
        }
    }
}
