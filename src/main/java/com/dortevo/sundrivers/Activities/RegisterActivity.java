/*
 * Collects a new customer's details and then takes one of two paths. It either posts them straight
 * to the Customers endpoint, or, when the screen was opened from a social login, requests an SMS
 * one-time password and hands the form values to VerifyOTPActivity. onCreate wires the views,
 * prefills the mobile number from the "MobileNo" extra and the email from the login extra, and the
 * register button picks the path by which login extra is present. The social path runs through
 * checkPermission, which asks for RECEIVE_SMS on API 23+ and calls registerUser once it is
 * granted; onRequestPermissionsResult resumes that path after the system dialog. The plain path
 * runs customerRegister, which stores the returned user in DataHelper and opens MainActivity.
 */
package com.dortevo.sundrivers.Activities;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.dortevo.sundrivers.Database.DataHelper;
import com.dortevo.sundrivers.R;
import com.dortevo.sundrivers.Utils.AppController;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends AppCompatActivity {
    EditText input_firstname, input_lastName, input_email, input_mobile;
    TextView input_emergencyContact, readTermsTxtView;
    CheckBox termsCheckBox;
    AppCompatButton btn_register;
    /**
     * Form values copied from the inputs just before a request. getParams in customerRegister
     * reads them when Volley builds the body, and its success handler overwrites several of them
     * with the server's values.
     */
    String customerFirstName = "", customerLastName = "", customerEmail = "", customerId = "", password = "", mobile = "",customerEmergencyContac = "";

    /**
     * Dialog for customerRegister only. onDestroy dismisses it and sets it to null, so a response
     * arriving later skips the hide call.
     */
    ProgressDialog pDialog;
    DataHelper dbHelper;
    /**
     * The activity itself, which checkPermission casts back to Activity for the permission calls.
     */
    Context context = this;
    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    private static final int PERMISSIONS_REQUEST_RECEIVE_SMS = 123;

    /**
     * otp is filled from the sendOtpToCustomer response and forwarded to VerifyOTPActivity.
     * enteredMobile is set on the social path, and agreed is set by a click on the terms checkbox.
     */
    String otp = "", enteredMobile = "",agreed = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);


        input_firstname = findViewById(R.id.input_firstname);
        input_lastName = findViewById(R.id.input_lastName);
        input_email = findViewById(R.id.input_email);
        input_mobile = findViewById(R.id.input_mobile);
        input_emergencyContact = findViewById(R.id.input_emergencyContact);
        readTermsTxtView = findViewById(R.id.readTermsTxtView);
        btn_register = findViewById(R.id.btn_register);


        termsCheckBox = findViewById(R.id.termsCheckBox);
        // Any click on the checkbox stores "Yes". The register paths read
        // termsCheckBox.isChecked() directly.
        termsCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                agreed = "Yes";
            }
        });

        // If the extra is absent, setText(null) leaves the field empty.
        input_mobile.setText(getIntent().getStringExtra("MobileNo"));

        // Locks the field only when it holds the passed number. With no extra the text is "", and
        // "".equals(null) is false, so the field stays editable.
        if (input_mobile.getText().toString().equals(getIntent().getStringExtra("MobileNo"))) {
            input_mobile.setEnabled(false);
            input_mobile.setClickable(false);
        }

        dbHelper = new DataHelper(RegisterActivity.this);

        readTermsTxtView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RegisterActivity.this, TermsAndConditionsActivity.class);
                startActivity(intent);

            }
        });

        // Opens the contacts picker restricted to phone rows. Request code 99 is handled in
        // onActivityResult.
        input_emergencyContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
                startActivityForResult(intent, 99);
            }
        });

        // The Facebook extra is checked before the Google extra, so if both are present the first
        // one decides. In either case the email comes from the "email" extra and is made
        // unfocusable.
        if(getIntent().getStringExtra("FacebookLogin") != null){
            if(getIntent().getStringExtra("FacebookLogin").equals("FacebookLogin")){
                input_email.setText(getIntent().getStringExtra("email"));
                input_email.setFocusable(false);
            }
        }
        else if(getIntent().getStringExtra("GoogleLogin") != null){
            if(getIntent().getStringExtra("GoogleLogin").equals("GoogleLogin")){
                input_email.setText(getIntent().getStringExtra("email"));
                input_email.setFocusable(false);
            }
        }

        btn_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same order of extra checks as onCreate, so a social login always goes
                // to the OTP path and never to customerRegister. That path checks only the terms
                // box, inside checkPermission, and does not check name or email.
                if (getIntent().getStringExtra("FacebookLogin") != null){
                    if(getIntent().getStringExtra("FacebookLogin").equals("FacebookLogin")){
                        enteredMobile =  input_mobile.getText().toString();
                        checkPermission();
                    }
                }
                else if(getIntent().getStringExtra("GoogleLogin") != null){
                    if(getIntent().getStringExtra("GoogleLogin").equals("GoogleLogin")){
                        enteredMobile =  input_mobile.getText().toString();
                        checkPermission();
                    }
                }
                else {
                    // The plain path needs a non-empty first name, a non-empty email and a ticked
                    // terms box; last name and mobile may be empty. For example, first name "Ana"
                    // with an empty email gives hasEmail false, so only the toast is shown.
                    customerFirstName = input_firstname.getText().toString();
                    customerLastName = input_lastName.getText().toString();
                    mobile = input_mobile.getText().toString();
                    customerEmail = input_email.getText().toString();
                    boolean hasFirstName, hasEmail, requiredGiven;
                    hasFirstName = customerFirstName.length() != 0;
                    hasEmail = customerEmail.length() != 0;
                    if (hasEmail == true && hasFirstName == true) {
                        requiredGiven = true;
                    } else {
                        requiredGiven = false;
                    }
                    if (termsCheckBox.isChecked() && requiredGiven == true) {
                        customerRegister();
                    } else {
                        Toast.makeText(context, "Please Provide the Required Fields", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * Dismissing here keeps a dialog shown by customerRegister from outliving the activity window.
     */
    public void onDestroy() {
        super.onDestroy();
        if (pDialog != null) {
            pDialog.dismiss();
            pDialog = null;
        }
    }

    /**
     * Returns false when the permission had to be requested, and registration then continues from
     * onRequestPermissionsResult. Otherwise it returns true, including when the terms box is
     * unticked and only a toast is shown.
     */
    public boolean checkPermission() {
        // Below API 23, permissions are granted at install time, so the else branch goes straight
        // to the terms check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.RECEIVE_SMS)
                    != PackageManager.PERMISSION_GRANTED) {

                // Should we show an explanation?
                if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context,
                        Manifest.permission.RECEIVE_SMS)) {
                    // Only the positive button requests the permission. Cancelling the dialog
                    // stops the flow until the register button is pressed again.
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setCancelable(true);
                    builder.setTitle("Permission necessary");
                    builder.setMessage("Sms Receive permission is necessary to read one time password!!!");
                    builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.RECEIVE_SMS}, PERMISSIONS_REQUEST_RECEIVE_SMS);
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();

                } else {
                    ActivityCompat.requestPermissions((Activity) context,
                            new String[]{Manifest.permission.RECEIVE_SMS},
                            PERMISSIONS_REQUEST_RECEIVE_SMS);
                }
                return false;
            } else {
                if(termsCheckBox.isChecked()){
                    try {
                        // A JSONException from building the request body is only printed, and no
                        // request is sent.
                        registerUser();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                else {
                    Toast.makeText(context, "Read and Accept our Terms & Conditions", Toast.LENGTH_SHORT).show();
                }

                return true;
            }
        } else {
            if(termsCheckBox.isChecked()){
                try {
                    registerUser();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            else {
                Toast.makeText(context, "Read and Accept our Terms & Conditions", Toast.LENGTH_SHORT).show();
            }

            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case PERMISSIONS_REQUEST_RECEIVE_SMS: {
                // grantResults is empty when the request was interrupted, so that case falls
                // through to the rationale check like a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    if(termsCheckBox.isChecked()){
                        try {
                            registerUser();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    else {
                        Toast.makeText(context, "Read and Accept our Terms & Conditions", Toast.LENGTH_SHORT).show();
                    }
                } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECEIVE_SMS)) {
                    checkPermission();
                } else {
                    Toast.makeText(context, "Sms Receive permission is necessary to read one time password!!!", Toast.LENGTH_SHORT).show();
                }
            }

            return;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // 99 matches the request code used by the emergency-contact picker.
            case (99):
                if (resultCode == Activity.RESULT_OK) {
                    // The returned URI points at the single picked phone row, so the cursor's
                    // first row holds its NUMBER column.
                    Uri contactData = data.getData();
                    Cursor c = getContentResolver().query(contactData, null, null, null, null);
                    if (c.moveToFirst()) {
                        String phoneNumber = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

                        Toast.makeText(RegisterActivity.this, phoneNumber, Toast.LENGTH_SHORT).show();
                        input_emergencyContact.setText(phoneNumber);
                        // Once a number is chosen, the field stops responding to taps, so the
                        // picker cannot be reopened from it.
                        input_emergencyContact.setClickable(false);
                    }
                    // Closed whether or not a row was found.
                    c.close();
                }
                break;
        }
    }

    /**
     * Copies the form into the fields, then posts them as form parameters. On a success response
     * it saves the user locally and moves to MainActivity.
     */
    private void customerRegister() {
        customerFirstName = input_firstname.getText().toString();
        customerLastName = input_lastName.getText().toString();
        mobile = input_mobile.getText().toString();
        customerEmail = input_email.getText().toString();
        customerEmergencyContac = input_emergencyContact.getText().toString();
        // A random UUID is sent as the password. On success it is replaced by the "password" value
        // from the response before being stored.
        password = UUID.randomUUID().toString();
        JSONObject userObject = new JSONObject();
        String registerUrl = "https://www.transit-backend.example/api/Customers";
        Log.d("RegisterURL", registerUrl);
        pDialog = new ProgressDialog(RegisterActivity.this);
        // Showing progress dialog before making http request
        pDialog.setMessage("Loading...");
        // Wrapped so that an exception from show is only printed and the request is still queued.
        try {
            pDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

        StringRequest stringRequest = new StringRequest(Request.Method.POST, registerUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // response
                        Log.d("Register", "response received");
                        JSONObject object1;

                        try {
                            object1 = new JSONObject(response);
                            // A response with "id" counts as success: the returned values go into
                            // DataHelper, MainActivity opens and this screen finishes. An "error"
                            // object shows its message; anything else shows a generic toast.
                            if (object1.has("id")) {
                                customerId = object1.getString("id");
                                password = object1.getString("password");
                                mobile = object1.getString("mobile");
                                customerEmail = object1.getString("email");
                                customerFirstName = object1.getString("firstName");
                                // referralCode is read with optString, so a response without it
                                // stores "" instead of throwing.
                                dbHelper.adduser(RegisterActivity.this, customerId, customerEmail, password, mobile, customerFirstName,object1.optString("referralCode"));
                                Intent intent = new Intent(RegisterActivity.this, MainActivity.class);
                                startActivity(intent);
                                finish();
                            } else if (object1.has("error")) {
                                JSONObject error = object1.getJSONObject("error");
                                String message = error.getString("message");
                                Toast.makeText(RegisterActivity.this, message, Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(RegisterActivity.this, "Error Occurred.", Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {

                            e.printStackTrace();
                        }
                        // Placed after the try, so the dialog is hidden on every outcome,
                        // including a body that is not valid JSON.
                        if (pDialog != null) {
                            pDialog.hide();
                        }
                    }

                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // error

                        VolleyLog.d("ErrorinLogin", "Error: " + error.getMessage());
                        // Every Volley failure, whether network, timeout or an HTTP error status,
                        // shows this same message.
                        Toast.makeText(RegisterActivity.this, "User Already Exist", Toast.LENGTH_LONG).show();
                        if (pDialog != null) {
                            pDialog.hide();
                        }
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Log.d("post", "post");
                Map<String, String> params = new HashMap<String, String>();

                params.put("firstName", customerFirstName);
                params.put("lastName", customerLastName);
                params.put("mobile", mobile);
                params.put("email", customerEmail);
                params.put("emergencyContact", customerEmergencyContac);
                params.put("password", password);
                params.put("referredByCode", getIntent().getStringExtra("referralCode"));

                Log.d("Params", "" + params.keySet());
                return params;
            }
        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(stringRequest, "login_obj_request");
    }

    /**
     * Posts {"details":{"mobileNo":"<trimmed mobile>"}} as JSON to sendOtpToCustomer. The
     * non-cancelable dialog blocks the screen until one of the two listeners dismisses it.
     */
    public void registerUser() throws JSONException {

        final ProgressDialog progressDialog = new ProgressDialog(RegisterActivity.this);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Authenticating...");
        progressDialog.show();
        RequestQueue smartellyDriver = AppController.getInstance().getRequestQueue();
        String url = "https://www.transit-backend.example/api/Customers/sendOtpToCustomer";
        Log.d("OTPURl", url);

        JSONObject parentReqObj = new JSONObject();
        JSONObject requestObject = new JSONObject();

        requestObject.put("mobileNo", input_mobile.getText().toString().trim());
        parentReqObj.put("details", requestObject);


        Log.d("DETILALOGIN", parentReqObj.toString());
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, url, parentReqObj, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("OtpLoginResponse", "response received");
                progressDialog.dismiss();
                String isSuccess = "";
                try {
                    // If "data" is missing, the exception is only printed, isSuccess stays "" and
                    // the error toast follows.
                    JSONObject jsonObject = response.getJSONObject("data");
                    // optString turns a JSON boolean true into "true", so both a boolean and a
                    // string "true" pass the check below.
                    isSuccess = jsonObject.optString("isSuccess");
                    otp = jsonObject.optString("otp");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (!isSuccess.equals("true")) {
                    Toast.makeText(RegisterActivity.this, "Error Occurred.", Toast.LENGTH_LONG).show();
                    return;
                }
                // Forwards the OTP and every form value so VerifyOTPActivity can complete the
                // registration. The "FacebookLogin" marker is added whichever social extra started
                // this screen.
                Intent intent = new Intent(RegisterActivity.this, VerifyOTPActivity.class);
                intent.putExtra("otp", otp);
                intent.putExtra("FacebookLogin", "FacebookLogin");
                intent.putExtra("mobile", input_mobile.getText().toString());
                intent.putExtra("firstName", input_firstname.getText().toString());
                intent.putExtra("lastName", input_lastName.getText().toString());
                intent.putExtra("email", input_email.getText().toString());
                intent.putExtra("emergencyContact", input_emergencyContact.getText().toString());
                intent.putExtra("referredByCode", getIntent().getStringExtra("referralCode"));

                startActivity(intent);
                finish();
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("AcceptRideOrderError", error.toString());
                progressDialog.dismiss();
                Toast.makeText(RegisterActivity.this, "Network Error", Toast.LENGTH_SHORT).show();
            }

        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                HashMap<String, String> headerparams = new HashMap<String, String>();
                headerparams.put("Content-Type", "application/json");
                return headerparams;
            }
        };
        // A 10000 ms timeout, one retry and a backoff multiplier of 1.0 give two attempts of about
        // 10 s each, so the error listener fires after about 20 s at most.
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));

        // Added to the shared queue directly, without the tag that addToRequestQueue takes.
        smartellyDriver.add(jsObjRequest);
    }
}
