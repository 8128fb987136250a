/*
 * Lets the customer name a place chosen on another screen and save it to their account. onCreate
 * reads the address text, location parts and coordinates from the intent, and the customer id from
 * the local user table. The add button checks that the name and address are not blank, then posts
 * the place to the SavedAddress endpoint as form fields, with the location and address sent as
 * JSON strings. A success response closes the screen through onBackPressed.
 */
package com.dortevo.sundrivers.Activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.dortevo.sundrivers.Database.DataHelper;
import com.dortevo.sundrivers.R;
import com.dortevo.sundrivers.Utils.AppController;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SaveAddressActivity extends AppCompatActivity {

    Button btn_add;

    EditText et_name;
    /**
     * Parsed from the string extras "lat" and "lon", which must be numeric strings; otherwise
     * Double.parseDouble throws inside onCreate.
     */
    double latitude, longitude;
    String place_id,citySave,stateSave,zipSave,countrySave;
    EditText et_address;

    ProgressDialog progressBar;
    /**
     * Column 1 of the first row returned by DataHelper.getUser(); it stays "" when the table is
     * empty.
     */
    String  customerId = "";
    DataHelper dataHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Status bar colouring needs API 21 or later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window =  getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.primary_dark_light));
        }

        setContentView(R.layout.activity_add_saveaddress_form);
        final Toolbar mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("");

        Intent intent = getIntent();
        String address = intent.getStringExtra("Address");
        citySave = intent.getStringExtra("city");
        stateSave = intent.getStringExtra("state");
        zipSave = intent.getStringExtra("zip");
        countrySave = intent.getStringExtra("country");
        latitude = Double.parseDouble(intent.getStringExtra("lat"));
        longitude = Double.parseDouble(intent.getStringExtra("lon"));
        place_id = intent.getStringExtra("place_id");

        dataHelper = new DataHelper(SaveAddressActivity.this);

        et_name =  findViewById(R.id.et_name);
        et_address =  findViewById(R.id.et_address);
        et_address.setText(address);
        btn_add =  findViewById(R.id.btn_add);

        Log.d("ountContat","" + dataHelper.getContactListsCount());

        btn_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String place_name_and_city = et_address.getText().toString().trim();
                boolean nameMissing, addressMissing;
                // Both values are trimmed, so whitespace-only input counts as missing. Both checks
                // run before the result is used, so both errors can show at once.
                nameMissing = et_name.getText().toString().trim().equals("");
                addressMissing = et_address.getText().toString().trim().equals("");
                if (nameMissing) {
                    nameMissing = true;
                    et_name.setError("Name Required");
                } else
                    nameMissing = false;
                if (addressMissing) {
                    addressMissing = true;
                    et_address.setError("Address Required");
                } else
                    addressMissing = false;

                // The request is sent only when both fields are filled.
                if (nameMissing == false && addressMissing == false) {

                    addPickAddressFavouriteforCustomer();
                }

            }
        });

        dataHelper = new DataHelper(SaveAddressActivity.this);
        // Reads the stored customer id once at start. addPickAddressFavouriteforCustomer reads it
        // again before sending.
        Cursor cursor = dataHelper.getUser();
        if (cursor.moveToFirst()) {
            customerId = cursor.getString(1);

        }
        cursor.close();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Sends the place to the server, then closes the screen or shows a toast, depending on the
     * outcome.
     */
    public void addPickAddressFavouriteforCustomer() {

        final ProgressDialog pDialog = new ProgressDialog(SaveAddressActivity.this);
        pDialog.setMessage("Loading..");
        pDialog.show();
        String favouriteLocationUrl = "https://transit-backend.example/api/SavedAddress/";
        // Re-read here so the post carries the current row of the user table.
        Cursor cursor = dataHelper.getUser();
        if (cursor.moveToFirst()) {
            customerId = cursor.getString(1);
        }
        cursor.close();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, favouriteLocationUrl,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        // response
                        Log.d("PickSavedResponse", response);
                        // The body is only logged and never checked, so any successful HTTP status
                        // closes the screen.
                        onBackPressed();
                        pDialog.dismiss();
                    }

                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // error

                        VolleyLog.d("ErrorinLogin", "Error: " + error.getMessage());
                        // Every Volley failure shows this one message.
                        Toast.makeText(SaveAddressActivity.this, "User Already Exist", Toast.LENGTH_LONG).show();
                        pDialog.dismiss();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Log.d("post", "post");
                Map<String, String> params = new HashMap<String, String>();

                JSONObject location = new JSONObject();
                try {
                    location.put("lat",latitude);
                    location.put("lng",longitude);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                params.put("addressLocation", location.toString());
                params.put("customerId", customerId);

                JSONObject address = new JSONObject();
                try {
                    // JSONObject.put with a null value drops the key, so a missing city or state
                    // extra is left out of the address JSON.
                    address.put("city",citySave);
                    address.put("state",stateSave);
                    address.put("latitude",latitude);
                    address.put("longitude",longitude);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                params.put("address", address.toString());
                // The trimmed name from et_name is sent as the address type.
                params.put("adresstype", et_name.getText().toString().trim());


                return params;
            }
        };

        // Adding request to request queue

        AppController.getInstance().addToRequestQueue(stringRequest, "add_pick_fav_taq");


    }

    /**
     * Only forwards to the superclass.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
