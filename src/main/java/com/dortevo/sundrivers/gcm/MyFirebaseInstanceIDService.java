/*
 * Keeps the server's copy of this device's messaging token current. A token arrives either from
 * the fetch started in the constructor or from onNewToken, and both pass it to storeToken.
 * storeToken saves it to shared preferences and sends it to the server only when the local
 * database holds a user. The upload reads the user id from that database and POSTs the token as
 * JSON through the app-wide Volley queue.
 */
package com.dortevo.sundrivers.gcm;

import android.database.Cursor;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.dortevo.sundrivers.Database.DataHelper;
import com.dortevo.sundrivers.Utils.AppController;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseInstanceIDService extends FirebaseMessagingService {
    private static final String TAG = "MyFirebaseIIDService";
    String userid = "";
    String UPDATE_TOKEN = "";
    /**
     * Shared by storeToken, which asks it how many users exist, and Sendtokenserver, which reads
     * the user id from it.
     */
    DataHelper dbHelper = new DataHelper(this);

    public MyFirebaseInstanceIDService()
    {
        // This runs asynchronously: the messaging token is stored here, and the log below fires
        // before this callback.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                if (task.isSuccessful()) {
                    String token = task.getResult();
                    Log.i(" dev token ---->>", token);
                    storeToken(token);

                } else {
                    Log.i(" dev token ---->>", "not working");

                }

            }
        });
        Log.i(" dev token ---->>", "not check");
    }

    @Override
    public void onNewToken(String token)
    {
        super.onNewToken(token);
        // Takes the same path as the constructor's fetch, so a rotated token is saved locally and
        // uploaded when a user row exists.
        storeToken(token);
        Log.i(" dev token ---->>", token);
    }

    private void storeToken(String token) {
        SharedPrefManager.getInstance(getApplicationContext()).saveDeviceToken(token);
        // With no stored user the token is only kept locally, since there is no id to put in the
        // request.
        if (dbHelper.getUserCount()>0) {
            Sendtokenserver(token);
        }
    }

    public void Sendtokenserver(final String token){


        Cursor c = dbHelper.getuser();
        JSONObject jsonobject = new JSONObject();
        try{
            // The body carries only the token under deviceId; the query string identifies the
            // user.
            jsonobject.put("deviceId",token);
        }catch (JSONException e) {
            e.printStackTrace( );
        }
        String userId="";
        // The loop visits every row but keeps the second column of the last one, so with several
        // rows the last id wins; with no rows userId stays empty and the request is still sent.
        if(c.moveToFirst())
        {
            do{
                userId=c.getString(1);
            }while (c.moveToNext( ));
            c.close();
        }
        Log.d("tokenUpdate_userId",userId);
        Log.d("tokenUpdate_token",token);
        // The id is appended as is, so id 42 ends the address with where[id]=42.
        String URL_Update_token =  "https://customer-api.example/api/Customers/update?where[id]="+userId;
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                URL_Update_token, jsonobject,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("tokenUpdate_Response", response.toString());

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Concatenating with an empty string makes a null message log as the text null
                // rather than passing null to Log.d.
                Log.d("tokenUpdate_Response",error.getMessage()+"");

            }
        }) {

            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json");
                return headers;
            }

        };
        // The send is asynchronous, and its response or error is only logged; the tag names these
        // requests within the shared queue.
        AppController.getInstance().addToRequestQueue(jsonObjReq, "string_sendtoken");
    }

}
